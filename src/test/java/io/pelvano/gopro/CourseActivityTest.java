package io.pelvano.gopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.widget.TextView;

import io.pelvano.gopro.VideoUpload.RecordVideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The course recorder as the course page starts it. */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheCourseAsksForTheScreenToRecordAndLeavesNothingQueuedWhenNothingWasRecorded() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseActivity.start(host, "{\"pptUid\":\"ppt1\",\"title\":\"Anatomy\"}");
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Anatomy", ((TextView) course.findViewById(R.id.course_title)).getText().toString());
        TextView page = course.findViewById(R.id.course_page);
        course.findViewById(R.id.course_next_page).performClick();
        assertEquals(course.getString(R.string.course_page, 2), page.getText().toString());

        course.findViewById(R.id.course_record).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(course).getNextStartedActivityForResult();
        assertNotNull(capture);

        course.findViewById(R.id.course_finish).performClick();
        assertTrue(course.isFinishing());
        assertEquals(0, new RecordVideoDao(app).select(null)[0].size() + new RecordVideoDao(app).select(null)[1].size());
    }

    @Test
    public void opensTheFrontCameraOfADeviceWhoseOnlyCameraIsAtIdZero() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CourseActivity.start(host, "{\"pptUid\":\"ppt1\",\"title\":\"Anatomy\"}");
        Robolectric.buildActivity(CourseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
