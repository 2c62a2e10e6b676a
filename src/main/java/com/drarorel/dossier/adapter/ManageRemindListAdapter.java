/*
 * Binds a list of reminders to manage_remind_item rows, showing each reminder's content, a
 * shortened date-time, a Chinese label for its repeat interval and an icon chosen by its status.
 * The list is kept by reference from the constructor and read on every getView call. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;

public class ManageRemindListAdapter extends BaseAdapter
{
	private ArrayList<User_Remind> user_Reminds;
	private Context context;

	@Override
	public int getCount()
	{
		// A null list counts as empty. getItem and getView index the list directly, so a ListView
		// only calls them when the list is non-null.
		return user_Reminds != null ? user_Reminds.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return user_Reminds.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		// A recycled view is reused only if it carries a holder. Otherwise a fresh row is inflated
		// and its child views are looked up once.
		if (view != null && view.getTag() != null)
			holder = (ViewHolder) view.getTag();
		else {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.manage_remind_item, null);
			holder.RemindContent_tv = (TextView) view.findViewById(R.id.RemindContent_tv);
			holder.RemindInterval_tv = (TextView) view.findViewById(R.id.RemindInterval_tv);
			holder.RemindDateTime_tv = (TextView) view.findViewById(R.id.RemindDateTime_tv);
			holder.RemindContent_icon = (TextView) view.findViewById(R.id.RemindContent_icon);
			holder.view_01 = view.findViewById(R.id.view_01);
			holder.view_01.setVisibility(View.GONE);
			view.setTag(holder);
		}
		holder.RemindContent_tv.setText(user_Reminds.get(position).getRemindcontent());
		String datetime = "";
		try
		{
			datetime = user_Reminds.get(position).getReminddatetime();
			// Keeps the first 16 characters, so a 19-character value loses its last 3. A value of
			// 6 to 15 characters makes substring throw; the catch logs it, and the full value,
			// already assigned, is shown.
			if (datetime.length() > 5)
				datetime = datetime.substring(0, 16);
		}
		catch (Exception e)
		{
			LogUtil.e("ManageRemindListAdapter", "", e);
		}
		holder.RemindDateTime_tv.setText(datetime);
		String interval = user_Reminds.get(position).getRemindinterval();
		// Matching ignores case, and any unlisted value is shown unchanged.
		if ("Once".equalsIgnoreCase(interval))
			interval = "仅一次";
		else if ("Day".equalsIgnoreCase(interval))
			interval = "每天";
		else if ("Week".equalsIgnoreCase(interval))
			interval = "每周";
		else if ("Month".equalsIgnoreCase(interval))
			interval = "每月";
		else if ("Year".equalsIgnoreCase(interval))
			interval = "每年";
		else if ("Never".equalsIgnoreCase(interval))
			interval = "从不";
		holder.RemindInterval_tv.setText(interval);
		// Status "2" shows the extra view and the finished icon. Both branches set visibility and
		// the icon because a recycled row keeps the previous reminder's state.
		if (user_Reminds.get(position).getStatus().equals("2"))
		{
			holder.view_01.setVisibility(View.VISIBLE);
			holder.RemindContent_icon.setBackgroundResource(R.drawable.warn_icon_fin);
		}
		else
		{
			holder.view_01.setVisibility(View.GONE);
			holder.RemindContent_icon.setBackgroundResource(R.drawable.warn_icon_able);
		}
		return view;
	}

	/**
	 * 构造
	 */
	public ManageRemindListAdapter(Context context, ArrayList<User_Remind> user_Reminds)
	{
		this.user_Reminds = user_Reminds;
		this.context = context;
	}

	private static class ViewHolder
	{
		public TextView RemindContent_tv;
		public TextView RemindInterval_tv;
		public TextView RemindDateTime_tv;
		public TextView RemindContent_icon;
		public View view_01;
	}
}
