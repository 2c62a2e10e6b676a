/*
 * Bridges web page calls to native image features. exec takes an action name and JSON parameters,
 * checks free storage and the network, and stores the callback id. It then opens the camera,
 * gallery or image browser, saves an image, or starts an upload. Gallery and editor results arrive
 * as local broadcasts, and the two receivers registered in the constructor turn them into JS
 * callbacks for the last stored callback id. Local picks are copied into the external cache
 * directory on a background task, and the page gets only file names and thumbnails. Upload calls
 * later send those names back, and getFilePaths rebuilds them under the same directory.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.gson.JsonObject;
import com.qiniu.android.utils.StringUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.takePhoto.CameraCaptureActivity;
import com.welveza.xslimagelib.activity.BrowseImageActivity;
import com.welveza.xslimagelib.util.FileUploadUtil;
import com.welveza.xslimagelib.util.FileUtils;
import com.welveza.xslimagelib.util.ImageSaveUtil;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.util.MemoryUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera related plugins, including pictures, download pictures, upload pictures
 */
public class XSLImagePlugin extends XSLWebViewPlugin {

    /**
     * Name returned by getPluginName.
     */
    private final static String IMAGE = "XSLImagePlugin";

    /**
     * Values of the "type" key in browseImage entries, matched in getBrowserImageUrlList.
     */
    private static final String TYPE_URL = "URL";
    private static final String TYPE_THUMBNAIL = "THUMBNAIL";

    /**
     * Action names compared against the action argument in exec's switch.
     */
    private final static String TAKE_PICTURE = "takePicture";
    private final static String SELECT_PATIENT_PICTURE = "selectPatientPicture";
    private final static String SAVE_IMAGE = "saveImage";
    private final static String SELECT_PICTURE = "selectPicture";
    private final static String BROWSE_IMAGE = "browseImage";
    private final static String EDIT_IMAGE = "editImage";
    private final static String EDIT_IMAGE_V2 = "editImageV2";
    private final static String UPLOAD_IMAGE = "uploadImage";
    private final static String UPLOAD_IMAGE_V2 = "uploadImageV2";
    /**
     * When opening a picture, the type parameter key
     */
    private final static String PARAM_KEY_TYPE = "type";
    /**
     * When opening a picture, the picture parameter key
     */
    private final static String PARAM_KEY_PARAM = "param";
    /**
     * When opening a picture, the index parameter key of the picture
     */
    private final static String PARAM_KEY_INDEX = "index";
    /**
     * When opening pictures, the list of pictures parameter key
     */
    private final static String PARAM_KEY_URLS = "urls";
    /**
     * The number of images
     */
    private final static String PARAM_KEY_LIMIT = "limit";

    /**
     * Both receivers are created and registered in initReceiver and unregistered in destroy.
     */
    private BroadcastReceiver selectImageReceiver;
    private BroadcastReceiver editImageReceiver;
    /**
     * Overwritten on each exec call that passes the storage and network checks. The receivers and
     * invokeJsCallback answer this id, so broadcast results go to the most recent request only.
     */
    private String callbackId = "";

