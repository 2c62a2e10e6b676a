/*
 * A SurfaceView that owns a legacy Camera and drives it from the surface lifecycle. surfaceCreated
 * opens the first back-facing camera and binds it to the holder. surfaceChanged applies JPEG
 * format, rotation and CameraUtil-chosen sizes, then starts preview and autofocus, and
 * surfaceDestroyed stops and releases the camera. All methods share camera and cameraInfo, and
 * shutter, picture and focus events are forwarded to an optional OnCameraStatusListener.
 * takePicture, startRecapturePreview and swtichCamera do nothing while no camera is open.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarorel.usercenter.utils.CameraUtil;

import java.io.IOException;

public class DossierSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * These codes are compared only with swtichCamera's argument, never with CameraInfo.facing
	 * values.
	 */
	private static final int FRONT_CAMERA = 0;
	private static final int BACK_CAMERA = 1;
	private Camera camera;

	private SurfaceHolder holder;

	private Camera.CameraInfo cameraInfo;
	private OnCameraStatusListener listener;

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
			//nothing to do here
		}
	};

	/**
	 * Receives the image bytes in the JPEG format set by setCameraParameters. Preview is stopped
	 * after a capture, so startRecapturePreview is needed before the next shot.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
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

	public DossierSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSurfaceView();
		initSurfaceHolder();
	}

	/**
	 * 初始化View
	 */
	private void initSurfaceView() {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setClickable(true);
	}

	private void initSurfaceHolder() {
		holder = this.getHolder();
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		// SURFACE_TYPE_PUSH_BUFFERS is ignored on newer Android versions but was required for
		// camera preview on old ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void takePicture() {
		if (null != camera) {
			// The camera must be previewing with no earlier capture pending; the bytes arrive
			// later through pictureCallback.
			camera.takePicture(shutterCallback, null, pictureCallback);
		}
	}

	public void autoFocus() {
		try {
			// No null check here: with no open camera the call throws NullPointerException, which
			// the catch prints, just like any camera error.
			camera.autoFocus(autoFocusCallback);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void setOnCameraStatusListener(OnCameraStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * 重新开始取景
	 */
	public void startRecapturePreview() {
		if (null != camera) {
			// Restarts the preview that takePicture stopped, then focuses again.
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 是否有前置摄像头
	 *
	 * @return
	 */
	public boolean hasFrontCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * 检查方向是否有相机
	 *
	 */
	private boolean checkCameraFacing(int facing) {
		// Returns true at the first camera facing the requested way, and false on a device with no
		// cameras.
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 切换摄像头
	 *
	 * @param cameraId 当前摄像头ID
	 */
	public void swtichCamera(int cameraId) {
		if (null == camera) {
			return;
		}
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			// cameraInfo is overwritten for each index checked. After a break it describes the
			// newly opened camera, which setCameraParameters and getImageRotation then read.
			Camera.getCameraInfo(i, cameraInfo);
			//前置摄像头
			if (cameraId == BACK_CAMERA) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// The current camera is stopped and released before Camera.open(i), and the
					// field is cleared so a released object is never left referenced.
					camera.stopPreview();
					camera.release();
					camera = null;
					try {
						camera = Camera.open(i);
						setCameraParameters();
						// Mirrors the sensor angle for the front preview: 270 becomes (360 − 270)
						// % 360 = 90, and 0 stays 0.
						int orientation = (360 - (cameraInfo.orientation % 360)) % 360;
						camera.setDisplayOrientation(orientation);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
						camera.autoFocus(autoFocusCallback);
					} catch (IOException e) {
						// Only IOException from setPreviewDisplay is caught; the new camera is
						// then released and the field left null.
						e.printStackTrace();
						camera.release();
						camera = null;
					}
					break;
				}
			} else if (cameraId == FRONT_CAMERA) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera.stopPreview();
					camera.release();
					camera = null;
					try {
						camera = Camera.open(i);
						setCameraParameters();
						// (360 + orientation) % 360 is simply the sensor orientation, e.g. 90
						// stays 90.
						camera.setDisplayOrientation((360 + cameraInfo.orientation) % 360);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
						camera.autoFocus(autoFocusCallback);
					} catch (IOException e) {
						e.printStackTrace();
						camera.release();
						camera = null;
					}
					break;
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			int cameraCount = Camera.getNumberOfCameras();
			// Creates the shared cameraInfo that the other methods read. If no back-facing camera
			// exists, camera stays null and surfaceChanged returns early.
			cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(i);
					camera.setPreviewDisplay(holder);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (null != camera) {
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
		// Preview must be stopped before the preview size is changed in setCameraParameters.
		camera.stopPreview();
		setCameraParameters();
		camera.setDisplayOrientation((cameraInfo.orientation + 360) % 360);
		camera.startPreview();
		camera.autoFocus(autoFocusCallback);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Releasing frees the camera for the next surfaceCreated; setting the field to null
			// turns the public camera methods into no-ops.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 设置相机参数
	 *
	 */
	private void setCameraParameters() {
		// Needs an open camera and a cameraInfo describing it.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		// setRotation affects the saved JPEG, either its pixels or its EXIF orientation tag, and
		// not the on-screen preview.
		parameters.setRotation(getImageRotation());

		Log.i("CCA", "Device Model" + Build.MODEL);

		// Both pickers return null for a null list, and the picture picker also returns null when
		// no size is under one million pixels; the width reads below need non-null sizes.
		Camera.Size previewSize = CameraUtil.getOptimalPreviewSize(getContext(), parameters
				.getSupportedPreviewSizes());
		Camera.Size pictureSize = CameraUtil.getOptimalPictureSize(getContext(), parameters.getSupportedPictureSizes());

		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		// Sizes are logged as height x width.
		Log.i("CCA", previewSize.height + "x" + previewSize.width);
		Log.i("CCA", pictureSize.height + "x" + pictureSize.width);

		camera.setParameters(parameters);
	}


	/**
	 * Both branches give the sensor orientation reduced into 0..359, e.g. 90 gives 90 for front
	 * and back alike.
	 */
	private int getImageRotation() {
		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 前置
			result = (cameraInfo.orientation + 360) % 360;
		} else {
			// 后向
			result = (cameraInfo.orientation % 360);

		}
		return result;
	}

	/**
	 * onAutoFocus receives each autofocus result, and onCameraCaptured receives the captured JPEG
	 * bytes.
	 */
	public interface OnCameraStatusListener {
		public void onAutoFocus(boolean success);

		public void onCameraCaptured(byte[] data);
	}
}
