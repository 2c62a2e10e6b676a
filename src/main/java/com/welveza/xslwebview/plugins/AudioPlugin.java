/*
 * A plugin exposed to JavaScript that plays one audio clip at a time from a URL and reports the
 * outcome to the page's callback. A play request stops anything playing, downloads the file into a
 * local record directory unless a non-empty copy is already there, and then picks MediaPlayer or
 * the Speex player by file name. Each player reports success when playback ends and failure on
 * errors. stopAudio, or a local broadcast sent by notifyStopAllAudio, halts both players; destroy
 * must run to unregister the receiver.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.welveza.xslaudiolib.util.AudioDownloader;
import com.welveza.xslaudiolib.util.FileUtils;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONObject;

/**
 * 暴露给 JS 的音频插件
 */
public class AudioPlugin extends XSLWebViewPlugin {

    /**
     * The local broadcast action shared by notifyStopAllAudio and each instance's receiver, so one
     * call stops audio in every live plugin.
     */
    private static final String XSL_WEB_VIEW_AUDIO_STOP = "xsl.webview.audio.stop";
    private static final String NAME = "XSLAudioPlugin";

    private static final String PLAY_AUDIO = "playAudio";
    private static final String STOP_AUDIO = "stopAudio";

    private SpeexPlayer speexPlayer;
    private MediaPlayer mp3Player;

    /**
     * Callback of the clip started most recently. Starting a new clip first stops playback and
     * reports success to this callback.
     */
    private String currentCallbackId = "";
    private BroadcastReceiver receiver;

