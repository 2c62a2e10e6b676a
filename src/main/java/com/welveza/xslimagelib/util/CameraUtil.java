/*
 * Chooses camera picture and preview sizes for the current screen, checks whether the camera can
 * be opened, and warns the user with a dialog when it cannot. getOptimalPictureSize tries, in
 * order, a per-device size from the camera_config.json asset, then a size near the screen's aspect
 * ratio, then the narrowest size wider than the screen's long side, then the first suitable size,
 * and finally the first listed size. The three middle steps accept only sizes that pass
 * isSuitableSize. The config asset is read and parsed again on every lookup.
 */
package com.welveza.xslimagelib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Build;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslimagelib.R;
import com.welveza.mediaX.takePhoto.CameraConfig;
import com.obleren.base.utils.ScreenUtil;

import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraUtil {


    /**
     * Probes by opening the default camera, reading its parameters and releasing it at once. Any
     * exception, for example when the camera is held by another client, gives false.
     */
    public static boolean isCameraAvailable() {
        boolean available;
        try {
            Camera camera = Camera.open();
            camera.getParameters();
            camera.release();
            available = true;
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    /**
     * When the probe fails, shows a non-cancelable dialog with a single OK button and returns
     * true. When the camera opened, it returns false and shows no dialog. The dialog is shown on
     * the caller's thread.
     */
    public static boolean willWarnCameraNotAvailable(Context context) {
        boolean warn = false;

        boolean isAvailable = CameraUtil.isCameraAvailable();
        if (!isAvailable) {
            warn = true;
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            };

            AlertDialog.Builder dialog = new AlertDialog.Builder(context).setCancelable(false).setTitle(context.getString(R.string.camera_warning_title))
                    .setMessage(context.getString(R.string.camera_warning_message)).setPositiveButton(context.getString(R.string.camera_warning_ok), onClickListener);
            dialog.show();

        }

        return warn;
    }

    /**
     * Returns {pictureWidth, pictureHeight} from the first config entry whose device mode equals
     * Build.MODEL, ignoring case. Returns null when no entry matches or the asset cannot be read.
     */
    public static int[] getCameraSizeFromConfig(Context context) {
        int[] cameraConfigs = null;
        List<CameraConfig> cameraConfigList = readCameraConfig(context);
        for (CameraConfig cameraConfig : cameraConfigList) {
            String deviceMode = cameraConfig.getDeviceMode();
            if (Build.MODEL.equalsIgnoreCase(deviceMode)) {
                cameraConfigs = new int[]{cameraConfig.getPictureWidth(), cameraConfig.getPictureHeight()};
                break;
            }
        }
        return cameraConfigs;
    }

    private static List<CameraConfig> readCameraConfig(Context content) {
        List<CameraConfig> cameraConfigList = new ArrayList<>();
        final String CONFIG_NAME = "camera_config.json";
        try (InputStream in = content.getResources().getAssets()
                .open(CONFIG_NAME)) {
            // The value of available() is taken as the full length, so the asset is read in one
            // call. The bytes are decoded with the platform default charset.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            String jsonArrayStr = new String(buffer);
            // Gson needs an array Type to build CameraConfig[], and this anonymous
            // GenericArrayType supplies one whose component is CameraConfig.
            Type type = new GenericArrayType() {
                @Override
                public Type getGenericComponentType() {
                    return CameraConfig.class;
                }
            };
            // Any read or parse failure leaves the empty list, so callers see no config rather
            // than an error.
            cameraConfigList = Arrays.asList(new Gson().<CameraConfig[]>fromJson(jsonArrayStr, type));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cameraConfigList;
    }


    /**
     * Sizes are compared as landscape, with width as the long side, against the screen's long and
     * short sides. A null list returns null before the config is read.
     */
    public static Camera.Size getOptimalPictureSize(Context context, List<Camera.Size> sizes) {

        int width = ScreenUtil.getScreenWidth(context);
        int height = ScreenUtil.getScreenHeight(context);
        //保持预览的显示区域不变形
        double fTargetRatio = (double) height / width;

        if (sizes == null) {
            return null;
        }
        // For a 1080x1920 portrait screen, targetHeight is 1920, minWidth is 1080, and the target
        // ratio is 1920/1080, about 1.78.
        int targetHeight = Math.max(width, height);
        int minWidth = Math.min(width, height);
        Camera.Size cur;

        //优先获取配置文件中设置的拍照图片宽高
        cur = getConfiguredSize(context, sizes);

        //1. 尝试找到一个适合的宽高比例的最小尺寸
        if (cur == null) {
            cur = getBestRatioSize(sizes, fTargetRatio, targetHeight, minWidth);
        }

        //2. 没有找到，找到宽度最接近的尺寸
        if (cur == null) {
            cur = getClosestSize(sizes, targetHeight, minWidth);
        }

        //3. 还没找到。找到满足最小像素大小的图片.
        if (cur == null) {
            cur = getFirstSuitableSize(sizes, targetHeight, minWidth);
        }

        //4.没找到
        if (cur == null) {
            return sizes.get(0);
        }
        return cur;
    }

    /**
     * Returns the first suitable size in list order, or null.
     */
    private static Camera.Size getFirstSuitableSize(List<Camera.Size> sizes, int targetHeight, int minWidth) {
        Camera.Size cur;
        for (Camera.Size size : sizes) {
            cur = size;
            if (isSuitableSize(targetHeight, minWidth, cur)) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Ignores the ratio and keeps the suitable size whose width is nearest targetHeight. Since a
     * suitable width always exceeds targetHeight, this is the narrowest suitable size.
     */
    private static Camera.Size getClosestSize(List<Camera.Size> sizes, int targetHeight, int minWidth) {
        Camera.Size bestRatioSize = null;
        double minDiff = Double.MAX_VALUE;
        Camera.Size cur = null;
        for (Camera.Size size : sizes) {
            cur = size;

            if (Math.abs(cur.width - targetHeight) < minDiff && isSuitableSize(targetHeight, minWidth, cur)) {
                minDiff = Math.abs(cur.width - targetHeight);
                bestRatioSize = cur;
            }
        }
        return bestRatioSize;
    }

    /**
     * Among suitable sizes within 0.15 of the target ratio, keeps the one whose width exceeds
     * targetHeight least; with targetHeight 1920, suitable widths 2048 and 3264 give 2048.
     */
    private static Camera.Size getBestRatioSize(List<Camera.Size> sizes, double fTargetRatio, int targetHeight, int minWidth) {
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        Camera.Size cur;
        for (Camera.Size size : sizes) {
            cur = size;
            double ratio = (double) cur.width / cur.height;
            if (Math.abs(ratio - fTargetRatio) > 0.15)
                continue;
            if (cur.width - targetHeight < minDiff && isSuitableSize(targetHeight, minWidth, cur)) {
                optimalSize = cur;
                minDiff = cur.width - targetHeight;
            }

        }
        return optimalSize;
    }

    /**
     * The configured width is matched against the size's height and the configured height against
     * its width, so a config of 1836x3264 selects the 3264x1836 camera size. With no config for
     * this model, nothing matches.
     */
    private static Camera.Size getConfiguredSize(Context context, List<Camera.Size> sizes) {
        Camera.Size cur = null;
        int[] configSize = CameraUtil.getCameraSizeFromConfig(context);
        boolean hasConfig = configSize != null && configSize.length > 1;

        for (Camera.Size size : sizes) {
            cur = size;
            if (isConfiguredSize(configSize, hasConfig, cur)) {
                return cur;
            }
        }
        return null;
    }

    private static boolean isConfiguredSize(int[] configSize, boolean hasConfig, Camera.Size cur) {
        return hasConfig && configSize[0] == cur.height && configSize[1] == cur.width;
    }

    /**
     * A size is suitable when it has fewer than 7,000,000 pixels, is landscape, is wider than the
     * screen's long side and is taller than its short side. On 1080x1920, 3264x1836 (5,992,704
     * pixels) passes and 3264x2448 (7,990,272) fails.
     */
    private static boolean isSuitableSize(int targetHeight, int minWidth, Camera.Size cur) {
        return cur.width * cur.height < 7000000 && cur.width > targetHeight && cur.width > cur.height && cur.height > minWidth;
    }


    /**
     * Among sizes within 0.1 of the display ratio, picks the one whose width is nearest the
     * display's long side, above or below. If no size is that close in ratio, the ratio filter is
     * dropped and the nearest width wins.
     */
    public static Camera.Size getOptimalPreviewSize(Context context, List<Camera.Size> sizes) {

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        final double ASPECT_TOLERANCE = 0.1;
        //保持预览的显示区域不变形
        double targetRatio = (double) height / width;

        if (sizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int maxHeight = Math.max(width, height);
        for (Camera.Size size : sizes) {    //遍历所有的el，看哪个尺寸比较适合
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Strict less-than keeps the earliest size on ties.
            if (Math.abs(size.width - maxHeight) < minDiff) {   //差距最小则返回
                optimalSize = size;
                minDiff = Math.abs(size.width - maxHeight);
            }

        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.width - maxHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - maxHeight);
                }

            }
        }
        if (optimalSize != null) {

            return optimalSize;
        }
        return sizes.get(0);
    }

}
