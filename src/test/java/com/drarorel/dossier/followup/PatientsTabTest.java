package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.searchpatient.FollowupPatientSearchActivity;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.SearchItem;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The patients tab: the doctor's patients from the follow-up service, and what opens from it. */
public class PatientsTabTest extends FollowupJobsTestBase {

    @Test
    public void tabListsPatientsWithUnreadCountsAndATapOpensTheChat() throws Exception {
        patient("71", "Wang Fang", "rec-71", 3);
        patient("72", "Zhao Min", "rec-72", 0);
        patient("73", "Sun Li", null, 5);   // no record: counted in the banner, not listed
        MainTabActivity main = openPatientsTab();
        View tab = patientsView(main);
        RecyclerView list = tab.findViewById(R.id.patient_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        assertEquals(List.of("Wang Fang 3", "Zhao Min "), rows(list));
        pullToRefresh(main);   // the banner of patients without a record follows the loads after the first
        waitFor(() -> tab.findViewById(R.id.followup_no_record_patient_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab.findViewById(R.id.no_record_patient_number)).getText().toString());

        row(list, 0).performClick();
        FollowupChatActivity chat = started(main, FollowupChatActivity.class);
        assertEquals("71", chat.getIntent().<FollowupPatient>getParcelableExtra("patient").getId());
    }

    @Test
    public void searchFindsPatientsByRecordNameAndOtherContentAndOpensTheChat() throws Exception {
        record("rec-71", "Wang Fang");
        record("rec-72", "Zhao Min");
        server.<String>store("record-contents").put("rec-72", "takes insulin at night");
        patient("71", "Wang Fang", "rec-71", 0);
        patient("72", "Zhao Min", "rec-72", 0);
        MainTabActivity main = openPatientsTab();
        View tab = patientsView(main);
        RecyclerView list = tab.findViewById(R.id.patient_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        waitFor(() -> FollowupDao.getInstance().loadAllPatients().size() == 2);   // the tab keeps them

        tab.findViewById(R.id.search_bar).performClick();
        FollowupPatientSearchActivity search = started(main, FollowupPatientSearchActivity.class);
        EditText box = search.findViewById(R.id.search_top_bar_editText);
        ListView found = search.findViewById(R.id.search_patient_list);
        box.setText("insulin");
        waitFor(() -> found.getAdapter().getCount() == 2);   // the "other content" group and its patient
        assertEquals("Zhao Min", ((SearchItem) found.getAdapter().getItem(1)).getFollowupPatient().getPatientName());

        box.setText("Wang");
        waitFor(() -> "Wang Fang".equals(((SearchItem) found.getAdapter().getItem(1)).getFollowupPatient().getPatientName()));
        found.performItemClick(found.getAdapter().getView(1, null, found), 1, 1);
        FollowupChatActivity chat = started(search, FollowupChatActivity.class);
        assertEquals("71", chat.getIntent().<FollowupPatient>getParcelableExtra("patient").getId());

        box.setText("Nobody");
        waitFor(() -> search.findViewById(R.id.followup_search_patient_default).getVisibility() == View.VISIBLE);
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void patientWithoutRecordIsListedAndDeletedFromTheService() throws Exception {
        patient("73", "Sun Li", null, 0);
        patient("74", "Qian Yu", null, 0);
        MainTabActivity main = openPatientsTab();
        pullToRefresh(main);
        waitFor(() -> FollowupDao.getInstance().loadNoRecordPatients().size() == 2);
        FollowupNoRecordPatientActivity.goNoRecordPatientActivity(main, "PatientsFragment");   // the banner's click
        FollowupNoRecordPatientActivity noRecord = started(main, FollowupNoRecordPatientActivity.class);
        RecyclerView list = noRecord.findViewById(R.id.no_record_patient_recycle_view);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.no_record_patient_item_layout).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("74"), new ArrayList<>(server.store("followup-patients").keySet()));
    }

    @Test
    public void patientWithoutRecordIsLinkedToAFoundRecord() throws Exception {
        patient("73", "Sun Li", null, 0);
        MainTabActivity main = openPatientsTab();
        pullToRefresh(main);
        waitFor(() -> FollowupDao.getInstance().loadNoRecordPatients().size() == 1);
        record("rec-73", "Sun Li");
        FollowupNoRecordPatientActivity.goNoRecordPatientActivity(main, "PatientsFragment");
        FollowupNoRecordPatientActivity noRecord = started(main, FollowupNoRecordPatientActivity.class);
        RecyclerView list = noRecord.findViewById(R.id.no_record_patient_recycle_view);
        row(list, 0).findViewById(R.id.no_record_patient_item_layout).performClick();
        Intent opened = shadowOf(noRecord).peekNextStartedActivityForResult().intent;
        LinkRecordActivity link = started(noRecord, LinkRecordActivity.class);
        ((EditText) link.findViewById(R.id.search_editText)).setText("Sun");
        ListView found = link.findViewById(R.id.search_list);
        waitFor(() -> found.getAdapter().getCount() > 0);
        int at = 0;
        while (((SearchItem) found.getAdapter().getItem(at)).getType() != 4000) {
            at++;
        }
        found.performItemClick(found.getAdapter().getView(at, null, found), at, at);

        waitFor(link::isFinishing);
        assertEquals("rec-73", server.<JsonObject>store("followup-patients").get("73").get("medicalRecordUID").getAsString());
        shadowOf(noRecord).receiveResult(opened, Activity.RESULT_OK, shadowOf(link).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void tagDialogOpensThePatientsWhoseRecordsHaveNoTagAndOneOpensTheChat() throws Exception {
        // seeded first: every list the tab asks for is the same (each answer replaces the kept list)
        record("rec-75", "Zhou Jie");
        patient("75", "Zhou Jie", "rec-75", 0);
        patient("76", "Wu Tao", "rec-elsewhere", 0);   // its record isn't on this device
        MainTabActivity main = openPatientsTab();
        View tab = patientsView(main);
        RecyclerView list = tab.findViewById(R.id.patient_list);
        pullToRefresh(main);
        waitFor(() -> FollowupDao.getInstance().loadAllPatients().size() == 2);

        tab.findViewById(R.id.back_title_back).performClick();   // the tags button of the top bar
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup systemTags = dialog.findViewById(R.id.index_system_tag_layout);
        waitFor(() -> systemTags.getChildCount() == 1);   // "patients without a tag"
        systemTags.getChildAt(0).performClick();
        dialog.findViewById(R.id.tag_ok).performClick();
        FollowupTagActivity byTag = started(main, FollowupTagActivity.class);
        ListView patients = byTag.findViewById(R.id.followup_tag_patient_list);
        waitFor(() -> patients.getAdapter().getCount() == 2);   // the header and Zhou Jie
        assertEquals("Zhou Jie", ((FollowupPatient) patients.getAdapter().getItem(1)).getPatientName());

        patients.performItemClick(patients.getAdapter().getView(1, null, patients), 1, 1);
        FollowupChatActivity chat = started(byTag, FollowupChatActivity.class);
        assertEquals("75", chat.getIntent().<FollowupPatient>getParcelableExtra("patient").getId());
    }

    /** A record of the doctor's on the device, synced to the service. */
    static void record(String uid, String patientName) {
        MedicalRecord record = MedicalRecord.newMedicalRecordWithUid(uid);
        record.setPatientName(patientName);
        record.setUserID("1001");
        record.setUploadStatus("1");
        MedicalRecordDao.getInstance().insertMedicalRecord(record);
    }

    /** Name and unread badge of each row as the list draws it. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView badge = row.findViewById(R.id.patient_no_read_msg_count);
            rows.add(((TextView) row.findViewById(R.id.patient_name)).getText() + " "
                    + (badge.getVisibility() == View.VISIBLE ? badge.getText() : ""));
        }
        return rows;
    }

    /** The row of position i, made and bound by the list's adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }
}
