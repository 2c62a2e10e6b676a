package com.obleren.kit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked media to the app's files, and makes a video's thumbnail.
 */
public class ImageUtil {
    /**
     * Copies the content of one URI to another; false when either can't be opened.
     */
    public static boolean copyFile(Context context, Uri from, Uri to) {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = context.getContentResolver().openOutputStream(to)) {
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the video's thumbnail as a JPEG beside it (same name, .jpg) and returns its path;
     * null when no frame can be had.
     */
    public static String getVideoThumbPath(String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        int dot = videoPath.lastIndexOf('.');
        File thumb = new File((dot > 0 ? videoPath.substring(0, dot) : videoPath) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return thumb.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
