/*
 * Checks whether the legacy Camera can be opened, and picks picture and preview resolutions from
 * the sizes a device reports. getOptimalPictureSize tries, in order: a per-model size from the
 * camera_config.json asset, the closest-ratio suitable size, the closest-width suitable size, the
 * first suitable size, and finally the first reported size. A suitable size is landscape, under 15
 * million pixels, and larger than the screen on both axes. getOptimalPreviewSize uses a tighter
 * ratio tolerance and no suitability filter.
 */
package com.drarorel.dossier.util;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.takePhoto.CameraConfig;
import com.obleren.base.utils.ScreenUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraUtil {

    /**
     * 检查camera是否已被启用或无法使用
     *
     * @return
     */
    public static boolean isCameraAvailable() {
        try {
            // Opening the camera and reading its parameters shows it is usable; any exception
            // counts as unavailable, and release frees the camera for the real caller.
            Camera mCamera = Camera.open();
            mCamera.getParameters();
            mCamera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean willWarnCameraNotAvailable(Context mContext) {
        // Returns true exactly when the warning dialog was shown.
        if (!isCameraAvailable()) {
            showWarnDialog(mContext);
            return true;
        }
        return false;
    }

    public static void showWarnDialog(Context mContext) {
        // The dialog cannot be cancelled, so it closes only through its OK button, whose click is
        // also reported to the SensorsData tracker.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle(mContext.getString(R.string.camera_warning_title))
                .setMessage(mContext.getString(R.string.camera_warning_message))
                .setPositiveButton(mContext.getString(R.string
                        .camera_warning_ok), (dialog, which) -> {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
        builder.show();
    }

    public static int[] getCameraSizeFromConfig(Context context) {
        List<CameraConfig> cameraConfigs = readCameraConfig(context);
        for (CameraConfig config : cameraConfigs) {
            // Models are compared case-insensitively and the first match wins, giving
            // {pictureWidth, pictureHeight}; null means no entry matched.
            if (Build.MODEL.equalsIgnoreCase(config.getDeviceMode())) {
                return new int[]{config.getPictureWidth(), config.getPictureHeight()};
            }
        }
        return null;
    }

    private static List<CameraConfig> readCameraConfig(Context context) {
        List<CameraConfig> cameraConfigs = new ArrayList<>();
        try (InputStream inputStream = context.getResources().getAssets().open("camera_config.json")) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String cameraString = new String(buffer);
            // On any exception the empty list is kept, so getCameraSizeFromConfig returns null.
            cameraConfigs = JSON.parseArray(cameraString, CameraConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraConfigs;
    }

    /**
     * @description 从设备支持的分辨率list中选择拍照分辨率
     */
    public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes) {
        final int width = XSLApplicationLike.getInstance().getResources()
                .getDisplayMetrics().widthPixels;
        final int height = ScreenUtil.getScreenHeight(XSLApplicationLike.getInstance());
        // The ratio is screen height over width: a 1080×1920 portrait screen gives 1.778, which is
        // compared with camera width over height.
        final double mRatio = (double) height / width;
        if (sizes == null) {
            return null;
        }
        // height2 is the screen's long side and width2 its short side, whatever the orientation.
        int height2 = Math.max(width, height);
        int width2 = Math.min(width, height);

        //优先判断配置
        Camera.Size configSize = getConfiguredSize(sizes);
        if (configSize != null) {
            return configSize;
        }

        //根据屏幕宽高比 选择差值最小的一个宽作为拍照分辨率
        Camera.Size optimalSize = getBestRatioSize(sizes, mRatio, height2, width2);

        if (optimalSize == null) {
            optimalSize = getClosestSize(sizes, height2, width2);
        }

        //如果没有找到合适的，选第一个能用的
        if (optimalSize == null) {
            optimalSize = getFirstSuitableSize(sizes, height2, width2);
        }

        //如果没有找到合适的，就使用默认
        if (optimalSize == null) {
            // Reached when no size is suitable; with an empty list, get(0) throws
            // IndexOutOfBoundsException.
            optimalSize = sizes.get(0);
        }

        return optimalSize;
    }

    /**
     * 第一个能用的尺寸
     */
    private static Camera.Size getFirstSuitableSize(List<Camera.Size> sizes, int height2, int width2) {
        Camera.Size optimalSize = null;

        for (Camera.Size size : sizes) {
            if (isSuitableSize(height2, width2, size)) {
                optimalSize = size;
                break;
            }
        }
        return optimalSize;
    }

    /**
     * width 最接近的尺寸
     */
    private static Camera.Size getClosestSize(List<Camera.Size> sizes, int height2, int width2) {
        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            // Among suitable sizes, the one whose width is nearest the screen's long side wins.
            if (Math.abs(size.width - height2) < minDiff) {
                if (isSuitableSize(height2, width2, size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - height2);
                }
            }
        }
        return optimalSize;
    }

    private static Camera.Size getBestRatioSize(List<Camera.Size> sizes, double ratio, int height2, int width2) {
        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            double ratioSize = (double) size.width / size.height;
            // The size ratio must lie within 0.15 of the screen ratio: 3264×1836 gives 1.778 and
            // passes for a 1080×1920 screen, while 4000×3000 gives 1.333 and fails.
            if (Math.abs(ratioSize - ratio) > 0.15) {
                continue;
            }
            // The difference is signed, but suitable sizes are always wider than height2, so this
            // keeps the narrowest suitable width: with height2 1920, a 3264 width (diff 1344)
            // beats 4000 (diff 2080).
            if (size.width - height2 < minDiff) {
                if (isSuitableSize(height2, width2, size)) {
                    optimalSize = size;
                    minDiff = size.width - height2;
                }
            }
        }
        return optimalSize;
    }

    private static Camera.Size getConfiguredSize(List<Camera.Size> sizes) {
        Camera.Size optimalSize = null;
        int[] configSizes = getCameraSizeFromConfig(XSLApplicationLike.getInstance());
        // A null config, or one with fewer than two values, matches no size.
        boolean hasConfig = configSizes != null && configSizes.length > 1;
        for (Camera.Size size : sizes) {
            if (isConfiguredSize(configSizes, hasConfig, size)) {
                optimalSize = size;
                break;
            }
        }
        return optimalSize;
    }

    private static boolean isConfiguredSize(int[] location, boolean hasConfig, Camera.Size size) {
        // The first config value (picture width) is compared with size.height, and the second with
        // size.width.
        return hasConfig && (location[0] == size.height && location[1] == size.width);
    }

    /**
     * 分辨率小于1500万，且宽高都大于屏幕尺寸
     */
    private static boolean isSuitableSize(int height2, int width2, Camera.Size size) {
        // With a 1920×1080 screen, 4000×3000 (12,000,000 pixels) passes and 5184×3888 (about 20.2
        // million) fails.
        return size.width * size.height < 15000000
                && size.width > height2
                && size.width > size.height
                && size.height > width2;
    }

    /**
     * @description 预览分辨率
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        final int width = XSLApplicationLike.getInstance().getResources()
                .getDisplayMetrics().widthPixels;
        // Uses the display metrics height directly, whereas the picture path uses
        // ScreenUtil.getScreenHeight.
        final int height = XSLApplicationLike.getInstance().getResources()
                .getDisplayMetrics().heightPixels;
        final double mRatio = (double) height / width;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int height2 = Math.max(width, height);
        //根据屏幕宽高比 选择差值最小的一个宽作为预览分辨率

        for (Camera.Size size : sizes) {
            double ratioSize = (double) size.width / size.height;
            // The preview ratio tolerance is 0.1, and sizes smaller than the screen are allowed.
            if (Math.abs(ratioSize - mRatio) > 0.1) {
                continue;
            }
            if (Math.abs(size.width - height2) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.width - height2);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The fallback ignores the ratio, so any non-empty list yields a size here.
                if (Math.abs(size.width - height2) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - height2);
                }

            }
        }

        if (optimalSize == null) {
            // Reached only with an empty list, where get(0) throws IndexOutOfBoundsException.
            optimalSize = sizes.get(0);
        }
        return optimalSize;

    }
}
