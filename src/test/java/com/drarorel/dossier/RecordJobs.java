package com.drarorel.dossier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.activities.LoginActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;

import java.util.concurrent.TimeUnit;

/** Test helper of the records jobs ([N]): records in the database, signing in, following started screens. */
public final class RecordJobs {

    private RecordJobs() {
    }

    /** A kept record (status 1) of this patient, as the record page saves it; its uid. */
    public static String saveRecord(String patientName) {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(SystemUtils.generateUUID());
        record.setPatientName(patientName);
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus(record.getUid(), "1");
        return record.getUid();
    }

    /** Builds and starts the screen that this activity started last, checking that it is of the given class. */
    public static <T extends Activity> ActivityController<T> next(ContextWrapper from, Class<T> type) throws InterruptedException {
        Intent intent = ((ShadowContextWrapper) Shadow.extract(from)).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Signs in through the login screen against the backend stand-in, as user 1001. */
    public static void signIn() throws InterruptedException {
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1001");
        account.addProperty("account", "13800000002");
        account.addProperty("password", "secret-1");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        StandInApplication.server.<JsonObject>store("accounts").put("13800000002", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_main_username_edt)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_main_pwd_edt)).setText("secret-1");
        login.findViewById(R.id.login_main_login_btn).performClick();
        for (int i = 0; i < 20 && !"1001".equals(UserSystemUtil.getCurrentUserId()); i++) {   // the user id comes after the login flag
            idle();
        }
        assertTrue(UserSystemUtil.hasUserLogin());
    }

    /** Lets the main looper and the background work run for about a second. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
