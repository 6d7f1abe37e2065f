/*
 * Sets up the Robolectric environment the app's tests run in and drives it. It grants storage
 * permission and moves external storage so the public Pictures folder lies inside it. It starts
 * the local FileServer and writes its address into the default shared preferences more_apps_url
 * and ideas_url. It also runs the main looper, whose posted tasks these helpers run through idle.
 * Call startServer before launchHome when the home screen should reach the server, because
 * launchHome keeps a more_apps_url already set and writes its closed-port address only when none
 * is present.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.FileServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in server, permissions, waiting for work, screenshots. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the storage permissions and, as on a device, puts the public Pictures folder inside external
     * storage (the host keeps them apart), so the FileProvider's external-path covers the saved works. The
     * FileProvider keeps the roots it first saw in a static map that outlives a test's folders: they are dropped.
     */
    public static void grantStorage() {
        // Both permissions are granted, so a check for either one passes.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        try {
            // sCache is a private static field of the support library's FileProvider. If it is
            // missing or renamed, NoSuchFieldException reaches the catch and fails the test at
            // once, instead of letting stale roots point at an earlier test's folders.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the stand-in server on a free local port over the folder and points the app's URL settings at it. */
    public static FileServer startServer(File folder) throws IOException {
        // Port 0 is handed to FileServer.start, and the URLs are built from server.getPort(), the
        // port the server actually reports.
        return startServer(folder, 0);
    }

    public static FileServer startServer(File folder, int port) throws IOException {
        FileServer server = FileServer.start(folder, port);
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        // commit writes synchronously, so both URLs are in place before the test goes on to launch
        // an activity.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("more_apps_url", base + "moreapps/list.php")
                .putString("ideas_url", base + "idea/")
                .commit();
        return server;
    }

    /**
     * Launches the home screen as the launcher does. Without a stand-in server its more-apps request goes to a
     * closed port of this machine, never out.
     */
    public static SplashActivity launchHome() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // A URL stored earlier, for example by startServer, is kept; the closed-port default is
        // written only when the key is absent.
        if (!prefs.contains("more_apps_url")) {
            prefs.edit().putString("more_apps_url", "http://127.0.0.1:9/moreapps/list.php").commit();
        }
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // views are laid out when it is returned.
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** Runs the main looper and waits (background threads, network) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds from the first call; past it the loop ends and the test
        // fails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Pending main-looper tasks run before each check, so callbacks posted from background
            // threads are delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A 50 ms pause between rounds gives background threads time, for at most about 400
            // rounds.
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in time");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File write(File file, byte[] data) throws IOException {
        // The path must name a parent folder, since getParentFile is null for a bare file name;
        // any missing folders are created.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Draws the activity's window into target/NAME.png, as a person would see it. */
    public static Bitmap screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream(new File("target", name + ".png"));
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return bitmap;
    }
}
