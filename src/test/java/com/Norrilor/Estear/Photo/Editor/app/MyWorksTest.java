/*
 * Covers My Works paging and the saved-works list behind it. saveWorks writes numbered works with
 * falling timestamps, so index order is list order. shown() reads the FrameItem tag of each of the
 * nine slot views, giving null for an empty slot. The first two tests launch MyWorksActivity and
 * check pages of nine, the first and last page edges, an empty folder, the hand-off to the viewer
 * and the reload after deletions. The last test checks AppUtils.saveBitmap, refreshGallery and the
 * order and filtering of getSavedFrames.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.ImageViewsActivity;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MyApplication;
import com.Norrilor.Estear.Photo.Editor.app.Activity.MyWorksActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.FrameItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Works shows the saved works 9 a page and a tap opens the viewer; the saved-works list it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    /**
     * The nine slot ids, in page order.
     */
    static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};

    /** Saves count works, work i in color(i) and newest first, and returns their paths in list order. */
    static String[] saveWorks(int count) {
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            paths[i] = SharePhotoTest.saveWork("Easter Kawaii Photo Stickers_" + i, color(i));
            // Timestamps are one second apart and fall as i grows, so work 0 is newest and is
            // listed first.
            new File(paths[i]).setLastModified(1_000_000_000_000L - i * 1000L);
        }
        return paths;
    }

    static int color(int i) {
        // The red channel of i * 10 stays within 0 to 255 for up to 26 works. The tests here use
        // at most 18.
        return Color.rgb(i * 10, 100, 200);
    }

    /** SplashActivity opens it with a plain Intent (request myWorksCode). */
    static MyWorksActivity launch() {
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class,
                new Intent(TestSupport.app(), MyWorksActivity.class)).setup().get();
        // Idles so the list load has run before the caller reads the slots.
        TestSupport.idle();
        return works;
    }

    static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_page)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    /** The saved-works paths shown in the nine slots, null for an empty slot. */
    static String[] shown(Activity a) {
        String[] paths = new String[SLOTS.length];
        for (int i = 0; i < SLOTS.length; i++) {
            FrameItem item = (FrameItem) a.findViewById(SLOTS[i]).getTag();
            paths[i] = item == null ? null : item.path;
        }
        return paths;
    }

    @Test
    public void worksShowNineAPageAndATapOpensTheViewer() throws Exception {
        TestSupport.grantStorage();
        String[] paths = saveWorks(11);
        final MyWorksActivity works = launch();
        assertEquals("1", page(works));
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertArrayEquals(Arrays.copyOfRange(paths, 0, 9), shown(works));
        final ImageView first = (ImageView) works.findViewById(R.id.image01);
        // The centre pixel equal to color(0) shows the first slot displays the newest work's
        // image.
        TestSupport.waitFor(() -> first.getDrawable() != null && SharePhotoTest.centre(first.getDrawable()) == color(0));
        TestSupport.screenshot(works, "my_works");

        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        // 11 works make page 2 hold works 9 and 10, followed by seven empty slots.
        assertArrayEquals(new String[]{paths[9], paths[10], null, null, null, null, null, null, null}, shown(works));
        click(works, R.id.frm_next);
        assertEquals("the last page stays", "2", page(works));

        click(works, R.id.image02);
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(ImageViewsActivity.class.getName(), open.getComponent().getClassName());
        // The second slot of page 2 is work 9 + 1 = 10, a 0-based index into the whole list, out
        // of 11 works. Both numbers are sent as strings.
        assertEquals("10", open.getStringExtra("start"));
        assertEquals("11", open.getStringExtra("total"));
        // "FrameCategory" carries the tapped FrameItem as Gson JSON.
        assertEquals(paths[10], new Gson().fromJson(open.getStringExtra("FrameCategory"), FrameItem.class).path);
    }

    @Test
    public void pagingEdgesAndEmptyFolder() {
        TestSupport.grantStorage();
        MyWorksActivity empty = launch();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(empty.getString(R.string.no_download), ((TextView) empty.findViewById(R.id.imgNoMedia)).getText().toString());
        // Next on an empty list changes nothing, and every slot stays empty.
        click(empty, R.id.frm_next);
        assertArrayEquals(new String[9], shown(empty));

        String[] paths = saveWorks(18);
        MyWorksActivity works = launch();
        click(works, R.id.frm_previous);
        assertEquals("the first page stays", "1", page(works));
        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        click(works, R.id.frm_next);
        // 18 / 9 gives exactly two pages, so next on page 2 does not open an empty third page.
        assertEquals("18 works make two full pages, no empty third", "2", page(works));
        assertArrayEquals(Arrays.copyOfRange(paths, 9, 18), shown(works));

        // The viewer deletes the whole second page; back in My Works the list steps back to page 1.
        click(works, R.id.image01);
        ShadowActivity.IntentForResult viewer = shadowOf(works).getNextStartedActivityForResult();
        // Deletes works 9 to 17 from disk, as the viewer would.
        for (int i = 9; i < 18; i++) {
            assertTrue(new File(paths[i]).delete());
        }
        // Returning RESULT_OK with null data makes My Works reload. Page 2 no longer exists, so it
        // falls back to page 1.
        shadowOf(works).receiveResult(viewer.intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals("1", page(works));
        assertArrayEquals(Arrays.copyOfRange(paths, 0, 9), shown(works));
    }

    @Test
    @Config(shadows = ScanningMediaScanner.class)
    public void savedWorksListAndSaveBitmapFile() throws Exception {
        TestSupport.grantStorage();
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(2, 1, Color.BLUE);
        // Arguments are the bitmap, the file name without extension, the quality and the
        // extension. The result is the absolute path of the written file.
        String png = AppUtils.saveBitmap(TestSupport.app(), bitmap, "work", 100, "png");
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                "Easter Kawaii Photo Stickers");
        assertEquals(new File(folder, "work.png").getAbsolutePath(), png);
        Bitmap read;
        try (FileInputStream in = new FileInputStream(png)) {
            read = BitmapFactory.decodeStream(in);
        }
        assertEquals(Color.RED, read.getPixel(0, 0));
        assertEquals(Color.BLUE, read.getPixel(2, 1));
        // The pixel that was never set stays transparent, because PNG keeps alpha.
        assertEquals(Color.TRANSPARENT, read.getPixel(1, 0));
        ((MyApplication) TestSupport.app()).refreshGallery(new File(png));
        assertTrue("the scanned work stays in the media store",
                shadowOf(TestSupport.app().getContentResolver()).getDeletedUris().isEmpty());
        String jpg = AppUtils.saveBitmap(TestSupport.app(), bitmap, "photo", 90, "jpg");
        try (FileInputStream in = new FileInputStream(jpg)) {
            // A JPEG file starts with the bytes FF D8, read here as one big-endian value.
            assertEquals("a JPEG", 0xFFD8, (in.read() << 8) | in.read());
        }

        // Newest first, equal times by name; only image files.
        new File(png).setLastModified(1_000_000L);
        new File(jpg).setLastModified(3_000_000L);
        File same = TestSupport.write(new File(folder, "a_same_time.jpeg"), new byte[]{1});
        same.setLastModified(3_000_000L);
        TestSupport.write(new File(folder, "notes.txt"), new byte[]{1}).setLastModified(5_000_000L);
        new File(folder, "folder.png").mkdirs();
        ArrayList<String> order = new ArrayList<>();
        for (FrameItem item : AppUtils.getSavedFrames()) {
            order.add(new File(item.path).getName());
        }
        assertEquals(Arrays.asList("a_same_time.jpeg", "photo.jpg", "work.png"), order);
    }
}
