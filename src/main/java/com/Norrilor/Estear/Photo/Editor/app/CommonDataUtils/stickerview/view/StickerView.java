/*
 * Holds one bitmap drawn through a Matrix that every gesture edits. ACTION_DOWN picks a mode from
 * the delete handle, the scale handle or the bitmap body, and each later move rebuilds the matrix
 * from savedMatrix. The handle positions come from mapping the bitmap's corners through the
 * current matrix. The listener gets onEdit when the body is touched, and onDeleteClick when a
 * touch starts and ends on the delete handle.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker bitmap, first centred at half the view's smaller side. One finger drags it, two
 * fingers scale and rotate it, and so does the handle at its bottom-right corner. While in edit it
 * shows a frame, the delete handle (top-left) and that handle. A touch outside the transformed
 * bitmap and its handles is not consumed, so it reaches the views below.
 */
public class StickerView extends View {

    /**
     * HANDLE scales and rotates with one finger about the bitmap's centre. DELETE only waits for
     * the finger to lift.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, HANDLE = 3, DELETE = 4;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    /**
     * Set once the first centring is done, so later size changes keep the user's transform.
     */
    private boolean placed = false;
    private boolean inEdit = false;
    private OperationListener operationListener;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handle radius in pixels, 12dp. It also sets the touch tolerance and the line width.
     */
    private float radius;
    /**
     * The mapped corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
     * Indices 0-1 are the delete handle and 4-5 are the scale handle.
     */
    private float[] corners = new float[8];
    private int mode = NONE;
    private float startX, startY, startDist, startAngle, midX, midY;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        radius = 12 * getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(radius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new bitmap centre again. If the view has no size yet,
        // onSizeChanged does the centring later.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The bitmap's longer side becomes half of the view's shorter side. Example: a 1080x1920
        // view and a 400x200 bitmap give scale 1.35, a drawn size of 540x270 and offset (270,
        // 825).
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            mapCorners();
            // The modulo wraps the last edge from the bottom-left corner back to the top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], linePaint);
            }
            float x = corners[0], y = corners[1], d = radius / 2;
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(x, y, radius, handlePaint);
            canvas.drawLine(x - d, y - d, x + d, y + d, linePaint);
            canvas.drawLine(x - d, y + d, x + d, y - d, linePaint);
            x = corners[4];
            y = corners[5];
            handlePaint.setColor(Color.rgb(33, 150, 243));
            canvas.drawCircle(x, y, radius, handlePaint);
            canvas.drawCircle(x, y, d, linePaint);
        }
    }

    /**
     * Must run before corners is read, because the matrix may have changed since the last mapping.
     * onDraw and ACTION_DOWN both call it.
     */
    private void mapCorners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    private boolean near(float x, float y, float cx, float cy) {
        // The hit tolerance is 1.5 radii, which is 36 px at density 2.
        return Math.hypot(x - cx, y - cy) <= radius * 1.5;
    }

    /** Hit test of the transformed bitmap: the point is mapped back into bitmap coordinates. */
    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
        if (bitmap == null || !matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Points on the edges count as inside.
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN passes the whole gesture to the views below, and
                // the later cases get none of its events.
                if (bitmap == null) {
                    return false;
                }
                mapCorners();
                savedMatrix.set(matrix);
                startX = x;
                startY = y;
                // The handles are tested before the body, so a touch on a handle that overlaps the
                // bitmap goes to the handle. Both handle tests need inEdit.
                if (inEdit && near(x, y, corners[0], corners[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, corners[4], corners[5])) {
                    // Scale and rotate about the bitmap's centre, the midpoint of the diagonal.
                    midX = (corners[0] + corners[4]) / 2;
                    midY = (corners[1] + corners[5]) / 2;
                    // Example: the finger starts 100 px right of the centre and ends 150 px away,
                    // 30 degrees below that line. That gives scale 1.5 and a 30 degree clockwise
                    // rotation.
                    startDist = (float) Math.hypot(x - midX, y - midY);
                    startAngle = angle(midX, midY, x, y);
                    mode = HANDLE;
                } else if (isInBitmap(x, y)) {
                    mode = DRAG;
                    // Only a touch on the body selects the sticker; touches on the handles do not
                    // call onEdit.
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                    }
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger during a drag or a handle turn restarts the gesture as a
                // two-finger pinch. In DELETE or NONE it is ignored.
                if (mode == DRAG || mode == HANDLE) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    startDist = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Fingers closer than 10 px end the gesture, which keeps transform from
                    // dividing by a tiny start distance.
                    mode = startDist > 10f ? ZOOM : NONE;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the down point, not from the last move, and is
                    // applied to the saved matrix.
                    matrix.postTranslate(x - startX, y - startY);
                } else if (mode == HANDLE) {
                    transform((float) Math.hypot(x - midX, y - midY), angle(midX, midY, x, y));
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    transform((float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The delete fires only if the finger lifts while still on the delete handle, so
                // sliding off cancels it. The corners are the ones mapped at ACTION_DOWN, and
                // DELETE mode never moves them.
                if (mode == DELETE && near(x, y, corners[0], corners[1]) && operationListener != null) {
                    operationListener.onDeleteClick();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting one of two fingers ends the gesture, and the remaining finger does not
                // drag until a new ACTION_DOWN.
                mode = NONE;
                return true;
        }
        return true;
    }

    private void transform(float dist, float angle) {
        // Scale and rotation are both measured against their values at the start of the gesture
        // and applied about the same fixed centre.
        float scale = dist / startDist;
        matrix.set(savedMatrix);
        matrix.postScale(scale, scale, midX, midY);
        matrix.postRotate(angle - startAngle, midX, midY);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Because y grows downward, a positive angle turns clockwise on screen. When atan2 jumps
        // at ±180 degrees the difference changes by 360, which draws the same rotation.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
