// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAdListener: the AdListener
// callbacks plus those for the interstitial being displayed and dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
