/*
 * Hosts a web page in a WebView and exposes this activity to the page's JavaScript as
 * "androidNative", so the page can drive native audio, photo and navigation features. Almost every
 * bridge call is wrapped in a Message for SocialHandler, so the work runs on the main thread
 * through one switch. Results go back to the page through callJSMethod. Holding the record button
 * starts a SpeexRecorder, and a repeating one-second message caps the recording at 60 seconds.
 * After a recording or an image share, a chain of AsyncTasks runs: GetUploadToken fetches an
 * upload token, the files are uploaded, then CreateAudioComment or CreateImageDiscussion posts to
 * the server. Recording, upload and playback share state through activity fields such as
 * audioFilePath, audioTime, recordRunning, isSendRecord, player, timer and seconds.
 */
package com.drarorel.dossier.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.activity.share.ShareImageGridViewActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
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
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.drarorel.dossier.audio.SpeexRecorder;
import com.obleren.base.utils.DeviceUuidFactory;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from XSLWebViewActivity: webView, rootView, menu, menuText,
 * titleLayout, callJSMethod and handleGoBack.
 */
public class SocialWebViewActivity extends XSLWebViewActivity {

    /**
     * These constants are the Message.what codes handled by SocialHandler, so each value must stay
     * distinct; the public ones can also be posted from outside this class.
     */
    private static final int GO_TO_PROFILE_PAGE = 69907;
    public static final int SHOW_NAVIGATION_NOTIFY = 69925;
    public static final int SHOW_NAVIGATION_NOTIFY_MESSAGE = 69926;

    private static final int SHOW_AUDIO_COMMENT_LAYOUT = 69905;
    private static final int HIDE_AUDIO_COMMENT_LAYOUT = 69906;
    private static final int PLAY_AUDIO_SIGNAL = 69909;//播放
    private static final int PREVIEW_MEDICAL_RECORD_IN_HTML = 69910;//预览病历笔记
    private static final int ON_SEND_AUDIO_FINISH = 69911;//发送音频成功
    private static final int PLAY_AUDIO = 69912;//播放音频
    private static final int PREVIEW_FULL_IMAGE = 69913;//浏览大图
    public static final int TO_PREVIEW_PIC = 69921;//给webview传递图片地址
    public static final int STOP_PLAY_AUDIO = 69923; //停止播放音频

    /**
     * 单次发送图片成功
     */
    public static final int ON_SEND_IMAGE_SUCCESS = 69922;
    //录制类型
    private static final int RECORD_TYPE = 0x002;
    //最长录音时间
    private static final int max_second = 60;
    //每次handler时间
    private static final int handler_time = 1000;
    /**
     * Plain Handler created with the activity, so it is bound to the main thread; recorder
     * callbacks use it to touch views from the recording thread.
     */
    Handler handler = new Handler();
    /**
     * Rounded recording length worked out when the recorder stops; 0 means the recording is
     * treated as too short and its file is deleted.
     */
    int recordSeconds;
    /**
     * Wall-clock times set in onRecorderStart and onRecorderStopping, and subtracted in
     * onRecorderStopped.
     */
    long recordStartTime, recordStopTime;
    /**
     * Updated on every touch event; false means the finger has left the send band, so releasing
     * cancels the recording instead of sending it.
     */
    boolean isSendRecord = true;
    /**
     * Stops a second ACTION_DOWN from starting another recorder; it is cleared in
     * onRecorderStopped or when the 60-second cap is hit.
     */
    private boolean recordRunning;
    private Button btnRecord;
    /**
     * Path of the latest recording; CreateAudioComment reads this field, not the SendHelper, when
     * it builds the comment.
     */
    private String audioFilePath = "";
    /**
     * Seconds elapsed, refreshed by each RECORD_TYPE tick and sent to the server as timeLength.
     */
    private int audioTime;

    private Context context;
    /**
     * Weak-reference handler that serialises all bridge requests and task results onto the main
     * thread.
     */
    private SocialHandler socialHandler;

    /**
     * 选择本地图片
     */
    public static final int SELECT_IMAGE_FROM_LOCAL = 2;
    /**
     * Request code for the capture screen; onActivityResult treats it the same as
     * SELECT_IMAGE_FROM_LOCAL.
     */
    public static final int TAKE_PICTURE = 1;

    /**
     * Replaced on each startRecord; stopRecord only flips its recording flag.
     */
    private SpeexRecorder recorderInstance;

