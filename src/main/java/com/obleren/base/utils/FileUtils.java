package com.obleren.base.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers over content URIs and local paths.
 */
public class FileUtils {

    /**
     * Copies the content behind src to dest through the context's ContentResolver; false when
     * either side can't be opened or the copy fails.
     */
    public static boolean copyFile(Context context, Uri src, Uri dest) {
        try (InputStream in = context.getContentResolver().openInputStream(src);
             OutputStream out = context.getContentResolver().openOutputStream(dest)) {
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Whether path names an existing file (false for null or "").
     */
    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }
}
