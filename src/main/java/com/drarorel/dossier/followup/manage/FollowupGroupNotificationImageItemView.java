/*
 * Builds and fills the list row for a group notification whose content is an image. init inflates
 * the row and stores an ImageViewHolder as its tag, and the adapter passes that holder to
 * setGroupNotification on every bind. setGroupNotification writes the time, receiver count, first
 * receiver's name and first image, and wires two click actions. The format strings and image
 * options are static, so they are loaded once from the application instance when the class is
 * first used.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.FollowupImageFullViewActivity;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.util.DateUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.MemoryStore;

/**
 * 图片
 *
 */
public class FollowupGroupNotificationImageItemView {
    /**
     * Filled through String.format: count gets the size of the patient list, and names gets the
     * first patient's name.
     */
    private static String count = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_count);
    private static String names = XSLApplicationLike.getInstance().getString(R.string.followup_group_notification_receiver_names);
    /**
     * The same placeholder is shown while loading and on failure, and loaded bitmaps are kept in
     * the memory cache.
     */
    private static XSLImageDisplayOptions imageOptions = new XSLImageDisplayOptions.Builder()
            .showImageOnLoading(R.drawable.add_placeholder)
            .showPlaceHolderImage(R.drawable.add_placeholder)
            .showImageOnFail(R.drawable.add_placeholder)
            .cacheInMemory(true)
            .build();

    public static void setGroupNotification(Context context, FollowupGroupNotification notification,
                                            FollowupGroupNotificationImageItemView.ImageViewHolder holder) {
        // The yyyy-MM-dd HH:mm pattern shows the creation time to the minute.
        holder.imageItemTime.setText(DateUtil.formatDate(notification.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.imageItemReceiverCount.setText(String.format(count, notification.getPatients().size()));
        // Assumes at least one patient. Only the first name is shown, so 3 receivers show a count
        // of 3 and one name.
        holder.imageItemReceivers.setText(String.format(names, notification.getPatients().get(0).getPatientName()));
        // Only the first image is displayed. isImageItem in the history adapter guarantees at
        // least one image before this row type is chosen.
        XSLImageLoader.getInstance().displayImage(holder.imageItemContent, notification.getContent().getImages().get(0), imageOptions, null);
        // Listeners are set again on every bind, replacing those of a recycled row, so a click
        // acts on the notification currently shown.
        holder.imageItemContent.setOnClickListener(view -> {
            Intent intent = new Intent(context, FollowupImageFullViewActivity.class);
            intent.putExtra("IMAGE_PATH", notification.getContent().getImages().get(0));
            context.startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // Puts the notification's patient info into MemoryStore under KEY_GROUP_NOTIFICATION, then
        // launches FollowupGroupNotificationActivity with the notification's select-all flag and
        // the source page label.
        holder.imageItemNew.setOnClickListener(view -> {
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo
                    .getFollowupPatientInfo(notification.getPatients()));
            FollowupGroupNotificationActivity.go(context, notification.isSelectAll(), "群发通知页");
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Inflated with no parent. The holder stored as the tag is what the adapter's getView casts
     * and hands back to setGroupNotification.
     */
    public static View init(Context context) {
        FollowupGroupNotificationImageItemView.ImageViewHolder holder = new FollowupGroupNotificationImageItemView.ImageViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.followup_group_notification_image_item, null);
        holder.imageItemTime = (TextView) convertView.findViewById(R.id.group_notification_image_item_time);
        holder.imageItemReceiverCount = (TextView) convertView.findViewById(R.id.group_notification_image_item_receiver_count);
        holder.imageItemReceivers = (TextView) convertView.findViewById(R.id.group_notification_image_item_receivers);
        holder.imageItemNew = (TextView) convertView.findViewById(R.id.group_notification_image_item_new);
        holder.imageItemContent = (ImageView) convertView.findViewById(R.id.group_notification_image_item_content);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Caches the row's views so a recycled row is rebound without repeated findViewById calls.
     */
    static class ImageViewHolder {
        TextView imageItemTime;
        TextView imageItemReceiverCount;
        TextView imageItemReceivers;
        TextView imageItemNew;
        ImageView imageItemContent;
    }
}
