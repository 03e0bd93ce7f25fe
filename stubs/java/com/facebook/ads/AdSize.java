// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the banner size.
// Not the real library.
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
