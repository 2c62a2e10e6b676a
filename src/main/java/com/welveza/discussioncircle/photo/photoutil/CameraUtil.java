/*
 * Picks camera picture and preview sizes from a list of supported sizes, using the screen's aspect
 * ratio and its longer edge. getOptimalPictureSize first looks for a per-device picture size via
 * getCameraSizeFromConfig. That method re-reads and parses the JSON asset through readCameraConfig
 * on every call. Both size pickers skip sizes whose width/height ratio differs from the display's
 * height/width by more than 0.1, then fall back to ignoring the ratio.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.content.Context;
import android.hardware.Camera.Size;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.welveza.mediaX.takePhoto.CameraConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
	
	/**
	 * Returns {width, height} from the first config entry whose device mode equals Build.MODEL
	 * ignoring case, or null when no entry matches.
	 */
	public static int[] getCameraSizeFromConfig(Context mContext){
		List<CameraConfig> list = readCameraConfig(mContext);
		for (CameraConfig config : list) {
			if (Build.MODEL.equalsIgnoreCase(config.getDeviceMode())) {
				return new int[] { config.getPictureWidth(), config.getPictureHeight() };
			}
		}
		return null;
	}
	

	private static List<CameraConfig> readCameraConfig(Context context) {
		List<CameraConfig> list = new ArrayList<CameraConfig>();
		// The buffer is sized by available() and filled by one read call, then decoded with the
		// platform default charset. Any exception is printed and leaves the empty list in place.
		try (InputStream is = context.getResources().getAssets().open("camera_config.json")) {
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String s = new String(buffer);
			list = JSON.parseArray(s, CameraConfig.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static Size getOptimalPictureSize(List<Size> sizes, Context context) {
		// Display height over width is compared with camera width over height, so a 1080x1920
		// portrait screen gives 1.78, which matches a 1920x1080 camera size.
		double targetRatio = (double) context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().widthPixels;
		if (sizes == null)
			return null;
		Size optimalSize = null;
		// Double.MIN_VALUE is the smallest positive double, so a size is kept only if it is wider
		// than the long screen edge; a later size replaces it only if it is wider still.
		double mindiff = Double.MIN_VALUE;
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;
		if (w < h) {
			w = h;
		}
		int[] pictureSize = CameraUtil.getCameraSizeFromConfig(context);
		// Config sizes are held in portrait order, so the config width is compared with the camera
		// height below, and the config height with the camera width.
		boolean ref = pictureSize != null && pictureSize.length > 1;
		for (Size size : sizes) {
			if (ref && pictureSize[0] == size.height && pictureSize[1] == size.width) return size;
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > 0.1)
				continue;
			double diff = (double)(size.width-w);
			// With w=1920, a 3264x1836 size (diff 1344, 5,992,704 pixels) is kept, 4000x3000 is
			// rejected at 12,000,000 pixels, and 1920x1080 is rejected because its diff of 0 is
			// not above MIN_VALUE.
			if ((diff > mindiff) && (size.width*size.height < 7000000)){
				mindiff = diff;
				optimalSize = size;
			}
		}

		if (optimalSize == null) {
			mindiff = Double.MIN_VALUE;
			for (Size size : sizes) {
				double diff = (double)(size.width-w);
				if ((diff > mindiff) && (size.width*size.height < 7000000)){
	    			mindiff = diff;
	    			optimalSize = size;
	    		} 
			}
		}
		
		// The last resort is the first size under 7,000,000 pixels in list order; if none
		// qualifies, null is returned.
		if(optimalSize == null){
			for(Size s : sizes){
				if(s.width*s.height < 7000000){
					optimalSize = s;
					break;
				}
			}
		}
		return optimalSize;
	}

	/**
	 * Chooses the size whose width is nearest the screen's longer edge, first among those within
	 * the ratio tolerance and otherwise among all sizes; on ties the earlier size wins because the
	 * comparison is strict.
	 */
	public static Size getOptimalPreviewSize(List<Size> sizes, Context context) {
		double targetRatio = (double) context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().widthPixels;
		if (sizes == null)
			return null;
		Size optimalSize = null;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		if (width < height) {
			width = height;
		}
		double minDiff = Double.MAX_VALUE;
		double mindif = Double.MAX_VALUE;
		for (Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > 0.1)
				continue;
			double dif = (double) (Math.abs(size.width - width));
			if (dif < mindif) {
				mindif = dif;
				optimalSize = size;
			}
		}
		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			for (Size size : sizes) {
				double minD = Math.abs(size.width - width);
				if (minD < minDiff) {
					minDiff = minD;
					optimalSize = size;
				}
			}
		}
		return optimalSize;
	}
}
