// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the container of a native ad, a
// plain FrameLayout that layouts can hold. Not the real library.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
