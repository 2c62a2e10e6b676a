/*
 * Shows a live camera preview on a SurfaceView, opening the first front-facing camera, or camera 0
 * if there is none, when the host calls onResume with a target width and height. onResume picks a
 * preview size from the camera's supported list and starts the preview. The SurfaceHolder
 * callbacks re-attach the holder and restart the preview when the surface is created or changes,
 * but only while a camera is open. The camera field is the shared state: onPause and
 * surfaceDestroyed release it and set it to null, so the callbacks skip their work until onResume
 * opens a camera again.
 */
package io.pelvano.gopro.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder mHolder;

    public CameraView(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Assigns a freshly opened camera to the field, so any earlier camera should already have been
     * released through onPause. The w and h arguments steer the preview size choice in
     * getOptimalSize. Only IOException is caught.
     */
    public void onResume(int w, int h) {

        try {
            camera = Camera.open(findFrontCameraId());
            camera.setPreviewDisplay(mHolder);
            //浏览大小
            Camera.Parameters p = camera.getParameters();
            Camera.Size size =
                    getOptimalSize(p.getSupportedPreviewSizes(), w, h);
            p.setPreviewSize(size.width, size.height);
            camera.setParameters(p);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Scans cameras in index order and returns the first front-facing id. With no front camera it
     * falls back to id 0.
     */
    private static int findFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Works in two passes. The first keeps only sizes whose width/height ratio is within 0.1 of
     * the screen's long-over-short ratio, and among them picks the height nearest to height. If no
     * size passes the ratio test, the second pass picks the nearest height over all sizes.
     * Example: width 1080 and height 1920 give a ratio of about 1.78; a 1920x1080 size (ratio
     * 1.78, height difference 840) is kept, while 640x480 (ratio 1.33) is skipped. An empty list
     * returns null.
     */
    private static Camera.Size getOptimalSize(@NonNull List<Camera.Size> sizes,
                                              int width, int height) {

        double screenRatio = width > height ?
                (double) width / (double) height : (double) height / (double) width;
        double minScreenDiffHeight = Double.MAX_VALUE;
        Camera.Size rightSize = null;
        for (Camera.Size s : sizes) {
            double sizeRatio = (double) s.width / (double) s.height;
            if (Math.abs(sizeRatio - screenRatio) > 0.1) continue;
            if (Math.abs(s.height - height) < minScreenDiffHeight) {
                rightSize = s;
                minScreenDiffHeight = Math.abs(s.height - height);
            }
        }
        if (rightSize == null) {
            for (Camera.Size s : sizes) {
                if (Math.abs(s.height - height) < minScreenDiffHeight) {
                    rightSize = s;
                    minScreenDiffHeight = Math.abs(s.height - height);
                }

            }
        }
        return rightSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(camera != null){
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }

        } catch (IOException e) {
            Log.d("lb", "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * Restarts the preview on this view's holder after a size or format change. It returns early
     * when there is no surface or no open camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (mHolder.getSurface() == null || camera == null){
            // preview surface or camera does not exist
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }

        // start preview again
        try {
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();

        } catch (Exception e){
            Log.d("lb", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Releases the camera when the surface goes away, exactly as onPause does.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onPause();
    }
}
