/*
 * Native module that JavaScript calls to play a video. playVideo reads the local and remote file
 * and screenshot entries from the video map, then shows the remote URL and the local path in a
 * toast.
 */
package com.obleren.kit.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.obleren.kit.utils.ToastWrapper;

public class XSLVideoPlayModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLVideoPlayPlugin";

    private ReactApplicationContext reactContext;

    /**
     * JavaScript must use these keys in the video map passed to playVideo.
     */
    static final String KEY_LOCAL_FILE_PATH = "local_file_path";

    static final String KEY_REMOTE_FILE_URL = "remote_file_url";

    static final String KEY_LOCAL_SCREENSHOT_PATH = "local_screenshot_path";

    static final String KEY_REMOTE_SCREENSHOT_PATH = "remote_screenshot_path";


    public XSLVideoPlayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * reactMethod
     * 播放视频
     *
     * @param videoInfo
     * @param videoInfoList
     */
    @ReactMethod
    public void playVideo(final ReadableMap videoInfo, final ReadableArray videoInfoList) {
        String localVideoPath = videoInfo.getString(KEY_LOCAL_FILE_PATH);
        String remoteVideoURL = videoInfo.getString(KEY_REMOTE_FILE_URL);
        String localImagePath = videoInfo.getString(KEY_LOCAL_SCREENSHOT_PATH);
        String remoteImageURL = videoInfo.getString(KEY_REMOTE_SCREENSHOT_PATH);

        ToastWrapper.showText(getCurrentActivity(), "播放远程视频：" + remoteVideoURL + " " + "本地视频：" + localVideoPath);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
