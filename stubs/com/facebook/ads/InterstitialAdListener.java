// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener.
// d(Ad) = onInterstitialDisplayed, e(Ad) = onInterstitialDismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends d {

    void d(Ad ad);

    void e(Ad ad);
}
