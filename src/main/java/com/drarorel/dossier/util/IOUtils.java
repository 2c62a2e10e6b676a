package com.drarorel.dossier.util;

import android.content.Context;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.io.BaseIOUtils;
import com.welveza.xslwebview.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/** The app's folders (record files, caches) and small stream helpers. */
public class IOUtils {

    /** The folder of the current user's record files (pictures, recordings, attachments). */
    public static File getExternalDirForRecord() {
        return BaseIOUtils.getExternalDirForRecord();
    }

    /** The given folder, made where it does not exist yet. */
    public static File getExternalDirForRecord(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The record folder of older versions, on shared external storage. */
    public static File getOldExternalDirForRecord() {
        if (UserSystemUtil.hasUserLogin()) {
            return new File(BaseIOUtils.FIREFLY_EXT_DIR, UserSystemUtil.getCurrentUserId());
        }
        return BaseIOUtils.FIREFLY_EXT_DIR;
    }

    public static File getBaseFileDir(Context context) {
        return FileUtils.getBaseFileDir(context);
    }

    public static File makeUserDir(Context context, String userId) {
        return FileUtils.makeUserDir(context, userId);
    }

    /** The local copy of a file (named by its last path segment) in the record folder. */
    public static String getLocalFilePath(String fileNameOrUrl) {
        String name = fileNameOrUrl == null ? "" : fileNameOrUrl.substring(fileNameOrUrl.lastIndexOf('/') + 1);
        return getExternalDirForRecord() + "/" + name;
    }

    public static String createNewAudioFilePath() {
        return BaseIOUtils.createNewAudioFilePath();
    }

    public static File getCacheDir() {
        Context context = XSLApplicationLike.getInstance();
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getHttpCacheDir() {
        File dir = new File(getCacheDir(), "http");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** GZIP-compresses the bytes (the upload form of the share service). */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        try {
            gzip.write(data);
        } finally {
            gzip.close();
        }
        return bos.toByteArray();
    }

    public static String parseByte2HexStr(byte[] bytes) {
        return StringUtils.parseByte2HexStr(bytes);
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
