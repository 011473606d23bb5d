package com.dorrevik.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

    /** The file path behind a picked file's uri: a file uri's own path, or a content uri's data column. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /** Whether the directory's volume has at least the given number of bytes free. */
    public static boolean checkFreeSpace(String dirPath, long bytes) {
        return new File(dirPath).getUsableSpace() >= bytes;
    }

    /** Makes the folder and its parents; true if it exists afterwards. */
    public static boolean createDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Makes the empty file (and its folder) unless it exists. */
    public static boolean createFile(File file) throws IOException {
        createDir(file.getParentFile());
        return file.exists() || file.createNewFile();
    }
}
