/*
 * Holds shared constants and builds image share intents. imageIntent wraps a file path in a
 * FileProvider content Uri under the authority package name + ".provider" and grants read access
 * to it. The two public methods either aim that intent at one package or wrap it in a chooser,
 * then start it through StoreUtils.start with the same request code.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Ad request settings (the test devices), the folder the stickers are unzipped to, and the image
 * share intents.
 */
public class AdRequestConfig {

    public static final String TEST_DEVICE_ID_1 = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_ID_2 = "YOUR_TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_ID_3 = "YOUR_TEST_DEVICE_ID_3";

    /** A writable folder ending in "/": Edit_photo appends "sticker", "sticker.zip" and file names. */
    public static String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EasterKawaiiStickers/";

    /** Shares come back through onActivityResult, where some screens hide their progress bar. */
    private static final int SHARE_REQUEST_CODE = 1201;

    private static Intent imageIntent(Context ctx, String path, String title) {
        // getUriForFile throws IllegalArgumentException when the path lies outside the roots
        // configured for the provider.
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The grant lets the receiving app open the content Uri without storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Sends the image straight to one app. */
    public static void shareImageWithApp(Context ctx, String path, String title, String packageName) {
        Intent intent = imageIntent(ctx, path, title);
        // If that package is not installed, starting the intent throws ActivityNotFoundException
        // to the caller.
        intent.setPackage(packageName);
        StoreUtils.start(ctx, intent, SHARE_REQUEST_CODE);
    }

    /** Sends the image through the system chooser. */
    public static void shareImage(Context ctx, String path, String title) {
        StoreUtils.start(ctx, Intent.createChooser(imageIntent(ctx, path, title), title), SHARE_REQUEST_CODE);
    }
}
