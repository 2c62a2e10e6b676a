/*
 * Builds and fills the list row for a group notification shown as a link, which is the type the
 * history adapter picks when the content is neither plain text nor image-only. init inflates the
 * row and tags it with a LinkViewHolder. setGroupNotification fills that holder with the time,
 * receiver count, first receiver's name and the link title, and sets the click action on
 * textItemNew. The format strings are static and read once from the application instance.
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
 * 链接
 *
 */
public class FollowupGroupNotificationLinkItemView {

    /**
     * Filled through String.format with the patient count and the first patient's name.
     */
    private static String count = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_count);
    private static String names = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_names);

    public static void setGroupNotification(Context context, FollowupGroupNotification notification,
                                            FollowupGroupNotificationLinkItemView.LinkViewHolder holder) {
        holder.textItemTime.setText(DateUtil.formatDate(notification.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.textItemReceiverCount.setText(String.format(count, notification.getPatients().size()));
        // Assumes a non-empty patient list, and only the first patient's name is shown.
        holder.textItemReceivers.setText(String.format(names, notification.getPatients().get(0).getPatientName()));
        // Assumes getLink() is present, because every content that is not text-only or image-only
        // falls into this row type.
        holder.textItemContent.setText(notification.getContent().getLink().getTitle());
        // Set on every bind so a recycled row launches with the notification it now shows. It
        // stores the patient info under KEY_GROUP_NOTIFICATION before starting
        // FollowupGroupNotificationActivity.
        holder.textItemNew.setOnClickListener(view -> {
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo
                    .getFollowupPatientInfo(notification.getPatients()));
            FollowupGroupNotificationActivity.go(context, notification.isSelectAll(), "群发通知页");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    public static View init(Context context) {
        FollowupGroupNotificationLinkItemView.LinkViewHolder holder = new FollowupGroupNotificationLinkItemView.LinkViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.followup_group_notification_link_item, null);
        // The link layout uses view ids with text_item names, so these lookups share their ids
        // with the text row.
        holder.textItemTime = (TextView) convertView.findViewById(R.id.group_notification_text_item_time);
        holder.textItemReceiverCount = (TextView) convertView.findViewById(R.id.group_notification_text_item_receiver_count);
        holder.textItemReceivers = (TextView) convertView.findViewById(R.id.group_notification_text_item_receivers);
        holder.textItemNew = (TextView) convertView.findViewById(R.id.group_notification_text_item_new);
        holder.textItemContent = (TextView) convertView.findViewById(R.id.group_notification_text_item_content);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Holds the link row's views. It is stored as the row's tag and read back by the adapter.
     */
    static class LinkViewHolder {
        TextView textItemTime;
        TextView textItemReceiverCount;
        TextView textItemReceivers;
        TextView textItemNew;
        TextView textItemContent;
    }
}
