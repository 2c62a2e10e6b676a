/*
 * Reports free and total bytes of internal storage (the data directory) and of external storage
 * via StatFs, and turns byte counts into text or megabytes. The external getters first check that
 * storage is mounted and return ERROR otherwise, so their result needs checking before it goes to
 * formatSize or bytesToMByte.
 */
package com.welveza.xslwebview.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtil {
    public static final int MEMORY_MIN_SIZE = 500;

    /**
     * Sentinel returned by the external getters when storage is not mounted; being negative, it
     * cannot be a real byte count.
     */
    static final int ERROR = -1;

    /**
     * Check if external memory is available
     */
    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * Get available internal memory size
     *
     * @return long
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both block values are held in longs before multiplying, so the product cannot overflow
        // int: 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, past the int maximum.
        return availableBlocks * blockSize;
    }

    /**
     * Get total internal memory size
     *
     * @return long
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Get available external memory size
     *
     * @return long If external memory not available return ERROR
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Get total external memory size
     *
     * @return long If external memory not available return ERROR
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    /**
     * Divides by 1024 at most twice with truncation, so large sizes stay in MiB: 5,000,000,000
     * becomes 4,882,812 KiB, then 4,768 MiB, returned as "4,768MiB" with no space. Values under
     * 1024 get no suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;
        if (size >= 1024) {
            suffix = "KiB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MiB";
                size /= 1024;
            }
        }

        StringBuilder sizeStr = new StringBuilder(Long.toString(size));

        int len = sizeStr.length();
        // Commas go in every three digits counting from the right, and working right to left keeps
        // the remaining insert positions valid, so 1234567 becomes "1,234,567".
        for (int i = len - 3; i > 0; i -= 3) {
            sizeStr.insert(i, ',');
        }

        if (suffix != null)
            sizeStr.append(suffix);
        return sizeStr.toString();
    }

    public static double bytesToMByte(long bytes) {
        // 1048576 is 1024 × 1024, so 5,242,880 bytes gives 5.0; the floating division keeps the
        // fraction that formatSize drops.
        return bytes / (double) 1048576L;
    }
}
