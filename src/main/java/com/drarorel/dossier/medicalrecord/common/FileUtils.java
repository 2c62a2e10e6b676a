package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.io.BaseIOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * File helpers of the records. The plain file work is that of the discussion circle's
 * {@link com.welveza.discussioncircle.photo.photoutil.FileUtils}, the one place it is written;
 * this class adds the record folder paths, share URIs and a result for {@link #write}.
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return !notExists(path);
    }

    public static boolean notExists(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.notExists(path);
    }

    /** True when the file is there (the name is the callers'). */
    public static boolean getFilePath(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.getFilePath(path);
    }

    public static String getFileName(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.getFileName(path);
    }

    public static String getFilenameWithExtension(String path) {
        return getFileName(path);
    }

    /** True when the last part of the path has an extension, as "a/b.jpg" has. */
    public static boolean isFilePathWithExtension(String path) {
        return getFileName(path).lastIndexOf('.') > 0;
    }

    public static int getFileSize(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.getFileSize(path);
    }

    /** The last change of the file in milliseconds, 0 when it is missing. */
    public static long getFileLastModifyTime(String path) {
        return notExists(path) ? 0 : new File(path).lastModified();
    }

    public static void setDeleteFilePath(String path) {
        com.welveza.discussioncircle.photo.photoutil.FileUtils.setDeleteFilePath(path);
    }

    public static boolean deleteDir(File dir) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.deleteDir(dir);
    }

    public static boolean copyFile(File srcFile, File dstFile) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.copyFile(srcFile, dstFile);
    }

    public static String readSDFile(String fileName) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.readSDFile(fileName);
    }

    public static void redTexttoSd(String fileName, String text) {
        com.welveza.discussioncircle.photo.photoutil.FileUtils.redTexttoSd(fileName, text);
    }

    /** Writes the stream to the path; false when it could not be written (the file is removed). */
    public static boolean write(InputStream in, String path) {
        com.welveza.discussioncircle.photo.photoutil.FileUtils.write(in, path);
        return new File(path).exists();
    }

    public static String getFilePathImageB(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.getFilePathImageB(path);
    }

    public static String getFilePathImageC(String path) {
        return com.welveza.discussioncircle.photo.photoutil.FileUtils.getFilePathImageC(path);
    }

    /** Where the file of a path or URL is kept in the record folder. */
    public static String getLocalFilePath(String path) {
        return BaseIOUtils.getExternalDirForRecord() + File.separator + getFileName(path);
    }

    /**
     * Copies a file into the record folder and returns the copy's path. A file already there is
     * returned as it is; when the copy fails the original path is returned.
     */
    public static String copyFileToDossierFolder(String path) {
        File src = new File(path);
        File dir = BaseIOUtils.getExternalDirForRecord();
        if (dir.equals(src.getParentFile())) {
            return path;
        }
        dir.mkdirs();
        File dst = new File(dir, System.currentTimeMillis() + "_" + src.getName());
        return copyFile(src, dst) ? dst.getAbsolutePath() : path;
    }

    /** A content URI of the app's file provider through which other apps can read the file. */
    public static Uri getShareUri(File file) {
        Context context = XSLApplicationLike.getInstance();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file path behind a content or file URI, or null when the provider has none. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
