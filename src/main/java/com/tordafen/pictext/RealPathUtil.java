package com.tordafen.pictext;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into the path of its file.
 */
public class RealPathUtil {

    /**
     * A file Uri gives its own path; a content Uri gives the file path the media store keeps for
     * it, or the Uri's path when the store has none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        // Only the DATA column is asked for; getColumnIndexOrThrow throws if the provider lacks
        // it.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        // A null cursor, or one with no rows, falls back to the Uri's own path.
        return path != null ? path : uri.getPath();
    }
}
