package com.obleren.base.utils.io;

import android.os.Environment;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.xslwebview.util.FileUtils;

import java.io.Closeable;
import java.io.File;

public class BaseIOUtils {

    /** The folder on external storage that older versions kept their files in. */
    public static final File FIREFLY_EXT_DIR = new File(Environment.getExternalStorageDirectory(), "firefly");

    /**
     * The app's folder for the pictures and recordings of records (per user once someone is
     * logged in), as the web view's FileUtils gives it for the running app.
     */
    public static File getExternalDirForRecord() {
        return FileUtils.getExternalDirForRecord(XSLApplicationLike.getInstance());
    }

    /** A new file name for a Speex recording in the record folder. */
    public static String createNewAudioFilePath() {
        return getExternalDirForRecord() + "/" + System.currentTimeMillis() + ".spx";
    }

    public static void closeQuietly(Closeable closeable) {
        BaseIOPlusUtils.closeQuietly(closeable);
    }
}
