// Stand-in for SimpleCropView's com.isseiaoki.simplecropview.CropImageView: an ImageView that shows
// the image with a crop frame. The frame is the largest centred rectangle of the crop mode's ratio
// (FREE: the whole image); it can be dragged, and in FREE mode resized by its corners.
// getCroppedBitmap() returns the part of the image inside the frame, in bitmap pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum CropMode {
        /**
         * Only these six modes exist here; the library also has modes such as FIT_IMAGE, CIRCLE
         * and CUSTOM.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_16_9(16, 9), RATIO_3_4(3, 4), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, SHOW_ON_TOUCH
    }

    /** Longest side a loaded image is decoded to. */
    private static final int MAX_SIZE = 2048;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int frameColor = Color.WHITE;
    private int handleColor = Color.WHITE;
    private int guideColor = Color.WHITE;
    /** The crop frame in bitmap pixels. */
    private final RectF frame = new RectF();
    private boolean touching;
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    /** Loads the image at uri (content: or file:), shows it, then reports to the callback. */
    public void startLoad(Uri uri, LoadCallback callback) {
        // Decoding runs on the calling thread and the callback fires before startLoad returns,
        // whereas the library loads on a background thread and reports later.
        Bitmap loaded = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContext().getContentResolver().openInputStream(uri);
            loaded = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            loaded = null;
        }
        if (loaded == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        setImageBitmap(loaded);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        resetFrame();
        super.setImageBitmap(bm);
    }

    /** The part of the image inside the frame, or null when no image is loaded. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(frame.left));
        int top = Math.max(0, Math.round(frame.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Sets the frame to the largest centred rectangle of the crop mode's ratio. */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float fw = w;
        float fh = h;
        if (cropMode.ratioX > 0) {
            if (w * cropMode.ratioY > h * cropMode.ratioX) {
                fw = Math.round(h * cropMode.ratioX / cropMode.ratioY);
            } else {
                fh = Math.round(w * cropMode.ratioY / cropMode.ratioX);
            }
        }
        float left = (float) Math.floor((w - fw) / 2);
        float top = (float) Math.floor((h - fh) / 2);
        frame.set(left, top, left + fw, top + fh);
    }

    /** Maps bitmap pixels to view coordinates. */
    private Matrix bitmapToView() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        Matrix m = bitmapToView();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(image);
        RectF f = new RectF(frame);
        m.mapRect(f);

        // Dim the image outside the frame.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(f, Path.Direction.CW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xBB000000);
        canvas.drawPath(outside, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(frameColor);
        canvas.drawRect(f, paint);

        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStrokeWidth(density);
            paint.setColor(guideColor);
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3;
                float y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, paint);
                canvas.drawLine(f.left, y, f.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float r = 7 * density;
            canvas.drawCircle(f.left, f.top, r, paint);
            canvas.drawCircle(f.right, f.top, r, paint);
            canvas.drawCircle(f.left, f.bottom, r, paint);
            canvas.drawCircle(f.right, f.bottom, r, paint);
        }
    }

    /** Drags the frame; in FREE mode a corner drag resizes it. Positions are in bitmap pixels. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame.isEmpty()) {
            return false;
        }
        Matrix toBitmap = new Matrix();
        bitmapToView().invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Only FREE mode lets a corner resize the frame, and in other modes a touch
                // anywhere drags it, whereas the library also resizes fixed-ratio frames, keeping
                // their ratio.
                dragCorner = cropMode == CropMode.FREE ? cornerAt(p[0], p[1], toBitmap.mapRadius(24 * density)) : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    moveCorner(p[0], p[1]);
                } else {
                    float dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, p[0] - lastX));
                    float dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, p[1] - lastY));
                    frame.offset(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragCorner = -1;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none within reach. */
    private int cornerAt(float x, float y, float reach) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void moveCorner(float x, float y) {
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        if (dragCorner == 0 || dragCorner == 2) {
            frame.left = Math.min(x, frame.right - min);
        } else {
            frame.right = Math.max(x, frame.left + min);
        }
        if (dragCorner == 0 || dragCorner == 1) {
            frame.top = Math.min(y, frame.bottom - min);
        } else {
            frame.bottom = Math.max(y, frame.top + min);
        }
    }
}
