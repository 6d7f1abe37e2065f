/*
 * Drives MagicActivity end to end under Robolectric. photo() writes a two-tone PNG, and open()
 * starts the editor with that file's absolute path. The tests then click through the effects,
 * adjustments, magic brush, stickers, crop, gallery pick, lock and save, as a user would. Colour
 * checks render a view into a bitmap and sample the left half of the photo, so they include any
 * colour filter the view applies. Each helper that acts also idles the main looper, so posted work
 * has run before the next assertion. The two tests share no state, and each writes its own file
 * name.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.Norrilor.Estear.Photo.Editor.app.Activity.CropActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SharePhoto;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StickerActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StikerEdit;
import com.Norrilor.Estear.Photo.Editor.app.Activity.TextActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.utils.ImageUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor CropActivity opens with the cropped PNG; its panels, stickers, hand-offs and save. */
@RunWith(RobolectricTestRunner.class)
public class MagicActivityTest {
    /**
     * WARM reads as opaque red 200, green 100, blue 50. The adjustment checks below rest on these
     * exact channels. COOL swaps red and blue, so the two halves of the photo never match.
     */
    static final int WARM = 0xFFC86432;
    static final int COOL = 0xFF3264C8;

    /** Writes a PNG of one or two mid-tone halves into the save folder, where CropActivity puts its output. */
    static File photo(String name, int width, int height, int left, int right) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(right);
        // The whole bitmap is first filled with the right colour. Then it is clipped to the left
        // half and painted with the left colour. This gives a hard split at width / 2: for width
        // 400, columns 0 to 199 are left and columns 200 to 399 are right, because the clip's
        // right edge is exclusive.
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(AppUtils.getSaveDirectory(TestSupport.app(), true), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the colours read back exactly. The quality argument of 100 has no
        // effect on PNG output.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Opens the editor the way CropActivity's Done does and waits for the image loader to show the photo. */
    static MagicActivity open(File photo) throws Exception {
        // setup() runs the activity through create, start and resume. The extra carries a plain
        // file path, not a content URI.
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(TestSupport.app(), MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        // Polls until the background has a drawable, so callers never see the editor before the
        // photo is shown.
        TestSupport.waitFor(() -> background.getDrawable() != null);
        return magic;
    }

    private static Bitmap shownBitmap(ImageView view) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable. The tests
        // compare the returned Bitmap by identity to tell a new image from the old one.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap render(View view) {
        // The view must already be laid out. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour the view shows a quarter across, half down (the left half of the photo), filter included. */
    private static int shownColor(View view) {
        // For a view 400 wide and 200 high, this reads pixel (100, 100).
        return render(view).getPixel(view.getWidth() / 4, view.getHeight() / 2);
    }

    private static boolean inked(View view) {
        // Compares the view against a fully transparent bitmap of the same size. Any drawn pixel
        // makes sameAs return false.
        return !render(view).sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs everything posted to the paused main looper, including tasks delayed by up to 300
        // ms, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void clickRow(final RecyclerView list, final int position, final int count) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that is not yet bound. So this
        // waits for the exact item count and for a bound row before clicking it.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void stroke(View view, float fromX, float toX, float y) {
        // Sends one straight horizontal drag with event times 0, 10 and 20 ms. dispatchTouchEvent
        // goes through touch listeners as well as onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void effectsAdjustmentsAndBrushChangeThePhoto() throws Exception {
        TestSupport.grantStorage();
        final MagicActivity magic = open(photo("cropped_1.png", 400, 200, WARM, COOL));
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        final Bitmap original = shownBitmap(background);
        // Baseline: before any edit, the sampled pixel is exactly WARM.
        assertEquals(WARM, original.getPixel(original.getWidth() / 4, original.getHeight() / 2));

        // Effects: 21 lookup filters; one changes the photo's pixels, the first gives the photo back.
        click(magic, R.id.img_effect);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.effects_hor).getVisibility());
        RecyclerView effects = (RecyclerView) magic.findViewById(R.id.effects_layout);
        clickRow(effects, 3, 21);
        // A new Bitmap instance on the background means the effect at row 3 has been applied.
        TestSupport.waitFor(() -> shownBitmap(background) != original);
        // Lets the adapter rebind its rows so the selection marks are current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("the mark moves to the tapped effect", View.VISIBLE,
                effects.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, effects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected).getVisibility());
        Bitmap filtered = shownBitmap(background);
        assertEquals(original.getWidth(), filtered.getWidth());
        assertNotEquals(WARM, filtered.getPixel(filtered.getWidth() / 4, filtered.getHeight() / 2));
        clickRow(effects, 0, 21);
        // Row 0 must restore the very same original Bitmap instance, which this identity check
        // requires.
        TestSupport.waitFor(() -> shownBitmap(background) == original);
        TestSupport.screenshot(magic, "magic_effects");

        // Adjustments: each tab starts neutral and its bar changes the shown colour; cancel drops it, save bakes it in.
        click(magic, R.id.img_adj);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_adj).getVisibility());
        SeekBar bar = (SeekBar) magic.findViewById(R.id.seekbar_adjust);
        // The five tabs share one SeekBar.
        for (int tab : new int[]{R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue, R.id.ll_img_brightness}) {
            click(magic, tab);
            // Progress 100 is the neutral midpoint, so each tab starts out showing the unchanged
            // WARM.
            assertEquals(100, bar.getProgress());
            assertEquals(WARM, shownColor(background));
            bar.setProgress(160);
            // The failure message is the tab's resource entry name, so a failing tab names itself.
            assertNotEquals(magic.getResources().getResourceEntryName(tab), WARM, shownColor(background));
            click(magic, R.id.img_cancel);
            assertEquals(WARM, shownColor(background));
            assertEquals(View.GONE, magic.findViewById(R.id.ll_adjustSeekbar).getVisibility());
        }
        // After the loop, the last tab clicked is brightness, so this progress of 150 drives
        // brightness.
        bar.setProgress(150);
        click(magic, R.id.img_saveEffect);
        // Saving bakes the adjustment into the bitmap, so no filter is left on the view even
        // though the colour has changed.
        assertNull(background.getColorFilter());
        int brighter = shownColor(background);
        // Progress 150 is brightness +50. Each WARM channel rises by 50: 200 becomes 250, 100
        // becomes 150, and 50 becomes 100. This matches adjustBrightness(50) in
        // MagicToolRulesTest.
        assertEquals(Color.rgb(250, 150, 100), brighter);
        click(magic, R.id.ll_img_temp);
        ((ColorSeekBar) magic.findViewById(R.id.seekbar_adjustTemp)).setColorBarPosition(0);
        // Compared against the brightened colour, since that is the current base after the save.
        assertTrue("cool tint lowers red", Color.red(shownColor(background)) < Color.red(brighter));

        // Magic brush: pick a brush, draw, undo, draw, clear, done.
        click(magic, R.id.img_magic_brush);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.ll_bursh).getVisibility());
        assertEquals(View.GONE, magic.findViewById(R.id.bottom_menu).getVisibility());
        // Picks row 2 of the 10 brushes, then idles 600 ms so the brush is ready before drawing.
        clickRow((RecyclerView) magic.findViewById(R.id.brush_effects_layout), 2, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View overlay = magic.findViewById(R.id.brushoverlay);
        // Draws from x 40 to 200 at y 100, in the overlay's own coordinates.
        stroke(overlay, 40, 200, 100);
        assertTrue(inked(overlay));
        click(magic, R.id.layMagicBrushUndo);
        // Undo removes the only stroke, leaving the overlay blank.
        assertFalse(inked(overlay));
        stroke(overlay, 40, 200, 100);
        click(magic, R.id.layMagicBrushDelete);
        assertFalse(inked(overlay));
        click(magic, R.id.layMagicBrushDone);
        // drawingDisabled is a static flag shared by every OverlayBrushView. Done must switch
        // drawing back off.
        assertTrue(OverlayBrushView.drawingDisabled);
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());

        // Back with changes asks save/discard; discard closes the editor.
        magic.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(magic.isFinishing());
    }

    @Test
    @Config(shadows = ScanningMediaScanner.class)
    public void stickersHandOffsAndSaveToSharePhoto() throws Exception {
        TestSupport.grantStorage();
        File start = photo("cropped_2.png", 400, 200, WARM, COOL);
        final MagicActivity magic = open(start);
        final ShadowActivity shadow = shadowOf(magic);
        final ViewGroup canvasView = (ViewGroup) magic.findViewById(R.id.canvasView);

        // Without the storage permission a click only asks for it.
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(magic, R.id.img_textplus);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        TestSupport.grantStorage();

        // Text: TextActivity's "text_path" result becomes a sticker.
        click(magic, R.id.img_textplus);
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());
        File textPng = photo("text.png", 120, 40, Color.GREEN, Color.GREEN);
        // Answers the TextActivity request with a 120×40 green PNG path under "text_path", as if
        // the user had finished a text.
        shadow.receiveResult(text.intent, Activity.RESULT_OK, new Intent().putExtra("text_path", textPng.getPath()));
        assertEquals(1, canvasView.getChildCount());
        assertTrue(canvasView.getChildAt(0) instanceof StickerView);

        // Emoji: StickerActivity -> StikerEdit (as StickerActivity opens it) -> OK broadcasts -> sticker here.
        click(magic, R.id.img_emoji);
        // The emoji button starts StickerActivity without a request code. So the test builds
        // StikerEdit itself, with an asset URI, as StickerActivity would.
        assertEquals(StickerActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        final StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, new Intent(TestSupport.app(), StikerEdit.class)
                .putExtra("sticker_path", ImageUtils.getAssetUri(TestSupport.app(), "emoji/smiley/", "smiley_01.png"))).setup().get();
        final ImageView editView = (ImageView) edit.findViewById(R.id.img_stiker);
        TestSupport.waitFor(() -> editView.getDrawable() != null);
        edit.findViewById(R.id.btn_ok).performClick();
        // The sticker arrives through a broadcast, so this polls until the canvas holds the second
        // child.
        TestSupport.waitFor(() -> canvasView.getChildCount() == 2);

        // Remove stickers.
        click(magic, R.id.img_emojiremove);
        assertEquals(0, canvasView.getChildCount());

        // Crop: CropActivity gets the opened photo; its Done hands the square crop back to this editor.
        click(magic, R.id.img_crop);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // CropActivity must receive the same absolute path the editor was opened with.
        assertEquals(start.getAbsolutePath(), crop.intent.getStringExtra("image_uri"));
        final CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Marks the editor as the caller, as when CropActivity is started for a result. Done is
        // then expected to start nothing and to leave a result instead.
        shadowOf(cropper).setCallingActivity(magic.getComponentName());
        TestSupport.waitFor(() -> ((ImageView) cropper.findViewById(R.id.cropimageview)).getDrawable() != null);
        shadow.clearNextStartedActivities();
        cropper.findViewById(R.id.btn_done).performClick();
        TestSupport.waitFor(cropper::isFinishing);
        assertNull("no second editor", shadowOf(cropper).getNextStartedActivity());
        // Passes the cropper's result code and intent to the editor as its activity result.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        final ImageView background = (ImageView) magic.findViewById(R.id.img_main_background);
        // The starting photo is 400×200, so an equal width and height shows the square crop has
        // replaced it.
        TestSupport.waitFor(() -> shownBitmap(background).getWidth() == shownBitmap(background).getHeight());

        // Add photo: the gallery pick replaces the background.
        click(magic, R.id.img_add_photo);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File second = photo("gallery.png", 100, 300, Color.GREEN, Color.GREEN);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        TestSupport.waitFor(() -> shownBitmap(background).getWidth() == 100);

        // Lock: unlocking lets the background be dragged, locking again stops it.
        click(magic, R.id.img_lock);
        // The lock button toggles. The first click installs a touch listener for dragging, and the
        // second removes it again.
        assertNotNull(shadowOf(background).getOnTouchListener());
        click(magic, R.id.img_lock);
        assertNull(shadowOf(background).getOnTouchListener());

        // Save: the composite PNG is written and SharePhoto opens with it.
        shadow.clearNextStartedActivities();
        magic.findViewById(R.id.img_save).performClick();
        final Intent[] share = new Intent[1];
        // A lambda can only capture effectively final locals, so the started intent is written
        // into a one-element array.
        TestSupport.waitFor(() -> (share[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(SharePhoto.class.getName(), share[0].getComponent().getClassName());
        File saved = new File(share[0].getStringExtra("image_uri"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Easter Kawaii Photo Stickers"), saved.getParentFile());
        View frame = magic.findViewById(R.id.layout_main_frame);
        Bitmap png = CropActivityTest.decode(saved);
        // The saved composite has the frame's width.
        assertEquals(frame.getWidth(), png.getWidth());
        // The stickers were removed earlier, so the centre of the composite shows the green
        // gallery photo.
        assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        assertTrue(magic.isFinishing());
    }
}
