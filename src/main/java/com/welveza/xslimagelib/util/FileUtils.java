/*
 * File helpers for an image library: existence checks, a storage root with a fixed fallback, byte
 * copies from a File or a content Uri with one delayed retry, path string slicing, and a
 * downsampled bitmap load. Both copyFile overloads are static synchronized, so they share the
 * class lock and only one copy runs at a time. findRealPath falls back to the image loader's disk
 * cache when the path is not a non-empty file.
 */
package com.welveza.xslimagelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.qiniu.android.utils.StringUtils;
import com.welveza.imageloader.XSLImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    /**
     * 判断文件是否不存在
     */
    public static boolean notExists(String path) {
        // Null and empty paths count as missing.
        if (StringUtils.isNullOrEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return !file.exists();
    }

    public static String getRootPath(Context context) {
        File cacheDirectory = null;
        // Uses the external app files directory only when storage is mounted; if storage is not
        // mounted or that call returns null, the fixed path is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDirectory = context.getExternalFilesDir(null);
        }

        if (cacheDirectory == null) {
            return "/mnt/sdcard";
        }

        return cacheDirectory.toString();
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        // An empty file counts as absent here, unlike in notExists.
        return file.exists() && file.length() > 0;
    }

    /**
     * 拷贝文件
     *
     * @param source 源文件
     * @param target 目标文件
     * @return 是否成功
     */
    public static synchronized boolean copyFile(File source, File target) {
        // Retries once after 300 ms, and the second attempt's result is returned as it is.
        if (!doCopy(source, target)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag that the catch cleared, so callers can still see it.
                Thread.currentThread().interrupt();
            }
            return doCopy(source, target);
        }
        return true;
    }

    private static boolean doCopy(File source, File target) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target));

            byte[] buf = new byte[1024 * 4];
            int length = -1;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
            out.flush();

            long sourceSize = source.length();
            long targetSize = target.length();

            // Success is judged only by equal file lengths after the flush, not by comparing
            // contents.
            return (sourceSize == targetSize);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 拷贝文件
     *
     * @param context
     * @param source  原始文件
     * @param target  目标文件
     * @return 是否成功
     */
    public static synchronized boolean copyFile(Context context, Uri source, File target) {
        if (!doCopy(context, source, target)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return doCopy(context, source, target);
        }
        return true;
    }

    private static boolean doCopy(Context context, Uri source, File target) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(source);
            out = new FileOutputStream(target);

            // 缓冲区不能为空，否则read一直返回0
            byte[] buf = new byte[Math.min(Math.max(in.available(), 1024 * 4), 1024 * 1024)];

            // 每次读取buf.length
            int t = 0;
            while ((t = in.read(buf)) != -1) {
                // buf存储了数据 往out输出数据buf从0到t
                out.write(buf, 0, t);
            }
            // The finally block closes these streams again, which has no effect on streams that
            // are already closed.
            in.close();
            out.close();

            return true;
        } catch (Exception e) {

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        // Any exception lands here as false, with nothing logged.
        return false;
    }

    public static String getTempFolderPath(Context context) {
        String rootPath = getRootPath(context);
        // Only builds the path; the folder is not created here.
        return rootPath + "/zhenliaoquan/Temp";
    }

    public static String getKeyRoot(String fileUri) {
        String path = Uri.parse(fileUri).getPath();
        // Returns the directory part of the Uri path, dropping the first character and keeping the
        // trailing slash: "/a/b/c.jpg" gives "a/b/".
        return path.substring(path.indexOf("/") + 1, path.lastIndexOf("/") + 1);
    }

    public static String getFileName(String source) {
        // Returns the text after the last slash, so "x/y/z.png" gives "z.png"; a string with no
        // slash comes back whole.
        return source.substring(source.lastIndexOf("/") + 1, source.length());
    }

    public static String findRealPath(String path) {
        if (FileUtils.fileExists(path)) {
            return path;
        }
        // The image loader's disk cache entry for this key is used as it is.
        File file = XSLImageLoader.getInstance().getCacheFromDisk(path);
        return file.getAbsolutePath();
    }

    public static Bitmap getLocalBitmap(String url) {
        String filePath = url.replace("file://", "");
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Halves the width and the height, so a 2000x1000 image decodes at 1000x500; RGB_565
            // uses 2 bytes per pixel, about 1 MB instead of the 8 MB of full-size ARGB_8888.
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inInputShareable = true;
            options.inPurgeable = true;

            return BitmapFactory.decodeFile(filePath, options); // 把文件解码为Bitmap图片

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
