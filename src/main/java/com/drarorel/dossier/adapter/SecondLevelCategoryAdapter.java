/*
 * Lists MRLibCategory names in a RecyclerView, reading the list the caller passed in directly
 * instead of copying it. Each bind sets the row's text. If a listener is present at that moment,
 * the bind also attaches a click handler that forwards the row's current position and category to
 * the listener and reports the click to the Sensors Data auto-track helper.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.MRLibCategory;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * 二级{@linkplain  MRLibCategory}分类列表对应的adapter
 */

public class SecondLevelCategoryAdapter extends RecyclerView.Adapter<SecondLevelCategoryAdapter.FirstLevelCategoryAdapterViewHolder>
{
    /**
     * The caller's list is held by reference, so changes the caller makes to it show up on the
     * next bind or count query.
     */
    private List<MRLibCategory> secondLevelCategoryLists;

    private Context context;

    private OnItemClickListener onItemClickListener;

    public SecondLevelCategoryAdapter(Context context, List<MRLibCategory> secondLevelCategoryLists)
    {
        this.context = context;
        this.secondLevelCategoryLists = secondLevelCategoryLists;
    }

    @Override
    public FirstLevelCategoryAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new FirstLevelCategoryAdapterViewHolder(
                LayoutInflater.from(context).inflate(R.layout.second_level_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FirstLevelCategoryAdapterViewHolder holder, int position)
    {
        initData(holder, position);
        initListener(holder);
    }

    private void initListener(final FirstLevelCategoryAdapterViewHolder holder)
    {
        // The listener is checked at bind time. Rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
        if (onItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read when the click happens, not captured at bind time, so a
                    // row that has moved reports its current index.
                    int position = holder.getPosition();
                    onItemClickListener.onItemClick(position, secondLevelCategoryLists.get(position));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    private void initData(FirstLevelCategoryAdapterViewHolder holder, int position)
    {
        // A position past the end of the list hides the whole row instead of failing on the
        // lookup.
        if (position < secondLevelCategoryLists.size())
        {
            MRLibCategory mrLibCategory = secondLevelCategoryLists.get(position);
            holder.content.setText(mrLibCategory.getName());
        }
        else
        {
            holder.rootLayout.setVisibility(View.GONE);
        }
    }

    public void setSelectedPosition()
    {

    }

    @Override
    public int getItemCount()
    {
        return secondLevelCategoryLists.size();
    }

    /**
     * Caches the text view and the root layout, found once when the row is created.
     */
    class FirstLevelCategoryAdapterViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout rootLayout;

        private TextView content;

        public FirstLevelCategoryAdapterViewHolder(View view)
        {
            super(view);
            content = view.findViewById(R.id.second_level_category_text);
            rootLayout = view.findViewById(R.id.second_level_root);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked position together with the category at that index in the adapter's
     * list.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int position, MRLibCategory mrLibCategory);
    }
}
