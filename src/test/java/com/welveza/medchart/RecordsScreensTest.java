package com.welveza.medchart;

import static com.drarorel.dossier.ShownScreens.open;
import static com.drarorel.dossier.ShownScreens.sent;
import static com.drarorel.dossier.ShownScreens.text;
import static com.drarorel.dossier.ShownScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.NotificationActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.InviteCooperationActivity;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTagActivity;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SelectFormActivity;
import com.drarorel.dossier.medicalrecord.activity.main.WhatIsCooperationActivity;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.usercenter.UserInfoActivity;
import com.drarorel.dossier.medicalrecord.usercenter.UserInfoItemListener;
import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.detail.share.MedicalRecordDetailShareActivity;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.welveza.medchart.medtag.MedicalRecordQueryResultActivity;
import com.welveza.medchart.medtag.TagSelectActivity;
import com.welveza.medchart.patientnote.EditNoteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The records screens open as their callers start them, with a saved record where they take one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class RecordsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void saveRecord() {
        UserDataBaseUpdateTool.changeUserDatabase();   // DAOs on this test's own database
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(SystemUtils.generateUUID());
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
        MedicalRecordDao.getInstance().updateMedicalRecordStatus(record.getUid(), "1");
        uid = record.getUid();
    }

    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void recordPagesOpenOnTheRecord() throws Exception {
        Activity info = open(BaseInformationActivity.class, new Intent(app, BaseInformationActivity.class)
                .putExtra("uid", uid).putExtra("createNew", false));
        assertTrue(texts(info).contains(app.getString(R.string.patient_detail_basic_information)));
        Activity diagnosis = open(DiagnosisActivity.class, new Intent(app, DiagnosisActivity.class).putExtra("uid", uid));
        assertTrue(texts(diagnosis).contains(app.getString(R.string.common_diagnose)));
        Activity form = open(SelectFormActivity.class, new Intent(app, SelectFormActivity.class)
                .putExtra(EditNoteActivity.EXTRA_KEY_MEDICAL_RECORD_ID, uid).putExtra(EditNoteActivity.EXTRA_KEY_NOTE_ID, "n1"));
        assertEquals(app.getString(R.string.select_form_title), text(form, R.id.back_title_title));
        Activity share = open(MedicalRecordDetailShareActivity.class,
                sent(c -> MedicalRecordDetailShareActivity.go(c, uid, false, "QQ")));
        assertTrue(texts(share).contains(app.getString(R.string.medical_record_detail_share_title)));
    }

    @Test
    public void tagsScreenOpensTheTagManager() throws Exception {
        TagSelectActivity tags = open(TagSelectActivity.class, new Intent(app, TagSelectActivity.class));
        assertTrue(texts(tags).contains(app.getString(R.string.common_tag)));

        tags.findViewById(R.id.back_title_right_text).performClick();
        ManageTagActivity manage = open(ManageTagActivity.class, shadowOf(tags).getNextStartedActivity());
        assertTrue(texts(manage).contains(app.getString(R.string.tag_size, 0)));
    }

    @Test
    public void allRecordsResultShowsTheQueryName() throws Exception {
        Intent intent = new Intent(app, MedicalRecordQueryResultActivity.class)
                .putStringArrayListExtra(MedicalRecordQueryResultActivity.TAG_ID_SELECT, (ArrayList<String>) null)
                .putExtra(MedicalRecordQueryResultActivity.TAG_NAME_SELECT, "All records")
                .putExtra(MedicalRecordQueryResultActivity.MEDICALRECORD_COUNT, 1);
        Activity result = open(MedicalRecordQueryResultActivity.class, intent);
        assertTrue(text(result, R.id.tag_names).contains("All records"));
    }

    @Test
    public void remindersAndNoticesShowTheirListsInTheirContainers() throws Exception {
        Activity remind = open(RemindActivity.class, new Intent(app, RemindActivity.class));
        assertTrue(((ViewGroup) remind.findViewById(R.id.framelayout)).getChildCount() > 0);
        Activity notices = open(NotificationActivity.class, sent(c -> NotificationActivity.start(c)));
        assertTrue(((ViewGroup) notices.findViewById(R.id.framelayout)).getChildCount() > 0);
    }

    @Test
    public void cooperationWithNoHoldersShowsWhatCooperationIs() throws Exception {
        Activity invite = open(InviteCooperationActivity.class, new Intent(app, InviteCooperationActivity.class)
                .putExtra("MedicalRecordUID", uid).putExtra("source_page", "MedicalRecordDetailActivity"));
        View what = invite.findViewById(R.id.what_is_cooperation_text);
        assertTrue(what.isShown());
        what.performClick();
        assertEquals(WhatIsCooperationActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishedCollectedAndHistoryPagesHaveTheirTitles() throws Exception {
        Activity info = open(UserInfoActivity.class, sent(c -> UserInfoActivity.getStartIntent(c, 0, new UserInfoItemListener())));
        ViewPager pager = info.findViewById(R.id.userInfo_viewpager);
        String[] titles = app.getResources().getStringArray(R.array.user_info_list);
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertFalse(info.isFinishing());
    }
}
