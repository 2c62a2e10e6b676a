package com.drarorel.dossier.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.drarorel.dossier.sync.XslExecutors;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.imageloader.UriScheme;
import com.welveza.imageloader.XSLImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of the records: file names in the record folder, the local ".xsl_jpg" names of
 * downloaded pictures, thumbnails, compression, rotation, the album, and avatars.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";
    /** Pictures above this size (in bytes) are compressed before upload. */
    private static final long COMPRESS_THRESHOLD = 1024 * 1024;
    private static final int MAX_SIDE = 1920;

    // ---- names ----

    /** A new picture file in the record folder. */
    public static String getImageFileName() {
        return IOUtils.getExternalDirForRecord() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /** A server picture name to the local form (".jpg" to ".xsl_jpg", also png and jpeg). */
    public static String serverToLocalRename(String filePath) {
        return com.TeldeRex.Util.ImageUtil.serverToLocalRename(filePath);
    }

    /** A local ".xsl_*" picture name back to the server form. */
    public static String localToServerRename(String filePath) {
        return com.TeldeRex.Util.ImageUtil.localToServerRename(filePath);
    }

    /** Renames the local ".xsl_*" file of a picture to its plain extension and answers the file. */
    public static File convertToDefaultExtensionForXSL(String xslPath) {
        File source = new File(xslPath);
        File target = new File(localToServerRename(xslPath));
        if (source.exists() && !target.exists() && !source.equals(target)) {
            source.renameTo(target);
        }
        return target.exists() ? target : source;
    }

    /** The same for a picture named in the server form whose local copy has the ".xsl_*" name. */
    public static File convertToDefaultExtensionForDefault(String serverPath) {
        return convertToDefaultExtensionForXSL(serverToLocalRename(serverPath));
    }

    /** The address the image loader shows a record's picture from: the local file, else the server. */
    public static String localUrlToImageLoaderURL(String url, String fileType, String medicalRecordUid) {
        if (url == null) {
            return null;
        }
        if (new File(url).exists()) {
            return UriScheme.Scheme.FILE.wrap(url);
        }
        if (new File(serverToLocalRename(url)).exists()) {
            return UriScheme.Scheme.FILE.wrap(serverToLocalRename(url));
        }
        if (url.startsWith("http")) {
            return AppUrls.getRedirectUrl(url);
        }
        return AppUrls.ATTACHMENT_DOWNLOAD + url.substring(url.lastIndexOf('/') + 1);
    }

    // ---- reading ----

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadFromSdCard(String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static Bitmap getLocalBitmap(Context context, String path) {
        return loadFromSdCard(path);
    }

    /** The picture decoded at about the given size (sampled down, never up). */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BaseImageUtil.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getBase64String(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static int getExifOrientation(String path) {
        return BaseImageUtil.getExifOrientation(path);
    }

    // ---- writing ----

    public static void saveByteArrayToFile(String path, byte[] data) throws IOException {
        BaseImageUtil.saveByteArrayToFile(path, data);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        saveBitmap(path, bitmap, 100);
    }

    public static void saveBitmap(String path, Bitmap bitmap, int quality) {
        BaseImageUtil.saveBitmap(bitmap, path, quality);
    }

    /** Writes the bitmap as JPEG under the folder with the given name. */
    public static void saveBitmapToFile(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        saveBitmap(new File(folder, fileName).getPath(), bitmap, 100);
    }

    public static void generateThumbnail(String savePath, String srcPath, int width, int height) {
        BaseImageUtil.generateThumbnail(savePath, srcPath, width, height);
    }

    public static String CompressAndSaveBitmap(String srcPath, int maxSize) {
        return BaseImageUtil.CompressAndSaveBitmap(srcPath, maxSize);
    }

    /** A copy of a large picture in a new file (the original deleted when asked); answers its path. */
    public static String compressImage(String path, boolean deleteOld) {
        return com.TeldeRex.Util.ImageUtil.compressImage(path, deleteOld);
    }

    /** Shrinks a picture attachment above 1 MB in place (longest side 1920, JPEG). */
    public static void compressImageIfNeeded(String fileType, String path) {
        File file = new File(path);
        if (!"image".equals(fileType) || !file.exists() || file.length() <= COMPRESS_THRESHOLD) {
            return;
        }
        Bitmap bitmap = decodeBitmapFromFile(path, MAX_SIDE, MAX_SIDE);
        if (bitmap != null) {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            Bitmap upright = getRotateBitmap(bitmap, orientation);
            saveBitmap(path, upright, 85);
            if (upright != bitmap) {
                upright.recycle();
            }
            bitmap.recycle();
        }
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap turned upright for an EXIF orientation value. */
    public static Bitmap getRotateBitmap(Bitmap bitmap, int orientation) {
        int degrees;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---- videos ----

    /** The thumbnail file of a video of the record folder ("c_<name>.jpeg"). */
    public static String getVideoThumbPath(String videoPath) {
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        return IOUtils.getExternalDirForRecord() + "/c_" + (dot < 0 ? name : name.substring(0, dot)) + ".jpeg";
    }

    /** Writes the video's thumbnail next to the record files; answers its path (null on failure). */
    public static String creatVideoImage(String videoPath) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            return null;
        }
        String thumbPath = getVideoThumbPath(videoPath);
        saveBitmap(thumbPath, thumbnail, 90);
        return thumbPath;
    }

    // ---- album ----

    public static boolean addBitmapToAlbum(Context context, String path) {
        return BaseImageUtil.addBitmapToAlbum(context, path);
    }

    /** Copies the picture to the album in the background. */
    public static void enqueueCopyToAlbumTask(final String path) {
        XslExecutors.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                addBitmapToAlbum(com.drarorel.dossier.application.XSLApplicationLike.getInstance(), path);
            }
        });
    }

    // ---- avatars ----

    /** Shows the avatar; without one, a round badge with the name's last character. */
    public static void setPortraitView(ImageView imageView, String url, String name) {
        if (!TextUtils.isEmpty(url)) {
            XSLImageLoader.getInstance().displayImage(imageView, url, null, null);
            return;
        }
        int size = Math.max(imageView.getLayoutParams() == null ? 0 : imageView.getLayoutParams().width, 96);
        Bitmap badge = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x4A, 0x90, 0xE2));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (!TextUtils.isEmpty(name)) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            float y = size / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(name.substring(name.length() - 1), size / 2f, y, paint);
        }
        imageView.setImageBitmap(badge);
    }

    public static void displayRoundImage(String url, ImageView imageView, int radius) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(radius)).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
