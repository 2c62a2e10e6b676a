/*
 * Collects file and media helpers: app storage directories, EXIF rotation, video thumbnails,
 * bitmap saving, fixed-size file creation and Base64 size measurement. readPictureDegree and
 * rotateBitmap pair up, the first giving the angle the second applies. getVideoThumbnail wraps
 * geVideoThumbnail, which tries up to three extraction methods before falling back to a bundled
 * image. Directory helpers write into the app-specific external files directory, optionally inside
 * a per-user subdirectory.
 */
package com.welveza.xslwebview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.qiniu.android.utils.StringUtils;
import com.welveza.xslwebview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件工具类
 */
public class FileUtils {


    /**
     * App-specific external storage; Android returns null here when that storage is unavailable.
     */
    public static File getBaseFileDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static File getBaseCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270; normal, mirrored
     * and unknown values give 0, as does a file that cannot be read.
     */
    public static int readPictureDegree(final String path) {
        int degree = 0;
        int orientation;
        try {
            final ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (final IOException e) {
            e.printStackTrace();
            return 0;
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    /**
     * Rotates about the bitmap's centre into a new bitmap and recycles the input, so the caller
     * must drop the original. An angle of 0 or a null bitmap is returned as is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegree) {
        if (rotationDegree == 0 || bitmap == null) {
            return bitmap;
        }
        final Matrix matrix = new Matrix();
        matrix.setRotate(rotationDegree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        final Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * A null or empty path counts as not existing.
     */
    public static boolean notExists(String filePath) {
        return StringUtils.isNullOrEmpty(filePath) || !(new File(filePath)).exists();
    }

    public static Bitmap geVideoThumbnail(Context context, String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("content://")) {
                Uri uri = Uri.parse(url);
                retriever.setDataSource(context, uri);
            } else {
                retriever.setDataSource(url);
            }
            // The time is in microseconds, so this asks for the sync frame nearest to one second.
            bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }

        ParcelFileDescriptor parcelFileDescriptor = null;

        // This second attempt, made only for non-content sources, opens the path as a read-only
        // file descriptor; the descriptor and retriever are released whatever happens.
        if (bitmap == null && !url.startsWith("content://")) {
            MediaMetadataRetriever descriptorRetriever = new MediaMetadataRetriever();
            try {
                parcelFileDescriptor = ParcelFileDescriptor.open(new File(url), ParcelFileDescriptor.MODE_READ_ONLY);
                descriptorRetriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                bitmap = descriptorRetriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    descriptorRetriever.release();
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                }
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Last attempt: on Android 10 and later it retries through createThumbnail, while earlier
        // versions use ThumbnailUtils at full-screen size.
        if (bitmap == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                bitmap = createThumbnail(context, url);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }
        }
        return bitmap;
    }

    /**
     * Falls back to the bundled default screenshot image when every extraction attempt returns
     * null.
     */
    public static Bitmap getVideoThumbnail(Context context, String url) {
        Bitmap bitmap = geVideoThumbnail(context, url);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_screenshot);
        }
        return bitmap;
    }

    /**
     * Reads the frame at 1000 microseconds, one millisecond in, from a content URI or from a file
     * path turned into a file URI; returns null on any failure.
     */
    public static Bitmap createThumbnail(Context context, String url) {
        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            Uri uri;
            if (url.startsWith("content://")) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.fromFile(new File(url));
            }
            retriever.setDataSource(context, uri);
            bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Ensures a .nomedia marker in the base directory so media scanners skip its files. It then
     * returns a per-user subdirectory when UserSystemUtil reports a logged-in user, else the base
     * directory itself.
     */
    public static File getExternalDirForRecord(Context context) {
        File file = new File(getBaseFileDir(context) + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (UserSystemUtil.hasUserLogin(context)) {
            return makeUserDir(context, UserSystemUtil.getCurrentUserId(context));
        }

        return getBaseFileDir(context);
    }

    public static File makeUserDir(Context context, String userId) {
        File file = new File(getBaseFileDir(context) + "/" + userId);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Writes JPEG at quality 85, replacing any existing file; errors are only printed.
     */
    public static void saveBitmap(Bitmap bitmap, String file) {
        File fileConvert = new File(file);
        try (FileOutputStream fOut = new FileOutputStream(fileConvert)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public enum FileUnit {
        KB, MB, GB
    }

    /**
     * The switch cases fall through, so each larger unit adds a further factor of 1024: 2 MB
     * becomes 2 × 1024 × 1024 = 2,097,152 bytes.
     */
    public static boolean createFile(String filePath, long size, FileUnit fileUnit) {
        //noinspection ConstantConditions
        switch (fileUnit) {
            case GB:
                size *= 1024;
            case MB:
                size *= 1024;
            case KB:
                size *= 1024;
        }
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            long _10MB = 10 * 1024 * 1024;
            long _1MB = 1024 * 1024;
            long _1KB = 1024;

            // Chunk size is the whole size up to 1 KB, 1 KB above that, 1 MB above 1 MB and 10 MB
            // above 10 MB. For 2,097,152 bytes that is 1 MB, giving two chunks and no remainder.
            long chunkSize = size > _1KB ? _1KB : size;
            chunkSize = size > _1MB ? _1MB : chunkSize;
            chunkSize = size > _10MB ? _10MB : chunkSize;
            long chunkNumber = size / chunkSize;
            long leftSize = size % chunkSize;
            // Opening the stream truncates the file, so the result is exactly size bytes.
            out = new FileOutputStream(file);
            FileChannel channel = out.getChannel();
            for (int i = 0; i < chunkNumber; i++) {
                ByteBuffer byteBuffer = ByteBuffer.allocate((int) chunkSize);
                // Newly allocated buffers are zero-filled, so the file holds only zero bytes.
                channel.write(byteBuffer);
            }

            if (leftSize != 0) {
                ByteBuffer byteBuffer = ByteBuffer.allocate((int) leftSize);
                channel.write(byteBuffer);
            }
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 将预览的图片暂存到文件中
     *
     * @return 暂存图片文件
     */
    public static File saveImageToTemp(Context context, Bitmap image, String imgName) {
        // Stored in the internal cache directory as PNG, where the quality value has no effect;
        // returns null if writing fails.
        File outFile = new File(FileUtils.getBaseCacheDir(context), imgName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            return outFile;
        } catch (IOException e) {
            Log.e("saveImageToTemp", "Error saving image to temp directory", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("saveImageToTemp", "Error closing file output stream", e);
                }
            }
        }
        return null;
    }
    /**
     * Decodes the whole string and returns the decoded byte count in MiB, so 1,572,864 bytes gives
     * 1.5; invalid Base64 makes decode throw IllegalArgumentException.
     */
    public static double getSizeByBase64(String base64Str){
        int size = android.util.Base64.decode(base64Str, android.util.Base64.DEFAULT).length;

        return size / (double) (1024*1024);
    }
}
