// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize, of which the code uses only
// BANNER_HEIGHT_50.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
