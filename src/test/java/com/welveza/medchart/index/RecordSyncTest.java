package com.welveza.medchart.index;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.RecordJobs.sync;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import android.graphics.Bitmap;

import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.indexlist.IndexListUtil;
import com.drarorel.dossier.util.IOUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Record sync of a signed-in doctor from the records tab's pull to refresh: up to the record service, and back down; a peer's shared record comes down too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class RecordSyncTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void pullToRefreshUploadsRecordsAndDownloadsThemBack() throws Exception {
        signIn();
        String uid = saveRecord("Gao Yuan");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        Map<String, JsonObject> kept = StandInApplication.server.store("record-sync");

        sync(main);
        assertNotNull("the record went up", kept.get(uid));
        assertEquals("Gao Yuan", kept.get(uid).getAsJsonObject("medicalRecord").get("patientName").getAsString());
        assertEquals("1", MedicalRecordDao.getInstance().findUploadStatus(uid));

        MedicalRecordDao.getInstance().hardDelete(uid);   // the record is gone on this device
        assertNull(MedicalRecordDao.getInstance().findMedicalRecord(uid));
        sync(main);
        for (int i = 0; i < 20 && MedicalRecordDao.getInstance().findMedicalRecord(uid) == null; i++) {
            idle();
        }
        assertEquals("Gao Yuan", MedicalRecordDao.getInstance().findMedicalRecord(uid).getPatientName());
    }

    @Test
    public void aRecordSharedByAPeerComesDownWithTheSync() throws Exception {
        signIn();
        StandInApplication.server.<JsonObject>store("record-sync").put("shared-1", com.google.gson.JsonParser.parseString(
                "{medicalRecord:{uid:'shared-1',userId:'2002',patientName:'Qin Fang',status:'1',ver:'2'}}").getAsJsonObject());
        StandInApplication.server.<com.google.gson.JsonArray>store("record-holders").put("shared-1",
                com.google.gson.JsonParser.parseString("[1001]").getAsJsonArray());   // the peer invited this doctor
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        sync(main);
        for (int i = 0; i < 20 && MedicalRecordDao.getInstance().findMedicalRecord("shared-1") == null; i++) {
            idle();
        }
        assertEquals("Qin Fang", MedicalRecordDao.getInstance().findMedicalRecord("shared-1").getPatientName());
    }

    @Test
    public void aRecordsPictureComesDownWithTheRecord() throws Exception {
        signIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StandInApplication.server.<byte[]>store("oss-files").put("medical/77/scan.png", png.toByteArray());   // uploaded from another device
        StandInApplication.server.<JsonObject>store("record-sync").put("synced-1", com.google.gson.JsonParser.parseString(
                "{medicalRecord:{uid:'synced-1',userId:'1001',patientName:'Lu Ping',status:'1',ver:'2'},"
                        + "affixs:[{uid:'affix-9',medicalRecordUID:'synced-1',userID:'1001',fileType:'image',"
                        + "filePath:'medical/77/scan.png',status:'1'}]}").getAsJsonObject());
        File thumbnail = new File(IOUtils.getExternalDirForRecord(), "c_scan.png");   // the picture as the list shows it
        thumbnail.delete();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        sync(main);
        for (int i = 0; i < 20 && !thumbnail.exists(); i++) {
            idle();
        }
        assertEquals("Lu Ping", MedicalRecordDao.getInstance().findMedicalRecord("synced-1").getPatientName());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(thumbnail.toPath()));
    }

    @Test
    public void aSyncedRecordIsFiledUnderItsDiagnosisPinyinHeadLetter() throws Exception {
        signIn();
        StandInApplication.server.<JsonObject>store("record-sync").put("rec-d", com.google.gson.JsonParser.parseString(
                "{medicalRecord:{uid:'rec-d',userId:'1001',patientName:'Su Min',status:'1',ver:'2'},"
                        + "diagnosis:[{uid:'diag-1',medicalRecordUID:'rec-d',diagnosis:'高血压',status:'1'}]}").getAsJsonObject());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        sync(main);
        for (int i = 0; i < 20 && MedicalRecordDao.getInstance().findMedicalRecord("rec-d") == null; i++) {
            idle();
        }
        idle();
        // the list's diagnosis letters count it under G, as when the diagnosis screen saves it
        assertEquals(1, MedicalRecordDao.getInstance().countByCategory(IndexListUtil.COLUMN_DIAGNOSE, "G", null));
    }

    @Test
    public void aReminderDeletedOnTheServerNoLongerRingsAfterTheSync() throws Exception {
        signIn();
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
        JsonObject record = com.google.gson.JsonParser.parseString("{medicalRecord:{uid:'rec-r',userId:'1001',patientName:'He Jing',"
                + "status:'1',ver:'2',uploadStatus:'1'},reminds:[{uid:'remind-9',userId:'1001',remindTimes:'3',"
                + "remindContent:'check labs',remindDateTime:'" + tomorrow + " 09:00:00',remindInterval:'Once',status:'1',"
                + "remindItemId:'rec-r',uploadStatus:'1'}]}").getAsJsonObject();
        StandInApplication.server.<JsonObject>store("record-sync").put("rec-r", record);
        // the sync's alarms go through the app that the repositories kept: the first test's that synced
        ReflectionHelpers.setField(MedicalRecordRepositories.getInstance(), "context", RuntimeEnvironment.getApplication());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        sync(main);
        for (int i = 0; i < 20 && MedicalRecordDao.getInstance().findMedicalRecord("rec-r") == null; i++) {
            idle();
        }
        idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, reminderAlarms(alarms));

        record.getAsJsonObject("medicalRecord").addProperty("ver", "3");   // deleted on another device
        record.getAsJsonArray("reminds").get(0).getAsJsonObject().addProperty("status", "0");
        sync(main);
        for (int i = 0; i < 20 && !"3".equals(MedicalRecordDao.getInstance().findVer("rec-r")); i++) {
            idle();
        }
        idle();
        assertEquals("3", MedicalRecordDao.getInstance().findVer("rec-r"));
        assertTrue(UserRemindsDao.getInstance().findUnDeletedRemind("rec-r").isEmpty());
        assertEquals(0, reminderAlarms(alarms));
    }

    /** The scheduled alarms of the reminder "check labs" of record rec-r (their action: times,record,content). */
    private static int reminderAlarms(ShadowAlarmManager alarms) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && "3,rec-r,check labs".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                count++;
            }
        }
        return count;
    }
}
