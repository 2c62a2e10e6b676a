/*
 * Binds FollowupPatient rows for the no-record list: onCreate inflates a row layout into a
 * RecycleHolder, and onBind fills the name and portrait and attaches click and long-click handlers
 * to the row layout. The handlers read clickListener and longClickListener only when a tap
 * happens, so the activity can set them before or after binding. refreshData, which the activity
 * calls, is inherited from BaseRecyclerAdapter.
 */
package com.drarorel.dossier.followup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.util.ImageUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class FollowupNoRecordPatientAdapter extends BaseRecyclerAdapter<FollowupPatient> {

    /**
     * Caches the row's image, name and container views so onBind does not look them up on each
     * bind.
     */
    class RecycleHolder extends RecyclerView.ViewHolder
    {

		TextView name;
		
		ImageView icon;
		
		RelativeLayout layout;

        public RecycleHolder(View itemView)
        {
        	super(itemView);
        	icon = (ImageView) itemView.findViewById(R.id.no_record_patient_item_image);
    		name = (TextView) itemView.findViewById(R.id.no_record_patient_item_name);
    		layout = (RelativeLayout) itemView.findViewById(R.id.no_record_patient_item_layout);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Null until set; onBind's handlers check for null, so a tap without a listener only records
     * the tracking event.
     */
    private OnItemClickListener clickListener;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Null until set, in which case a long press is still consumed but does nothing else.
     */
    private OnItemLongClickListener longClickListener;

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent) {
        return new RecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.followup_no_record_patient_list_item, parent, false));
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, final int position, final FollowupPatient t) {
        // The check guards the cast, and any other holder type is left unbound.
        if (holder instanceof RecycleHolder) {
            RecycleHolder myHolder = (RecycleHolder) holder;
            myHolder.name.setText(t.getPatientName());
            ImageUtil.setPortraitView(myHolder.icon, t.getHeadImgUrl(), t.getPatientName());
            myHolder.layout.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(t);
                }
                // Reported to SensorsDataAutoTrackHelper after the listener runs, whether or not a
                // listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            myHolder.layout.setOnLongClickListener(v -> {
                if (longClickListener != null) {
                    // Passes the position captured when this row was bound, together with its
                    // patient.
                    longClickListener.onItemLongClick(position, t);
                }
                // Returning true reports the long press as consumed.
                return true;
            });
        }
    }

    public interface OnItemLongClickListener {

        void onItemLongClick(int position, FollowupPatient data);

    }

    public interface OnItemClickListener {

        void onItemClick(FollowupPatient data);

    }


}
