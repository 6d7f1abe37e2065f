// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener: the callbacks of a banner
// or interstitial ad.
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
