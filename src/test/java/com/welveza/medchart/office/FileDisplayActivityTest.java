package com.welveza.medchart.office;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord_Affix;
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

/** A document attachment of a note, opened from the record page in the system's viewer. */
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
        attachToNewNote(uid, pdf);   // as a note saved with a document attachment

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");   // as the list's gotoDetails
        MedicalRecordDetailActivity page = next(main, MedicalRecordDetailActivity.class).get();
        android.widget.ListView notes = page.findViewById(R.id.note_list);
        View title = null;
        for (int i = 0; i < notes.getAdapter().getCount() && title == null; i++) {   // the note rows as the list lays them out
            title = find(notes.getAdapter().getView(i, null, notes), R.id.attachment_form_name);
        }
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

    private static void attachToNewNote(String recordUid, File file) {
        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setUid("affix-1");
        affix.setMedicalrecorduid(recordUid);
        affix.setFiletype("pdf");
        affix.setFiletitle("Lab report");
        affix.setFilepath(file.getAbsolutePath());
        affix.setFilesize(String.valueOf(file.length()));
        affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        affix.setStatus("1");
        affix.setUploadstatus("0");
        affix.setAttachmentuploadstatus("0");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);
        EventAttachR relation = new EventAttachR();
        relation.setMedicalrecorduid(recordUid);
        relation.setEventuid("note-1");
        relation.setAttachuid("affix-1");
        relation.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(relation);
        ChartTimeline note = new ChartTimeline();
        note.setUid("note-1");
        note.setMedicalrecorduid(recordUid);
        note.setItemcontent("labs");
        note.setItemdate(TimeUtil.getTimeYMD());
        note.setCreatetime(TimeUtil.gettimeYMDkkms());
        note.setUpdatetime(TimeUtil.gettimeYMDkkms());
        note.setEditstatus("0");
        note.setUploadstatus("0");
        note.setStatus("1");
        ChartTimelineDao.getInstance().insertChartTimeline(note);
    }

    private static View find(View view, int id) {
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
