package com.Norrilor.Estear.Photo.Editor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.CropActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.Edit_photo;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StikerEdit;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: Edit_photo shows the photo, takes stickers from the emoji dialog and the sticker lists, and saves the composite. */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File photo(File dir, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = new File(dir, "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void emojiStickerLandsOnThePhotoAndNextOpensCrop() throws Exception {
        TestSupport.grantStorage();
        File photo = photo(tmp.getRoot(), Color.BLUE);
        final Edit_photo editor = Robolectric.buildActivity(Edit_photo.class,
                new Intent(TestSupport.app(), Edit_photo.class).putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        final ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        TestSupport.waitFor(() -> main.getDrawable() != null);
        TestSupport.screenshot(editor, "edit_photo");

        editor.findViewById(R.id.img_celebrity).performClick();
        TestSupport.idle();
        final RecyclerView grid = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie);
        TestSupport.waitFor(() -> grid.getChildCount() == 4);
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("/android_asset/emoji1/emoji_02.png", edit.getStringExtra("sticker_path"));

        final StikerEdit stikerEdit = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        final File temp = new File(android.os.Environment.getExternalStorageDirectory(), ".TEMP/img.png");
        TestSupport.waitFor(() -> temp.length() > 0);
        stikerEdit.findViewById(R.id.btn_ok).performClick();
        final ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        TestSupport.waitFor(() -> canvas.getChildCount() == 1);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        TestSupport.screenshot(editor, "edit_photo_sticker");

        editor.findViewById(R.id.img_next).performClick();
        Intent crop = null;
        long end = System.currentTimeMillis() + 20000;
        while (crop == null && System.currentTimeMillis() < end) {
            TestSupport.idle();
            crop = shadowOf(editor).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(crop);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        View frame = editor.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        System.out.println("saved " + saved.getWidth() + "x" + saved.getHeight() + " " + Integer.toHexString(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2))
                + " " + Integer.toHexString(saved.getPixel(5, saved.getHeight() / 2)));
    }
}
