package com.dorrevik.file;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtil {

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
