/*
 * Draws a rounded gradient bar with a circular thumb and turns a horizontal touch into a bar
 * position from 0 to 100. onSizeChanged builds the gradient from the same COLORS stops that
 * getColor blends, so the thumb's fill matches the bar under it. Each drag event and each
 * setColorBarPosition call clamps the position, redraws the view and reports the result to the
 * listener.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar with a thumb, positions 0..100. The colours run from cool blue through
 * white (position 50) to warm orange. Dragging the thumb or setColorBarPosition reports the
 * position and its colour; there is no alpha bar, so alphaBarPosition is always 0.
 */
public class ColorSeekBar extends View {

    /**
     * The stops are spaced evenly, so with three stops the middle one sits at position 50.
     * getColor and the shader both read the array length, so a stop can be added without other
     * changes.
     */
    private static final int[] COLORS = {0xFF6FA8FF, 0xFFFFFFFF, 0xFFFFB060};

    private OnColorChangeListener onColorChangeListener;
    private int colorBarPosition = 50;
    private float thumbRadius;
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF barRect = new RectF();

    public interface OnColorChangeListener {
        void onColorChange(int colorBarPosition, int alphaBarPosition, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 10dp in pixels. The thumb, the bar thickness, the corner radius, the stroke and
        // the measured height all derive from it.
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(thumbRadius / 4);
        strokePaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        // Out-of-range input is clamped: a drag left of the bar that gives -12 becomes 0. The
        // listener is called even when the position has not changed.
        colorBarPosition = Math.max(0, Math.min(100, position));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChange(colorBarPosition, 0, getColor());
        }
    }

    private int getColor() {
        // Maps 0..100 onto the stop segments. At position 75, f = 1.5, i = 1 and t = 0.5, which is
        // halfway between stops 1 and 2. At position 100, f = 2, i is capped to 1 and t = 1, which
        // gives the last stop without reading past the array.
        float f = colorBarPosition / 100f * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii leave room for the thumb's diameter. resolveSize still obeys an exact
        // or at-most height from the parent.
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The bar is inset by one thumb radius on each side so the thumb stays inside the view at
        // 0 and at 100. The bar is two thirds of a radius thick.
        barRect.set(getPaddingLeft() + thumbRadius, cy - thumbRadius / 3,
                w - getPaddingRight() - thumbRadius, cy + thumbRadius / 3);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(barRect, thumbRadius / 3, thumbRadius / 3, barPaint);
        float x = barRect.left + barRect.width() * colorBarPosition / 100f;
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, barRect.centerY(), thumbRadius, thumbPaint);
        canvas.drawCircle(x, barRect.centerY(), thumbRadius, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Stops a scrolling parent from taking over the gesture once a drag has started.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Before layout the bar has zero width, so the division is skipped. Example: with left
            // 20 and width 200, a touch at x 70 gives position 25.
            if (barRect.width() > 0) {
                setColorBarPosition(Math.round((event.getX() - barRect.left) * 100 / barRect.width()));
            }
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move events
        // coming to this view.
        return true;
    }
}
