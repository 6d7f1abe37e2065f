// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, which no registry serves
// here: the callbacks of a banner or interstitial, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
