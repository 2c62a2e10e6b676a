package com.drarorel.usercenter.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.usercenter.models.BaseListModel;

import java.util.List;

/**
 * One list of the area/hospital/college picker; getDataType is the kind of its entries
 * (BaseListModel.getDataType), -1 while it is empty.
 */
public class SelectHospitalAdapter extends BaseAdapter {
    private final Context context;
    private final List<? extends BaseListModel> data;

    public SelectHospitalAdapter(Context context, List<? extends BaseListModel> data) {
        this.context = context;
        this.data = data;
    }

    public int getDataType() {
        return data == null || data.isEmpty() ? -1 : data.get(0).getDataType();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public BaseListModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return view;
    }
}
