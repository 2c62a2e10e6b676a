package io.pelvano.gopro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadQueueTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import stubserver.StandInServer;

/** The video library's wait-upload page: the queue's rows, retry and delete. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryActivityTest {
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

    private ListView openWaitList() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLibraryActivity.start(host, "https://list", "https://uploaded", "[\"ppt1\"]");
        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        library.findViewById(R.id.tab_wait).performClick();
        ListView list = null;
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
            ShadowLooper.idleMainLooper();
            list = library.findViewById(R.id.video_listview);
            Thread.sleep(10);
        }
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.video_status)).getText().toString();
    }

    private static void tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private List<VideoModel>[] rows() {
        return new RecordVideoDao(app).select(null);
    }

    @Test
    public void listsTheQueuedVideosOfItsCoursesAndRetriesAFailedOne() throws Exception {
        VideoUploadQueueTest.record(app, "ppt1", "Draft lesson", VideoModel.VIDEO_STATUS_DRAFT, 3000L);
        VideoModel failed = VideoUploadQueueTest.record(app, "ppt1", "Failed lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 2000L);
        VideoUploadQueueTest.record(app, "ppt9", "Other course", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 1000L);

        ListView list = openWaitList();
        VideoLibraryActivity library = (VideoLibraryActivity) list.getContext();
        assertEquals(View.VISIBLE, library.findViewById(R.id.wait_remind).getVisibility());
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount()); // spacer header + the two rows of ppt1
        assertEquals("草稿", status(row(list, 1)));
        View failedRow = row(list, 2);
        assertEquals("上传失败", status(failedRow));
        assertEquals("Failed lesson", ((TextView) failedRow.findViewById(R.id.video_title)).getText().toString());

        failedRow.findViewById(R.id.reupload).performClick();
        assertTrue(status(row(list, 2)).startsWith("上传中"));
        for (int i = 0; i < 500 && new File(failed.getUrl()).exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(new File(failed.getUrl()).exists());
        assertEquals(1, server.store("course-videos").size());
        assertEquals(2, adapter.getCount()); // the uploaded row left the list
        assertEquals(2, rows()[0].size() + rows()[1].size()); // the draft and the other course's video stay
    }

    @Test
    public void tappingARowPlaysThatRowsVideo() throws Exception {
        VideoModel draft = VideoUploadQueueTest.record(app, "ppt1", "Draft lesson", VideoModel.VIDEO_STATUS_DRAFT, 3000L);
        VideoUploadQueueTest.record(app, "ppt1", "Failed lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 2000L);

        ListView list = openWaitList();
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(draft.getUrl(), shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void aRetryThatFailsReturnsToTheFailedRowsAndADraftCanBeDeleted() throws Exception {
        VideoModel draft = VideoUploadQueueTest.record(app, "ppt1", "Draft lesson", VideoModel.VIDEO_STATUS_DRAFT, 3000L);
        VideoUploadQueueTest.record(app, "ppt1", "Failed lesson", VideoModel.VIDEO_STATUS_UPLOAD_FAILED_REMIND, 2000L);
        app.getSharedPreferences("userInfo", 0).edit().remove("userToken").commit(); // no NOS token then

        ListView list = openWaitList();
        row(list, 2).findViewById(R.id.reupload).performClick();
        assertTrue(status(row(list, 2)).startsWith("上传中"));
        for (int i = 0; i < 500 && !status(row(list, 2)).equals("上传失败"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("上传失败", status(row(list, 2)));
        assertEquals(1, rows()[1].size());

        row(list, 1).findViewById(R.id.more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        tap(menu.getWindow().getDecorView(), "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        tap(confirm.getWindow().getDecorView(), app.getString(com.obleren.xDesign.R.string.delete));
        ShadowLooper.idleMainLooper();
        assertFalse(new File(draft.getUrl()).exists());
        assertEquals(0, rows()[0].size());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("上传失败", status(row(list, 1)));
    }
}
