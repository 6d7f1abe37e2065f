// Stand-in for Google Mobile Ads' banner com.google.android.gms.ads.AdView. There is no ad service
// here: the view stays empty and every load reports "no fill" (error code 3) through the listener's
// onAdFailedToLoad, posted on the main thread. destroy drops a report still pending.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loading;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * No request is made: every load ends in the no-fill report, whereas the library fetches an ad
     * over the network.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(noFill);
    }

    public boolean isLoading() {
        return loading;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mainHandler.removeCallbacks(noFill);
        loading = false;
        adListener = null;
    }
}
