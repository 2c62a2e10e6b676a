/*
 * Static helpers that save, copy, scale and Base64-encode JPEG images, with no shared state
 * between calls. copyToAlbumManually copies a file into DCIM/Camera, or Pictures if that is
 * missing, then carries EXIF tags across through copyExif and updateExifExceptDate, and finally
 * asks the media scanner to index the copy. saveBitmap and saveToOriginBitmap write bitmaps as
 * JPEG, the second scaling down to a width of at most 800. The encoding path runs from
 * encodeBase64FileByCompress through optional Luban compression to encodeBase64File and
 * bitmapToBase64, which decode, JPEG-compress and Base64-encode.
 */
package com.welveza.mediaX.takePhoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.welveza.mediaX.compress.Luban;
import com.welveza.mediaX.entity.LocalMedia;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseImageUtil {

    /**
     * Only broadcasts the scan request and does not wait for the scan; true means the broadcast
     * was sent, false means building or sending the intent threw.
     */
    private static boolean notifyScanFile(final Context ctx, final String finalPath) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            sendIntent.setData(Uri.fromFile(new File(finalPath)));
            ctx.sendBroadcast(sendIntent);
            return true;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 复制一份图片到相册目录, 并通知媒体扫描
     *
     * @param ctx
     * @param fromPath
     * @return
     */
    public static boolean copyToAlbumManually(Context ctx, String fromPath) {
        String ablumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
        File albumDir = new File(ablumPath);
        if (!albumDir.exists() || !albumDir.isDirectory()) {
            // Falls back to the public Pictures dir when DCIM/Camera is missing or is not a
            // directory.
            ablumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
        }
        // The copy is named by the current time in milliseconds, so the source file name is not
        // kept.
        final String finalPath = ablumPath + System.currentTimeMillis() + ".jpg";
        // EXIF errors are swallowed inside copyExif, so the result depends only on the file copy
        // and the scan broadcast.
        if (FileUtils.copyFile(new File(fromPath), new File(finalPath))) {
            //copy exif
            BaseImageUtil.copyExif(fromPath, finalPath);
            return BaseImageUtil.notifyScanFile(ctx, finalPath);
        } else {
            return false;
        }
    }

    /**
     * Reads tags from oldexif and writes them into the file at path, copying each tag only when
     * the old value is non-null so absent tags are not blanked. The date-time tags are set to the
     * current time instead of being copied. Throws IOException when the file at path cannot be
     * opened or saved as EXIF.
     */
    public static void updateExifExceptDate(ExifInterface oldexif, String path) throws IOException {
        ExifInterface newexif = new ExifInterface(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (oldexif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                newexif.setAttribute(ExifInterface.TAG_F_NUMBER, oldexif.getAttribute(ExifInterface.TAG_F_NUMBER));
            }
            if (oldexif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                newexif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldexif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            }
            if (oldexif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                newexif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldexif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
            }

            if (oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldexif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (oldexif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                newexif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldexif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            }

            if (oldexif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldexif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            }

            if (oldexif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldexif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
            }

            if (oldexif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null) {
                newexif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, oldexif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) + "");
            }
        }
        // This pattern is the EXIF date-time layout, formatted in the device's default time zone.
        SimpleDateFormat dataformat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.CHINESE);
        newexif.setAttribute(ExifInterface.TAG_DATETIME, dataformat.format(new Date()));
        newexif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, dataformat.format(new Date()));
        // Overwrites any GPS date stamp copied above with today's date.
        newexif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, new SimpleDateFormat("yyyy:MM:dd", java.util.Locale.CHINESE).format(new Date()));
        if (oldexif.getAttribute(ExifInterface.TAG_FLASH) != null) {
            newexif.setAttribute(ExifInterface.TAG_FLASH, oldexif.getAttribute(ExifInterface.TAG_FLASH));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            newexif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            newexif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            newexif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            newexif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        }

        // Decodes only the header of the new file, so the size tags describe the written image,
        // not the old one; if decoding fails, outWidth stays non-positive and both tags are
        // skipped.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            newexif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(bounds.outHeight));
            newexif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(bounds.outWidth));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_MAKE) != null) {
            newexif.setAttribute(ExifInterface.TAG_MAKE, oldexif.getAttribute(ExifInterface.TAG_MAKE));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_MODEL) != null) {
            newexif.setAttribute(ExifInterface.TAG_MODEL, oldexif.getAttribute(ExifInterface.TAG_MODEL));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            newexif.setAttribute(ExifInterface.TAG_ORIENTATION, oldexif.getAttribute(ExifInterface.TAG_ORIENTATION));
        }

        if (oldexif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            newexif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldexif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        }

        // Nothing reaches the file until this call rewrites its EXIF block.
        newexif.saveAttributes();
    }

    /**
     * Any failure, including an unreadable source or a target without EXIF support, is printed and
     * ignored, leaving the target without copied tags.
     */
    public static void copyExif(String oldPath, String newPath) {
        try {
            updateExifExceptDate(new ExifInterface(oldPath), newPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing file; open and write errors propagate to the caller, but the stream is
     * closed in every case.
     */
    public static void saveByteArrayToFile(String fileName, byte[] data) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } finally {
            BaseIOPlusUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * q is the JPEG quality from 0 to 100. The bitmap is always recycled afterwards, even on
     * failure, so callers must not use it again; errors are printed, not thrown.
     */
    public static void saveBitmap(Bitmap bitmap, String fullPath, int q) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullPath, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BaseIOPlusUtils.closeQuietly(fos);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Saves at the highest JPEG quality.
     */
    public static void saveBitmap(Bitmap bitmap, String fullPath) {
        saveBitmap(bitmap, fullPath, 100);
    }

    /**
     * Uses JPEG quality 90; Base64.DEFAULT inserts line breaks into the output string.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null for a missing file or a failed decode. inSampleSize 2 halves each side, so a
     * 4000x3000 photo loads as 2000x1500, and RGB_565 uses 2 bytes per pixel.
     */
    public static Bitmap getLocalBitmap(String fullPath) {
        fullPath = fullPath.replace("file://", "");
        File file = new File(fullPath);
        if (!file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 2;
            op.inJustDecodeBounds = false;
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inInputShareable = true;
            op.inPurgeable = true;
            return BitmapFactory.decodeFile(fullPath, op);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes a JPEG at quality 80, scaled to a width near 800 while keeping the aspect ratio.
     * Images smaller than that on both sides keep their size. Missing parent folders are created
     * first. The input bitmap is not recycled. Returns false when any Exception occurs.
     */
    public static boolean saveToOriginBitmap(Bitmap bitmap, String path) {
        boolean flag = true;
        FileOutputStream fileOutputStream = null;
        File file = new File(path);
        try {
            if (!file.exists()) {
                try {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int needWidth = 800;
            // For 1600x1200 this gives 800*1200/1600 = 600, a scale of 0.5 on both axes.
            int needHeight = (int) (needWidth * 1.0 * bitmapHeight * 1.0 / bitmapWidth * 1.0);
            // 交叉相乘比较目标尺寸与原图的长宽比
            double widthByNeedHeight = bitmapWidth * needHeight;
            double heightByNeedWidth = bitmapHeight * needWidth;
            // Truncating needHeight can upset the ratio. For 1000x333, needHeight = 266, so
            // 1000*266 = 266000 is less than 333*800 = 266400, and the else branch trims needWidth
            // to 266000/333 = 798.
            if (widthByNeedHeight > heightByNeedWidth) {//按需求，维持长宽比不变需要修改 needHeight
                needHeight = (int) (heightByNeedWidth / bitmapWidth);
            } else if (widthByNeedHeight < heightByNeedWidth) {//按需求，维持长宽比不变需要修改 needWidth
                needWidth = (int) (widthByNeedHeight / bitmapHeight);
            }
            // For 400x300 the target 800x600 exceeds both sides, so the size stays 400x300 and the
            // image is not enlarged.
            if (needWidth > bitmapWidth && needHeight > bitmapHeight) {
                needWidth = bitmapWidth;
                needHeight = bitmapHeight;
            }
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postScale(needWidth * 1f / bitmapWidth, needHeight * 1f / bitmapHeight);
            // With a scale of 1 on both axes the matrix is the identity, and createBitmap may
            // return the source itself; the check below keeps the caller's bitmap from being
            // recycled.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (newBitmap != bitmap) {
                newBitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            // Also when scaling runs out of memory, which no Exception catch sees.
            BaseIOPlusUtils.closeQuietly(fileOutputStream);
        }
        return flag;
    }

    /**
     * Returns null for a null bitmap or an IOException. Closing a ByteArrayOutputStream does not
     * stop toByteArray from working, so the bytes are read after close.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when the file cannot be decoded, because decodeFile then yields null, or when
     * anything throws.
     */
    public static String encodeBase64File(String path, int quality, BitmapFactory.Options options) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmapToBase64(bitmap, quality);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Decodes at half width and half height and encodes at quality 100.
     */
    public static String encodeBase64File(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;
        return encodeBase64File(path, 100, options);
    }

    /**
     * Files shorter than bytesSize bytes are encoded directly. Larger ones are first compressed by
     * Luban into the cache directory and the first output file is encoded; if compression throws
     * IOException, the original is encoded at quality 90 instead. Every branch decodes at half
     * size because of inSampleSize 2.
     */
    public static String encodeBase64FileByCompress(Context context, String path, int bytesSize) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;
        if (file.length() < bytesSize) {
            return encodeBase64File(file.getAbsolutePath(), 100, options);
        }

        // Luban takes a list of LocalMedia, so the single path is wrapped in a one-element list.
        LocalMedia localMedia = new LocalMedia();
        localMedia.setPath(path);
        List<LocalMedia> list = new ArrayList<>();
        list.add(localMedia);
        File result = null;
        String cachePath = getLuBanPath(context);
        try {
            List<File> files = Luban.with(context)
                    .setTargetDir(cachePath)
                    .ignoreBy(bytesSize)
                    .loadLocalMedia(list).get();
            result = files.get(0);
        } catch (IOException e) {
            e.printStackTrace();
            return encodeBase64File(path, 90, options);
        }
        return encodeBase64File(result.getAbsolutePath(), 100, options);
    }

    /**
     * 自定义压缩存储地址
     */
    public static String getLuBanPath(Context context) {
        // mkdirs also returns false when the folder already exists, so its result is ignored and
        // the path, ending in a slash, is returned either way.
        String path = BaseIOPlusUtils.getBaseFileDir(context) + "/Luban/image/";
        if (new File(path).mkdirs()) {

        }
        return path;
    }
}
