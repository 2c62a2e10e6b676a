/*
 * Manages the app's zip and asset directories under the base file directory and maps community
 * URLs to local asset files. Callers reset the directories with the init methods and check
 * downloaded zips by name with zipExistence. They open cached assets with openLocalAsset, which
 * resolves the URL through getAssetFilePath. Other helpers copy streams to files, close streams
 * while swallowing errors, and resolve file and content URIs to filesystem paths.
 */
package com.welveza.xslwebview.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
    public static final String ZipDirName = "/zhenliaoquan/zip";
    public static final String AssetDirName = "/zhenliaoquan/asset";
    private static final String DiscussionCircleDirName = "/zhenliaoquan";

    /**
     * An existing directory is deleted together with its contents and is left absent; only a
     * missing one gets created.
     */
    public static void initZipDir(Context context) {
        String zipPath = getZipDirPath(context);
        File zipDir = new File(zipPath);
        if (zipDir.exists()) {
            recursionDeleteFile(zipDir);
        } else {
            zipDir.mkdirs();
        }
    }

    /**
     * Same reset rule as initZipDir, applied to the asset directory.
     */
    public static void initAssertDir(Context context) {

        String newZipPath = getAssetDirPath(context);
        File assetDir = new File(newZipPath);
        if (assetDir.exists()) {
            recursionDeleteFile(assetDir);
        } else {
            assetDir.mkdirs();
        }
    }

    public static String getZipDirPath(Context context) {

        // Gives <base dir>/zhenliaoquan/zip, the same suffix as ZipDirName.
        return BaseIOPlusUtils.getBaseFileDir(context) + DiscussionCircleDirName + "/zip";
    }

    public static String getAssetDirPath(Context context) {
        return BaseIOPlusUtils.getBaseFileDir(context) + DiscussionCircleDirName + "/asset";
    }

    /**
     * Returns null when no cached file exists at the mapped path, so callers must handle a missing
     * asset.
     */
    public static InputStream openLocalAsset(Context context, String path) {
        String assetPath = getAssetFilePath(context, path);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(assetPath);
        } catch (FileNotFoundException e) {
            Log.d(FileHelper.class.getSimpleName(), "no local asset");
        }
        return inputStream;
    }

    private static String getAssetFilePath(Context context, String originPath) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(originPath)) {
            return originPath;
        }
        // The cut starts right after the community host that URLHelper.isNotAssetURL tests. For
        // example, that host followed by /js/app.js gives /js/app.js, which is appended to the
        // asset directory.
        String relativePath = originPath.substring(originPath.lastIndexOf(URLHelper.QUAN_WELVEZA_COM) + URLHelper.QUAN_WELVEZA_COM.length());
        // A URL that ends right at the host yields an empty string, not the asset directory.
        if (TextUtils.isEmpty(relativePath)) {
            return relativePath;
        }
        return getAssetDirPath(context) + relativePath;
    }

    public static boolean zipExistence(Context context, String zipName) {
        // A zip name of "app" is checked at <zip dir>/app.zip.
        String zipPath = getZipDirPath(context) + "/" + zipName + ".zip";

        File zip;
        try {
            zip = new File(zipPath);
            boolean exists = zip.exists();
            if (exists == false) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean zipNotExistence(Context context, String zipName) {
        return !zipExistence(context, zipName);
    }

    /**
     * Deletes children before their directory, since a non-empty directory cannot be deleted; a
     * null listing is treated like an empty one.
     */
    private static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            } else {
                for (File childFile : files) {
                    recursionDeleteFile(childFile);
                }
                file.delete();
            }
        }
    }

    /**
     * Copies the stream into the file in 4096-byte reads, creating parent directories and the file
     * as needed. On an IOException the partial file is deleted. In every case the buffered streams
     * and the caller's input stream are all closed.
     */
    public static void write(InputStream is, String destFileName) {
        File destFile = new File(destFileName);
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            //noinspection ResultOfMethodCallIgnored
            if (!destFile.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.getParentFile().mkdirs();
            }
            if (!destFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.createNewFile();
            }

            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(new FileOutputStream(destFile));

            byte[] buf = new byte[4096];
            int len;

            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            destFile.delete();
        } finally {
            closeQuietly(bis);
            closeQuietly(bos);
            closeQuietly(is);
        }
    }

    /**
     * Null is ignored and close failures are only logged, so cleanup code never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(FileHelper.class.getSimpleName(), "closeError");
            }
        }
    }
    /**
     * Returns the path part for file or scheme-less URIs and the first row's media DATA column for
     * content URIs. It returns null for other schemes, a null URI, or an empty or column-less
     * query result.
     */
    public static String getRealFilePath(Context context , final Uri uri ) {
        if ( null == uri ) return null ;
        final String scheme = uri.getScheme() ;
        String data = null ;
        if ( scheme == null )
            data = uri.getPath() ;
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath() ;
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null ) ;
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index ) ;
                    }
                }
                cursor.close() ;
            }
        }
        return data ;
    }
}
