// Stand-in for Facebook Audience Network's banner com.facebook.ads.AdView (kept under its shrunk name
// g, the only name the code uses). There is no ad service here: the view stays empty and every load
// reports "no fill" through the listener's onError, posted on the main thread.
// a() = loadAd, b() = destroy.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class g extends RelativeLayout implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private d adListener;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onError(g.this, AdError.NO_FILL);
            }
        }
    };

    public g(Context context, String placementId, f adSize) {
        super(context);
    }

    public void setAdListener(d listener) {
        this.adListener = listener;
    }

    public void a() {
        mainHandler.post(noFill);
    }

    public void b() {
        mainHandler.removeCallbacks(noFill);
        adListener = null;
    }
}
