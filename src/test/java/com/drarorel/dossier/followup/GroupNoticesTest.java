package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationActivity;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.manage.SelectGroupSendPatientActivity;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TagDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Group notices from the patients tab: choose patients, send, and the history of what was sent. */
public class GroupNoticesTest extends FollowupJobsTestBase {

    @Test
    public void noticeSentToChosenPatientsReachesTheirChatsAndShowsInTheHistory() throws Exception {
        patient("81", "Wang Fang", "rec-81", 0);
        patient("82", "Zhao Min", "rec-82", 0);
        patient("83", "Sun Li", "rec-83", 0);
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.group_send_message).performClick();
        FollowupGroupNotificationHistoryActivity history = started(main, FollowupGroupNotificationHistoryActivity.class);
        assertEquals(View.VISIBLE, history.findViewById(R.id.group_notification_default_area).getVisibility());

        history.findViewById(R.id.followup_group_sending_new).performClick();
        SelectGroupSendPatientActivity select = started(history, SelectGroupSendPatientActivity.class);
        ListView patients = select.findViewById(R.id.group_send_patients);
        waitFor(() -> patients.getAdapter().getCount() == 3);
        patients.performItemClick(patients.getAdapter().getView(0, null, patients), 0, 0);
        patients.performItemClick(patients.getAdapter().getView(2, null, patients), 2, 2);
        select.findViewById(R.id.next).performClick();
        FollowupGroupNotificationActivity notice = started(select, FollowupGroupNotificationActivity.class);
        ((EditText) notice.findViewById(R.id.followup_group_sending_editContent)).setText("Clinic closed on Monday");
        notice.findViewById(R.id.followup_group_sending_btnSend).performClick();

        waitFor(notice::isFinishing);
        List<String> reached = new ArrayList<>();
        for (JsonObject m : server.<JsonObject>store("followup-messages").values()) {
            assertTrue(m.get("content").getAsString().contains("Clinic closed on Monday"));
            reached.add(m.get("patientGroupId").getAsString());
        }
        assertEquals(List.of("81", "83"), reached);
        FollowupGroupNotificationHistoryActivity after = started(notice, FollowupGroupNotificationHistoryActivity.class);
        ListView sent = after.findViewById(R.id.group_notification_list);
        waitFor(() -> sent.getAdapter().getCount() == 1);
    }

    @Test
    public void chosenTagsChipTappedWhileTheTagsLoadUnchoosesIt() throws Exception {
        PatientsTabTest.record("rec-81", "Wang Fang");
        PatientsTabTest.record("rec-82", "Zhao Min");
        patient("81", "Wang Fang", "rec-81", 0);
        patient("82", "Zhao Min", "rec-82", 0);
        MedicalRecord_Group diabetes = new MedicalRecord_Group();
        diabetes.setUid("tag-dm");
        diabetes.setUserid(UserSystemUtil.getCurrentUserId());
        diabetes.setGroupname("糖尿病");
        diabetes.setPriority("1");
        diabetes.setStatus("1");
        MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(diabetes);
        GroupRelationShipDao.getInstance().updateRelationship("rec-81", new String[] {"tag-dm"}, UserSystemUtil.getCurrentUserId());
        MainTabActivity main = openPatientsTab();
        patientsView(main).findViewById(R.id.group_send_message).performClick();
        FollowupGroupNotificationHistoryActivity history = started(main, FollowupGroupNotificationHistoryActivity.class);
        history.findViewById(R.id.followup_group_sending_new).performClick();
        SelectGroupSendPatientActivity select = started(history, SelectGroupSendPatientActivity.class);
        ListView patients = select.findViewById(R.id.group_send_patients);
        TextView title = select.findViewById(R.id.list_title_name);
        waitFor(() -> patients.getAdapter().getCount() == 2);
        List<Runnable> tagLoad = new ArrayList<>();

        // the tags load only after the chosen tag's chip is tapped away
        chooseDiabetes(select);
        waitFor(() -> patients.getAdapter().getCount() == 1);
        ShadowPausedAsyncTask.overrideExecutor(tagLoad::add);
        Dialog dialog = openTags(select);
        ((ViewGroup) dialog.findViewById(R.id.index_taglayout_selected)).getChildAt(0).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        tagLoad.forEach(Runnable::run);
        idle();
        dialog.findViewById(R.id.tag_ok).performClick();
        waitFor(() -> patients.getAdapter().getCount() == 2);
        assertEquals("全部患者", title.getText().toString());

        // the tags have loaded but are not shown yet when the chip is tapped away
        tagLoad.clear();
        chooseDiabetes(select);
        waitFor(() -> patients.getAdapter().getCount() == 1);
        ShadowPausedAsyncTask.overrideExecutor(tagLoad::add);
        dialog = openTags(select);
        ShadowPausedAsyncTask.overrideExecutor(null);
        tagLoad.forEach(Runnable::run);
        ((ViewGroup) dialog.findViewById(R.id.index_taglayout_selected)).getChildAt(0).performClick();
        idle();
        dialog.findViewById(R.id.tag_ok).performClick();
        waitFor(() -> patients.getAdapter().getCount() == 2);
        assertEquals("全部患者", title.getText().toString());
    }

    @Test
    public void imageOfANoticeOpenedAgainKeepsItsPictureWhenTheEarlierViewerCloses() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowupImageFullViewActivity.class)
                .putExtra(FollowupImageFullViewActivity.IMAGE_PATH, "file://" + photo.getPath());
        ActivityController<FollowupImageFullViewActivity> first =
                Robolectric.buildActivity(FollowupImageFullViewActivity.class, intent).setup();
        waitFor(() -> first.get().findViewById(R.id.image_full_view_placeholder).getVisibility() == View.GONE);
        FollowupImageFullViewActivity again = open(FollowupImageFullViewActivity.class, intent);
        waitFor(() -> again.findViewById(R.id.image_full_view_placeholder).getVisibility() == View.GONE);

        first.pause().stop().destroy();

        ImageView image = again.findViewById(R.id.image_full_view);
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }

    /** The tag dialog of the screen's header, as a tap opens it. */
    private static Dialog openTags(SelectGroupSendPatientActivity select) {
        select.findViewById(R.id.header_group).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TagDialog);
        return dialog;
    }

    /** Chooses the one tag of the doctor's in the tag dialog. */
    private static void chooseDiabetes(SelectGroupSendPatientActivity select) throws Exception {
        Dialog dialog = openTags(select);
        ViewGroup tags = dialog.findViewById(R.id.index_custom_tag_layout);
        waitFor(() -> tags.getChildCount() == 1);
        tags.getChildAt(0).performClick();
        dialog.findViewById(R.id.tag_ok).performClick();
    }
}
