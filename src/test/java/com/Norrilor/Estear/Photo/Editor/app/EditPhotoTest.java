/*
 * Exercises Edit_photo from opening a 300 × 200 blue photo, through placing stickers, to saving
 * the composite that Next hands to CropActivity. open writes the photo, launches the screen with
 * its path and waits until the main image has a drawable. placeSticker completes the round trip
 * through StikerEdit, which writes its sticker to a temporary file before OK returns it to the
 * editor canvas. touch builds multi-pointer MotionEvents so the lock test can check the image
 * matrix after a drag and a pinch, before checking the Back confirmation.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.CropActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.Edit_photo;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StickerList;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StikerEdit;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit_photo shows the photo, takes stickers from the emoji dialog and the sticker lists, and saves the composite. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest {
    /**
     * Holds the source photo that each open call writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Edit_photo open() throws Exception {
        TestSupport.grantStorage();
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        // Each call gets a new temp name, so opening twice in one test gives two files.
        File photo = File.createTempFile("photo", ".png", tmp.getRoot());
        FileOutputStream out = new FileOutputStream(photo);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Edit_photo editor = Robolectric.buildActivity(Edit_photo.class,
                new Intent(TestSupport.app(), Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        final ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        // The photo loads asynchronously, so the screen is only handed back once it shows.
        TestSupport.waitFor(() -> main.getDrawable() != null);
        return editor;
    }

    /** StikerEdit opened with the Intent the screen sent: once the sticker loaded, OK broadcasts it back. */
    private void placeSticker(Edit_photo editor, Intent edit) throws Exception {
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // Deleting any earlier file first makes the wait below see the file this StikerEdit
        // writes, not a leftover.
        final File temp = new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png");
        temp.delete();
        StikerEdit stikerEdit = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        TestSupport.waitFor(() -> temp.length() > 0);
        stikerEdit.findViewById(R.id.btn_ok).performClick();
        final ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        // The canvas must get exactly one child, the placed StickerView.
        TestSupport.waitFor(() -> canvas.getChildCount() == 1);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    private static void touch(View view, int action, float... xy) {
        // The floats are x, y pairs, one pair per pointer, with each pointer's id equal to its
        // index; an odd last value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the remaining fields are zero except the
        // x and y precision, which are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void emojiStickerLandsOnThePhotoAndNextSavesTheComposite() throws Exception {
        Edit_photo editor = open();
        TestSupport.screenshot(editor, "edit_photo");
        editor.findViewById(R.id.img_celebrity).performClick();
        TestSupport.idle();
        final RecyclerView grid = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie);
        // The wait lasts until the grid has one child per emoji asset, so every cell exists before
        // the click.
        final String[] emoji = TestSupport.app().getAssets().list("emoji1");
        TestSupport.waitFor(() -> grid.getChildCount() == emoji.length);
        // The second cell is picked; its Intent names that asset under /android_asset/emoji1/, and
        // the dialog closes.
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals("/android_asset/emoji1/" + emoji[1], edit.getStringExtra("sticker_path"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        placeSticker(editor, edit);
        TestSupport.screenshot(editor, "edit_photo_sticker");

        editor.findViewById(R.id.img_next).performClick();
        Intent[] crop = new Intent[1];
        // Next saves before starting the crop screen, so the test polls for the start.
        TestSupport.waitFor(() -> (crop[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(CropActivity.class.getName(), crop[0].getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop[0].getStringExtra("image_uri"));
        View frame = editor.findViewById(R.id.layout_main_frame);
        // The saved image has the frame's size, not the 300 × 200 size of the source.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        Bitmap sticker = BitmapFactory.decodeStream(TestSupport.app().getAssets().open("emoji1/" + emoji[1]));
        // The sticker sits in the middle, so the centre pixels match, while x = 3 on the left edge
        // is still the blue photo.
        assertEquals("the sticker in the middle", sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals("the photo around it", Color.BLUE, saved.getPixel(3, saved.getHeight() / 2));
    }

    @Test
    public void stickerListsShowTheUnzippedStickersAndClosedOnceOneIsPlaced() throws Exception {
        // Deleting one unzipped sticker makes the wait below see extraction run again, and the zip
        // being gone marks it finished.
        final File men = new File(AdRequestConfig.storagePath, "sticker/men/hair_style/1.png");
        final File zip = new File(AdRequestConfig.storagePath, "sticker.zip");
        men.delete();
        Edit_photo editor = open();
        TestSupport.waitFor(() -> men.exists() && !zip.exists());

        editor.findViewById(R.id.img_kids).performClick();
        StickerList kids = Robolectric.buildActivity(StickerList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // The kids list shows 2 stickers and the men list 32, taken from the unzipped folders.
        assertEquals(2, ((GridView) kids.findViewById(R.id.sticker_grid)).getCount());

        editor.findViewById(R.id.img_men).performClick();
        StickerList list = Robolectric.buildActivity(StickerList.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.sticker_grid);
        assertEquals(32, grid.getCount());
        // Picking position 0 sends that sticker's file path on to StikerEdit.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(men.getAbsolutePath(), edit.getStringExtra("sticker_path"));
        placeSticker(editor, edit);
        assertTrue("ACTION_LIST closes the list", list.isFinishing());
    }

    @Test
    public void lockPansAndZoomsThePhotoAndBackAsksBeforeDiscarding() throws Exception {
        Edit_photo editor = open();
        ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        // Copied, because getImageMatrix returns the view's own matrix, which later touches
        // change.
        Matrix start = new Matrix(main.getImageMatrix());
        // The first click lets touches move the photo, and the second click below stops them.
        editor.findViewById(R.id.img_lock).performClick();
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of 30, 20 must translate the matrix by exactly that amount.
        touch(main, MotionEvent.ACTION_MOVE, 130, 120);
        touch(main, MotionEvent.ACTION_UP, 130, 120);
        Matrix moved = new Matrix(start);
        moved.postTranslate(30, 20);
        assertEquals(moved, main.getImageMatrix());
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        // A second pointer, index 1, goes down at 200, 100. Moving it to 300, 100 doubles the
        // 100-pixel gap between the pointers, so the expected change is a 2× scale about their
        // first midpoint, 150, 100.
        touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        touch(main, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        moved.postScale(2, 2, 150, 100);
        assertEquals(moved, main.getImageMatrix());
        touch(main, MotionEvent.ACTION_UP, 100, 100);

        editor.findViewById(R.id.img_lock).performClick();
        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        touch(main, MotionEvent.ACTION_MOVE, 160, 160);
        assertEquals("locked: the photo stays", moved, main.getImageMatrix());
        // Panning and zooming do not count as a change, so Back leaves at once.
        editor.onBackPressed();
        assertTrue("no changes: Back leaves", editor.isFinishing());

        editor = open();
        // Tapping the main image counts as a change, so Back now asks first.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button only closes the dialog and keeps the screen open, while the negative
        // one below finishes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(editor.isFinishing());
    }
}
