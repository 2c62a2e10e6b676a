/*
 * Turns the shared list of SpecialClassVO into list rows, each with a fixed dot, the speciality
 * name and a checkbox image chosen by the item's status. The activity changes statuses and calls
 * notifyDataSetChanged, and getView redraws from the same list. Recycled rows keep their looked-up
 * views in a holder stored as the view's tag.
 */
package com.TeldeRex.SpecialClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TeldeRex.R;

import java.util.ArrayList;

public class SpecialistAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Same list object the activity mutates, so the adapter holds no copy of its own.
	 */
	private ArrayList<SpecialClassVO> mlist;
	/**
	 * Layout resource inflated for each new row.
	 */
	private int mitem;
	private LayoutInflater mInflater;
	private viewHolder holder;
	
	public SpecialistAdapter(Context context,ArrayList<SpecialClassVO> list,int Item){
		this.mcontext=context;
		this.mlist=list;
		this.mitem=Item;
		
		mInflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are removed.
		return position;
	}
	
	 /**
	  * Removes from the list shared with the activity, not from a private copy.
	  */
	 public void removeItem(int position) {
        this.mlist.remove(position);
        this.notifyDataSetChanged();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its holder in its tag, so the child views are not
		// searched for again.
		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(this.mitem, null);
			holder = new viewHolder();
			
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.afum_specialist_item_state_leftlogo);
			holder.content_text=(TextView) convertView
					.findViewById(R.id.afum_specialist_item_content);
			holder.checkimg=(ImageView) convertView
					.findViewById(R.id.afum_specialist_item_right_rightlogo);
			
			convertView.setTag(holder);
		}
		

		SpecialClassVO specialClassVO = mlist.get(position);
		
		String content =getStringParam(specialClassVO.getSpecialtyname());
		
		holder.imageview.setImageResource(R.drawable.common_dot_666666);
		holder.content_text.setText(content);
		int checkResId;
		// Only status 1 draws the selected box; 0 and every other value draw it unselected.
		if (specialClassVO.getMystatus()==1) {
			checkResId=R.drawable.common_checkbox_selected_logo;
		}else {
			checkResId=R.drawable.common_checkbox_unselect_logo;
		}
		holder.checkimg.setImageResource(checkResId);
		
		return convertView;
	}
	
	
	private class viewHolder {
		ImageView imageview;
		ImageView checkimg;//单选框
		TextView content_text;//文字
	}
	
	/**
	 * Returns null for a null object, so a missing name shows as empty text.
	 */
	protected String getStringParam(Object object){
		String param = null;
		if (object != null) {
			param = String.valueOf(object);
		}
		return param;
	}
	
	/**
	 * Null becomes false; otherwise the object's string form is true only when it reads "true" in
	 * any letter case, so "yes" gives false.
	 */
	protected Boolean getBooleanParam(Object object){
		Boolean param 
			= Boolean.valueOf(String.valueOf(object == null ? Boolean.valueOf(false) : object));
		return param;
	}
	
	/**
	 * Null becomes 0; otherwise the string form is parsed, so "12" gives 12 and non-numeric text
	 * throws NumberFormatException.
	 */
	protected int getIntegerParam(Object object){
		int param 
			= Integer.valueOf(String.valueOf(object == null ? Integer.valueOf(0) : object));
		return param;
	}

}
