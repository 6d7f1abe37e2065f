/*
 * Checks ImageViewsActivity, the full-size viewer opened from My Works. It uses MyWorksTest's
 * helpers to save coloured works and open slots, and SharePhotoTest's to read centre colours and
 * check sent Intents. A work is recognised by the exact colour MyWorksTest.color gives it, and a
 * step counts as done only once frmDownload is enabled again. Stepping stops at both ends rather
 * than wrapping, and in this viewer frmDownload deletes the shown work.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.ImageViewsActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MyWorksActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer opened from My Works shows one work, steps through them, deletes, sets as and shares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class ImageViewsTest {
    /** Opens My Works and taps the slot; the viewer starts with the Intent My Works sends. */
    static ImageViewsActivity openFromMyWorks(int slot) {
        // My Works is launched and tapped first, so the viewer gets the exact Intent that screen
        // sends rather than one built by the test.
        MyWorksActivity works = MyWorksTest.launch();
        MyWorksTest.click(works, MyWorksTest.SLOTS[slot]);
        Intent open = shadowOf(works).getNextStartedActivity();
        return Robolectric.buildActivity(ImageViewsActivity.class, open).setup().get();
    }

    /** Waits until the full-size view shows work i and the actions are enabled again. */
    static void assertShows(final Activity viewer, final int i) throws Exception {
        final ImageView full = (ImageView) viewer.findViewById(R.id.imgFullPhoto);
        // Colours are compared exactly here, without a tolerance, and frmDownload must also be
        // enabled before the wait ends.
        TestSupport.waitFor(() -> full.getDrawable() != null && viewer.findViewById(R.id.frmDownload).isEnabled()
                && SharePhotoTest.centre(full.getDrawable()) == MyWorksTest.color(i));
    }

    @Test
    public void showsStepsSetsAsAndShares() throws Exception {
        TestSupport.grantStorage();
        // Three works give indices 0 to 2, and opening slot 1 starts in the middle so that both
        // directions can be stepped.
        String[] paths = MyWorksTest.saveWorks(3);
        ImageViewsActivity viewer = openFromMyWorks(1);
        assertShows(viewer, 1);
        TestSupport.screenshot(viewer, "image_views");
        MyWorksTest.click(viewer, R.id.frm_next);
        assertShows(viewer, 2);
        // Next on the last work keeps showing it, because the viewer does not wrap.
        MyWorksTest.click(viewer, R.id.frm_next);
        assertShows(viewer, 2);
        MyWorksTest.click(viewer, R.id.frm_previous);
        MyWorksTest.click(viewer, R.id.frm_previous);
        assertShows(viewer, 0);
        // Previous on the first work likewise stays on work 0.
        MyWorksTest.click(viewer, R.id.frm_previous);
        assertShows(viewer, 0);

        MyWorksTest.click(viewer, R.id.frmSetAsWallpaper);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set-as targets the work now shown, index 0, as a plain file Uri, and repeats the type in
        // a mimeType extra.
        assertEquals(Uri.fromFile(new File(paths[0])), setAs.getData());
        assertEquals("image/*", setAs.getType());
        assertEquals("image/*", setAs.getStringExtra("mimeType"));

        // Installs the package that share_whatup is checked against below, while share_facebook is
        // expected to stay hidden.
        SharePhotoTest.install("com.whatsapp");
        MyWorksTest.click(viewer, R.id.frmShare);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ImageView preview = (ImageView) dialog.findViewById(R.id.crop_photo);
        // The dialog's preview fills asynchronously, so the wait checks that it shows work 0.
        TestSupport.waitFor(() -> preview.getDrawable() != null && SharePhotoTest.centre(preview.getDrawable()) == MyWorksTest.color(0));
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        dialog.findViewById(R.id.share_whatup).performClick();
        assertFalse(dialog.isShowing());
        SharePhotoTest.assertSendsWork(shadowOf(viewer).getNextStartedActivity(), "com.whatsapp", MyWorksTest.color(0));

        // share_other must send the same work through a chooser with no target package.
        MyWorksTest.click(viewer, R.id.frmShare);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_other).performClick();
        chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        SharePhotoTest.assertSendsWork((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null, MyWorksTest.color(0));
    }

    @Test
    public void opensAtTheStartIndexWithoutTheItemExtra() throws Exception {
        TestSupport.grantStorage();
        MyWorksTest.saveWorks(3);
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, new Intent(TestSupport.app(),
                ImageViewsActivity.class).putExtra("start", "2").putExtra("total", "3")).setup().get();
        assertShows(viewer, 2);
    }

    @Test
    public void deleteRemovesTheFileAndMovesOnUntilNoneAreLeft() throws Exception {
        TestSupport.grantStorage();
        final String[] paths = MyWorksTest.saveWorks(3);
        final ImageViewsActivity viewer = openFromMyWorks(0);
        final ImageView full = (ImageView) viewer.findViewById(R.id.imgFullPhoto);
        // A one-element array lets the wait lambda report which work it found, since a lambda can
        // only capture effectively final locals.
        final int[] shown = new int[1];
        for (int n = 3; n > 0; n--) {
            // The work shown is one still saved, and its actions are enabled.
            TestSupport.waitFor(() -> {
                // Reset on each poll. A work counts as shown only if its file still exists and the
                // centre matches its colour, so a deleted work still on screen is not picked.
                shown[0] = -1;
                for (int i = 0; i < paths.length; i++) {
                    if (new File(paths[i]).exists() && full.getDrawable() != null
                            && SharePhotoTest.centre(full.getDrawable()) == MyWorksTest.color(i)) {
                        shown[0] = i;
                    }
                }
                return shown[0] >= 0 && viewer.findViewById(R.id.frmDownload).isEnabled();
            });
            // Deletes the shown work, after which the saved-frames count must drop by one.
            MyWorksTest.click(viewer, R.id.frmDownload);
            assertFalse(new File(paths[shown[0]]).exists());
            assertEquals(n - 1, AppUtils.getSavedFrames().size());
        }
        assertTrue("the last delete closes the viewer", viewer.isFinishing());
    }
}
