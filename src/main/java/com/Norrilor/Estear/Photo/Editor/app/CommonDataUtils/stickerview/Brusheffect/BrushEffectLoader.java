/*
 * Decodes brush images from assets and caches their stamp bitmaps per brush position in a
 * process-wide singleton. getInstance keeps the application context, so the cache outlives any one
 * screen. getBrushMap returns cached stamps at once. Otherwise it reads the asset, scales it to
 * three sizes and stores the list. On failure it caches nothing and returns null, so a later call
 * tries again.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.Brusheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Brush number position (0..9) is the asset brushthumb/b(position+1).png, the same image its
 * thumbnail shows. Its stamps are that image at three sizes, the largest 40 dp on its longer side;
 * OverlayBrushView cycles through them along a stroke. Each brush is decoded once and kept.
 */
public class BrushEffectLoader {

    /**
     * Sizes relative to the largest stamp. The list order is the order the stamps cycle in along a
     * stroke.
     */
    private static final float[] STAMP_SCALES = {1f, 0.75f, 0.5f};
    private static BrushEffectLoader instance;

    private Context context;
    private SparseArray<List<Bitmap>> brushes = new SparseArray<List<Bitmap>>();

    private BrushEffectLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BrushEffectLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BrushEffectLoader(context);
        }
        return instance;
    }

    /** Returns the stamps of the brush, or null if its asset cannot be read. */
    public List<Bitmap> getBrushMap(int position) {
        if (brushes.get(position) != null) {
            return brushes.get(position);
        }
        try {
            InputStream in = context.getAssets().open("brushthumb/b" + (position + 1) + ".png");
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            // size is the factor that brings the longer side to 40 dp. At density 2.0, a 160 px
            // wide asset gives 80 / 160 = 0.5, so the stamps come out 80, 60 and 40 px wide.
            float size = 40 * context.getResources().getDisplayMetrics().density
                    / Math.max(source.getWidth(), source.getHeight());
            List<Bitmap> stamps = new ArrayList<Bitmap>();
            for (float scale : STAMP_SCALES) {
                // Math.max keeps each side at least 1 px, which createScaledBitmap needs when the
                // source is very small or thin.
                stamps.add(Bitmap.createScaledBitmap(source,
                        Math.max(1, Math.round(source.getWidth() * size * scale)),
                        Math.max(1, Math.round(source.getHeight() * size * scale)), true));
            }
            brushes.put(position, stamps);
        } catch (Exception e) {
            // A missing asset, or a null decode that then fails at getWidth, lands here. Nothing
            // is put, so the final get returns null.
            Logger.logException(e);
        }
        return brushes.get(position);
    }
}
