package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.List;

/**
 * The user's record groups in the group manager: one row with the group's name each, in the
 * order of the list (the groups' priority).
 */
public class ManageGroupListAdapter extends BaseAdapter {

	private final Context context;
	private final List<MedicalRecord_Group> groups;

	public ManageGroupListAdapter(Context context, List<MedicalRecord_Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public MedicalRecord_Group getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getGroupname());
		return view;
	}
}
