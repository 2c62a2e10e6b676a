/*
 * Plays one audio file at a time from a URL, caching it in the record directory under the URL's
 * last path segment. downloadAndPlayAudio stops any current playback. It then plays the cached
 * copy if one exists and is non-empty, or downloads the file first. playAudio sends names ending
 * in .mp3 or MP3 to a MediaPlayer and every other name to a SpeexPlayer. Both players are kept in
 * fields so stopAudio can halt them, and each success or failure reaches the callback on the UI
 * thread.
 */
package com.welveza.utils.flutterPlugin;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.facebook.react.bridge.UiThreadUtil;
import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;
import com.welveza.xslaudiolib.util.AudioDownloader;
import com.welveza.xslaudiolib.util.FileUtils;
import com.obleren.base.utils.io.BaseIOUtils;
import com.obleren.cloudplugin.XSLCloudAcadePluginInterface;

/**
 * 音频播放工具类
 */
public class VideoPlayUtil {
    /**
     * Kept between calls so playPCM can drop a request while a clip still plays and stopPCM can
     * stop it; a new instance replaces it for each clip that starts.
     */
    private SpeexPlayer speexPlayer;
    /**
     * Non-null only while an MP3 is loaded or playing; completion, error, a prepare failure and
     * stopMp3 all release it and set it back to null, which lets the next playMp3 build a fresh
     * player.
     */
    private MediaPlayer mp3Player;
    private String currentCallbackId = "";

    public VideoPlayUtil() {
    }
    /**
     * 下载音频文件并播放
     *
     * @param audioUrl      音频文件url
     */
    public void downloadAndPlayAudio(String audioUrl, XSLCloudAcadePluginInterface.PlayAudioCallBack callBack) {
        // Stopping first halts both players before anything else, so a new request through this
        // object does not overlap the previous clip.
        stopAudio();
        String localPath = getLocalAudioFilePath(audioUrl);
        // A cached copy only counts when it exists and has more than zero bytes, so an empty
        // leftover file leads to a fresh download.
        if (FileUtils.fileExists(localPath) && FileUtils.getFileSize(localPath) > 0) {
            playAudio(audioUrl, callBack);
            return;
        }
        AudioDownloader.downloadAudio(XSLApplicationLike.getInstance(), audioUrl, new AudioDownloader.AudioDownloadCallback() {
            @Override
            public void onSuccess(String audioUrl) {
                // The path is rebuilt from the URL the downloader reports, using the same
                // last-segment rule as the cache check above.
                String localPath = getLocalAudioFilePath(audioUrl);
                // If the downloaded file is still missing or empty, nothing plays and callBack
                // reports a failure.
                if (FileUtils.fileExists(localPath) && FileUtils.getFileSize(localPath) > 0) {
                    playAudio(audioUrl, callBack);

                } else {
                    // Posting to the UI thread keeps callBack on one thread, whatever thread the
                    // downloader reports on.
                    UiThreadUtil.runOnUiThread(() -> {
                        callBack.isSucceed(false, "播放发生错误");
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                // A download failure shows a toast and reports the error to callBack.
                Toast.makeText(XSLApplicationLike.getInstance(), error, Toast.LENGTH_SHORT).show();
                UiThreadUtil.runOnUiThread(() -> {
                    callBack.isSucceed(false, error);
                });
            }
        });
    }

    /**
     * The decoder is chosen from the cached file's name, not from the file's contents.
     */
    private void playAudio(String audioUrl, XSLCloudAcadePluginInterface.PlayAudioCallBack callBack) {
        String localPath = getLocalAudioFilePath(audioUrl);
        // Only these exact endings match: clip.mp3 and clip.MP3 go to MediaPlayer, while clip.Mp3
        // falls through to the Speex path.
        if (localPath.endsWith(".mp3") || localPath.endsWith("MP3")) {
            playMp3(localPath, callBack);
        } else {
            playPCM(localPath, callBack);
        }
    }


    /**
     * 获取本地文件路径
     *
     * @param audioUrl 音频url
     * @return 本地文件路径
     */
    private String getLocalAudioFilePath(String audioUrl) {
        // An empty URL, or one without a slash, yields an empty path instead of a file in the
        // record directory.
        if (TextUtils.isEmpty(audioUrl)) {
            return "";
        }
        if (!audioUrl.contains("/")) {
            return "";
        }
        int index = audioUrl.lastIndexOf("/");
        // For a/b/clip.mp3 the last slash is at index 3, giving clip.mp3 and the path <record
        // dir>/clip.mp3; two URLs that end in the same file name share one cached file.
        String fileName = audioUrl.substring(index + 1, audioUrl.length());
        return BaseIOUtils.getExternalDirForRecord().toString() + "/" + fileName;
    }

    /***
     * 播放pcm格式音频
     */
    private void playPCM(String localPath, XSLCloudAcadePluginInterface.PlayAudioCallBack callBack) {
        // A request that arrives while a Speex clip is still playing is dropped without calling
        // callBack.
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            return;
        }
        if (speexPlayer == null || !speexPlayer.isPlaying()) {
            // A new SpeexPlayer is built for each clip; the decoder stopping is reported as
            // success and a decoder error as failure.
            speexPlayer = new SpeexPlayer(localPath);
            speexPlayer.startPlay();
            speexPlayer.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
                @Override
                public void onDecoderStart() {

                }

                @Override
                public void onDecoderStopped() {
                    UiThreadUtil.runOnUiThread(() -> {
                        callBack.isSucceed(true, "");

                    });
                }

                @Override
                public void onDecoderStopping() {

                }

                @Override
                public void onDecoderError() {
                    UiThreadUtil.runOnUiThread(() -> {
                        callBack.isSucceed(false, "播放发生错误");
                    });
                }
            });
        }
    }

