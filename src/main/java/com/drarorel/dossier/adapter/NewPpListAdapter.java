/*
 * Binds a list of medical record groups to rows that show the group name and mark selection by
 * swapping the size view's background between a selected and a default drawable. Child views are
 * cached in a ViewHolder kept as the row's tag.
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
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

public class NewPpListAdapter extends BaseAdapter {
	private static final String TAG = NewPpListAdapter.class.getSimpleName();

	private ArrayList<MedicalRecord_Group> medicalRecord_Groups;
	private Context context;

	private MedicalRecordDao medicalRecordDao;

	public NewPpListAdapter(Context context,
			ArrayList<MedicalRecord_Group> medicalRecord_Groups) {
		this.medicalRecord_Groups = medicalRecord_Groups;
		this.context = context;
		medicalRecordDao = new MedicalRecordDao(context);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return (this.medicalRecord_Groups != null) ? this.medicalRecord_Groups
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.medicalRecord_Groups.get(position);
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
		// A recycled view without a tag is inflated afresh, so the cast in the else branch only
		// ever meets views this method has tagged.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newpp_list_item, null);
			viewHolder.groupname = (TextView) convertView
					.findViewById(R.id.groupname);
			viewHolder.groupsize = (TextView) convertView
					.findViewById(R.id.groupsize);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.groupname.setText(this.medicalRecord_Groups.get(position)
				.getGroupname());
		// Only the checked flag drives the size view, and both branches set a background, so a
		// recycled row never keeps the previous row's selection look.
		boolean isChecked = this.medicalRecord_Groups.get(position).isChecked();

		if (isChecked) {
			viewHolder.groupsize.setBackgroundResource(R.drawable.group_selected);
		} else {
			viewHolder.groupsize.setBackgroundResource(R.drawable.group_default);
		}

		return convertView;
	}

}
