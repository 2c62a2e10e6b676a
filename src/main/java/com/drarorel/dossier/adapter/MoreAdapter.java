/*
 * Builds menu rows from two parallel arrays, an icon resource and a text per position. The count
 * comes from moreTexts, so moreIcons needs at least as many entries. Two rows get extra state: the
 * medical record row shows numMedicalRecords as a badge, and the news row shows a mark when Util
 * reports messages.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;

/**
 * "更多"页面listview的适配器
 */
public class MoreAdapter extends BaseAdapter {
	private int[] moreIcons;
	private String[] moreTexts;
	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed at construction; nothing here updates it later.
	 */
	private int numMedicalRecords;

	public MoreAdapter(Context appContext, int[] moreIcons, String[] moreTexts, int numMedicalRecords) {
		mLayoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.moreIcons = moreIcons;
		this.moreTexts = moreTexts;
		this.numMedicalRecords = numMedicalRecords;
	}

	private class ViewHolder {
		public ImageView icon;
		public TextView text;
		public TextView badge;
		public ImageView messegesize_img;
	}

	public int getCount() {
		return moreTexts.length;
	}

	public Object getItem(int position) {
		return moreTexts[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_more, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.messegesize_img = (ImageView) convertView.findViewById(R.id.messegesize_img);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.badge = (TextView) convertView.findViewById(R.id.badge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(moreIcons[position]);
		holder.text.setText((String) getItem(position));
		// Badge and mark are hidden first because a recycled row may still show them.
		holder.badge.setVisibility(View.GONE);
		holder.messegesize_img.setVisibility(View.GONE);
		
		// Rows are matched by icon resource, not by position; a count of 0 or less hides the
		// badge.
		if (moreIcons[position] == R.drawable.icon_more_medrecord) {
			holder.badge.setVisibility(numMedicalRecords > 0 ? View.VISIBLE : View.GONE);
			holder.badge.setText(String.valueOf(numMedicalRecords));
		} else if (moreIcons[position] == R.drawable.sidebar_icon_news) {
			holder.messegesize_img.setVisibility(Util.getMessgesize()>0?View.VISIBLE:View.GONE);
		}
		return convertView;
	}
}
