/*
 * Opens StickerActivity and compares the tags on its twelve image slots with the asset names under
 * emoji/<category>, taken twelve at a time from an offset. Paging with next and previous is
 * checked across the boundary between the places and objects categories, and the smiley tab shows
 * that category's first page. Tapping a filled slot must start StikerEdit and finish the picker.
 * StikerEdit is then built from that intent and must write the same asset to .TEMP/img.png under
 * external storage.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.StickerActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.StikerEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emoji picker pages twelve at a time across its five asset categories; a tap opens StikerEdit. */
@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
    /**
     * Slot order matches the order of asset names on a page.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
            R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    private StickerActivity picker;

    /**
     * Each slot's tag is the asset file name it shows; the test expects empty slots to carry null.
     */
    private String[] tags() {
        String[] tags = new String[12];
        for (int i = 0; i < 12; i++) {
            tags[i] = (String) picker.findViewById(SLOTS[i]).getTag();
        }
        return tags;
    }

    /**
     * Copies at most twelve names from the offset and leaves the rest null; e.g. 15 names from 12
     * copies min(12, 3) = 3, leaving slots 3 to 11 null. An offset past the end makes the copy
     * length negative and arraycopy throws.
     */
    private String[] page(String category, int from) throws Exception {
        String[] names = TestSupport.app().getAssets().list("emoji/" + category);
        String[] page = new String[12];
        System.arraycopy(names, from, page, 0, Math.min(12, names.length - from));
        return page;
    }

    private void click(int id) {
        picker.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void pagesAcrossCategoriesAndATapOpensTheEditorWithTheAsset() throws Exception {
        TestSupport.grantStorage();
        picker = Robolectric.buildActivity(StickerActivity.class, new Intent(TestSupport.app(), StickerActivity.class)).setup().get();
        final ImageView first = (ImageView) picker.findViewById(R.id.image01);
        // Slots are filled asynchronously; the first tag signals that paging has run.
        TestSupport.waitFor(() -> first.getTag() != null);
        assertArrayEquals("places, page 0", page("places", 0), tags());
        final ImageView last = (ImageView) picker.findViewById(R.id.image12);
        TestSupport.waitFor(() -> last.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) last.getDrawable()).getBitmap() != null);
        Bitmap thumb = ((android.graphics.drawable.BitmapDrawable) last.getDrawable()).getBitmap();
        Bitmap asset = BitmapFactory.decodeStream(TestSupport.app().getAssets().open("emoji/places/" + last.getTag()));
        // The thumbnail's middle pixel must match the asset's middle pixel, showing the slot draws
        // the file its tag names.
        assertEquals(asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
        TestSupport.screenshot(picker, "sticker_picker");

        click(R.id.frm_next);
        assertArrayEquals("places, last page", page("places", 12), tags());
        // Slot 3 is empty on places' last page, so tapping it must start nothing.
        picker.findViewById(R.id.image03).performClick();
        assertNull("an empty slot opens nothing", shadowOf(picker).getNextStartedActivity());
        click(R.id.frm_next);
        assertArrayEquals("past the end: objects", page("objects", 0), tags());
        click(R.id.frm_previous);
        // Previous from the first page of objects wraps back to the last page of places.
        assertArrayEquals("before the start: places' last page", page("places", 12), tags());
        click(R.id.frm_smiley_emoji);
        assertArrayEquals("smiley tab", page("smiley", 0), tags());

        picker.findViewById(R.id.image02).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertTrue(picker.isFinishing());

        final File temp = new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png");
        // Deleted first so the wait below only passes on a fresh write.
        temp.delete();
        Robolectric.buildActivity(StikerEdit.class, edit).setup();
        TestSupport.waitFor(() -> temp.length() > 0);
        Bitmap loaded = BitmapFactory.decodeFile(temp.getPath());
        // image02 is index 1 of smiley's first page.
        asset = BitmapFactory.decodeStream(TestSupport.app().getAssets().open("emoji/smiley/" + page("smiley", 0)[1]));
        assertTrue("StikerEdit loads the asset the picker showed", asset.sameAs(loaded));
    }
}
