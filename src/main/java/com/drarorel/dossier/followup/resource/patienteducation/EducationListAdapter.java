/*
 * Feeds search results into a RecyclerView of education items through BaseRecyclerAdapter's
 * onCreate and onBind hooks. Each row shows the resource name, an optional source, and a status
 * label looked up in a string array by the item's numeric status. Tapping a row copies the
 * result's fields into a FollowupSolution and opens its details screen for a result with request
 * code 1.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.BaseRecyclerAdapter;
import com.drarorel.dossier.followup.solution.FollowupSolutionStoreItemDetails;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SearchSolutionResult;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.patientnote.dropdownlist.EditNoteTypeListAdapter;

/**
 * 患者教育列表
 */
class EducationListAdapter extends BaseRecyclerAdapter<SearchSolutionResult> {

    /**
     * Used for inflating rows, loading resources and starting the details screen.
     */
    private Activity activity;
    private EditNoteTypeListAdapter.OnItemClickListener itemClickListener;
    /**
     * Loaded once from resources. Item status values index into it, so they must lie between 0 and
     * length minus 1.
     */
    private String[] statusList;

    public EducationListAdapter(Activity activity) {
        this.activity = activity;
        statusList = activity.getResources().getStringArray(R.array.followup_solution_bank_item_status);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent) {
        // Passing parent gives the row its layout params; attachToRoot false leaves attaching to
        // the RecyclerView.
        View itemView = LayoutInflater.from(activity).inflate(
                R.layout.followup_solution_store_list_item,
                parent,
                false);
        return new EducationListViewHolder(itemView);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position, SearchSolutionResult result) {
        EducationListViewHolder viewHolder = (EducationListViewHolder) holder;
        viewHolder.setData(result);
        // Set on every bind so the listener captures this position's current result and replaces
        // the listener from a recycled row.
        viewHolder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, FollowupSolutionStoreItemDetails.class);
            FollowupSolution obj = new FollowupSolution();
            obj.setDiseaseName(result.getDiseaseName());
            // The numeric id travels as a string UID.
            obj.setSolutionUID(String.valueOf(result.getId()));
            obj.setSource(result.getSource());
            obj.setTemplateURL(result.getLink());
            obj.setSolutionLibraryStatus(result.getStatus());
            intent.putExtra("SOLUTION", obj);
            // The hosting activity receives the outcome in onActivityResult with request code 1.
            activity.startActivityForResult(intent, 1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }


    public class EducationListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.followup_solution_bank_item_solution_name)
        TextView solutionName;
        @BindView(R.id.followup_solution_bank_item_source)
        TextView source;
        @BindView(R.id.followup_solution_bank_item_status)
        TextView status;
        @BindView(R.id.followup_solution_bank_item_image)
        TextView followupSolutionBankItemImage;

        /**
         * Captured from the freshly inflated layout before any setData changes it, so
         * restoreResourceNameLayout can return a recycled row to its original look.
         */
        private int defaultNameHeight;
        private int defaultNameGravity;

        public EducationListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultNameHeight = solutionName.getLayoutParams().height;
            defaultNameGravity = solutionName.getGravity();
        }

        /**
         * Both branches set the name's layout because holders are reused. Without restoring, a row
         * centred for a blank source would stay centred after rebinding to an item that has a
         * source.
         */
        public void setData(final SearchSolutionResult item) {
            solutionName.setText(item.getResourceName());
            if (StringUtils.isBlank(item.getSource())) {
                source.setVisibility(View.GONE);
                //当内容是空时，随访名称居中方便处理样式
                makeResourceNameCenter();
            } else {
                source.setVisibility(View.VISIBLE);
                source.setText(item.getSource());
                restoreResourceNameLayout();
            }
            // Status 1 shows statusList[1]. A status outside the array's range throws
            // ArrayIndexOutOfBoundsException.
            status.setText(statusList[item.getStatus()]);
        }

        private void makeResourceNameCenter() {
            // The cast requires the name's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) solutionName.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            solutionName.setLayoutParams(params);
            solutionName.setGravity(Gravity.CENTER_VERTICAL);
        }

        private void restoreResourceNameLayout() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) solutionName.getLayoutParams();
            params.height = defaultNameHeight;
            solutionName.setLayoutParams(params);
            solutionName.setGravity(defaultNameGravity);
        }
    }
}
