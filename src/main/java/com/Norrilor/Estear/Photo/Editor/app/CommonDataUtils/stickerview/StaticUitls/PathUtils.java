/*
 * Resolves an image Uri to a filesystem path in one pass. A file Uri returns its path directly. A
 * media-documents Uri is rewritten into a query on the external images table by its id. Any
 * content Uri is then queried for the DATA column of its first row.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into a file path.
 */
public class PathUtils {

    /**
     * file: gives its path, content: the MediaStore DATA column; a media documents Uri ("image:41")
     * is looked up by its id in the images table. Null when there is none.
     */
    public static String getPath(Context ctx, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // The document id has the form type:id, so "image:41" gives "41" as the selection
        // argument. The type part is not checked.
        if (Build.VERSION.SDK_INT >= 19 && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Other schemes, and providers without a DATA column, fall through to null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
            } finally {
                // Closing in finally releases the cursor on the return inside try as well.
                cursor.close();
            }
        }
        return null;
    }
}
