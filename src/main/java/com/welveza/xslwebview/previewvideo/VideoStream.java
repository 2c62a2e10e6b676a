package com.welveza.xslwebview.previewvideo;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * A MediaPlayer over one video URL, drawn into a SurfaceView, with a seek bar and position /
 * duration labels kept in step while it plays. play() prepares the source on first use; the
 * listener hears when it is prepared (and starts it), when it completes and when the user has
 * dragged the seek bar.
 */
public class VideoStream implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public interface VideoStreamListener {
        void onPrepared(MediaPlayer mp);

        void OnCompletion(MediaPlayer mp);

        void StopTrackingTouch(SeekBar seekBar);
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoStreamListener listener;
    private SeekBar seekBar;
    private TextView currentLabel;
    private TextView durationLabel;
    private boolean preparing;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (!prepared) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            if (seekBar != null) {
                seekBar.setProgress(position);
            }
            if (currentLabel != null) {
                currentLabel.setText(format(position));
            }
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public VideoStream(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public VideoStream setUpVideoFrom(String url) throws IOException {
        mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
        return this;
    }

    public VideoStream setDisplay(SurfaceView surfaceView, SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setScreenOnWhilePlaying(true);
        return this;
    }

    public VideoStream setSeekBar(SeekBar seekBar, TextView currentLabel, TextView durationLabel) {
        this.seekBar = seekBar;
        this.currentLabel = currentLabel;
        this.durationLabel = durationLabel;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (fromUser && prepared) {
                    mediaPlayer.seekTo(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.StopTrackingTouch(bar);
                }
            }
        });
        return this;
    }

    public VideoStream setPlayerStatusChangeListener(VideoStreamListener listener) {
        this.listener = listener;
        return this;
    }

    /** Prepares the source the first time, afterwards (re)starts playback. */
    public void play() throws IOException {
        if (prepared) {
            mediaPlayer.start();
            handler.post(progress);
        } else if (!preparing) {
            preparing = true;
            mediaPlayer.prepareAsync();
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            preparing = false;
        }
        handler.removeCallbacks(progress);
    }

    public void release() {
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        if (seekBar != null) {
            seekBar.setMax(mp.getDuration());
        }
        if (durationLabel != null) {
            durationLabel.setText(format(mp.getDuration()));
        }
        if (listener != null) {
            listener.onPrepared(mp);
        }
        handler.post(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        if (listener != null) {
            listener.OnCompletion(mp);
        }
    }

    private static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
