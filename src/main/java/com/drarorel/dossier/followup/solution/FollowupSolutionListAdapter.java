/*
 * Adapter for a list of follow-up plans. It shows each plan's name tag, patient count, a mark for
 * the currently selected plan and, in edit mode, a default-choice toggle. The list passed to the
 * constructor is stored as is, so checkPosition and orderDefaultTop change the caller's objects
 * and order. positionChecked tracks which row is marked default. It is set by checkPosition and
 * also picked up while rows are drawn in edit mode, and getSelectedSolution and orderDefaultTop
 * read it.
 */
package com.drarorel.dossier.followup.solution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.util.StringUtils;

import java.util.List;

/**
 * 方案列表数据适配器
 * 
 */
public class FollowupSolutionListAdapter extends BaseAdapter
{
	/**
	 * Values stored through setIsDefault: NO_DEFAULT clears the default mark and DEFAULT_SOLUTION
	 * sets it.
	 */
	public static final int NO_DEFAULT = 0;
	public static final int DEFAULT_SOLUTION = 2;

	/**
	 * Index of the row marked default, or -1 when none is marked.
	 */
	private int positionChecked;

	private boolean isEditing;

	private Context context;

	private List<FollowupSolution> dataSource;
	
	private String selectedSolutionId;

	private boolean shouldHideCount;

	/**
	 * shouldHideCount is unboxed into a boolean field, so passing null throws a
	 * NullPointerException.
	 */
	public FollowupSolutionListAdapter(Context context, List<FollowupSolution> dataSource, String selectedSolutionId, Boolean shouldHideCount)
	{
		super();
		this.context = context;
		this.dataSource = dataSource;
		this.selectedSolutionId = selectedSolutionId;
		this.shouldHideCount = shouldHideCount;

		isEditing = false;
		positionChecked = -1;
	}

	public void setIsEditing(boolean isEditing)
	{
		if (isEditing != this.isEditing)
		{
			this.isEditing = isEditing;
			notifyDataSetChanged();
		}
	}

	/**
	 * True when any plan in the list is marked as the default, whatever the current edit state.
	 */
	public boolean getIsSelected()
	{
		for (FollowupSolution followupSolution : dataSource)
		{
			if (followupSolution.getIsDefault() == DEFAULT_SOLUTION)
				return true;
		}
		return false;
	}

	/**
	 * Tapping a new row moves the default mark there. Tapping the marked row again clears it. For
	 * example, with row 2 marked, tapping 5 sets row 2 to NO_DEFAULT and row 5 to
	 * DEFAULT_SOLUTION, and tapping 5 again leaves none marked.
	 */
	public void checkPosition(int position)
	{
		if (positionChecked != position)
		{
			if (positionChecked != -1)
			{
				getItem(positionChecked).setIsDefault(NO_DEFAULT);
			}
			getItem(position).setIsDefault(DEFAULT_SOLUTION);
			positionChecked = position;
			notifyDataSetChanged();
		}
		else
		{
			getItem(position).setIsDefault(NO_DEFAULT);
			positionChecked = -1;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged, so the check mark only moves once the list is refreshed.
	 */
	public void setSelectedSolutionId(String selectedSolutionId)
	{
		this.selectedSolutionId = selectedSolutionId;
	}

	/**
	 * Returns a plan only in edit mode with a row marked; otherwise it returns null.
	 */
	public FollowupSolution getSelectedSolution()
	{
		if (isEditing && positionChecked != -1)
		{
			return getItem(positionChecked);
		}
		return null;
	}

	@Override
	public int getCount()
	{
		return dataSource.size();
	}

	@Override
	public FollowupSolution getItem(int position)
	{
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row reuses the Holder stored in its tag, and the newly created Holder is used
		// only for a new row.
		Holder holder = new Holder();
		if (convertView == null)
		{
			convertView = initConvertView(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		getSolutionDataView(position, holder);
		return convertView;
	}

	private View initConvertView(Holder holder)
	{
		View convertView = LayoutInflater.from(context).inflate(R.layout.followup_solution_list_item, null);
		initHolder(holder, convertView);
		convertView.setTag(holder);
		return convertView;
	}

	private void initHolder(Holder holder, View convertView)
	{
		holder.solutionName = (TextView) convertView.findViewById(R.id.followup_solution_item_name);
		holder.solutionCount = (TextView) convertView.findViewById(R.id.followup_solution_item_count);
		holder.selectButton = (TextView) convertView.findViewById(R.id.followup_solution_item_checked);
		holder.defaultCheck = (ImageView) convertView.findViewById(R.id.followup_solution_item_default_iv);
	}

	private void getSolutionDataView(int position, Holder holder)
	{
		FollowupSolution followupSolution = getItem(position);
		if (followupSolution == null)
		{
			return;
		}
		if (isEditing)
		{
			holder.defaultCheck.setVisibility(View.VISIBLE);
			if (followupSolution.getIsDefault() == DEFAULT_SOLUTION)
			{
				positionChecked = position;
				holder.defaultCheck.setBackgroundResource(R.drawable.chosen_btn);
			}
			else
			{
				holder.defaultCheck.setBackgroundResource(R.drawable.unchosen_btn);
			}
		}
		else
		{
			holder.defaultCheck.setVisibility(View.GONE);

		}
		
		holder.solutionCount.setVisibility(View.VISIBLE);
		holder.solutionCount.setText(String.valueOf(followupSolution.getPatientsCount()));
		// INVISIBLE, not GONE, keeps the count's space in the row's layout.
		if (shouldHideCount)
		{
			holder.solutionCount.setVisibility(View.INVISIBLE);
		}

		if (followupSolution.getSolutionType() == 0)
		{
			holder.solutionName.setText("[定制]" + followupSolution.getName());
		}
		else
		{
			holder.solutionName.setText("[自定义]" + followupSolution.getName());
		}
		
		// A default plan replaces the type tag with "[默认]" and bolds the name. Every other row
		// clears the bold so a recycled view does not keep it.
		if(followupSolution.getIsDefault() == 2)
		{
			holder.solutionName.setText("[默认]" + followupSolution.getName());
			holder.solutionName.getPaint().setFakeBoldText(true);
		}
		else
		{
			holder.solutionName.getPaint().setFakeBoldText(false);
		}

		if (StringUtils.isNotBlank(selectedSolutionId) && selectedSolutionId.equals(followupSolution.getSolutionUID()))
		{
			holder.selectButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.selectButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves the checked plan to the front of the shared list and updates positionChecked to match.
	 * For example, with row 3 checked, it is removed and inserted at index 0, and rows 0 to 2
	 * shift down to 1 to 3.
	 */
	public void orderDefaultTop()
	{
		if (positionChecked != -1 && positionChecked != 0 && getCount() >= 1)
		{
			dataSource.add(0, dataSource.remove(positionChecked));
			positionChecked = 0;
			notifyDataSetChanged();
		}
	}

	private class Holder
	{
		private TextView solutionName;

		private TextView solutionCount;

		private TextView selectButton;

		private ImageView defaultCheck;
	}

}
