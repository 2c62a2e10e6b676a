package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarorel.dossier.model.Tag;

import java.util.List;

/**
 * The keywords chosen for the record: one row each, ticked while it stays chosen (a tap on the
 * row toggles it in the screen).
 */
public class SelectTagListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Tag> tags;

	public SelectTagListAdapter(Context context, List<Tag> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Tag getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
		text.setText(getItem(position).getTagname());
		text.setChecked(getItem(position).isChecked());
		return view;
	}
}
