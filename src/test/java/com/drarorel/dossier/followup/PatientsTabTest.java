package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;

import org.junit.Test;

import java.lang.reflect.Field;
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
        // the banner of patients without a record follows the loads after the first (pull to refresh)
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> tab.findViewById(R.id.followup_no_record_patient_layout).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab.findViewById(R.id.no_record_patient_number)).getText().toString());

        row(list, 0).performClick();
        FollowupChatActivity chat = started(main, FollowupChatActivity.class);
        assertEquals("71", chat.getIntent().<com.drarorel.dossier.followup.domain.FollowupPatient>getParcelableExtra("patient").getId());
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
