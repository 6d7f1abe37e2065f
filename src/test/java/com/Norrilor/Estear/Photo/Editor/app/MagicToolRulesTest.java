/*
 * Checks, in isolation, the pieces MagicActivity's panels use: the ColorFilterUtils filters
 * applied to one known colour, and OverlayBrushView's strokes, undo and clear under the static
 * drawingDisabled switch. filtered() paints TONE through a filter into a 1×1 bitmap, so each
 * filter reduces to a single colour. assertNear then compares that colour with a tolerance for
 * rounding. Because drawingDisabled is static and shared by every overlay in the process, the
 * @After method puts it back after each test.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorfilter.ColorFilterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules MagicActivity's adjustments and magic brush rest on. */
@RunWith(RobolectricTestRunner.class)
public class MagicToolRulesTest {
    /**
     * The same channels as MagicActivityTest's WARM: 200, 100, 50.
     */
    private static final int TONE = Color.rgb(200, 100, 50);

    @After
    public void restoreBrushSwitch() {
        // Restores true, the state MagicActivity leaves after the brush's Done.
        OverlayBrushView.drawingDisabled = true;
    }

    private static int filtered(ColorFilter filter) {
        Bitmap out = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(TONE);
        paint.setColorFilter(filter);
        // drawPaint fills the whole one-pixel bitmap, so pixel (0, 0) is TONE after the filter.
        new Canvas(out).drawPaint(paint);
        return out.getPixel(0, 0);
    }

    private static void assertNear(String what, int expected, int actual) {
        // Allows a difference of one per channel to absorb rounding in the colour matrices. Alpha
        // is not compared.
        assertTrue(what + ": " + Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 1
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 1 && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 1);
    }

    private static int sum(int color) {
        // The channel sum serves as a rough brightness. For TONE it is 350.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void adjustmentsAreNeutralAtZeroAndGoTheirWay() {
        assertNear("brightness 0", TONE, filtered(ColorFilterUtils.adjustBrightness(0)));
        assertNear("contrast 0", TONE, filtered(ColorFilterUtils.adjustContrast(0)));
        assertNear("saturation 0", TONE, filtered(ColorFilterUtils.adjustSaturation(0)));
        assertNear("exposure 0", TONE, filtered(ColorFilterUtils.adjustExposure(0)));
        assertNear("hue 0", TONE, filtered(ColorFilterUtils.adjustHue(0)));
        // A white tint of 255, 255, 255 is the neutral temperature.
        assertNear("temperature white", TONE, filtered(ColorFilterUtils.adjustColor(255, 255, 255)));

        // Brightness adds the amount to each channel: 200, 100, 50 become 250, 150, 100.
        assertNear("brightness +50", Color.rgb(250, 150, 100), filtered(ColorFilterUtils.adjustBrightness(50)));
        assertTrue("brightness -", sum(filtered(ColorFilterUtils.adjustBrightness(-50))) < sum(TONE));
        assertTrue("exposure +", sum(filtered(ColorFilterUtils.adjustExposure(50))) > sum(TONE));
        int contrast = filtered(ColorFilterUtils.adjustContrast(50));
        // Higher contrast pushes the channels apart. Red must rise above 200 and blue must fall
        // below 50.
        assertTrue("contrast + spreads", Color.red(contrast) > 200 && Color.blue(contrast) < 50);
        int grey = filtered(ColorFilterUtils.adjustSaturation(-100));
        assertTrue("saturation -100 is grey", Math.abs(Color.red(grey) - Color.blue(grey)) <= 1);
        // This tint must bring red below TONE's 200.
        assertTrue("a cool tint lowers red", Color.red(filtered(ColorFilterUtils.adjustColor(111, 168, 255))) < 200);
    }

    private static int ink(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Only alpha is read: the stamp is opaque, so 255 means ink and 0 means none.
        return Color.alpha(bitmap.getPixel(x, y));
    }

    private static boolean touch(View view, int action, float x) {
        // Calls onTouchEvent directly and returns whether the overlay consumed the event. y is
        // fixed at 50, the vertical middle of the 200×100 layout.
        return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    @Test
    public void brushOverlayUndoClearAndLetsTouchesThroughWhileDisabled() {
        OverlayBrushView overlay = new OverlayBrushView(TestSupport.app(), null);
        // Layout alone gives the overlay a size of 200×100 without a parent.
        overlay.layout(0, 0, 200, 100);
        OverlayBrushView.drawingDisabled = false;
        // Drawing is enabled, but with no brush set the touch is not consumed.
        assertFalse("no brush chosen yet", touch(overlay, MotionEvent.ACTION_DOWN, 20));
        Bitmap stamp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.RED);
        overlay.setBrush(Collections.singletonList(stamp));
        OverlayBrushView.drawingDisabled = true;
        // While disabled, the touch is refused and nothing is drawn, so touches can reach the
        // views beneath.
        assertFalse("disabled", touch(overlay, MotionEvent.ACTION_DOWN, 20));
        assertEquals(0, ink(overlay, 20, 50));

        OverlayBrushView.drawingDisabled = false;
        // First stroke: a drag from x 20 to 60. Second stroke: a tap at x 150.
        assertTrue(touch(overlay, MotionEvent.ACTION_DOWN, 20));
        touch(overlay, MotionEvent.ACTION_MOVE, 60);
        touch(overlay, MotionEvent.ACTION_UP, 60);
        touch(overlay, MotionEvent.ACTION_DOWN, 150);
        touch(overlay, MotionEvent.ACTION_UP, 150);
        // x 40 lies between 20 and 60, on the first stroke.
        assertEquals(255, ink(overlay, 40, 50));
        assertEquals(255, ink(overlay, 150, 50));
        overlay.undo();
        assertEquals("undo drops the last stroke", 0, ink(overlay, 150, 50));
        assertEquals("and keeps the first", 255, ink(overlay, 40, 50));
        overlay.clearAll();
        assertEquals(0, ink(overlay, 40, 50));
    }
}
