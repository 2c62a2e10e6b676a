/*
 * Shows a live camera preview on a surface and passes captures and focus results to one listener.
 * The surface callbacks own the camera's lifetime. surfaceCreated opens the default camera and
 * binds it to the holder. surfaceChanged applies JPEG format, rotation and sizes, then starts
 * preview and autofocus. surfaceDestroyed stops and releases the camera. takePicture, autoFocus,
 * startRecapturePreview and swtichCamera act on whichever camera the field holds at that moment,
 * so they only take effect between creation and destruction of the surface.
 */
package com.TeldeRex.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.TeldeRex.Util.CameraUtil;

import java.io.IOException;

public class DossierSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    /**
     * Passed to setCameraParameters(int), where only BACKCAMERA selects a 90-degree picture
     * rotation; any other value gives 270.
     */
    private static final int FRONTCAMERA = 0;
    private static final int BACKCAMERA = 1;
    private SurfaceHolder holder;
    /**
     * Null before surfaceCreated, after surfaceDestroyed, and after a failed preview binding;
     * takePicture and startRecapturePreview do nothing while it is null.
     */
    private Camera camera;
    private int cameraCount;

    /**
     * The single receiver for capture bytes and focus results; with none set, both callbacks drop
     * what they receive.
     */
    private OnCameraStatusListener listener;

    /**
     * onCameraCaptured gets the JPEG bytes from takePicture. onAutoFocus gets the success flag of
     * each focus pass, whether started by surfaceChanged, autoFocus, startRecapturePreview or a
     * camera switch.
     */
    public interface OnCameraStatusListener {
        void onCameraCaptured(byte[] data);

        void onAutoFocus(boolean success);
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

    public DossierSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSurfaceView();
        initSurfaceHolder();
    }

    private void initSurfaceView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
    }

    private void initSurfaceHolder() {
        holder = this.getHolder();
        // Registering this view as the callback ties the camera's open, configure and release
        // steps to the surface's lifecycle below; keepScreenOn keeps the display lit while the
        // surface is shown.
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        // Older platform versions need push buffers for a camera preview surface; newer ones
        // ignore the setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Raw data is not requested, so only the JPEG callback delivers bytes. The camera stops its
     * preview after a capture, and startRecapturePreview resumes it.
     */
    public void takePicture() {
        if (camera != null) {
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
    }

    /**
     * There is no null check here, unlike takePicture. With no camera open, the resulting
     * exception is caught and only printed, like any failure from the driver.
     */
    public void autoFocus() {
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Call this after a capture has been delivered, to restart the preview and refocus for the
     * next shot; it does nothing while no camera is open.
     */
    public void startRecapturePreview() {
        if (camera != null) {
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    /**
     * Receives the JPEG bytes requested by takePicture and hands the same array to the listener.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        public void onPictureTaken(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onCameraCaptured(data);
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (listener != null) {
                listener.onAutoFocus(success);
            }
        }
    };

    public boolean hasFrontCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Scans camera indices 0 to count-1, reusing one CameraInfo, and returns true at the first
     * camera whose facing matches; with zero cameras the loop never runs and the result is false.
     */
    private boolean checkCameraFacing(final int facing) {
        int receivedCameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < receivedCameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param cameraPosition 0 for back-facing camera, 1 for front-facing camera.
     */
    public void swtichCamera(int cameraPosition) {
        // Opens the first camera whose facing matches the request: 1 looks for a front camera, 0
        // for a back one, and any other value matches nothing. The current camera must be open,
        // since it is stopped and released before the new one opens. If no camera has the wanted
        // facing, the loop ends and the old camera keeps running. Only IOException from binding
        // the preview is caught; in that case the new camera stays open with no preview or
        // autofocus started.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraPosition == 1) {
                // 现在是后置，变更为前置
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera.stopPreview();// 停掉原来摄像头的预览
                    camera.release();// 释放资源
                    camera = null;// 取消原来摄像头
                    try {
                        camera = Camera.open(i);// 打开当前选中的摄像头
                        // FRONTCAMERA makes setCameraParameters use a 270-degree picture rotation;
                        // the preview itself is still turned 90 degrees by the next call.
                        setCameraParameters(FRONTCAMERA);
                        camera.setDisplayOrientation(90);
                        camera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面
                        camera.startPreview();// 开始预览
                        camera.autoFocus(autoFocusCallback);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    cameraCount = FRONTCAMERA;
                    break;
                }
            } else {
                // 现在是前置， 变更为后置
                if (cameraPosition == 0) {
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄像头的方位，CAMERA_FACING_FRONT前置
                        // CAMERA_FACING_BACK后置
                        camera.stopPreview();// 停掉原来摄像头的预览
                        camera.release();// 释放资源
                        camera = null;// 取消原来摄像头
                        try {
                            camera = Camera.open(i);// 打开当前选中的摄像头
                            // BACKCAMERA selects the 90-degree picture rotation, the same one used
                            // on first setup.
                            setCameraParameters(BACKCAMERA);
                            camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(holder);// 通过surfaceview显示取景画面
                            camera.startPreview();// 开始预览
                            camera.autoFocus(autoFocusCallback);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cameraCount = BACKCAMERA;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() without an index opens the first back-facing camera, or returns null
            // on a device without one.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            // Releasing here leaves the field null, so surfaceChanged and surfaceDestroyed skip
            // the camera.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (camera == null) {
            return;
        }
        // Parameters such as preview size are changed with the preview stopped, then preview and
        // autofocus start again. This runs on every surface size or format change, not just once.
        camera.stopPreview();
        setCameraParameters();
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Always applies a 90-degree picture rotation, the same as BACKCAMERA in the overload below.
     * CameraUtil picks preview and picture sizes from the lists the camera reports, and the chosen
     * sizes are logged as height then width.
     */
    private void setCameraParameters() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setRotation(90);

        Log.i("CCA", "Device Model" + Build.MODEL);

        Camera.Size optimalPreviewSize = CameraUtil.getOptimalPreviewSize(getContext(), parameters
                .getSupportedPreviewSizes());
        Camera.Size optimalPictureSize = CameraUtil.getOptimalPictureSize(getContext(), parameters
                .getSupportedPictureSizes());

        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);// 设置预览大小
        parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        Log.i("CCA", optimalPreviewSize.height + "x" + optimalPreviewSize.width);
        Log.i("CCA", optimalPictureSize.height + "x" + optimalPictureSize.width);
        camera.setParameters(parameters);
    }

    /**
     * Follows the same steps as the no-argument version without logging, but the picture rotation
     * depends on the position. Example: BACKCAMERA (1) gives 90, while FRONTCAMERA (0) or any
     * other value gives 270.
     */
    private void setCameraParameters(int cameraPosition) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);// 设置图片格式
        if(cameraPosition == BACKCAMERA) {
            parameters.setRotation(90);
        } else {
            parameters.setRotation(270);
        }
        Camera.Size optimalPreviewSize = CameraUtil.getOptimalPreviewSize(getContext(), parameters
                .getSupportedPreviewSizes());
        Camera.Size optimalPictureSize = CameraUtil.getOptimalPictureSize(getContext(), parameters
                .getSupportedPictureSizes());
        parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);// 设置预览大小
        parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);

        camera.setParameters(parameters);
    }
}
