// Stand-in for the pinch-to-zoom library's image touch handler ImageMatrixTouchHandler: a
// View.OnTouchListener for an ImageView that pans the image with one finger and pinch-zooms it
// with two, through the view's image matrix (the view is switched to ScaleType.MATRIX on first touch,
// starting from the matrix it had).
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageMatrixTouchHandler implements View.OnTouchListener {

    /** Zoom limits, relative to the scale the image had when first touched. */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 8f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float baseScale = 1f;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            matrix.set(imageView.getImageMatrix());
            matrix.getValues(values);
            baseScale = Math.abs(values[Matrix.MSCALE_X]) > 0 ? Math.abs(values[Matrix.MSCALE_X]) : 1f;
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                lastX = midX(event);
                lastY = midY(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Go on panning with the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float x = midX(event);
                    float y = midY(event);
                    float distance = distance(event);
                    matrix.postTranslate(x - lastX, y - lastY);
                    if (lastDistance > 0 && distance > 0) {
                        matrix.getValues(values);
                        float scale = Math.abs(values[Matrix.MSCALE_X]);
                        float factor = distance / lastDistance;
                        if (scale > 0) {
                            factor = Math.max(MIN_ZOOM * baseScale / scale, Math.min(MAX_ZOOM * baseScale / scale, factor));
                        }
                        matrix.postScale(factor, factor, x, y);
                    }
                    lastDistance = distance;
                    lastX = x;
                    lastY = y;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                imageView.setImageMatrix(matrix);
                break;
            default:
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float midX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2;
    }

    private static float midY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2;
    }
}
