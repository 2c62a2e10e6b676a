package com.drarorel.dossier.medicalrecord.usercenter.faceDectect;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.ShownScreens.sent;
import static com.drarorel.dossier.ShownScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Face verification from the "me" tab: a certified doctor gets an order from the server, and the
 * face SDK's stand-in refuses its login, so no result comes; the result screen shows a failure and retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class FaceVerificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void certifiedDoctorGetsAnOrderAndAFailedCheckCanBeRetried() throws Exception {
        signIn();
        StandInApplication.server.<Integer>store("certifications").put(UserSystemUtil.getCurrentUserId(), 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Map<String, JsonObject> orders = StandInApplication.server.store("face-orders");
        int before = orders.size();

        Intent start = sent(a -> FaceDetectVerActivity.start(a, "我的页面"));
        FaceDetectVerActivity verify = Robolectric.buildActivity(FaceDetectVerActivity.class, start).setup().get();
        verify.findViewById(R.id.project_user_auth_action).performClick();
        idle();
        idle();
        assertEquals(before + 1, orders.size());
        assertNull(shadowOf(verify).getNextStartedActivity());   // the SDK's login failed: no result screen

        Intent failed = sent(a -> FaceDetectResultActivity.start(a, 1, false, "刷脸失败", "我的页面"));
        FaceDetectResultActivity result = Robolectric.buildActivity(FaceDetectResultActivity.class, failed).setup().get();
        assertEquals(result.getString(R.string.project_face_detect_failed), text(result, R.id.project_face_result_txt));
        assertEquals("刷脸失败", text(result, R.id.project_face_result_tips));
        assertEquals(result.getString(R.string.project_face_detect_retry), text(result, R.id.project_face_finish_action));
        result.findViewById(R.id.project_face_finish_action).performClick();   // retry: a new order, the same outcome
        idle();
        assertEquals(before + 2, orders.size());
        assertEquals(result.getString(R.string.project_face_detect_retry), text(result, R.id.project_face_finish_action));
        result.findViewById(R.id.project_face_title_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    @Test
    public void leavingTheCheckUnverifiedReturnsCancelled() throws Exception {
        Intent start = sent(a -> FaceDetectVerActivity.start(a, "我的页面"));
        FaceDetectVerActivity verify = Robolectric.buildActivity(FaceDetectVerActivity.class, start).setup().get();
        verify.onBackPressed();   // the back key on the start page
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        verify = Robolectric.buildActivity(FaceDetectVerActivity.class, start).setup().get();
        verify.findViewById(R.id.project_user_auth_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
    }
}
