// Stand-in for Google Mobile Ads (AdMob, not served here): the loader of native ads; it never loads one.
// Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private AdLoader() {
    }

    /**
     * No ad is served here, so the loaded-ad listener is never called.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "AdMob native ad: no fill");
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
