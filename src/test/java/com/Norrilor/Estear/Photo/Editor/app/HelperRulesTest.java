/*
 * Pins down the AppUtils and PathUtils helpers the screens rest on. Preferences written through an
 * Activity must be readable through the application context. getPath is checked against file Uris
 * and a registered content provider. The day count is checked under a zone with daylight saving,
 * and isNetworkAvailable against each connectivity state Robolectric can fake. The only global
 * change, the default time zone, is undone in a finally block so the tests stay independent.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the helpers the screens rest on: the preference store, getPath, the day difference, the network state. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void oneStoreForAllPreferenceNames() {
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        Context app = TestSupport.app();
        // The writes use the Activity while the reads below use the application Context, so the
        // test passes only if both reach the same default preference store.
        AppUtils.savePreference(screen, "flag", true);
        AppUtils.savePreference(screen, "count", 7);
        AppUtils.savePreference(screen, "name", "love");
        assertTrue(AppUtils.getConfig(app, "flag", false));
        assertEquals(7, AppUtils.getConfig(app, "count", 0));
        assertEquals("love", AppUtils.getConfig(app, "name", "x"));
        assertEquals("love", PreferenceManager.getDefaultSharedPreferences(app).getString("name", null));
        // A value put straight into the default preferences must come back through getConfig in
        // place of the default it is given.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ideas_url", "http://127.0.0.1:1/idea/").commit();
        assertEquals("http://127.0.0.1:1/idea/", AppUtils.getConfig(screen, "ideas_url", "http://media.example/idea/"));
        assertEquals(5, AppUtils.getConfig(screen, "missing", 5));
        assertEquals("d", AppUtils.getConfig(screen, "missing", "d"));
    }

    /** A media store that knows one image, id 1, and its file in Pictures. */
    public static class Media extends ContentProvider {
        /**
         * Only this path matters, since the provider reports it in the DATA column; nothing here
         * writes the file.
         */
        static File one() {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "one.jpg");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the DATA column, the one getPath is expected to read; with no
            // matching id it stays empty rather than null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The id ends the Uri, or is the argument of an _id selection.
            String id = selection == null ? uri.getLastPathSegment() : "_id=?".equals(selection) ? args[0] : null;
            // Id 1 yields one row. Any other id, or a selection other than _id=? (which leaves id
            // null), yields an empty cursor.
            if ("1".equals(id)) {
                cursor.addRow(new Object[]{one().getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void getPathReadsFileUrisAndTheMediaStoreDataColumn() {
        Context app = TestSupport.app();
        Robolectric.buildContentProvider(Media.class).create("media.test");
        File photo = new File(app.getCacheDir(), "a b.jpg");
        // Uri.fromFile encodes the space in the name, and getPath must still return the plain
        // absolute path.
        assertEquals(photo.getAbsolutePath(), PathUtils.getPath(app, Uri.fromFile(photo)));
        assertEquals(Media.one().getAbsolutePath(), PathUtils.getPath(app, Uri.parse("content://media.test/images/1")));
        // Id 2 reaches the provider but finds no row, so getPath must return null. The unknown
        // authority and the http Uri below must give null too.
        assertNull("no row", PathUtils.getPath(app, Uri.parse("content://media.test/images/2")));
        assertNull("no provider", PathUtils.getPath(app, Uri.parse("content://unknown.test/images/1")));
        assertNull(PathUtils.getPath(app, Uri.parse("http://127.0.0.1/x.jpg")));
    }

    /** SplashActivity's staleness rule: both dd-MM-yyyy dates rewritten, then more than 7 days apart. */
    private static int days(String oldDate, String newDate) {
        // Both dates are rewritten to yyyy-MM-dd before getDayDifference sees them. An unparsable
        // date passes through unchanged, and the count then comes out 0, as the last assertion
        // below expects.
        return AppUtils.getDayDifference(AppUtils.convertDateFormat(oldDate, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(newDate, "dd-MM-yyyy", "yyyy-MM-dd"));
    }

    @Test
    public void dayDifferenceCountsWholeDaysAcrossMonthsAndDaylightSaving() {
        // A zone with daylight saving puts the clock changes inside the tested spans. The old
        // default is restored in the finally block so later tests see it again.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2024-03-25", AppUtils.convertDateFormat("25-03-2024", "dd-MM-yyyy", "yyyy-MM-dd"));
            // This span crosses the spring change, so it is an hour short of eight full days; the
            // expected 8 means the lost hour must not drop a day. Starting one day later must give
            // 7, which is not more than 7 and so not stale.
            assertEquals("a lost hour keeps the 8th day", 8, days("25-03-2024", "02-04-2024"));
            assertEquals(7, days("26-03-2024", "02-04-2024"));
            assertEquals(8, days("28-12-2023", "05-01-2024"));
            // One calendar day across the autumn change, which is an hour longer, must still count
            // as 1.
            assertEquals(1, days("27-10-2024", "28-10-2024"));
            assertTrue("the first launch's fallback date is stale", days("01-01-2016", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy")) > 7);
            assertEquals("unparsable", AppUtils.convertDateFormat("unparsable", "dd-MM-yyyy", "yyyy-MM-dd"));
            assertEquals(0, days("unparsable", "02-04-2024"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void networkAvailableFollowsTheConnectivityState() {
        Context app = TestSupport.app();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(AppUtils.isNetworkAvailable(app));
        // A network that is only connecting counts as unavailable, so a non-null active network is
        // not enough; only the connected state gives true.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(AppUtils.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppUtils.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isNetworkAvailable(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppUtils.isNetworkAvailable(app));
    }
}
