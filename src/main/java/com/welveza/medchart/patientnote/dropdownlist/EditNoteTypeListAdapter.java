/*
 * Turns a list of strings into clickable one-line rows for a RecyclerView by filling in the
 * onCreate and onBind hooks of BaseRecyclerAdapter. Each row shows one string. Tapping a row
 * passes that same string to the registered OnItemClickListener and then reports the click to
 * analytics tracking. The listener can be set or replaced at any time, because each click reads
 * the field when it fires.
 */
package com.welveza.medchart.patientnote.dropdownlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.BaseRecyclerAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class EditNoteTypeListAdapter extends BaseRecyclerAdapter<String> {

    private Context context;
    /**
     * Null until setItemClickListener is called; until then a click is only tracked and not
     * forwarded.
     */
    private OnItemClickListener itemClickListener;

    public EditNoteTypeListAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.edit_course_type_list_item,
                parent,
                false);
        return new PureStringListViewHolder(v);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int RealPosition, String data) {
        PureStringListViewHolder viewHolder = (PureStringListViewHolder) holder;
        viewHolder.text.setText(data);
        // The click handler is set again on every bind, so a recycled row forwards the string it
        // shows now rather than one from an earlier bind.
        viewHolder.itemView.setOnClickListener(view -> {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(data);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });
    }

    public static class PureStringListViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        /**
         * Shadows RecyclerView.ViewHolder.itemView and is given the same row view, so both names
         * refer to one object.
         */
        public View itemView;

        public PureStringListViewHolder(View itemView) {
            super(itemView);
            // The text view id comes from com.obleren.R, not the app's R, so the inflated row layout
            // must contain that id.
            text = itemView.findViewById(com.obleren.R.id.content);
            this.itemView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String name);
    }
}
