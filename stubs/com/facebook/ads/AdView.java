// Stand-in for Facebook Audience Network's banner com.facebook.ads.AdView. There is no ad service
// here: the view stays empty and every load reports "no fill" through the listener's onError, posted
// on the main thread. destroy drops a report still pending.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onError(AdView.this, AdError.NO_FILL);
            }
        }
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * This stub never loads a banner, unlike Audience Network, which requests one over the network
     * and calls onAdLoaded when it arrives.
     */
    public void loadAd() {
        mainHandler.post(noFill);
    }

    public void destroy() {
        mainHandler.removeCallbacks(noFill);
        adListener = null;
    }
}
