/*
 * List adapter for notifications under one tag. It picks a row layout from each item's styleId and
 * binds rows through NotificationViewHolderInterface. A tap on a row marks an unread item read on
 * the server, opens its actionUri through XSLScheme and records a click event. The list passed in,
 * or a new empty list, is changed in place by refresh, addNotification and loadMore, each of which
 * posts the matching change notifications, with the newest item kept at index 0.
 */
package com.pribelio.notification.component;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.scheme.XSLScheme;
import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.service.NotificationServiceUtils;
import com.pribelio.notification.utils.NotificationTrack;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for styleIds without a template below; such rows get the no-template layout.
     */
    public static final int ITEM_TYPE_NONE = -1;
    // 系统消息
    public static final int ITEM_TYPE_SYSTEM = 0;
    /**
     * 关注模板
     */
    public static final int ITEM_TYPE_FOLLOW = ITEM_TYPE_SYSTEM + 1;
    /**
     * Handed to every bound holder and to click tracking.
     */
    private String notificationTagName;

    /**
     * Holds the caller's list by reference, so the changes made in this class show in that list
     * too.
     */
    private List<NotificationBean> datasource;

    public NotificationAdapter(List<NotificationBean> datasource, String notificationTagName) {
        if (datasource == null) {
            datasource = new ArrayList<>();
        }
        this.datasource = datasource;
        this.notificationTagName = notificationTagName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder;
        View view;
        switch (viewType) {
            case ITEM_TYPE_SYSTEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_item_system, parent, false);
                itemViewHolder = new NotificationSystemViewHolder(view);
                break;
            case ITEM_TYPE_FOLLOW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_item_follow, parent, false);
                itemViewHolder = new NotificationFollowViewHolder(view);
                break;
            // Every other view type, ITEM_TYPE_NONE included, gets the no-template layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.notification_no_template_item, parent, false);
                itemViewHolder = new NotificationNoneViewHolder(view);
                break;
        }
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NotificationBean notification = getItem(position);
        // Holders that don't implement the interface are left unbound and get no click listener.
        if (holder instanceof NotificationViewHolderInterface) {
            final NotificationViewHolderInterface notificationItem = (NotificationViewHolderInterface) holder;
            notificationItem.setNotification(notification, notificationTagName);
            // The listener captures this bind's bean. An unread item (flag 0) sends the read
            // request, which runs asynchronously, so navigation and tracking below do not wait for
            // it. A failed request leaves the flag at 0, so the next tap tries again.
            holder.itemView.setOnClickListener(view -> {
                // 点击已读操作
                if (notification.getReadFlag() == 0) {
                    // 调接口请求已读
                    NotificationServiceUtils.readNotification(view.getContext(), notification.getMessageTagId(), notification.getId())
                            .subscribe(baseResponse -> {
                                notificationItem.setItemRead();
                                // With the flag at 1, later taps skip the request.
                                notification.setReadFlag(1);
                            }, throwable -> {
                                // do nothing if read failed.
                            });
                }
                // 意图跳转
                try {
                    // Runs whatever the read request's outcome, and any exception from opening the
                    // URI is swallowed, so the click is still tracked.
                    if (notification.getContent() != null &&
                            !TextUtils.isEmpty(notification.getContent().getActionUri())) {
                        XSLScheme.go(view.getContext(), notification.getContent().getActionUri());
                    }
                } catch (Exception e) {
                    // do nothing if open uri failed.
                }
                // A missing content gives an empty title in the tracked event.
                NotificationTrack.click(notificationTagName, "" + notification.getId(),
                        notification.getContent() != null ? notification.getContent().getTitle() : "", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions outside the list, such as -1, give -1 instead of throwing.
        if (position < 0 || position >= datasource.size()) {
            return -1;
        }
        return getItem(position).getId();
    }

    @Override
    public int getItemCount() {
        return datasource != null ? datasource.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // styleIds 0, 1 and 3 share the system layout and 2 uses the follow layout; any other
        // value, for example 5, maps to ITEM_TYPE_NONE.
        switch (datasource.get(position).getStyleId()) {
            case 0:
            case 1:
            case 3:
                return ITEM_TYPE_SYSTEM;
            case 2:
                return ITEM_TYPE_FOLLOW;
            default:
                return ITEM_TYPE_NONE;
        }
    }

    public NotificationBean getItem(int position) {
        return datasource.get(position);
    }

    public List<NotificationBean> getDatasource() {
        return datasource;
    }

    /**
     * Clears and refills the same list, so a list obtained from getDatasource stays current; null
     * leaves it empty.
     */
    public void refresh(List<NotificationBean> notificationDatas) {
        datasource.clear();
        if (notificationDatas != null) {
            datasource.addAll(notificationDatas);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts only an id above the current first id, keeping the list newest first: with a first
     * id of 57, ids 57 or 50 return false unchanged and 58 goes on top.
     */
    public boolean addNotification(final NotificationBean notification) {
        if (!datasource.isEmpty() && datasource.get(0).getId() >= notification.getId()) {
            // 已经存在最新的数据
            return false;
        }
        datasource.add(0, notification);
        notifyItemInserted(0);
        // Also marks every row as changed, so all visible rows bind again after the insert.
        notifyItemRangeChanged(0, datasource.size());
        return true;
    }

    public void loadMore(List<NotificationBean> notifications) {
        datasource.addAll(notifications);
        // New items start at the old size: 20 existing plus 10 new are reported as inserted at 20
        // with a count of 10. The argument must not be null.
        notifyItemRangeInserted(datasource.size() - notifications.size(), notifications.size());
    }

}
