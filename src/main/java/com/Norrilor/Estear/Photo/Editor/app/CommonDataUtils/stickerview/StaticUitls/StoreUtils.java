/*
 * Builds store, search and share intents and starts them all through start. Given an Activity,
 * start uses startActivityForResult, so the caller's onActivityResult runs on return. Otherwise it
 * adds FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires. openStore
 * tries the market scheme first and falls back to the web address on ActivityNotFoundException.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.Norrilor.Estear.Photo.Editor.app.R;

/**
 * Store and share intents. From an Activity they are started for result 111: SplashActivity
 * hides its progress bar for every result and, for 111, schedules the interstitial preload.
 */
public class StoreUtils {

    /**
     * Shared by the store, rate and share-app intents, so a result handler cannot tell them apart
     * by code.
     */
    private static final int STORE_REQUEST_CODE = 111;

    /** The publisher name the store lists this developer's apps under. */
    private static final String DEVELOPER_NAME = "YOUR_DEVELOPER_NAME";

    /** From an Activity the intent is started for result, so the caller hears when it comes back. */
    static void start(Context ctx, Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        } else {
            // Without NEW_TASK, startActivity from a context that is not an activity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /** Opens the market link, or the web link when no store app handles it. */
    private static void openStore(Context ctx, String marketLink, String webLink) {
        try {
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)), STORE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // If the web link also has no handler, this second exception propagates to the caller.
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)), STORE_REQUEST_CODE);
        }
    }

    public static void openMoreApps(Context ctx) {
        // The market form opens the store app's publisher search; the https form opens the same
        // search in a browser.
        openStore(ctx, "market://search?q=pub:" + DEVELOPER_NAME,
                "https://play.google.com/store/search?q=pub:" + DEVELOPER_NAME);
    }

    public static void rateApp(Context ctx) {
        // Same pattern for this app's own listing, keyed by the running package name.
        openStore(ctx, "market://details?id=" + ctx.getPackageName(),
                "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
    }

    public static void shareApp(Context ctx) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + ctx.getPackageName());
        // Wrapped in a chooser, so the picker shows every time, even when only one app handles
        // text/plain.
        start(ctx, Intent.createChooser(sendIntent, "Share via"), STORE_REQUEST_CODE);
    }
}
