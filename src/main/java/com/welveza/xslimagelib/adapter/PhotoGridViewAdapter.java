package com.welveza.xslimagelib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.imageloader.XSLImageLoader;
import com.welveza.xslimagelib.domain.AlbumImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: one square cell per image, a numbered badge on each selected one. A tap
 * selects or deselects the image; at most max images can be selected.
 */
public class PhotoGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumImage> images;
    private final List<AlbumImage> selected = new ArrayList<>();
    private final int max;
    private int itemHeight;

    public PhotoGridViewAdapter(Context context, List<AlbumImage> images, int max) {
        this.context = context;
        this.images = images;
        this.max = max;
    }

    /** The selected images in the order they were picked. */
    public List<AlbumImage> getSelectedImages() {
        return selected;
    }

    public void changeImageStatus(View view, int position) {
        AlbumImage image = images.get(position);
        if (selected.contains(image)) {
            selected.remove(image);
        } else if (selected.size() >= max) {
            Toast.makeText(context, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(image);
        }
        notifyDataSetChanged();
    }

    public void setItemHeight(int height) {
        if (height == itemHeight) {
            return;
        }
        itemHeight = height;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public AlbumImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.parseColor("#2F80ED"));
            badge.setGravity(Gravity.CENTER);
            cell.addView(badge, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        }
        if (itemHeight > 0) {
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        AlbumImage item = getItem(position);
        XSLImageLoader.getInstance().displayImage((ImageView) cell.getChildAt(0), "file://" + item.getDisplayPath(), null, null);
        TextView badge = (TextView) cell.getChildAt(1);
        int index = selected.indexOf(item);
        badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
        badge.setText(String.valueOf(index + 1));
        return cell;
    }
}
