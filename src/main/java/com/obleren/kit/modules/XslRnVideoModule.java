/*
 * Records a video for React Native and resolves with its file path, duration in seconds and a
 * thumbnail path; it also opens the image viewer. takeVideo checks the record-video permission,
 * then takeVideo2 creates the output file, keeps its path in cameraPath and starts the capture
 * activity under REQUEST_CODE_VIDEO. The listener from the constructor later reads cameraPromise
 * and cameraPath, so the promise and path of the latest start are the ones settled.
 */
package com.obleren.kit.modules;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.jalravex.ads.omoshiroilib.debug.removeit.VideoModuleConfig;
import com.jalravex.ads.omoshiroilib.ui.TakeVideoActivity;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.tools.PictureFileUtils;
import com.welveza.xslimagelib.activity.BrowseImageActivity;
import com.obleren.base.permissions2.PermissionUtil;
import com.drarorel.usercenter.utils.ClickUtil;
import com.obleren.kit.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;

public class XslRnVideoModule extends ReactContextBaseJavaModule {
    private static final int REQUEST_CODE_VIDEO = 1101;
    private static final String NAME = "XSLRNVideoPlugin";
    private Promise cameraPromise;
    private ReactApplicationContext reactContext;
    /**
     * Holds the output file of the latest capture; it starts empty and is set in takeVideo2 before
     * the activity is launched.
     */
    private String cameraPath = OUTPUT_CAMERA_PARH;
    private static final String OUTPUT_CAMERA_PARH = "";
    private static final int CONFIG_VIDEO_QUALIRY = 1;


    //构造函数
    public XslRnVideoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                // RESULT_OK under this request code resolves the promise; other result codes
                // reject it.
                if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIDEO) {
                    dealWithResult(cameraPromise);
                } else if (requestCode == REQUEST_CODE_VIDEO && cameraPromise != null) {
                    cameraPromise.reject("", "Take video canceled");
                }
            }
        });
    }


    /**
     * Builds the result map on the calling thread with the path and its duration, then makes the
     * thumbnail on a new thread. The promise resolves in finally, so a thumbnail failure still
     * resolves, only without a thumbnail key.
     */
    private void dealWithResult(final Promise promise) {
        if (promise == null) {
            return;
        }
        final String videoPath = cameraPath;
        final WritableMap params = Arguments.createMap();
        params.putString("filePath", videoPath);
        int seconds = MediaXMimeType.getLocalVideoDuration(videoPath);
        params.putInt("seconds", seconds);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String thumbnail = ImageUtil.getVideoThumbPath(videoPath);
                    params.putString("thumbnail", thumbnail);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //do send to RN
                    promise.resolve(params);
                }
            }
        }).start();
    }


    /**
     * A call inside the double-click window returns before storing the promise and leaves it
     * unsettled. Otherwise the promise is stored before the permission prompt, so takeVideo2 can
     * reject through cameraPromise.
     */
    @ReactMethod
    public void takeVideo(final int limitSeconds, final Promise promise) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        cameraPromise = promise;
        PermissionUtil.checkRecordVideoPermission(getCurrentActivity(), new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                takeVideo2(limitSeconds);
            }

            @Override
            public void onDenied() {
                promise.reject("10", "Camera not available");
            }
        });

    }

    /**
     * Reports failures through cameraPromise, so it expects takeVideo to have stored the promise
     * first.
     */
    public void takeVideo2(int limitSeconds) {

        if (getCurrentActivity() == null) {
            cameraPromise.reject("", "Activity doesn't exist");
            return;
        }
        if (!isCameraAvailable()) {
            cameraPromise.reject("10", "Camera not available");
            return;
        }
        //拍摄视频
        VideoModuleConfig.isBackgroundFirst = true;
        Intent takeVideoIntent = new Intent(reactContext, TakeVideoActivity.class);
        // If no activity resolves the intent, nothing is launched and the promise stays pending.
        if (takeVideoIntent.resolveActivity(reactContext.getPackageManager()) != null) {
            File videoFile = null;
            // 2: video file type
            videoFile = PictureFileUtils.createCameraFile(reactContext, 2, "");
            cameraPath = videoFile.getAbsolutePath();
            // The path goes out as a string extra, and the result handler reads the same path back
            // from cameraPath, not from the returned Intent.
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPath);
            //视频最大时间
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, limitSeconds);
            //视频质量 1:质量好  0:质量低
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, CONFIG_VIDEO_QUALIRY);
            getCurrentActivity().startActivityForResult(takeVideoIntent, REQUEST_CODE_VIDEO);
        }
    }

    /**
     * Same viewer launch as in the image module, with no promise and nothing returned.
     */
    @ReactMethod
    public void browsePicture(final int imgIndex, final ReadableArray imageUrlList) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < imageUrlList.size(); i++) {
            imageUrls.add(imageUrlList.getString(i));
        }
        BrowseImageActivity.go(getCurrentActivity(), imageUrls, imgIndex, false);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Opens, reads and releases the default camera; a null camera or any failure to open returns
     * false, so takeVideo2 rejects before launching.
     */
    private boolean isCameraAvailable() {
        try {
            Camera camera = Camera.open();
            camera.getParameters();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
