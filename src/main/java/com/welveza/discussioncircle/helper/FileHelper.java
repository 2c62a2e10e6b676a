/*
 * Manages the zip and asset folders under external storage and the files in them. initZipDir and
 * initAssertDir reset a folder, write copies a stream into a file, zipExistence checks for a
 * downloaded zip by name, and openLocalAsset maps a web URL on the asset host to a file under the
 * asset folder. That mapping shares URLHelper's host constant, so both classes must agree on it.
 */
package com.welveza.discussioncircle.helper;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("ALL")
public class FileHelper {
    /**
     * An existing folder is deleted together with its contents, while a missing one is created, so
     * the folder only exists afterwards when it was missing before.
     */
    public static void initZipDir() {
        String path = getZipDirPath();
        File file = new File(path);
        if (file.exists()) {
            FileHelper.recursionDeleteFile(file) ;
        } else {
            file.mkdirs();
        }
    }
    public static void initAssertDir() {
        String path = getAssetDirPath();
        File file = new File(path);
        if (file.exists()) {
            FileHelper.recursionDeleteFile(file) ;
        } else {
            file.mkdirs();
        }
    }
    /**
     * Both folder constants are built from this one root, so the zip and asset folders are
     * siblings.
     */
    private static final String DiscussionCircleDirName = "/zhenliaoquan";
    public static final String ZipDirName = FileHelper.DiscussionCircleDirName + "/zip";
    public static final String AssetDirName = FileHelper.DiscussionCircleDirName + "/asset";
    public static  String getZipDirPath() {
        return Environment.getExternalStorageDirectory() + FileHelper.ZipDirName;
    }
    public static  String getAssetDirPath() {
        return Environment.getExternalStorageDirectory() + FileHelper.AssetDirName;
    }
    /**
     * Returns null both when the resolved path lies outside the asset folder and when the file
     * does not exist; the caller must close any stream it gets back.
     */
    public static InputStream openLocalAsset(String filePath) {
        String localAssetPath = getAssetFilePath(filePath);
        if (!TextUtils.isEmpty(localAssetPath) && !isInsideAssetDir(localAssetPath)) {
            Log.d(FileHelper.class.getSimpleName(), "no local asset");
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(localAssetPath);
        } catch (FileNotFoundException e) {
            Log.d(FileHelper.class.getSimpleName(), "no local asset");
        }
        return inputStream;
    }
    /**
     * Canonical paths resolve "..", so a URL path such as "/../x" cannot leave the folder;
     * appending the separator keeps a sibling like "asset2" from matching, and the folder itself
     * does not count as inside.
     */
    private static boolean isInsideAssetDir(String path) {
        try {
            String base = new File(FileHelper.getAssetDirPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    private static String getAssetFilePath(String url) {
        String filePath = url;
        if(TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // Keeps what follows the last occurrence of the asset host, so a URL ending in
        // "<host>/js/a.js" yields "/js/a.js", which is then appended to the asset folder path.
        filePath = filePath.substring(filePath.lastIndexOf(URLHelper.QUAN_WELVEZA_COM) + URLHelper.QUAN_WELVEZA_COM.length());
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        return FileHelper.getAssetDirPath() + filePath;
    }

    public static boolean zipExistence(String zipName) {
        // Zips are stored as "<zipName>.zip" directly in the zip folder.
        String path = FileHelper.getZipDirPath() + "/" + zipName + ".zip";

        File file = null;
        boolean state = true;
        try {
            file = new File(path);
            if (!file.exists()) {
                state = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = false;
        }
        return state;
    }
    public static boolean zipNotExistence(String zipName) {
        return !FileHelper.zipExistence(zipName);
    }
    /**
     * Children are deleted before their folder, since File.delete fails on a folder that still has
     * entries.
     */
    private static void recursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return ;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return ;
            }
            for(File f : childFile){
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }
    /**
     * Despite its name, the second parameter is the destination file path; missing parent folders
     * and the file itself are created first.
     */
    public static void write(InputStream inputStream, String outputStream) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(outputStream);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            bis = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            int len = -1;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] b = new byte[4096];
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy removes the partly written file, so a truncated file is not left
            // behind.
            new File(outputStream).delete();
        } finally {
            FileHelper.closeQuietly(bis);
            FileHelper.closeQuietly(bos);
            // The caller's stream is closed here too, so it cannot be reused after write returns.
            FileHelper.closeQuietly(inputStream);
        }
    }
    /**
     * Null is ignored and close errors are only logged, which lets the finally block above close
     * all three streams without stopping.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(FileHelper.class.getSimpleName(), "closeError");
        }
    }
}
