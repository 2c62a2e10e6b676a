/*
 * Static file helpers. They check that files exist, build paths under the app's external files
 * directory, copy a file with one retry, split URL paths and load a half-size bitmap.
 */
package com.welveza.mediaX.takePhoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.welveza.mediaX.tools.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Returns true when StringUtils.isEmpty reports the path empty, without touching the file
     * system.
     */
    public static boolean notExists(String source) {
        if (StringUtils.isEmpty(source))
            return true;
        File file = new File(source);
        return !file.exists();
    }

    /**
     * Falls back to a fixed path when storage is not mounted or getExternalFilesDir returns null.
     */
    public static String getRootCardPath(Context context) {
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = context.getExternalFilesDir(null);
        }
        return file == null ? "/mnt/sdcard" : file.toString();
    }


    /**
     * 判定指定文件是否存在，且大小不为0
     */
    public static boolean fileExists(final String filePath) {
        // False for a missing file and for a zero-length one.
        File audioFile = new File(filePath);
        return audioFile.exists() && audioFile.length() > 0;
    }

    /**
     * 复制文件
     */
    public static synchronized boolean copyFile(final File source, final File target) {
        // copy失败后等待300ms再重试一次
        if (doCopy(source, target)) return true;
        // One retry after 300 ms. An interrupt is logged and re-set, and the retry still runs. Being
        // synchronized, all copies run one at a time.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        return doCopy(source, target);
    }

    /**
     * FileOutputStream truncates any existing target. Success is judged only by equal lengths
     * after the flush, and any Throwable yields false.
     */
    private static boolean doCopy(File source, File target) {
        boolean result = false;
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try {
            fosfrom = new BufferedInputStream(new FileInputStream(source));//读取原路径下的文件
            fosto = new BufferedOutputStream(new FileOutputStream(target));//将内容写入到指定的路径文件中
            byte[] bt = new byte[1024 * 4];
            int c;
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosto.flush();
            result = source.length() == target.length();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (fosfrom != null) {
                    fosfrom.close();
                }
                if (fosto != null) {
                    fosto.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static String getTempFolderPath(Context context) {
        return FileUtils.getRootCardPath(context) + "/zhenliaoquan/Temp";
    }

    /**
     * Returns the text between the path's first slash and its last slash, including the trailing
     * slash. For example, the path "/a/b/c.jpg" gives "a/b/".
     */
    public static String getKeyRoot(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        int root_start = path.indexOf("/") + 1;
        int root_end = path.lastIndexOf("/") + 1;
        return path.substring(root_start, root_end);
    }

    /**
     * Text after the last slash; with no slash, lastIndexOf gives -1 + 1 = 0, so the whole string
     * is returned.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public static Bitmap getLocalBitmap(String srcString) {
        // 读取本地图片
        String oldUrl = srcString.replace("file://", "");
        if (!new File(oldUrl).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;     //宽高设为原来的1/2
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inInputShareable = true;
            options.inPurgeable = true;
            return BitmapFactory.decodeFile(oldUrl, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
