/*
 * Keeps one live matrix and a copy saved at the start of each gesture. Each move rebuilds the live
 * matrix from that copy, so small errors do not add up across steps. ACTION_DOWN starts a drag, a
 * second finger far enough from the first switches to zoom, and any lifted finger or a cancel ends
 * the gesture.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * One finger drags and two fingers pinch-zoom the touched ImageView through its image matrix.
 * Any other view is only dragged, by its translation. Every event is handed to the callback and
 * consumed.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * In NONE, moves are ignored until the next ACTION_DOWN.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private TouchCallback callback;
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int mode = NONE;
    private float startX, startY, startTx, startTy, startDist, midX, midY;

    public ImageTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView image = v instanceof ImageView ? (ImageView) v : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (image != null) {
                    // The matrix the current scale type draws with is taken over, so the image
                    // does not jump when it switches to MATRIX.
                    matrix.set(image.getImageMatrix());
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                    image.setImageMatrix(matrix);
                    savedMatrix.set(matrix);
                }
                // Raw screen coordinates keep the drag deltas steady even though the dragged view
                // moves under the finger.
                startX = event.getRawX();
                startY = event.getRawY();
                startTx = v.getTranslationX();
                startTy = v.getTranslationY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers closer than 10 px do not start a pinch, which also keeps the scale
                // division away from a near-zero start distance. For a view that is not an
                // ImageView, a second finger just stops the drag.
                startDist = spacing(event);
                if (image != null && startDist > 10f) {
                    savedMatrix.set(matrix);
                    // The midpoint is in view coordinates and stays fixed for the whole pinch.
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - startX;
                float dy = event.getRawY() - startY;
                if (mode == DRAG && image != null) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(dx, dy);
                    image.setImageMatrix(matrix);
                } else if (mode == DRAG) {
                    v.setTranslationX(startTx + dx);
                    v.setTranslationY(startTy + dy);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    float scale = spacing(event) / startDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    image.setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // After any finger lifts, the remaining finger moves nothing until a new
                // ACTION_DOWN.
                mode = NONE;
                break;
        }
        callback.onTouch(v, event);
        return true;
    }

    private float spacing(MotionEvent event) {
        // With one pointer the spacing is 0, which the 10 px test treats as no pinch.
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
