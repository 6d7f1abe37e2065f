/*
 * Turns saved works and sticker assets into strings the image loaders accept. Looking up an asset
 * copies it into the cache directory and stores it in Universal Image Loader's disk cache when the
 * loader is initialised. The plain path is returned even if one of those IO steps failed.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.utils;

import android.content.Context;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model.FrameItem;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image-loader addresses of the saved works and of the sticker assets.
 */
public class ImageUtils {

    /** The Universal Image Loader URI of a saved work. */
    public static String getImageUri(Context ctx, FrameItem item) {
        return "file://" + item.path;
    }

    /**
     * The one string StickerActivity and StikerEdit load a sticker asset by: the absolute plain
     * path of a copy of assets/folder+name in the cache folder (folder already ends in "/").
     * Glide loads a plain path as a file, and StikerEdit's Universal Image Loader call puts
     * "file://" before it. Universal Image Loader's displayImage has no scheme for a plain path,
     * but it looks in its disk cache under the given string before it downloads anything, so
     * the copy is also stored there under the path. The asset is copied once.
     */
    public static String getAssetUri(Context ctx, String folder, String name) {
        // Example: folder "f/" and name "n.png" give cacheDir/f/n.png, which mirrors the asset's
        // relative path.
        File file = new File(ctx.getCacheDir(), folder + name);
        String path = file.getAbsolutePath();
        try {
            // A zero-length file left by an earlier failed copy is copied again.
            if (!file.exists() || file.length() == 0) {
                file.getParentFile().mkdirs();
                copy(ctx.getAssets().open(folder + name), new FileOutputStream(file));
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Before ImageLoader is initialised the disk cache step is skipped, and only the file
            // copy is made.
            if (imageLoader.isInited()) {
                DiskCache diskCache = imageLoader.getDiskCache();
                File cached = diskCache.get(path);
                // The cache entry is written only when it is missing or empty. Its key is the same
                // path string that callers pass to displayImage.
                if (cached == null || !cached.exists() || cached.length() == 0) {
                    InputStream in = new FileInputStream(file);
                    try {
                        diskCache.save(path, in, null);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            // Any IO failure is only logged. The path is still returned, so the file it names may
            // be missing.
            Logger.logException(e);
        }
        return path;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed in the finally block, so this method takes ownership of them.
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
