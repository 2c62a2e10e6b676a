/*
 * Static helpers that choose camera sizes and probe for a camera. A picture size is picked through
 * a chain of fallbacks. First comes a per-model size from the camera_config.json asset, then a
 * size near the screen's aspect ratio, then the closest width, then the first suitable size, and
 * finally the first size listed. The two getCloselyPreSize overloads pick a preview size in three
 * steps. They try an exact screen match, then the closest width among sizes of the same height,
 * then the nearest aspect ratio.
 */
package com.welveza.mediaX.takePhoto;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.google.gson.Gson;
import com.obleren.base.utils.ScreenUtil;

import java.io.InputStream;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraUtil {
    /**
     * 获取手机摄像头是否可用
     *
     * @return 摄像头是否可用
     */
    public static boolean isCameraAvailable() {
        // Opening and reading parameters must both succeed; any exception, including the null that
        // open() gives with no back camera, yields false.
        try {
            Camera camera = Camera.open();
            camera.getParameters();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据机型获取相机分辨率
     *
     * @param context
     * @return 配置的宽高，未配置时为null
     */
    public static int[] getCameraSizeFromConfig(Context context) {
        // The first entry whose model matches case-insensitively wins. Returns null when nothing
        // matches, including when the asset is missing or unparsable, because the list is then
        // empty.
        for (CameraConfig config : readCameraConfig(context)) {
            if (Build.MODEL.equalsIgnoreCase(config.getDeviceMode())) {
                return new int[]{config.getPictureWidth(), config.getPictureHeight()};
            }
        }
        return null;
    }

    /**
     * 读取相机尺寸配置信息
     *
     * @param context
     * @return 配置列表
     */
    private static List<CameraConfig> readCameraConfig(Context context) {
        List<CameraConfig> cameraConfigList = new ArrayList<>();
        // Any read or parse failure leaves the list empty rather than throwing.
        try (InputStream inputStream = context.getResources().getAssets().open("camera_config.json")) {
            String result;
            int lenght = inputStream.available();
            byte[] buffer = new byte[lenght];
            inputStream.read(buffer);
            result = new String(buffer);
            // 按CameraConfig数组解析
            cameraConfigList = Arrays.asList((CameraConfig[]) new Gson().fromJson(result, new GenericArrayType() {
                @Override
                public Type getGenericComponentType() {
                    return CameraConfig.class;
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraConfigList;
    }

    /**
     * 根据机型配置、宽高比和屏幕尺寸选择拍照尺寸
     *
     * @param sizes 支持的拍照尺寸
     * @return 选中的尺寸
     */
    public static Camera.Size getOptimalPictureSize(Context context, List<Camera.Size> sizes) {
        // ASPECT_TOLERANCE is passed as the target ratio, long over short side like Camera.Size
        // width/height. The actual tolerance is Threshold in getBestRatioSize.
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int screenWidth = ScreenUtil.getScreenWidth(context);

        // For example, a 1080x2340 screen gives 2340 / 1080 ≈ 2.167.
        double ASPECT_TOLERANCE = (double) Math.max(screenWidth, screenHeight) / (double) Math.min(screenWidth, screenHeight);
        if (sizes == null) return null;

        Camera.Size optimalSize = null;

        // The long screen side is compared with Camera.Size.width and the short side with height,
        // because camera sizes are landscape.
        int targetHeight = Math.max(screenHeight, screenWidth);
        int targetWidth = Math.min(screenHeight, screenWidth);


        // 根据机型查找指定分辨率
        optimalSize = getConfiguredSize(context, sizes);
        // Try to find an size match aspect ratio and size
        if (optimalSize == null) {
            optimalSize = getBestRatioSize(sizes, ASPECT_TOLERANCE, targetHeight, targetWidth);
        }

        // Cannot find the one match the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            optimalSize = getClosestSize(sizes, targetHeight, targetWidth);
        }

        // Fall back to the first suitable size.
        if (optimalSize == null) {
            optimalSize = getFirstSuitableSize(sizes, targetHeight, targetWidth);
        }

        // If still no size is suitable, just return the first one.
        if (optimalSize == null) {
            // Last fallback; throws if sizes is empty.
            optimalSize = sizes.get(0);
        }

        return optimalSize;
    }


    /**
     * Returns the first suitable size in list order, or null.
     */
    private static Camera.Size getFirstSuitableSize(List<Camera.Size> sizes, int targetHeight, int targetWidth) {
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (isSuitableSize(targetHeight, targetWidth, size)) {
                optimalSize = size;
                break;
            }
        }
        return optimalSize;
    }

    /**
     * Keeps the suitable size whose width is nearest the long screen side; on a tie the earlier
     * one stays.
     */
    private static Camera.Size getClosestSize(List<Camera.Size> sizes, int targetHeight, int targetWidth) {
        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - targetHeight) < minDiff) {
                if (isSuitableSize(targetHeight, targetWidth, size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.width - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * isSuitableSize forces width above targetHeight, so the difference is positive and the
     * smallest wider size within ±0.15 of the ratio wins. For example, with a target of 2.167 on a
     * 1080x2340 screen, 3264x1504 (ratio 2.170) qualifies, while 4000x3000 (ratio 1.333) is
     * skipped.
     */
    private static Camera.Size getBestRatioSize(List<Camera.Size> sizes, double targetRatio, int targetHeight, int targetWidth) {
        Camera.Size optimalSize = null;
        final double Threshold = 0.15;
        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > Threshold) continue;
            if (size.width - targetHeight < minDiff) {
                if (isSuitableSize(targetHeight, targetWidth, size)) {
                    optimalSize = size;
                    minDiff = size.width - targetHeight;
                }
            }
        }
        return optimalSize;
    }

    /**
     * 根据机型配置查找预览分辨率尺寸
     */
    private static Camera.Size getConfiguredSize(Context context, List<Camera.Size> sizes) {
        // The configured width is compared with size.height and the configured height with
        // size.width, so config entries are written short side first. The first matching size in
        // list order is returned.
        Camera.Size optimalSize = null;
        int[] configSize = CameraUtil.getCameraSizeFromConfig(context);
        boolean configSizeFound = configSize != null && configSize.length > 1;
        for (Camera.Size size : sizes) {
            if (isConfiguredSize(configSize, configSizeFound, size)) {
                optimalSize = size;
                break;
            }
        }
        return optimalSize;
    }

    private static boolean isConfiguredSize(int[] configSize, boolean configSizeFound, Camera.Size size) {
        return configSizeFound && configSize[0] == size.height && configSize[1] == size.width;
    }

    /**
     * A size is suitable when it is under 7,000,000 pixels, landscape, and strictly larger than
     * the screen on both axes. For example, 1920x1080 fails on a 1080x1920 screen because 1920 >
     * 1920 is false.
     */
    private static boolean isSuitableSize(int targetHeight, int targetWidth, Camera.Size size) {
        return size.width * size.height < 7000000 && size.width > targetHeight && size.width > size.height && size.height > targetWidth;
    }

    /**
     * 在指定宽高比例的尺寸中求得最合适的预览尺寸
     *
     * @param context
     * @param isPortrait 是否竖屏
     * @param pictures   你支持的相机尺寸
     * @param wh         高与宽的比例
     * @return 获取最合适的预览界面大小
     */
    public static Camera.Size getCloselyPreSize(Context context, boolean isPortrait,
                                                List<Camera.Size> pictures, double wh) {
        // Keeps only sizes whose height equals width × wh exactly. With wh = 0.75, 640x480 is kept
        // (480.0 equals 480) and 1280x720 is dropped.
        List<Camera.Size> tempList = new ArrayList<Camera.Size>();
        for (Camera.Size s : pictures) {
            if (s.width * wh == s.height) {
                tempList.add(s);
            }
        }
        int ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int ScreenHeigh = context.getResources().getDisplayMetrics().heightPixels;

        int picWidth;
        int picHeight;
        // Portrait swaps the screen sides so the long side lines up with Camera.Size.width.
        if (isPortrait) {
            picWidth = ScreenHeigh;
            picHeight = ScreenWidth;
        } else {
            picWidth = ScreenWidth;
            picHeight = ScreenHeigh;
        }

        for (Camera.Size size : tempList) {
            if (size.width == picWidth && size.height == picHeight) { // 如果有符合的分辨率，则直接返回
                return size;
            }
        }

        // A same-height size is returned only if a later one replaced an earlier one; a lone
        // same-height size falls through to the ratio step.
        boolean widthOrHeight = false; // 是否在多个高度相同的Size中替换过
        Camera.Size result = null;
        Camera.Size sameHeightSize = null;
        for (Camera.Size size : tempList) {
            // 高度相同时取宽度差更小的
            if (size.height == picHeight) {
                if (sameHeightSize != null) {
                    if (Math.abs(picWidth - sameHeightSize.width) <= Math.abs(size.width - picWidth)) {
                        continue;
                    }
                    widthOrHeight = true;
                }
                sameHeightSize = size;
            }
        }

        if (widthOrHeight) {
            return sameHeightSize;
        }

        // 辗转计算宽高比最接近的值
        float previewDisplayRatio = (float) picWidth / (float) picHeight;
        float previewReRatio = Float.MAX_VALUE;
        for (Camera.Size size : tempList) {
            // 求取宽高比
            float sizeRatio = Math.abs(previewDisplayRatio - (float) size.width
                    / size.height);
            if (sizeRatio < previewReRatio) {
                previewReRatio = sizeRatio;
                result = size;
            }

        }

        return result;
    }

    /**
     * Unlike the other overload, this one has no aspect filter, and any same-height size is
     * returned at once. isVideoMode swaps the screen sides just as isPortrait does.
     */
    public static Camera.Size getCloselyPreSize(Context context,
                                                boolean isVideoMode, List<Camera.Size> pictures) {

        int ScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int ScreenHeigh = context.getResources().getDisplayMetrics().heightPixels;

        int picWidth;
        int picHeight;
        if (isVideoMode) {
            picWidth = ScreenHeigh;
            picHeight = ScreenWidth;
        } else {
            picWidth = ScreenWidth;
            picHeight = ScreenHeigh;
        }

        for (Camera.Size size : pictures) {
            if (size.width == picWidth && size.height == picHeight) { // 如果有符合的分辨率，则直接返回
                return size;
            }
        }

        Camera.Size result = null;
        Camera.Size sameHeightSize = null;
        for (Camera.Size size : pictures) {
            // 高度相同时取宽度差更小的
            if (size.height == picHeight
                    && (sameHeightSize == null || Math.abs(picWidth - sameHeightSize.width) > Math.abs(size.width - picWidth))) {
                sameHeightSize = size;
            }
        }
        // Among equal heights the closest width was kept, and the first one wins on ties.
        if (sameHeightSize != null) { // 如果存在高度相等的
            return sameHeightSize;
        }

        // 此时没有找到高度相同的size，辗转计算宽高比最接近的值
        float previewDisplayRatio = (float) picWidth / (float) picHeight;
        float previewReRatio = Float.MAX_VALUE;
        for (Camera.Size size : pictures) {
            // 求取宽高比
            float sizeRatio = Math.abs(previewDisplayRatio - (float) size.width
                    / size.height);
            if (sizeRatio < previewReRatio) {
                previewReRatio = sizeRatio;
                result = size;
            }

        }

        // Null only when pictures is empty.
        return result;
    }
}
