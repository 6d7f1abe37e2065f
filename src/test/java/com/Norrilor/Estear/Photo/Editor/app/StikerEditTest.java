/*
 * Builds StikerEdit on a generated 40x40 sticker and checks each tinting control by its pixels.
 * Swatch, alpha and picker are read from the shown bitmap; hue is read from the drawn view, where
 * the test expects it to appear. The loaded sticker is also copied to .TEMP/img.png under external
 * storage, and the test waits for that file before acting. OK must broadcast ACTION_LIST with
 * FINISHLIST set to FINISH, then ACTION_DASH with the saved file's path, and finish. The second
 * test passes a path with no file and expects swatch, alpha and OK to do nothing until back
 * finishes.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.Norrilor.Estear.Photo.Editor.app.Activity.StikerEdit;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StikerEdit tints the sticker (swatches, alpha, hue, colour picker) and OK hands the result back by broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StikerEditTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 40x40 sticker: a white square in the middle, transparent around it. */
    static File sticker(File dir) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 30; x++) {
            for (int y = 10; y < 30; y++) {
                bmp.setPixel(x, y, Color.WHITE);
            }
        }
        // PNG keeps the transparent border, which the alpha checks at the corners rely on.
        File file = new File(dir, "sticker.png");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Assumes a BitmapDrawable; any other drawable throws ClassCastException.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The view must already be laid out with a non-zero size, or createBitmap throws.
     */
    static int rendered(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Depth-first search in child order, root first, returning the first match or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Compares each 8-bit channel, blue at shift 0 up to alpha at 24, within the tolerance; e.g.
     * 0xff8d5524 against 0xff8e5523 differs by 1 in two channels and passes at 2.
     */
    static void assertColor(int expected, int actual, int tolerance) {
        for (int shift = 0; shift <= 24; shift += 8) {
            int e = (expected >>> shift) & 0xff, a = (actual >>> shift) & 0xff;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= tolerance);
        }
    }

    @Test
    public void swatchesSeekBarsAndPickerTintTheStickerAndOkBroadcastsIt() throws Exception {
        TestSupport.grantStorage();
        File file = sticker(tmp.getRoot());
        final StikerEdit edit = Robolectric.buildActivity(StikerEdit.class,
                new Intent(TestSupport.app(), StikerEdit.class).putExtra("sticker_path", file.getAbsolutePath())).setup().get();
        final ImageView sticker = (ImageView) edit.findViewById(R.id.img_stiker);
        final File temp = new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png");
        TestSupport.waitFor(() -> sticker.getDrawable() != null && temp.length() > 0);
        Bitmap copy = BitmapFactory.decodeFile(temp.getPath());
        // The copy keeps the white centre and the fully transparent border of the source.
        assertEquals(Color.WHITE, copy.getPixel(20, 20));
        assertEquals(0, Color.alpha(copy.getPixel(2, 2)));

        edit.findViewById(R.id.c6).performClick();
        // The swatch replaces the white while transparent pixels stay transparent, so only the
        // opaque square takes the colour.
        assertEquals(0xff8d5524, shown(sticker).getPixel(20, 20));
        assertEquals(0, Color.alpha(shown(sticker).getPixel(2, 2)));
        // The chosen swatch shows its selection marker and the default marker is hidden.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.c6_r).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.img_default_r).getVisibility());

        SeekBar hue = (SeekBar) edit.findViewById(R.id.seekbar_adjust_color);
        // At 150 the hue shifts far enough that green exceeds red by more than 40 in the drawn
        // pixel.
        hue.setProgress(150);
        int shifted = rendered(sticker);
        assertTrue(Integer.toHexString(shifted), Color.green(shifted) > Color.red(shifted) + 40);
        // At 100 the drawn pixel returns to the swatch colour within 2 per channel, so the test
        // treats 100 as no shift.
        hue.setProgress(100);
        assertColor(0xff8d5524, rendered(sticker), 2);

        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
        // With the delta argument this is compared as doubles, so any alpha from 127 to 129
        // passes.
        assertEquals(128, Color.alpha(shown(sticker).getPixel(20, 20)), 1);

        edit.findViewById(R.id.img_color_pk).performClick();
        TestSupport.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView swatches = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The picker is treated as ten cells across; the up event at x = half a cell, y = 3.5
        // cells lands in the centre of column 0, row 3, which the test expects to be red.
        float cell = swatches.getWidth() / 10f;
        long now = SystemClock.uptimeMillis();
        swatches.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cell / 2, cell * 3.5f, 0));
        // Only the positive button applies the chosen colour.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Color.RED, shown(sticker).getPixel(20, 20));
        // Picking from the dialog moves the selection marker to the picker button and clears the
        // swatch's marker.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.img_color_pk_r).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.c6_r).getVisibility());

        edit.findViewById(R.id.btn_ok).performClick();
        // OK's work finishes asynchronously, so the test polls until the activity is finishing.
        TestSupport.waitFor(edit::isFinishing);
        List<Intent> sent = shadowOf(TestSupport.app()).getBroadcastIntents();
        // Order matters: ACTION_LIST must be second-to-last and ACTION_DASH last.
        assertEquals("ACTION_LIST", sent.get(sent.size() - 2).getAction());
        assertEquals("FINISH", sent.get(sent.size() - 2).getStringExtra("FINISHLIST"));
        Intent dash = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", dash.getAction());
        Bitmap saved = BitmapFactory.decodeFile(dash.getStringExtra("sticker_path"));
        // The saved image is as wide as the ImageView, not the 40 px source.
        assertEquals(sticker.getWidth(), saved.getWidth());
        assertColor(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 2);
        // The corner near (3,3) must stay transparent after saving.
        assertEquals(0, Color.alpha(saved.getPixel(3, 3)));
    }

    @Test
    public void swatchAlphaAndOkBeforeTheStickerLoadedDoNothing() throws Exception {
        TestSupport.grantStorage();
        StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, new Intent(TestSupport.app(), StikerEdit.class)
                .putExtra("sticker_path", new File(tmp.getRoot(), "missing.png").getAbsolutePath())).setup().get();
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
        // Neither the alpha bar nor the swatch may act while no sticker has loaded.
        edit.findViewById(R.id.c6).performClick();
        edit.findViewById(R.id.btn_ok).performClick();
        // The sleep gives any background work time to start, and idle() runs what it posted, so a
        // late finish or broadcast would be seen.
        Thread.sleep(300);
        TestSupport.idle();
        assertFalse(edit.isFinishing());
        // No broadcast at all may be sent without a loaded sticker.
        assertTrue(shadowOf(TestSupport.app()).getBroadcastIntents().isEmpty());
        // Back must still finish the activity even though nothing loaded.
        edit.findViewById(R.id.btn_back).performClick();
        assertTrue(edit.isFinishing());
    }
}
