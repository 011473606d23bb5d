package com.dorrevik.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps its downloads: the shared (SD card) storage.
 */
public final class StorageUtil {

    public static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }
}