    public AudioPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        registerAudioReceiver();
    }

    public static void notifyStopAllAudio(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(XSL_WEB_VIEW_AUDIO_STOP));
    }

    private void registerAudioReceiver() {
        IntentFilter intentFilter = new IntentFilter(XSL_WEB_VIEW_AUDIO_STOP);
        // Stops both players without replying to any callback, unlike stopAudio.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
                stopMp3();
                stopPCM();
            }
        };
        LocalBroadcastManager
                .getInstance(activity)
                .registerReceiver(receiver, intentFilter);
    }

    @Override
    public void exec(String callbackId, String action, String params) {
        switch (action) {
            case PLAY_AUDIO: {
                String audioUrl = null;
                // A params string that is not JSON reports invalid parameters. A JSON object
                // without url yields an empty string, which getLocalAudioFilePath turns into an
                // empty path.
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    audioUrl = jsonObject.optString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                    reportParamsError(callbackId);
                    return;
                }
                downloadAndPlayAudio(callbackId, audioUrl);
                break;
            }
            case STOP_AUDIO:
                stopAudio(callbackId);
                break;
            default:
                reportFunctionNotExists(callbackId);
        }
    }

    @Override
    public void destroy() {
        LocalBroadcastManager
                .getInstance(activity)
                .unregisterReceiver(receiver);
        stopMp3();
        if (speexPlayer != null) {
            // The decoder reports its stop after destroy, when no page is left to answer.
            speexPlayer.setSpeexDecoderListener(null);
        }
        stopPCM();
        super.destroy();
    }

    private void downloadAndPlayAudio(final String callbackId, final String url) {
        // The current clip is stopped and its callback answered with success before this request's
        // ID becomes current.
        stopAudio(currentCallbackId);
        currentCallbackId = callbackId;
        String localAudioFilePath = getLocalAudioFilePath(url);

        boolean isFileExist = FileUtils.fileExists(localAudioFilePath);
        // A file counts as usable only if it exists and has non-zero size, so a zero-byte leftover
        // triggers a fresh download.
        boolean hasLocalResource = isFileExist && FileUtils.getFileSize(localAudioFilePath) > 0;
        if (isFileExist && hasLocalResource) {
            playAudio(callbackId, url);
        } else {
            // After download, play only if the file now exists and is non-empty; otherwise a
            // failure is reported. A failed download shows a toast and reports a failure.
            AudioDownloader.downloadAudio(activity, url, new AudioDownloader.AudioDownloadCallback() {
                @Override
                public void onSuccess(String audioUrl) {
                    String localAudioFilePath = getLocalAudioFilePath(audioUrl);
                    boolean isFileExist = FileUtils.fileExists(localAudioFilePath);
                    boolean hasLocalResource = isFileExist && FileUtils.getFileSize(localAudioFilePath) > 0;
                    if (isFileExist && hasLocalResource) {
                        playAudio(callbackId, audioUrl);
                    } else {
                        reportDefaultResult(callbackId, false);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    reportDefaultResult(callbackId, false);
                }
            });
        }
    }

    private void playAudio(String callbackId, String url) {
        String localAudioFilePath = getLocalAudioFilePath(url);
        // The format is chosen by file name only: names ending in .mp3 or MP3 go to MediaPlayer,
        // and any other name, such as clip.ogg or clip.Mp3, goes to the Speex player.
        if (localAudioFilePath.endsWith(".mp3") || localAudioFilePath.endsWith("MP3")) {
            playMp3(callbackId, localAudioFilePath);
        } else {
            playPCM(callbackId, localAudioFilePath);
        }
    }

    private String getLocalAudioFilePath(String url) {
        // Maps a URL to a file in the external record directory, named after the last path
        // segment. For example, a URL ending in /a/b.mp3 gives <dir>/b.mp3. Two URLs with the same
        // last segment share one file, and an empty URL or one without a slash gives an empty
        // path.
        if (TextUtils.isEmpty(url)) return "";
        if (!url.contains("/")) return "";

        String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
        return com.welveza.xslwebview.util.FileUtils.getExternalDirForRecord(activity).toString() + "/" + fileName;
    }

    private void playPCM(final String callbackId, final String filePath) {
        // If the Speex player still reports playing, the request returns here without starting
        // anything. Otherwise a new player is built for every clip.
        if (speexPlayer != null && speexPlayer.isPlaying()) return;
        if (speexPlayer == null || !speexPlayer.isPlaying()) {
            speexPlayer = new SpeexPlayer(filePath);
            speexPlayer.startPlay();
            // onDecoderStopped replies with success on the UI thread, while onDecoderError replies
            // directly on whichever thread calls it.
            speexPlayer.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
                @Override
                public void onDecoderStart() {
                }

                @Override
                public void onDecoderStopping() {
                }

                @Override
                public void onDecoderError() {
                    reportDefaultResult(callbackId, false);
                }

                @Override
                public void onDecoderStopped() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportDefaultResult(callbackId, true);
                        }
                    });
                }
            });
        }
    }

    private void playMp3(final String callbackId, final String filePath) {
        // A player is only created when none exists; while one is still held, the request does
        // nothing. Completion, an error or a failed setup each release the player and null it, so
        // the next clip builds a fresh one.
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
            mp3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp3Player.release();
                    mp3Player = null;
                    reportDefaultResult(callbackId, true);
                }
            });
            mp3Player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp3Player.release();
                    mp3Player = null;
                    Toast.makeText(activity, "播放发生错误", Toast.LENGTH_SHORT).show();
                    reportDefaultResult(callbackId,false);
                    return false;
                }
            });
            try {
                // prepare blocks until the file is ready. Any failure during setup releases the
                // player and reports failure.
                mp3Player.setDataSource(filePath);
                mp3Player.prepare();
                mp3Player.start();
            } catch (Exception e) {
                mp3Player.release();
                mp3Player = null;
                reportDefaultResult(callbackId, false);
                e.printStackTrace();
            }

        }
    }

    private void stopAudio(String callbackId) {
        stopPCM();
        stopMp3();
        // Success is reported even when nothing was playing.
        reportDefaultResult(callbackId, true);
    }

    private void stopPCM() {
        // The Speex player object is kept after stopping, while the MP3 player below is released
        // and dropped.
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            speexPlayer.stopPlay();
        }
    }

    private void stopMp3() {
        if (mp3Player != null) {
            mp3Player.stop();
            mp3Player.release();
            mp3Player = null;
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
