package com.drarorel.dossier.util;

import android.media.MediaPlayer;

/**
 * The one voice player of the follow-up chat: plays a voice message (the converted file first,
 * the original when that cannot be played), with pause and resume. Starting another message, or
 * stop(), ends the current one and tells its caller through its stop callback.
 */
public class AudioPlayer {

    private static final AudioPlayer INSTANCE = new AudioPlayer();

    private MediaPlayer player;
    private boolean paused;
    private Runnable onStopped;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void play(final String url, final String fallbackUrl,
                                  final MediaPlayer.OnCompletionListener onCompletion,
                                  final MediaPlayer.OnErrorListener onError,
                                  final MediaPlayer.OnPreparedListener onPrepared,
                                  final Runnable onStopped) {
        stop();
        this.onStopped = onStopped;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnCompletionListener(p -> {
            clearStopCallback(p);
            if (onCompletion != null) {
                onCompletion.onCompletion(p);
            }
        });
        mp.setOnPreparedListener(p -> {
            p.start();
            if (onPrepared != null) {
                onPrepared.onPrepared(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (fallbackUrl != null && !fallbackUrl.equals(url) && p == player) {
                clearStopCallback(p);
                play(fallbackUrl, null, onCompletion, onError, onPrepared, onStopped);
                return true;
            }
            clearStopCallback(p);
            return onError != null && onError.onError(p, what, extra);
        });
        try {
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("AudioPlayer", "cannot play " + url, e);
            if (fallbackUrl != null && !fallbackUrl.equals(url)) {
                clearStopCallback(mp);
                play(fallbackUrl, null, onCompletion, onError, onPrepared, onStopped);
            } else {
                clearStopCallback(mp);
                if (onError != null) {
                    onError.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    /** A playback that ends by itself (done, failed, or handed to the fallback) reports no stop. */
    private synchronized void clearStopCallback(MediaPlayer p) {
        if (p == player) {
            onStopped = null;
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
        Runnable stopped = onStopped;
        onStopped = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        paused = false;
        if (stopped != null) {
            stopped.run();
        }
    }
}
