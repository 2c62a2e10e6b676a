package com.welveza.medchart.office;

import static com.drarorel.dossier.RecordJobs.attachToNewNote;
import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.inNotes;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

/** A document attachment of a note, opened from the record page in the system's viewer; fetched first when it is not on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class FileDisplayActivityTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void recordPageOpensTheNotesDocument() throws Exception {
        String uid = saveRecord("Tang Jie");
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lab-report.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4 lab report".getBytes("UTF-8"));
        }
        MedicalRecord_Affix affix = new MedicalRecord_Affix();   // as a note saved with a document attachment
        affix.setFiletype("pdf");
        affix.setFiletitle("Lab report");
        affix.setFilepath(pdf.getAbsolutePath());
        affix.setFilesize(String.valueOf(pdf.length()));
        attachToNewNote(uid, affix);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        View title = inNotes(page, R.id.attachment_form_name);
        assertNotNull("the note shows its document", title);
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        title.performClick();
        FileDisplayActivity display = next(page, FileDisplayActivity.class).get();
        idle();
        Intent viewer = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(pdf.getAbsolutePath(), viewer.getData().getPath());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void aDocumentThatIsNotOnTheDeviceIsFetchedThroughTheStorageRedirect() throws Exception {
        String uid = saveRecord("Tang Jie");
        byte[] pdf = "%PDF-1.4 consent".getBytes("UTF-8");
        Map<String, byte[]> storage = StandInApplication.server.store("oss-files");
        storage.put("medical/78/consent.pdf", pdf);   // uploaded from another device
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setFiletype("pdf");
        affix.setFiletitle("Consent");
        affix.setFilepath("medical/78/consent.pdf");   // the storage path that the record keeps after its upload
        attachToNewNote(uid, affix);
        File local = new File(IOUtils.getExternalDirForRecord(), "consent.pdf");
        local.delete();

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        View title = inNotes(page, R.id.attachment_form_name);
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        title.performClick();
        FileDisplayActivity display = next(page, FileDisplayActivity.class).get();
        Intent viewer = null;
        for (int i = 0; i < 20 && viewer == null; i++) {   // fetched off the main thread
            idle();
            viewer = shadowOf(display).getNextStartedActivity();
        }
        assertEquals(local.getAbsolutePath(), viewer.getData().getPath());
        assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
        storage.remove("medical/78/consent.pdf");
    }
}
