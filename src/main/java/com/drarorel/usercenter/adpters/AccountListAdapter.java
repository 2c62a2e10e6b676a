package com.drarorel.usercenter.adpters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarorel.usercenter.models.CachedAccount;
import com.drarorel.usercenter.views.AccountListItemView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen's drop-down of accounts cached on this device.
 */
public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    private List<CachedAccount> data = new ArrayList<>();

    public AccountListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CachedAccount> data) {
        this.data = data == null ? new ArrayList<CachedAccount>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CachedAccount getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountListItemView view = convertView instanceof AccountListItemView
                ? (AccountListItemView) convertView : new AccountListItemView(context);
        view.setData(getItem(position), options);
        return view;
    }
}
