/*
 * Wraps a camera preview in a SurfaceView whose surface callbacks drive the camera's lifecycle.
 * surfaceCreated opens the default camera and attaches the preview. surfaceChanged stops the
 * preview, applies JPEG format, rotation and sizes, then restarts the preview with autofocus.
 * surfaceDestroyed releases the camera. The capture, focus and flash methods act on the camera
 * only while it is open, and results reach the registered OnCameraStatusListener through the
 * Camera callbacks.
 */
package com.welveza.discussioncircle.photo.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welveza.discussioncircle.photo.photoutil.CameraUtil;

import java.util.List;

/**
 * 封装一个相机的View
 *
 */
public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Values accepted by setFlashStatus; FLASHON selects torch mode, so the light stays on
     * continuously rather than firing only at capture.
     */
    public static final int FLASHAUTO = 1;
    public static final int FLASHOFF = 0;
    public static final int FLASHON = 2;


    private SurfaceHolder holder;
    /**
     * Non-null only between a successful surfaceCreated and surfaceDestroyed; every public method
     * except autoFocus checks for null first.
     */
    private android.hardware.Camera camera;

    /**
     * May be null; each callback checks it before forwarding.
     */
    private OnCameraStatusListener listener;

    /**
     * 快门被按下的回调
     */
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    /**
     * 拍摄完成后的回调
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        // Registered as the JPEG callback of takePicture, and the picture format is set to JPEG,
        // so bytes is the encoded JPEG image.
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            if (listener != null)
                listener.onCameraCaptured(bytes);

        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (listener != null)
                listener.onAutoFocus(success);
        }
    };

    /**
     * 自定义Callback 监听相机的连接状态，相机回调状态
     */
    public interface OnCameraStatusListener {

        /**
         * 相机连接失败
         */
        void onConnectCameraFailed();

        /**
         * 相机拍摄完成，回调拍摄数据
         *
         * @param data 图片数据
         */
        void onCameraCaptured(byte[] data);

        /**
         * 自动对焦完成
         *
         * @param status 是否对焦成功
         */
        void onAutoFocus(boolean status);
    }




    /**
     * All three constructors run the same setup, so the view works both when built in code and
     * when inflated from XML.
     */
    public DossierSurfaceView(Context context) {
        super(context);

        initSurfaceView();

        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSurfaceView();

        initSurfaceHolder();
    }

    public DossierSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSurfaceView();

        initSurfaceHolder();
    }

    /**
     * Lets the view take focus and receive clicks and touches.
     */
    private void initSurfaceView() {

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    private void initSurfaceHolder() {

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed
        holder = getHolder();
        // Registering this view as the holder's callback is what makes the surface* methods below
        // open, configure and release the camera.
        holder.addCallback(this);
        // Keeps the screen from turning off while this surface is visible.
        holder.setKeepScreenOn(true);
        // Deprecated setting, but required on Android version prior to 3.0
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    /**
     * 拍摄图片
     */
    public void takePicture() {
        if (null != camera) {
            // The raw callback is null, so only the shutter and JPEG callbacks fire; capturing
            // stops the preview, which startRecapturePreview restarts.
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
    }

    /**
     * 自动对焦
     */
    public void autoFocus() {
        try {
            // There is no null check here; a null camera, or focusing while no preview runs,
            // throws, and the catch only prints the error.
            camera.autoFocus(autoFocusCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Used after a capture to restart the stopped preview and refocus.
     */
    public void startRecapturePreview() {
        if (null != camera) {
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {

            // Opens the first back-facing camera; open throws a RuntimeException if another client
            // holds it, which the catch below reports to the listener.
            camera = android.hardware.Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Exception exception) {

            // 链接相机失败
            if (listener != null)
                listener.onConnectCameraFailed();

            // If open succeeded but setPreviewDisplay failed, the camera is released so the device
            // isn't left held by this view.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // A failed open leaves camera null, so there is nothing to configure.
        if (camera == null)
            return;

        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        camera.stopPreview();
        // Parameters such as preview size are changed with the preview stopped, which is why
        // stopPreview comes first.
        setCameraParameters();

        // Important: Call startPreview() to start updating the preview
        // surface. Preview must be started before you can take a picture.
        camera.setDisplayOrientation(90);
        // Display orientation was rotated 90 degrees just before, matching the 90-degree JPEG
        // rotation set in setCameraParameters.
        camera.startPreview();

        // Autofocus needs a running preview, so it is requested only after startPreview.
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera == null)
            return;

        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        camera.stopPreview();
        // Released so other clients can open the camera; nulling it makes later calls here return
        // early.
        camera.release();
        camera = null;
    }

    private void setCameraParameters() {

        // Works on a copy of the parameters; none of the edits take effect until setParameters at
        // the end.
        android.hardware.Camera.Parameters params = camera.getParameters();

        params.setPictureFormat(ImageFormat.JPEG);

        // Asks the camera to rotate the captured JPEG by 90 degrees, matching the 90-degree
        // preview display.
        params.setRotation(90);

        Log.i("CCA", "Device Model" + Build.MODEL);
        // CameraUtil picks each size from the device's supported list using the context.
        Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(params.getSupportedPreviewSizes(), getContext());
        Camera.Size pictureSize = CameraUtil.getOptimalPictureSize(params.getSupportedPictureSizes(), getContext());

        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);

        // Logged as height x width, which reads as the portrait orientation after the 90-degree
        // rotation.
        Log.i("CCA", previewSize.height + "x" + previewSize.width);
        Log.i("CCA", pictureSize.height + "x" + pictureSize.width);


        camera.setParameters(params);
    }

    /**
     * Changes the mode only when the device supports it and it differs from the current one. A
     * device with no flash reports null modes and returns early. An unknown status matches no
     * case, so unchanged parameters are written back.
     */
    public void setFlashStatus(int status) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null)
            return;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null)
            return;
        String flashMode = parameters.getFlashMode();
        switch (status) {
            case FLASHAUTO:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) && !Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;
            case FLASHOFF:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
            case FLASHON:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                break;
        }
        camera.setParameters(parameters);
    }


}
