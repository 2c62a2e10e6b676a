/*
 * Section header row in the records list showing a title, a count description and an order-by
 * status text. setTitle clears the description, so setDescription must be called after it when a
 * count should appear.
 */
package com.welveza.medchart.index.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.StringUtils;

public class StickyHeaderViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.list_item_header_title)
    protected TextView titleView;
    @BindView(R.id.list_item_header_description)
    protected TextView descriptionView;
    @BindView(R.id.order_by_status_view)
    protected TextView orderByStatusView;
    @BindView(R.id.order_by_switch)
    protected ImageView orderBySwitch;

    public StickyHeaderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setTitle(String text) {
        titleView.setText(text);
        descriptionView.setText(StringUtils.EMPTY_STRING);
    }

    public void setDescription(Integer count) {
        // The count is formatted into the count_in_category string resource.
        descriptionView.setText(itemView.getResources().getString(R.string.count_in_category, count));
    }

    public void showOrderBySwitch(String text) {
        orderByStatusView.setText(text);
    }
}
