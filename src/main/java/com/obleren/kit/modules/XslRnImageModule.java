/*
 * Exposes image capture, gallery picking, card scanning, base64 encoding and upload to React
 * Native, settling each JavaScript call through a Promise. Calls that open another activity keep
 * their Promise in a field, check permissions, then start that activity with a request code. The
 * listener registered in the constructor matches the returning request code to a handler, which
 * builds a string array and settles the stored Promise. The camera calls share cameraPromise and
 * the two picker calls share selectImagePromise, so a newer call of the same kind replaces the one
 * still waiting. toBase64 and the upload methods settle their Promise directly or from upload
 * callbacks, without starting an activity.
 */
package com.obleren.kit.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.SmartCameraActivity;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.takePhoto.BaseImageUtil;
import com.welveza.mediaX.takePhoto.CameraCaptureActivity;
import com.welveza.mediaX.tools.StringUtils;
import com.welveza.xslimagelib.activity.BrowseImageActivity;
import com.obleren.base.R;
import com.drarorel.usercenter.utils.ClickUtil;
import com.obleren.kit.utils.ImageUtil;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.welveza.utils.UploadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XslRnImageModule extends ReactContextBaseJavaModule {
    /**
     * Request codes tie each started activity to its handler in the constructor's listener; the
     * gallery selector returns under the literal code 188 instead of one of these.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_ALBUM = 101;
    private static final int REQUEST_CODE_SCAN = 102;
    private static final String NAME = "XSLRNImagePlugin";
    /**
     * One pending Promise per kind of request, stored when the call starts and read back when the
     * matching activity result arrives.
     */
    private Promise cameraPromise;
    private Promise scanCardPromise;
    private Promise selectImagePromise;
    private Promise toBase64Promise;
    private ReactApplicationContext reactContext;

    //构造函数
    public XslRnImageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // The listener is registered once per module instance and sees every activity result
        // delivered to the React context; request codes not listed here are ignored.
        reactContext.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                if (requestCode == REQUEST_CODE_CAMERA) {
                    dealWithResult(resultCode, data, cameraPromise);
                } else if (requestCode == REQUEST_CODE_ALBUM) {
                    dealWithResult(resultCode, data, selectImagePromise);
                } else if (requestCode == 188) {
                    dealWithPictureSelectorResult(resultCode, data, selectImagePromise);
                } else if (requestCode == REQUEST_CODE_SCAN) {
                    dealWithScanResult(resultCode, data, scanCardPromise);
                }
            }
        });
    }


    /**
     * Settles the card scan with a two-element array: base64 of the image, then its path. A null
     * promise means no scan is pending, so the result is ignored. Result codes other than
     * RESULT_CANCELED and RESULT_OK leave the promise pending.
     */
    private void dealWithScanResult(int resultCode, Intent data, Promise promise) {
        if (promise == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            promise.reject("", "Take picture canceled");
        } else if (resultCode == Activity.RESULT_OK) {
            String imgPath = data.getStringExtra("path");
            if (imgPath != null) {
                WritableArray results = Arguments.createArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The scan image is decoded with inSampleSize above 1, which yields a smaller
                // bitmap than the file and so a shorter base64 string than a full-resolution
                // encode.
                options.inSampleSize = 3;
                options.inPurgeable = true;
                String base64 = BaseImageUtil.encodeBase64File(imgPath, 90, options);
                results.pushString(base64);
                results.pushString(imgPath);
                promise.resolve(results);
            } else {
                promise.reject("", "Failed to get take picture results");
            }
        }
    }

    /**
     * Settles a camera or album result with an array of image paths taken from the "path" extra.
     * An entry that is a LocalMedia contributes its path, and any other entry is cast to String;
     * for example, a list holding a LocalMedia at /a.jpg and the string /b.jpg resolves ["/a.jpg",
     * "/b.jpg"]. Cancel rejects, a missing list rejects, and other result codes leave the promise
     * pending.
     */
    private void dealWithResult(int resultCode, Intent data, Promise promise) {
        if (promise == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            promise.reject("", "Take picture canceled");
        } else if (resultCode == Activity.RESULT_OK) {
            List<Object> imgPaths = (List<Object>) data.getSerializableExtra("path");
            if (imgPaths != null) {
                WritableArray results = Arguments.createArray();
                for (Object o : imgPaths) {
                    if (o instanceof LocalMedia) {
                        results.pushString(((LocalMedia) o).getPath());
                    } else {
                        results.pushString((String) o);
                    }
                }
                promise.resolve(results);
            } else {
                promise.reject("", "Failed to get take picture results");
            }
        }
    }

    /**
     * Settles a gallery selection with one path per picked item, in pick order: the cropped path
     * when one exists, otherwise a copy in the app's external files directory for content URIs,
     * otherwise the item's own path. Cancel and a missing list reject; other result codes leave
     * the promise pending.
     */
    private void dealWithPictureSelectorResult(int resultCode, Intent data, Promise promise) {
        if (promise == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            promise.reject("", "Take picture canceled");
        } else if (resultCode == Activity.RESULT_OK) {
            List<LocalMedia> list = (List<LocalMedia>) data.getSerializableExtra("path");
            if (list != null) {
                WritableArray results = Arguments.createArray();
                for (LocalMedia localMedia : list) {
                    if (!StringUtils.isEmpty(localMedia.getCutPath())) {
                        results.pushString(localMedia.getCutPath());
                    } else {
                        //content文件获取path需要拷贝
                        if ("content".equals(localMedia.getUri().getScheme())) {
                            String path = localMedia.getPath();
                            // Target is <external files dir>/rnImage/<time>_<index>_<last path
                            // segment>, so two picks with the same file name map to different
                            // target files.
                            String filePath = getReactApplicationContext().getExternalFilesDir(null) + "/rnImage/" + System.currentTimeMillis() + "_" + results.size() + "_" + path.substring(path.lastIndexOf("/") + 1, path.length());
                            File file = new File(filePath);
                            // Only the rnImage folder itself is created here; its parent is the
                            // external files directory.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdir();
                            }
                            ImageUtil.copyFile(getReactApplicationContext(), localMedia.getUri(), Uri.fromFile(file));
                            // The copy's target path is pushed after copyFile returns, so the
                            // array holds the new local file rather than the content URI.
                            results.pushString(filePath);
                        } else {
                            results.pushString(localMedia.getPath());
                        }
                    }
                }
                promise.resolve(results);
            } else {
                promise.reject("", "Failed to get take picture results");
            }
        }
    }

    /**
     * Asks for camera permission, then storage permission, and only with both granted hands off to
     * takePicture2. A denial rejects with code "10", and the second callback of each check rejects
     * with "go setting". No Promise field is set until takePicture2 runs.
     */
    @ReactMethod
    public void takePicture(final int limit, final Promise promise) {
        XPermissionUtils.checkAndRequestCameraPermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        takePicture2(limit, promise);
                    }

                    @Override
                    public void onDenied() {
                        promise.reject("10", "Storage not available");
                    }
                }, () -> {
                    promise.reject("10", "go setting");
                });
            }

            @Override
            public void onDenied() {
                promise.reject("10", "Camera not available");
            }
        }, () -> {
            promise.reject("10", "go setting");
        });

    }

    /**
     * Launches the capture activity with a JSON params string holding maxPhotoCount = limit and
     * preview = false; limit 3 gives maxPhotoCount 3. A call inside ClickUtil's double-click
     * window returns before storing the promise and leaves it unsettled. The camera probe runs
     * before the launch, so a camera that cannot be opened rejects at once instead of opening the
     * activity.
     */
    private void takePicture2(int limit, Promise promise) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        cameraPromise = promise;
        if (getCurrentActivity() == null) {
            promise.reject("", "Activity doesn't exist");
            return;
        }
        if (!isCameraAvailable()) {
            promise.reject("10", "Camera not available");
            return;
        }
        try {
            Intent intent = new Intent(reactContext, CameraCaptureActivity.class);
            JSONObject params = new JSONObject();
            params.put("maxPhotoCount", limit);
            params.put("preview", false);
            intent.putExtra("params", params.toJSONString());
            getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }


    }

    @ReactMethod
    public void selectPicture(final int limit, final Promise promise) {
        JSONObject params = new JSONObject();
        params.put("maxPhotoCount", limit);
        params.put("cropping", false);
        openMediaXSelector(params.toJSONString(), promise);
    }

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

    @ReactMethod
    public void openCamera(final String paramsString, final Promise promise) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        cameraPromise = promise;
        if (getCurrentActivity() == null) {
            promise.reject("", "Activity doesn't exist");
            return;
        }
        XPermissionUtils.checkAndRequestCameraPermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent intent = new Intent(reactContext, CameraCaptureActivity.class);
                            intent.putExtra("params", paramsString);
                            getCurrentActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            promise.reject(e);
                        }
                    }

                    @Override
                    public void onDenied() {
                        promise.reject("10", "Storage not available");
                    }
                }, () -> {
                    promise.reject("10", "go setting");
                });
            }

            @Override
            public void onDenied() {
                Toast.makeText(getCurrentActivity(), R.string.request_camera_authority, Toast.LENGTH_SHORT).show();
                promise.reject("10", "Camera not available");
            }
        }, () -> {
            promise.reject("10", "go setting");
        });


    }

    @ReactMethod
    public void scanCard(final String paramsString, final Promise promise) {
        // The promise is stored first, and every callback below settles through scanCardPromise
        // rather than the parameter.
        this.scanCardPromise = promise;
        XPermissionUtils.checkAndRequestCameraPermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        // fastjson's getBooleanValue and getLongValue read missing keys as false
                        // and 0; only a value that cannot be converted throws, and that rejects
                        // the scan before the activity starts.
                        JSONObject params = JSONObject.parseObject(paramsString);
                        boolean auto = false;
                        try {
                            auto = params.getBooleanValue("auto");
                        } catch (Exception e) {
                            scanCardPromise.reject(e);
                            return;
                        }
                        long maxBytes = -1L;
                        try {
                            maxBytes = params.getLongValue("maxBytes");
                        } catch (Exception e) {
                            scanCardPromise.reject(e);
                            return;
                        }
                        // The result returns under REQUEST_CODE_SCAN and is settled by
                        // dealWithScanResult as [base64, path].
                        SmartCameraActivity.startForResult(getCurrentActivity(), REQUEST_CODE_SCAN, auto, maxBytes);
                    }

                    @Override
                    public void onDenied() {
                        scanCardPromise.reject("10", "Storage not available");
                    }
                }, () -> {
                    scanCardPromise.reject("10", "go setting");
                });


            }

            @Override
            public void onDenied() {
                Toast.makeText(getCurrentActivity(), R.string.request_camera_authority, Toast.LENGTH_SHORT).show();
                scanCardPromise.reject("10", "Camera not available");
            }
        }, () -> {
            scanCardPromise.reject("10", "go setting");
        });


    }

    @ReactMethod
    public void openPicture(final String paramsString, final Promise promise) {
        openMediaXSelector(paramsString, promise);
    }

    @ReactMethod
    public void toBase64(final String localPath, final Promise promise) {
        toBase64Promise = promise;
        try {
            if (localPath != null) {
                WritableArray results = Arguments.createArray();
                results.pushString(BaseImageUtil.encodeBase64FileByCompress(getCurrentActivity(), localPath, 2 * 1024 * 1024));
                results.pushString(localPath);
                promise.resolve(results);
            } else {
                promise.reject("", "Failed to get base64 results");
            }
        } catch (Exception e) {
            promise.reject("", "Failed to get base64 results");
        }
    }


    /**
     * Shared by selectPicture and openPicture: stores selectImagePromise, asks for storage
     * permission only, then opens the image gallery under request code 188. The params string is
     * parsed as a JSON object, and a missing maxPhotoCount reads as 0 and becomes 1. Example:
     * {"maxPhotoCount":4,"cropping":true} allows 1 to 4 images in multiple mode with a 1:1 crop,
     * while {"cropping":false} allows exactly one in single mode.
     */
    private void openMediaXSelector(final String paramsString, final Promise promise) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }

        selectImagePromise = promise;
        if (getCurrentActivity() == null) {
            promise.reject("", "Activity doesn't exist");
            return;
        }

        XPermissionUtils.checkAndRequestStoragePermission(getCurrentActivity(), new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                JSONObject params = JSONObject.parseObject(paramsString);
                int maxPhotoCount = params.getIntValue("maxPhotoCount");
                boolean cropping = params.getBooleanValue("cropping");
                if (maxPhotoCount == 0) {
                    maxPhotoCount = 1;
                }
                // 1: single selection, 2: multiple selection
                int selectionMode = maxPhotoCount == 1 ? 1 : 2;
                MediaX.create(getCurrentActivity())
                        .openGallery(MediaXMimeType.ofImage())
                        .maxSelectNum(maxPhotoCount)
                        .minSelectNum(1)
                        .imageSpanCount(3)
                        .enableCrop(cropping)
                        .withAspectRatio(1, 1)
                        .selectionMode(selectionMode)
                        .glideOverride(340, 340)
                        .forResult(188);
            }

            @Override
            public void onDenied() {
                promise.reject("10", "Storage not available");
            }
        });

    }


    @ReactMethod
    public void cleanTmpDirectory() {
    }

    /**
     * Uploads one file for the given scene and resolves with its save URL. The JSON params supply
     * imagePath and scene; an empty path or a file that does not exist rejects before any upload
     * starts. A success callback with a null fileInfo leaves the promise unsettled.
     */
    @ReactMethod
    public void uploadImage(final String params, final Promise promise) {
        JSONObject object = JSONObject.parseObject(params);
        String imgPath = object.getString("imagePath");
        String scene = object.getString("scene");
        if (TextUtils.isEmpty(imgPath) || !new File(imgPath).exists()) {
            promise.reject("", "file doesn't exist");
            return;
        }
        UploadUtils.uploadFile(getCurrentActivity(), new File(imgPath), scene, new UploadUtils.UploadFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                if (fileInfo != null) {
                    promise.resolve(fileInfo.getSaveUrl());
                }
            }

            @Override
            public void uploadFailure(String msg) {
                promise.reject("", msg);
            }
        });
    }

    /**
     * Uploads several paths for one scene and resolves with the save URLs in the order the
     * callback lists them. Each array element becomes text through String.valueOf, so a number 5
     * becomes "5". A missing or empty imagePaths array rejects, and a success with no file infos
     * leaves the promise unsettled.
     */
    @ReactMethod
    public void uploadImages(final String params, final Promise promise) {
        JSONObject object = JSONObject.parseObject(params);
        JSONArray imagesPath = object.getJSONArray("imagePaths");
        List<String> paths = new ArrayList<>();
        if (imagesPath != null) {
            for (Object obj : imagesPath) {
                paths.add(String.valueOf(obj));
            }
        }
        String scene = object.getString("scene");
        if (imagesPath == null || imagesPath.size() == 0) {
            promise.reject("", "file doesn't exist");
            return;
        }
        UploadUtils.uploadFiles(paths, scene, new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfos) {
                if (fileInfos != null && fileInfos.size() > 0) {
                    WritableArray results = Arguments.createArray();
                    for (UploadCredentials.FileInfo fileInfo : fileInfos) {
                        results.pushString(fileInfo.getSaveUrl());
                    }
                    promise.resolve(results);
                }
            }

            @Override
            public void uploadFailure(String msg) {
                promise.reject("", msg);
            }
        });
    }


    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Probes the camera by opening it, reading its parameters and releasing it again, so the
     * capture activity can open it afterwards. Camera.open() returns null when there is no
     * back-facing camera, which makes getParameters throw and the method return false; any failure
     * to open also returns false.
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

    /**
     * Returns the label the package manager holds for this app's own package name.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = reactContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(reactContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
