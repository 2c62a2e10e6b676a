/*
 * Lists one day's reminders. Each row shows the patient name with the reminder content, the time
 * of day, a display label for the repeat interval, and an on/off icon. Status "2" means a reminder
 * is switched off. Tapping the icon flips the status between "2" and "1", saves it through
 * UserRemindsDao, reschedules or cancels the reminder through RemindManager, posts an event-bus
 * message and redraws the list. The new status is also written into the User_Remind object itself,
 * so the next bind shows it without reloading.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.User_Remind;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DayRemindListAdapter extends BaseAdapter {
    private List<User_Remind> datasource;
    private Context context;
    private RemindManager remindManager;

    /**
     * The list is raw, but each element is read back as a User_Remind. The list reference is
     * stored as given.
     */
    public DayRemindListAdapter(Context context, List data) {
        this.datasource = data;
        this.context = context;
        remindManager = new RemindManager();
    }

    @Override
    public int getCount() {
        return datasource == null ? 0 : datasource.size();
    }

    @Override
    public Object getItem(int position) {
        return datasource == null ? null : datasource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the reminder's own id. A null list gives -1.
        return datasource == null ? -1 : datasource.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder is stored as the view's tag, so a recycled view skips the findViewById
        // lookups. view_01 starts hidden and is shown later by status.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.manage_remind_item, null);
            viewHolder.RemindContent_tv = (TextView) convertView.findViewById(R.id.RemindContent_tv);
            viewHolder.RemindInterval_tv = (TextView) convertView.findViewById(R.id.RemindInterval_tv);
            viewHolder.RemindDateTime_tv = (TextView) convertView.findViewById(R.id.RemindDateTime_tv);
            viewHolder.RemindContent_icon = (TextView) convertView.findViewById(R.id.RemindContent_icon);
            viewHolder.view_01 = convertView.findViewById(R.id.view_01);
            viewHolder.view_01.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final User_Remind user_remind = datasource.get(position);
        String restNameContent = user_remind.getReminditemid();
        // reminditemid is used as a patient uid to look up the patient's name, which is joined to
        // the content with a space.
        viewHolder.RemindContent_tv.setText(MedicalRecordDao.getInstance().findPatientnameByUid(restNameContent) + " " + user_remind.getRemindcontent());
        // Drops the first 11 characters. For a "yyyy-MM-dd HH:mm" value, this leaves "HH:mm".
        viewHolder.RemindDateTime_tv.setText(user_remind.getReminddatetime().substring(11));
        String value = user_remind.getRemindinterval();
        // Interval codes are matched without regard to case and swapped for display labels. Any
        // other code is shown unchanged.
        if ("Once".equalsIgnoreCase(value)) {
            value = "仅一次";
        } else if ("Day".equalsIgnoreCase(value)) {
            value = "每天";
        } else if ("Week".equalsIgnoreCase(value)) {
            value = "每周";
        } else if ("Month".equalsIgnoreCase(value)) {
            value = "每月";
        } else if ("Year".equalsIgnoreCase(value)) {
            value = "每年";
        } else if ("Never".equalsIgnoreCase(value)) {
            value = "从不";
        }
        viewHolder.RemindInterval_tv.setText(value);
        if (user_remind.getStatus().equals("2")) {
            viewHolder.view_01.setVisibility(View.VISIBLE);
            viewHolder.RemindContent_icon.setBackgroundResource(R.drawable.warn_icon_fin);
        } else {
            viewHolder.view_01.setVisibility(View.GONE);
            viewHolder.RemindContent_icon.setBackgroundResource(R.drawable.warn_icon_able);
        }

        // The listener is set again on every bind and captures this row's reminder, so a recycled
        // view acts on the item it now shows.
        viewHolder.RemindContent_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRemindOpenOrClose(user_remind);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }


    private void setRemindOpenOrClose(User_Remind user_remind) {
        // The event is posted first, before the database and schedule changes below.
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
        if (user_remind.getStatus().equals("2")) {
            //修改为可用
            UserRemindsDao.getInstance().updateUserRemind("1", user_remind.getUid());
            String setremindintval = user_remind.getRemindinterval();
            // The first 16 characters of the date-time are passed as the start time when the
            // reminder is re-armed.
            String setreminddatetime = user_remind.getReminddatetime().substring(0, 16);
            remindManager.setRemindInterval(setremindintval, setreminddatetime, user_remind);
            user_remind.setStatus("1");
        } else {
            //修改状态为不可用
            UserRemindsDao.getInstance().updateUserRemind("2", user_remind.getUid());
            // remindtimes must parse as an integer, or parseInt throws NumberFormatException.
            RemindManager.setNever(Integer.parseInt(user_remind.getRemindtimes()), user_remind.getReminditemid(), user_remind.getRemindcontent());
            user_remind.setStatus("2");
        }
        // The redraw makes every row's icon and overlay match the status just set.
        DayRemindListAdapter.this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView RemindContent_tv;
        public TextView RemindInterval_tv;
        public TextView RemindDateTime_tv;
        public TextView RemindContent_icon;
        public View view_01;
    }
}
