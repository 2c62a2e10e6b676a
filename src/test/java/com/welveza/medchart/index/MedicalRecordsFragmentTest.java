package com.welveza.medchart.index;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.google.android.material.textfield.TextInputLayout;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** The records list of the main tabs: creating a record, and the trial's limit on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MedicalRecordsFragmentTest {

    /** The DAOs are singletons on the database of the Application that made them: each test has its own. */
    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void addButtonCreatesRecordWithNoteAndListShowsIt() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.medical_records_list2);
        View empty = ((View) list.getParent().getParent()).findViewById(R.id.empty_view);
        for (int i = 0; i < 50 && empty.getVisibility() != View.VISIBLE; i++) {   // the first page, read off the main thread
            idle();
        }
        idle();   // and the load-more that an empty page may start 200 ms later: its query would list the record made below
        idle();
        int before = list.getAdapter().getItemCount();

        main.findViewById(R.id.add_record_button).performClick();
        idle();
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MedicalRecordDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ActivityController<MedicalRecordDetailActivity> detail =
                Robolectric.buildActivity(MedicalRecordDetailActivity.class, detailIntent).setup();
        idle();

        detail.get().findViewById(R.id.add_note).performClick();
        Intent noteIntent = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), noteIntent.getComponent().getClassName());
        detail.pause();
        ActivityController<EditNoteActivity> note = Robolectric.buildActivity(EditNoteActivity.class, noteIntent).setup();
        TextInputLayout detailsLayout = null;
        for (int i = 0; i < 20 && detailsLayout == null; i++) {   // the list gets its header after a layout
            idle();
            detailsLayout = note.get().findViewById(R.id.course_details_layout);
        }
        EditText details = detailsLayout.getEditText();
        details.setText("fever three days");
        note.get().findViewById(R.id.back_title_right_submit_text).performClick();   // save
        idle();
        detail.resume();
        idle();
        detail.get().findViewById(R.id.back_title_back).performClick();
        idle();

        assertEquals(before + 1, MedicalRecordDao.getInstance().getCountNotLogin());
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void signedOutUserKeepsAtMostFiveRecordsSignedInHasNoLimit() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        for (int i = 0; i < 4; i++) {
            saveRecord();
        }
        main.findViewById(R.id.add_record_button).performClick();   // the 5th may still be made
        idle();
        assertEquals(MedicalRecordDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        saveRecord();

        main.findViewById(R.id.add_record_button).performClick();   // the 6th: the login dialog instead
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.login_dialog_content_reached_limit),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        main.findViewById(R.id.camera_button).performClick();   // the camera's new record too
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(5, MedicalRecordDao.getInstance().getCountNotLogin());

        signIn();
        main.findViewById(R.id.add_record_button).performClick();
        idle();
        assertEquals(MedicalRecordDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void saveRecord() {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(SystemUtils.generateUUID());
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus(record.getUid(), "1");
    }
}
