package com.drarorel.usercenter.adpters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarorel.usercenter.models.BaseListModel;
import com.drarorel.usercenter.views.UserCenterSingleChoiceItemView;

import java.util.List;

/**
 * A single-choice list: setChecked checks one entry and unchecks the others.
 */
public class SingleChoiceListAdapter extends BaseAdapter {
    private final List<BaseListModel> data;

    public SingleChoiceListAdapter(List<BaseListModel> data) {
        this.data = data;
    }

    public void setChecked(int position) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The checked entry, or null when none is.
     */
    public BaseListModel getSelectedItem() {
        for (BaseListModel model : data) {
            if (model.isChecked()) {
                return model;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BaseListModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterSingleChoiceItemView view = convertView instanceof UserCenterSingleChoiceItemView
                ? (UserCenterSingleChoiceItemView) convertView : new UserCenterSingleChoiceItemView(parent.getContext());
        view.setValues(getItem(position));
        return view;
    }
}
