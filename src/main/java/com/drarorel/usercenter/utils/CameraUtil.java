/*
 * Camera helpers on the legacy android.hardware.Camera API. One helper probes availability by
 * opening and releasing the default camera, and a variant of it also shows a warning dialog. Two
 * size pickers match supported preview and picture sizes to the screen's height-to-width ratio.
 * Both pickers return null for a null list and fall back in stages when no size lies close to that
 * ratio.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.hardware.Camera;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.views.UserCenterDialog;

import java.util.List;

/**
 * 相机工具类
 *
 */
public class CameraUtil {
	// 检查相机是否可用
	public static boolean isCameraAvailable() {
		// Opening and releasing the camera is the test itself. Camera.open() returns null on
		// devices without a back-facing camera, and the NullPointerException that follows is
		// caught like any other failure.
		try {
			Camera camera = Camera.open();
			camera.getParameters();
			camera.release();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the camera cannot be opened, after showing a dialog with an empty first
	 * button text and an OK button, so callers go ahead only on false.
	 */
	public static boolean willWarnCameraNotAvailable(Context context) {
		boolean notAvailable = !CameraUtil.isCameraAvailable();

		if (notAvailable) {
			UserCenterDialog dialog = new UserCenterDialog();
			dialog.showCommonDialog(context
					, context.getString(R.string.user_center_camera_warning_title)
					, context.getString(R.string.user_center_camera_warning_message)
					, ""
					, context.getString(R.string.user_center_camera_warning_ok)
			);
		}

		return notAvailable;
	}

	/**
	 * 获取最佳的照片尺寸
	 *
	 * @param context
	 * @param sizes
	 */
	public static Camera.Size getOptimalPictureSize(Context context, List<Camera.Size> sizes) {
		final double pictureSizeThreshold = 1000000;
		final double cloestRatioThreshold = 0.1;
		final double defaultSizeWidth = 600;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Screen height over width, e.g. 1920/1080 ≈ 1.78, is compared with width/height of
		// landscape camera sizes, e.g. 1280x720 ≈ 1.78, which passes the 0.1 ratio test.
		double expectRatio = (double) screenHeight / (double) screenWidth;
		Camera.Size optimalSize = null;

		if (sizes == null) {
			return null;
		}

		// Double.MIN_VALUE is the smallest positive double, not a negative one, so a size passes
		// only when its width is above 600, and each accepted size must be wider than the previous
		// one.
		double diffHeight = Double.MIN_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			//先查找长宽比相差0.1以内并且大于600像素的尺寸
			if (Math.abs(ratio - expectRatio) > cloestRatioThreshold) {
				continue;
			}
			if (!((size.width - defaultSizeWidth) > diffHeight)) {
				continue;
			}
			// Total pixels must stay under one million: 1280x720 = 921600 passes, while 1920x1080
			// = 2073600 is skipped.
			if (!(size.width * size.height < pictureSizeThreshold)) {
				continue;
			}
			diffHeight = size.width - defaultSizeWidth;
			optimalSize = size;
		}
		//其次查找宽度大于600像素且像素数小于1000000的尺寸
		if (optimalSize == null) {
			// Second pass drops the ratio test and keeps the widest size above 600 pixels that is
			// still under one million pixels.
			diffHeight = Double.MIN_VALUE;
			for (Camera.Size size : sizes) {
				if ((size.width - defaultSizeWidth) > diffHeight && size.width * size.height < pictureSizeThreshold) {
					diffHeight = size.width - defaultSizeWidth;
					optimalSize = size;
				}
			}
		}
		//如果还未找到，就使用第一个像素数小于1000000的尺寸
		if (optimalSize == null) {
			// Last pass takes the first listed size under one million pixels, whatever its width;
			// the result stays null if there is none.
			for (Camera.Size size : sizes) {
				if (size.width * size.height < pictureSizeThreshold) {
					optimalSize = size;
					break;
				}
			}
		}
		return optimalSize;
	}

	//已经配置过尺寸？
	private static boolean isConfiguredSize(int[] cameraSize, boolean found,
											Camera.Size size) {
		// True only when found is set and cameraSize holds the size as {height, width}, in that
		// order.
		return found && cameraSize[0] == size.height && cameraSize[1] == size.width;
	}

	public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes) {
		final double previewSizeThreshold = 0.1;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		double expectRatio = (double) height / (double) width;
		Camera.Size optimalSize = null;
		// The preview width is matched to the longer screen side, e.g. 1920 on a 1080x1920 screen.
		int diffSize = width > height ? width : height;

		if (sizes == null) {
			return null;
		}

		double diff = Double.MAX_VALUE;

		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;

			if (Math.abs(ratio - expectRatio) > previewSizeThreshold) {
				continue;
			}

			// Among sizes within 0.1 of the screen ratio, keeps the one whose width is nearest the
			// longer side; on ties the first one wins because the comparison is strict.
			if (Math.abs(size.width - diffSize) < diff) {
				diff = Math.abs(size.width - diffSize);
				optimalSize = size;
			}
		}

		// The fallback ignores the ratio, so it returns null only for an empty list.
		if (optimalSize == null) {
			diff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.width - diffSize) < diff) {
					diff = Math.abs(size.width - diffSize);
					optimalSize = size;
				}
			}
		}

		return optimalSize;
	}
}
