// Stand-in for Google Mobile Ads (AdMob, not served here): an ad request. Not the real library.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
