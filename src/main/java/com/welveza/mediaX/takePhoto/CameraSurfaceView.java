/*
 * Wraps a legacy android.hardware.Camera inside a SurfaceView so the surface lifecycle drives the
 * camera. surfaceCreated opens the default camera, sizes the preview and picture, starts preview
 * and autofocus, and surfaceDestroyed releases it. takePicture and autoFocus report back through
 * an OnCameraStatusListener using the two callback fields. cameraPosition records the active
 * facing (1 back, 0 front). It is reset to 1 on every surface creation and flipped by changeCamera
 * after the other camera is reopened. Most public actions return early or catch the error when
 * camera is null, so calls made before the surface exists are ignored.
 */
package com.welveza.mediaX.takePhoto;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;

/**
 * 相机控制实现类
 * SurfaceView implements SurfaceHolder.Callback
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Flash choices for setFlashStatus. FLASH_ON maps to torch mode, so the light stays on
     * continuously instead of firing only at capture.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_AUTO = 1;
    public static final int FLASH_ON = 2;
    /**
     * Null until surfaceCreated opens it, and null again after surfaceDestroyed or a failed open;
     * every method reads this shared field.
     */
    private Camera camera;
    private SurfaceHolder holder;
    private Context context;

    // 1为后置，0为前置
    private int cameraPosition = 1;

    /**
     * May be null; each callback checks it before calling.
     */
    private OnCameraStatusListener listener;
    /**
     * Created lazily by the first takePicture; pictureCallback only unmutes when it exists.
     */
    private AudioManager audioManager;
    /**
     * Passed as the JPEG callback of takePicture, so data holds JPEG bytes.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onCameraCaptured(data);
            }
            // 打开声音
            if (audioManager != null) {
                // Same version condition as the mute in takePicture, so the mute and unmute stay
                // paired.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                }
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

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every instance gets the same view and holder
     * setup.
     */
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initSurfaceView();
        initSurfaceHolder();
    }

    private void initSurfaceView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // 设置surfaceview可点击
        setClickable(true);
    }

    /**
     * Registering this as the holder callback is what ties camera open and release to the surface
     * lifecycle.
     */
    private void initSurfaceHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        // Older Android versions need push-buffer surfaces for camera preview; newer ones ignore
        // this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void takePicture() {
        // 关闭声音
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // The system stream is muted only when a capture will actually start, so pictureCallback's
        // unmute always has a matching mute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && camera != null) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        }
        if (camera != null) {
            camera.takePicture(null, null, pictureCallback);
        }

    }


    /**
     * There is no null check here; a missing camera or a focus failure is caught and only printed.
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
     * The Camera API stops preview after a capture, so this resumes it and refocuses; changeCamera
     * also calls it after switching.
     */
    public void startRecapturePreview() {
        if (camera != null) {
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * surface视图创建
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() without an id opens the first back-facing camera, so the position is reset
        // to match.
        cameraPosition = 1;
        try {
            // If no back camera exists this returns null, and the next call throws into the catch
            // below.
            camera = Camera.open();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                camera.enableShutterSound(false);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            if (listener != null) {
                listener.onConnectCameraFailed();
            }
            // Releases a camera that opened but failed later, so it is not left held.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        // 相机打开失败时不再继续设置预览
        if (camera == null) {
            return;
        }

        // Parameters must be set before startPreview. This call also resizes the view's layout
        // height.
        setCameraParameters(cameraPosition);

        // Fixed 90° preview rotation, so the preview is laid out for portrait.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * 视图变化
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview size is not adjusted when the surface size changes.
        if (camera == null) return;
    }

    /**
     * 视图毁灭
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Pairs with the open in surfaceCreated; a new surface reopens the camera and resets it to
        // the back one.
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * 设置相机预览尺寸
     */
    private void setCameraParameters(int cameraId) {

        // A cameraId of 0 (front) gets a JPEG rotation of 270, any other value 90. The preview
        // size comes only from sizes where height is 0.75 × width.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(PixelFormat.JPEG);

        Camera.Size previewSize = CameraUtil.getCloselyPreSize(context, true, parameters.getSupportedPreviewSizes(), 0.75);

        if (cameraId == 0)
            parameters.setRotation(270);
        else
            parameters.setRotation(90);

        // 设置preview的长宽，使页面保持4/3比例
        int pictureHeight = previewSize.width * context.getResources().getDisplayMetrics().widthPixels / previewSize.height;

        Camera.Size picSize = CameraUtil.getOptimalPictureSize(context, parameters.getSupportedPictureSizes());
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(picSize.width, picSize.height);

        Log.i("CCA", previewSize.height + "x" + previewSize.width);
        Log.i("CCA", picSize.height + "x" + picSize.width);

        camera.setParameters(parameters);

        // This cast requires the view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.height = pictureHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * 改变相机
     */
    public void changeCamera() {
        // Scans camera ids for the first camera facing the other way; if none is found nothing
        // changes. Each switch runs stop, release, open, attach holder, configure, then start
        // preview.
        if (camera == null) return;
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    //                     停止预览
                    camera.stopPreview();
                    //                     释放资源
                    camera.release();
                    camera = null;
                    //                     切换前后摄像头
                    camera = Camera.open(i);

                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.setCameraParameters(0);
                    camera.setDisplayOrientation(90);
                    startRecapturePreview();
                    // The position flips only after the new camera has been opened and started.
                    cameraPosition = 0;
                    break;
                }
            } else {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    // 停止预览
                    camera.stopPreview();
                    //                     释放资源
                    camera.release();
                    camera = null;
                    //                     切换前后摄像头
                    camera = Camera.open(i);

                    try {
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    this.setCameraParameters(1);
                    camera.setDisplayOrientation(90);
                    startRecapturePreview();
                    cameraPosition = 1;
                    break;
                }
            }
        }

    }

    /**
     * Returns without change if no camera is open or the device reports no flash modes. Unknown
     * status values match no case, and the parameters are written back unchanged.
     */
    public void setFlashStatus(int flashStatus) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) return;
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null) return;

        String flashMode = parameters.getFlashMode();
        switch (flashStatus) {
            case FLASH_AUTO:
                if (!Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;
            case FLASH_ON:
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                break;
            case FLASH_OFF:
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
        }

        camera.setParameters(parameters);
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    /**
     * onCameraCaptured receives JPEG bytes. onConnectCameraFailed is raised only from
     * surfaceCreated when opening fails.
     */
    public interface OnCameraStatusListener {
        void onCameraCaptured(byte[] data);

        void onAutoFocus(boolean success);

        void onConnectCameraFailed();
    }

    /**
     * Sets the JPEG rotation for this capture and every later one until setCameraParameters runs
     * again. Does nothing without an open camera.
     */
    public void takePicture(int rotation) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        takePicture();
    }

    /**
     * 摄像头安全的打开方式
     *
     * @param cameraId 摄像头编号
     * @return 是否打开成功
     */
    private boolean safeCameraOpen(int cameraId) {
        // Any open camera is released first, so after a failed open camera is null and false is
        // returned.
        boolean qOpened = false;

        try {
            releaseCameraAndPreview();
            camera = Camera.open(cameraId);
            qOpened = (camera != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qOpened;
    }

    /**
     * 释放摄像头
     */

    private void releaseCameraAndPreview() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
