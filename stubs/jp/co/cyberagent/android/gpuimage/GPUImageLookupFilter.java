// Stand-in for GPUImage's lookup filter jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter.
// setBitmap takes the lookup table, an 8x8 grid of 64 tiles (512x512 in the usual table; other
// sizes are read in proportion). The filtering itself is done on the CPU by apply, which the
// GPUImage stand-in calls.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {

    private Bitmap lookupTable;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap lookupTable) {
        this.lookupTable = lookupTable;
    }

    /**
     * Returns a filtered copy of image. Blue (0..63 after scaling) chooses two neighbouring tiles
     * (tile i at column i % 8, row i / 8), red and green the x and y inside a tile; the two tiles'
     * colours are mixed by the fractional part of the scaled blue. Alpha is kept. Without a table
     * the copy is unfiltered.
     */
    Bitmap apply(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (lookupTable != null) {
            int lutWidth = lookupTable.getWidth();
            int lutHeight = lookupTable.getHeight();
            int[] lut = new int[lutWidth * lutHeight];
            lookupTable.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, lutHeight);
            float tileWidth = lutWidth / 8f;
            float tileHeight = lutHeight / 8f;
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                float blue = b * 63f / 255f;
                int tile1 = (int) Math.floor(blue);
                int tile2 = (int) Math.ceil(blue);
                float mix = blue - tile1;
                // Red and green pick the nearest table pixel here, while the library's shader
                // samples the table with linear filtering, so colours can differ slightly.
                int dx = Math.round(r * (tileWidth - 1) / 255f);
                int dy = Math.round(g * (tileHeight - 1) / 255f);
                int c1 = lut[lutIndex(tile1, dx, dy, tileWidth, tileHeight, lutWidth, lutHeight)];
                int c2 = lut[lutIndex(tile2, dx, dy, tileWidth, tileHeight, lutWidth, lutHeight)];
                int nr = Math.round(((c1 >> 16) & 0xFF) * (1 - mix) + ((c2 >> 16) & 0xFF) * mix);
                int ng = Math.round(((c1 >> 8) & 0xFF) * (1 - mix) + ((c2 >> 8) & 0xFF) * mix);
                int nb = Math.round((c1 & 0xFF) * (1 - mix) + (c2 & 0xFF) * mix);
                pixels[i] = (p & 0xFF000000) | (nr << 16) | (ng << 8) | nb;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int lutIndex(int tile, int dx, int dy, float tileWidth, float tileHeight, int lutWidth, int lutHeight) {
        int x = Math.min(lutWidth - 1, (int) ((tile % 8) * tileWidth) + dx);
        int y = Math.min(lutHeight - 1, (int) ((tile / 8) * tileHeight) + dy);
        return y * lutWidth + x;
    }
}
