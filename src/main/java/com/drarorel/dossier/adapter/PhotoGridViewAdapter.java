/*
 * Grid adapter for picking up to max photos. Tapping a cell toggles its image in mImgList,
 * numbering picks 1, 2, 3 in tap order and showing that number as a badge. Deselecting renumbers
 * later picks so the numbers stay consecutive, and every change hands the whole selection to the
 * ViewChangeValueListener. getView redraws badges from each image's stored index and loads the
 * thumbnail from its local file path, and setItemHeight sizes all cells alike.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.welveza.xslimagelib.util.CommonDialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 多选图片
 */
public class PhotoGridViewAdapter extends SyncPhotoBaseAdapter<Object> {
    private ViewChangeValueListener mother;
    /**
     * Selected images in tap order. Each image's index field equals its 1-based position in this
     * list.
     */
    private ArrayList<ImageObjectVO> mImgList = new ArrayList<ImageObjectVO>();
    private FrameLayout.LayoutParams mImageViewLayoutParams;
    private int max = 1;        // 最多选几张图

    private int mItemHeight;

    private XSLImageDisplayOptions options = new XSLImageDisplayOptions.Builder().showImageOnLoading(R.drawable.placeholder_pic).cacheInMemory(true).build();

    public PhotoGridViewAdapter(ViewChangeValueListener mother, final Context context, AbsListView abgView,
                                List<ImageObjectVO> images, int max) {
        super(context, abgView, images);
        this.mother = mother;
        this.max = max;
        abgView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            ImageObjectVO image = (ImageObjectVO) parent.getItemAtPosition(position);
            // A tap that would add beyond max shows a dialog and leaves the selection unchanged.
            // Tapping an already selected image is still allowed, so it can be removed.
            if (!mImgList.contains(image) && mImgList.size() == this.max) {
                CommonDialogUtil.showCommonDialog(context, String.format("单次最多%d张", this.max), "可多次导入更多照片。", "", "知道了", null);
            } else {
                // 整个列表
                int j = 0;
                boolean isNext = false;
                // The holder was stored as the cell's tag in getView.
                Holder holder = (Holder) view.getTag();
                if (!mImgList.contains(image)) {
                    // The new image becomes the last pick, so its number is the new list size.
                    image.index = mImgList.size() + 1;
                    mImgList.add(image);
                    holder.imgSelect.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.imgSelect.setText(mImgList.size() + "");
                } else {
                    // Every image after the removed one moves up one place: with picks A=1, B=2,
                    // C=3, tapping B leaves A=1, C=2. Images before it keep their numbers because
                    // isNext is still false for them.
                    for (int i = 0; i < mImgList.size(); i++) {
                        if (mImgList.get(i) == image) {
                            j = i;
                            isNext = true;
                        }
                        if (isNext) {
                            if (i > j) {
                                mImgList.get(i).index = mImgList.get(i).index - 1;
                            }
                        }
                    }
                    mImgList.remove(image);
                    holder.imgSelect.setVisibility(View.GONE);
                    holder.img.setVisibility(View.GONE);
                    // A full refresh is needed because the badges of other visible cells changed.
                    notifyDataSetChanged();
                }
                this.mother.viewChanged(mImgList);
            }
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        });
    }

    /**
     * Returns the live selection list rather than a copy, so changes made through it affect the
     * adapter.
     */
    public ArrayList<ImageObjectVO> getmImgList() {
        return mImgList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_item, null);
                holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThun);
                holder.imgSelect = (TextView) convertView.findViewById(R.id.imgSelect);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The badge is set or cleared on every bind because cells are recycled.
            ImageObjectVO item = (ImageObjectVO) getItem(position);
            if (mImgList.contains(item)) {
                holder.imgSelect.setVisibility(View.VISIBLE);
                holder.img.setVisibility(View.VISIBLE);
                holder.imgSelect.setText(item.index + "");
            } else {
                holder.imgSelect.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
            }
            item.position = position;
            // Layout params are applied only after setItemHeight has run, and only when the cell
            // does not already use them.
            if (mImageViewLayoutParams != null && holder.imgThumbnail.getLayoutParams() != mImageViewLayoutParams) {
                holder.imgThumbnail.setLayoutParams(mImageViewLayoutParams);
            }

            // Loads from the image's file path, showing the placeholder while loading and caching
            // in memory as set in options.
            XSLImageLoader.getInstance().displayImage(holder.imgThumbnail, "file://" + item.data, options, null);
        } catch (Exception e) {
            // Any binding error is printed, and the cell, possibly only partly bound, is still
            // returned.
            e.printStackTrace();
        }
        return convertView;
    }

    public class Holder {
        public ImageView imgThumbnail;
        public ImageView img;
        public TextView imgSelect;
    }

    public void setItemHeight(int height) {
        // An unchanged height skips the refresh. Because mItemHeight starts at 0, a height of 0 is
        // never applied.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        // Width fills the column; notifyDataSetChanged rebinds the cells so getView applies the
        // new params.
        mImageViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        notifyDataSetChanged();
    }
}
