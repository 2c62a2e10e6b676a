/*
 * Binds a list of string pairs to rows showing a name and a count. Element 0 of each pair is the
 * shown name. Element 1 is the count text itself on the first row, or else a group key that is
 * passed to MedicalRecordDao. The count queries run again each time a row is bound.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.util.Util;

import java.util.List;

public class PpListAdapter extends BaseAdapter {

	private List<String[]> stringArray;
	private Context context;

	private MedicalRecordDao medicalRecordDao;

	public PpListAdapter(Context context, List<String[]> stringArray) {
		this.stringArray = stringArray;
		this.context = context;
		medicalRecordDao = new MedicalRecordDao(context);
	}

	@Override
	public int getCount() {
		return (this.stringArray != null) ? this.stringArray
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.stringArray.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		public TextView groupname;
		public TextView groupsize;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pp_list_item, null);
			viewHolder.groupname = (TextView) convertView
					.findViewById(R.id.groupname);
			viewHolder.groupsize = (TextView) convertView
					.findViewById(R.id.groupsize);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.groupname.setText("");
		viewHolder.groupsize.setText("0");
		viewHolder.groupname.setText(this.stringArray.get(position)[0]);

		// The first row shows its second element as given, the last row counts records outside any
		// group, and every other row counts records in the group named by its second element.
		// Example: with four entries, positions 1 and 2 query their groups and position 3 queries
		// the ungrouped count.
		if (position == 0) {
			viewHolder.groupsize.setText(this.stringArray.get(position)[1]);
		} else {
			// Logged-out users use the query variants that take no user ID; logged-in users pass
			// their ID as a string.
			if (Util.hasNotLogin(context)) {
				if (position == stringArray.size() - 1) {
					viewHolder.groupsize.setText(medicalRecordDao.getNotGroupCount_NotLogin());
				} else {
					viewHolder.groupsize.setText(medicalRecordDao.getGroupCount_NotLogin(stringArray.get(position)[1]));
				}
			} else {
				if (position == stringArray.size() - 1) {
					viewHolder.groupsize.setText(medicalRecordDao.getNotGroupCount("" + Util.getUserId(context)));
				} else {
					viewHolder.groupsize.setText(medicalRecordDao.getGroupCount("" + Util.getUserId(context), stringArray.get(position)[1]));
				}
			}
		}

		return convertView;
	}

}
