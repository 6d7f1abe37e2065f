// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager. There is no ad service
// here: every loadAds reports "no fill" through the listener's onAdError, posted on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Audience Network's loadAds fetches ads and calls onAdsLoaded on success, but this stub never
     * calls onAdsLoaded.
     */
    public void loadAds(NativeAd.MediaCacheFlag cacheFlags) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
