package com.welveza.xslwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayingPlusActivityTest {

    /** Opens the screen on a 65 s video that is ready preparationDelay ms after it starts preparing. */
    private static VideoPlayingPlusActivity open(int preparationDelay) {
        String url = "http://127.0.0.1:9/video.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(65_000, preparationDelay));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingPlusActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(VideoPlayingPlusActivity.class, intent).setup().get();
    }

    private static void createSurface(VideoPlayingPlusActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void surfacePreparesTheUrlAndPlaysItWithDuration() {
        VideoPlayingPlusActivity activity = open(0);
        createSurface(activity);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
        assertEquals("01:05", ((TextView) activity.findViewById(R.id.lblDuration)).getText().toString());
        assertEquals(65_000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void seekBarDraggedBeforeTheVideoIsReadyLetsItLoadAndPlay() {
        VideoPlayingPlusActivity activity = open(1_000);
        createSurface(activity);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        ShadowLooper.idleMainLooper(1_000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_loading).getVisibility());
    }
}
