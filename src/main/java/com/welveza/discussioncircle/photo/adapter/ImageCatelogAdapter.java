package com.welveza.discussioncircle.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

/**
 * The list of albums to choose from: one row with the album's name each.
 */
public class ImageCatelogAdapter extends BaseAdapter {
    protected final Context context;
    private final List<ImageObjectVO> albums;

    public ImageCatelogAdapter(Context context, List<ImageObjectVO> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public ImageObjectVO getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            row.setPadding(32, 24, 32, 24);
        }
        row.setText(getItem(position).bucket_display_name);
        return row;
    }
}
