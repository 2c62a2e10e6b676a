/*
 * Routes each playback request to one of two players and sends both players' events to a single
 * onAudioListener, so callers get the same start, stop and error callbacks whatever the format.
 * The listener field is read when each event fires, so it must be set before play() for onStart to
 * arrive. The MediaPlayer is created once and reused across calls, while each Speex file gets a
 * new SpeexPlayer.
 */
package com.drarorel.dossier.audio;

import android.media.MediaPlayer;

import com.welveza.xslaudiolib.SpeexDecoder;
import com.welveza.xslaudiolib.SpeexPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Plays one file at a time, with a SpeexPlayer for ".spx" files (the voice notes that
 * BaseIOUtils.createNewAudioFilePath names) and MediaPlayer for everything
 * else. isSpeexPcm records which player the last play() picked, so stop() and isPlaying() act on
 * that same player.
 */
public class commonAudioPlayer {


    /**
     * Created on the first non-Speex play and kept afterwards; every later non-Speex play resets
     * it before loading the new source.
     */
    private MediaPlayer mediaPlayer;
    private boolean isSpeexPcm;
    private SpeexPlayer speexPlayer;
    private onAudioListener mOnAudioListener;

    /**
     * Returns false only when nothing exists at the path; a failure after that point still returns
     * true and reaches the caller only through onError.
     */
    public boolean play(String mURL) {
        File file = new File(mURL);
        if (!file.exists()) {
            return false;
        }

        // The extension is the text after the last dot, compared ignoring case, so "a/b.SPX" gives
        // "SPX" and goes to Speex. No dot or a trailing dot leaves it empty, which goes to
        // MediaPlayer.
        String extension = "";
        if (mURL != null && mURL.length() > 0) {
            int i = mURL.lastIndexOf('.');
            if (i > -1 && i < (mURL.length() - 1)) {
                extension = mURL.substring(i + 1);
            }
        }
        if (extension.equalsIgnoreCase("spx")) {
            isSpeexPcm = true;
            // FilePlayer
            if ((speexPlayer != null && speexPlayer.isPlaying())) {
                speexPlayer.stopPlay();
            }
            speexPlayer = new SpeexPlayer(mURL);
            // Maps decoder events to the listener: start to onStart, stopped to onStoped, and
            // error to onError with a message-less Exception; onDecoderStopping has no listener
            // counterpart.
            SpeexDecoder.SpeexDecoderListener decoderListener = new SpeexDecoder.SpeexDecoderListener() {
                @Override
                public void onDecoderStart() {
                    if (mOnAudioListener != null) {
                        mOnAudioListener.onStart();
                    }
                }

                @Override
                public void onDecoderStopping() {

                }

                @Override
                public void onDecoderStopped() {
                    if (mOnAudioListener != null) {
                        mOnAudioListener.onStoped();
                    }
                }

                @Override
                public void onDecoderError() {
                    if (mOnAudioListener != null) {
                        mOnAudioListener.onError(new Exception());
                    }
                }
            };
            speexPlayer.setSpeexDecoderListener(decoderListener);
            speexPlayer.startPlay();
        } else {
            isSpeexPcm = false;
            // MediaPlayer
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // isLooping is checked as well, so a looping source is stopped even if isPlaying
            // reports false.
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.stop();
            }
            // reset returns a reused player to the idle state, which setDataSource requires after
            // an earlier source.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(mURL);
                // prepare blocks until the source is ready, so start and onStart run only after a
                // successful load; an IOException skips both.
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (mOnAudioListener != null) {
                    mOnAudioListener.onStart();
                }

                mediaPlayer.setOnCompletionListener(player -> {
                    if (mOnAudioListener != null) {
                        mOnAudioListener.onStoped();
                    }
                });

                mediaPlayer.setOnErrorListener((player, what, extra) -> {
                    if (mOnAudioListener != null) {
                        mOnAudioListener.onError(new Exception("MediaPlayer :what = " + what + " extra = " + extra));
                    }
                    // Returning false marks the error as unhandled, so MediaPlayer then calls the
                    // completion listener too, and the caller gets onStoped after onError.
                    return false;
                });

            } catch (IOException e) {
                e.printStackTrace();
                if (mOnAudioListener != null) {
                    mOnAudioListener.onError(e);
                }
            }
        }
        return true;
    }


    /**
     * Acts only on the player picked by the last play(); before any play() isSpeexPcm is false, so
     * only a non-null MediaPlayer is stopped.
     */
    public void stop() {
        if (isSpeexPcm) {
            if (speexPlayer != null) {
                speexPlayer.stopPlay();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        }

    }

    public boolean isPlaying() {
        if (isSpeexPcm) {
            return speexPlayer != null && speexPlayer.isPlaying();
        } else {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        }
    }


    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public boolean isSpeexPcm() {
        return isSpeexPcm;
    }

    /**
     * Changes which player stop() and isPlaying() address without touching either player.
     */
    public void setSpeexPcm(boolean speexPcm) {
        isSpeexPcm = speexPcm;
    }

    public SpeexPlayer getSpeexPlayer() {
        return speexPlayer;
    }

    public void setSpeexPlayer(SpeexPlayer speexPlayer) {
        this.speexPlayer = speexPlayer;
    }

    public onAudioListener getOnAudioListener() {
        return mOnAudioListener;
    }

    public void setOnAudioListener(onAudioListener onAudioListener) {
        mOnAudioListener = onAudioListener;
    }

    public interface onAudioListener {
        void onStart();

        void onStoped();

        void onError(Exception e);

    }
}
