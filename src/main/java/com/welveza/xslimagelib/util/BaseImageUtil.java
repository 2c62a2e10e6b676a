/*
 * Static helpers that write bitmaps and bytes to disk or to the MediaStore, copy photos into the
 * public camera or pictures folder, carry selected EXIF tags across copies, and load or encode
 * bitmaps. An album copy goes through copyToAlbumManually, which copies the file, then calls
 * copyExif, then asks the media scanner to index the new file. Some writers recycle or scale the
 * bitmap they are given, so callers must check each method's ownership rule before reusing a
 * bitmap. No state is shared between calls, and new file names come from the current time in
 * milliseconds.
 */
package com.welveza.xslimagelib.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseImageUtil {

    /**
     * Asks the media scanner, by broadcast, to index the file so it appears in gallery apps. Any
     * Throwable while building or sending the intent is printed and returns false, and true only
     * means the broadcast was sent.
     */
    private static boolean notifyScanFile(Context context, String filePath) {
        try {
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(filePath));
            scannerIntent.setData(uri);
            context.sendBroadcast(scannerIntent);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Android 10以上保存图片
     *
     * @param context
     * @param bitmap
     * @param imgCallBack
     */
    public static void saveImageUp29(final Context context, Bitmap bitmap, SaveImgCallBack imgCallBack) {


        ContentValues contentValues = new ContentValues();

        //告诉系统将图片存储到哪
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // Only FileNotFoundException is caught, and fail() is called in that case.
        try {
            //写内容
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri, "rw");
            //input: 输入的sourceBitmap,
            // format代表图片格式, quality:代表0-100的图片存储质量, stream:代表图片要写入的输出流
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // The stream is closed before the callback fires, so a listener that reads the image
            // sees the finished file. Quality 100 keeps JPEG loss as low as the encoder allows.
            BaseIOPlusUtils.closeQuietly(outputStream);
            // compress returns false when the bitmap could not be written, and the caller gets
            // that as fail() rather than as an exception.
            if (saved) {
                Log.e("保存成功", "success");
                imgCallBack.success();
            } else {
                Log.e("保存失败", "fail");
                imgCallBack.fail();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            imgCallBack.fail();
        }
    }

    /**
     * Copies a file into the public DCIM/Camera folder, or into the public Pictures folder when
     * that folder is missing, and keeps the EXIF data. The new name is the current time in
     * milliseconds plus .jpg. Returns false if the copy fails. EXIF errors do not change the
     * result.
     */
    public static boolean copyToAlbumManually(Context context, String originPath) {
        // DCIM/Camera is tried first. The path is built as a string, so the trailing slash lets
        // the file name be appended directly.
        String newDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
        File dcimFile = new File(newDir);
        // Falls back when Camera is missing or is a plain file. The Pictures folder itself is
        // neither created nor checked here.
        if (!dcimFile.exists() || !dcimFile.isDirectory()) {
            newDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
        }
        // The name is <millis>.jpg, so two copies made in the same millisecond get the same path.
        String newPath = newDir + System.currentTimeMillis() + ".jpg";

        if (FileUtils.copyFile(new File(originPath), new File(newPath))) {
            // EXIF is written onto the copy before the scan request, so the scanner indexes the
            // final metadata. copyExif swallows its own errors.
            copyExif(originPath, newPath);
            // After a successful copy, the result is the outcome of the broadcast, so false can
            // also mean the copy exists but the scan request failed.
            return notifyScanFile(context, newPath);
        }
        return false;
    }

    /**
     * Opens EXIF on the destination, copies a fixed set of tags from oldExif when they are
     * present, stamps the capture and digitized times with the current local time, and saves. Any
     * IOException from opening or saving goes to the caller. Tags not named here keep whatever the
     * destination already had.
     */
    public static void updateExifExceptDate(ExifInterface oldExif, String dstImagePath) throws IOException {
        final ExifInterface newExif = new ExifInterface(dstImagePath);

        // for API Level 11 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The SDK checks gate tags by API level. Each tag is copied only when the source has a
            // value, so a missing tag never overwrites the destination with null.
            if (oldExif.getAttribute(ExifInterface.TAG_F_NUMBER) != null) {
                newExif.setAttribute(ExifInterface.TAG_F_NUMBER, oldExif.getAttribute(ExifInterface.TAG_F_NUMBER));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
                newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) != null) {
                newExif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, oldExif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
            }
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.FROYO){
            if (oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) != null) {
                newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
            }
            if (oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) != null) {
                newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, oldExif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
            }
            if(oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)!=null){
                newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,""+oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
            }
        }
        // The pattern gives the colon-separated EXIF form year:month:day hour:minute:second. Each
        // line builds its own Date, so the two stamps can differ by a second at a boundary.
        newExif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINESE).format(new Date()));
        newExif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",Locale.CHINESE).format(new Date()));
        // This runs after the copy above, so the GPS date stamp always ends up as today's date,
        // whatever the source held.
        newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, new SimpleDateFormat("yyyy:MM:dd", Locale.CHINESE).format(new Date()));

        if (oldExif.getAttribute(ExifInterface.TAG_FLASH) != null) {
            newExif.setAttribute(ExifInterface.TAG_FLASH, oldExif.getAttribute(ExifInterface.TAG_FLASH));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null) {
            newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        }
        // Both dimension tags are written as the literal 200, not taken from the source or from
        // the image.
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "200");
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "200");
        if (oldExif.getAttribute(ExifInterface.TAG_MAKE) != null) {
            newExif.setAttribute(ExifInterface.TAG_MAKE, oldExif.getAttribute(ExifInterface.TAG_MAKE));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_MODEL) != null) {
            newExif.setAttribute(ExifInterface.TAG_MODEL, oldExif.getAttribute(ExifInterface.TAG_MODEL));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION, oldExif.getAttribute(ExifInterface.TAG_ORIENTATION));
        }
        if (oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
            newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
        }
        // Nothing reaches the file until this call; each setAttribute above only changes the
        // in-memory copy.
        newExif.saveAttributes();
    }

    /**
     * Reads EXIF from the original and writes it onto the copy. Any failure is printed and
     * dropped, so callers cannot tell whether the tags were copied.
     */
    public static void copyExif(String originPath, String newPath) {
        try {
            ExifInterface oldExif = new ExifInterface(originPath);
            updateExifExceptDate(oldExif, newPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or truncates the file and writes the whole array. Write errors reach the caller, and
     * the stream is closed quietly either way.
     */
    public static void saveByteArrayToFile(String filePath, byte[] byteArray)
            throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            fos.write(byteArray);
            fos.flush();
        } finally {
            BaseIOPlusUtils.closeQuietly(fos);
        }
    }

    /**
     * Overwrites filePath with a JPEG at the given quality (0 to 100). It always recycles the
     * bitmap afterwards, even on failure, so the caller must not draw or reuse it. Errors are
     * printed, not reported.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            // An explicit close lets a failing close land in the catch. The closeQuietly in
            // finally covers the paths where the exception came earlier.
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
     * Saves at quality 100 and, like the three-argument form, recycles the bitmap.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        saveBitmap(bitmap, filePath, 100);
    }

    /**
     * Builds a path such as <record dir>/<millis>.jpg without creating the file. The directory
     * itself is created through getExternalDirForRecord.
     */
    public static String getNormalImageFileName(Context context) {
        String fileName = System.currentTimeMillis() + ".jpg";
        return getExternalDirForRecord(context) + "/" + fileName;
    }

    public static File getExternalDirForRecord(Context context) {
        // The .nomedia marker keeps the media scanner from listing images in this base folder and
        // its subfolders. A failed create is printed and ignored.
        File noMediaFile = new File(BaseIOPlusUtils.getBaseFileDir(context) + "/.nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Logged-in users get their own subfolder named by user id, so each user's records stay
        // apart. The result of mkdirs is not checked.
        if (UserSystemUtil.hasUserLogin(context)) {
            File userDir = new File(BaseIOPlusUtils.getBaseFileDir(context), UserSystemUtil.getCurrentUserId(context));
            userDir.mkdirs();
            return userDir;
        }
        return new File(BaseIOPlusUtils.getBaseFileDir(context));
    }

    /**
     * Encodes as JPEG at quality 90 (20 + 70) and returns Base64 with the DEFAULT flag, which
     * inserts line breaks into long output. The bitmap is not recycled.
     */
    public static String bitmapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 20 + 70, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap getLocalBitmap(String imgPath) {
        imgPath = imgPath.replace("file://", "");
        File file = new File(imgPath);
        if (file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at half the width and half the height, a quarter of the pixels, in
                // RGB_565 at two bytes per pixel, to cut memory; a 4000x3000 photo comes back as
                // 2000x1500. Returns null for a missing file or a failed decode.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inInputShareable = true;
                options.inPurgeable = true;
                return BitmapFactory.decodeFile(imgPath, options);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    /**
     * Writes a JPEG at quality 80 of the bitmap scaled to at most 800 pixels wide, keeping its
     * aspect ratio, and creates parent folders as needed. Returns false if any step throws. The
     * source bitmap is never recycled here.
     */
    public static boolean saveToOriginBitmap(Bitmap sourceBitmap, String path) {
        boolean fSuccess = true;
        File currentFile = new File(path);
        FileOutputStream out_Album = null;
        try {
            if (!currentFile.exists()) {
                try {
                    File parentFile = currentFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            currentFile.createNewFile();
            // 写入图片
            out_Album = new FileOutputStream(currentFile);
            int newWidth = 800;
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            // This is the height for an 800 width at the same ratio, truncated: 1600x1200 gives
            // 600, and 1000x333 gives 266.
            int newHeight = (int) (newWidth * 1.0 * height * 1.0 / width * 1.0);
            // Truncation can leave the new ratio off by a pixel, and the two branches shrink
            // whichever side is too long. For 1000x333, 1000*266 < 333*800, so the width is
            // recomputed to 798.
            if (width * newHeight > height * newWidth) {
                newHeight = (int) (height * newWidth / (double) width);
            } else if (width * newHeight < height * newWidth) {
                newWidth = (int) (width * newHeight / (double) height);
            }
            // Sources narrower than 800 keep their own size rather than being enlarged; for
            // example, 400x300 first becomes 800x600 and is then reset to 400x300.
            if (newWidth > width && newHeight > height) {
                newWidth = width;
                newHeight = height;
            }

            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postScale((float) newWidth / width, (float) newHeight / height);
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    width, height, matrix, true);
            bitmap.compress(Bitmap.CompressFormat.JPEG,
                    80, out_Album);

            out_Album.flush();
            out_Album.close();
            // createBitmap can hand back the source itself when no scaling is needed, and the
            // caller still owns the source, so only a separate scaled copy is recycled.
            if (bitmap != sourceBitmap) {
                bitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            fSuccess = false;
            e.printStackTrace();
        } finally {
            BaseIOPlusUtils.closeQuietly(out_Album);
        }
        return fSuccess;
    }

    /**
     * Result callback for saveImageUp29: success() after the JPEG is written, fail() when
     * compression fails or the stream cannot be opened.
     */
    public interface SaveImgCallBack {
        void success();

        void fail();
    }

}
