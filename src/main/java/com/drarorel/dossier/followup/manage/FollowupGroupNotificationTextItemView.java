/*
 * Builds and fills the list row for a group notification that has text content only. init inflates
 * the row and tags it with a TextViewHolder. setGroupNotification writes the time, receiver count,
 * first receiver's name and the message text into that holder, and wires the click action on
 * textItemNew. The two format strings are static and read once from the application instance.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.util.DateUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.MemoryStore;

/**
 * 文本项
 *
 */
public class FollowupGroupNotificationTextItemView {
    /**
     * Format string used with String.format and the number of patients.
     */
    private static final String  count = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_count);
    private static String names = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_names);

    public static void setGroupNotification(Context context, FollowupGroupNotification notification,
                                            TextViewHolder holder) {
        holder.textItemTime.setText(DateUtil.formatDate(notification.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.textItemReceiverCount.setText(String.format(count, notification.getPatients().size()));
        // Assumes at least one patient, and only the first patient's name is shown.
        holder.textItemReceivers.setText(String.format(names, notification.getPatients().get(0).getPatientName()));
        // isTextItem guarantees this text is not blank and that there are no images or voice
        // entries.
        holder.textItemContent.setText(notification.getContent().getContent());
        // Re-set on every bind so a recycled row acts on its current notification. It stores the
        // patient info in MemoryStore, then opens FollowupGroupNotificationActivity with the
        // select-all flag.
        holder.textItemNew.setOnClickListener(view -> {
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo
                    .getFollowupPatientInfo(notification.getPatients()));
            FollowupGroupNotificationActivity.go(context, notification.isSelectAll(), "群发通知页");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Inflated with no parent. The TextViewHolder tag is what the history adapter casts and passes
     * to setGroupNotification.
     */
    public static View init(Context context) {
        TextViewHolder holder = new TextViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.followup_group_notification_text_item, null);
        holder.textItemTime = (TextView) convertView.findViewById(R.id.group_notification_text_item_time);
        holder.textItemReceiverCount = (TextView) convertView.findViewById(R.id.group_notification_text_item_receiver_count);
        holder.textItemReceivers = (TextView) convertView.findViewById(R.id.group_notification_text_item_receivers);
        holder.textItemNew = (TextView) convertView.findViewById(R.id.group_notification_text_item_new);
        holder.textItemContent = (TextView) convertView.findViewById(R.id.group_notification_text_item_content);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Holds the text row's views so a recycled row can be rebound without lookups.
     */
    static class TextViewHolder {
        TextView textItemTime;
        TextView textItemReceiverCount;
        TextView textItemReceivers;
        TextView textItemNew;
        TextView textItemContent;
    }
}
