/*
 * Static helpers for photo files: publishing an image to the device gallery, downsampling large
 * JPEGs in place, cutting square thumbnails, rotating and saving bitmaps, and carrying EXIF tags
 * from a source file to a re-encoded copy. Bitmap.compress writes no EXIF, so the gallery and
 * compression paths read the old tags first and write them back through updateExif afterwards.
 * Several methods recycle the bitmap they are given, so a caller must not draw or reuse it after
 * passing it in. Errors from decoding, encoding and EXIF access are mostly caught and printed,
 * surfacing as false, null or no file rather than as exceptions.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obleren.base.utils.io.BaseIOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理类
 */

public class BaseImageUtil {
    public BaseImageUtil() {
    }

    /**
     * Publishes the file at filePath to the gallery, first through the media store and otherwise
     * by copying it into a camera or pictures folder. Returns true once the media store copy's
     * path is found, and false when that path cannot be resolved.
     */
    public static boolean addBitmapToAlbum(Context context, String filePath) {
        String newUrl = null;

        try {
            // Inserts the file with empty title and description and returns the new content URI as
            // a string, or null when the insert fails.
            newUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, "", "");
        } catch (Throwable e) {
            // Any error from the media store insert is handled by the manual copy instead of being
            // reported.
            return copyToAlbumManually(context, filePath);
        }

        if(newUrl == null) {
            return copyToAlbumManually(context, filePath);
        } else {
            String newPath = null;

            try {
                // The real file path is needed so EXIF can be written to it and the scanner told
                // about it; a null cursor throws here and is caught, leaving newPath null.
                newPath = getFilePathByContentResolver(context, Uri.parse(newUrl));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(newPath == null) {
                return false;
            } else {
                // Copies the source's EXIF onto the stored copy before the scan broadcast, so the
                // scanner reads the final tags.
                copyExif(filePath, newPath);
                notifyScanFile(context, newPath);
                // Returns true whatever notifyScanFile reports.
                return true;
            }
        }
    }

