/*
 * Robolectric shadow for MediaScannerConnection.scanFile: when a listener is given it calls
 * onScanCompleted once for each path, synchronously on the calling thread, with that file's own
 * file Uri. Without a listener it does nothing. A test has to name it in its shadows configuration
 * to replace the default.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The host's media scanner only records paths and never calls back. This one answers each scan the way the
 * device does, with a Uri the content resolver opens (here the file's own Uri).
 */
@Implements(MediaScannerConnection.class)
public class ScanningMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Nothing is recorded or reported when no listener is passed.
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
