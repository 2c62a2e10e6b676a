package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationActivity;
import com.drarorel.dossier.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.drarorel.dossier.followup.manage.SelectGroupSendPatientActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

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
}
