/*
 * Wraps android.hardware.Camera in a SurfaceView that only previews and captures. The holder
 * callbacks drive the camera's life: surfaceCreated opens it and binds the preview, surfaceChanged
 * applies JPEG format, sizes and orientation and then starts preview and autofocus, and
 * surfaceDestroyed releases it. The public capture, focus and flash methods all act on the shared
 * camera field, and most of them do nothing while it is null. Results go out through
 * OnCameraStatusListener as a focus outcome, the JPEG bytes, or a failure to open the camera.
 */
package com.welveza.xslimagelib.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welveza.xslimagelib.util.CameraUtil;

import java.util.List;

/**
 * 病志拍照预览控件，只管预览和拍照功能
 */
public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Kept for the audio service and for size selection in CameraUtil.
     */
    private Context context;
    private SurfaceHolder holder;
    /**
     * Null until surfaceCreated opens the camera, and null again after a failed open or
     * surfaceDestroyed; the camera-using methods check for null or catch the failure.
     */
    private Camera camera;
    /**
     * May stay null; each callback checks it before calling.
     */
    private OnCameraStatusListener listener;

    /**
     * Values read by setFlashStatus; any other value leaves the flash mode as it was.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_AUTO = 1;
    public static final int FLASH_ON = 2;

    public interface OnCameraStatusListener {
        void onAutoFocus(boolean success);

        void onCameraCaptured(byte[] data);

        void onConnectCameraFailed();
    }

    public DossierSurfaceView(Context context) {
        this(context, null);
    }

    public DossierSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DossierSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSurfaceView();
        initSurfaceHolder();
    }

    private void initSurfaceView() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    /**
     * Registering this view as the holder callback is what makes the three surface methods run,
     * and the screen stays on while the surface is shown.
     */
    private void initSurfaceHolder() {
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    /**
     * Created on the first capture and reused, so pictureCallback can unmute the same system
     * stream.
     */
    private AudioManager audioManager;

    /**
     * Mutes the system stream before capturing, alongside the shutter sound disabled in
     * surfaceCreated; pictureCallback unmutes it when the JPEG arrives, and nothing is muted if
     * camera is null.
     */
    public void takePicture() {
        if (audioManager == null) {
            audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }
        if (camera != null) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * It does not check camera first; a null camera or a call before preview throws, and the
     * Throwable is caught and only printed.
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
     * The camera stops its preview after takePicture, so this restarts it and runs a new focus
     * pass for another shot.
     */
    public void startRecapturePreview() {
        if (camera != null) {
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the default back camera; if none exists, the camera is busy or the display
            // cannot be bound, the listener is told and any opened camera is released so camera
            // stays null.
            camera = Camera.open();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                camera.enableShutterSound(false);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            if (listener != null) {
                listener.onConnectCameraFailed();
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // Parameters such as preview size are changed only while preview is stopped, then preview
        // and autofocus restart with the new values.
        camera.stopPreview();
        setCameraParameters();
        // This turns only the on-screen preview; the saved JPEG's rotation is set separately in
        // setCameraParameters.
        camera.setDisplayOrientation(90);//set the camera orientation to portrait
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        // Releasing frees the camera for other apps, and nulling it makes later calls skip until a
        // new surface is created.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void setCameraParameters() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        // Tags the captured JPEG with a 90-degree rotation, independent of setDisplayOrientation;
        // takePicture(int) replaces this per shot.
        parameters.setRotation(90);//set the picture orientation to portrait

        Log.i("CCA", "Device Model" + Build.MODEL);
        // Both sizes are picked by CameraUtil from the device's supported lists, so the values set
        // below are ones the hardware reports.
        Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(context, parameters.getSupportedPreviewSizes());
        Camera.Size pictureSize = CameraUtil.getOptimalPictureSize(context, parameters.getSupportedPictureSizes());
        //set the preview and picture size
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        Log.i("CCA", previewSize.height + "x" + previewSize.width);
        Log.i("CCA", pictureSize.height + "x" + pictureSize.width);
        camera.setParameters(parameters);
    }

    /**
     * Only the JPEG slot of takePicture uses this, so data holds the compressed image; the system
     * stream muted in takePicture is restored afterwards.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (listener != null) {
                listener.onCameraCaptured(data);
            }
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            }
        }
    };

    /**
     * Shared by surfaceChanged, autoFocus and startRecapturePreview, so every focus pass reports
     * to the same listener method.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (listener != null)
                listener.onAutoFocus(success);
        }
    };

    /**
     * Switches only to a mode the device lists and that is not already set; a device reporting no
     * flash modes is left alone.
     */
    public void setFlashStatus(int flash) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null)
            return;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null)
            return;
        String flashMode = parameters.getFlashMode();
        switch (flash) {
            case FLASH_OFF:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case FLASH_AUTO:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO) && !Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            // ON maps to torch, so the light stays lit during preview instead of firing only at
            // capture.
            case FLASH_ON:
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) && !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
        }
        // Parameters are written back even when no mode changed.
        camera.setParameters(parameters);
    }

    /**
     * setRotation accepts only 0, 90, 180 or 270, and the value set here stays in effect until the
     * next surfaceChanged resets it to 90.
     */
    public void takePicture(int rotation) {
        if (camera == null)
            return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        takePicture();
    }
}
