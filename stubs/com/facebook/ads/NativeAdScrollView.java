// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdScrollView: a view that would
// scroll through the manager's native ads. There are no ads here, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdScrollView extends View {

    /**
     * Manager and type are ignored, unlike Audience Network's view, which shows the manager's
     * loaded ads.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
