// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd. There is no ad service
// here: nothing is shown, and every load reports "no fill" through the listener's onError, posted on
// the main thread. destroy drops a report still pending, and show shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        }
    };

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    public void loadAd() {
        mainHandler.post(noFill);
    }

    public void destroy() {
        mainHandler.removeCallbacks(noFill);
        adListener = null;
    }

    /**
     * Audience Network's show displays a loaded interstitial and calls onInterstitialDisplayed,
     * but this one only returns false.
     */
    public boolean show() {
        return false;
    }
}
