// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the view of a native ad. No native
// ad ever loads here, so render() only gives an empty view. Not the real library.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private NativeAdView(Context context) {
        super(context);
    }

    public static NativeAdView render(Context context, NativeAd nativeAd) {
        return new NativeAdView(context);
    }
}