    /**
     * Broadcasts MEDIA_SCANNER_SCAN_FILE with a file URI so the gallery indexes the new image.
     * Returns false only when building or sending the intent throws.
     */
    private static boolean notifyScanFile(Context context, String filePath) {
        try {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(filePath)));
            context.sendBroadcast(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the file into DCIM/Camera when that directory exists, and otherwise into the Pictures
     * root, under a millisecond-timestamp name. The result is false when the copy fails, and
     * otherwise the scan broadcast's result.
     */
    public static boolean copyToAlbumManually(Context context, String filePath) {
        String imagePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
        File externalStorageDirectory = new File(imagePath);
        // The Camera folder is used only when it exists and is a directory; the Pictures path is
        // not checked or created here.
        if(!externalStorageDirectory.exists() || !externalStorageDirectory.isDirectory()) {
            imagePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/";
        }

        imagePath = imagePath + System.currentTimeMillis() + ".jpg";
        // EXIF is copied and the scan sent only after the byte copy reports success.
        if(FileUtils.copyFile(new File(filePath), new File(imagePath))) {
            copyExif(filePath, imagePath);
            return notifyScanFile(context, imagePath);
        } else {
            return false;
        }
    }

    /**
     * Reads the "_data" column of the row behind uri. Returns null for a null uri, for a result
     * that is not exactly one row, or for a missing column. Throws IllegalArgumentException when
     * the query returns no cursor at all.
     */
    private static String getFilePathByContentResolver(Context context, Uri uri) {
        if(null == uri) {
            return null;
        } else {
            String filePath = null;
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            if(null == c) {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            } else {
                try {
                    if(c.getCount() == 1 && c.moveToFirst()) {
                        filePath = c.getString(c.getColumnIndexOrThrow("_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path once it has been obtained, including when
                    // reading the column fails.
                    c.close();
                }

                return filePath;
            }
        }
    }


    /**
     * Width in pixels of the default display as currently reported, so the value swaps with
     * getHeight when the screen rotates.
     */
    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * Picks a decode sample size from the bounds already filled in options. Landscape images
     * divide height by reqHeight, portrait ones width by reqWidth, rounding up. Example: 4032x3024
     * against 1080x1920 gives ceil(3024/1920)=2; 3024x4032 gives ceil(3024/1080)=3. Returns 1 when
     * both sides already fit. The decoder may round a value that is not a power of two down.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Entered when either side exceeds its limit, even if the side used in the division below
        // is the one that fits.
        if(height > reqHeight || width > reqWidth) {
            if(width > height) {
                inSampleSize = (int)Math.ceil((double)((float)height / (float)reqHeight));
            } else {
                inSampleSize = (int)Math.ceil((double)((float)width / (float)reqWidth));
            }
        }

        return inSampleSize;
    }

    /**
     * Returns a new rotated bitmap and recycles the input, so the caller must switch to the
     * returned one; with rotation 0 the same object comes back untouched.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        if(rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate((float)rotation);
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return resultBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Writes bm as JPEG at the given quality, replacing any existing file at filePath. The bitmap
     * is recycled in the finally block whether or not the write succeeds, so the caller gives it
     * up by calling this.
     */
    public static void saveBitmap(Bitmap bm, String filePath, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath, false);
            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the bitmap is recycled, so the encoder has finished with
            // the pixels.
            BaseIOUtils.closeQuietly(fos);
            if(bm != null && !bm.isRecycled()) {
                bm.recycle();
            }

        }

    }

    /**
     * Copies only tags that are present in the old EXIF. ImageLength and ImageWidth are written
     * from the new file's decoded pixel size. Nothing reaches the file until saveAttributes
     * runs at the end.
     */
    public static void updateExif(ExifInterface old, String newFilePath) throws IOException {
        ExifInterface newExif = new ExifInterface(newFilePath);
        // Each API-level block copies its tags only on that level or newer; on older systems those
        // tags are skipped and left as the new file has them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(old.getAttribute("FNumber") != null) {
                newExif.setAttribute("FNumber", old.getAttribute("FNumber"));
            }

            if(old.getAttribute("ExposureTime") != null) {
                newExif.setAttribute("ExposureTime", old.getAttribute("ExposureTime"));
            }

            if(old.getAttribute("ISOSpeedRatings") != null) {
                newExif.setAttribute("ISOSpeedRatings", old.getAttribute("ISOSpeedRatings"));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if(old.getAttribute("GPSAltitude") != null) {
                newExif.setAttribute("GPSAltitude", old.getAttribute("GPSAltitude"));
            }

            if(old.getAttribute("GPSAltitudeRef") != null) {
                newExif.setAttribute("GPSAltitudeRef", old.getAttribute("GPSAltitudeRef"));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if(old.getAttribute("FocalLength") != null) {
                newExif.setAttribute("FocalLength", old.getAttribute("FocalLength"));
            }

            if(old.getAttribute("GPSDateStamp") != null) {
                newExif.setAttribute("GPSDateStamp", old.getAttribute("GPSDateStamp"));
            }

            if(old.getAttribute("GPSProcessingMethod") != null) {
                newExif.setAttribute("GPSProcessingMethod", old.getAttribute("GPSProcessingMethod"));
            }

            if(old.getAttribute("GPSTimeStamp") != null) {
                newExif.setAttribute("GPSTimeStamp", "" + old.getAttribute("GPSTimeStamp"));
            }
        }

        if(old.getAttribute("DateTime") != null) {
            newExif.setAttribute("DateTime", old.getAttribute("DateTime"));
        }

        if(old.getAttribute("Flash") != null) {
            newExif.setAttribute("Flash", old.getAttribute("Flash"));
        }

        if(old.getAttribute("GPSLatitude") != null) {
            newExif.setAttribute("GPSLatitude", old.getAttribute("GPSLatitude"));
        }

        if(old.getAttribute("GPSLatitudeRef") != null) {
            newExif.setAttribute("GPSLatitudeRef", old.getAttribute("GPSLatitudeRef"));
        }

        if(old.getAttribute("GPSLongitude") != null) {
            newExif.setAttribute("GPSLongitude", old.getAttribute("GPSLongitude"));
        }

        if(old.getAttribute("GPSLongitudeRef") != null) {
            newExif.setAttribute("GPSLongitudeRef", old.getAttribute("GPSLongitudeRef"));
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newFilePath, bounds);
        // When the new file cannot be decoded, bounds stay at zero and the new file keeps its own
        // size tags.
        if(bounds.outWidth > 0 && bounds.outHeight > 0) {
            newExif.setAttribute("ImageLength", String.valueOf(bounds.outHeight));
            newExif.setAttribute("ImageWidth", String.valueOf(bounds.outWidth));
        }
        if(old.getAttribute("Make") != null) {
            newExif.setAttribute("Make", old.getAttribute("Make"));
        }

        if(old.getAttribute("Model") != null) {
            newExif.setAttribute("Model", old.getAttribute("Model"));
        }

        // Orientation is copied as-is, so this is correct only when the new pixels were not
        // rotated relative to the old ones.
        if(old.getAttribute("Orientation") != null) {
            newExif.setAttribute("Orientation", old.getAttribute("Orientation"));
        }

        if(old.getAttribute("WhiteBalance") != null) {
            newExif.setAttribute("WhiteBalance", old.getAttribute("WhiteBalance"));
        }

        newExif.saveAttributes();
    }

    /**
     * Copies EXIF from oldPath onto newPath and swallows any error, including an unreadable
     * source, so callers carry on with a file that may lack the tags.
     */
    public static void copyExif(String oldPath, String newPath) {
        try {
            ExifInterface oldExif = new ExifInterface(oldPath);
            updateExif(oldExif, newPath);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves at JPEG quality 100 and, through the other overload, recycles bitmap afterwards.
     */
    public static void saveBitmap(String fileFullPath, Bitmap bitmap) {
        saveBitmap(bitmap, fileFullPath, 100);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90, 8 gives 270.
     * Mirrored values, a missing tag and an unreadable file all give 0.
     */
    public static int getExifOrientation(String filepath) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            ;
        }

        int orientation = -1;
        if(exif != null) {
            orientation = exif.getAttributeInt("Orientation", -1);
            if(orientation != -1) {
                switch(orientation) {
                    case 3:
                        return 180;
                    case 4:
                    case 5:
                    case 7:
                    default:
                        break;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                }
            }
        }

        return 0;
    }

    /**
     * 将字节码数据转存为文件，以便写入本地存储空间
     *
     * @param fileName
     * 文件路径
     * @param arrayByte
     * 要写入的字节数据
     * @throws IOException
     */
    public static void saveByteArrayToFile(String fileName, byte[] arrayByte) throws IOException {
        // Replaces any existing file; unlike most helpers here it lets write errors propagate,
        // after the stream has been closed.
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(arrayByte);
            fileOutputStream.flush();
        } finally {
            BaseIOUtils.closeQuietly(fileOutputStream);
        }
    }
    /**
     * 获取文件大小
     *
     * @return 以M为单位的float值
     */
    public static float getFileStorageSize(String filePath) {
        File file;
        // Stays 1 only when an exception occurs, for example the NullPointerException from a null
        // path; a missing file has length 0 and yields 0.
        float ret = 1;
        try {
            file = new File(filePath);
            // Bytes divided by 1024 twice: 5,242,880 bytes gives 5.0.
            ret = file.length() / 1024f / 1024f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Builds a millisecond-timestamp .jpg path inside the directory returned by
     * BaseIOUtils.getExternalDirForRecord.
     */
    public static String getNormalImageFileName() {
        String fileName = System.currentTimeMillis() + ".jpg";
        return BaseIOUtils.getExternalDirForRecord().toString() + "/" + fileName;
    }



    /**
     * 压缩保存图片
     *
     * @param srcFileName
     * 原图地址
     * @param maxSize
     * 当前允许保存的最大图片大小m
     */
    public static String CompressAndSaveBitmap(String srcFileName, int maxSize) {
        // Overwrites srcFileName with a downsampled copy when it is larger than maxSize megabytes,
        // then restores its EXIF. Returns the same path when compressed or already small enough,
        // and null when decoding yields nothing or any step throws.
        Bitmap tempBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            float fileSize = getFileStorageSize(srcFileName);
            // Float size against the int limit: 10.4 with maxSize 10 is compressed, exactly 10.0
            // is not.
            if (fileSize > maxSize) {
                // 压缩文件使得大小在可控范围内
                ExifInterface oldExif = new ExifInterface(srcFileName);
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set the decoder returns null and only fills outWidth and
                // outHeight, which calculateInSampleSize reads.
                tempBitmap = BitmapFactory.decodeFile(srcFileName, options);
                int thumbnailWidth = 1080, thumbnailHeight = 1920;
                // Example: a 4032x3024 photo gets size 2 and decodes to 2016x1512.
                options.inSampleSize = calculateInSampleSize(options, thumbnailWidth, thumbnailHeight);
                options.inJustDecodeBounds = false;
                tempBitmap = BitmapFactory.decodeFile(srcFileName, options);
                if (tempBitmap == null) {
                    return null;
                }

                // saveBitmap recycles tempBitmap, and it writes over the source file itself.
                saveBitmap(tempBitmap, srcFileName, 100);
                // Writing the old orientation back is right here because the decoded pixels were
                // not rotated.
                updateExif(oldExif, srcFileName);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
            return null;
        } finally {
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }
        return srcFileName;
    }

    /**
     * Writes a newWidth x newHeight JPEG thumbnail of srcFileName to savePath. The image is
     * decoded at quarter size, center-cropped to a square, scaled, then rotated by the EXIF
     * orientation. Any failure, such as an undecodable file making newBM null, is caught and
     * leaves nothing written.
     */
    public static void generateThumbnail(String savePath, String srcFileName, int newWidth, int newHeight) {
        Bitmap newBM = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Fixed quarter-size decode regardless of the source size: 4000x3000 decodes to
            // 1000x750.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            newBM = BitmapFactory.decodeFile(srcFileName, options);
            // 得到新图片的宽，高
            int width = newBM.getWidth();
            int height = newBM.getHeight();
            int cropSize = height > width ? width : height;
            // 强制长宽一样的 Center_Crop
            newBM = Bitmap.createBitmap(newBM, height > width ? 0 : (width - height) / 2, height > width ? (height - width) / 2 : 0, cropSize, cropSize, null, false);
            width = newBM.getWidth();
            height = newBM.getHeight();
            // 计算缩放比例

            float scaleWidth = ((float) newWidth / width);
            // Square input makes both factors use the same side, so 750 to a 200x200 thumbnail
            // scales by about 0.267 on both axes.
            float scaleHeight = ((float) newHeight / height);

            // 取得想要缩放的matrix参数

            Matrix matrix = new Matrix();

            matrix.postScale(scaleWidth, scaleHeight);
            int rotation = getExifOrientation(srcFileName);
            if (rotation != 0) {
                // The rotation is applied to the pixels here, because the saved thumbnail gets no
                // EXIF tags.
                matrix.postRotate(rotation);
            }
            // 得到新的图片

            newBM = Bitmap.createBitmap(newBM, 0, 0, width, height, matrix, true);

            // Quality 100, and the bitmap is recycled by saveBitmap.
            saveBitmap(savePath, newBM);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (newBM != null) {
                newBM.recycle();
            }
        }
    }
    public static final int MAX_SIZE = 10;
    /**
     * Bitmap 转 String
     *
     * @return String
     */
    public static String bitmapToString(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT wraps the output with line breaks, so a receiver must accept or strip
        // newlines.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

}
