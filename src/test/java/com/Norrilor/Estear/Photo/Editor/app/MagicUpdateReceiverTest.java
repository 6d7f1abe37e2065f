/*
 * Sends the editor's local broadcast and checks how its receiver updates preferences and dialogs.
 * The action and extra names are the package name plus a suffix, and the payload is JSON. Three
 * messages run in order. The first removes ads and offers a newer version, so the update dialog
 * shows its message. The second restores ads and offers only the installed version, so no new
 * dialog appears. The third, status 3, records that the service is unavailable and shows an alert.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The local UPDATE_ACTION broadcast with SPLASH_DATA JSON reaches the editor's receiver and acts on it. */
@RunWith(RobolectricTestRunner.class)
public class MagicUpdateReceiverTest {

    private static void send(MagicActivity magic, String json) {
        String pkg = magic.getPackageName();
        LocalBroadcastManager.getInstance(magic).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        // Idles the main looper so the receiver has run before the assertions.
        TestSupport.idle();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void removeAdsUpdateDialogAndServiceUnavailable() throws Exception {
        TestSupport.grantStorage();
        MagicActivity magic = MagicActivityTest.open(MagicActivityTest.photo("cropped_3.png", 40, 20, Color.RED, Color.RED));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(magic);
        int installed = AppUtils.getVersionCode(magic);

        // installed + 1 makes the offered version strictly newer than the one installed.
        send(magic, "{\"status\":1,\"removeAds\":1,\"update\":{\"type\":1,\"versionCode\":" + (installed + 1)
                + ",\"message\":\"Version 2 is out\"}}");
        assertTrue(prefs.getBoolean(AppConstants.PREF_ADS_REMOVED, false));
        // The default of true means this passes only if the receiver explicitly stored false.
        assertFalse(prefs.getBoolean(AppConstants.PREF_SERVICE_UNAVAILABLE, true));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Version 2 is out", message(update));
        update.dismiss();

        // The installed version offers no update; removeAds 0 brings the ads back.
        send(magic, "{\"status\":2,\"removeAds\":0,\"update\":{\"type\":1,\"versionCode\":" + installed + ",\"message\":\"same\"}}");
        // The default of true means this passes only if the receiver wrote false for removeAds 0.
        assertFalse(prefs.getBoolean(AppConstants.PREF_ADS_REMOVED, true));
        // The latest dialog is still the dismissed update dialog, so nothing new was shown.
        assertSame(update, ShadowDialog.getLatestDialog());

        send(magic, "{\"status\":3}");
        assertTrue(prefs.getBoolean(AppConstants.PREF_SERVICE_UNAVAILABLE, false));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(magic.getString(R.string.no_service_available), message(alert));
    }
}
