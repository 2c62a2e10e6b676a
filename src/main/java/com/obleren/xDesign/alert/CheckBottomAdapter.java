/*
 * Binds a list of BottomBean items to checkbox rows in a RecyclerView, one checkbox per item
 * showing its title, check state and enabled flag. Every checkbox change is forwarded to one
 * shared CheckChangeListener along with the bound position.
 */
package com.obleren.xDesign.alert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBottomAdapter extends RecyclerView.Adapter<CheckBottomAdapter.ViewHolder> {

    private List<BottomBean> items = new ArrayList<>();
    private CheckChangeListener checkChangeListener;

    public CheckBottomAdapter(List<BottomBean> items, CheckChangeListener checkChangeListener) {
        // Keeps the caller's list itself; its size and items are read on every bind.
        this.items = items;
        this.checkChangeListener = checkChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xsl_title_bottom_item_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.setContent(items.get(position), position, checkChangeListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;

        public ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.bottom_check);
            // This listener, set at creation, only reports to analytics; setContent replaces it on
            // every bind.
            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            });
        }

        public void setContent(BottomBean item, int position, CheckChangeListener checkChangeListener) {
            check.setText(item.getTitle());
            check.setTag(position);
            // The new listener is attached before setChecked, so when a recycled box's state
            // differs from item.isCheck(), binding itself reports that change for this position.
            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                checkChangeListener.onCheckChangeListener(buttonView, position, isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            });
            check.setChecked(item.isCheck());
            // Disabled items still show their stored check state, but the user cannot toggle them.
            check.setEnabled(item.isEnable());
        }
    }

    public interface CheckChangeListener {
        void onCheckChangeListener(CompoundButton buttonView, int position, boolean isChecked);
    }

}
