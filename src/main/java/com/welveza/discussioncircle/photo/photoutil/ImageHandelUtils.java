/*
 * Decodes photos at reduced size in RGB_565, rotates them by their EXIF orientation and saves them
 * through BaseImageUtil. The compression quality is chosen from the decoded bitmap's in-memory
 * size as computed by getSizeOfByAPI10. convertPOIImagePath600kb sizes its sampling against the
 * screen, which needs an Activity context because getDisplayMetrics casts it.
 * convertPOIImagePath2m uses the per-model table from getMobelPicWorh through createBitmap or
 * decodeBitmap. Both may also add the source image to the album, depending on the
 * AppUseStateShareService setting.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

public class ImageHandelUtils {
	private static String TAG = "ImageHandelUtils";

	/**
	 * 按屏幕尺寸解码并旋转图片,再按位图大小选择压缩质量保存到 output.
	 */
	public static void convertPOIImagePath600kb(Context mContext, String imgPath, String output) {
		Bitmap bitmap = null;
		int angle = BaseImageUtil.getExifOrientation(imgPath);
		int inSampleSize = 0;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		int camWidth = options.outWidth;
		int camHeight = options.outHeight;
		String dis = getDisplayMetrics(mContext);
		String[] sizes = dis.split(",");
		float screenHeight = Float.parseFloat(sizes[1]);
		float screenWidth = Float.parseFloat(sizes[0]);
		// Landscape images are scaled against the screen width and portrait images against the
		// screen height. For example, 4000x3000 on a 1080x1920 screen gives ceil(4000/1080) = 4.
		// Square images, and images within the screen, keep 1.
		if (camWidth > camHeight && camWidth > screenWidth) {
			inSampleSize = (int) Math.ceil(options.outWidth / screenWidth);
		} else if (camWidth < camHeight && camHeight > screenHeight) {
			inSampleSize = (int) Math.ceil(options.outHeight / screenHeight);
		} else {
			inSampleSize = 1;
		}
		options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imgPath, options);
		// decodeFile yields null on failure, so rotation is skipped then and the method returns at
		// the null check. In that case nothing is added to the album or saved.
		if (angle != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		if (bitmap == null) {
			Log.w(TAG, "bitmap is null");
			return;
		}
		if (AppUseStateShareService.getInstance(mContext).getSavePhotoAlbum()) {//如果允许将照片存放到系统相册的情况下.
			BaseImageUtil.addBitmapToAlbum(mContext, imgPath);
		}
		// Sizes are whole MiB, truncated. Quality drops by 5 for every 10 MB band, from 80 down to
		// 35, which is also used at 100 or more.
		int bitmapSize = getSizeOfByAPI10(bitmap) / 1024 / 1024;
		// For example, a 4000x3000 photo sampled by 4 decodes to 1000x750. At 2 bytes per pixel
		// that is 1,500,000 bytes, which truncates to 1 MiB and gives quality 80.
		if (bitmapSize < 10) {
			BaseImageUtil.saveBitmap(bitmap, output, 80);
		} else if (bitmapSize < 20) {
			BaseImageUtil.saveBitmap(bitmap, output, 75);
		} else if (bitmapSize < 30) {
			BaseImageUtil.saveBitmap(bitmap, output, 70);
		} else if (bitmapSize < 40) {
			BaseImageUtil.saveBitmap(bitmap, output, 65);
		} else if (bitmapSize < 50) {
			BaseImageUtil.saveBitmap(bitmap, output, 60);
		} else if (bitmapSize < 60) {
			BaseImageUtil.saveBitmap(bitmap, output, 55);
		} else if (bitmapSize < 70) {
			BaseImageUtil.saveBitmap(bitmap, output, 50);
		} else if (bitmapSize < 80) {
			BaseImageUtil.saveBitmap(bitmap, output, 45);
		} else if (bitmapSize < 90) {
			BaseImageUtil.saveBitmap(bitmap, output, 40);
		} else {
			BaseImageUtil.saveBitmap(bitmap, output, 35);
		}
	}

	/**
	 * 解码并旋转图片,按位图大小选择压缩质量保存到 savePath.
	 */
	public static void convertPOIImagePath2m(Context context, String imgPath, String savePath, boolean isRecord) {
		// Any exception thrown by decoding, rotating or saving is logged here and the method
		// returns normally.
		try {
			Bitmap bitmap = null;
			int angle = BaseImageUtil.getExifOrientation(imgPath);
			if (angle != 0) {// 角度不为0时需要旋转图片.
				bitmap = createBitmap(angle, imgPath);
			} else {
				bitmap = decodeBitmap(imgPath);
			}
			// The single & evaluates both sides, so the preference is read even when isRecord is
			// false. The album step runs whether or not the decode succeeded.
			if (isRecord & AppUseStateShareService.getInstance(context).getSavePhotoAlbum()) {//将本地图片保存到系统相册中
				BaseImageUtil.addBitmapToAlbum(context, imgPath);
			}
			if (bitmap != null) {
				// Quality steps from 95 down to 50 in the same 10 MB bands; 50 is also used at 100
				// or more.
				int bitmapSize = getSizeOfByAPI10(bitmap) / 1024 / 1024;
				// For example, a 1000x750 RGB_565 bitmap is 1,500,000 bytes, which is 1 MiB, so it
				// is saved at quality 95.
				if (bitmapSize < 10) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 95);
				} else if (bitmapSize < 20) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 90);
				} else if (bitmapSize < 30) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 85);
				} else if (bitmapSize < 40) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 80);
				} else if (bitmapSize < 50) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 75);
				} else if (bitmapSize < 60) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 70);
				} else if (bitmapSize < 70) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 65);
				} else if (bitmapSize < 80) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 60);
				} else if (bitmapSize < 90) {
					BaseImageUtil.saveBitmap(bitmap, savePath, 55);
				} else {
					BaseImageUtil.saveBitmap(bitmap, savePath, 50);
				}
				// The bitmap's pixels are freed once it has been saved.
				bitmap.recycle();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 当角度不为0得时候,需要适用的旋转.并自动得重新生成bitamp类.
	 */
	private static Bitmap createBitmap(int angle, String imgPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int[] mods = getMobelPicWorh();
		if (options.outWidth > mods[0]) {
			int scaleW = 1;
			int outWidth = options.outWidth;
			int outHeight = options.outHeight;
			float scaleWidth = mods[0];
			float scaleHight = mods[1];
			int inSampleSize = 1;
			if (outWidth > outHeight && outWidth > scaleHight) {
				inSampleSize = (int) Math.ceil(options.outWidth / scaleHight);
				inSampleSize = inSampleSize > 0 ? inSampleSize : scaleW;
			} else if (outWidth < outHeight && outHeight > scaleWidth) {
				inSampleSize = (int) Math.ceil(options.outHeight / scaleWidth);
				inSampleSize = inSampleSize > 0 ? inSampleSize : scaleW;
			}
			options.inSampleSize = inSampleSize;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imgPath, options);
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// If the decode failed, bitmap is null and this call throws. convertPOIImagePath2m catches
		// and logs that exception.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 直接回传bitmap
	 */
	private static Bitmap decodeBitmap(String imgPath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			int[] mods = getMobelPicWorh();
			if (options.outWidth > mods[0]) {
				int scaleW = 1;
				int outWidth = options.outWidth;
				int outHeight = options.outHeight;
				float scaleWidth = mods[0];
				float scaleHight = mods[1];
				int inSampleSize = 1;
				if (outWidth > outHeight && outWidth > scaleHight) {
					inSampleSize = (int) Math.ceil(options.outWidth / scaleHight);
					inSampleSize = inSampleSize > 0 ? inSampleSize : scaleW;
				} else if (outWidth < outHeight && outHeight > scaleWidth) {
					inSampleSize = (int) Math.ceil(options.outHeight / scaleWidth);
					inSampleSize = inSampleSize > 0 ? inSampleSize : scaleW;
				}
				options.inSampleSize = inSampleSize;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imgPath, options);
			return bitmap;
		} catch (Exception exception) {
			Log.e(TAG, "", exception);
		}
		return null;
	}

	/**
	 * Starts from {2048, 1536} and replaces both values when Build.MODEL exactly matches one of
	 * the listed model strings; the comparison is case-sensitive.
	 */
	public static int[] getMobelPicWorh() {
		int[] mods = new int[]{2048, 1536};
		if (Build.MODEL.equals("SM-N9006")) {
			mods[0] = 2560;
			mods[1] = 1920;
		} else if (Build.MODEL.equals("GT-N7100")) {
			mods[0] = 1600;
			mods[1] = 1200;
		} else if (Build.MODEL.equals("SCH-I959")) {
			mods[0] = 2560;
			mods[1] = 1920;
		} else if (Build.MODEL.equals("SCH-N719")) {
			mods[0] = 2560;
			mods[1] = 1920;
		} else if (Build.MODEL.equals("SM-T210")) {
			mods[0] = 1536;
			mods[1] = 864;
		} else if (Build.MODEL.equals("MI 2S")) {
			mods[0] = 2592;
			mods[1] = 1936;
		} else if (Build.MODEL.equals("MI 3")) {
			mods[0] = 3264;
			mods[1] = 2448;
		} else if (Build.MODEL.equals("HUAWEI G525-U00")) {
			mods[0] = 2048;
			mods[1] = 1536;
		} else if (Build.MODEL.equals("HUAWEI B199")) {
			mods[0] = 3200;
			mods[1] = 2400;
		} else if (Build.MODEL.equals("HUAWEI A199")) {
			mods[0] = 1920;
			mods[1] = 1088;
		} else if (Build.MODEL.equals("X9007")) {
			mods[0] = 2592;
			mods[1] = 1944;
		} else if (Build.MODEL.equals("ZTE U5")) {
			mods[0] = 2592;
			mods[1] = 1944;
		} else if (Build.MODEL.equals("ZTE-T U960s")) {
			mods[0] = 1600;
			mods[1] = 1200;
		} else if (Build.MODEL.equals("Lenovo K910")) {
			mods[0] = 3200;
			mods[1] = 2400;
		} else if (Build.MODEL.equals("HTC D816w")) {
			mods[0] = 3264;
			mods[1] = 2448;
		} else if (Build.MODEL.equals("HUAWEI MediaPad")) {
			mods[0] = 1600;
			mods[1] = 2448;
		} else if (Build.MODEL.equals("LT26i")) {
			mods[0] = 1632;
			mods[1] = 1224;
		} else if (Build.MODEL.equals("M353")) {
			mods[0] = 1920;
			mods[1] = 1080;
		}
		return mods;
	}

	/**
	 * Computes width × height × bytes per pixel for the bitmap's config, counting 1 byte for any
	 * config not listed. For example, 1000x750 in RGB_565 gives 1,500,000.
	 */
	public static int getSizeOfByAPI10(Bitmap bitmap) {
		int bytes = 1;
		switch (bitmap.getConfig()) {
			case ALPHA_8:
				bytes = 1;
				break;
			case RGB_565:
			case ARGB_4444:
				bytes = 2;
				break;
			case ARGB_8888:
				bytes = 4;
				break;
			default:
				break;
		}
		return bitmap.getWidth() * bitmap.getHeight() * bytes;
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The result is
	 * "width,height", for example "1080,1920", which the caller splits on the comma.
	 */
	public static String getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "," + dm.heightPixels;
	}
}
