/*
 * Shows a live camera preview on a SurfaceView and takes pictures with the legacy Camera API,
 * reporting JPEG bytes, focus results and open failures to one listener. The surface callbacks own
 * the camera: surfaceCreated opens it, surfaceChanged sets parameters and starts preview with
 * autofocus, and surfaceDestroyed releases it. Calls made outside that window mostly do nothing,
 * because the camera field is null. When notification volume is zero, takePicture mutes the system
 * stream, and the picture callback or surface destruction unmutes it.
 */
package com.welveza.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.discussioncircle.photo.photoutil.CameraUtil;

public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Values for setFlashStatus; FLASH_ON maps to the torch mode, not the flash-on mode.
     */
    public static final int FLASH_OFF = 0x0;
    public static final int FLASH_AUTO = 0x1;
    public static final int FLASH_ON = 0x2;

    /**
     * Null before the surface exists, after it is destroyed, or when opening failed.
     */
    private Camera camera;
    private OnCameraStatusListener listener;
    private AudioManager audioManager;
    private SurfaceHolder holder;
    /**
     * True only while this view holds the system stream muted, so restoreSystemStream unmutes just
     * once and only what this view muted.
     */
    private boolean systemStreamMuted;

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

    private void initSurfaceView() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    private void initSurfaceHolder() {
        holder = getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        // Push-buffer type, with the camera itself feeding frames to the surface.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void takePicture() {
        // Fetched lazily from the application and then kept; restoreSystemStream relies on it
        // being set because the muted flag can only become true here.
        if (audioManager == null) {
            audioManager = ((AudioManager) XSLApplicationLike.getInstance().
                    getSystemService(Context.AUDIO_SERVICE));
        }

        // When notification volume is zero, the system stream is muted so the shutter sound
        // follows the silent setting. The picture or the surface's end unmutes it.
        if (!systemStreamMuted && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
            systemStreamMuted = true;
        }

        // With no camera, no picture callback arrives, so a mute set above stays until
        // surfaceDestroyed restores it.
        if (camera != null) {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    public void autoFocus() {
        try {
            // camera may be null here; the resulting exception is caught, so a call before the
            // surface exists only prints a trace.
            camera.autoFocus(autoFocusCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Passed as the JPEG callback, so data holds the encoded picture in the format set in
     * setCameraParameters; the stream is unmuted before the listener runs.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            restoreSystemStream();
            if (null != listener) {
                listener.onCameraCaptured(data);
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (null != listener) {
                listener.onAutoFocus(success);
            }
        }
    };

    public void startRecapturePreview() {
        if (camera != null) {
            // The legacy Camera stops its preview after taking a picture, so it must be restarted
            // before another capture.
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none;
            // the next call then throws and leads to the failure path below.
            camera = Camera.open();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // enableShutterSound exists only from API 17, hence the version guard.
                camera.enableShutterSound(false);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // On failure the listener is told and any camera that did open is released, so the
            // device is not left locked.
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
        // Skipped when opening failed in surfaceCreated.
        if (camera == null) {
            return;
        }

        // Preview is stopped before parameters and orientation change, then restarted with
        // autofocus.
        camera.stopPreview();
        setCameraParameters();
        camera.setDisplayOrientation(90);
        camera.startPreview();
        camera.autoFocus(autoFocusCallback);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unmuting comes before the null check, so the mute is undone even when no camera was ever
        // opened.
        restoreSystemStream();
        if (camera == null) {
            return;
        }

        camera.stopPreview();
        camera.release();
        // Cleared so later calls see no camera instead of a released one.
        camera = null;
    }

    private void restoreSystemStream() {
        if (systemStreamMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            systemStreamMuted = false;
        }
    }

    private void setCameraParameters() {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        // Saved pictures are rotated 90 degrees to match the portrait display; takePicture(int)
        // can override this for one capture.
        parameters.setRotation(90);
        Camera.Size size;
        Log.i("CCA", "Device Model" + android.os.Build.MODEL);
        // CameraUtil picks the preview and picture sizes from the device's supported lists; the
        // logs print them as height x width.
        size = CameraUtil.getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), getContext());
        Camera.Size pictureSize = CameraUtil.getOptimalPictureSize(parameters.getSupportedPictureSizes(), getContext());
        parameters.setPreviewSize(size.width, size.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        Log.i("CCA", size.height + "x" + size.width);
        Log.i("CCA", pictureSize.height + "x" + pictureSize.width);
        camera.setParameters(parameters);
    }

    public interface OnCameraStatusListener {
        void onCameraCaptured(byte[] bytes);

        void onAutoFocus(boolean success);

        void onConnectCameraFailed();
    }

    /**
     * Does nothing without a camera, parameters or flash support. Each case changes the mode only
     * when it is supported and differs from the current one, and any other value still writes back
     * the unchanged parameters.
     */
    public void setFlashStatus(int flashStatus) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();

        if (parameters == null) {
            return;
        }

        if (parameters.getSupportedFlashModes() == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        switch (flashStatus) {
            case FLASH_AUTO:
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO) && !Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
                break;
            case FLASH_ON:
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH) && !Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                break;
            case FLASH_OFF:
                if (parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_OFF) && !Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                break;
        }
        camera.setParameters(parameters);
    }

    /**
     * Sets the saved picture's rotation, for example 270, before capturing; it stays in effect
     * until setCameraParameters sets 90 again on the next surfaceChanged.
     */
    public void takePicture(int orientation) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(orientation);
        camera.setParameters(parameters);
        takePicture();
    }
}
