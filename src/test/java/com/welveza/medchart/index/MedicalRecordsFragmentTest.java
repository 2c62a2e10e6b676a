package com.welveza.medchart.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.google.android.material.textfield.TextInputLayout;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The records list of the main tabs: creating a record, and the trial's limit on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MedicalRecordsFragmentTest {

    @Test
    public void addButtonCreatesRecordWithNoteAndListShowsIt() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.medical_records_list2);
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

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
