/*
 * Drives the home, share, editor and text screens through their ad paths and checks that each
 * screen stays usable, reading back shared preferences to see what the ad code did. runAdDelays
 * advances the main looper so delayed ad work runs. homeBackFromEditor walks the home screen
 * through picking a gallery photo and returning from the editor. launchShare opens the share
 * screen on a fresh PNG. The preference keys read back, such as ad_request_count, reload_ad_view
 * and PREF_ADS_REMOVED, show how the gates and fallbacks behaved.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MyApplication;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SharePhoto;
import com.Norrilor.Estear.Photo.Editor.app.Activity.TextActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banners, interstitials and the banner fallback run through the ad stand-ins (always no fill) and the
 * ad gates without breaking a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Holds work.png, the photo handed to the screens.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test application's default preferences, where the ad counters and flags are read and
     * written.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(TestSupport.app());
    }

    private static void runAdDelays() {
        // Runs everything posted to the main looper within the next ten simulated seconds;
        // anything scheduled later stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Writes a 20 × 20 PNG to the same path on every call, so a second call overwrites the first.
     */
    private File photo() throws Exception {
        File photo = new File(tmp.getRoot(), "work.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    /** Home, a photo picked from the gallery, then back from the editor without a result. */
    private SplashActivity homeBackFromEditor() throws Exception {
        TestSupport.grantStorage();
        SplashActivity home = TestSupport.launchHome();
        runAdDelays();
        home.findViewById(R.id.img_lets_start).performClick();
        // Let's Start opens a choice dialog, and choosing the gallery starts the picker, whose
        // result is faked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The picked photo comes back as a file URI, after which the home screen starts the
        // editor.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent editor = shadowOf(home).getNextStartedActivity();
        // Back from the editor asks for an interstitial through the gates.
        shadowOf(home).receiveResult(editor, Activity.RESULT_CANCELED, null);
        runAdDelays();
        return home;
    }

    private SharePhoto launchShare() throws Exception {
        return Robolectric.buildActivity(SharePhoto.class,
                new Intent(TestSupport.app(), SharePhoto.class).putExtra("image_uri", photo().getAbsolutePath())).setup().get();
    }

    @Test
    public void homeScreenSurvivesItsAdPaths() throws Exception {
        SplashActivity home = homeBackFromEditor();
        // The store returning (111) schedules the interstitial preload.
        home.findViewById(R.id.img_more_app).performClick();
        // The store intent comes back cancelled, which is the result the home screen waits for.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        runAdDelays();

        assertFalse(home.isFinishing());
        // After the editor return and the store return, exactly one ad request is counted.
        assertEquals(1, prefs().getInt("ad_request_count", 0));
        // No fill leaves the native ad container empty.
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.native_ad)).getChildCount());
        home.findViewById(R.id.img_lets_start).performClick();
        assertTrue("the home screen still works", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareScreenBannerFallsBackAndInterstitialDialogCloses() throws Exception {
        // With show_progress set, launching the share screen first shows a please-wait
        // ProgressDialog.
        prefs().edit().putBoolean("show_progress", true).commit();
        SharePhoto share = launchShare();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertFalse("no fill closes the please-wait dialog", wait.isShowing());

        runAdDelays();
        assertFalse(share.isFinishing());
        assertTrue("the shared banner reported no fill", prefs().getBoolean("reload_ad_view", false));
        LinearLayout adLayout = (LinearLayout) share.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // Exactly one banner is in the layout: the fallback, without the failed banner alongside
        // it.
        assertEquals(1, adLayout.getChildCount());
        assertTrue("Google no fill falls back to the Facebook banner", adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals("its own banner shows the user no ad toasts", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void adsRemovedTurnsTheGatesOff() throws Exception {
        // Ads start enabled with fresh preferences, and the removed flag turns them off.
        assertTrue(AppUtils.isAdEnabled(TestSupport.app()));
        prefs().edit().putBoolean(AppConstants.PREF_ADS_REMOVED, true).commit();
        assertFalse(AppUtils.isAdEnabled(TestSupport.app()));

        SharePhoto share = launchShare();
        runAdDelays();
        // With ads off, nothing is added to either ad container, no shared banner is made on the
        // application, and the no-fill flag is never written.
        assertEquals(0, ((LinearLayout) share.findViewById(R.id.adLayout)).getChildCount());
        assertEquals(0, ((LinearLayout) share.findViewById(R.id.banner_container)).getChildCount());
        assertNull(((MyApplication) TestSupport.app()).adView);
        assertFalse(prefs().contains("reload_ad_view"));

        homeBackFromEditor();
        // The editor return path counts no request while ads are off.
        assertEquals(0, prefs().getInt("ad_request_count", 0));
    }

    @Test
    public void launchesThroughTheAdGateOpenEvenWithNoInterstitialLoaded() throws Exception {
        TestSupport.grantStorage();
        MagicActivity magic = MagicActivityTest.open(MagicActivityTest.photo("gate.png", 40, 30, Color.RED, Color.BLUE));
        // From the fifth launch on an interstitial is due; none ever loads here, and the screen must open anyway.
        for (int tap = 1; tap <= 6; tap++) {
            magic.findViewById(R.id.img_textplus).performClick();
            Intent text = shadowOf(magic).getNextStartedActivity();
            assertEquals("tap " + tap, TextActivity.class.getName(), text.getComponent().getClassName());
        }
    }
}
