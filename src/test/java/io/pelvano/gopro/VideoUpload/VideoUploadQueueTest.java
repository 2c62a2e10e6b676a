package io.pelvano.gopro.VideoUpload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.OceanRoutes;
import stubserver.StandInServer;

/** The local upload queue: a recorded video goes to NOS (stand-in) and is registered with the backend. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadQueueTest {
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

    /** A recording as CourseActivity leaves it: the file under ScreenRecord/<ppt> and its queue row. */
    public static VideoModel record(Context context, String ppt, String title, int status, long time) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "welveza/42/ScreenRecord/" + ppt);
        dir.mkdirs();
        File file = new File(dir, title + ".mp4");
        Files.write(file.toPath(), ("frames of " + title).getBytes());
        VideoModel model = new VideoModel().setUrl(file.getAbsolutePath()).setPptId(ppt).setTitle(title).setUserId(42)
                .setStatus(status).setCreateTime(time).setFileSize(file.length()).setPageRecordTime("[0,12]");
        new RecordVideoDao(context).insert(model);
        return model;
    }

    /** Runs the main looper until the callback has an outcome (the upload runs on other threads). */
    static String await(AtomicReference<String> outcome) throws InterruptedException {
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return outcome.get();
    }

    static VideoUploadTask.Callback1 into(AtomicReference<String> outcome) {
        return new VideoUploadTask.Callback1() {
            @Override
            public void onProcess(long current, long max) {
            }

            @Override
            public void sucess() {
                outcome.compareAndSet(null, "success");
            }

            @Override
            public void failure() {
                outcome.compareAndSet(null, "failure");
            }
        };
    }

    @Test
    public void uploadsTheQueuedVideoToNosAndRegistersItsVidForThePpt() throws Exception {
        // the start's Ralph step (TaskMan.init), which the upload's flow records go through
        Method initRalph = ExtraWorkInitHelper.class.getDeclaredMethod("initRalph");
        initRalph.setAccessible(true);
        initRalph.invoke(new ExtraWorkInitHelper(Robolectric.buildActivity(Activity.class).setup().get()));
        VideoModel model = record(app, "ppt1", "Lesson one", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 1000L);
        File file = new File(model.getUrl());
        byte[] bytes = Files.readAllBytes(file.toPath());
        AtomicReference<String> outcome = new AtomicReference<>();

        VideoUploadUtils.uploadVideo(app, file, model, into(outcome));
        assertTrue(VideoUploadTasks.isVideoUploading(model.getUrl()));

        assertEquals("success", await(outcome));
        assertArrayEquals(bytes, server.<byte[]>store("nos-files").values().iterator().next());
        JsonObject saved = server.<JsonObject>store("course-videos").values().iterator().next();
        assertEquals("ppt1", saved.get("pptUid").getAsString());
        assertEquals("Lesson one", saved.get("title").getAsString());
        assertEquals("[0,12]", saved.get("pageRecordTime").toString());
        assertEquals(server.<String>store("nos-vids").values().iterator().next(), saved.get("vid").getAsString());
        // done: off the queue, row and file gone
        assertFalse(VideoUploadTasks.isVideoUploading(model.getUrl()));
        assertFalse(file.exists());
        List<VideoModel>[] lists = new RecordVideoDao(app).select(null);
        assertEquals(0, lists[0].size() + lists[1].size() + lists[2].size());
        // the task flow of the upload: started, then ended as a success, under the file's name
        JsonArray flow = null;
        for (int i = 0; i < 500 && ((flow = OceanRoutes.eventFlows(server).get(file.getName())) == null || flow.size() < 2); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, flow.get(0).getAsJsonObject().get("step").getAsInt());
        assertEquals(42, flow.get(0).getAsJsonObject().get("userId").getAsInt());
        assertEquals(3, flow.get(1).getAsJsonObject().get("step").getAsInt());
        assertEquals(1, flow.get(1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void aFailedUploadStaysInTheFailedListAndIsNotStartedTwice() throws Exception {
        VideoModel model = record(app, "ppt1", "Lesson two", VideoModel.VIDEO_STATUS_COMMITED, 2000L);
        File file = new File(model.getUrl());

        // signed out: the backend gives no NOS token
        app.getSharedPreferences("userInfo", 0).edit().remove("userToken").commit();
        AtomicReference<String> first = new AtomicReference<>();
        AtomicReference<String> second = new AtomicReference<>();
        VideoUploadUtils.uploadVideo(app, file, model, into(first));
        VideoUploadUtils.uploadVideo(app, file, model, into(second));
        assertEquals("failure", second.get()); // the same video is already on its way
        assertEquals("failure", await(first));
        assertTrue(server.store("nos-files").isEmpty());

        // NOS unreachable: the init fails
        System.clearProperty("nos.endpoint");
        app.getSharedPreferences("userInfo", 0).edit().putString("userToken", "tok-42").commit();
        AtomicReference<String> third = new AtomicReference<>();
        VideoUploadUtils.uploadVideo(app, file, model, into(third));
        assertEquals("failure", await(third));

        assertFalse(VideoUploadTasks.isVideoUploading(model.getUrl()));
        assertTrue(file.exists());
        assertTrue(server.store("course-videos").isEmpty());
        List<VideoModel>[] lists = new RecordVideoDao(app).select(null);
        assertEquals(1, lists[1].size());
        assertEquals(VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, lists[1].get(0).getStatus());
        assertEquals(1, VideoUploadUtils.getVideoRemind(app, java.util.Collections.singletonList("ppt1")));
    }
}
