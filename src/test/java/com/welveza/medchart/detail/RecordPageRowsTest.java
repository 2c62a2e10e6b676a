package com.welveza.medchart.detail;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.floatinglabeledittext.FloatingLabelEditText;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.diagnosis.DiagnosisActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The record page's rows: base information and diagnoses, each saved and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class RecordPageRowsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void baseInformationIsSavedAndShownAgain() throws Exception {
        String uid = saveRecord("Sun Li");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        BaseInformationActivity info = openRow(main, uid, R.id.basic_info_layout, BaseInformationActivity.class);
        ((FloatingLabelEditText) info.findViewById(R.id.edit)).setInputWidgetText("cough for a week");
        info.findViewById(R.id.back_title_right_submit_text).performClick();   // save
        idle();
        assertTrue(info.isFinishing());
        assertEquals("cough for a week", MedicalRecordDao.getInstance().findMedicalRecord(uid).getBasicInformation());

        BaseInformationActivity again = openRow(main, uid, R.id.basic_info_layout, BaseInformationActivity.class);
        assertEquals("cough for a week",
                ((FloatingLabelEditText) again.findViewById(R.id.edit)).getInputWidgetText().toString());
    }

    @Test
    public void backAfterTypingAsksAndTheAnswerSaveKeepsTheText() throws Exception {
        String uid = saveRecord("Sun Li");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        BaseInformationActivity info = openRow(main, uid, R.id.basic_info_layout, BaseInformationActivity.class);
        ((FloatingLabelEditText) info.findViewById(R.id.edit)).setInputWidgetText("fever since Monday");
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the screen stays while it asks whether to save", info.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();   // save
        idle();
        assertTrue(info.isFinishing());
        assertEquals("fever since Monday", MedicalRecordDao.getInstance().findMedicalRecord(uid).getBasicInformation());
    }

    @Test
    public void diagnosesAreAddedAndRemoved() throws Exception {
        String uid = saveRecord("Zhou Yu");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DiagnosisActivity diagnosis = openRow(main, uid, R.id.diagnose_layout, DiagnosisActivity.class);
        for (String name : new String[] {"hypertension", "diabetes"}) {
            ((EditText) diagnosis.findViewById(R.id.search_editText)).setText(name);
            idle();
            diagnosis.findViewById(R.id.select_tv).performClick();
        }
        ((TopBarView) diagnosis.findViewById(R.id.topbar)).getLeftLayout().performClick();   // back saves
        idle();
        assertTrue(diagnosis.isFinishing());
        assertEquals(2, MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid).size());
        assertEquals("H", MedicalRecordDao.getInstance().findMedicalRecord(uid).getDiagnosetag());   // the list's letter

        DiagnosisActivity again = openRow(main, uid, R.id.diagnose_layout, DiagnosisActivity.class);
        ListView shown = again.findViewById(R.id.select_diagnosislist);
        assertEquals(2, shown.getAdapter().getCount());
        again.onContextItemSelected(new RoboMenuItem(1) {   // the long press menu's "delete" on the first
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(shown, 0, 0);
            }
        });
        ((TopBarView) again.findViewById(R.id.topbar)).getLeftLayout().performClick();
        idle();
        assertEquals(1, MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid).size());
    }

    @Test
    public void backWithAnUnaddedDiagnosisAsksAndCancelStays() throws Exception {
        String uid = saveRecord("Zhou Yu");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DiagnosisActivity diagnosis = openRow(main, uid, R.id.diagnose_layout, DiagnosisActivity.class);
        EditText search = diagnosis.findViewById(R.id.search_editText);
        search.setText("asthma");
        idle();
        diagnosis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        diagnosis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();   // cancel
        assertFalse(diagnosis.isFinishing());
        assertEquals("asthma", search.getText().toString());
    }

    @Test
    public void backWithAnUnaddedDiagnosisDropsOnlyThatTextOnOk() throws Exception {
        String uid = saveRecord("Zhou Yu");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DiagnosisActivity diagnosis = openRow(main, uid, R.id.diagnose_layout, DiagnosisActivity.class);
        EditText search = diagnosis.findViewById(R.id.search_editText);
        search.setText("hypertension");
        idle();
        diagnosis.findViewById(R.id.select_tv).performClick();
        search.setText("asthma");
        idle();
        diagnosis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        diagnosis.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();   // give up the text
        idle();
        assertTrue(diagnosis.isFinishing());
        assertEquals(1, MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid).size());
        assertEquals("H", MedicalRecordDao.getInstance().findMedicalRecord(uid).getDiagnosetag());   // the list's letter
    }

    @Test
    public void aNotesTemplateFieldIsShownWithItsName() throws Exception {
        String uid = saveRecord("Qian Wei");
        ChartTimeline note = new ChartTimeline();
        note.setUid("note-bp");
        note.setMedicalrecorduid(uid);
        note.setItemdate(TimeUtil.getTimeYMD());
        note.setCreatetime(TimeUtil.gettimeYMDkkms());
        note.setUpdatetime(TimeUtil.gettimeYMDkkms());
        note.setStatus("1");
        ChartTimelineDao.getInstance().insertChartTimeline(note);
        UserTemplateField field = new UserTemplateField();   // a note field of the doctor's template
        field.setTemplateFieldUid("field-bp");
        field.setTemplateFieldName("Blood pressure");
        field.setTemplateFieldParentID(3);
        field.setTemplateFieldUseableStatus(1);
        UserTemplateFieldsDao.getInstance().insertNew(Collections.singletonList(field));
        UserTemplateFieldValue value = new UserTemplateFieldValue();
        value.setTemplateFieldUid("field-bp");
        value.setMedicalRecordUid(uid);
        value.setChartTimelineUid("note-bp");
        value.setTemplateFieldValue("120/80");
        UserTemplateFieldValueDao.getInstance().saveOrUpdateChartTimelineFieldValue(Collections.singletonList(value));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        idle();
        ListView notes = page.findViewById(R.id.note_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < notes.getAdapter().getCount(); i++) {
            texts(notes.getAdapter().getView(i, null, notes), shown);
        }
        assertTrue(shown.toString(), shown.toString().contains("Blood pressure: 120/80"));
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the record's page from the list and taps one of its head rows. */
    private static <T extends android.app.Activity> T openRow(MainTabActivity main, String uid, int row, Class<T> type)
            throws Exception {
        MedicalRecordDetailActivity.go(main, uid, false, "病历列表页");   // as the list's gotoDetails
        MedicalRecordDetailActivity page = next(main, MedicalRecordDetailActivity.class).get();
        page.findViewById(row).performClick();
        return next(page, type).get();
    }
}
