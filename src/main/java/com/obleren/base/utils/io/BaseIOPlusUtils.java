package com.obleren.base.utils.io;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class BaseIOPlusUtils {

    /** The app's own folder on external storage, or its internal files folder without one. */
    public static String getBaseFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
