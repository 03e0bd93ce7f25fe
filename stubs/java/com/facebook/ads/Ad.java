// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): an ad, as the listeners see it.
// Not the real library.
package com.facebook.ads;

public interface Ad {
}
