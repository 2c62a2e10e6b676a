/*
 * Binds a list of FollowupResource items to rows of a BaseAdapter. Each row is an inner
 * RelativeLayout that inflates its own layout and is reused through convertView. The list is held
 * by reference, not copied by this adapter. One constructor takes a removal callback and an
 * optional status display. The other drops the callback, hides status and highlights a search
 * value in the name and disease name. Remove clicks report the row position through
 * OnRemoveClickListener.
 */
package com.drarorel.dossier.followup.resource;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * @description 随访解决方案库列表的adapter
 */
public class FollowupResourceListAdapter extends BaseAdapter {
    private OnRemoveClickListener listener;
    private List<FollowupResource> followupResources;
    /**
     * Fixed per adapter instance, so all rows either hide status or show it and never switch
     * between the two.
     */
    private final Boolean hideStatus;
    /**
     * Null unless the search constructor is used; a non-empty value switches name and disease text
     * to highlighted rendering.
     */
    private String highLightValue;

    public FollowupResourceListAdapter(List<FollowupResource> followupResources,
                                       OnRemoveClickListener listener, boolean hideStatus) {
        this.followupResources = followupResources;
        this.listener = listener;
        this.hideStatus = hideStatus;
        this.highLightValue = null;
    }

    public FollowupResourceListAdapter(List<FollowupResource> followupResources,  String value) {
        this.followupResources = followupResources;
        this.listener = null;
        this.hideStatus = true;
        this.highLightValue = value;
    }

    @Override
    public int getCount() {
        return followupResources.size();
    }

    @Override
    public FollowupResource getItem(int position) {
        return followupResources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must rely on position or getItem rather than the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowupResourceItemView itemView;
        // A recycled row is cast back to FollowupResourceItemView, which holds because every view
        // this adapter returns is that type.
        if (convertView == null) {
            itemView = new FollowupResourceItemView(parent.getContext());
        } else {
            itemView = (FollowupResourceItemView) convertView;
        }
        itemView.setResourceView(this.getItem(position), hideStatus);
        // Re-set on every bind so a reused row's remove button reports its new position rather
        // than the one it was first bound with.
        itemView.setOnRemoveClickListener(listener, position);
        return itemView;
    }

    /**
     * 随访解决方案列表item view
     */

    private class FollowupResourceItemView extends RelativeLayout {

        private TextView resourceName;
        private TextView resourceSource;
        private TextView resourceStatus;
        private TextView removeButton;
        private TextView diseaseName;
        private OnRemoveClickListener listener;

        public FollowupResourceItemView(Context context) {
            super(context);
            initUI();
        }

        private void initUI() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.followup_resource_list_item, this);
            resourceName = (TextView) view.findViewById(R.id.followup_resource_name);
            resourceSource = (TextView) view.findViewById(R.id.followup_resource_source);
            resourceStatus = (TextView) view.findViewById(R.id.followup_resource_status);
            removeButton = (TextView) findViewById(R.id.followup_resource_delete);
            diseaseName = (TextView) findViewById(R.id.followup_resource_disease_name);
        }

        public void setResourceView(FollowupResource resource, Boolean hideStatus) {
            // Texts are cleared first because a recycled row may still show the previous item's
            // values, and the blocks below only fill fields that are not blank.
            resourceSource.setText("");
            resourceName.setText("");
            resourceStatus.setText("");
            diseaseName.setText("");
            if (resource.isEditMode()) {
                removeButton.setVisibility(VISIBLE);
            } else {
                removeButton.setVisibility(GONE);
            }
            if (hideStatus) {
                resourceStatus.setVisibility(GONE);
            } else {
                // Status is used directly as a 0-based index into the status array, unlike the
                // 1-based use condition; a status outside the array throws.
                resourceStatus.setText(getResources()
                                            .getStringArray(R.array.followup_solution_bank_item_status)[resource.getStatus()]);
            }

            String name = resource.getResourceName();
            if (StringUtils.isNotBlank(name)) {
                if (!TextUtils.isEmpty(highLightValue)) {
                    StringUtils.setHighLightValue(name, resourceName, highLightValue);
                } else {
                    // Without a search term the name is rendered as HTML, so markup stored in the
                    // name is interpreted rather than shown literally.
                    resourceName.setText(Html.fromHtml(name));
                }
            }
            if (StringUtils.isNotBlank(resource.getSource())) {

                // When a disease name is present it fills its own view and the source gets a " | "
                // prefix as a separator; otherwise the source stands alone.
                resourceSource.setText(StringUtils.isBlank(resource.getDiseaseName()) ?
                                               resource.getSource() : String.format(" | %s",
                                                                                    resource.getSource()));
            }

            if (StringUtils.isNotBlank(resource.getDiseaseName())) {
                // The plain text is set first and then replaced when a search term is present.
                diseaseName.setText(resource.getDiseaseName());
                if (!TextUtils.isEmpty(highLightValue)) {
                    StringUtils.setHighLightValue(resource.getDiseaseName(), diseaseName, highLightValue);
                } else {
                    diseaseName.setText(resource.getDiseaseName());
                }
            }
        }

        public void setOnRemoveClickListener(OnRemoveClickListener listener, final int position) {
            this.listener = listener;
            // The lambda reads this.listener at click time but captures position at bind time; the
            // analytics call runs whether or not a listener is set.
            removeButton.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.OnRemove(position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    public interface OnRemoveClickListener {
        void OnRemove(int position);
    }
}
