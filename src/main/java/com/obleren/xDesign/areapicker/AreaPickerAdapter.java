/*
 * Backs one level list of the area picker. setAdapterData copies the given beans and keeps at most
 * one chosen bean in mChooseAreas, and each bound row shows its tick and enabled text only when
 * its bean is in that list. A row click reports the bean through AreaItemOnClick, makes it the
 * only chosen bean and rebinds every row.
 */
package com.obleren.xDesign.areapicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerAdapter extends RecyclerView.Adapter<AreaPickerAdapter.ItemHolder> {
    /**
     * Items are copied into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<AreaBean> mAreaData = new ArrayList<>();
    private AreaItemOnClick itemOnClick;
    /**
     * Holds at most one bean; the contains() checks depend on how AreaBean defines equals.
     */
    private List<AreaBean> mChooseAreas=new ArrayList<>();
    private AreaBean mCurrentSelectBean;

    public AreaPickerAdapter() {

    }

    public void setItemOnClick(AreaItemOnClick itemOnClick) {
        this.itemOnClick = itemOnClick;
    }

    /**
     * 设置当前数据
     *
     * @param mAreaData
     */
    public void setAreaData(List<AreaBean> mAreaData, AreaBean bean) {
        // A null bean leaves nothing chosen, so no row shows the tick.
        this.mAreaData.clear();
        this.mAreaData.addAll(mAreaData);
        mChooseAreas.clear();
        if(null!=bean)
            mChooseAreas.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 设置当前选择区域
     * @param bean
     */
    public void setCurrentSelectBean(AreaBean bean){
       // Replaces the chosen bean without notifying, so visible rows change only on their next
       // bind.
       mChooseAreas.clear();
        mChooseAreas.add(bean);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_area_picker_item_layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        AreaBean bean = mAreaData.get(position);
        // The calls driven by mChooseAreas further down overwrite the values set from isSelect(),
        // so the chosen list decides what the row shows.
        holder.imgSelect.setVisibility(bean.isSelect() ? View.VISIBLE : View.GONE);
        holder.tvArea.setEnabled(bean.isSelect());
        holder.tvArea.setText(bean.getName());
        holder.tvArea.setEnabled(mChooseAreas.contains(bean));
        holder.imgSelect.setVisibility(mChooseAreas.contains(bean)? View.VISIBLE : View.GONE);

        // A listener must be set through setItemOnClick before any row is clicked, since it is
        // called unconditionally.
        holder.itemView.setOnClickListener((View v) -> {
            mCurrentSelectBean=bean;
            itemOnClick.itemOnClick(bean);
            // After the clear the bean is never present, so it is always added and all rows
            // rebind, moving the tick to the clicked row.
            mChooseAreas.clear();
            if(!mChooseAreas.contains(bean)){
                mChooseAreas.add(bean);
                notifyDataSetChanged();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return mAreaData != null ? mAreaData.size() : 0;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView imgSelect;
        TextView tvArea;

        public ItemHolder(View itemView) {
            super(itemView);
            imgSelect = itemView.findViewById(R.id.img_area_select);
            tvArea = itemView.findViewById(R.id.tv_area);
        }
    }

    public interface AreaItemOnClick {
        void itemOnClick(AreaBean bean);
    }
}