    /**
     * Registering the receivers here means they listen for the plugin's whole life, until destroy.
     */
    public XSLImagePlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        initReceiver();
    }

    private void initReceiver() {
        // Gallery selection results arrive on this local broadcast action.
        IntentFilter selectImageFilter = new IntentFilter("com.media.selected");

        selectImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                if (intent == null) return;
                // The selected media list is kept in the field so CacheFileTask can pick it up
                // later.
                mediaList = (List<LocalMedia>) intent.getSerializableExtra("path");
                // Only broadcasts whose "type" extra is 1 are treated as image selections; a
                // missing extra defaults to 0 and is ignored.
                boolean isImageSelect = intent.getIntExtra("type", 0) == 1;
                if (!isImageSelect) return;
                // A null list still answers the page, with an empty images array.
                if (mediaList == null) {
                    engine.invokeJsCallback(callbackId, true, "{\"images\":[]}");
                    return;
                }
                // Network picks are reported at once. Local picks are first copied into the cache
                // directory asynchronously, and the callback is sent from the task's
                // onPostExecute.
                if (!MediaXSelectionConfig.getInstance().fromNetwork) {
                    cacheFile();
                } else {
                    invokeJsCallback(mediaList);
                }
            }
        };

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(selectImageReceiver, selectImageFilter);

        // The image editor reports changed images on this second action.
        IntentFilter modifiedImageFilter = new IntentFilter("com.image.modified");
        editImageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                ArrayList<String> modifiedImageUrls = intent.getStringArrayListExtra("image_urls");
                // A missing or empty list sends no callback at all.
                if (modifiedImageUrls == null || modifiedImageUrls.size() == 0) {
                    return;
                }
                // Each edited URL becomes an object with imageUrl and its position in the list,
                // e.g. two URLs give index 0 and 1.
                JSONArray images = new JSONArray();
                try {
                    for (int i = 0; i < modifiedImageUrls.size(); i++) {
                        JSONObject image = new JSONObject();
                        image.put("imageUrl", modifiedImageUrls.get(i));
                        image.put("index", i);
                        images.put(image);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                engine.invokeJsCallback(callbackId, true, images.toString());
            }
        };

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(editImageReceiver, modifiedImageFilter);

    }

    private List<LocalMedia> mediaList;
    private File cacheDir;

    /**
     * cacheDir is set here before the task starts, and the task reads it again in doInBackground.
     */
    public void cacheFile() {
        cacheDir = activity.getApplicationContext().getExternalCacheDir();
        new CacheFileTask().execute("start");
    }

    /**
     * Builds {"images":[...]} with one entry per media item and sends it to the stored callback
     * id. If building fails partway, the entries already added are still sent.
     */
    public void invokeJsCallback(List<LocalMedia> images) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        MediaXSelectionConfig.getInstance();
        try {
            for (LocalMedia mediaInfo : images) {

                String path = getMediaPath(mediaInfo);
                // pos is the last slash, so the filename below is the part after it, e.g.
                // "/c/1234_0.jpg" gives "1234_0.jpg". getFilePaths later rebuilds this name under
                // the cache directory.
                int pos = path.lastIndexOf("/");
                int len = path.length();
                JSONObject imageJsonObject = new JSONObject();
                Bitmap thumbnail = null;
                // Network items report the path itself as fileUrl and load their thumbnail
                // directly, without rotation or downsampling.
                if (MediaXSelectionConfig.getInstance().fromNetwork) {
                    imageJsonObject.put("fileUrl",path);
                    thumbnail = FileUtils.getLocalBitmap(path);
                } else {
                    try {
                        imageJsonObject.put("filename", path.substring(pos + 1, len));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The rotation is read before decoding so the thumbnail can be turned upright
                    // afterwards.
                    int degree = com.welveza.xslwebview.util.FileUtils.readPictureDegree(path);


                    File file = new File(path);
                    Bitmap bitmap;
                    // Files over 1 MB are measured first with inJustDecodeBounds, which reads only
                    // the dimensions, and then decoded once with the final sample size.
                    if (file.length() > 1024 * 1024) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        options.inJustDecodeBounds = true;
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        int encodeByte = 1024 * 1024;
                        // The sample size grows until the downsampled pixel count fits 1,048,576.
                        // For a 4000x3000 image: 2 gives 2000*1500 = 3,000,000, 3 gives 1333*1000
                        // = 1,333,000, and 4 gives 1000*750 = 750,000, which stops the loop.
                        while ((options.outHeight / options.inSampleSize) * (options.outWidth / options.inSampleSize) > encodeByte) {
                            options.inSampleSize += 1;
                            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                        }
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(file.getPath(), options);

                    } else {
                        bitmap = BitmapFactory.decodeFile(file.getPath());
                    }

                    // A centered 200x200 crop is taken before rotating, so only the small bitmap
                    // is rotated.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    bitmap = com.welveza.xslwebview.util.FileUtils.rotateBitmap(bitmap, degree);

                    thumbnail = bitmap;
                }

                // The thumbnail is sent as a JPEG data URI at quality 90.
                String base64Bitmap = "data:image/jpeg;base64," + com.welveza.mediaX.takePhoto.BaseImageUtil.bitmapToBase64(thumbnail, 90);
                // Each line break in the encoded text is replaced by a backslash and the letter n
                // before being stored.
                base64Bitmap = base64Bitmap.replace("\n", "\\n");
                imageJsonObject.put("thumbnail", base64Bitmap);
                jsonArray.put(imageJsonObject);
            }
            jsonObject.put("images", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The engine is created lazily from the activity when it is missing, in the same way as
        // the other callback paths in this class.
        if (engine == null) {
            engine = XSLWebViewEngine.create(activity);
        }
        engine.invokeJsCallback(callbackId, true, jsonObject.toString());
        MediaXSelectionConfig.getCleanInstance();
    }

    /**
     * By receiving the native call of the js, perform the corresponding operation according to the action.
     *
     * @param callbackId The identity of the js invoking the native function.
     * @param action     According to the action, select the corresponding native function.
     * @param param      The parameters of the native function, as a JSON string
     */
    @Override
    public void exec(final String callbackId, final String action, final String param) {

        // The checks below run before the parameters are parsed and before callbackId is stored,
        // so a rejected call never replaces the pending id.
        try {
            //手机剩余储存不足，弹出toast，并不执行之前存储图片的操作
            if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500.0) {
                XToast.makeText(activity, "\u624b\u673a\u5269\u4f59\u5b58\u50a8\u4e0d\u8db3\uff0c\u8bf7\u5148\u6574\u7406\u5b58\u50a8\u7a7a\u95f4\u3002").show();
                engine.invokeJsCallback(callbackId, false, "");
                return;
            }
            // Malformed param throws JSONException here, which is reported through
            // reportParamsError in the catch below.
            JSONObject jsonObject = new JSONObject(param);

            // 如果当前网络不可用，那么各操作按钮均给个提示
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                XToast.makeText(activity, "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u60c5\u51b5", XToast.LENGTH_SHORT).show();
                engine.invokeJsCallback(callbackId, false, "");
                return;
            }


            this.callbackId = callbackId;
            switch (action) {
                case TAKE_PICTURE:
                    // A missing limit reads as 0 through optInt.
                    takePicture(callbackId, jsonObject.optInt(PARAM_KEY_LIMIT));
                    break;
                case SELECT_PICTURE:
                    selectPicture(callbackId, jsonObject.optInt(PARAM_KEY_LIMIT));
                    break;
                case SELECT_PATIENT_PICTURE:
                    break;
                case BROWSE_IMAGE:
                    ArrayList<String> urlList = getBrowserImageUrlList(jsonObject);
                    browseImage(callbackId, urlList, jsonObject.optInt(PARAM_KEY_INDEX), true, false);
                    break;
                case EDIT_IMAGE://编辑
                    ArrayList<String> editUrlList = getEditImageUrlList(jsonObject);
                    browseImage(callbackId, editUrlList, jsonObject.optInt(PARAM_KEY_INDEX), false, true);
                    break;
                case EDIT_IMAGE_V2:
                    String sceneV2 = jsonObject.optString("scene");
                    ArrayList<String> editUrlListV2 = getEditImageUrlList(jsonObject);
                    browseImage(callbackId, sceneV2, editUrlListV2, jsonObject.optInt(PARAM_KEY_INDEX), false, true);
                    break;
                case UPLOAD_IMAGE:
                    String bucketV1 = jsonObject.optString("bucket");
                    // An empty or missing bucket falls back to the "social" scene.
                    String scene = StringUtils.isNullOrEmpty(bucketV1) ? "social" : bucketV1;
                    // The upload prefix is the user id, then the bizUid value, each followed by a
                    // slash, e.g. "42/abc/".
                    uploadImages(callbackId, UserCenterUtil.getUserId(activity.getApplicationContext()) + "/" + jsonObject.optString("bizUid") + "/", getFilePaths(jsonObject), scene);
                    break;
                case UPLOAD_IMAGE_V2:
                    String sceneV3 = jsonObject.optString("scene");
                    uploadImageV2(callbackId, getFilePaths(jsonObject), sceneV3);
                    break;
                case SAVE_IMAGE:
                    // getString throws when fileUrl is absent, so that case reaches
                    // reportParamsError rather than the empty-URL branch below.
                    String fileUrl = jsonObject.getString("fileUrl");
                    if (TextUtils.isEmpty(fileUrl)) {
                        saveImgCallBack(callbackId, false, "\u56fe\u7247\u94fe\u63a5\u4e3a\u7a7a");
                    } else {
                        saveImage(callbackId, fileUrl);
                    }
                    break;
            }
        } catch (JSONException jsonException) {
            reportParamsError(callbackId);
            jsonException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both outcomes send a null payload, with only the success flag telling them apart. Nothing is
     * sent once the activity is gone.
     */
    private void uploadImages(String callbackId, String prefix, List<String> paths, String scene) {
        FileUploadUtil.startUpload(activity.getApplicationContext(), scene, prefix, paths, new UploadCallback() {
            @Override
            public void onSuccess() {
                if (activity == null) return;
                if (engine == null) {
                    engine = XSLWebViewEngine.create(activity);
                }
                engine.invokeJsCallback(callbackId, true, null);
            }

            @Override
            public void onFailure(String message) {
                if (activity == null) return;
                if (engine == null) {
                    engine = XSLWebViewEngine.create(activity);
                }
                engine.invokeJsCallback(callbackId, false, null);
            }
        });

    }

    /**
     * The image is saved only after storage permission is granted. Every outcome, including
     * denial, answers the page through saveImgCallBack.
     */
    private void saveImage(final String callbackId, final String fileUrl) {
        // 申请存储权限
        XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {

                        ImageSaveUtil.savePic(fileUrl, activity.getApplicationContext(), new ImageSaveUtil.ImageSaveCallback() {
                            @Override
                            public void onSuccess() {
                                saveImgCallBack(callbackId, true, "");
                            }

                            @Override
                            public void onFailed(String errMsg) {
                                saveImgCallBack(callbackId, false, errMsg);
                            }
                        });

                    }

                    @Override
                    public void onDenied() {
                        saveImgCallBack(callbackId, false, "\u60a8\u8fd8\u672a\u5f00\u542f\u5b58\u50a8\u6743\u9650");
                    }
                }
        );
    }

    /**
     * The success flag is sent both as the callback status and as "result" in the payload,
     * together with the reason text.
     */
    private void saveImgCallBack(String callbackId, boolean success, String reason) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("result", success);
        jsonObject.addProperty("reason", reason);
        if (engine == null) {
            engine = XSLWebViewEngine.create(activity);
        }
        engine.invokeJsCallback(callbackId, success, jsonObject.toString());
    }


    /**
     * Results are moved onto the UI thread before the engine is called. Success sends
     * {"result":true,"imageUrls":[{"imageUrl":...}]}, and failure sends null.
     */
    private void uploadImageV2(final String callbackId, final List<String> filePaths, String scene) {
        FileUploadUtil.uploadFiles(activity.getApplicationContext(), filePaths, scene, new FileUploadUtil.UploadFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(final List<UploadCredentials.FileInfo> fileInfos) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engine == null) {
                            engine = XSLWebViewEngine.create(activity);
                        }
                        JSONObject jsonObject = new JSONObject();
                        JSONArray array = new JSONArray();
                        try {
                            for (int i = 0; i < fileInfos.size(); i++) {
                                JSONObject imageUrlObject = new JSONObject();
                                imageUrlObject.put("imageUrl", fileInfos.get(i).getFileUrl());
                                array.put(imageUrlObject);
                            }
                            jsonObject.put("result", true);
                            jsonObject.put("imageUrls", array);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        engine.invokeJsCallback(callbackId, true,
                                jsonObject.toString());
                    }
                });
            }

            @Override
            public void uploadFailure(final String errorMsg) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engine == null) {
                            engine = XSLWebViewEngine.create(activity);
                        }
                        engine.invokeJsCallback(callbackId, false, null);
                    }
                });
            }
        });

    }

    /**
     * Get the absolute path list of the uploaded picture from param
     * NOTE: change temp path to cache path
     *
     * @param param param
     * @return The absolute path list of the uploaded picture
     * @throws JSONException
     */
    private List<String> getFilePaths(JSONObject param) throws JSONException //change temp path to cache path
    {
        List<String> imagePaths = new ArrayList<>();
        JSONArray urls = param.optJSONArray("images");
        if (cacheDir == null) {
            cacheDir = activity.getApplicationContext().getExternalCacheDir();
        }
        // baseDir is the directory each rebuilt path is checked against.
        File baseDir = new File(String.valueOf(cacheDir));
        for (int i = 0; i < urls.length(); i++) {
            //fitting MediaX cache path
            String imagePath = cacheDir + "/" + urls.get(i);
            // Entries whose canonical path falls outside the cache directory, such as "../x", are
            // silently dropped.
            if (isInsideDir(baseDir, new File(imagePath))) {
                imagePaths.add(imagePath);
            }
        }
        return imagePaths;
    }

    /**
     * Compares canonical paths and adds a trailing separator to the base, so "/c/cache2/x" is not
     * counted as inside "/c/cache". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(selectImageReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(editImageReceiver);
        super.destroy();
    }

    /**
     * Reads the imageUrl of each object in "imagePathList". An object without imageUrl adds an
     * empty string.
     */
    private ArrayList<String> getEditImageUrlList(JSONObject param) throws JSONException {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray data = param.optJSONArray("imagePathList");
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            urls.add(jsonObject.optString("imageUrl"));
        }
        return urls;
    }

    private ArrayList<String> getBrowserImageUrlList(JSONObject param) throws JSONException {
        ArrayList<String> urls = new ArrayList<>();
        JSONArray data = param.optJSONArray(PARAM_KEY_URLS);
        for (int i = 0; i < data.length(); i++) {
            JSONObject jsonObject = data.getJSONObject(i);
            if (TYPE_URL.equals(jsonObject.optString(PARAM_KEY_TYPE))) {
                urls.add(jsonObject.optString(PARAM_KEY_PARAM));
            } else if (TYPE_THUMBNAIL.equals(jsonObject.optString(PARAM_KEY_TYPE))) {
                urls.add("file://" + activity.getApplicationContext().getExternalCacheDir() + "/" + jsonObject.optString(PARAM_KEY_PARAM));
            }
        }
        return urls;
    }

    /**
     * showMenu and showMosaic select the browser's mode: browse passes true and false, and edit
     * passes false and true.
     */
    private void browseImage(String callbackId, ArrayList<String> urls, int index, boolean showMenu, boolean showMosaic) {
        /** Open the image browser */
        Intent intent = new Intent(activity, BrowseImageActivity.class);
        intent.putExtra("callbackId", callbackId);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("showMenu", showMenu);
        intent.putExtra("showMosaic", showMosaic);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, but also passes the upload scene to the browser.
     */
    private void browseImage(String callbackId, String scene, ArrayList<String> urls, int index, boolean showMenu, boolean showMosaic) {
        /** Open the image browser */
        Intent intent = new Intent(this.activity, BrowseImageActivity.class);
        intent.putExtra("callbackId", callbackId);
        intent.putExtra("index", index);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("showMenu", showMenu);
        intent.putExtra("showMosaic", showMosaic);
        intent.putExtra("uploadScene", scene);
        this.activity.startActivity(intent);
    }

    /**
     * The limit arrives as maxPhotoCount inside a JSON string extra, together with the callback id
     * and preview turned off.
     */
    private void takePicture(String callbackId, int maxPhotoCount) {
        com.alibaba.fastjson.JSONObject param = new com.alibaba.fastjson.JSONObject();
        param.put("maxPhotoCount", maxPhotoCount);
        param.put("preview", false);
        param.put("callbackId", callbackId);
        Intent intent = new Intent(activity, CameraCaptureActivity.class);
        intent.putExtra("params", param.toJSONString());
        activity.startActivity(intent);
    }


    /**
     * Compressed output is written into the external cache directory. getMediaPath then prefers
     * that compressed file, and CacheFileTask skips copying files that are already there.
     */
    private void selectPicture(String callbackId, int maxNum) {
        MediaX.create(activity)
                .openGallery(MediaXMimeType.ofImage())//全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .isCamera(false)// 是否显示拍照按钮 true or false
                .selectionMode(2)// 多选
                .glideOverride(340, 340)// glide 加载大小
                .compress(true)// 是否压缩 true or false
                .compressSavePath(activity.getApplicationContext().getExternalCacheDir().getAbsolutePath())
                .minimumCompressSize(512)// 小于该大小(kb)的图片不压缩
                .forResult(188);//结果回调onActivityResult code

    }

    @Override
    public String getPluginName() {
        return IMAGE;
    }

    /**
     * Uses the compressed path when it is non-empty, and the original path otherwise.
     */
    public String getMediaPath(LocalMedia localMedia) {
        return TextUtils.isEmpty(localMedia.getCompressPath()) ? localMedia.getPath() : localMedia.getCompressPath();
    }

    /**
     * Copies local picks into the cache directory off the UI thread, then reports them to the page
     * from onPostExecute on the UI thread.
     */
    public class CacheFileTask extends AsyncTask<String, Void, String> {

        private List<LocalMedia> localMediaList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is captured on the UI thread before the background work starts.
            localMediaList = mediaList;
        }

        @Override
        protected String doInBackground(String... params) {
            cacheDir = activity.getApplicationContext().getExternalCacheDir();
            for (int i = 0; i < localMediaList.size(); i++) {
                LocalMedia image = localMediaList.get(i);
                String path = getMediaPath(image);
                // pos is compared with the last slash below, so a dot in a directory name, as in
                // /x.d/a, gives no extension.
                int pos = path.lastIndexOf(".");
                // The cache name is the current millis, the list index and the source extension.
                // For example, the first item /x/a.jpg at millis 1234 becomes "1234_0.jpg".
                String cacheName = System.currentTimeMillis() + "_" + i + (pos > path.lastIndexOf("/") ? path.substring(pos) : "");
                if (path != null && !FileUtils.notExists(path)) {
                    File from = new File(path);
                    // Files already in the cache directory, such as compressed gallery output, are
                    // left in place and keep their paths.
                    if (!from.getParentFile().getAbsolutePath().equals(cacheDir.getAbsolutePath())) {
                        String cachePath = cacheDir.toString() + "/" + cacheName;
                        File to = new File(cachePath);
                        LocalMedia mediaInfo = image;
                        // Content URIs are copied through the activity, and plain paths by a
                        // direct file copy.
                        if (mediaInfo.getUri() != null
                                && "content".equals(mediaInfo.getUri().getScheme())) {
                            FileUtils.copyFile(engine.getActivity(), mediaInfo.getUri(), to);
                        } else {
                            FileUtils.copyFile(from, to);
                        }
                        // The compressed path is cleared so getMediaPath returns the cached copy
                        // from now on.
                        image.setPath(cachePath);
                        image.setCompressPath(null);
                    }
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(String str) {
            invokeJsCallback(localMediaList);
        }
    }
}
