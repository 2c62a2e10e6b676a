/*
 * Adapter listing notification folders with a single row layout; each row is bound by
 * NotificationFolderViewHolder and taps are passed to a Callback. The list handed in is kept and
 * changed in place. refresh replaces its contents. addNotification overwrites a folder with the
 * same id where it stands or puts a new folder on top.
 */
package com.pribelio.notification.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.pribelio.notification.R;
import com.pribelio.notification.bean.NotificationFolderBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; a tap is then only tracked.
     */
    private Callback callback;
    private List<NotificationFolderBean> datasource;

    public NotificationFolderAdapter(List<NotificationFolderBean> datasource, Callback callback) {
        if (datasource == null) {
            datasource = new ArrayList<>();
        }
        this.datasource = datasource;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotificationFolderViewHolder notificationFolderViewHolder = (NotificationFolderViewHolder) holder;
        notificationFolderViewHolder.setNotification(getItem(position));

        // The folder is looked up by the bound position when the tap happens, not captured at bind
        // time.
        notificationFolderViewHolder.itemView.setOnClickListener(view -> {
            if (callback != null) {
                callback.itemClick(view, getItem(position));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @Override
    public int getItemCount() {
        return datasource != null ? datasource.size() : 0;
    }

    public NotificationFolderBean getItem(int position) {
        if (datasource == null) {
            return null;
        }
        return datasource.get(position);
    }

    /**
     * Raw list whose elements must be NotificationFolderBean, or getItem's cast fails later; null
     * or empty leaves the list empty.
     */
    public void refresh(List list) {
        datasource.clear();
        if (list != null && list.size() > 0) {
            datasource.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the position of a replaced folder, or 0 for one newly put on top. If the same id
     * sits at index 3, that entry is replaced, rows 3 to the end are marked changed, and 3 is
     * returned.
     */
    public int addNotification(NotificationFolderBean notificationFolderBean) {
        int index = 0;
        for (int i = 0; i < datasource.size(); i++) {
            if (datasource.get(i).getId() == notificationFolderBean.getId()) {
                datasource.set(i, notificationFolderBean);
                index = i;
                // 已经存在，则更新当前位置内容
                notifyItemChanged(i);
                notifyItemRangeChanged(i, datasource.size() - i);
                return index;
            }
        }

        datasource.add(0, notificationFolderBean);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, datasource.size());
        return index;
    }

    public List getDatasource() {
        return datasource;
    }

    /**
     * Receives the tapped view and the folder at its position.
     */
    public interface Callback {
        void itemClick(View view, NotificationFolderBean folderBean);
    }

}
