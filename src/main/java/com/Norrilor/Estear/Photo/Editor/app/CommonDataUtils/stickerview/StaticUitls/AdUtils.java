/*
 * Forwards every call to the MyApplication instance, reached by casting the application context,
 * so all screens act on one shared banner. The cast needs the application class to be
 * MyApplication; any other fails with ClassCastException.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MyApplication;

/**
 * Facade over the one banner MyApplication shares between screens.
 */
public class AdUtils {

    private static MyApplication app(Context ctx) {
        return (MyApplication) ctx.getApplicationContext();
    }

    /** The shared banner, detached from its previous container (a new one if there is none). */
    public static View createAdView(Context ctx) {
        return app(ctx).getAdView(ctx);
    }

    public static void requestAd(Context ctx) {
        app(ctx).loadAd(ctx);
    }

    /** True once the shared banner has loaded. */
    public static boolean shouldShowAd(Context ctx) {
        return app(ctx).isAdBeingLoaded();
    }

    public static void pauseAds(Context ctx) {
        app(ctx).pauseAd();
    }

    public static void resumeAds(Context ctx) {
        app(ctx).resumeAd();
    }

    public static void releaseAds(Context ctx) {
        app(ctx).destroyAd(ctx);
    }

    public static boolean isRotationEnabled(Context ctx) {
        // Reads "rotate_data" from AppUtils' preference store, false until something writes it.
        return AppUtils.getConfig(ctx, "rotate_data", false);
    }

    /** Drops the shared banner; the next createAdView builds a new one. */
    public static void cancelRotation(Context ctx) {
        // Same call as releaseAds.
        app(ctx).destroyAd(ctx);
    }
}
