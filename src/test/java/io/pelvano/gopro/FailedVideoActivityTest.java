package io.pelvano.gopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadQueueTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StandInServer;

/** The older failed-upload list: the course's local recordings, each with its retry. */
@RunWith(RobolectricTestRunner.class)
public class FailedVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        System.setProperty("nos.endpoint", server.baseUrl("nos"));
        app.getSharedPreferences("userInfo", 0).edit().putString("profile", "{\"userId\":42}")
                .putString("userToken", "tok-42").commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("nos.endpoint");
        server.close();
    }

    @Test
    public void retriesTheCoursesRecordingUntilItIsUploadedAndBound() throws Exception {
        VideoModel video = VideoUploadQueueTest.record(app, "ppt1", "Lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, 1000L);
        VideoUploadQueueTest.record(app, "ppt9", "Other course", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, 1000L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FailedVideoActivity.start(host, "{\"pptUidList\":[\"ppt1\"]}");
        FailedVideoActivity screen = Robolectric.buildActivity(FailedVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.failed_vedio_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lesson", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        assertEquals("上传失败", ((TextView) row.findViewById(R.id.video_status)).getText().toString());

        app.getSharedPreferences("userInfo", 0).edit().remove("userToken").commit(); // no NOS token: fails
        row.findViewById(R.id.reupload).performClick();
        assertEquals("上传中", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.video_status)).getText().toString());
        for (int i = 0; i < 500 && new File(video.getUrl()).exists() && !"上传失败".equals(status(list)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("上传失败", status(list));

        app.getSharedPreferences("userInfo", 0).edit().putString("userToken", "tok-42").commit();
        list.getAdapter().getView(0, null, list).findViewById(R.id.reupload).performClick();
        for (int i = 0; i < 500 && list.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(new File(video.getUrl()).exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listview_empty).getVisibility());
        JsonObject saved = server.<JsonObject>store("course-videos").values().iterator().next();
        assertEquals("ppt1", saved.get("pptUid").getAsString());
        assertEquals("Lesson", saved.get("title").getAsString());
    }

    @Test
    public void aRetryThatEndsAfterTheUserCameBackToTheScreenEmptiesTheList() throws Exception {
        VideoModel video = VideoUploadQueueTest.record(app, "ppt1", "Lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, 1000L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FailedVideoActivity.start(host, "{\"pptUidList\":[\"ppt1\"]}");
        ActivityController<FailedVideoActivity> screen = Robolectric.buildActivity(FailedVideoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.failed_vedio_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.reupload).performClick();
        screen.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
        for (int i = 0; i < 500 && new File(video.getUrl()).exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(new File(video.getUrl()).exists());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.listview_empty).getVisibility());
    }

    private static String status(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.video_status)).getText().toString();
    }
}
