/*
 * A camera preview surface for taking photos, built on the android.hardware.Camera API. The
 * SurfaceHolder callbacks own the camera's lifetime. surfaceCreated opens it and binds the
 * preview. surfaceChanged applies parameters, rotates the display 90 degrees and starts preview
 * and autofocus. surfaceDestroyed stops and releases it. While the camera is open, callers can
 * take a picture, refocus, restart preview after a shot or change the flash mode. Captured JPEG
 * bytes, focus results and open failures go to OnCameraStatusListener.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarorel.dossier.util.CameraUtil;
import com.drarorel.dossier.util.LogUtil;

import java.util.List;

/**
 * 添加病例拍照
 */
@SuppressWarnings("deprecation")
public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 关闭闪光灯
     */
    public static final int FLASHOFF = 0;
    /**
     * 自动开启闪光灯
     */
    public static final int FLASHAUTO = 1;
    /**
     * 开启闪光灯
     */
    public static final int FLASHON = 2;
    /**
     * 预览画面的 SurfaceHolder
     */
    private SurfaceHolder holder;
    /**
     * 照相机对象
     */
    private Camera camera;

    /**
     * May be null; every call site checks it, so results that arrive with no listener set are
     * dropped.
     */
    private OnCameraStatusListener listener;
    /**
     * 快门按下时回调的方法，不需要执行什么操作，但是不能没有这个对象
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
    /**
     * 在拍照完成后被调用的方法，通过这个方法我们可以得到一幅图片
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onCameraCaptured(data);
            }

        }
    };

    /**
     * 对焦回调
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (listener != null) {
                listener.onAutoFocus(success);
            }
        }
    };

    private void initSurfaceView() {
        // 设置surfaceview可获取焦点并可点击
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    private void initSurfaceHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        // Push-buffer surfaces are what camera preview needs on older Android versions; newer
        // versions set this automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public DossierSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSurfaceView();
        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context) {
        super(context);
        initSurfaceView();
        initSurfaceHolder();
    }

    /**
     * 开启快门，执行回调
     */
    public void takePicture() {
        // A null camera means the surface is not yet created, has been destroyed, or failed to
        // open; the shot is skipped.
        if (camera == null) {
            return;
        }
        camera.takePicture(shutterCallback, null, pictureCallback);
    }

    /**
     * 自动对焦
     */
    public void autoFocus() {
        try{
            // There is no null guard here. If camera is null or focusing fails, the Throwable
            // catch prints the error and no focus result is delivered.
            camera.autoFocus(autoFocusCallback);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 设置照相机状态回调
     */
    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 重置照相机的预览形态
     */
    public void startRecapturePreview() {
        if (camera != null) {
            // takePicture stops the preview, so it must be restarted and refocused before the next
            // shot.
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);

        } catch (Exception e) {
            if (listener != null) {
                listener.onConnectCameraFailed();
            }
            // Releases any half-opened camera and clears the field so the other methods see null.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        if (camera != null) {
            // Parameters such as preview size must be changed while preview is stopped.
            // setCameraParameters dereferences camera, so it runs only inside this check.
            camera.stopPreview();
            setCameraParameters();
            // Rotates the preview 90 degrees; setRotation(90) in setCameraParameters rotates the
            // saved JPEG to match.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Releasing lets the next surfaceCreated, or another app, open the camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 设置拍照格式、拍照的角度，及预览和照片的尺寸
     */
    private void setCameraParameters() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setRotation(90);
        Camera.Size size, pictureSize;
        // CameraUtil picks the preview and picture sizes separately from the supported lists, so
        // the two need not match.
        size = CameraUtil.getOptimalPreviewSize(parameters
                .getSupportedPreviewSizes());
        pictureSize = CameraUtil.getOptimalPictureSize(parameters
                .getSupportedPictureSizes());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        LogUtil.i("CCA",size.height+"x"+size.width);
        LogUtil.i("CCA",pictureSize.height+"x"+pictureSize.width);
        camera.setParameters(parameters);
    }

    /**
     * 设置闪光灯状态</br> 如果不支持闪光灯则什么都不执行;</br>如果传入状态不正确则不做任何事;
     *
     * @param flashStatus 结果 1为自动,2为打开,0为强制关闭;
     */
    public void setFlashStatus(int flashStatus) {
        // Each guard returns without any change: no camera, no parameters, or a camera that
        // reports no flash modes.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        switch (flashStatus) {
        case FLASHAUTO:
            if (!Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            break;
        case FLASHOFF:
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            break;
        // FLASHON uses torch mode, so the light stays lit during preview instead of firing only at
        // capture.
        case FLASHON:
            if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            break;
        default:
            break;
        }
        // Written back for every call that passes the guards, including an unknown status, where
        // the parameters are unchanged.
        camera.setParameters(parameters);
    }

    public interface OnCameraStatusListener {
        /**
         * 拍照完毕后回调，返回的数据byte[]
         */
        public void onCameraCaptured(byte[] data);

        /**
         * 照相机连接失败后回调
         */
        public void onConnectCameraFailed();

        /**
         * 对焦回调
         *
         * @param success 是否对焦成功
         */
        public void onAutoFocus(boolean success);
    }

}
