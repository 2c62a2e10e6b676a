/*
 * Static helpers for local files: existence checks, recursive deletion, reading and writing text,
 * stream copying with one retry, summing directory sizes into K/M/G strings, and building image
 * paths in the record directory. No state is shared. copyFile is synchronized on the class, so
 * copies made through it run one at a time. Most methods print or log I/O failures and return;
 * write(File, String) is the one that lets its exception reach the caller.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.util.Log;

import com.obleren.base.utils.io.BaseIOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * The result of delete is ignored, so a file that cannot be removed goes unreported.
     */
    public static void setDeleteFilePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Deletes depth-first and stops at the first child that fails, returning false and leaving the
     * remaining entries in place. A plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Reports only whether the path exists.
     */
    public static boolean getFilePath(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Decodes as UTF-8 one char at a time. On failure it returns whatever was read before the
     * error, which is an empty string for a missing file.
     */
    public static String readSDFile(String fileName) {
        File file = new File(fileName);
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            int c;
            while ((c = br.read()) != -1) {
                sb.append((char) c);
            }
            fis.close();
            bis.close();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseIOUtils.closeQuietly(fis);
        }
        return sb.toString();
    }

    /**
     * Overwrites the file with the text's bytes in the platform default charset, logging any
     * IOException.
     */
    public static void redTexttoSd(String fileName, String text) {
        File saveFile = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            fos.write(text.getBytes());
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } finally {
            BaseIOUtils.closeQuietly(fos);
        }
    }

    /**
     * When the first copy fails, it waits 300 ms and tries once more, returning that attempt's
     * result. If the wait is interrupted, the interrupt flag is restored and the retry still runs.
     */
    public static synchronized boolean copyFile(File srcFile, File dstFile) {
        boolean flag = doCopy(srcFile, dstFile);
        if (!flag) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return doCopy(srcFile, dstFile);
        }
        return flag;
    }

    private static boolean doCopy(File srcFile, File dstFile) {
        boolean flag = false;
        BufferedInputStream bufferedinputstream = null;
        java.io.BufferedOutputStream bufferedoutputstream = null;
        try {
            bufferedinputstream = new BufferedInputStream(new FileInputStream(srcFile));
            bufferedoutputstream = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte buffer[] = new byte[4096];
            int len = 0;
            while ((len = bufferedinputstream.read(buffer)) != -1) {
                bufferedoutputstream.write(buffer, 0, len);
            }

            // The flush pushes the buffered bytes into the destination before the lengths are
            // compared. Success means only that both files report the same length.
            bufferedoutputstream.flush();
            long srcFileLenths = srcFile.length();
            long dstFileLenths = dstFile.length();
            if (srcFileLenths == dstFileLenths) {
                flag = true;
            }
            try {
                bufferedinputstream.close();
                bufferedoutputstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
            try {
                throwable.printStackTrace();
            } finally {
                try {
                    if (bufferedinputstream != null) {
                        bufferedinputstream.close();
                    }
                    if (bufferedoutputstream != null) {
                        bufferedoutputstream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        return flag;
    }

    /**
     * Sums the directory's contents and formats the total. For a plain file, listFiles gives null,
     * so the result is "0.0K".
     */
    public static String getFielsSize(String path) {
        return bytes2kb(getFileSize(new File(path)));
    }

    public static int getFileSize(String path) {
        if (notExists(path)) {
            return 0;
        }
        File file = new File(path);
        return (int) file.length();
    }

    /**
     * Recurses into subdirectories. When listFiles returns null, because the path is not a
     * readable directory, the size is 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        File flist[] = file.listFiles();
        if (flist == null)
            return 0;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }

        }
        return size;
    }

    /**
     * Values are rounded up to one decimal. For example, 500 bytes gives 0.1 MiB, which is under
     * 1, so the K branch yields 0.5 and returns "0.5K". 1,048,577 bytes gives "1.1M". 2 GiB is
     * 2048.0 MiB, which is over 1024, so it gives "2.0G". Exactly 1024 MiB stays "1024.0M".
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 1, BigDecimal.ROUND_UP).floatValue();
        if (returnValue >= 1) {
            if (returnValue > 1024) {
                BigDecimal gigabyte = new BigDecimal(1024);
                returnValue = new BigDecimal(returnValue).divide(gigabyte, 1, BigDecimal.ROUND_UP).floatValue();
                return (returnValue + "G");
            }
            return (returnValue + "M");
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 1, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + "K");
    }

    public static String getFilePathImageB(String path) {
        return getFilePathImage(path, "/b_");
    }

    public static String getFilePathImageC(String path) {
        return getFilePathImage(path, "/c_");
    }

    /**
     * Returns the text after the last '/', or the whole string when there is no '/' because
     * lastIndexOf gives -1.
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    /**
     * Every "mp4" in the path becomes "jpeg" before the name is taken. So "/x/clip.mp4" with flag
     * "/b_" becomes "<record dir>/b_clip.jpeg".
     */
    private static String getFilePathImage(String path, String flag) {
        path = path.replace("mp4", "jpeg");
        StringBuffer buffer = new StringBuffer();
        buffer.append(BaseIOUtils.getExternalDirForRecord().toString()).append(flag).append(getFileName(path));
        return buffer.toString();
    }

    /**
     * A blank path, as judged by StringUtils.isBlank, counts as not existing.
     */
    public static boolean notExists(String filefullPath) {
        if (StringUtils.isBlank(filefullPath)) {
            return true;
        } else {
            File file = new File(filefullPath);
            return !file.exists();
        }
    }

    /**
     * Creates missing parent directories and the file, then copies the stream in 4 KB chunks. On
     * an IOException the partial file is deleted. The caller's stream is closed here in every
     * case.
     */
    public static void write(InputStream in, String path) {
        File file = new File(path);
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            inBuff = new BufferedInputStream(in);
            outBuff = new BufferedOutputStream(new FileOutputStream(file));
            byte[] b = new byte[1024 * 4];
            int len = 0;
            while ((len = inBuff.read(b)) != -1) {
                outBuff.write(b, 0, len);
            }
            outBuff.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            BaseIOUtils.closeQuietly(inBuff);
            BaseIOUtils.closeQuietly(outBuff);
            BaseIOUtils.closeQuietly(in);
        }
    }

    /**
     * Each entry is renamed to its path plus the current milliseconds before it is deleted from
     * the new name, so the original path is released first.
     */
    public static boolean deleteSDCardFolder(File dir) {
        File to = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        dir.renameTo(to);
        dir = to;
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File temp = new File(dir, children[i]);
                // Results from subdirectories are ignored, while a failed file deletion is logged
                // and stops the walk with false.
                if (temp.isDirectory()) {
                    deleteSDCardFolder(temp);
                } else {
                    boolean b = deleteSDCardFolder(temp);
                    if (b == false) {
                        Log.d("deleteSDCardFolder", "DELETE FAIL");
                        return false;
                    }
                }
            }
            return dir.delete();
        } else {
            return dir.delete();
        }
    }
    
    /**
     * Overwrites the file using FileWriter's platform default charset. The writer is closed even
     * when the write throws, and exceptions reach the caller.
     */
    public static void write(File file ,String content ) throws Exception{
    		BufferedWriter br = new BufferedWriter(new FileWriter(file));
            try {
                br.write(content);
            } finally {
                br.close();
            }
    }
}
