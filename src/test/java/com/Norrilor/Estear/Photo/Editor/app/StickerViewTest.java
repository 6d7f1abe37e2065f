/*
 * Lays a StickerView out at 400x400 with a 100x100 bitmap and sends synthetic touch events,
 * counting listener calls in edits and deletes. The bitmap starts at (100,100)-(300,300), and
 * points are chosen inside it, outside it and at its delete corner. The value returned by
 * dispatchTouchEvent shows whether the view took the touch. A drag moves the bitmap, and later
 * coordinates are worked out from the moved rectangle.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sticker's hit test: only the bitmap (and, in edit, its handles) takes a touch; the delete handle deletes. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    /**
     * Fields, because the anonymous listener cannot assign to local variables.
     */
    private int edits, deletes;

    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is 0; each call builds
        // a single event.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void onlyTheBitmapTakesTouchesAndTheDeleteHandleDeletes() {
        StickerView sticker = new StickerView(TestSupport.app());
        sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                deletes++;
            }

            @Override
            public void onEdit(StickerView view) {
                edits++;
            }
        });
        sticker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 400, 400);
        // Placed at half the smaller side, centred: (100,100)-(300,300).

        assertFalse("outside the bitmap", touch(sticker, MotionEvent.ACTION_DOWN, 50, 200));
        // (92,92) is just outside the top-left corner at (100,100), where the delete handle
        // appears only in edit mode.
        assertFalse("the delete corner while not in edit", touch(sticker, MotionEvent.ACTION_DOWN, 92, 92));
        assertEquals(0, edits);

        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 200, 200));
        // The first down inside the bitmap calls onEdit once.
        assertEquals(1, edits);
        // Moving 50 px right drags the bitmap by the same amount.
        touch(sticker, MotionEvent.ACTION_MOVE, 250, 200);
        touch(sticker, MotionEvent.ACTION_UP, 250, 200);
        // x=340 is inside the moved rectangle but was outside the original one, so a taken touch
        // proves the drag moved it.
        assertTrue("dragged along: (150,100)-(350,300)", touch(sticker, MotionEvent.ACTION_DOWN, 340, 200));
        touch(sticker, MotionEvent.ACTION_UP, 340, 200);
        assertEquals(0, deletes);

        sticker.setInEdit(true);
        // After the drag the top-left corner is at (150,100); (145,95) is 5 px above and left of
        // it, on the delete handle.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, 145, 95));
        touch(sticker, MotionEvent.ACTION_UP, 145, 95);
        assertEquals(1, deletes);
        // The down at x=340 had already raised edits to 2; the handle tap leaves it there.
        assertEquals("the handle is not an edit", 2, edits);
    }
}
