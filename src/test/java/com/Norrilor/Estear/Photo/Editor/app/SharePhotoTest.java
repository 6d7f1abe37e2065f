/*
 * Checks SharePhoto end to end. A one-colour work is saved with AppUtils.saveBitmap, opened by
 * path, shown, then sent to each installed target package and through the chooser, after which the
 * home and back buttons are exercised. APPS and BUTTONS are parallel arrays: button i shares to
 * package i. Index 0 is never installed, so its button must be hidden. Every share intent is
 * checked by reading its EXTRA_STREAM back through the content resolver and sampling a pixel.
 * centre() turns the shown drawable into a pixel so the displayed image can be checked the same
 * way.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Norrilor.Estear.Photo.Editor.app.Activity.SharePhoto;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SharePhoto shows the saved work and shares it to each installed app or through the chooser; home and back. */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {
    /**
     * Same order as BUTTONS; the test installs indices 1 to 4 only.
     */
    static final String[] APPS = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.google.android.apps.plus", "com.twitter.android"};
    static final int[] BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter};

    /** A work saved the way MagicActivity saves it, one solid colour. */
    static String saveWork(String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Returns the saved file's path, which the test passes to SharePhoto as image_uri.
        return AppUtils.saveBitmap(TestSupport.app(), bitmap, name, 100, "png");
    }

    /**
     * Registers a bare PackageInfo with the shadow package manager so installed-package checks
     * find it.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(TestSupport.app().getPackageManager()).installPackage(info);
    }

    /**
     * Draws the drawable into a bitmap of its own intrinsic size and samples the middle pixel. A
     * drawable without an intrinsic size gives TRANSPARENT, which can never equal the opaque
     * colour expected, so the assertion fails instead of throwing.
     */
    static int centre(Drawable d) {
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return Color.TRANSPARENT;
        }
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The shared stream is the saved work, read back through the content resolver. */
    static void assertSendsWork(Intent send, String pkg, int color) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A null pkg matches the chooser's inner intent, which carries no package.
        assertEquals(pkg, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = TestSupport.app().getContentResolver().openInputStream(stream)) {
            // (5,5) lies inside the 40x30 work, and every pixel has the same colour.
            assertEquals(color, BitmapFactory.decodeStream(in).getPixel(5, 5));
        }
    }

    @Test
    public void showsWorkSharesToInstalledAppsAndChooserGoesHome() throws Exception {
        TestSupport.grantStorage();
        String path = saveWork("Easter Kawaii Photo Stickers_1", Color.rgb(200, 40, 90));
        // Starts at 1 so APPS[0] stays uninstalled.
        for (int i = 1; i < APPS.length; i++) {
            install(APPS[i]);
        }
        final SharePhoto share = Robolectric.buildActivity(SharePhoto.class,
                new Intent(TestSupport.app(), SharePhoto.class).putExtra("image_uri", path)).setup().get();
        final ImageView shown = (ImageView) share.findViewById(R.id.img_share);
        // The image is loaded asynchronously, so the test polls until a drawable is set.
        TestSupport.waitFor(() -> shown.getDrawable() != null);
        assertEquals(Color.rgb(200, 40, 90), centre(shown.getDrawable()));
        TestSupport.screenshot(share, "share_photo");

        assertEquals("facebook is not installed", View.GONE, share.findViewById(BUTTONS[0]).getVisibility());
        for (int i = 1; i < APPS.length; i++) {
            assertEquals(View.VISIBLE, share.findViewById(BUTTONS[i]).getVisibility());
            share.findViewById(BUTTONS[i]).performClick();
            // Each click records one start, consumed here, so each iteration reads only its own
            // share.
            assertSendsWork(shadowOf(share).getNextStartedActivity(), APPS[i], Color.rgb(200, 40, 90));
        }

        share.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsWork((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, Color.rgb(200, 40, 90));
        ViewGroup content = (ViewGroup) share.findViewById(android.R.id.content);
        // The test expects the content frame's last child to be the spinner, visible while the
        // chooser is open.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(spinner instanceof ProgressBar && spinner.getVisibility() == View.VISIBLE);
        // Receiving the chooser's result has to hide the spinner again.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("back from the share, the spinner goes", View.GONE, spinner.getVisibility());

        share.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so the home screen starts as a new task with
        // nothing left above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());

        // This instance is only created, not resumed; back must finish it without starting
        // anything.
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class,
                new Intent(TestSupport.app(), SharePhoto.class).putExtra("image_uri", path)).create().get();
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
