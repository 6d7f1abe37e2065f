/*
 * Records finger strokes as lists of points spaced along the drag and redraws every kept stroke
 * from those points on each onDraw. The touch handler adds a Stroke on ACTION_DOWN and appends
 * interpolated points on ACTION_MOVE through stamp, which also moves lastX and lastY. onDraw then
 * cycles each stroke's own stamp list over its points. setBrush only affects strokes started after
 * it, since each Stroke keeps the list it began with.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Magic brush layer. Each stroke stamps the brush's bitmaps, in turn, every half stamp width
 * along the finger's path. Strokes are kept so undo can drop the last one. While drawingDisabled
 * is set, or before a brush is chosen, touches are not consumed and reach the views below.
 */
public class OverlayBrushView extends View {

    /**
     * Static, so it is shared by every instance and must be cleared from outside before any
     * drawing happens.
     */
    public static boolean drawingDisabled = true;

    private List<Bitmap> brush;
    private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float lastX, lastY;

    private static class Stroke {
        List<Bitmap> brush;
        /**
         * Centre of each stamp, as {x, y} in view coordinates.
         */
        ArrayList<float[]> points = new ArrayList<float[]>();

        Stroke(List<Bitmap> brush) {
            this.brush = brush;
        }
    }

    public OverlayBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrush(List<Bitmap> brush) {
        this.brush = brush;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public void clearAll() {
        strokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            for (int i = 0; i < stroke.points.size(); i++) {
                // Point i uses stamp i mod count: with three stamps, points 0, 1, 2, 3 use stamps
                // 0, 1, 2, 0.
                Bitmap stamp = stroke.brush.get(i % stroke.brush.size());
                float[] p = stroke.points.get(i);
                canvas.drawBitmap(stamp, p[0] - stamp.getWidth() / 2f, p[1] - stamp.getHeight() / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view gets no later events of that gesture.
        if (drawingDisabled || brush == null || brush.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokes.add(new Stroke(brush));
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Spacing is half the largest stamp's width, at least 1 px: an 80 px stamp gives a
                // point every 40 px.
                float step = Math.max(1f, brush.get(0).getWidth() / 2f);
                float dist = (float) Math.hypot(x - lastX, y - lastY);
                // Each pass moves lastX/lastY one step toward the finger through stamp, so dist
                // shrinks by step until less than one step is left. That remainder carries into
                // the next move: a 100 px move with step 40 adds two points and leaves 20 px.
                while (dist >= step) {
                    stamp(lastX + (x - lastX) * step / dist, lastY + (y - lastY) * step / dist);
                    dist = (float) Math.hypot(x - lastX, y - lastY);
                }
                break;
        }
        // ACTION_UP and other actions add nothing but still return true, so the gesture stays with
        // this view.
        invalidate();
        return true;
    }

    private void stamp(float x, float y) {
        // Appends to the newest stroke. ACTION_DOWN adds one before its first stamp, so the list
        // is not empty here.
        strokes.get(strokes.size() - 1).points.add(new float[]{x, y});
        lastX = x;
        lastY = y;
    }
}