    public static final int ACTION_TAKE_PICTURE = 69927;
    public static final int ACTION_SELECT_IMAGE_FROM_ALBUM = 69928;
    private static final int PUSH_CONTROLLER = 69929;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context and socialHandler are assigned before super.onCreate, so they already exist when
        // the base setup runs; afterwards the inherited menu and title bar are hidden until
        // SHOW_NAVIGATION_NOTIFY shows the menu.
        context = this;
        socialHandler = new SocialHandler(this);
        super.onCreate(savedInstanceState);
        menu.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void configWebView() {
        super.configWebView();
        // Sets the cookie from the user token and device UUID before exposing this object to page
        // JavaScript as "androidNative"; only methods marked @JavascriptInterface can be called
        // from the page.
        CookieHelper.setCookieByMedChart(XSLApplicationLike.getInstance(), UserSystemUtil.getUserToken(),
                DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
        webView.addJavascriptInterface(this, "androidNative");
    }

    @JavascriptInterface
    public void getBack() {
        // JavaScript bridge methods are called on a WebView background thread, so going back is
        // posted onto the view's UI thread.
        webView.post(() -> handleGoBack());
    }

    @JavascriptInterface
    public void pushController(String param) {
        // param is the URL to open in a new XSLWebViewActivity; see the PUSH_CONTROLLER case.
        socialHandler.obtainMessage(PUSH_CONTROLLER, param).sendToTarget();
    }

    /**
     * 显示音频讨论的回复框
     */
    @JavascriptInterface
    public void showAudioCommentLayout(String param) {
        // param is JSON read by AudioComment.parse; the handler drops empty input and the literal
        // "undefined".
        socialHandler.obtainMessage(SHOW_AUDIO_COMMENT_LAYOUT, param).sendToTarget();
    }

    /**
     * 关闭音频讨论的回复框
     */
    @JavascriptInterface
    public void hideAudioCommentLayout() {
        socialHandler.obtainMessage(HIDE_AUDIO_COMMENT_LAYOUT).sendToTarget();
    }

    /**
     * 展示个人资料页
     */
    @JavascriptInterface
    public void profile(int userId) {
        // userId is boxed into the message and turned into a String for the "userid" extra.
        socialHandler.obtainMessage(GO_TO_PROFILE_PAGE, userId).sendToTarget();

    }

    /**
     * 播放音频
     */
    @JavascriptInterface
    public void playAudio(String param) {
        // param is JSON with "audioFileUrl" and an integer "timeLength"; it is parsed in the
        // PLAY_AUDIO case.
        socialHandler.obtainMessage(PLAY_AUDIO, param).sendToTarget();

    }

    /**
     * 浏览图片
     */
    @Override
    @JavascriptInterface
    public void browseImage(String param) {
        // Replaces the base behaviour; param is JSON holding a "urls" array and an "index" into
        // it.
        socialHandler.obtainMessage(PREVIEW_FULL_IMAGE, param).sendToTarget();
    }

    /**
     * 停止播放音频
     */
    @JavascriptInterface
    public void stopPlay() {
        socialHandler.obtainMessage(STOP_PLAY_AUDIO).sendToTarget();
    }


    /**
     * 显示输入和录音
     */
    private void showAudio(String discussUid, String commentUid, String title) {
        // The bottom bar is tagged "audio" so hideAudio can find and remove it later.
        final View mChildView = LayoutInflater.from(context).inflate(R.layout.social_send_audio_layout, null);
        mChildView.setTag("audio");
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mChildView.setLayoutParams(params1);

        Button btnInput = mChildView.findViewById(R.id.btnInputAndRecord);
        // Hands over to the page's text comment box and removes the bar; the centred status
        // overlay stays in rootView, hidden.
        btnInput.setOnClickListener(v -> {
            callJSMethod("showTextCommentLayout(" + toJsArgument(commentUid) + ")");
            rootView.removeView(mChildView);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        rootView.addView(mChildView);

        // Status overlay centred in rootView; it is shown only while a recording is running.
        final View mChildView1 = LayoutInflater.from(context).inflate(R.layout.social_audio_record_layout, null);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(mChildView1, params2);

        TextView txtRecordState = mChildView1.findViewById(R.id.txtRecordState);
        mChildView1.setVisibility(View.GONE);
        // Kept in a field because startRecord and the recorder callbacks change its text and
        // enabled state.
        btnRecord = mChildView.findViewById(R.id.btnRecord);
        if (!TextUtils.isEmpty(title))
            btnRecord.setText(title);

        btnRecord.setOnTouchListener((v, event) -> {
            // Every touch event first stops any playback; without a network the event returns
            // before recording can start.
            stopAudio();
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(getString(R.string.no_network));
                return false;
            }
            float y = event.getY();
            int height = v.getHeight();
            // y is measured from the button's top. With height 100, any y from -100 to 200 keeps
            // sending, while y = -150 cancels. The hint text and background change only when the
            // state flips.
            if (y < -height || y > 2 * height) {
                if (isSendRecord) {//状态发生了改变
                    txtRecordState.setText(R.string.release_to_cancel_send);
                    txtRecordState.setBackgroundResource(R.drawable.social_record_cancel_bg);
                }
                isSendRecord = false;
            } else {
                if (!isSendRecord) {//状态发生了改变
                    txtRecordState.setText(R.string.slide_up_to_cancel_send);
                    txtRecordState.setBackgroundDrawable(null);
                }
                isSendRecord = true;
            }
            // 如果按下的是录音按钮区域，则进行录音操作，否则为取消录音
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!recordRunning) {
                        // 启动录音
                        recordRunning = true;
                        startRecord(discussUid, commentUid);
                        mChildView1.setVisibility(View.VISIBLE);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (recordRunning) {
                        // 结束录音(保存录音文件)
                        stopRecord();
                        mChildView1.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        });
    }


    /**
     * Turns a value into the text of a JavaScript argument. null becomes null, and "" becomes
     * nothing, giving a call like showTextCommentLayout(). Text that parses as a long is passed
     * bare, so "123" becomes 123. Anything else is quoted by JSONObject.quote, so ab becomes "ab".
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        if (value.isEmpty()) {
            return "";
        }
        try {
            Long.parseLong(value);
            return value;
        } catch (NumberFormatException e) {
            return JSONObject.quote(value);
        }
    }

    /**
     * 开始录音
     */
    public void startRecord(String discussUid, String commentUid) {
        // Resets the counters, picks a fresh file path and starts a SpeexRecorder on its own
        // thread; the listener drives timing and the send-or-delete decision.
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
            public void handleException() {

            }

            @Override
            public void onRecorderStopped() {
                // Stops the one-second tick first, so the 60-second check cannot fire after the
                // recorder has stopped.
                socialHandler.removeMessages(RECORD_TYPE);
                handler.post(() -> {
                    // Rounds to the nearest second: 1499 ms gives (1499+500)/1000 = 1, while 400
                    // ms gives 0, which counts as too short.
                    recordSeconds = (int) (recordStopTime - recordStartTime + 500) / 1000;
                    if (recordSeconds != 0) {
                        if (isSendRecord) {
                            sendAudioCommentToDiscussion(discussUid, commentUid);
                        } else {
                            //取消录音，删除刚刚生成的录音文件
                            ToastWrapper.showText("取消录音...");
                            FileUtils.setDeleteFilePath(audioFilePath);
                        }
                    } else {
                        ToastWrapper.showText(R.string.record_too_short);
                        //删除刚刚生成的录音文件
                        FileUtils.setDeleteFilePath(audioFilePath);
                    }
                    // Whatever the outcome, the button is re-enabled, its label is reset and a new
                    // recording is allowed.
                    btnRecord.setEnabled(true);
                    btnRecord.setText("按住说话");
                    recordRunning = false;

                });
            }

            @Override
            public void onRecorderStopping() {
                // The stop time is taken here, not in onRecorderStopped, and the button is
                // disabled until the recorder has fully stopped.
                recordStopTime = System.currentTimeMillis();
                handler.post(() -> btnRecord.setEnabled(false));
            }

            @Override
            public void onRecorderStart() {
                recordStartTime = System.currentTimeMillis();
                // Starts the RECORD_TYPE tick, carrying the start timestamp in obj so each tick
                // can compute the elapsed time itself.
                Message message = socialHandler.obtainMessage(RECORD_TYPE);
                message.obj = System.currentTimeMillis();
                socialHandler.sendMessageDelayed(message, handler_time);
            }
        });
    }

    private void sendAudioCommentToDiscussion(String discussUid, String commentUid) {
        // Starts the chain token, then upload, then CreateAudioComment for the file just recorded.
        SendHelper helper = SendHelper.parseByAudioType(discussUid, commentUid, audioFilePath);
        new GetUploadToken().execute(helper);
    }

    private void sendImagesDiscussion(String param) {
        // param is the page's image-share JSON; SendHelper decides that this chain uploads images,
        // not audio.
        SendHelper helper = SendHelper.parseByImageType(param);
        new GetUploadToken().execute(helper);
    }


    public void stopRecord() {
        if (recorderInstance != null) {
            // Only clears the recording flag; the recorder reports the actual stop through
            // onRecorderStopping and onRecorderStopped.
            recorderInstance.setRecording(false);
        }

    }


    private void playAudio(String url, String timeLength) {
        // Looks for a cached file named after the URL's last segment. A non-empty file is played
        // by extension: ".mp3" or "MP3" goes to MediaPlayer, anything else to SpeexPlayer.
        // Otherwise GetAudioComment downloads the file and calls this method again.
        stopAudio();
        String fileName = getLocalAudioFilePath(url);
        if (FileUtils.fileExists(fileName) && FileUtils.getFileSize(fileName) > 0) {
            String audioFileName = getLocalAudioFilePath(url);
            if (audioFileName.endsWith(".mp3") || audioFileName.endsWith("MP3")) {
                playMp3(audioFileName);
            } else {
                playPCM(audioFileName, timeLength);
            }

        } else {
            new GetAudioComment().execute(url, timeLength);
        }

    }

    /**
     * seconds is counted up by the timer thread and compared in PLAY_AUDIO_SIGNAL with sumSeconds,
     * the expected length as a decimal string.
     */
    private SpeexPlayer player;
    private Timer timer;
    private int seconds = 1;
    private String sumSeconds;

    private void playPCM(String fileName, String timeLength) {
        // If a SpeexPlayer is already playing, this returns without restarting it; when decoding
        // stops, the page is told through playAudioFinished().
        sumSeconds = timeLength;
        if (player != null && player.isPlaying()) {
            return;
        }
        if (player == null || !player.isPlaying()) {
            player = new SpeexPlayer(fileName);
            player.startPlay();
            player.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {

                @Override
                public void onDecoderStopping() {

                }

                @Override
                public void onDecoderStopped() {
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

        // The timer first fires after one second and then every second. With timeLength "5", the
        // fifth tick brings seconds to 5, and PLAY_AUDIO_SIGNAL cancels the timer and stops the
        // player.
        if (timer == null) {
            timer = new Timer();
        }
        seconds = 0;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                seconds++;
                socialHandler.sendEmptyMessage(PLAY_AUDIO_SIGNAL);
            }
        }, 1000, 1000);
    }

    private MediaPlayer mp3Player;

    private void playMp3(String fileName) {
        // A MediaPlayer is created only when none exists. It is prepared synchronously and
        // released and nulled on completion, on error or on any exception during setup.
        stopAudio();
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
            // Completion releases the player and tells the page playback has ended.
            mp3Player.setOnCompletionListener(mp -> {
                mp3Player.release();
                mp3Player = null;
                callJSMethod("playAudioFinished()");
            });

            mp3Player.setOnErrorListener((mp, what, extra) -> {
                mp3Player.release();
                mp3Player = null;

                ToastWrapper.showText("播放发生错误");
                return false;
            });
            try {
                mp3Player.setDataSource(fileName);
                mp3Player.prepare();
                mp3Player.start();
            } catch (IOException e) {
                // Setup failures also call playAudioFinished(), so the page does not wait for a
                // playback that never started.
                e.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                callJSMethod("playAudioFinished()");
            } catch (Exception e1) {
                e1.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                callJSMethod("playAudioFinished()");
            }
        }

    }

