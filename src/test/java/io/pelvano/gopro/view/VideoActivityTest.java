package io.pelvano.gopro.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.WindowManager;
import android.widget.VideoView;
import io.pelvano.gopro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
  @Test public void playsThePathItIsStartedWithAndClosesWhenDone() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoActivity.start(host, "/sdcard/lecture.mp4");
    Intent started = shadowOf(host).getNextStartedActivity();
    VideoActivity a = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
    assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    VideoView vv = a.findViewById(R.id.videoView);
    ShadowVideoView sv = shadowOf(vv);
    assertEquals("/sdcard/lecture.mp4", sv.getVideoPath());
    assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
    sv.getOnCompletionListener().onCompletion(new MediaPlayer());
    assertTrue(a.isFinishing());
  }
}
