/*
 * Hosts the discussion-circle web page in a WebView and acts as the native side of its JavaScript
 * bridge, registered under the name androidNative. Each bridge method posts a Message to
 * DiscussionCircleNativeHandler, which runs on the main thread and does the native work: showing
 * or hiding the main tab bar, opening image, profile and web pages, picking photos, and recording
 * or playing voice clips. Results go back to the page through callJSMethod with script strings
 * such as onFinish(...) or playAudioFinished(). Uploads are chains of AsyncTasks that fetch an
 * upload token, upload files through FileUploader, and then either call the page directly
 * (UploadPacker path) or post a comment or discussion to the server (SendHelper path). Recording
 * state (recordRunning, isSendRecord, audioFilePath and the start and stop times) and the two
 * player fields are shared between the touch listeners, recorder callbacks and handler messages.
 */
package com.drarorel.dossier.discover;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.activity.share.ShareImageGridViewActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.discover.domain.AudioComment;
import com.drarorel.dossier.discover.domain.SendHelper;
import com.drarorel.dossier.discover.domain.UploadFileInfoImageUrl;
import com.drarorel.dossier.discover.domain.UploadToken;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadPacker;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;
import com.welveza.discussioncircle.domain.EditImage;
import com.welveza.discussioncircle.domain.FinishResult;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.helper.OKHttpHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.util.NetworkUtil;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.drarorel.dossier.audio.SpeexRecorder;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.base.utils.io.BaseIOUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionCircleWebViewFragment extends BaseWebViewFragment {

    /**
     * Request codes passed to startActivityForResult for the camera and album pickers, and matched
     * again in onActivityResult.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int SELECT_IMAGE_FROM_LOCAL = 2;
    /**
     * Message codes for nativeHandler; they must stay distinct because handleMessage switches on
     * them. The derived ones work out as ON_SEND_IMAGE_SUCCESS = 69922, ACTION_TAKE_PICTURE =
     * 69927 and ACTION_SELECT_IMAGE_FROM_ALBUM = 69928.
     */
    public static final int TO_CHOOSE_PIC = 69920;
    public static final int TO_PREVIEW_IMAGES = 69921;
    public static final int ACTION_TAKE_PICTURE = TO_PREVIEW_IMAGES + 6;
    public static final int ACTION_SELECT_IMAGE_FROM_ALBUM = TO_PREVIEW_IMAGES + 7;
    private static final int GO_TO_PROFILE_PAGE = 69907;
    public static final int ON_SEND_IMAGE_SUCCESS = TO_PREVIEW_IMAGES + 1;
    /**
     * Argument key under which newInstance stores the start URL, so that initUrl can read it back
     * after the fragment is recreated.
     */
    private static final String NEW_URL = "NEW_URL";
    private static final int SHOW_AUDIO_COMMENT_LAYOUT = 69905;
    private static final int HIDE_AUDIO_COMMENT_LAYOUT = 69906;
    private static final int PLAY_AUDIO = 69912;
    public static final int STOP_PLAY_AUDIO = 69923;
    private static final int PREVIEW_FULL_IMAGE = 69913;
    private static final int ON_SEND_AUDIO_FINISH = 69911;
    private static final int PUSH_CONTROLLER = 69929;
    private static final int SHOW_TAB_BAR = 69936;
    private static final int HIDE_TAB_BAR = 69937;
    private static final int EDIT_IMAGE = 69938;
    /**
     * Message code for the once-a-second recording tick in the discussUid/commentUid recording
     * flow; onRecorderStopped removes pending ticks by this code.
     */
    private static final int RECORD_TYPE = 2;
    /**
     * Recording limit in seconds, shared by the RECORD_TYPE tick (first flow) and by
     * audioLimitRunnable, which is posted 1000L * 60 = 60000 ms after the start (second flow).
     */
    private static final int RECORDING_CEILING = 60;
    /**
     * Delay in milliseconds between RECORD_TYPE ticks, and before the first one.
     */
    private static final int handler_time = 1000;
    /**
     * Rounded length of the latest recording, computed as (stop - start + 500) / 1000 from the two
     * timestamps below.
     */
    int recordSeconds;
    long recordStartTime;
    long recordStopTime;
    /**
     * Rewritten on every touch event from the finger position, and read only when the recorder
     * reports it has stopped: true sends the clip, false discards it.
     */
    boolean isSendRecord = true;
    /**
     * Starts bound to the main looper; startRecord(UploadPacker) replaces it with a Handler on the
     * calling thread. The recorder callbacks post UI work through this field.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Created in onAttach; every bridge method posts to it, so it must exist before the page can
     * call in.
     */
    private DiscussionCircleNativeHandler nativeHandler;
    private MediaPlayer mp3Player;
    private SpeexPlayer speexPlayer;
    private SpeexRecorder recorderInstance;
    private Button btnRecord;
    /**
     * Seconds recorded so far, set by RECORD_TYPE ticks and by onRecorderStopped;
     * CreateAudioComment sends it as the clip length.
     */
    private int audioTime;
    private String audioFilePath = "";
    /**
     * Keeps a repeated ACTION_DOWN from starting a second recorder while one is running; it is
     * cleared on the main thread once a recording has stopped, or when the tick reaches the limit.
     */
    private boolean recordRunning;
    /**
     * Time of the last back press on the main tab, used by goBackWithMainTab to detect a second
     * press within 2000 ms.
     */
    private long firstTime;
    /**
     * URL that reloadDiscussionCircle loads; once set, it also takes priority over the arguments
     * in initUrl.
     */
    private String pushUrl;
    /**
     * Set only by showAudio(UploadPacker); audioLimitRunnable hides this view when the 60-second
     * limit fires.
     */
    private View dialogView;
    /**
     * Runs when the second recording flow reaches RECORDING_CEILING: it shows a toast, asks the
     * recorder to stop and hides the recording dialog. onRecorderStopping removes it when
     * recording ends earlier.
     */
    Runnable audioLimitRunnable = new Runnable() {

        @Override
        public void run() {
            ToastWrapper.showText("\u5f55\u97f3\u5df2\u7ecf\u8fbe\u523060\u79d2");
            stopRecord();
            dialogView.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps the URL in the field and also in the arguments Bundle, because only the arguments
     * survive recreation of the fragment.
     */
    public static DiscussionCircleWebViewFragment newInstance(String url) {
        DiscussionCircleWebViewFragment webViewFragment = new DiscussionCircleWebViewFragment();
        webViewFragment.url = url;
        Bundle args = new Bundle();
        args.putString(NEW_URL, url);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        nativeHandler = new DiscussionCircleNativeHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is balanced by unregister in onDestroy; a second register on the same
        // instance without that would be rejected by EventBus.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any MediaPlayer or Speex playback before the fragment goes away.
        stopAudio();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted EventMessage. A network change
     * switches between the WebView and the error layout. An edit-image result sends the path list
     * to the page as onFinish(...) with an object holding type "editImage" and data set to the
     * paths, for example data ["/a.jpg"].
     */
    public void onEventMainThread(EventMessage eventMessage) {
        String eventName = eventMessage.getEventName();

        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (eventName.equals("EVENT_NAME_NET_STATE_CHANGE")) {
            if (NetworkUtils.noNetworkConnection()) {
                webView.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                netErrorLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.GONE);
            }
        }

        if ("EVENT_NAME_EDIT_IMAGE_RESULT".equals(eventName)) {
            // The value is cast unchecked; for this event the sender must put an ArrayList of
            // String paths in it.
            ArrayList<String> imagePaths = (ArrayList<String>) eventMessage.getValue();
            Map<String, Object> map = new HashMap<>();
            map.put("type", "editImage");
            map.put("data", imagePaths);
            String json = new Gson().toJson(map);
            String finalJson = "onFinish(" + json + ")";
            callJSMethod(finalJson);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * 初始化View
     *
     * @param view
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        (view.findViewById(R.id.back_title_back)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.back_title_title)).setText(getString(R.string.medical_circle));
    }

    @Override
    public void configWebView() {
        super.configWebView();
        // Makes every @JavascriptInterface method of this fragment callable from page script as
        // androidNative.methodName(...).
        webView.addJavascriptInterface(this, "androidNative");
        url = initUrl();
        // Sets the login cookie from the user token and device id before the first page load, so
        // the page request carries the current session.
        CookieHelper.setCookieByMedChart(XSLApplicationLike.getInstance(), UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
        // Tapping the error layout re-checks the network: if still offline it only shows a toast;
        // otherwise it shows the login prompt for a guest, or reloads the circle for a logged-in
        // user.
        netErrorLayout.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(R.string.check_net_toast_failed);
            } else {
                netErrorLayout.setVisibility(View.GONE);
                if (!UserSystemUtil.hasUserLogin()) {
                    unLoginLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingBg.setVisibility(View.VISIBLE);
                    reloadDiscussionCircle();
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        loginButton.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.net_empty));
            } else {
                UserSystemUtil.goToLoginActivity(getActivity());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        registerButton.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.net_empty));
            } else {
                UserSystemUtil.goToRegisterActivity(getActivity());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        completeInfoButton.setOnClickListener(v -> {
            UserSystemUtil.goToRegisterSecondActivity(getActivity());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Chooses the URL in priority order: pushUrl, then a non-empty NEW_URL argument, then
     * AppUrls.NEW_MEDICAL_CIRCLE. For example, with pushUrl null and the argument "", the default
     * URL is returned.
     */
    private String initUrl() {
        if (!TextUtils.isEmpty(pushUrl)) {
            return pushUrl;
        }

        String defaultDiscussionCircleUrl = AppUrls.NEW_MEDICAL_CIRCLE;
        if (getArguments() == null) {
            return defaultDiscussionCircleUrl;
        }

        if (TextUtils.isEmpty(getArguments().getString(NEW_URL))) {
            return defaultDiscussionCircleUrl;
        }
        return getArguments().getString(NEW_URL);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshView();
        }
    }

    /**
     * Resets the three overlay layouts and then shows exactly one state: the network error, the
     * login prompt, or the page. It returns at once when the layouts have not been inflated yet,
     * because setUserVisibleHint can run before the view exists.
     */
    private void refreshView() {
        if (unCompleteInfoLayout == null || unLoginLayout == null || netErrorLayout == null) {
            return;
        }
        unCompleteInfoLayout.setVisibility(View.GONE);
        unLoginLayout.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);
        if (NetworkUtils.noNetworkConnection()) {
            // Records that a reload is pending, so the page reloads once the network is back and
            // this method runs again.
            MySharedPreferences.shouldReloadDiscussionCircle(activity);
            webView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            netErrorLayout.setVisibility(View.VISIBLE);
            return;
        } else if (!UserSystemUtil.hasUserLogin()) {
            webView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            unLoginLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            // Returns without loading when no reload is pending, so that switching tabs does not
            // reload the page each time. After a reload, the flag is cleared.
            if (MySharedPreferences.hasNotReloadDiscussionCircle(activity)) {
                return;
            }
            reloadDiscussionCircle();
            MySharedPreferences.shouldNotReloadDiscussionCircle(activity);
        }
    }

    /**
     * Shows the loading cover, turns off the WebView cache and refreshes the cookie before
     * loading, so the page is fetched fresh with the current login.
     */
    private void reloadDiscussionCircle() {
        loadingBg.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieHelper.setCookieByMedChart(XSLApplicationLike.getInstance(), UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));

        // A null pushUrl is filled from initUrl here; a non-null one, including a URL given by the
        // public overload, is loaded as-is.
        if (pushUrl == null) {
            pushUrl = initUrl();
        }
        webView.loadUrl(pushUrl);
        // Passes the same URL to the analytics hook for the WebView.
        JSHookAop.loadUrl(webView, pushUrl);
    }

    /**
     * Stores the URL in pushUrl, so later reloads and initUrl keep using it until another URL
     * replaces it.
     */
    public void reloadDiscussionCircle(String url) {
        pushUrl = url;
        reloadDiscussionCircle();
    }

    /**
     * Consumes the back key (returns true) and defers all handling to handleGetBack; other keys
     * are left to the caller.
     */
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleGetBack();
            return true;
        }
        return false;
    }

    /**
     * Posts to the WebView's thread because getBack arrives from the JavaScript bridge off the
     * main thread. In CircleActivity, back closes the activity. Otherwise the host is treated as
     * MainTabActivity: with the tab frame hidden, the WebView goes back in its history or, at its
     * start, resets to the default circle and shows the tab bar; with the tab frame visible, the
     * double-press exit applies.
     */
    public void handleGetBack() {
        webView.post(() -> {
            Activity activity = getActivity();
            if (activity instanceof CircleActivity) {
                activity.finish();
                return;
            }
            MainTabActivity mainTabActivity = (MainTabActivity) activity;
            if (!mainTabActivity.isTabFrameVisible()) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    reloadDiscussionCircle(AppUrls.NEW_MEDICAL_CIRCLE);
                    showTabbar();
                }
            } else {
                goBackWithMainTab();
            }
        });
    }

    /**
     * Exits only on a second press within 2000 ms. For example, a press at 10000 ms shows the hint
     * and stores the time; a press at 11500 ms (1500 ms later) kills the process; a press at 12500
     * ms (2500 ms later) shows the hint again.
     */
    private void goBackWithMainTab() {
        if (getActivity() == null) {
            return;
        }
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 2000) {
            ToastWrapper.showText(R.string.mainact_back_again);
            firstTime = secondTime;
        } else {
            // Ends the whole app process rather than only finishing the activity.
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    /**
     * Bridge methods run on a WebView background thread, so each one only posts a Message; the
     * view and activity work happens in DiscussionCircleNativeHandler on the main thread.
     */
    @JavascriptInterface
    public void hideTabbar() {
        nativeHandler.obtainMessage(HIDE_TAB_BAR).sendToTarget();
    }

    @JavascriptInterface
    public void showTabbar() {
        nativeHandler.obtainMessage(SHOW_TAB_BAR).sendToTarget();
    }

    @JavascriptInterface
    public void showTabRedDot() {
        // Codes 23 and 24 are handled as showing and hiding the circle red dot on MainTabActivity.
        nativeHandler.obtainMessage(23).sendToTarget();
    }

    @JavascriptInterface
    public void hideTabRedDot() {
        nativeHandler.obtainMessage(24).sendToTarget();
    }

    @JavascriptInterface
    public void getBack() {
        handleGetBack();
    }

    @JavascriptInterface
    public void pushController(String url) {
        nativeHandler.obtainMessage(PUSH_CONTROLLER, url).sendToTarget();
    }

    @JavascriptInterface
    public void openCircleController(String path) {
        // Code 26 opens CircleActivity with the given path.
        nativeHandler.obtainMessage(26, path).sendToTarget();
    }

    @JavascriptInterface
    public void showAudioCommentLayout(String json) {
        nativeHandler.obtainMessage(SHOW_AUDIO_COMMENT_LAYOUT, json).sendToTarget();
    }

    @JavascriptInterface
    public void hideAudioCommentLayout() {
        nativeHandler.obtainMessage(HIDE_AUDIO_COMMENT_LAYOUT).sendToTarget();
    }

    @JavascriptInterface
    public void profile(int userId) {
        // The int is boxed into msg.obj, and the handler passes it on as a String extra named
        // "userid".
        nativeHandler.obtainMessage(GO_TO_PROFILE_PAGE, userId).sendToTarget();
    }

    @JavascriptInterface
    public void playAudio(String json) {
        nativeHandler.obtainMessage(PLAY_AUDIO, json).sendToTarget();
    }

    @JavascriptInterface
    public void stopPlay() {
        nativeHandler.obtainMessage(STOP_PLAY_AUDIO).sendToTarget();
    }

    @JavascriptInterface
    public void browseImage(String imageJson) {
        nativeHandler.obtainMessage(PREVIEW_FULL_IMAGE, imageJson).sendToTarget();
    }

    @JavascriptInterface
    public void editImage(String json) {
        nativeHandler.obtainMessage(EDIT_IMAGE, json).sendToTarget();
    }

    @JavascriptInterface
    public void selectShareImages(int count) {
        // The count is boxed into msg.obj as an Integer; the handler unboxes it with an (int)
        // cast, so obj must not hold any other type.
        Message msg = nativeHandler.obtainMessage(TO_CHOOSE_PIC);
        msg.obj = count;
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void takePicture(int limit) {
        Message msg = nativeHandler.obtainMessage(ACTION_TAKE_PICTURE);
        msg.obj = limit;
        msg.sendToTarget();
    }

    @JavascriptInterface
    public void selectImageFromAlbum(int limit) {
        Message msg = nativeHandler.obtainMessage(ACTION_SELECT_IMAGE_FROM_ALBUM);
        msg.obj = limit;
        msg.sendToTarget();
    }

    /**
     * Blank JSON is ignored; otherwise sending is posted to the WebView's thread, and it starts
     * the GetUploadToken chain that ends in CreateImageDiscussion.
     */
    @JavascriptInterface
    public void shareImages(String imageJson) {
        if (StringUtils.isNotBlank(imageJson)) {
            webView.post(() -> sendImagesDiscussion(imageJson));
        }
    }

    /**
     * Runs on the bridge thread. The current user id must parse as an int, or Integer.parseInt
     * throws before any upload starts.
     */
    @JavascriptInterface
    public void uploadCircleImage(String imageJson) {
        if (TextUtils.isEmpty(imageJson)) {
            return;
        }
        UploadPacker uploadPacker = UploadPacker.parseByImages(imageJson, Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        new GetUploadTokenTask().execute(uploadPacker);
    }

    @JavascriptInterface
    public void uploadCircleAudio(String json) {
        // Code 20 makes the handler parse the JSON into an UploadPacker and show the second
        // recording bar.
        nativeHandler.obtainMessage(20, json).sendToTarget();
    }

    /**
     * Stops current playback, then looks for a cached file named after the last path segment of
     * the URL. A missing or empty file starts a download in GetAudioComment, which calls back into
     * this method. For example, ".../voice/x.mp3" maps to the record directory plus "/x.mp3" and
     * plays through MediaPlayer once it exists.
     */
    private void playAudio(String audioUrl, String timeLength) {
        stopAudio();
        // 先判断本地文件
        if (!FileUtils.fileExists(getLocalAudioFilePath(audioUrl))
                || FileUtils.getFileSize(getLocalAudioFilePath(audioUrl)) <= 0) {
            // 文件不存在
            // 去获取文件
            new GetAudioComment().execute(audioUrl, timeLength);
        } else {
            // 直接播放
            String audioPath = getLocalAudioFilePath(audioUrl);
            // The suffix check is case-sensitive: ".mp3" and names ending in "MP3" go to
            // MediaPlayer, while something like "x.Mp3" is sent to the Speex player.
            if (audioPath.endsWith(".mp3") || audioPath.endsWith("MP3")) {
                playMp3(audioPath);
            } else {
                playPCM(audioPath);
            }
        }
    }

    /**
     * Does nothing while a Speex clip is still playing; otherwise it creates a new player for the
     * path and starts it.
     */
    private void playPCM(String audioPath) {
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            return;
        }

        if (speexPlayer == null || !speexPlayer.isPlaying()) {
            speexPlayer = new SpeexPlayer(audioPath);
            speexPlayer.startPlay();
        }

        speexPlayer.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {

            @Override
            public void onDecoderStopping() {
            }

            // Tells the page that playback has ended so it can reset its play indicator.
            @Override
            public void onDecoderStopped() {
                // 播放完成要修改状态
                callJSMethod("playAudioFinished()");
            }

            @Override
            public void onDecoderStart() {

            }

            @Override
            public void onDecoderError() {
            }
        });

    }

    /**
     * The stopAudio call releases any previous MediaPlayer and sets mp3Player to null, so the null
     * check below passes and a fresh player is created for each clip.
     */
    private void playMp3(final String audioPath) {
        stopAudio();
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
            // On completion the player is released and the field cleared before the page is told
            // playback has finished.
            mp3Player.setOnCompletionListener(mp -> {
                mp3Player.release();
                mp3Player = null;
                // 播放完成要修改状态
                callJSMethod("playAudioFinished()");
            });
            // Returning false from the error listener lets MediaPlayer also call the completion
            // listener.
            mp3Player.setOnErrorListener((mp, what, extra) -> {
                mp3Player.release();
                mp3Player = null;
                ToastWrapper.showText("\u64ad\u653e\u53d1\u751f\u9519\u8bef");
                return false;
            });
            // prepare() is synchronous, so a slow or corrupt file is caught here. Every exception
            // releases the player and still sends playAudioFinished(), so the page never waits for
            // a finish that will not come.
            try {
                mp3Player.setDataSource(audioPath);
                mp3Player.prepare();
                mp3Player.start();
            } catch (IOException e) {
                e.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                callJSMethod("playAudioFinished()");
            } catch (Exception e) {
                e.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                callJSMethod("playAudioFinished()");
            }
        }
    }

    /**
     * Returns "" for a blank URL or one without a slash; fileExists("") then fails and playAudio
     * takes the download path. For example, ".../a/clip.spx" yields the record directory plus
     * "/clip.spx".
     */
    private String getLocalAudioFilePath(String audioUrl) {
        if (StringUtils.isBlank(audioUrl)) {
            return "";
        }
        if (!audioUrl.contains("/")) {
            return "";
        }
        String fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1, audioUrl.length());
        return IOUtils.getExternalDirForRecord().toString() + "/"
                + fileName;

    }

    /**
     * Removes any earlier bars, then adds a bottom recording bar and a centered recording dialog
     * to rootView, tagged "audio" and "audioDialog" so that hideAudio can find them again. This
     * variant reports back with the discussUid and commentUid it was given.
     */
    private void showAudio(final String discussUid, final String commentUid, final String title) {
        hideAudio();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View audioView = inflater.inflate(R.layout.social_send_audio_layout, null);
        audioView.setTag("audio");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        audioView.setLayoutParams(params);

        View voiceComment = audioView.findViewById(R.id.btnInputAndRecord);
        voiceComment.setOnClickListener(v -> {

            // Switching to text input hands the comment uid back to the page and removes only the
            // bar; the dialog view stays attached.
            callJSMethod("showTextCommentLayout(" + commentUid + ")");
            rootView.removeView(audioView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        rootView.addView(audioView);

        // 初始化录音框
        LayoutInflater inflaterDl = LayoutInflater.from(activity);
        final View dialogView = inflaterDl.inflate(R.layout.social_audio_record_layout, null);
        dialogView.setTag("audioDialog");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(dialogView, lp);

        final TextView txtRecordState = dialogView.findViewById(R.id.txtRecordState);
        dialogView.setVisibility(View.GONE);
        // 录音
        btnRecord = audioView.findViewById(R.id.btnRecord);
        if (!TextUtils.isEmpty(title)) {
            btnRecord.setText(title);
        }
        // Every touch event stops playback, and nothing happens while offline. The finger counts
        // as in the cancel zone when it is above -height or below 2 * height relative to the
        // button. For example, with height 100, y = -150 switches to cancel mode and y = 150 stays
        // in send mode. Returning false leaves the button's own touch handling in place.
        btnRecord.setOnTouchListener((v, event) -> {
            stopAudio();
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(getString(R.string.no_network));
                return false;
            }

            float y = event.getY();
            int height = v.getHeight();

            if (y < -height || y > height * 2) {
                // The label and background change only on a transition between modes, not on every
                // move.
                if (isSendRecord) {
                    // 进入到取消模式
                    txtRecordState.setText(R.string.release_to_cancel_send);
                    txtRecordState.setBackgroundResource(R.drawable.social_record_cancel_bg);
                }
                isSendRecord = false;
            } else {
                if (!isSendRecord) {
                    // 退出取消模式
                    txtRecordState.setText(R.string.slide_up_to_cancel_send);
                    txtRecordState.setBackgroundDrawable(null);
                }

                isSendRecord = true;
            }

            // Only the first ACTION_DOWN starts a recording. UP and CANCEL ask the recorder to
            // stop, and the send-or-discard decision waits for the onRecorderStopped callback.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!recordRunning) {
                        recordRunning = true;
                        startRecord(discussUid, commentUid);
                        dialogView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (recordRunning) {
                        stopRecord();
                    }
                    dialogView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            return false;
        });

    }

    /**
     * Starts a SpeexRecorder on a new thread writing to a fresh file. The length is tracked by
     * RECORD_TYPE ticks that carry the start time, and the stop callbacks hop to the main thread
     * through handler. The recording ends when stopRecord flips the recorder's flag, either from
     * the touch listener or from the tick at the 60-second limit.
     */
    public void startRecord(final String discussUid, final String commentUid) {
        btnRecord.setText(R.string.release_to_end);
        recordSeconds = 0;
        audioFilePath = "";
        audioFilePath = IOUtils.createNewAudioFilePath();
        recorderInstance = new SpeexRecorder(audioFilePath);
        Thread recordThread = new Thread(recorderInstance);
        recordThread.start();
        recorderInstance.setRecording(true);
        recorderInstance.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {

            @Override
            public void onRecorderStart() {
                recordStartTime = System.currentTimeMillis();

                // The first tick fires 1 s after the start and carries the start time in msg.obj;
                // the handler then reschedules each following tick.
                Message msg = nativeHandler.obtainMessage(RECORD_TYPE);
                msg.obj = System.currentTimeMillis();
                nativeHandler.sendMessageDelayed(msg, handler_time);
            }

            @Override
            public void onRecorderStopping() {
                recordStopTime = System.currentTimeMillis();
                // Disables the button until onRecorderStopped re-enables it, so a new recording
                // cannot begin while the file is being finished.
                handler.post(() -> {
                    btnRecord.setEnabled(false);
                });
            }

            @Override
            public void onRecorderStopped() {
                // Removes pending ticks so no tick runs after the recording has ended.
                nativeHandler.removeMessages(RECORD_TYPE);
                handler.post(() -> {
                    // Rounds to the nearest second: 1499 ms gives (1499 + 500) / 1000 = 1, and 499
                    // ms gives 0, which is treated as too short and the file is discarded.
                    recordSeconds = ((int) (recordStopTime - recordStartTime) + 500) / 1000;
                    audioTime = recordSeconds;
                    if (recordSeconds == 0) {
                        ToastWrapper.showText("\u5f55\u97f3\u592a\u77ed...");
                        FileUtils.setDeleteFilePath(audioFilePath);
                    } else {
                        // Sends only when the finger was last in the send zone; otherwise the file
                        // is discarded.
                        if (isSendRecord) {
                            sendAudioCommentToDiscussion(discussUid, commentUid);
                        } else {
                            ToastWrapper.showText("\u53d6\u6d88\u5f55\u97f3...");
                            FileUtils.setDeleteFilePath(audioFilePath);
                        }
                    }
                    // Restores the button whatever the outcome and clears recordRunning, so the
                    // next ACTION_DOWN can record again.
                    btnRecord.setEnabled(true);
                    btnRecord.setText("\u6309\u4f4f\u8bf4\u8bdd");
                    recordRunning = false;
                });

            }

            @Override
            public void handleException() {
            }
        });

    }

    /**
     * Only clears the recorder's recording flag; the recorder thread then calls onRecorderStopping
     * and onRecorderStopped. Before any recording has started, this does nothing.
     */
    public void stopRecord() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
        }
    }

    /**
     * 停止当前正在播放的语音资源
     */
    private void stopAudio() {
        stopPCM();
        stopMp3();
    }

    /**
     * Stops Speex playback only while a clip is playing; the player object is kept.
     */
    private void stopPCM() {
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            speexPlayer.stopPlay();
        }
    }

    /**
     * Stops, releases and clears the MediaPlayer, so a later playMp3 builds a new one.
     */
    private void stopMp3() {
        if (mp3Player != null) {
            mp3Player.stop();
            mp3Player.release();
            mp3Player = null;
        }
    }

    /**
     * The first-flow upload chain: GetUploadToken uploads the file, then CreateAudioComment posts
     * the comment and reports back through ON_SEND_AUDIO_FINISH.
     */
    private void sendAudioCommentToDiscussion(final String discussUid, final String commentUid) {
        SendHelper sendHelper = SendHelper.parseByAudioType(discussUid, commentUid, audioFilePath);
        new GetUploadToken().execute(sendHelper);
    }

    /**
     * findViewWithTag searches the whole view tree, so each loop continues only while the match is
     * a direct child of rootView. This removes every copy left by repeated showAudio calls, and
     * stops at a match that rootView cannot remove directly.
     */
    private void hideAudio() {
        View audioView;
        while ((audioView = rootView.findViewWithTag("audio")) != null && audioView.getParent() == rootView) {
            rootView.removeView(audioView);
        }
        while ((audioView = rootView.findViewWithTag("audioDialog")) != null && audioView.getParent() == rootView) {
            rootView.removeView(audioView);
        }
    }

    /**
     * Image-share chain: GetUploadToken uploads the images, CreateImageDiscussion creates the
     * post, and ON_SEND_IMAGE_SUCCESS calls the page's onShareImageSuccess.
     */
    private void sendImagesDiscussion(final String imageUriJSON) {
        SendHelper sendHelper = SendHelper.parseByImageType(imageUriJSON);
        new GetUploadToken().execute(sendHelper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case TAKE_PICTURE:
                getUrlOfPic(data);
                break;
            case SELECT_IMAGE_FROM_LOCAL:
                getUrlOfPic(data);
                break;
        }
    }

    /**
     * 调用系统相册选取照片后返回照片的路径
     */
    private void getUrlOfPic(Intent data) {
        Bundle bundle = data.getExtras();
        // getExtras() is used without a null check here, so the result Intent must carry extras.
        if (bundle.getSerializable("picpaths") != null) {
            ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("picpaths");
            String[] imageUrls = new String[paths.size()];
            String[] imagePaths = new String[paths.size()];

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < paths.size(); i++) {
                if (Build.VERSION.SDK_INT > 17) {
                    imageUrls[i] = "data:image/png;base64,"
                            + ImageUtil.getBase64String(StringUtils
                            .getThumbnailImagePath(paths.get(i)));
                } else {
                    imageUrls[i] = "content://com.drarorel.dossier.htmlfileprovider" + paths.get(i);
                }

                imagePaths[i] = paths.get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("imageUrl", imageUrls[i]);
                    jsonObject.put("imagePath", imagePaths[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }
            Message msg = nativeHandler.obtainMessage(TO_PREVIEW_IMAGES);
            msg.obj = jsonArray.toString();
            msg.sendToTarget();
        }

    }

    /**
     * The UploadPacker variant of the recording bar. It stores the dialog in the dialogView field
     * so audioLimitRunnable can hide it, takes the button label from the packer, and ends in
     * GetUploadTokenTask instead of a comment request.
     */
    public void showAudio(UploadPacker uploadPacker) {
        hideAudio();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View audioView = inflater.inflate(R.layout.social_send_audio_layout, null);
        audioView.setTag("audio");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        audioView.setLayoutParams(params);

        View voiceComment = audioView.findViewById(R.id.btnInputAndRecord);

        voiceComment.setOnClickListener(v -> {
            // This variant calls showTextCommentLayout with no argument, unlike the uid-carrying
            // call in the first flow.
            callJSMethod("showTextCommentLayout()");
            rootView.removeView(audioView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        rootView.addView(audioView);

        // 初始化录音框
        LayoutInflater inflaterDl = LayoutInflater.from(activity);
        dialogView = inflaterDl.inflate(R.layout.social_audio_record_layout, null);
        dialogView.setTag("audioDialog");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(dialogView, lp);
        final TextView txtRecordState = dialogView.findViewById(R.id.txtRecordState);
        dialogView.setVisibility(View.GONE);

        // 录音
        btnRecord = audioView.findViewById(R.id.btnRecord);
        if (!TextUtils.isEmpty(uploadPacker.getTitle())) {
            btnRecord.setText(uploadPacker.getTitle());
        }
        // Differs from the first flow: it checks the network through NetworkUtil with the
        // activity, stops playback only on ACTION_DOWN, and hides the dialog on UP/CANCEL only
        // while a recording is running.
        btnRecord.setOnTouchListener((v, event) -> {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                ToastWrapper.showText(getString(R.string.no_network));
                return false;
            }

            float y = event.getY();
            int height = v.getHeight();

            if (y < -height || y > height * 2) {
                if (isSendRecord) {
                    // 进入到取消模式
                    txtRecordState.setText(R.string.release_to_cancel_send);
                    txtRecordState.setBackgroundResource(R.drawable.social_record_cancel_bg);
                }
                isSendRecord = false;
            } else {
                if (!isSendRecord) {
                    // 退出取消模式
                    txtRecordState.setText(R.string.slide_up_to_cancel_send);
                    txtRecordState.setBackgroundDrawable(null);
                }

                isSendRecord = true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAudio();
                    if (!recordRunning) {
                        recordRunning = true;
                        startRecord(uploadPacker);
                        dialogView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (recordRunning) {
                        stopRecord();
                        dialogView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return false;
        });

    }


    /**
     * Enforces the limit with audioLimitRunnable instead of RECORD_TYPE ticks. The new Handler
     * binds to the calling thread's looper, which is the main thread when it is called from the
     * touch listener, so the stop callbacks run their UI work there.
     */
    public void startRecord(final UploadPacker uploadPacker) {
        handler = new Handler();
        btnRecord.setText(R.string.release_to_end);
        recordSeconds = 0;
        audioFilePath = "";
        audioFilePath = BaseIOUtils.createNewAudioFilePath();
        recorderInstance = new SpeexRecorder(audioFilePath);
        Thread recordThread = new Thread(recorderInstance);
        recordThread.start();
        recorderInstance.setRecording(true);
        recorderInstance.setSpeexRecorderListener(new SpeexRecorder.SpeexRecorderListener() {

            @Override
            public void onRecorderStart() {
                recordStartTime = System.currentTimeMillis();
                // Schedules the automatic stop 60000 ms after recording actually starts.
                handler.postDelayed(audioLimitRunnable, 1000L * RECORDING_CEILING);
            }

            @Override
            public void onRecorderStopping() {
                recordStopTime = System.currentTimeMillis();
                // Cancels the automatic stop so it cannot fire after a manual release.
                handler.removeCallbacks(audioLimitRunnable);
            }

            @Override
            public void onRecorderStopped() {
                handler.post(() -> {
                    // Same rounding as the first flow: under 500 ms rounds to 0 and the file is
                    // discarded.
                    recordSeconds = ((int) (recordStopTime - recordStartTime) + 500) / 1000;
                    if (recordSeconds == 0) {
                        ToastWrapper.showText("\u5f55\u97f3\u592a\u77ed...");
                        com.welveza.discussioncircle.photo.photoutil.FileUtils.setDeleteFilePath(audioFilePath);
                    } else {
                        if (isSendRecord) {
                            sendAudioCommentToDiscussion(uploadPacker);
                        } else {
                            ToastWrapper.showText("\u53d6\u6d88\u5f55\u97f3...");
                            com.welveza.discussioncircle.photo.photoutil.FileUtils.setDeleteFilePath(audioFilePath);
                        }
                    }
                    btnRecord.setEnabled(true);
                    btnRecord.setText("\u6309\u4f4f\u8bf4\u8bdd");
                    recordRunning = false;
                });

            }

            @Override
            public void handleException() {
            }
        });
    }

    /**
     * Copies the file path and rounded length into the packer before upload, because FinishResult
     * builds the page's onFinish payload from the packer.
     */
    private void sendAudioCommentToDiscussion(final UploadPacker uploadPacker) {
        uploadPacker.setAudioLocalPath(audioFilePath);
        uploadPacker.setAudioLength(recordSeconds);
        new GetUploadTokenTask().execute(uploadPacker);
    }

    /**
     * Main-thread dispatcher for every bridge request and internal callback. It holds a direct
     * reference to the fragment and looks up the activity again for each message.
     */
    private static class DiscussionCircleNativeHandler extends Handler {

        DiscussionCircleWebViewFragment mFragment;

        public DiscussionCircleNativeHandler(DiscussionCircleWebViewFragment fragment) {
            super();
            mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity can be null once the fragment is detached; most cases below use it
            // without a check.
            final Activity activity = mFragment.getActivity();

            switch (msg.what) {
                // Expects {"urls": [...], "index": n}; malformed JSON is logged and no activity is
                // started.
                case PREVIEW_FULL_IMAGE:
                    Intent intent = new Intent(activity, BrowseImageActivity.class);
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("urls");
                        ArrayList<String> images = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            images.add(jsonArray.getString(i));
                        }
                        int currentIndex = jsonObject.getInt("index");
                        intent.putStringArrayListExtra("urls", images);
                        intent.putExtra("index", currentIndex);
                        mFragment.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;
                case SHOW_AUDIO_COMMENT_LAYOUT:
                    String json = msg.obj.toString();
                    // An empty string or the literal "undefined" from the page is ignored, so no
                    // bar is shown.
                    if (TextUtils.isEmpty(json)) {
                        return;
                    }
                    if ("undefined".equals(json)) {
                        return;
                    }
                    AudioComment audioComment = AudioComment.parse(json);
                    mFragment.showAudio(audioComment.getDiscussUid(), audioComment.getCommentUid(),
                            audioComment.getTitle());
                    break;
                case HIDE_AUDIO_COMMENT_LAYOUT:
                    mFragment.hideAudio();
                    break;
                case GO_TO_PROFILE_PAGE:
                    Intent profileIntent = new Intent(activity, ShareUserDetailed.class);
                    profileIntent.putExtra("userid", msg.obj.toString());
                    mFragment.startActivity(profileIntent);
                    break;
                case SHOW_TAB_BAR:
                    setTabBarVisibility(true);
                    break;
                case HIDE_TAB_BAR:
                    setTabBarVisibility(false);
                    break;
                case 23:
                    setCircleRedDotVisibility(true);
                    break;
                case 24:
                    setCircleRedDotVisibility(false);
                    break;
                case 26:
                    CircleActivity.go(activity, msg.obj.toString());
                    break;
                case PUSH_CONTROLLER:
                    // Opens the URL in a separate web activity without adding a session key, with
                    // the share button and progress bar shown and the menu and close button
                    // hidden.
                    XSLWebViewActivity.go(activity,
                            XSLWebViewActivity.class,
                            new XSLWebViewActivity.Builder()
                                    .setURL(msg.obj.toString())
                                    .setTitle("\u5916\u7f51")
                                    .shouldAddSessionKey(false)
                                    .shouldShowShareButton(true)
                                    .shouldShowMenu(false)
                                    .shouldShowCloseButton(false)
                                    .shouldShowProgressBar(true)
                                    .build());
                    break;
                // msg.obj is CreateAudioComment's commentUid, which is cleared to "" on success.
                // On success the page gets showTextCommentLayout() and onUploadAudioFinish(); on
                // failure, for example with uid abc, it gets showTextCommentLayout(abc), with the
                // uid inserted unquoted.
                case ON_SEND_AUDIO_FINISH:
                    mFragment.hideAudio();
                    String userUid = msg.obj.toString();
                    mFragment.callJSMethod("showTextCommentLayout(" + userUid + ")");
                    mFragment.callJSMethod("onUploadAudioFinish(" + userUid + ")");

                    break;
                // Same empty and "undefined" guards as the show-layout case; the current user id
                // must parse as an int.
                case 20:
                    String audioJSON = msg.obj.toString();
                    if (TextUtils.isEmpty(audioJSON)) {
                        return;
                    }
                    if ("undefined".equals(audioJSON)) {
                        return;
                    }
                    UploadPacker uploadPacker = UploadPacker.parseByAudio(audioJSON,
                            Integer.parseInt(UserSystemUtil.getCurrentUserId()));

                    mFragment.showAudio(uploadPacker);
                    break;
                case PLAY_AUDIO:
                    try {
                        // Expects audioFileUrl as a string and timeLength as an int; the length is
                        // passed on as a String.
                        JSONObject object = new JSONObject(msg.obj.toString());
                        String audioFileUrl = object.getString("audioFileUrl");
                        String timeLength = object.getInt("timeLength") + "";
                        mFragment.playAudio(audioFileUrl, timeLength);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case STOP_PLAY_AUDIO:
                    mFragment.stopAudio();
                    break;
                case TO_CHOOSE_PIC:
                    // limit is the number of images already chosen out of nine. The album receives
                    // "maxImage" = 9 - limit as a string (limit 3 gives "6"), while the camera
                    // receives limit itself. Menu item 0 opens the album and item 1 opens the
                    // camera.
                    final int limit = (int) msg.obj;
                    DialogUtil.showMenuDialog(activity, R.string.upload_photo, R.array.photo_operations, (dialog, view, which, text) -> {
                        Intent intent1 = new Intent();
                        if (which == 0) {
                            intent1.setClass(activity, ShareImageGridViewActivity.class);
                            intent1.putExtra("maxImage", "" + (9 - limit));
                            intent1.putExtra("source", "social");
                            activity.startActivityForResult(intent1, SELECT_IMAGE_FROM_LOCAL);
                        } else if (which == 1) {
                            intent1.setClass(activity, ShareContinuousCaptureActivity.class);
                            intent1.putExtra("limit", limit);
                            activity.startActivityForResult(intent1, DiscussionCircleWebViewFragment.TAKE_PICTURE);
                        }
                    });
                    break;
                case TO_PREVIEW_IMAGES:
                    String str = (String) msg.obj;
                    // str is already a JSON array literal, so it is inserted into the script
                    // unquoted.
                    mFragment.callJSMethod("previewImages(" + str + ")");

                    break;
                case ON_SEND_IMAGE_SUCCESS:
                    // The group uid is wrapped in double quotes so that the page receives it as a
                    // JS string.
                    mFragment.callJSMethod("onShareImageSuccess(\"" + msg.obj.toString() + "\")");
                    break;
                case ACTION_TAKE_PICTURE:
                    // Same camera launch as menu item 1 of TO_CHOOSE_PIC, without showing the
                    // menu.
                    int count = (int) msg.obj;
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, ShareContinuousCaptureActivity.class);
                    intent2.putExtra("limit", count);
                    activity.startActivityForResult(intent2, TAKE_PICTURE);
                    break;
                case ACTION_SELECT_IMAGE_FROM_ALBUM:
                    int count2 = (int) msg.obj;
                    Intent intent3 = new Intent();
                    intent3.setClass(activity, ShareImageGridViewActivity.class);
                    // Same album launch as menu item 0 of TO_CHOOSE_PIC: 9 - count slots remain,
                    // passed as a string.
                    intent3.putExtra("maxImage", "" + (9 - count2));
                    intent3.putExtra("source", "social");
                    activity.startActivityForResult(intent3, SELECT_IMAGE_FROM_LOCAL);
                    break;
                case EDIT_IMAGE:
                    String editExpImagePaths = msg.obj.toString();
                    // Parses the page's JSON into an EditImage and opens the image browser with
                    // it.
                    EditImage editImage = EditImage.parse(editExpImagePaths);
                    BrowseImageActivity.go(activity, editImage);
                    break;
                case RECORD_TYPE:
                    // msg.obj holds the recording start time, and elapsed time is rounded to whole
                    // seconds. For example, 59600 ms gives (59600 + 500) / 1000 = 60, which
                    // reaches the ceiling and stops the recording.
                    long recordStartTime = (Long) msg.obj;
                    int time = ((int) (System.currentTimeMillis() - recordStartTime) + 500) / 1000;
                    // A new Message is needed because the one being handled is recycled after
                    // handleMessage returns and cannot be sent again; the copy keeps the same
                    // start time.
                    Message newMsg = obtainMessage(RECORD_TYPE);
                    newMsg.what = RECORD_TYPE;
                    newMsg.obj = msg.obj;
                    mFragment.audioTime = time;
                    if (time >= RECORDING_CEILING) {
                        ToastWrapper.showText("\u5f55\u97f3\u5df2\u7ecf\u8fbe\u5230" + RECORDING_CEILING + "\u79d2");
                        mFragment.stopRecord();
                        // Clearing recordRunning here lets a new recording start without waiting
                        // for onRecorderStopped, which clears it again.
                        mFragment.recordRunning = false;
                    } else {
                        sendMessageDelayed(newMsg, handler_time);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing when the fragment or activity is missing, or when it runs inside
         * CircleActivity; any other host is cast to MainTabActivity.
         */
        private void setTabBarVisibility(boolean isVisible) {
            if (mFragment == null) {
                return;
            }
            Activity activity = mFragment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity instanceof CircleActivity) {
                return;
            }
            MainTabActivity fragmentActivity = (MainTabActivity) activity;
            if (fragmentActivity == null) {
                return;
            }
            if (isVisible) {
                fragmentActivity.showMainTab();
            } else {
                fragmentActivity.hideMainTab();
            }
        }

        /**
         * Same guards as setTabBarVisibility before setting the circle red dot on MainTabActivity.
         */
        private void setCircleRedDotVisibility(boolean visibility) {
            if (mFragment == null) {
                return;
            }
            Activity activity = mFragment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity instanceof CircleActivity) {
                return;
            }
            MainTabActivity fragmentActivity = (MainTabActivity) activity;
            fragmentActivity.setCircleRedDotVisibility(visibility);
        }
    }

    /**
     * 发送语音回调JS
     */
    private class CreateAudioComment extends AsyncTask<String, Integer, String> {

        /**
         * Parent comment uid sent back to the page; it is cleared on success, so
         * ON_SEND_AUDIO_FINISH carries it only after a failure.
         */
        private String commentUid = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(activity, "\u6b63\u5728\u53d1\u9001...");
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 1);
                jsonObject.put("bizUid", params[0]);
                jsonObject.put("commentType", 2);
                jsonObject.put("comment", FileUtils.getFileName(audioFilePath));
                jsonObject.put("timeLength", audioTime + "");
                jsonObject.put("fileSize", FileUtils.getFileSize(audioFilePath) + "");
                if (StringUtils.isNotBlank(params[1])) {
                    commentUid = params[1];
                    jsonObject.put("parentId", params[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return HttpSetShare.sendComment(activity, jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed and ON_SEND_AUDIO_FINISH is posted whether sending
            // worked or not, so the bar is always removed and the page is always notified.
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            if (BaseJsonResult.isSuccessful(result)) {
                ToastWrapper.showText("\u53d1\u9001\u6210\u529f");
                commentUid = "";
            } else {
                ToastWrapper.showText("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
            Message msg = nativeHandler.obtainMessage(ON_SEND_AUDIO_FINISH, commentUid);
            msg.sendToTarget();
        }

    }

    /**
     * 发送预览图片或者建议等携带图片的内容
     */
    class CreateImageDiscussion extends AsyncTask<SendHelper, Void, String> {

        /**
         * Kept from doInBackground so onPostExecute can report its group uid.
         */
        private SendHelper sendHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SendHelper... params) {
            sendHelper = params[0];
            // Each upload file name is the last path segment of the local path, so
            // "/sdcard/DCIM/a.jpg" becomes "a.jpg". The request combines discussVo (uid,
            // description, shareType "2"), one detail item per image with a new uid and file size,
            // and a one-element groupUids array.
            try {
                String[] oldFiles = new String[sendHelper.getImageUrls().size()];
                String[] newFileName = new String[sendHelper.getImageUrls().size()];
                for (int i = 0; i < sendHelper.getImageUrls().size(); i++) {
                    oldFiles[i] = ((UploadFileInfoImageUrl) sendHelper.getImageUrls().get(i)).getImagePath();
                    newFileName[i] = oldFiles[i].split("/")[oldFiles[i].split("/").length - 1];
                }

                JSONObject discussVo = new JSONObject();
                discussVo.put("shareUID", sendHelper.getDiscussUID());
                discussVo.put("description", sendHelper.getContent());
                discussVo.put("shareType", "2");

                JSONArray shareInfoArray = new JSONArray();
                for (int i = 0; i < oldFiles.length; i++) {
                    // 图片文件上传到服务器信息
                    JSONObject shareInfoItem = new JSONObject();
                    shareInfoItem.put("shareInfoDetailUID", SystemUtils.generateUUID());
                    shareInfoItem.put("filePath", newFileName[i]);
                    shareInfoItem.put("fileSize", FileUtils.getFileSize(oldFiles[i]) + "");
                    shareInfoArray.put(shareInfoItem);
                }

                JSONArray groupUIDsArray = new JSONArray();
                groupUIDsArray.put(sendHelper.getGroupUID());

                JSONObject requestParams = new JSONObject();
                requestParams.put("discussVo", discussVo);
                requestParams.put("detailList", shareInfoArray);
                requestParams.put("groupUids", groupUIDsArray);
                return HttpServese.createDiscussionsForSocial(requestParams.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            ProgressDialogWrapper.dismissLoading();
            if (BaseJsonResult.isSuccessful(result)) {
                Message msg = nativeHandler.obtainMessage(ON_SEND_IMAGE_SUCCESS, sendHelper.getGroupUID());
                msg.sendToTarget();
            } else {
                ToastWrapper.showText("\u53d1\u9001\u5931\u8d25");
            }

        }
    }

    /**
     * 下载语音文件后播放
     */
    private class GetAudioComment extends AsyncTask<String, Void, String> {

        /**
         * Kept so that, after the download, playAudio can be called again with the same URL and
         * length.
         */
        private String audioUrl;
        private String timeLength;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(activity, getString(R.string.downloading_voice_file));
        }

        @Override
        protected String doInBackground(String... params) {
            audioUrl = params[0];
            timeLength = params[1];
            return HttpSetShare.downloadAudio(activity, params[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            ProgressDialogWrapper.dismissLoading();
            if (!StringUtils.isBlank(filePath) && FileUtils.getFileSize(filePath) != 0) {
                playAudio(audioUrl, timeLength);
            } else {
                ToastWrapper.showText(getString(R.string.download_fail));
            }

        }
    }

    /**
     * 上传图片或音频
     */
    class GetUploadTokenTask extends AsyncTask<UploadPacker, Void, com.welveza.cloud.domain.UploadToken> {

        /**
         * The packer being uploaded; onPostExecute stores the token in it, and FinishResult reads
         * it for the onFinish payload.
         */
        private UploadPacker uploadPacker;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(activity, "\u6b63\u5728\u53d1\u5e03...");
        }

        @Override
        protected com.welveza.cloud.domain.UploadToken doInBackground(UploadPacker... params) {
            uploadPacker = params[0];
            // The token request runs off the main thread; its response is parsed into an
            // UploadToken.
            return com.welveza.cloud.domain.UploadToken.parse(getUpTokenWithQiNiu("social"));
        }

        @Override
        protected void onPostExecute(com.welveza.cloud.domain.UploadToken uploadToken) {
            super.onPostExecute(uploadToken);
            String token = uploadToken.getToken();
            if (TextUtils.isEmpty(token)) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText("\u7533\u8bf7\u4e0a\u4f20\u51ed\u8bc1\u5931\u8d25!");
                return;
            }

            uploadPacker.setUploadToken(token);

            if (uploadPacker.hasImages()) {
                uploadImages();
            } else if (uploadPacker.hasAudio()) {
                uploadAudio();
            }
        }

        /**
         * Uploads all local image paths under the packer's key root. Success and failure both set
         * the packer's success flag and send exactly one onFinish(...) to the page, so the page
         * always learns the outcome.
         */
        private void uploadImages() {
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(uploadPacker.getUploadToken())
                    .keyRoot(uploadPacker.getKeyRoot())
                    .build();
            FileUploader.getInstance().uploadFiles(uploadPacker.getImageLocalPaths(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    uploadPacker.setSuccess(true);
                    ProgressDialogWrapper.dismissLoading();
                    String finishResult = FinishResult.toJSONStringByImage(uploadPacker);
                    callJSMethod("onFinish(" + finishResult + ")");
                }

                @Override
                public void onFailure(String message) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(message);
                    uploadPacker.setSuccess(false);
                    String finishResult = FinishResult.toJSONStringByImage(uploadPacker);
                    callJSMethod("onFinish(" + finishResult + ")");
                }
            });
        }

        /**
         * Same pattern as uploadImages for the single audio file, with the payload built by
         * toJSONStringByAudio.
         */
        private void uploadAudio() {
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(uploadPacker.getUploadToken())
                    .keyRoot(uploadPacker.getKeyRoot())
                    .build();
            FileUploader.getInstance().uploadFile(uploadPacker.getAudioLocalPath(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    ProgressDialogWrapper.dismissLoading();
                    uploadPacker.setSuccess(true);
                    String finishResult = FinishResult.toJSONStringByAudio(uploadPacker);
                    callJSMethod("onFinish(" + finishResult + ")");
                }

                @Override
                public void onFailure(String message) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(message);
                    uploadPacker.setSuccess(false);
                    String finishResult = FinishResult.toJSONStringByAudio(uploadPacker);
                    callJSMethod("onFinish(" + finishResult + ")");
                }
            });
        }

        /**
         * 向服务器申请七牛上传凭证
         */
        public String getUpTokenWithQiNiu(String space) {
            FormBody requestBody = new FormBody.Builder()
                    .add("sessionKey", UserSystemUtil.getUserToken())
                    .add("space", space)
                    .build();
            return OKHttpHelper.postDataByFrom(AppUrls.GET_QINIU_UPLOAD_TOKEN, requestBody);
        }

    }

    /**
     * SendHelper counterpart of GetUploadTokenTask. Its loading dialog stays up through the
     * upload, until CreateImageDiscussion, CreateAudioComment or an upload failure dismisses it.
     */
    class GetUploadToken extends AsyncTask<SendHelper, Void, UploadToken> {

        private SendHelper sendHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(activity, "\u6b63\u5728\u53d1\u5e03...");
        }

        @Override
        protected UploadToken doInBackground(SendHelper... params) {
            sendHelper = params[0];
            return UploadToken.parse(HttpServese.getUpTokenWithQiNiu("social"));
        }

        @Override
        protected void onPostExecute(UploadToken uploadToken) {
            super.onPostExecute(uploadToken);
            String token = uploadToken.getToken();
            if (TextUtils.isEmpty(token)) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText("\u7533\u8bf7\u4e0a\u4f20\u51ed\u8bc1\u5931\u8d25!");
                return;
            }

            sendHelper.setUploadToken(token);

            // Anything that is not an image discussion is treated as an audio comment.
            if (sendHelper.isSendImagesDiscussion()) {
                uploadImages();
            } else {
                uploadAudio();
            }
        }

        /**
         * After a successful upload, CreateAudioComment posts the comment with the discussion uid,
         * parent uid and file path; a failed upload only dismisses the dialog and shows the
         * message.
         */
        private void uploadAudio() {
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(sendHelper.getUploadToken())
                    .keyRoot(sendHelper.getKeyRoot())
                    .build();
            FileUploader.getInstance().uploadFile(sendHelper.getUploadFilePath(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    new CreateAudioComment()
                            .execute(sendHelper.getDiscussUID(),
                                    sendHelper.getCommentUID(),
                                    sendHelper.getUploadFilePath());
                }

                @Override
                public void onFailure(String message) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(message);
                }
            });
        }

        /**
         * After a successful upload, the discussion is created from the same SendHelper; a failed
         * upload only dismisses the dialog and shows the message.
         */
        private void uploadImages() {
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(sendHelper.getUploadToken())
                    .keyRoot(sendHelper.getKeyRoot())
                    .build();
            FileUploader.getInstance().uploadFiles(sendHelper.getUploadFilePaths(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    new CreateImageDiscussion().execute(sendHelper);
                }

                @Override
                public void onFailure(String message) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(message);
                }
            });
        }
    }
}
