package com.drarorel.dossier.util;

import android.media.MediaPlayer;

/**
 * The one voice player of the follow-up chat: plays a voice message (the converted file first,
 * the original when that cannot be played), with pause and resume.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private boolean paused;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(String url, final String fallbackUrl,
                                  final MediaPlayer.OnCompletionListener onCompletion,
                                  final MediaPlayer.OnErrorListener onError) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnCompletionListener(onCompletion);
        mp.setOnPreparedListener(MediaPlayer::start);
        mp.setOnErrorListener((p, what, extra) -> {
            if (fallbackUrl != null && !fallbackUrl.equals(url) && p == player) {
                play(fallbackUrl, null, onCompletion, onError);
                return true;
            }
            return onError != null && onError.onError(p, what, extra);
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("AudioPlayer", "cannot play " + url, e);
            if (fallbackUrl != null && !fallbackUrl.equals(url)) {
                play(fallbackUrl, null, onCompletion, onError);
            } else if (onError != null) {
                onError.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized boolean isPause() {
        return player != null && paused;
    }

    public synchronized void pause() {
        if (isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public synchronized void start() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        paused = false;
    }
}
