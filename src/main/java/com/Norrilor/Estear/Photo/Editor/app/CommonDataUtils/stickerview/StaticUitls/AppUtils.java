/*
 * Groups stateless helpers for preferences, ad pacing, device checks, UI, files and dates. The ad
 * gates are counters and flags kept in preferences. incrementCounter and markInterstitialShown
 * drive isInterstitialReady, resetInterstitialTimer arms a flag that shouldShowInterstitial
 * consumes once, and incrementRotateCount feeds shouldRotate. The file helpers share one
 * saved-works folder, and each write or delete ends with scanFile so the media store sees it.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.FrameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens. All preferences live in one store, the default
 * SharedPreferences, so a value written under one call is read back by every other.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /** The folder of the saved works, under the public Pictures folder. */
    private static final String SAVE_FOLDER = "Easter Kawaii Photo Stickers";

    /** An interstitial is due at most once in this interval. */
    private static final long INTERSTITIAL_INTERVAL_MS = 60 * 1000L;

    /** The banner rotates on every third rotateAd call. */
    private static final int ROTATE_EVERY = 3;

    //==================== Preferences

    private static SharedPreferences prefs(Context ctx) {
        // The default store is one per package, so the application context finds the same file any
        // caller's context would.
        return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    /**
     * Each overload reads one type. A key stored with another type makes getBoolean, getInt or
     * getString throw ClassCastException.
     */
    public static boolean getConfig(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static int getConfig(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    public static String getConfig(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    /**
     * apply updates memory at once and disk in the background, so a getConfig right after sees the
     * new value.
     */
    public static void savePreference(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static void savePreference(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static void savePreference(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * A missing key starts at 0, so the first call stores 1. The read and the write are separate
     * calls.
     */
    private static void increment(Context ctx, String key) {
        savePreference(ctx, key, getConfig(ctx, key, 0) + 1);
    }

    /**
     * Switches Logger.log output on or off. Exceptions are logged either way.
     */
    public static void initialize(boolean debug, Context ctx) {
        Logger.debug = debug;
    }

    public static void setPermissionFlag(Context ctx, boolean value) {
        savePreference(ctx, "permission_flag", value);
    }

    /** Counts the taps on the buttons that reset "Common_Counter". */
    public static void updateCounter(Context ctx) {
        increment(ctx, "click_counter");
    }

    //==================== Ad gates and counters

    /** Ads stay on until the update receiver stores PREF_ADS_REMOVED. */
    public static boolean isAdEnabled(Context ctx) {
        return !getConfig(ctx, AppConstants.PREF_ADS_REMOVED, false);
    }

    /**
     * The exact negation of isAdEnabled, read from the same key.
     */
    public static boolean isPremium(Context ctx) {
        return getConfig(ctx, AppConstants.PREF_ADS_REMOVED, false);
    }

    public static boolean isAdBlocked(Context ctx) {
        return getConfig(ctx, AppConstants.PREF_SERVICE_UNAVAILABLE, false);
    }

    /** 1 = Google, 2 = Facebook. */
    public static int getAdProvider(Context ctx) {
        // Returns 1 while no provider is stored.
        return getConfig(ctx, "ad_provider", 1);
    }

    /** Counts the launches that may show an interstitial. */
    public static void incrementCounter(Context ctx) {
        increment(ctx, "ad_counter");
    }

    /** Ready after "direct_position" launches since the last one shown. */
    public static boolean isInterstitialReady(Context ctx) {
        // With the default threshold of 5, counts 0..4 give false and 5 or more give true, until
        // markInterstitialShown sets the count back to 0.
        return getConfig(ctx, "ad_counter", 0) >= getConfig(ctx, "direct_position", 5);
    }

    public static void markInterstitialShown(Context ctx) {
        savePreference(ctx, "ad_counter", 0);
    }

    public static void incrementRotateCount(Context ctx) {
        increment(ctx, "rotate_count");
    }

    public static boolean shouldRotate(Context ctx) {
        // True for any multiple of 3, including 0, so it is already true before the first
        // increment. Counts 3, 6 and 9 give true; 1, 2 and 4 give false.
        return getConfig(ctx, "rotate_count", 0) % ROTATE_EVERY == 0;
    }

    public static void recordAdRequest(Context ctx) {
        increment(ctx, "ad_request_count");
    }

    /**
     * Starts a new interval once the previous one has run out, and marks one interstitial as due
     * for it.
     */
    public static void resetInterstitialTimer(Context ctx) {
        long now = System.currentTimeMillis();
        SharedPreferences p = prefs(ctx);
        // With no stored time the start reads as 0, so the first call arms. A call 30 s after the
        // last arming does nothing; one 60 s or more after it starts a new interval.
        if (now - p.getLong("interstitial_time", 0L) >= INTERSTITIAL_INTERVAL_MS) {
            p.edit().putLong("interstitial_time", now).putBoolean("interstitial_due", true).apply();
        }
    }

    /** True once per interval: asking uses the due interstitial up. */
    public static boolean shouldShowInterstitial(Context ctx) {
        boolean due = getConfig(ctx, "interstitial_due", false);
        if (due) {
            // Clearing the flag before returning true makes a second call in the same interval
            // return false.
            savePreference(ctx, "interstitial_due", false);
        }
        return due;
    }

    //==================== Device

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network.
        return info != null && info.isConnected();
    }

    public static boolean hasCamera(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // Either a back or a front camera counts.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which maps to
            // false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            // 0 tells the caller the lookup failed.
            return 0;
        }
    }

    //==================== UI

    /** An AppCompat-themed context, as the v7 AlertDialog.Builder needs. */
    public static Context getDialogContext(Context ctx) {
        // An AppCompatActivity already carries an AppCompat theme; any other context is wrapped
        // with AppTheme.
        if (ctx instanceof AppCompatActivity) {
            return ctx;
        }
        return new ContextThemeWrapper(ctx, R.style.AppTheme);
    }

    public static Typeface getTitleTypeface(Context ctx) {
        // Creates a new Typeface on each call. createFromAsset throws a RuntimeException when the
        // asset is missing.
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/title.ttf");
    }

    public static Typeface getTextTypeface(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "fonts/text.ttf");
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    /** Draws the view at its current size; null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // Before layout, width and height are 0, and createBitmap throws for a zero size, hence
        // the null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Renders the view and its children onto the new bitmap as they appear on screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    //==================== Files

    private static File saveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
    }

    /** The saved-works folder, without a trailing "/". */
    public static String getSaveDirectory(Context ctx, boolean create) {
        File dir = saveFolder();
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes name.format ("png", anything else as JPEG) into the saved-works folder and returns
     * its absolute path, or null when writing fails.
     */
    public static String saveBitmap(Context ctx, Bitmap bitmap, String name, int quality, String format) {
        // An existing file with the same name is overwritten. For example, name "work1" with
        // format "png" writes work1.png in the saved-works folder.
        File file = new File(getSaveDirectory(ctx, true), name + "." + format);
        Bitmap.CompressFormat compressFormat = "png".equalsIgnoreCase(format)
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(compressFormat, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            Logger.logException(ctx, TAG, e);
            return null;
        } finally {
            // The finally closes the stream on every path, including both early returns.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        // Reached only after a successful compress, so only completed files are announced to the
        // media store.
        scanFile(ctx, file);
        return file.getAbsolutePath();
    }

    /**
     * The image files of the saved-works folder, newest first, then by name. My Works and the
     * viewer both read this list, and an index into one is used in the other.
     */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> items = new ArrayList<>();
        File[] files = saveFolder().listFiles();
        if (files == null) {
            return items;
        }
        // Sorts by lastModified descending. Equal times fall back to name, which keeps the order
        // the same between calls, as the shared indices need.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.lastModified() != b.lastModified()) {
                    return a.lastModified() > b.lastModified() ? -1 : 1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
        for (File file : files) {
            // Locale.US keeps the extension check independent of the device locale, for example
            // the Turkish dotless i.
            String name = file.getName().toLowerCase(Locale.US);
            // Filtering happens after sorting, so indices count only the image files.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                FrameItem item = new FrameItem();
                item.path = file.getAbsolutePath();
                items.add(item);
            }
        }
        return items;
    }

    /** A new empty .jpg for the camera, under external storage (a FileProvider path). */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds a random part between prefix and suffix, so two calls in the same
        // second still get different names. The empty file already exists on return.
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", dir);
    }

    public static void deleteFile(Context ctx, File file) {
        if (file.delete()) {
            Logger.log(TAG, "deleted:" + file.getAbsolutePath());
        }
        // Scans even when delete fails, so the media store is refreshed either way.
        scanFile(ctx, file);
    }

    /** Tells the media store about the file (added, changed or gone). */
    public static void scanFile(Context ctx, File file) {
        MediaScannerConnection.scanFile(ctx.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    //==================== Dates

    public static String formatDate(long millis, String pattern) {
        // Builds a new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** The date rewritten from one pattern to another; unchanged if it does not parse. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // A date that does not match fromPattern throws ParseException and is returned as
            // given.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from oldDate to newDate (both yyyy-MM-dd); 0 if either does not parse. */
    public static int getDayDifference(String oldDate, String newDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Both dates are parsed in the device's time zone, each at midnight. From the 1st to
            // the 4th of a month gives 3; swapped, it gives -3.
            long diff = format.parse(newDate).getTime() - format.parse(oldDate).getTime();
            // Rounded, so a daylight-saving hour does not lose a day.
            return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }
}
