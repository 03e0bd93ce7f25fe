// Stand-in for Facebook Audience Network (com.facebook.ads, not served here): the error every ad here reports,
// since no ad is ever served. Not the real library.
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
