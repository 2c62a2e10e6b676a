package com.drarorel.dossier.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the photo grids: holds the context and the images of the grid it serves.
 */
public abstract class SyncPhotoBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected AbsListView abgView;
    protected List<? extends T> list;

    public SyncPhotoBaseAdapter(Context context, AbsListView abgView, List<? extends T> list) {
        this.context = context;
        this.abgView = abgView;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
