/*
 * RecyclerView adapter for a row of type tags. Each tag's select flag drives its selected look.
 * Tapping a tag makes it the only selected one, passes it to the listener, and then redraws every
 * row.
 */
package com.obleren.userinfoconfig.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.model.UserInfoType;
import com.obleren.userinfoconfig.presenter.UserInfoHistoryContract;

import java.util.ArrayList;
import java.util.List;

public class UserInfoHeadAdapter extends RecyclerView.Adapter<UserInfoHeadAdapter.HeadTagViewHolder> {
    /**
     * The constructor replaces this with the caller's list without copying it. Select flags set
     * here therefore change the caller's own objects.
     */
    private List<UserInfoType> tagLists = new ArrayList<>();
    private UserInfoHistoryContract.Presenter presenter;
    private onTagClickLister onTagClickLister;

    public interface onTagClickLister {
        void itemOnClick(UserInfoType userInfoTypeTagModel);
    }

    public UserInfoHeadAdapter(List<UserInfoType> datas, onTagClickLister lister) {
        this.tagLists = datas;
        this.presenter = presenter;
        this.onTagClickLister = lister;
    }

    @Override
    public HeadTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeadTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_typetag_text, parent, false));
    }

    @Override
    public void onBindViewHolder(HeadTagViewHolder holder, final int position) {
        // The selected state comes from the model on every bind, so the model's flag, not the
        // view, holds the selection.
        holder.userInfoType.setText(tagLists.get(position).getDesc());
        holder.userInfoType.setSelected(tagLists.get(position).isSelect());
        // The flags are updated before the listener call, so the listener already sees the new
        // single selection. notifyDataSetChanged then rebinds every row, which also refreshes the
        // position captured in each click lambda.
        holder.userInfoType.setOnClickListener(v -> {
            tagLists.get(position).setSelect(true);
            for (int i = 0; i < tagLists.size(); i++) {
                if (i != position) {
                    tagLists.get(i).setSelect(false);
                }
            }
            // The listener is called without a null check, so it must be given to the constructor.
            onTagClickLister.itemOnClick(tagLists.get(position));
            notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    static class HeadTagViewHolder extends RecyclerView.ViewHolder {
        private TextView userInfoType;

        public HeadTagViewHolder(View itemView) {
            super(itemView);
            userInfoType =  itemView.findViewById(R.id.tv_userinfo_tag);
        }
    }

    @Override
    public int getItemCount() {
        return tagLists.size();
    }
}
