package com.obleren.base.utils.io;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class BaseIOUtils {

    /** The folder on external storage that older versions kept their files in. */
    public static final File FIREFLY_EXT_DIR = new File(Environment.getExternalStorageDirectory(), "firefly");

    /**
     * The folder on external storage for the pictures and recordings of records, created on first
     * use with a .nomedia file so that the media scanner skips it.
     */
    public static File getExternalDirForRecord() {
        File dir = new File(Environment.getExternalStorageDirectory(), "welveza");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    /** A new file name for a Speex recording in the record folder. */
    public static String createNewAudioFilePath() {
        return getExternalDirForRecord() + "/" + System.currentTimeMillis() + ".spx";
    }

    public static void closeQuietly(Closeable closeable) {
        BaseIOPlusUtils.closeQuietly(closeable);
    }
}
