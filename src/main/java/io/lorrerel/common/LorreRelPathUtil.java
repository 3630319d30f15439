package io.lorrerel.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the uri that the image chooser returns into a file path, for the web view's file upload
 * before Lollipop.
 */
public class LorreRelPathUtil {

    /**
     * A file uri gives its path; a content uri gives the file path the media store holds for it,
     * or null.
     */
    public static String getRealPath(Context context, Uri uri) {
        // A file uri already holds the path, so the media store is not asked.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Only the DATA column is asked for. A provider without that column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null rather than an exception.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closed in finally, so the cursor is released even when the column lookup throws.
            cursor.close();
        }
    }
}
