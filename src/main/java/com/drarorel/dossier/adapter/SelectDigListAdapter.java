package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.dossier.model.Diagnosis;

import java.util.List;

/**
 * The diagnoses to pick from (the user's saved ones and the matching standard ones): one row with
 * the diagnosis name each. The list is shared with the screen, which refills it.
 */
public class SelectDigListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Diagnosis> diagnoses;

	public SelectDigListAdapter(Context context, List<Diagnosis> diagnoses) {
		this.context = context;
		this.diagnoses = diagnoses;
	}

	@Override
	public int getCount() {
		return diagnoses == null ? 0 : diagnoses.size();
	}

	@Override
	public Diagnosis getItem(int position) {
		return diagnoses.get(position);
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
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTagName());
		return view;
	}
}
