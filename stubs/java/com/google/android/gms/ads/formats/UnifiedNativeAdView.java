// Stand-in for Google Mobile Ads (AdMob, not served here): the view of a native ad, a plain FrameLayout. No
// native ad is ever loaded here, so it is never filled. Not the real library.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
    }

    public void setNativeAd(UnifiedNativeAd unifiedNativeAd) {
    }
}
