/*
 * Serves web-page requests to record, pick, preview and upload videos, and answers each request
 * through engine.invokeJsCallback. exec stores the latest callbackId in a field, then either opens
 * a camera or gallery screen or queues upload work. Camera and gallery results come back through
 * the two local-broadcast receivers that the constructor registers and destroy removes. The
 * gallery receiver keeps the chosen media in mediaList and copies each file into the external
 * cache directory on a shared pool, so a later upload can name the file by its bare filename.
 * Upload paths are filtered by getFilePaths and get JPG thumbnails when they are video files. They
 * are then sent through FileUploadUtil, and the thumbnails are deleted afterwards.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalravex.ads.omoshiroilib.debug.removeit.VideoModuleConfig;
import com.jalravex.ads.omoshiroilib.ui.TakeVideoActivity;
import com.qiniu.android.utils.StringUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.xslimagelib.util.FileUploadUtil;
import com.welveza.xslimagelib.util.FileUtils;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;
import com.welveza.xslwebview.util.MemoryUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class XSLVideoPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLVideoPlugin";
    /**
     * Id of the most recent exec call that passed the storage check; both receivers answer through
     * it, so a newer call redirects any reply that is still pending.
     */
    private String callbackId;
    /**
     * Empty until startOpenCameraVideo runs; the new_video receiver reads it to name, time and
     * thumbnail the recording.
     */
    private String cameraPath = "";
    private final static int CONFIG_VIDEO_QUALIRY = 1;
    private final static String FUNCTION_SELECT_VIDEO = "selectVideo";
    private final static String FUNCTION_TAKE_VIDEO = "takeVideo";
    private final static String FUNCTION_UPLOAD_VIDEO_V2 = "uploadVideoV2";
    private final static String FUNCTION_PREVIEW_VIDEO = "previewVideo";
    private final static String FUNCTION_UPLOAD_VIDEO = "uploadVideo";
    /**
     * Last selection from the gallery broadcast; findOriginalMedia searches it to recopy a file
     * whose cached copy is missing or incomplete.
     */
    private List<LocalMedia> mediaList;
    BroadcastReceiver newVideoReceiver;
    BroadcastReceiver selectVideoReceiver;
    /**
     * External cache directory, refreshed on every exec and in the copy task; every bare filename
     * from the page is resolved against it.
     */
    private File cacheDir;
    /**
     * Static pool shared by all instances, so at most two copy or upload-preparation tasks run at
     * once across pages.
     */
    private static final ExecutorService UPLOAD_EXECUTOR = Executors.newFixedThreadPool(2);

    public XSLVideoPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        // Registration happens at construction, before any exec call, so results that arrive later
        // always find a receiver.
        initNewVideoReceiver();
        initSelectVideoReceiver();
    }

    private void initNewVideoReceiver() {
        IntentFilter filter = new IntentFilter("com.obleren.ps.new_video");
        newVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                final JsonObject videoObject = new JsonObject();
                // A cancelled recording answers with an empty "videos" array, while a finished one
                // answers with a single "video" object.
                if (intent != null && intent.getBooleanExtra("cancel", false)) {
                    engine.invokeJsCallback(callbackId, true, "{\"videos\":[]}");
                } else {
                    // The length is rounded up to whole seconds below, for example 12,300 ms gives
                    // ceil(12.3) = 13.
                    int duration = MediaXMimeType.getLocalVideoDuration(cameraPath);
                    // With no slash, lastIndexOf returns -1, so lastIndex is 0 and the whole path
                    // becomes the filename.
                    int lastIndex = cameraPath.lastIndexOf("/") + 1;
                    try {
                        videoObject.addProperty("filename", cameraPath.substring(lastIndex, cameraPath.length()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoObject.addProperty("seconds", (int) Math.ceil(duration / 1000d));
                    RequestOptions mVideoRecordOption = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(340, 340);
                    // Glide decodes a frame of the recorded file at 340x340, and the JS reply is
                    // sent only from onResourceReady, once that bitmap exists.
                    Glide.with(context).asBitmap()
                            .load(cameraPath)
                            .apply(mVideoRecordOption).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                Bitmap resource,
                                Transition<? super Bitmap> transition) {
                            // Line breaks in the Base64 text are replaced with a backslash and an
                            // "n" before the value goes into the JSON.
                            videoObject.addProperty("thumbnail", (("data:video/png;base64," + com.welveza.mediaX.takePhoto.BaseImageUtil.bitmapToBase64(resource, 90))
                                    .replace("\n", "\\n")));
                            JsonObject object = new JsonObject();
                            object.add("video", videoObject);
                            engine.invokeJsCallback(callbackId, true, object.toString());
                        }
                    });
                }
            }
        };

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(newVideoReceiver, filter);
    }

    private void initSelectVideoReceiver() {
        IntentFilter filter = new IntentFilter("com.media.selected");
        selectVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                mediaList = new ArrayList<>();
                if (intent != null) {
                    int mediaType = intent.getIntExtra("type", 0);
                    // Only type 2 lists are handled; any other type returns without sending a
                    // reply to the page.
                    boolean isVideo = mediaType == 2;

                    if (!isVideo) {
                        return;
                    }
                    // A null list answers with an empty array; a null intent leaves mediaList
                    // empty and ends with an object holding an empty "videos" array.
                    mediaList = (List<LocalMedia>) intent.getSerializableExtra("path");
                    if (mediaList == null) {
                        engine.invokeJsCallback(callbackId, true, "{\"videos\":[]}");
                        return;
                    }
                }
                // The worker copies a snapshot, so a later broadcast that replaces mediaList does
                // not change the list being iterated.
                final List<LocalMedia> currentMediaList = new ArrayList<>(mediaList);
                UPLOAD_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        cacheDir = activity.getApplicationContext().getExternalCacheDir();
                        for (int i = 0; i < currentMediaList.size(); i++) {
                            LocalMedia media = currentMediaList.get(i);
                            String path = media.getPath();
                            int last = path.lastIndexOf("/") + 1;
                            String filename = System.currentTimeMillis() + "";
                            try {
                                filename = path.substring(last, path.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copy existing media into the cache directory unless it is already there
                            if (path != null && !FileUtils.notExists(path)
                                    && !new File(path).getParentFile().getAbsolutePath().equals(cacheDir.getAbsolutePath())) {
                                // Files already in the cache directory are skipped; the rest are
                                // copied under their own filename, which is the bare name that
                                // getValidPath later expects.
                                copyMediaToCache(currentMediaList.get(i), filename);
                            }
                        }
                    }
                });

                JsonArray array = new JsonArray();
                JsonObject object = new JsonObject();
                // If any path or thumbnail step throws, the "videos" key is never added and the
                // page receives an empty object.
                try {
                    for (LocalMedia localMedia : mediaList) {
                        JsonObject videos = new JsonObject();
                        String path = localMedia.getPath();
                        int lastIndex = path.lastIndexOf("/") + 1;
                        videos.addProperty("filename", path.substring(lastIndex, path.length()));
                        String base64 = ("data:video/png;base64," + com.welveza.mediaX.takePhoto.BaseImageUtil.bitmapToBase64(com.welveza.xslwebview.util.FileUtils.getVideoThumbnail(context, localMedia.getPath()), 90)).replace("\n", "\\n");
                        videos.addProperty("thumbnail", base64);
                        // Duration is rounded up to whole seconds, the same way as in the camera
                        // receiver.
                        videos.addProperty("seconds", (int) Math.ceil(localMedia.getDuration() / 1000d));
                        array.add(videos);
                    }
                    object.add("videos", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                engine.invokeJsCallback(callbackId, true, object.toString());
            }
        };
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(selectVideoReceiver, filter);
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    @Override
    public void exec(final String callbackId, final String functionName, final String parameters) {
        // cacheDir must be set before any upload or copy task builds a path from it.
        cacheDir = activity.getApplicationContext().getExternalCacheDir();
        // Requires at least 500 MB of free external storage; otherwise it shows a toast, fails
        // this call and returns before callbackId is replaced.
        if (MemoryUtil.bytesToMByte(MemoryUtil.getAvailableExternalMemorySize()) < 500.0) {
            XToast.makeText(activity, "手机剩余存储不足，请先整理存储空间。").show();
            engine.invokeJsCallback(callbackId, false, "");
            return;
        }
        this.callbackId = callbackId;
        switch (functionName) {
            case FUNCTION_TAKE_VIDEO:
                startOpenCameraVideo(callbackId, parameters);
                break;
            case FUNCTION_SELECT_VIDEO:
                selectCameraVideo(callbackId, parameters);
                break;
            case FUNCTION_UPLOAD_VIDEO_V2:
                // Upload starts only once storage permission is granted.
                XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        uploadVideoV2(callbackId, parameters);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case FUNCTION_PREVIEW_VIDEO:
                JsonParser parser = new JsonParser();
                // Expects parameters of the form {"url": ...}; the url is handed to the video
                // player screen.
                JsonObject object = parser.parse(parameters).getAsJsonObject();
                if (object == null) {
                    engine.invokeJsCallback(callbackId, false, "请检查参数");
                }
                String url = object.get("url").getAsString();
                VideoPlayingPlusActivity.start(activity, url);
                break;
            case FUNCTION_UPLOAD_VIDEO:
                XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        uploadVideoV1(callbackId, parameters);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            default:
                reportFunctionNotExists(callbackId);
                break;
        }
    }

    @Override
    public void destroy() {
        // Both receivers are unregistered here to match the registration in the constructor.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(newVideoReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(selectVideoReceiver);
        super.destroy();
    }

    public void startOpenCameraVideo(String callbackId, String parameters) {
        // These are static flags on the camera module, so they stay set for any later user of that
        // module.
        VideoModuleConfig.isBackgroundFirst = true;
        VideoModuleConfig.isVideoOnly = true;

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(parameters).getAsJsonObject();
        // maxSeconds is required in the JSON parameters; it becomes the recorder's duration limit.
        int maxSeconds = object.get("maxSeconds").getAsInt();
        Intent intent = new Intent(activity, TakeVideoActivity.class);
        // Nothing is launched when no activity can handle the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            String videoname = System.currentTimeMillis() + ".mp4";
            // The output path is the external cache directory plus a millisecond timestamp, for
            // example <cache>/123456.mp4; the new_video receiver later reads this same field.
            cameraPath = activity.getApplicationContext().getExternalCacheDir() + "/" + videoname;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPath);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, CONFIG_VIDEO_QUALIRY);
            activity.startActivityForResult(intent, 909);
        }
    }

    public void selectCameraVideo(String callbackId, String parameters) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(parameters).getAsJsonObject();
        // Both maxSeconds and limit are required; the gallery allows between 1 and limit videos
        // and shows no camera tile.
        int maxSeconds = object.get("maxSeconds").getAsInt();
        int limit = object.get("limit").getAsInt();
        // The page is answered from the com.media.selected receiver, not from this method.
        MediaX
                .create(activity)
                .openGallery(MediaXMimeType.ofVideo())
                .videoMaxSecond(maxSeconds)
                .maxSelectNum(limit)
                .minSelectNum(1)
                .imageSpanCount(3)
                .isCamera(false)
                .selectionMode(2)
                .glideOverride(340, 340)
                .forResult(188);
    }
    private void uploadVideoV1(String callbackId, String parameters) {
        JsonParser parser = new JsonParser();
        final JsonObject object = parser.parse(parameters).getAsJsonObject();
        // bizUid is required; the bucket falls back to "social" when it is absent or empty.
        String bizUid = object.get("bizUid").getAsString();
        String bucket_name;
        JsonElement bucket = object.get("bucket");
        if (bucket == null || StringUtils.isNullOrEmpty(bucket_name = object.get("bucket").getAsString())) {
            bucket_name = "social";
        }
        // Upload keys are grouped by user and business id, for example user 42 with bizUid "abc"
        // gives "42/abc/".
        String key_root = UserCenterUtil.getUserId(activity.getApplicationContext()) + "/" + bizUid + "/";
        uploadVideo(callbackId, key_root, object, bucket_name);
    }

    private void uploadVideoV2(String callbackId, String parameters) {
        JsonParser parser = new JsonParser();
        final JsonObject object = parser.parse(parameters).getAsJsonObject();
        String scene = "";
        // scene is optional and defaults to an empty string.
        if (object.get("scene") != null) {
            scene = object.get("scene").getAsString();
        }
        uploadVideoV2(callbackId, object, scene);
    }

    private void uploadVideo(final String callbackId, final String key_root,
                             final JsonObject jsonObject, final String bucket_name) {
        UPLOAD_EXECUTOR.execute(new Runnable() {
            final List<File> tempFiles = new ArrayList<>(); // 记录生成的临时文件

            @Override
            public void run() {
                // Reading paths, decoding frames and writing thumbnails all happen on the pool,
                // off the UI thread.
                List<String> filePaths = getFilePaths(jsonObject);
                final List<String> fileList = new ArrayList<>();
                int size = filePaths.size();
                for (int i = 0; i < size; i++) {
                    String filePath = filePaths.get(i);
                    fileList.add(filePath);
                    if (isVideoFile(filePath)) {
                        // isVideoFile has confirmed an extension, so lastIndexOf(".") finds it;
                        // for example /a/clip.MP4 gives <cache>/clip.jpg.
                        String videoThumPath = cacheDir + "/" + new File(filePath.substring(0, filePath.lastIndexOf("."))).getName() + ".jpg";
                        Bitmap bitmap = com.welveza.xslwebview.util.FileUtils.getVideoThumbnail(activity, filePath);
                        if (bitmap != null && videoThumPath != null) {
                            com.welveza.xslwebview.util.FileUtils.saveBitmap(bitmap, videoThumPath);
                            bitmap.recycle();
                            // Each thumbnail is placed directly after its video in the upload
                            // list.
                            fileList.add(videoThumPath);
                            // 缩略图生成在缓存目录下，记录下来稍后删除
                            tempFiles.add(new File(videoThumPath));
                        }
                    }
                }
                // Only the upload call is posted to the UI thread, after all the file work has
                // finished.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        FileUploadUtil.startUpload(activity, bucket_name, key_root, fileList, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // Temporary thumbnails are removed whether the upload succeeds or
                                // fails; the JS reply is skipped if the engine is gone.
                                deleteTempFiles(tempFiles);
                                if (engine != null) {
                                    engine.invokeJsCallback(callbackId, true, null);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                deleteTempFiles(tempFiles);
                                if (engine != null) {
                                    engine.invokeJsCallback(callbackId, false, null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void uploadVideoV2(final String callbackId, JsonObject jsonObject, String scene) {

        UPLOAD_EXECUTOR.execute(new Runnable() {
            final List<File> tempFiles = new ArrayList<>(); // 记录生成的临时文件

            @Override
            public void run() {
                // Preparation here matches uploadVideo; only the upload call and the reply differ.
                List<String> filePaths = getFilePaths(jsonObject);
                final List<String> fileList = new ArrayList<>();
                int size = filePaths.size();
                for (int i = 0; i < size; i++) {
                    String filePath = filePaths.get(i);
                    fileList.add(filePath);
                    if (isVideoFile(filePath)) {
                        String videoThumPath = cacheDir + "/" + new File(filePath.substring(0, filePath.lastIndexOf("."))).getName() + ".jpg";
                        Bitmap bitmap = com.welveza.xslwebview.util.FileUtils.getVideoThumbnail(activity, filePath);
                        if (bitmap != null && videoThumPath != null) {
                            com.welveza.xslwebview.util.FileUtils.saveBitmap(bitmap, videoThumPath);
                            bitmap.recycle();
                            fileList.add(videoThumPath);
                            // 缩略图生成在缓存目录下，记录下来稍后删除
                            tempFiles.add(new File(videoThumPath));
                        }
                    }
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // scene is passed to uploadFiles unchanged, including when it is empty.
                        FileUploadUtil.uploadFiles(activity, fileList, scene, new FileUploadUtil.UploadFinish() {
                            @Override
                            public void uploadStart() {
                            }

                            @Override
                            public void uploadSuccess(final List<UploadCredentials.FileInfo> response) {
                                deleteTempFiles(tempFiles);
                                // The upload result is posted to the UI thread before the JS reply
                                // is built.
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // On success the reply is
                                        // {"result":true,"videoUrls":[{"videoUrl":...}]}, with one
                                        // entry for each FileInfo in response order.
                                        JSONObject rtnJSONObject = new JSONObject();
                                        JSONArray videoUrls = new JSONArray();
                                        try {
                                            for (int j = 0; j < response.size(); j++) {
                                                JSONObject object = new JSONObject();
                                                object.put("videoUrl", response.get(j).getFileUrl());
                                                videoUrls.put(object);
                                            }
                                            rtnJSONObject.put("result", true);
                                            rtnJSONObject.put("videoUrls", videoUrls);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (engine != null) {
                                            engine.invokeJsCallback(callbackId, true, rtnJSONObject.toString());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void uploadFailure(String msg) {
                                // On failure the page gets false with no payload, after the
                                // thumbnails are removed.
                                deleteTempFiles(tempFiles);
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (engine != null) {
                                            engine.invokeJsCallback(callbackId, false, null);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Case-insensitive check against ten video extensions; null is never a video.
     */
    private boolean isVideoFile(String path) {
        if (path == null) return false;
        String suffix = path.toLowerCase();
        return suffix.endsWith(".mp4") || suffix.endsWith(".mov") || suffix.endsWith(".3gp") ||
                suffix.endsWith(".avi") || suffix.endsWith(".mkv") || suffix.endsWith(".wmv") ||
                suffix.endsWith(".flv") || suffix.endsWith(".m4v") || suffix.endsWith(".mpeg") ||
                suffix.endsWith(".mpg");
    }
    
    /**
     * Entries that are null or already missing are skipped, and a failed delete is ignored.
     */
    private void deleteTempFiles(List<File> tempFiles) {
        for (File file : tempFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    private List<String> getFilePaths(JsonObject content) {
        List<String> fileList = new ArrayList<>();
        JsonArray images = content.get("videos").getAsJsonArray();
        int size = images.size();
        for (int i = 0; i < size; i++) {
            String imageDesString = images.get(i).getAsString();
            if (!imageDesString.startsWith("/") && !imageDesString.startsWith("content://") && !imageDesString.startsWith("file://")) {
                if (!isInCacheDir(imageDesString)) {
                    continue;
                }
                String validPath = getValidPath(imageDesString);
                fileList.add(validPath);
            } else if (!isInDataDir(imageDesString)) {
                fileList.add(imageDesString);
            }
        }
        return fileList;
    }
    
    private boolean isInCacheDir(String filename) {
        try {
            // Canonical paths collapse ".." and symlinks, and the base plus separator prefix
            // rejects siblings. With cache /x/cache, the name ../cache2/a resolves to /x/cache2/a
            // and is refused; any IOException also refuses the name.
            String base = new File(String.valueOf(cacheDir)).getCanonicalPath();
            String target = new File(cacheDir + "/" + filename).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** Whether a path that the page names is one of the app's private files, which no page may upload. */
    private boolean isInDataDir(String path) {
        try {
            String base = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as private, so getFilePaths drops it.
            return true;
        }
    }

    /**
     * A cached copy is used if it exists and matches the original's length. Otherwise the file is
     * recopied from the last selection, then the original path is tried, and the cache path is the
     * final fallback even if that file is absent. For example, a 5 MB cached copy of an 8 MB
     * original fails the length check and is recopied.
     */
    private String getValidPath(String filename) {
        String cachePath = cacheDir + "/" + filename;
        File cacheFile = new File(cachePath);
        String originalPath = findOriginalPath(filename);
        if (cacheFile.exists() && isFileComplete(cacheFile, originalPath)) {
            return cachePath;
        }
        LocalMedia originalMedia = findOriginalMedia(filename);
        if (originalMedia != null && copyMediaToCache(originalMedia, filename)) {
            return cachePath;
        }
        return originalPath != null ? originalPath : cachePath;
    }
    
    private boolean copyMediaToCache(LocalMedia media, String filename) {
        String cachePath = cacheDir + "/" + filename;
        File cacheFile = new File(cachePath);
        // The copy is written under a temporary name first, so a partly written file never has the
        // final name that getValidPath checks.
        String tempPath = cachePath + ".tmp." + System.currentTimeMillis();
        File tempFile = new File(tempPath);
        boolean copyOk = false;
        String originalPath = media.getPath();
        if (originalPath != null && originalPath.startsWith("content://")) {
            copyOk = FileUtils.copyFile(activity, Uri.parse(originalPath), tempFile);
        } else if (originalPath != null) {
            File originalFile = new File(originalPath);
            if (originalFile.exists()) {
                copyOk = FileUtils.copyFile(originalFile, tempFile);
            }
        }
        if (!copyOk || !tempFile.exists()) {
            return false;
        }
        // The old target is removed first because File.renameTo does not reliably replace an
        // existing file.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        // If the rename fails, the temporary file is copied onto the target and then deleted;
        // success then depends on the target existing.
        if (!tempFile.renameTo(cacheFile)) {
            copyOk = FileUtils.copyFile(tempFile, cacheFile);
            tempFile.delete();
            if (copyOk) {
                return cacheFile.exists();
            }
            return false;
        }
        return true;
    }
    
    private boolean isFileComplete(File cacheFile, String originalPath) {
        // When the original is unknown or gone, there is nothing to compare against, so the cached
        // file is accepted; otherwise only the lengths are compared.
        if (originalPath == null) {
            return true;
        }
        File originalFile = new File(originalPath);
        if (!originalFile.exists()) {
            return true;
        }
        return cacheFile.length() == originalFile.length();
    }
    
    private LocalMedia findOriginalMedia(String filename) {
        // Reads the field once, so the whole search uses the same list even if a broadcast
        // replaces mediaList.
        List<LocalMedia> mediaList = this.mediaList;
        if (mediaList == null) {
            return null;
        }
        for (LocalMedia media : mediaList) {
            String path = media.getPath();
            if (path != null) {
                int lastIndex = path.lastIndexOf("/") + 1;
                // lastIndex > 0 requires a slash, so paths without one never match; with duplicate
                // names the first match wins.
                if (lastIndex > 0 && lastIndex <= path.length()) {
                    String currentFilename = path.substring(lastIndex);
                    if (currentFilename.equals(filename)) {
                        return media;
                    }
                }
            }
        }
        return null;
    }
    
    private String findOriginalPath(String filename) {
        LocalMedia media = findOriginalMedia(filename);
        return media != null ? media.getPath() : null;
    }

    private Uri parUri(File file) {
        String packageName = activity.getPackageName();
        // Uses a FileProvider URI with authority <package>.provider on API 23 and above, and a
        // plain file URI on older versions.
        String authority = packageName + ".provider";
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageUri = FileProvider.getUriForFile(activity, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }
}
