/*
 * Checks whether a path names a non-empty file and returns its size, treating an empty file as
 * missing.
 */
package com.welveza.xslaudiolib.util;

import java.io.File;

public class FileUtils {
    @SuppressWarnings("unused")
    private static final String TAG = "FileUtils";

    public static boolean fileExists(String filePath){
        File file = new File(filePath);
        // A zero-length file counts as not existing.
        return file.exists() && file.length() > 0;
    }

    public static int getFileSize(String filePath){
        if (!fileExists(filePath)){
            return 0;
        }
        File file = new File(filePath);
        // Returns 0 both for a missing path and for an empty file.
        return (int) file.length();
    }
}
