package com.pribelio.notification.component;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.utils.PushUtils;

/**
 * Row holder for a notification with text only. Every bind resets colors and visibility because a
 * recycled row keeps the previous item's state.
 */
public class NotificationNoneViewHolder extends RecyclerView.ViewHolder implements NotificationViewHolderInterface {
    private TextView title;
    private ImageView point;
    private TextView subTitle;
    private TextView description;
    private TextView date;

    public NotificationNoneViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        point = itemView.findViewById(R.id.point);
        subTitle = itemView.findViewById(R.id.sub_title);
        description = itemView.findViewById(R.id.description);
        date = itemView.findViewById(R.id.date);
    }

    @Override
    public void setNotification(NotificationBean notification, String pageName) {
        // A null bean returns at once, so the row keeps whatever was bound to it before.
        if (null == notification) {
            return;
        }
        // readFlag 0: unread
        if (notification.getReadFlag() == 0) {
            // Unread rows restore the normal palette, which undoes a read palette left behind by a
            // recycled row.
            title.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_title));
            subTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_sub_title));
            description.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_description));
            date.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_date));
            // The dot shows only when the item is unread and also carries the show flag.
            if(notification.isShowFlag()) {
                point.setVisibility(View.VISIBLE);
            }else{
                point.setVisibility(View.GONE);
            }
        } else {
            setItemRead();
        }
        date.setText(PushUtils.getDate(notification.getCreatedTimestamp()));
        // Without content, subtitle and description are hidden, the title is cleared and binding
        // stops here.
        if (null == notification.getContent()) {
            subTitle.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            title.setText("");
            return;
        }
        title.setText(notification.getContent().getTitle());
        // An empty or null subtitle collapses the view so no blank line is left.
        if (TextUtils.isEmpty(notification.getContent().getSubTitle())) {
            subTitle.setVisibility(View.GONE);
        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(notification.getContent().getSubTitle());
        }
        if (TextUtils.isEmpty(notification.getContent().getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(notification.getContent().getDescription());
        }
    }

    /**
     * Any nonzero readFlag lands here. It moves all text to the read color and hides the unread
     * dot.
     */
    public void setItemRead() {
        title.setTextColor(title.getContext().getResources().getColor(R.color.color_notification_dark_gray));
        point.setVisibility(View.GONE);
        title.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        subTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        description.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
        date.setTextColor(itemView.getContext().getResources().getColor(R.color.color_notification_read));
    }
}
