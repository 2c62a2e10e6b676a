package com.obleren.base.utils.io;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseIOPlusUtils {

    /** The app's own folder on external storage, or its internal files folder without one. */
    public static String getBaseFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The last segment of a path. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static List<String> getFileNames(List<String> paths) {
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(getFileName(path));
        }
        return names;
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
