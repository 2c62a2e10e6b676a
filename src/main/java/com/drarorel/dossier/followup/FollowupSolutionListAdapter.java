/*
 * Binds a mixed list of solution rows and category rows to a ListView, with every row drawn from
 * one shared layout whose parts are shown or hidden by item type. getView inflates the layout only
 * when no recycled view is passed, caches the child views in a Holder stored as the view's tag,
 * and passes that holder to getSolutionItemView, which picks a binder from the item's runtime
 * class. The selected solution id and the hide-count flag are state read during binding.
 * setSelectedSolutionId changes which row shows the check mark, and the change appears when rows
 * are next bound.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolutionCategory;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionBase;
import com.drarorel.dossier.util.StringUtils;

import java.util.List;

/**
 * 随访方案列表adapter
 *
 */
public class FollowupSolutionListAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The caller's list is kept by reference, and getCount and getItem read it directly; entries
     * are typed only as SolutionBase.
     */
    private List<SolutionBase> dataSource;
    /**
     * Compared with each solution's UID to decide which row shows the check mark; a blank value
     * selects nothing.
     */
    private String selectedSolutionId;
    /**
     * When true, solution rows still get their count text, but the count view is made INVISIBLE so
     * it keeps its space in the layout.
     */
    private boolean shouldHideCount;
    
    public FollowupSolutionListAdapter(Context context, List<SolutionBase> dataSource)
    {
        // Defaults to an empty selection, so no row is checked, and to showing counts.
        this(context, dataSource, "", false);
    }
    
    public FollowupSolutionListAdapter(Context context, List<SolutionBase> dataSource,
            String selectedSolutionId, Boolean shouldHideCount)
    {
        this.context = context;
        this.dataSource = dataSource;
        this.selectedSolutionId = selectedSolutionId;
        this.shouldHideCount = shouldHideCount;
    }
    
    public void setSelectedSolutionId(String selectedSolutionId)
    {
        this.selectedSolutionId = selectedSolutionId;
    }
    
    @Override
    public int getCount()
    {
        return dataSource.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return dataSource.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so an item's id changes if the data source is reordered.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = new Holder();
        
        // Inflating and looking up the child views happens only for a new row; a recycled row
        // reuses the Holder saved with setTag below.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.followup_solution_list_item, null);
            
            holder.blankArea = (RelativeLayout) convertView
                    .findViewById(R.id.followup_solution_item_blank);
            holder.dataArea = (RelativeLayout) convertView
                    .findViewById(R.id.followup_solution_item_data);
            holder.solutionName = (TextView) convertView
                    .findViewById(R.id.followup_solution_item_name);
            holder.solutionCount = (TextView) convertView
                    .findViewById(R.id.followup_solution_item_count);
            holder.line = convertView.findViewById(R.id.followup_solution_item_line);
            holder.icon = (TextView) convertView.findViewById(R.id.followup_solution_item_icon);
            holder.selectButton = (TextView) convertView.findViewById(R.id.followup_solution_item_checked);
            
            convertView.setTag(holder);
            
        }
        else
        {
            // A recycled view already carries the Holder that was attached when it was first
            // inflated.
            holder = (Holder) convertView.getTag();
        }
        
        // Binding runs for new and recycled rows alike, so each binder sets every visibility it
        // relies on, or a row recycled from the other item type would keep stale icon, line or
        // blank-area states.
        getSolutionItemView(position, holder);
        
        return convertView;
    }
    
    /**
     * 填充列表项
     *
     * @param position
     * @param holder
     */
    private void getSolutionItemView(int position, Holder holder)
    {
        SolutionBase item = (SolutionBase) getItem(position);
        // A null entry returns early, so the row keeps whatever a recycled view last showed.
        if (item == null)
        {
            return;
        }
        
        // 判断为 方案 还是 分组
        if (item instanceof FollowupSolution)
        {
            getSolutionDataView((FollowupSolution) item, holder);
        }
        
        // Items that are neither type are not bound and keep the recycled row's previous content.
        if (item instanceof FollowupSolutionCategory)
        {
            getSolutionCategoryView((FollowupSolutionCategory) item, holder);
        }
        
    }
    
    /**
     * 方案分组item
     *
     * @param item
     * @param holder
     */
    private void getSolutionCategoryView(FollowupSolutionCategory item, Holder holder)
    {
        // A blank category shows only the spacer area; the name, icon and count are not touched
        // because their container is GONE.
        if (item.isShowBlank())
        {
            holder.dataArea.setVisibility(View.GONE);
            holder.blankArea.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dataArea.setVisibility(View.VISIBLE);
            holder.blankArea.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.selectButton.setVisibility(View.INVISIBLE);
            
            holder.icon.setBackgroundResource(item.getIconResourceId());
            // The count text is emptied instead of hidden, so a row recycled from a solution shows
            // no leftover number.
            holder.solutionName.setText(item.getTitle());
            
            // 方案分组隐藏个数
            holder.solutionCount.setText("");
        }
        
    }
    
    /**
     * solution show
     *
     * @param item
     * @param holder
     */
    private void getSolutionDataView(FollowupSolution item, Holder holder)
    {
        holder.dataArea.setVisibility(View.VISIBLE);
        holder.blankArea.setVisibility(View.GONE);
        // These lines undo what a recycled category row may have set: the divider comes back and
        // the category icon is hidden but keeps its space.
        holder.line.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.solutionCount.setVisibility(View.VISIBLE);
        
        // The text is set before the flag is checked, so with shouldHideCount the number stays in
        // the view and only its visibility changes.
        holder.solutionCount.setText(String.valueOf(item.getPatientsCount()));
        if (shouldHideCount)
        {
            holder.solutionCount.setVisibility(View.INVISIBLE);
        }
        holder.solutionName.setText(item.getName());
        
        // The check mark appears only when a non-blank selected id equals this solution's UID
        // exactly.
        if (StringUtils.isNotBlank(selectedSolutionId)
                && selectedSolutionId.equals(item.getSolutionUID()))
        {
            holder.selectButton.setVisibility(View.VISIBLE);
        }
        else
        {
            // 隐藏已选择按钮
            holder.selectButton.setVisibility(View.INVISIBLE);
        }
        
    }
    
    /**
     * Child views of one row, looked up once at inflation and then reused each time that row view
     * is recycled.
     */
    private class Holder
    {
        private RelativeLayout blankArea;
        
        private RelativeLayout dataArea;
        
        private TextView solutionName;
        
        private TextView solutionCount;
        
        private View line;
        
        private TextView icon;
        
        private TextView selectButton;
    }
    
}
