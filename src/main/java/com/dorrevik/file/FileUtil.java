package com.dorrevik.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * File helpers.
 */
public class FileUtil {

    /** The file path behind a picked file's uri: a file uri's own path, or a content uri's data column. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (c == null) {
            return null;
        }
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }
}
