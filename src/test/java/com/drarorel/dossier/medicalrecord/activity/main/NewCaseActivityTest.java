package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.timeview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The older record entry: a new record, its patient details, a template field's value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class NewCaseActivityTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the old records list starts it: an empty uid and the title. */
    private static ActivityController<NewCaseActivity> newCase(String uid) {
        Intent intent = new Intent().putExtra("uid", uid).putExtra("newm", "新建病历");
        return Robolectric.buildActivity(NewCaseActivity.class, intent).setup();
    }

    @Test
    public void backSavesEnteredRecordAndEmptyFormSavesNothing() {
        int before = MedicalRecordDao.getInstance().getCountNotLogin();
        NewCaseActivity empty = newCase("").get();
        empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(empty.isFinishing());
        assertEquals(before, MedicalRecordDao.getInstance().getCountNotLogin());

        NewCaseActivity activity = newCase("").get();
        assertEquals("新建病历", ((TextView) activity.findViewById(R.id.newcase_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.newcase_patientname)).setText("张三");
        ((EditText) activity.findViewById(R.id.newcase_casecode)).setText("A100");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(before + 1, MedicalRecordDao.getInstance().getCountNotLogin());
    }

    @Test
    public void recordMadeHereIsListedOnTheMainTabsRecords() throws Exception {
        NewCaseActivity entry = newCase("").get();
        ((EditText) entry.findViewById(R.id.newcase_patientname)).setText("周七");
        entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.medical_records_list2);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {   // the first page, read off the main thread
            com.drarorel.dossier.RecordJobs.idle();
        }
        assertEquals("周七", ((TextView) list.getChildAt(0).findViewById(R.id.item_patient_name)).getText().toString());
    }

    @Test
    public void storedRecordIsShownAndPatientDetailsEditIt() {
        NewCaseActivity first = newCase("").get();
        ((EditText) first.findViewById(R.id.newcase_patientname)).setText("李四");
        first.findViewById(R.id.newcase_sex).performClick();   // the sex wheel: second entry, confirm
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.dp_01)).setCurrentItem(1);
        picker.findViewById(R.id.btn_datetime_sure).performClick();
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MedicalRecord stored = MedicalRecordDao.getInstance().searchByPatientName("李四", UserSystemUtil.getCurrentUserId()).get(0);
        ActivityController<NewCaseActivity> edit = newCase(stored.getUid());
        assertEquals("李四", ((EditText) edit.get().findViewById(R.id.newcase_patientname)).getText().toString());
        assertEquals("女", stored.getGender());
        assertEquals("女", ((TextView) edit.get().findViewById(R.id.newcase_sex)).getText().toString());

        // the more menu's second row opens the patient details as the builder starts them
        edit.get().findViewById(R.id.newcase_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.lv_more);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent details = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(PatientInforActivity.class.getName(), details.getComponent().getClassName());

        PatientInforActivity patient = Robolectric.buildActivity(PatientInforActivity.class, details).setup().get();
        ((EditText) patient.findViewById(R.id.ed_patientName)).setText("李四四");
        ((EditText) patient.findViewById(R.id.ed_mobile)).setText("13800000000");
        patient.gobackSave();
        assertTrue(patient.isFinishing());
        MedicalRecord updated = MedicalRecordDao.getInstance().findMedicalRecord(stored.getUid());
        assertEquals("李四四", updated.getPatientName());
        assertEquals("13800000000", updated.getCell());

        // back on the record, its resume reloads what the details saved
        edit.pause().resume();
        idle();
        assertEquals("李四四", ((EditText) edit.get().findViewById(R.id.newcase_patientname)).getText().toString());
    }

    @Test
    public void patientDetailsShowAndSaveTheIdentityNumber() {
        NewCaseActivity first = newCase("").get();
        ((EditText) first.findViewById(R.id.newcase_patientname)).setText("王五");
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MedicalRecord stored = MedicalRecordDao.getInstance().searchByPatientName("王五", UserSystemUtil.getCurrentUserId()).get(0);
        stored.setIDCardNumber("110101199001011234");
        Intent details = new Intent().putExtra("info", stored).putExtra("uid", stored.getUid());   // as the builder starts it

        PatientInforActivity patient = Robolectric.buildActivity(PatientInforActivity.class, details).setup().get();
        EditText identity = patient.findViewById(R.id.ed_identity);
        assertEquals("110101199001011234", identity.getText().toString());
        identity.setText("11010119900101123X");
        patient.gobackSave();
        assertEquals("11010119900101123X", MedicalRecordDao.getInstance().findMedicalRecord(stored.getUid()).getIDCardNumber());
    }

    @Test
    public void templateFieldValueIsSavedOnlyWhenEdited() {
        Intent intent = new Intent().putExtra(TemplateBaseinfoActivity.FIELD_VALUE, "")
                .putExtra(TemplateBaseinfoActivity.FIELD_UID, "field-1")
                .putExtra(TemplateBaseinfoActivity.MEDICAL_RECORD_UID, "record-1")
                .putExtra(TemplateBaseinfoActivity.FIELD_NAME, "既往史")
                .putExtra(TemplateBaseinfoActivity.FIELD_USER_ID, 0);
        TemplateBaseinfoActivity unchanged = Robolectric.buildActivity(TemplateBaseinfoActivity.class, intent).setup().get();
        unchanged.findViewById(R.id.edit_save).performClick();
        assertTrue(unchanged.isFinishing());
        assertEquals(0, shadowOf(unchanged).getResultCode());

        TemplateBaseinfoActivity activity = Robolectric.buildActivity(TemplateBaseinfoActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.template_baseinfo_edittext)).setText("高血压");
        activity.findViewById(R.id.edit_save).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals("高血压", shadowOf(activity).getResultIntent().getStringExtra("fieldvalue"));
        List<UserTemplateFieldValue> values = UserTemplateFieldValueDao.getInstance().getTemplateValues("record-1", 0);
        assertEquals("高血压", values.get(0).getTemplateFieldValue());
    }

    @Test
    public void templateValuesThatCannotBeWrittenAreReportedUnsaved() {
        UserTemplateFieldValue value = new UserTemplateFieldValue();
        value.setTemplateFieldUid("field-1");
        value.setMedicalRecordUid("record-1");
        value.setChartTimelineUid("note-1");
        value.setTemplateFieldValue("高血压");
        UserTemplateFieldValueDao dao = UserTemplateFieldValueDao.getInstance();
        assertTrue(dao.saveOrUpdateFieldValue(Collections.singletonList(value)));
        SQLiteDatabase db = DossierBaseHelper.getDossierBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String write : new String[] {"INSERT", "UPDATE"}) {   // the disk is full from here on
            db.execSQL("CREATE TRIGGER full_" + write + " BEFORE " + write + " ON user_templatevalues BEGIN SELECT RAISE(ABORT, 'full'); END");
        }
        value.setTemplateFieldValue("糖尿病");
        assertFalse(dao.saveOrUpdateFieldValue(Collections.singletonList(value)));   // an update
        value.setChartTimelineUid("note-2");
        assertFalse(dao.saveOrUpdateChartTimelineFieldValue(Collections.singletonList(value)));   // an insert
        assertEquals("高血压", dao.getTemplateKeyValuePairs("record-1").get("field-1"));
    }

    @Test
    public void otherInformationIsKeptAsTypedAndBackWantsAValidCell() {
        Intent intent = new Intent().putExtra("uid", "other-1").putExtra("groupname", "");
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        ((EditText) other.findViewById(R.id.contactPersonName)).setText("王五");
        ((EditText) other.findViewById(R.id.cell)).setText("12345");
        assertEquals("王五", MedicalRecordDao.getInstance().findMedicalRecord("other-1").getContactPersonName());
        other.findViewById(R.id.back_title_back).performClick();
        assertFalse(other.isFinishing());

        ((EditText) other.findViewById(R.id.cell)).setText("13800000000");
        other.findViewById(R.id.back_title_back).performClick();
        assertTrue(other.isFinishing());
        MedicalRecord result = shadowOf(other).getResultIntent().getParcelableExtra("othermedicalRecord");
        assertEquals("13800000000", result.getCell());
        assertEquals("13800000000", MedicalRecordDao.getInstance().findMedicalRecord("other-1").getCell());
    }

    @Test
    public void groupPickedOnTheFormIsSavedWithTheRecord() {
        MedicalRecord_Group follow = new MedicalRecord_Group();
        follow.setUid("group-1");
        follow.setGroupname("随访组");
        follow.setUserid(UserSystemUtil.getCurrentUserId());
        follow.setStatus("1");
        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(follow);
        NewCaseActivity first = newCase("").get();
        ((EditText) first.findViewById(R.id.newcase_patientname)).setText("赵六");
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String uid = MedicalRecordDao.getInstance().searchByPatientName("赵六", UserSystemUtil.getCurrentUserId()).get(0).getUid();

        NewCaseActivity edit = newCase(uid).get();
        TextView group = edit.findViewById(R.id.newcase_group);
        group.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView rows = popup.getContentView().findViewById(R.id.pplistview);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals("随访组", group.getText().toString());
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("group-1", MedicalRecordDao.getInstance().findMedicalRecord(uid).getGroupid());
    }
}