    private void stopMp3() {
        // Stops and releases the MediaPlayer, then nulls it so the next playMp3 builds a fresh
        // one.
        if (mp3Player != null) {
            mp3Player.stop();
            mp3Player.release();
            mp3Player = null;
        }
    }

    private void stopAudio() {
        // Stops both engines; it runs before each playback, on every record-button touch and in
        // onDestroy.
        stopPCM();
        stopMp3();
    }


    /**
     * 获取语音对应的存放本地的绝对路径
     */
    private String getLocalAudioFilePath(String url) {
        // For "a/b/c.spx" this returns the record directory plus "/c.spx"; a blank URL or one
        // without "/" gives "".
        String filePath = "";
        if (StringUtils.isBlank(url)) {
            return filePath;
        }
        if (!url.contains("/")) {
            return filePath;
        }
        String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
        return IOUtils.getExternalDirForRecord().toString() + "/" + filename;
    }

    public void stopPCM() {
        // The timer is cancelled only while a SpeexPlayer exists, since the timer is created only
        // after one in playPCM.
        if (player != null) {
            if (player.isPlaying()) {
                player.stopPlay();
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }


    /**
     * 关闭语音输入布局
     */
    private void hideAudio() {
        // Removes only the bottom bar tagged "audio" in showAudio.
        View mChildView = rootView.findViewWithTag("audio");
        rootView.removeView(mChildView);
    }

    /**
     * 拍照
     */
    @JavascriptInterface
    public void takePicture(int limit) {
        // limit is passed to the capture screen as the "limit" extra after the camera and storage
        // permissions are granted.
        Message message = socialHandler.obtainMessage(ACTION_TAKE_PICTURE);
        message.obj = limit;
        message.sendToTarget();
    }

    /**
     * 从相册选择图片
     */
    @JavascriptInterface
    public void selectImageFromAlbum(int selectedCount) {
        // The album picker receives 9 minus this count as a string; for example, 3 already chosen
        // gives "6".
        Message message = socialHandler.obtainMessage(ACTION_SELECT_IMAGE_FROM_ALBUM);
        message.obj = selectedCount;
        message.sendToTarget();
    }

    @JavascriptInterface
    public void shareImages(String param) {
        if (StringUtils.isNotBlank(param)) {
            // Posted to the UI thread because AsyncTask.execute must be called there; a blank
            // param is ignored.
            webView.post(() -> sendImagesDiscussion(param));
        }
    }

    @JavascriptInterface
    public void showNavNotify(String url) {
        // url becomes the target of the menu icon's click; the _WithMessage variant differs only
        // in the icon shown.
        socialHandler.obtainMessage(SHOW_NAVIGATION_NOTIFY, url).sendToTarget();
    }

    @JavascriptInterface
    public void showNavNotifyWithMessage(String url) {
        socialHandler.obtainMessage(SHOW_NAVIGATION_NOTIFY_MESSAGE, url).sendToTarget();
    }

    /**
     * Static with a WeakReference, so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity has been collected is dropped.
     */
    private static class SocialHandler extends Handler {
        WeakReference<SocialWebViewActivity> mActivity;

        public SocialHandler(SocialWebViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            SocialWebViewActivity activity = mActivity.get();
            switch (msg.what) {
                case PUSH_CONTROLLER:
                    String url = msg.obj.toString();
                    // Opens the URL in a plain XSLWebViewActivity with no session key, share
                    // button, menu or close button, but with a progress bar.
                    XSLWebViewActivity.go(activity, XSLWebViewActivity.class, new XSLWebViewActivity.Builder()
                            .setURL(url)
                            .setTitle("外网")
                            .shouldAddSessionKey(false)
                            .shouldShowShareButton(false)
                            .shouldShowMenu(false)
                            .shouldShowCloseButton(false)
                            .shouldShowProgressBar(true)
                            .build());
                    break;
                case RECORD_TYPE:
                    long startRecordTime = (long) msg.obj;
                    // obj is the start timestamp; elapsed time is rounded to the nearest second,
                    // so 29,600 ms gives 30. The tick re-posts itself with the same start time
                    // each second. At 60 it stops recording instead, and onRecorderStopped then
                    // handles the send.
                    int second = (int) (System.currentTimeMillis() - startRecordTime + 500) / 1000;
                    Message message = obtainMessage(RECORD_TYPE);
                    message.what = RECORD_TYPE;
                    message.obj = msg.obj;
                    activity.audioTime = second;
                    if (second >= max_second) {
                        ToastWrapper.showText("录音已经达到60秒");
                        activity.stopRecord();
                        activity.recordRunning = false;
                    } else {
                        sendMessageDelayed(message, handler_time);
                    }
                    break;
                case SHOW_AUDIO_COMMENT_LAYOUT:
                    String param = msg.obj.toString();
                    // Empty text or the literal "undefined" from the page is ignored, so no panel
                    // is shown.
                    if (TextUtils.isEmpty(param))
                        break;
                    if ("undefined".equals(param))
                        break;
                    AudioComment comment = AudioComment.parse(param);

                    activity.showAudio(comment.getDiscussUid(), comment.getCommentUid(), comment.getTitle());
                    break;

                case HIDE_AUDIO_COMMENT_LAYOUT:
                    activity.hideAudio();
                    break;

                case GO_TO_PROFILE_PAGE:
                    // Opens the user detail screen with the id as a String extra "userid".
                    Intent profileIntent = new Intent(activity, ShareUserDetailed.class);
                    profileIntent.putExtra("userid", msg.obj.toString());
                    activity.startActivity(profileIntent);
                    break;

                case PLAY_AUDIO_SIGNAL:
                    // Runs on each timer tick from playPCM; sumSeconds must be an integer string
                    // or Integer.parseInt throws.
                    if (activity.seconds >= Integer.parseInt(activity.sumSeconds)) {
                        activity.timer.cancel();
                        activity.timer = null;
                        activity.stopPCM();

                    }
                    break;

                case ON_SEND_AUDIO_FINISH:
                    activity.hideAudio();
                    // obj is the comment uid from CreateAudioComment: "" after a successful send,
                    // which gives empty-argument calls, or the parent uid after a failure.
                    activity.callJSMethod("showTextCommentLayout(" + toJsArgument(msg.obj.toString()) + ")");
                    activity.callJSMethod("onUploadAudioFinish(" + toJsArgument(msg.obj.toString()) + ")");

                    break;

                case PREVIEW_MEDICAL_RECORD_IN_HTML:
                    // The JSONObject's text is inserted directly as an object literal argument.
                    activity.callJSMethod("previewMedicalRecord(" + (JSONObject) msg.obj + ")");
                    break;

                case PLAY_AUDIO:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String audioFileUrl = jsonObject.getString("audioFileUrl");
                        int timeLength = jsonObject.getInt("timeLength");
                        // Malformed JSON is logged and skipped; the integer length goes back to a
                        // string for playAudio.
                        activity.playAudio(audioFileUrl, timeLength + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case PREVIEW_FULL_IMAGE:
                    Intent intent = new Intent(activity, BrowseImageActivity.class);
                    // Copies every "urls" entry into the extra list; a missing key or bad JSON is
                    // logged and no screen opens.
                    try {
                        ArrayList<String> arrayList = new ArrayList<>();
                        JSONObject jsonObject1 = new JSONObject(msg.obj.toString());

                        JSONArray jsonArray = jsonObject1.getJSONArray("urls");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrayList.add(jsonArray.getString(i));
                        }
                        int index = jsonObject1.getInt("index");
                        intent.putStringArrayListExtra("urls", arrayList);
                        intent.putExtra("index", index);
                        activity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case TO_PREVIEW_PIC:
                    // obj is already a JSON array string from getUrlOfPic, so it is inserted as an
                    // array literal.
                    activity.callJSMethod("previewImages(" + (String) msg.obj + ")");
                    break;

                case ON_SEND_IMAGE_SUCCESS:
                    // The group uid is quoted because it is always passed as a JavaScript string
                    // here.
                    activity.callJSMethod("onShareImageSuccess(" + JSONObject.quote(msg.obj.toString()) + ")");

                    break;

                case STOP_PLAY_AUDIO:
                    activity.stopAudio();
                    break;

                case SHOW_NAVIGATION_NOTIFY:
                    String urls = msg.obj.toString();
                    // Shows the inherited menu icon that onCreate hid and makes it open the given
                    // URL.
                    activity.menu.setVisibility(View.VISIBLE);
                    activity.menuText.setVisibility(View.GONE);
                    activity.menu.setImageResource(R.drawable.social_notification);
                    activity.setMenuClickListener(urls);
                    break;

                case SHOW_NAVIGATION_NOTIFY_MESSAGE:
                    String socialMsgUrl = msg.obj.toString();
                    activity.menu.setVisibility(View.VISIBLE);
                    activity.menuText.setVisibility(View.GONE);
                    activity.menu.setImageResource(R.drawable.social_notify_point);
                    activity.setMenuClickListener(socialMsgUrl);
                    break;

                case ACTION_TAKE_PICTURE:
                    int pictureNumLimit = (int) msg.obj;
                    // Camera permission is requested first, then storage inside its callback; if
                    // either is denied, nothing happens.
                    XPermissionUtils.checkAndRequestCameraPermission(activity, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {
                            XPermissionUtils.checkAndRequestStoragePermission(activity, new XPermissionUtils.XPermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, ShareContinuousCaptureActivity.class);
                                    intent.putExtra("limit", pictureNumLimit);
                                    activity.startActivityForResult(intent, TAKE_PICTURE);
                                }

                                @Override
                                public void onDenied() {
                                }
                            });
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                    break;

                case ACTION_SELECT_IMAGE_FROM_ALBUM:
                    // obj holds the count already chosen by the page; the result returns under
                    // SELECT_IMAGE_FROM_LOCAL.
                    int selectedCount = (int) msg.obj;
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, ShareImageGridViewActivity.class);
                    intent1.putExtra("maxImage", (9 - selectedCount) + "");
                    intent1.putExtra("source", "social");
                    activity.startActivityForResult(intent1, SELECT_IMAGE_FROM_LOCAL);
                    break;

                default:
                    break;

            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending message, including the recording tick and queued bridge requests,
        // each time the activity is paused.
        socialHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class tears the activity down.
        stopAudio();
        super.onDestroy();
    }

    @Override
    public void onReceiveTitle(WebView view, String title) {
        super.onReceiveTitle(view, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. Request code 0 turns the returned medical record into
        // JSON with a new shareUid for the page, and a blank "uid" is ignored; both picture codes
        // go to getUrlOfPic.
        if (null != data) {
            switch (requestCode) {

                case 0:
                    String medicalRecordUid = data.getStringExtra("uid");
                    if (StringUtils.isBlank(medicalRecordUid)) {
                        return;
                    }
                    String patientName = data.getStringExtra("patientName");
                    String shareUid = SystemUtils.generateUUID();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("medicalRecordUid", medicalRecordUid);
                        obj.put("shareUid", shareUid);
                        obj.put("patientName", patientName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    socialHandler.obtainMessage(PREVIEW_MEDICAL_RECORD_IN_HTML, obj).sendToTarget();

                    break;
                case TAKE_PICTURE:
                    getUrlOfPic(data);
                    break;
                case SELECT_IMAGE_FROM_LOCAL:
                    getUrlOfPic(data);
                    break;

                default:
                    break;
            }

        }

    }

    private void getUrlOfPic(Intent data) {
        // "picpaths" holds local file paths. Each path is sent to the page as its own
        // TO_PREVIEW_PIC message with a one-element array of {imageUrl, imagePath}, so three paths
        // mean three calls.
        if (data.getExtras().getSerializable("picpaths") != null) {
            ArrayList<String> urlPath = (ArrayList<String>) data.getExtras().getSerializable("picpaths");
            String[] imageUrls = new String[urlPath.size()];
            String[] imagePaths = new String[urlPath.size()];
            for (int i = 0; i < urlPath.size(); i++) {
                JSONArray jsonArray = new JSONArray();
                // On API levels above 17, the page gets a base64 PNG data URI of the thumbnail;
                // otherwise it gets a content URI built from the provider prefix and the path.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    imageUrls[i] = "data:image/png;base64," + ImageUtil.getBase64String(StringUtils.getThumbnailImagePath(urlPath.get(i)));
                } else {
                    imageUrls[i] = "content://com.drarorel.dossier.htmlfileprovider" + urlPath.get(i);
                }
                imagePaths[i] = (urlPath.get(i));
                JSONObject object = new JSONObject();
                try {
                    object.put("imageUrl", imageUrls[i]);
                    object.put("imagePath", imagePaths[i]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(object);
                Message message = socialHandler.obtainMessage(TO_PREVIEW_PIC);
                message.obj = jsonArray.toString();
                message.sendToTarget();
            }

        }
    }


    /**
     * First step of both upload chains. It shows the loading dialog, fetches a "social" upload
     * token off the main thread, then uploads images or audio according to the SendHelper; a later
     * step or a failure dismisses the dialog.
     */
    class GetUploadToken extends AsyncTask<SendHelper, Void, UploadToken> {

        private SendHelper sendHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(SocialWebViewActivity.this, "正在发布...");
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
            // Without a token, the chain stops here and the dialog is dismissed.
            if (TextUtils.isEmpty(token)) {
                ProgressDialogWrapper.dismissLoading();
                ToastWrapper.showText("申请上传凭证失败!");
                return;
            }
            sendHelper.setUploadToken(token);
            if (sendHelper.isSendImagesDiscussion()) {
                uploadImages();
            } else {
                uploadAudio();
            }
        }


        private void uploadAudio() {
            // A single file is uploaded under the helper's key root; on success the comment is
            // created with the discussion uid, comment uid and path.
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(sendHelper.getUploadToken())
                    .keyRoot(sendHelper.getKeyRoot())
                    .build();
            FileUploader.getInstance().uploadFile(sendHelper.getUploadFilePath(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    new CreateAudioComment().execute(sendHelper.getDiscussUID(), sendHelper.getCommentUID(), sendHelper.getUploadFilePath());
                }

                @Override
                public void onFailure(String error) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(error);
                }
            });
        }


        private void uploadImages() {
            // Uploads every image path with the same token, then creates the image discussion on
            // success.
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
                public void onFailure(String error) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText(error);
                }
            });
        }

    }


