package com.dorrevik.file;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {

    /** Whether the directory's volume has at least the given number of bytes free. */
    public static boolean checkFreeSpace(String dirPath, long bytes) {
        return new File(dirPath).getUsableSpace() >= bytes;
    }
}
