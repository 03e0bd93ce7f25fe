// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the listener of a native ad.
// Not the real library.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
