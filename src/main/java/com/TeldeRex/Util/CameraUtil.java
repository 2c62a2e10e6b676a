/*
 * Camera helpers: a probe that opens and releases the default camera to test availability, a
 * warning dialog shown when that probe fails, and two size pickers that match camera sizes against
 * the screen. The pickers compare each size's width/height with the screen's height/width, so a
 * portrait screen lines up with the camera's landscape sizes. Both fall back to ignoring the ratio
 * when no size matches it. isConfiguredSize is a private check of a height-then-width pair against
 * a size.
 */
package com.TeldeRex.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import com.TeldeRex.R;

import java.util.List;

public class CameraUtil {

	/**
	 * 尝试打开相机来判断相机是否可用<br>
	 * 使用此种方式时，需要注意，如果使用摄像机没有释放，则会一直占用摄像机。
	 */
	public static boolean isCameraAvailable() {
		boolean isCameraAvailable = false;
		try {
			// If the camera is held elsewhere or absent this throws; a null return from open also
			// ends in the catch through the getParameters call, so the result is false.
			Camera mCamera = Camera.open();
			mCamera.getParameters();
			// Releasing here keeps the probe itself from holding the camera for the caller.
			mCamera.release();
			isCameraAvailable = true;
		} catch (Exception e) {
			isCameraAvailable = false;
		}
		return isCameraAvailable;
	}

	/**
	 * 如果摄像头不可用，给用户一个警告的弹层
	 * 
	 * @param context
	 * @return
	 */
	public static boolean willWarnCameraNotAvailable(Context context) {
		boolean willWarn = false;
		// The probe opens the camera, so calling this while the app already holds the camera
		// reports it unavailable and shows the dialog.
		if (!isCameraAvailable()) {
			willWarn = true;
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

			// The dialog is not cancelable, so only the OK button, whose listener dismisses it,
			// closes it; the method returns before the user responds.
			dialogBuilder
					.setCancelable(false)
					.setTitle(
							context.getString(R.string.camera_warning_title))
					.setMessage(
							context.getString(R.string.camera_warning_message))
					.setPositiveButton(
							context.getString(R.string.camera_warning_ok),
							onClickListener).show();
		}
		return willWarn;
	}

	/**
	 * 根据屏幕尺寸和比例选择拍照分辨率
	 * 
	 * @param context
	 *            执行环境上下文
	 * @param sizes
	 *            待选的相机分辨率列表
	 * @return 选中的相机分辨率，不超过七百万像素，没有合适的则返回null
	 */
	public static Size getOptimalPictureSize(Context context,
			List<Size> sizes) {
		int screen_width = context.getResources().getDisplayMetrics().widthPixels;
		int screen_height = context.getResources().getDisplayMetrics().heightPixels;
		double target_ratio = (double) screen_height / screen_width;
		Size result = null;
		// Double.MIN_VALUE is the smallest positive double, so a width equal to the long screen
		// side (difference 0) is rejected, and the running maximum keeps the widest size above
		// that side and under 7,000,000 pixels. Example, screen 1080x1920: 1920x1080 has
		// difference 0 and is skipped, 2560x1440 (3,686,400 pixels) is taken, 4000x2250 (9,000,000
		// pixels) is skipped.
		double min_diff = Double.MIN_VALUE;
		int target_height = screen_width > screen_height ? screen_width
				: screen_height;

		if (sizes == null) {
			return null;
		}
		for (Size size : sizes) {
			double cur_ratio = (double) size.width / size.height;
			// Example: the screen ratio 1920/1080 is about 1.778 and a 4:3 size gives 1.333, a gap
			// of 0.44, so it is skipped.
			if (Math.abs(cur_ratio - target_ratio) > 0.1) {
				continue; // 比例差在0.1以内都算为同一比例
			}
			if (size.width - target_height > min_diff
					&& size.width * size.height < 7000000) {
				result = size;
				min_diff = size.width - target_height;
			}
		}
		// Second pass repeats the same width and pixel rule without the ratio filter.
		if (result == null) {
			min_diff = Double.MIN_VALUE;
			for (Size size : sizes) {
				if (size.width - target_height > min_diff
						&& size.width * size.height < 7000000) {
					result = size;
					min_diff = size.width - target_height;
				}
			}
		}
		// 仍未选中时取第一个不超过七百万像素的分辨率
		if (result == null) {
			for (Size size : sizes) {
				if (size.width * size.height >= 7000000) {
					continue;
				} else {
					result = size;
					break;
				}
			}
		}
		// Null comes back only for an empty list or when every size is at least 7,000,000 pixels.
		return result;
	}

	/**
	 * Index 0 is compared with the size's height and index 1 with its width; when hasConfigure is
	 * false the array is never read.
	 */
	private static boolean isConfiguredSize(int[] cameraSizeFromConfig,
			boolean hasConfigure, Size size) {
		if (!hasConfigure) {
			return false;
		}
		if (cameraSizeFromConfig[0] == size.height
				&& cameraSizeFromConfig[1] == size.width) {
			return true;
		}
		return false;
	}

	/**
	 * 根据屏幕尺寸和比例选择宽度最接近屏幕长边的预览分辨率
	 * 
	 * @param context
	 *            执行环境上下文
	 * @param sizes
	 *            待选的相机分辨率列表
	 * @return 选中的相机分辨率，列表为null时返回null
	 */
	public static Size getOptimalPreviewSize(Context context, List<Size> sizes) {
		int screen_width = context.getResources().getDisplayMetrics().widthPixels;
		int screen_height = context.getResources().getDisplayMetrics().heightPixels;
		double target_ratio = (double) screen_height / screen_width;
		Size result = null;
		// Unlike the picture picker, this keeps the width closest to the long screen side in
		// either direction, and ties keep the earlier size because the test is strict. Example,
		// target 1920: 1280x720 gives 640, then 1920x1080 gives 0 and wins.
		double min_diff = Double.MAX_VALUE;
		int target_height = screen_width > screen_height ? screen_width
				: screen_height;
		if (sizes == null) {
			return null;
		}
		for (Size size : sizes) {
			double cur_ratio = (double) size.width / size.height;
			if (Math.abs(cur_ratio - target_ratio) > 0.1) {
				continue; // 比例差在0.1以内都算为同一比例
			}

			if (Math.abs(size.width - target_height) < min_diff) {
				result = size;
				min_diff = Math.abs(size.width - target_height);
			}
		}
		// The fallback ignores the ratio, so any non-empty list yields a size.
		if (result == null) {
			min_diff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.width - target_height) < min_diff) {
					result = size;
					min_diff = Math.abs(size.width - target_height);
				}
			}
		}
		return result;
	}

}
