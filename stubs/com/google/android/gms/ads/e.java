// Stand-in for Google Mobile Ads' banner com.google.android.gms.ads.AdView (kept under its shrunk
// name e, the only name the code uses). There is no ad service here: the view stays empty and every
// load reports "no fill" (error code 3) through the listener's a(int), posted on the main thread.
// a(AdRequest) = loadAd, a() = isLoading, b() = resume, c() = pause, d() = destroy.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class e extends RelativeLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loading;

    private final Runnable noFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (adListener != null) {
                adListener.a(ERROR_CODE_NO_FILL);
            }
        }
    };

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void a(AdRequest request) {
        loading = true;
        mainHandler.post(noFill);
    }

    public boolean a() {
        return loading;
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
        mainHandler.removeCallbacks(noFill);
        loading = false;
        adListener = null;
    }
}
