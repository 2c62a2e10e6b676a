/*
 * Feeds a horizontal strip of AttachmentView tiles from a list of attachment records. refresh
 * fills the adapter's own list with a clone of each given record and redraws. onCreateViewHolder
 * builds each tile at a fixed pixel size, which the constructor computes once. onBindViewHolder
 * hands the record at that position to the tile, together with the detail screen's simple class
 * name.
 */
package com.welveza.medchart.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.AttachmentView;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MedicalRecord_Affix> dataSource = new ArrayList<>();
    private Context context;
    private int HEIGHT;
    private int WIDTH;
    private String type;

    public MediaListAdapter(Context context, String type) {
        this.context = context;
        WIDTH = ScreenUtil.dip2px(context, 112);
        // Height keeps the tile at 4:3 using integer math, so a 336 px width gives 252 px, and 337
        // px also gives 337*3/4 = 252 px.
        HEIGHT = WIDTH * 3 / 4;
        this.type = type;
    }

    public void refresh(List<MedicalRecord_Affix> affixes) {
        dataSource.clear();
        for (MedicalRecord_Affix affix : affixes) {
            try {
                // A record whose clone throws is logged and left out, so the shown list can be
                // shorter than the input.
                dataSource.add(affix.clone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AttachmentView attachmentView = new AttachmentView(context);
        attachmentView.setLayoutParams(new RecyclerView.LayoutParams(WIDTH, HEIGHT));
        attachmentView.setImageSize(WIDTH, HEIGHT);
        MediaItemHolder itemHolder = new MediaItemHolder(attachmentView);
        // Tiles are clickable for every type except "share". The choice is fixed when the holder
        // is created, not on each bind.
        itemHolder.attachmentView.setImageClickable(type.equals("share") ? false : true);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItemHolder mediaItemHolder = (MediaItemHolder)holder;
        MedicalRecord_Affix affix = dataSource.get(position);
        mediaItemHolder.attachmentView.initData(affix, MedicalRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    private static class MediaItemHolder extends RecyclerView.ViewHolder {

        public AttachmentView attachmentView;

        public MediaItemHolder(AttachmentView itemView) {
            super(itemView);
            attachmentView = itemView;
        }
    }
}
