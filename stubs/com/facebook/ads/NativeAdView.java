// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView, of which the code uses only
// the template type HEIGHT_120.
package com.facebook.ads;

public class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_120
    }
}
