// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.GPUImage. The real one renders with
// OpenGL ES, which this host has not, so the lookup filter is applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    /**
     * Accepts any context; the library's constructor throws when the device lacks OpenGL ES 2.0.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /** The image with the filter applied, as a new bitmap; null when no image is set. */
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null) {
            return null;
        }
        if (filter == null) {
            return image.copy(Bitmap.Config.ARGB_8888, true);
        }
        return filter.apply(image);
    }
}
