package com.dorrevik.util.device;

import android.content.Context;

import java.io.File;

/**
 * The folder the SDK keeps its files under: the app's external files folder when there is one,
 * else its internal files folder. The path has no trailing "/".
 */
public final class SdkDirectory {

    public static String getBasePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
