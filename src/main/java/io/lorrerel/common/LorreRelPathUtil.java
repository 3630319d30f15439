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
     * A file uri gives its path; a content uri gives the file path the media store holds for it.
     * Anything else, or a content uri without a readable path, gives null.
     */
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                LorreRelLog.e("getRealPath was failed. " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }
}