    /***
     * 播放mp3格式音频
     */
    private void playMp3(String localPath, XSLCloudAcadePluginInterface.PlayAudioCallBack callBack) {
        // Playback only starts when no MP3 player exists; if one is already loaded, the call
        // returns without playing or calling callBack.
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
            mp3Player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and cleared on completion so that a later call can
                    // create a new one.
                    mp3Player.release();
                    mp3Player = null;
                    UiThreadUtil.runOnUiThread(() -> {
                        callBack.isSucceed(true, "");
                    });
                }
            });

            // On a playback error the player is freed, callBack gets a failure, and a toast shows
            // the same message.
            mp3Player.setOnErrorListener((mediaPlayer, what, extra) -> {
                mp3Player.release();
                mp3Player = null;
                UiThreadUtil.runOnUiThread(() -> {
                    callBack.isSucceed(false, "播放发生错误");
                });
                Toast.makeText(XSLApplicationLike.getInstance(), "播放发生错误", Toast.LENGTH_SHORT).show();
                return false;
            });
            // prepare() runs synchronously on the calling thread. On an exception the player is
            // released and callBack reports a failure.
            try {
                mp3Player.setDataSource(localPath);
                mp3Player.prepare();
                mp3Player.start();
            } catch (Exception e) {
                e.printStackTrace();
                mp3Player.release();
                mp3Player = null;
                UiThreadUtil.runOnUiThread(() -> {
                    callBack.isSucceed(false, "播放发生错误");
                });
            }
        }
    }

    /**
     * 停止音频播放
     */
    public void stopAudio() {
        // Each stop step checks its own player first, so calling this with nothing loaded does
        // nothing.
        stopPCM();
        stopMp3();
    }

    private void stopPCM() {
        // The Speex player is only stopped, not cleared, so the field keeps the last instance.
        if (speexPlayer != null && speexPlayer.isPlaying()) {
            speexPlayer.stopPlay();
        }
    }

    private void stopMp3() {
        // stop comes before release, then the field is cleared so that playMp3 creates a new
        // player next time.
        if (mp3Player != null) {
            mp3Player.stop();
            mp3Player.release();
            mp3Player = null;
        }
    }
}
