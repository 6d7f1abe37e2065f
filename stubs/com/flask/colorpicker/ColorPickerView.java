// Stand-in for the colour picker library's ColorPickerView and its WHEEL_TYPE enum (only FLOWER
// is used). This one is a plain grid of swatches: a grey row
// and rows of hues (as many columns as the density), square cells. A tap picks the cell's colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * The library's enum also has CIRCLE; this stub has only FLOWER, and nothing here reads it, so
     * the grid is drawn the same either way.
     */
    public enum WHEEL_TYPE {
        FLOWER
    }

    /** Saturation and value of the hue rows, from light to dark. */
    private static final float[][] ROWS = {{0.35f, 1f}, {0.7f, 1f}, {1f, 1f}, {1f, 0.6f}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int columns;
    private int selectedCell = -1;
    private OnPickListener onPickListener;

    /** Told the colour of a tapped swatch. */
    public interface OnPickListener {
        void onPick(int color);
    }

    public ColorPickerView(Context context, int density) {
        super(context);
        this.columns = Math.max(2, density);
    }

    /**
     * The library's view takes listeners through addOnColorSelectedListener and
     * addOnColorChangedListener; this stub keeps one listener, replaced by each call, and tells it
     * only when a finger lifts.
     */
    public void setOnPickListener(OnPickListener listener) {
        this.onPickListener = listener;
    }

    private int rowCount() {
        return ROWS.length + 1;
    }

    private int colorAt(int cell) {
        int row = cell / columns;
        int col = cell % columns;
        if (row == 0) {
            int grey = Math.round(255f * col / (columns - 1));
            return Color.rgb(255 - grey, 255 - grey, 255 - grey);
        }
        float[] sv = ROWS[row - 1];
        return Color.HSVToColor(new float[]{360f * col / columns, sv[0], sv[1]});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
            width = Math.round(32 * columns * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(width, width * rowCount() / columns);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / columns;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < columns * rowCount(); i++) {
            float left = (i % columns) * cell;
            float top = (i / columns) * cell;
            paint.setColor(colorAt(i));
            canvas.drawRect(left, top, left + cell, top + cell, paint);
        }
        if (selectedCell >= 0) {
            float left = (selectedCell % columns) * cell;
            float top = (selectedCell / columns) * cell;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, cell / 10f));
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(left + 1, top + 1, left + cell - 1, top + cell - 1, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = (float) getWidth() / columns;
            if (cell > 0) {
                int col = Math.min(columns - 1, Math.max(0, (int) (event.getX() / cell)));
                int row = Math.min(rowCount() - 1, Math.max(0, (int) (event.getY() / cell)));
                selectedCell = row * columns + col;
                invalidate();
                if (onPickListener != null) {
                    onPickListener.onPick(colorAt(selectedCell));
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
