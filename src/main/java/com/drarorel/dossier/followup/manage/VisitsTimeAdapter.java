/*
 * Backs a list of weekly visit slots. Each row is either a header (type 1) or a weekday row (type
 * 0) with three tappable cells: morning, afternoon and night. Rows come from a static list that
 * refresh() replaces before redrawing, so every adapter instance shares it. getView inflates or
 * reuses a row. For a weekday row, setItemData writes the day name, clears all three cells,
 * re-highlights cells whose flag is 1 and installs click handlers. A tap flips the cell's mark,
 * writes 0 or 1 back into the row's VisitsTime and sets VisitsTimeActivity.hasChange.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.VisitsTime;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class VisitsTimeAdapter extends BaseAdapter
{
    /**
     * Static, so this list outlives any single adapter and is shared by every instance.
     */
    public static ArrayList<VisitsTime> listData = Lists.newArrayList();
    
    public void refresh(ArrayList<VisitsTime> listData)
    {
        // Assigns the static field, so the caller's list object becomes the one that later taps
        // edit in place.
        VisitsTimeAdapter.listData = listData;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return listData.size();
    }
    
    @Override
    public VisitsTime getItem(int position)
    {
        return listData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // With two view types declared, getItemViewType may return only 0 or 1, which getView maps
        // to the weekday layout and the header layout.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // The row's own type field picks the layout; for example, a row with type 1 is drawn as
        // the header.
        return listData.get(position).type;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        VisitsTime vistsTimeData = getItem(position);
        
        // A recycled convertView already has the matching layout, because the list hands back only
        // views of the same view type.
        if (convertView == null)
        {
            switch (type)
            {
                case 0:
                    // 内容
                    ViewHolderContent contentHolder = new ViewHolderContent();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visits_time_item_content,
                            null);
                    contentHolder.week = (TextView)convertView.findViewById(R.id.week);
                    contentHolder.am = (LinearLayout)convertView.findViewById(R.id.am);
                    contentHolder.am_mark = (ImageView)convertView.findViewById(R.id.am_mark);
                    contentHolder.pm = (LinearLayout)convertView.findViewById(R.id.pm);
                    contentHolder.pm_mark = (ImageView)convertView.findViewById(R.id.pm_mark);
                    contentHolder.night = (LinearLayout)convertView.findViewById(R.id.night);
                    contentHolder.night_mark = (ImageView)convertView.findViewById(R.id.night_mark);
                    
                    setItemData(position, parent, vistsTimeData, contentHolder);
                    convertView.setTag(contentHolder);
                    break;
                // Header rows carry no per-row data, so they are inflated once and returned
                // unchanged when reused.
                case 1:
                    // top
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.visits_time_item_top, null);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Reused weekday rows rebind through the holder cached in the tag; reused header rows
            // need nothing.
            if (type == 0)
            {
                ViewHolderContent holder = (ViewHolderContent)convertView.getTag();
                setItemData(position, parent, vistsTimeData, holder);
            }
        }
        
        return convertView;
    }
    
    private void setItemData(final int position, final ViewGroup parent, VisitsTime vistsTimeData,
            final ViewHolderContent contentHolder)
    {
        contentHolder.week.setText(getWeekName(vistsTimeData, parent.getContext()));
        // Clearing first matters: a recycled row still shows the previous row's highlights, and
        // setVisitsView only turns cells on, never off.
        setDefaultView(contentHolder);
        setVisitsView(parent, vistsTimeData, contentHolder);
        
        // Listeners are replaced on every bind, so each lambda captures the position the view
        // shows now, not the one it first held.
        contentHolder.am.setOnClickListener(clickListener ->
        {
            setAmMark(clickListener, contentHolder, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
        
        contentHolder.pm.setOnClickListener(clickListener ->
        {
            setPmMark(clickListener, contentHolder, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
        
        contentHolder.night.setOnClickListener(clickListener ->
        {
            setNightMark(clickListener, contentHolder, position, parent);
            SensorsDataAutoTrackHelper.trackViewOnClick(clickListener);
        });
    }
    
    /**
     * The mark's visibility serves as the current state. If visible, a tap turns the cell off:
     * transparent background, mark gone, night set to 0. Otherwise it turns on: light blue, mark
     * shown, night set to 1. setPmMark and setAmMark repeat this pattern for their cells.
     */
    private void setNightMark(View clickListener, final ViewHolderContent contentHolder, final int position,
            final ViewGroup parent)
    {
        // Set on every tap before toggling, so switching a cell on and back off still counts as a
        // change.
        setChange();
        if (contentHolder.night_mark.getVisibility() == View.VISIBLE)
        {
            clickListener.setBackgroundColor(Color.TRANSPARENT);
            contentHolder.night_mark.setVisibility(View.GONE);
            getItem(position).setNight(0);
        }
        else
        {
            // clickListener is the tapped cell itself, so its own background is the one recolored.
            clickListener.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.night_mark.setVisibility(View.VISIBLE);
            getItem(position).setNight(1);
        }
    }
    
    private void setPmMark(View clickListener, final ViewHolderContent contentHolder, final int position,
            final ViewGroup parent)
    {
        setChange();
        if (contentHolder.pm_mark.getVisibility() == View.VISIBLE)
        {
            clickListener.setBackgroundColor(Color.TRANSPARENT);
            contentHolder.pm_mark.setVisibility(View.GONE);
            getItem(position).setPm(0);
        }
        else
        {
            clickListener.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.pm_mark.setVisibility(View.VISIBLE);
            getItem(position).setPm(1);
        }
    }
    
    private void setAmMark(View clickListener, final ViewHolderContent contentHolder, final int position,
            final ViewGroup parent)
    {
        setChange();
        if (contentHolder.am_mark.getVisibility() == View.VISIBLE)
        {
            clickListener.setBackgroundColor(Color.TRANSPARENT);
            contentHolder.am_mark.setVisibility(View.GONE);
            getItem(position).setAm(0);
        }
        else
        {
            clickListener.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.am_mark.setVisibility(View.VISIBLE);
            getItem(position).setAm(1);
        }
    }
    
    private void setChange()
    {
        VisitsTimeActivity.hasChange = true;
    }
    
    /**
     * Only turns highlights on; a cell whose flag is not 1 keeps the cleared look from
     * setDefaultView.
     */
    private void setVisitsView(final ViewGroup parent, VisitsTime timeData, final ViewHolderContent contentHolder)
    {
        if (isVisits(timeData.getAm()))
        {
            contentHolder.am.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.am_mark.setVisibility(View.VISIBLE);
        }
        if (isVisits(timeData.getPm()))
        {
            contentHolder.pm.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.pm_mark.setVisibility(View.VISIBLE);
        }
        if (isVisits(timeData.getNight()))
        {
            contentHolder.night.setBackgroundColor(parent.getResources().getColor(R.color.light_blue));
            contentHolder.night_mark.setVisibility(View.VISIBLE);
        }
    }
    
    private void setDefaultView(final ViewHolderContent contentHolder)
    {
        contentHolder.am.setBackgroundColor(Color.TRANSPARENT);
        contentHolder.am_mark.setVisibility(View.GONE);
        contentHolder.pm.setBackgroundColor(Color.TRANSPARENT);
        contentHolder.pm_mark.setVisibility(View.GONE);
        contentHolder.night.setBackgroundColor(Color.TRANSPARENT);
        contentHolder.night_mark.setVisibility(View.GONE);
    }
    
    /**
     * Maps 1 to Monday through 7 to Sunday via string resources; for example, week 3 yields the
     * wednesday string. Any other value, such as 0 or 8, hits the default branch and returns
     * StringUtils.EMPTY_STRING.
     */
    public String getWeekName(VisitsTime visitsTime, Context context)
    {
        int week = visitsTime.getWeek();
        String weekName = StringUtils.EMPTY_STRING;
        switch (week)
        {
            case 1:
                weekName = context.getResources().getString(R.string.monday);
                break;
            case 2:
                weekName = context.getResources().getString(R.string.tuesday);
                break;
            case 3:
                weekName = context.getResources().getString(R.string.wednesday);
                break;
            case 4:
                weekName = context.getResources().getString(R.string.thursday);
                break;
            case 5:
                weekName = context.getResources().getString(R.string.friday);
                break;
            case 6:
                weekName = context.getResources().getString(R.string.saturday);
                break;
            case 7:
                weekName = context.getResources().getString(R.string.sunday);
                break;
            default:
                break;
        }
        return weekName;
    }
    
    /**
     * Only exactly 1 counts as a visit; 0, 2 or negative values all read as not visiting.
     */
    private boolean isVisits(int amOrPm)
    {
        return 1 == amOrPm;
    }
    
    /**
     * Caches a weekday row's views in the row's tag, so rebinding skips the findViewById lookups.
     */
    class ViewHolderContent
    {
        private TextView week;
        private LinearLayout am;
        private LinearLayout pm;
        private LinearLayout night;
        public ImageView am_mark;
        public ImageView pm_mark;
        public ImageView night_mark;
    }
}
