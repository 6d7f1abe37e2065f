// Stand-in for Facebook Audience Network's com.facebook.ads.AdListener (kept under its shrunk name d,
// the only name the code uses for it). a(Ad) = onAdLoaded, onError(Ad, AdError) keeps its real name
// (it is also called so by the InterstitialAdListener implementations), b(Ad) = onAdClicked,
// c(Ad) = onLoggingImpression.
package com.facebook.ads;

public interface d {

    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);
}
