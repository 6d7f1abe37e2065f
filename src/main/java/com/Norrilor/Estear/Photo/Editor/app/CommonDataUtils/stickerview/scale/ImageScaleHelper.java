/*
 * Computes a scale that keeps the aspect ratio and a translation that centres the drawable, and
 * sets them as the ImageView's image matrix. If the view has no size yet, the fit waits for the
 * next layout pass.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.scale;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps the ImageView on a MATRIX scale type and places its drawable by matrix. The scale type
 * given to setScaleType decides how fitImageToView fits: CENTER_INSIDE never enlarges the image,
 * any other type fits it to the view. Both are centred.
 */
public class ImageScaleHelper {

    private ImageView imageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public ImageScaleHelper(ImageView imageView) {
        this.imageView = imageView;
        // Only MATRIX mode draws with the matrices that resetTransform and fitImageToView set.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void resetTransform() {
        // An identity matrix draws the drawable at its intrinsic size at the top-left of the
        // padded area.
        imageView.setImageMatrix(new Matrix());
    }

    public void fitImageToView() {
        Drawable d = imageView.getDrawable();
        float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // The listener removes itself before refitting, so it runs once for each deferred call. If
        // the view is still empty at that point, the fit registers again.
        if (vw <= 0 || vh <= 0) {
            // Not laid out yet: fit after its next layout.
            imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    fitImageToView();
                }
            });
            return;
        }
        // Without a drawable or an intrinsic size nothing is fitted, and no retry is queued.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: content 1000x800 and drawable 2000x1000 give scale 0.5, a drawn size of
        // 1000x500 and offset (0, 150). With CENTER_INSIDE and a 400x200 drawable, scale 2.5 is
        // capped to 1 and the offset is (300, 300).
        float scale = Math.min(vw / dw, vh / dh);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scale = Math.min(scale, 1f);
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        imageView.setImageMatrix(matrix);
    }
}
