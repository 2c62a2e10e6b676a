package com.drarorel.dossier.medicalrecord.activity.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The calendar tab of the reminder screen: a month calendar and, under it, the reminders of the
 * chosen day. A reminder opens its record.
 */
public class CalendarRemindFragment extends Fragment {

    private final List<User_Remind> reminds = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int year;
    private int month;
    private int day;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        CalendarView calendarView = new CalendarView(getContext());
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        day = today.get(java.util.Calendar.DAY_OF_MONTH);
        calendarView.setOnDateChangeListener((view, y, m, d) -> {
            year = y;
            month = m + 1;
            day = d;
            refreshData();
        });
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((RemindActivity) getActivity()).goMedilcalRecordDetailActivityForResult(
                        reminds.get(position).getReminditemid(), false));
        root.addView(calendarView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        refreshData();
        return root;
    }

    /** Reloads the reminders of the chosen day. */
    public void refreshData() {
        if (adapter == null) {
            return;
        }
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        reminds.clear();
        rows.clear();
        List<User_Remind> found = UserRemindsDao.getInstance().findRemindByDay(UserSystemUtil.getCurrentUserId(), date);
        if (found != null) {
            reminds.addAll(found);
        }
        for (User_Remind remind : reminds) {
            String time = remind.getReminddatetime();
            rows.add((time != null && time.length() > 11 ? time.substring(11) + "  " : "") + remind.getRemindcontent());
        }
        adapter.notifyDataSetChanged();
    }

    /** The month shown, as "yyyy-MM". */
    public String getYearMonth() {
        if (year == 0) {
            java.util.Calendar today = java.util.Calendar.getInstance();
            return String.format(Locale.US, "%04d-%02d", today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1);
        }
        return String.format(Locale.US, "%04d-%02d", year, month);
    }
}
