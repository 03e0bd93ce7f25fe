// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the listener of an interstitial.
// Not the real library.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
