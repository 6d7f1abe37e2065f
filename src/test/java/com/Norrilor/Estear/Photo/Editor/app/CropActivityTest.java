/*
 * Opens CropActivity on a red/blue composite, checks the crop frame each ratio button gives, and
 * follows Done to the editor start and the saved files. open passes the photo path as the
 * image_uri extra and idles the main looper, so loading has run before any check. The second test
 * makes the public copy fail by putting a plain file where the public folder goes. The third
 * leaves storage ungranted, so Done can only ask for the permission.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.Norrilor.Estear.Photo.Editor.app.Activity.CropActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CropActivity loads the composite Edit_photo saved (red left half, blue right half), the ratio buttons set the frame, Done hands the crop on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class CropActivityTest {

    /**
     * Decodes a saved image and closes the stream even if decoding throws; BitmapFactory returns
     * null when the file is not an image.
     */
    static Bitmap decode(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    private CropActivity open(File photo) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(TestSupport.app(), CropActivity.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        TestSupport.idle();
        return crop;
    }

    @Test
    public void ratioButtonsSetFrameAndDoneOpensEditorWithCrop() throws Exception {
        TestSupport.grantStorage();
        CropActivity crop = open(MagicActivityTest.photo("composite.png", 400, 200, Color.RED, Color.BLUE));
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.cropimageview);
        assertNotNull("the image loads", cropView.getDrawable());
        TestSupport.screenshot(crop, "crop");

        // Each row holds the button, the expected width and the expected height for the 400 × 200
        // source. Heights stay at 200 and widths follow the ratio: 16:9 gives 200 × 16 / 9 =
        // 355.6, rounded to 356; 9:16 gives 112.5, rounded to 113; and 4:3 gives 266.7, rounded to
        // 267.
        int[][] sizes = {{R.id.free_crop_btn, 400, 200}, {R.id.crop_11_btn, 200, 200}, {R.id.crop_169_btn, 356, 200},
                {R.id.crop_34_btn, 150, 200}, {R.id.crop_916_btn, 113, 200}, {R.id.crop_43_btn, 267, 200}};
        // The buttons are clicked in order, so 4:3 is the last frame set and the one Done saves.
        for (int[] size : sizes) {
            crop.findViewById(size[0]).performClick();
            Bitmap frame = cropView.getCroppedBitmap();
            // The resource entry name in the message tells which button gave the wrong size.
            assertArrayEquals(crop.getResources().getResourceEntryName(size[0]),
                    new int[]{size[1], size[2]}, new int[]{frame.getWidth(), frame.getHeight()});
        }

        crop.findViewById(R.id.btn_done).performClick();
        final ShadowActivity shadow = shadowOf(crop);
        final Intent[] next = new Intent[1];
        // The editor start is recorded some time after the click, so this polls and keeps the
        // intent it finds.
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(MagicActivity.class.getName(), next[0].getComponent().getClassName());
        File out = new File(next[0].getStringExtra("image_uri"));
        // The public copy goes into the Pictures folder named for the app.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Easter Kawaii Photo Stickers"), out.getParentFile());
        Bitmap saved = decode(out);
        assertEquals(267, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // x = 10 and x = 256 lie on either side of the red/blue boundary, so both colours survive
        // the 4:3 crop.
        assertEquals(Color.RED, saved.getPixel(10, 100));
        assertEquals(Color.BLUE, saved.getPixel(256, 100));
        // A copy with the same name is also kept in the app's private files folder.
        assertTrue("private copy", new File(crop.getFilesDir(), out.getName()).isFile());
        // The crop screen finishes after handing on the crop, which is also polled for.
        TestSupport.waitFor(crop::isFinishing);
    }

    @Test
    public void doneWhenThePublicCopyFailsOpensTheEditorWithThePrivateCopy() throws Exception {
        TestSupport.grantStorage();
        File photo = MagicActivityTest.photo("composite.png", 40, 20, Color.RED, Color.BLUE);
        File folder = photo.getParentFile();
        File moved = new File(folder.getParentFile(), photo.getName());
        // The source photo sits in the public folder, so it is moved up a level first; delete only
        // succeeds once the folder is empty.
        assertTrue(photo.renameTo(moved) && folder.delete());
        TestSupport.write(folder, new byte[0]);   // a file where the public folder belongs: the copy fails
        CropActivity crop = open(moved);
        crop.findViewById(R.id.btn_done).performClick();
        final ShadowActivity shadow = shadowOf(crop);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        File out = new File(next[0].getStringExtra("image_uri"));
        // The path handed on is the private copy, and the height of 20 shows the crop came from
        // the 40 × 20 source.
        assertEquals(crop.getFilesDir(), out.getParentFile());
        assertEquals(20, decode(out).getHeight());
    }

    @Test
    public void doneWithoutStoragePermissionAsksForIt() throws Exception {
        // Storage is not granted in this test.
        CropActivity crop = open(MagicActivityTest.photo("composite.png", 40, 20, Color.RED, Color.BLUE));
        crop.findViewById(R.id.btn_done).performClick();
        // The sleep gives any background work after Done time to post back before the main looper
        // is idled.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(crop).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("only the permission request", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(crop).getNextStartedActivity().getAction());
        // The permission request is the only start recorded, so no editor opens and the screen
        // stays open.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing());
    }
}
