// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage (shrunk name a_2). The real one
// renders with OpenGL ES, which this host has not, so the lookup filter is applied on the CPU.
// a(Bitmap) = setImage, a(c) = setFilter, b() = getBitmapWithFilterApplied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class a_2 {

    private Bitmap image;
    private c filter;

    public a_2(Context context) {
    }

    public void a(Bitmap image) {
        this.image = image;
    }

    public void a(c filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, as a new bitmap; null when no image is set. */
    public Bitmap b() {
        if (image == null) {
            return null;
        }
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(image);
    }
}
