package com.drarorel.dossier.activity;

import static com.drarorel.dossier.ShownScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.XSLVideo;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** The records' media screens as their callers start them: the follow-up sample, the video player and recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class RecordMediaScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void followUpSampleClosesWithItsBackButton() {
        FollowUpSchematicActivity sample = Robolectric.buildActivity(FollowUpSchematicActivity.class,
                new Intent(app, FollowUpSchematicActivity.class)).setup().get();   // as the sample record's follow-up button opens it
        sample.findViewById(R.id.newcases_back_img).performClick();
        assertTrue(sample.isFinishing());
    }

    @Test
    public void playerPlaysTheRecordsVideoFile() throws Exception {
        String file = new File(app.getExternalFilesDir(null), "clip.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.parse(file)),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        VideoPlayingActivity player = Robolectric.buildActivity(VideoPlayingActivity.class,
                new Intent(app, VideoPlayingActivity.class).setData(Uri.parse(file))).setup().get();   // as the picture viewer starts it
        SurfaceView surface = player.findViewById(R.id.surfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        assertEquals(View.GONE, player.findViewById(R.id.tv_loading).getVisibility());
        MediaPlayer playing = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(playing.isPlaying());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.parse(file)), shadowOf(playing).getDataSource());
    }

    @Test
    public void recorderHandsItsTakeToTheNote() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

        ActivityController<EditNoteActivity> noteScreen = RecordJobs.newNote();
        EditNoteActivity note = noteScreen.get();
        ((ViewGroup) note.findViewById(R.id.bottom_navigation_container)).getChildAt(3).performClick();   // the fourth button: a video
        Intent record = shadowOf(note).getNextStartedActivityForResult().intent;
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        recorder.findViewById(R.id.camera_img).performClick();   // start
        assertEquals(View.GONE, recorder.findViewById(R.id.positive).getVisibility());
        recorder.findViewById(R.id.camera_img).performClick();   // stop, a second later
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        TextView done = recorder.findViewById(R.id.positive);
        assertTrue(done.getText().toString(), done.getText().toString().endsWith("(1)"));
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        ArrayList<XSLVideo> takes = shadowOf(recorder).getResultIntent().getParcelableArrayListExtra("videoList");
        assertEquals(1, takes.size());
        assertEquals(3, takes.get(0).getRecordTime());

        String take = takes.get(0).getVideoPath();
        Files.write(new File(take).toPath(), new byte[] {0, 0, 0, 24});   // what the camera wrote there
        shadowOf(note).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        assertTrue(MedicalRecord_AffixDao.getInstance().loadAllAttachments().stream()
                .anyMatch(a -> "vedio".equals(a.getFiletype()) && take.equals(a.getFilepath())));   // the note keeps the take
        noteScreen.destroy();   // its presenter listens on the EventBus until then
    }
}
