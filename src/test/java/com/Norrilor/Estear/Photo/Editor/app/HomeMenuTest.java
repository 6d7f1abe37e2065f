/*
 * Checks the three rows of the home screen's popup menu and the store fallbacks behind them. menu
 * opens the popup through the menu button, finds its ListView in Robolectric's latest popup window
 * and clicks a row. Started Intents are then taken from the activity's shadow in start order, and
 * each getNextStartedActivity call consumes one. The second test makes activity resolution strict,
 * so only an Intent with a registered handler can start.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home menu shares the app through a chooser, rates it through the market link, opens more apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * The app's own package, used in the expected share text and in both store links.
     */
    private static final String PKG = "com.Norrilor.Estear.Photo.Editor.app";
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=" + PKG;

    private SplashActivity home;

    /**
     * Idling after the launch lets the home screen's posted start-up work finish before the menu
     * is tapped.
     */
    private SplashActivity launch() {
        home = TestSupport.launchHome();
        TestSupport.idle();
        return home;
    }

    /** Opens the menu with the menu button and taps its row (0 share, 1 rate, 2 more apps). */
    private void menu(int row) {
        home.findViewById(R.id.imgMenu).performClick();
        TestSupport.idle();
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        // The row is clicked through the ListView itself, so the menu's item click listener runs
        // with the row's position and id.
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        TestSupport.idle();
    }

    /**
     * Depth-first search for the first ListView. The root must be a ListView or a ViewGroup, and
     * children that are not groups are skipped. A match is searched twice, once to test and once
     * to return, which only costs time.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup && findList(group.getChildAt(i)) != null) {
                return findList(group.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Reports the visibility of a ProgressBar added directly to the content frame. With none there
     * the spinner counts as GONE, so removing it and hiding it pass alike.
     */
    private int spinner() {
        ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                return content.getChildAt(i).getVisibility();
            }
        }
        return View.GONE;
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        ShadowActivity shadow = shadowOf(launch());

        menu(0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(home.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        menu(1);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + PKG), rate.getData());

        menu(2);
        assertEquals(View.VISIBLE, spinner());
        ShadowActivity.IntentForResult more = shadow.getNextStartedActivityForResult();
        // Row 2 must start the market search for result under request code 111, and the spinner
        // shown meanwhile stays until that result comes back.
        assertEquals(111, more.requestCode);
        assertEquals(Intent.ACTION_VIEW, more.intent.getAction());
        assertEquals("market", more.intent.getData().getScheme());
        assertEquals("search", more.intent.getData().getHost());
        // Back from the store hides the spinner again.
        shadow.receiveResult(more.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(View.GONE, spinner());
    }

    @Test
    public void withoutStoreAppRateFallsBackAndOfflineAsksForConnection() {
        // With checkActivities on, an Intent that nothing resolves cannot start. Only the web
        // store page, given a browser here, can open.
        shadowOf(TestSupport.app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(TestSupport.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        ShadowActivity shadow = shadowOf(launch());

        menu(1);
        // The menu's rate row tries only the market link, so with no store app it shows this toast
        // and starts nothing, unlike the rate-us image below.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        // The home image "rate us" (android:onClick) goes through StoreUtils, which falls back to the web page.
        home.findViewById(R.id.img_rate_us).performClick();
        assertEquals(Uri.parse(STORE_PAGE), shadow.getNextStartedActivity().getData());
        // Tapping the rate-us image also leaves app_open_count at -1 in the default preferences.
        assertEquals(-1, android.preference.PreferenceManager.getDefaultSharedPreferences(home).getInt("app_open_count", 0));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.img_more_app, R.id.img_rate_us, R.id.menu_logo}) {
            // Resetting before each tap keeps the previous button's toast from satisfying the
            // check for this one.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
        }
    }
}
