// Stand-in for Google Mobile Ads (AdMob, not served here): a banner, a plain FrameLayout that layouts can hold;
// it never loads an ad. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is served here; the banner stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
