/*
 * Plays the video whose address arrives in the "url" intent extra, drawn on a SurfaceView through
 * VideoStream. Creating the surface builds the player, attaches seek bar and labels, and starts
 * playback. onPrepared then records the MediaPlayer and resumes from any saved position.
 * Destroying the surface saves the position and stops, and onStop releases everything. A single
 * tap slides the controller bar and back button in or out, and a double tap toggles pause, but
 * only once mediaPlayer is set.
 */
package com.welveza.xslwebview.previewvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.xslwebview.R;

import java.io.IOException;

public class VideoPlayingPlusActivity extends Activity implements SurfaceHolder.Callback {

    private ImageView imgPause;
    private ImageView imgTitleBack;
    private TextView tvLoading;
    private SurfaceView surface;
    /**
     * Rebuilt in every surfaceCreated and released and cleared in onStop.
     */
    private VideoStream player;
    private LinearLayout layoutController;
    /**
     * Set only in onPrepared, so it stays null until the video is prepared and after onStop; the
     * null checks below rely on this.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Milliseconds saved in surfaceDestroyed; 0 means start from the beginning, since onPrepared
     * seeks only when it is above 0.
     */
    private int currPosition;
    private SurfaceHolder sHolder;
    private TranslateAnimation translateAniUp;
    private TranslateAnimation translateAniDown;
    private TranslateAnimation translateAniImgUp;
    private TranslateAnimation translateAniImgDown;
    /**
     * Replaced in onCreate by the "url" extra, which yields null if the extra is absent.
     */
    private String urlVideo = "http://media.example/downloads/video/sample.3gp";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoPlayingPlusActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_videoplaying);
        imgTitleBack = (ImageView) findViewById(R.id.img_title_back);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        imgPause = (ImageView) findViewById(R.id.img_pause);
        layoutController = (LinearLayout) findViewById(R.id.layout_controller);
        Intent intent = getIntent();
        urlVideo = intent.getStringExtra("url");
        sHolder = surface.getHolder();
        // The player is built in surfaceCreated rather than here because it needs a ready surface
        // to draw on.
        sHolder.addCallback(VideoPlayingPlusActivity.this);
        // Deprecated; on API 11 and later the system ignores this and sets the type itself.
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The animations must exist before the listeners, since oneClick uses them.
        translateAnimation();
        translateAnimationImg();
        initListener();
    }

    private void initListener() {
        imgTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        surface.setOnTouchListener(new VideoViewClickListener(new VideoViewClickListener.VideoViewClickCallBack() {
            @Override
            public void oneClick() {
                // Visibility is read before it is flipped. A visible bar slides down by its own
                // height and is hidden, and a hidden bar slides up into place and is shown.
                layoutController.startAnimation(layoutController.getVisibility() == View.VISIBLE ? translateAniDown : translateAniUp);
                layoutController.setVisibility(layoutController.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The back button moves the opposite way: when visible it slides up out of view,
                // when hidden it slides down in.
                imgTitleBack.startAnimation(imgTitleBack.getVisibility() == View.VISIBLE ? translateAniImgUp : translateAniImgDown);
                imgTitleBack.setVisibility(imgTitleBack.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }

            @Override
            public void doubleClick() {
                try {
                    // A double tap before onPrepared has run is ignored.
                    if (mediaPlayer==null){
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        player.pause();
                        // The pause icon is visible exactly while playback is paused by this
                        // toggle.
                        imgPause.setVisibility(View.VISIBLE);
                    } else {
                        player.play();
                        imgPause.setVisibility(View.GONE);
                    }
                } catch (IOException e) {
                    // Checked and state errors are rethrown unchecked, ending the activity with a
                    // crash.
                    throw new RuntimeException(e);
                } catch (IllegalStateException e) {
                    throw new RuntimeException(e);
                }
            }
        }));

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here means the next surfaceCreated must build a fresh VideoStream.
        player.release();
        player = null;
        mediaPlayer = null;
        sHolder.getSurface().release();
        surface = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            //uri地址
            player = new VideoStream(this);
            player
                    .setUpVideoFrom(urlVideo);
            player.setDisplay(surface, holder);
            player
                    .setSeekBar((SeekBar) this.findViewById(R.id.seekBar),
                            (TextView) this
                                    .findViewById(R.id.lblCurrentPosition),
                            (TextView) this.findViewById(R.id.lblDuration));
            play(); // 播放方法必须写
            player
                    .setPlayerStatusChangeListener(new VideoStream.VideoStreamListener() {

                        public void OnCompletion(MediaPlayer mp) {
                            imgPause.setVisibility(View.VISIBLE);
                        }

                        // When a seek drag ends, the pause icon is hidden and playback resumes if
                        // it had stopped.
                        public void StopTrackingTouch(SeekBar seekbar) {
                            if (imgPause.getVisibility() == View.VISIBLE) {
                                imgPause.setVisibility(View.GONE);
                            }
                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                play();
                            }
                        }

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            tvLoading.setVisibility(View.GONE);
                            mediaPlayer = mp;
                            if (currPosition > 0) {
                                mediaPlayer.seekTo(currPosition);
                            }
                            mp.start();
                        }
                    });
        } catch (IllegalArgumentException e) {
            // Setup errors are only logged, so the loading text stays up and mediaPlayer stays
            // null.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps player.play so callers need not handle its checked exception.
     */
    private void play() {
        try {
            player.play();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The position is saved only while playing; if paused, currPosition keeps its earlier
        // value.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            currPosition = mediaPlayer.getCurrentPosition();
            player.stop();
        }
    }

    /**
     * 配置动画
     */
    private void translateAnimation() {
        // Slides the controller from one own height below its place up into place over 400 ms.
        translateAniUp = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAniUp.setRepeatMode(Animation.RESTART);
        translateAniUp.setDuration(400);

        // Slides the controller from its place down by one own height.
        translateAniDown = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        translateAniDown.setRepeatMode(Animation.RESTART);
        translateAniDown.setDuration(400);
    }

    /**
     * 配置动画
     */
    private void translateAnimationImg() {
        // Slides the back button from its place up by one own height.
        translateAniImgUp = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        translateAniImgUp.setRepeatMode(Animation.RESTART);
        translateAniImgUp.setDuration(400);

        // Slides the back button from one own height above down into place.
        translateAniImgDown = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAniImgDown.setRepeatMode(Animation.RESTART);
        translateAniImgDown.setDuration(400);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the new intent to the push tracking helper along with the normal handling.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