    /**
     * Builds and posts the image discussion after upload. The body has discussVo {shareUID,
     * description, shareType "2"} and a detailList entry per image, each with a new UUID, the
     * file's name and its size. groupUids holds the helper's single group.
     */
    class CreateImageDiscussion extends AsyncTask<SendHelper, Void, String> {

        private SendHelper sendHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SendHelper... params) {
            JSONObject discussVo, obj;
            JSONArray imageArray, groupJsonArray;
            try {
                sendHelper = params[0];

                int urlsLength = sendHelper.getImageUrls().size();
                String[] p = new String[urlsLength];
                String[] keyArray = new String[sendHelper.getImageUrls().size()];
                for (int i = 0; i < sendHelper.getImageUrls().size(); i++) {

                    p[i] = ((UploadFileInfoImageUrl) sendHelper.getImageUrls().get(i)).getImagePath();
                    // Keeps the last path segment, so "/sdcard/x/p1.jpg" becomes "p1.jpg", the
                    // name expected to match the uploaded key.
                    keyArray[i] = p[i].split("/")[p[i].split("/").length - 1];
                }

                discussVo = new JSONObject();
                discussVo.put("shareUID", sendHelper.getDiscussUID());
                discussVo.put("description", sendHelper.getContent());
                discussVo.put("shareType", "2");

                imageArray = new JSONArray();
                for (int i = 0; i < urlsLength; i++) {
                    JSONObject imageObj = new JSONObject();
                    imageObj.put("shareInfoDetailUID", SystemUtils.generateUUID());
                    imageObj.put("filePath", keyArray[i]);
                    imageObj.put("fileSize", "" + FileUtils.getFileSize(p[i]));
                    imageArray.put(imageObj);
                }

                groupJsonArray = new JSONArray();
                groupJsonArray.put(sendHelper.getGroupUID());

                obj = new JSONObject();
                obj.put("discussVo", discussVo);
                obj.put("detailList", imageArray);
                obj.put("groupUids", groupJsonArray);

                return HttpServese.createDiscussionsForSocial(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses the dialog that GetUploadToken opened; on success the page is told which
            // group received the images.
            ProgressDialogWrapper.dismissLoading();
            if (BaseJsonResult.isSuccessful(result)) {
                socialHandler.obtainMessage(ON_SEND_IMAGE_SUCCESS, sendHelper.getGroupUID()).sendToTarget();
            } else {
                ToastWrapper.showText("发送失败");
            }
        }
    }


    /**
     * 创建音频讨论
     */
    private class CreateAudioComment extends AsyncTask<String, Integer, String> {

        private String commentUid = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(SocialWebViewActivity.this, "正在发送...");
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject obj = new JSONObject();
            try {
                // type 1 and commentType 2 are sent as fixed codes; parentId is added only when a
                // parent comment uid was given.
                obj.put("type", 1);
                obj.put("bizUid", params[0]);
                obj.put("commentType", 2);
                obj.put("comment", FileUtils.getFileName(audioFilePath));
                obj.put("timeLength", audioTime + "");
                obj.put("fileSize", FileUtils.getFileSize(audioFilePath) + "");
                if (StringUtils.isNotBlank(params[1])) {
                    commentUid = params[1];
                    obj.put("parentId", params[1]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return HttpSetShare.sendComment(context, obj.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();

            if (BaseJsonResult.isSuccessful(result)) {
                ToastWrapper.showText("发送成功");
                // Clearing the uid on success makes ON_SEND_AUDIO_FINISH pass an empty argument to
                // the page; after a failure the parent uid is passed back.
                commentUid = "";
            } else {
                ToastWrapper.showText("发送失败，请重试");
            }
            socialHandler.obtainMessage(ON_SEND_AUDIO_FINISH, commentUid).sendToTarget();
        }
    }


    /**
     * Downloads a remote audio file, then calls playAudio again with the same URL and length, so
     * that the cached file is found and played.
     */
    private class GetAudioComment extends AsyncTask<String, Void, String> {

        private String audioUrl;
        private String timeLength;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(SocialWebViewActivity.this, "正在下载音频文件...");
        }

        @Override
        protected String doInBackground(String... params) {
            audioUrl = params[0];
            timeLength = params[1];
            return HttpSetShare.downloadAudio(context, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ProgressDialogWrapper.dismissLoading();
            // A blank result path or an empty file counts as a failed download and nothing is
            // played.
            if (StringUtils.isBlank(result) || FileUtils.getFileSize(result) == 0) {
                ToastWrapper.showText(R.string.download_fail);
                return;
            }
            playAudio(audioUrl, timeLength);

        }

    }


}
