package com.welveza.xslimagelib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.xslimagelib.domain.Album;

import java.util.List;

/**
 * The album list of the picker's folder dialog: one row per album, "name (count)".
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Album> albums;

    public AlbumListAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        Album album = getItem(position);
        ((TextView) convertView).setText(album.getBucketDisplayName() + " (" + album.getCount() + ")");
        return convertView;
    }
}
