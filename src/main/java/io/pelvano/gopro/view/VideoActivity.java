/*
 * Plays the file or URL passed as the "path" extra full screen in a VideoView with standard media
 * controls. It keeps the screen on during playback and finishes itself when playback completes.
 * start builds the intent with that extra.
 */
package io.pelvano.gopro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import io.pelvano.gopro.R;

public class VideoActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String path = getIntent().getStringExtra("path");

        setContentView(R.layout.activity_video);

        VideoView vv = findViewById(R.id.videoView);
        MediaController mc = new MediaController(this);
        vv.setMediaController(mc);
        vv.setOnCompletionListener(new MyPlayerOnCompletionListener());
        vv.setVideoPath(path);
        vv.start();
    }

    public static void start(Context context, String path){
        Intent intent = new Intent(context, VideoActivity.class);
        // This key must match the "path" extra that onCreate reads.
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Is an inner, non-static class so that it can reach the enclosing activity and finish it.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 播放完成处理
            VideoActivity.this.finish();
        }
    }
}
