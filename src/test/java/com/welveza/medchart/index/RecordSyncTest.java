package com.welveza.medchart.index;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static com.drarorel.dossier.RecordJobs.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
}
