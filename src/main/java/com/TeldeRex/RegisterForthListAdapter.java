/*
 * Feeds a ListView from a list of maps it holds by reference, so changes the caller makes to that
 * list show after notifyDataSetChanged. The key names and view ids are copied into private arrays
 * in the constructor and then read by position in getView. getView builds each row once, caches
 * its views in a holder stored as the view's tag, and rebinds the text and check image on reuse.
 */
package com.TeldeRex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

class RegisterForthListAdapter extends BaseAdapter
{
	private LayoutInflater				mInflater;
	private String[]					keyString;
	private int[]						valueViewID;
	private Context						mcontext;
	private ArrayList<HashMap<String, Object>>	mlist;
	private int							mitem;
	private viewHolder					holder;
	private Boolean						state;

	public RegisterForthListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int listItem, String[] formName, int[] toName)
	{
		mcontext = context;
		mlist = list;
		mitem = listItem;

		// 创建视图容器并设置上下文
		mInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Copies are taken so later changes to the caller's arrays don't affect binding; getView
		// needs at least three entries in each.
		keyString = new String[formName.length];
		valueViewID = new int[toName.length];
		System.arraycopy(formName, 0, keyString, 0, formName.length);
		System.arraycopy(toName, 0, valueViewID, 0, toName.length);
	}

	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when items are removed.
		return position;
	}

	/**
	 * 移除一个item数据
	 * 
	 * @param position
	 *            被移除的item的position
	 */
	public void removeItem(int position)
	{
		// Removes from the caller's list itself, not from a copy.
		mlist.remove(position);
		// 通知list列表，数据改变
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row already carries its holder as the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView != null)
		{
			holder = (viewHolder) convertView.getTag();
		}
		else
		{
			convertView = mInflater.inflate(mitem, null);
			holder = new viewHolder();
			holder.imageview = (ImageView) convertView.findViewById(valueViewID[0]);
			holder.content_text = (TextView) convertView.findViewById(valueViewID[1]);
			holder.checkimg = (ImageView) convertView.findViewById(valueViewID[2]);
			convertView.setTag(holder);
		}

		HashMap<String, Object> appInfo = mlist.get(position);

		String content = getStringParam(appInfo.get(keyString[0]));
		state = getBooleanParam(appInfo.get(keyString[1]));
		getIntegerParam(appInfo.get(keyString[2]));

		holder.imageview.setImageResource(R.drawable.common_dot_666666);
		holder.content_text.setText(content);
		// getBooleanParam never returns null, so unboxing state here cannot fail.
		int checkImg = state ? R.drawable.common_checkbox_selected_logo : R.drawable.common_checkbox_unselect_logo;
		holder.checkimg.setImageResource(checkImg);
		
		return convertView;
	}

	private class viewHolder
	{
		ImageView	imageview;
		TextView	content_text;
		ImageView	checkimg;
	}

	// ** to_name key与value的list 的String */
	protected String getStringParam(Object object)
	{
		return (object != null) ? String.valueOf(object) : null;
	}

	// ** to_name key与value的list 的Boolean */
	protected Boolean getBooleanParam(Object object)
	{
		// Null counts as false; otherwise the value's text is parsed, so only a case-insensitive
		// "true" gives true.
		object = (object == null) ? false : object;
		return Boolean.valueOf(String.valueOf(object));
	}

	// ** to_name key与value的list 的Integer */
	protected int getIntegerParam(Object object)
	{
		// Null becomes 0; any other value must print as an integer, or Integer.valueOf throws
		// NumberFormatException.
		object = (object == null) ? 0 : object;
		return Integer.valueOf(String.valueOf(object));
	}
}
