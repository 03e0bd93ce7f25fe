// Stand-in for Google Mobile Ads (AdMob, not served here): the listener of an ad; every method does nothing
// unless overridden. Not the real library.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
