/*
 * Shows a list of Friends as selectable rows and supports jumping to a letter section. The
 * constructor calls sort, which works out one display name per friend and keeps those names in
 * list order for getPositionForSection. The preference order is remark name, then true name, then
 * username. getView uses the same preference to fill each row. Call sort again after the friend
 * list changes, so section lookup still matches the rows.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.model.Friends;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Friend picker adapter: each row shows a display name, hospital plus department, and a check
 * icon. Section lookup uses the display names in list order.
 */
public class AddShareGroupAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * Held by reference, not copied, so rows and section lookup read the caller's list directly.
	 */
	private ArrayList<Friends> arrayListfriends;
	private Context context;
	private String[] nicks;
	/**
	 * Display names in the same order as arrayListfriends, so index i here is list position i;
	 * nicks holds the same names sorted case-insensitively.
	 */
	private String[] nicksInListOrder;

	private MediacalspecialityDao mediacalspecialityDao;
	public AddShareGroupAdapter(Context context,
			ArrayList<Friends> arrayListfriends) {
		// Used by getView to turn a friend's speciality id into a department name.
		mediacalspecialityDao = new MediacalspecialityDao(context);
		this.context = context;
		this.arrayListfriends = arrayListfriends;
		sort();
	}
	/**
	 * Rebuilds both name arrays from the current list. A null or empty name falls through to the
	 * next choice. A friend with no name at all gets a single space, so getPositionForSection can
	 * always read a first character.
	 */
	public void sort() {
		nicks = new String[arrayListfriends.size()];
		for (int i = 0; i < arrayListfriends.size(); i++) {
			Friends info = arrayListfriends.get(i);
			String nick;
			if(info.getRemarkName() != null && !info.getRemarkName().equals("")){
				nick = info.getRemarkName();
			}else if (info.getTruename() != null && !info.getTruename().equals("")) {
				nick = info.getTruename();
			} else if (info.getUsername() != null && !info.getUsername().equals("")) {
				nick = info.getUsername();
			} else {
				nick = " ";
			}
			nicks[i] = nick;
		}
		// The clone must be taken before sorting, because Arrays.sort reorders nicks in place and
		// section positions must refer to list order.
		nicksInListOrder = nicks.clone();
		Arrays.sort(nicks, String.CASE_INSENSITIVE_ORDER);
	}


	@Override
	public int getCount() {
		return arrayListfriends != null ? arrayListfriends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrayListfriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.add_share_group, null);
		}
		TextView  diagnosesUser_list_item_name = (TextView)convertView.findViewById(R.id.contact_name);
		TextView  diagnosesUser_list_item_hanppiontitle = (TextView)convertView.findViewById(R.id.contact_hospital);
		String text;
		// Same name preference as sort, except that the username is used as-is, with no blank
		// check.
		if(arrayListfriends.get(position).getRemarkName() != null && !arrayListfriends.get(position).getRemarkName().equals("")){
			text = arrayListfriends.get(position).getRemarkName();
		}else if (arrayListfriends.get(position).getTruename() != null && !arrayListfriends.get(position).getTruename().equals("")) {
			text = arrayListfriends.get(position).getTruename();
		} else {
			text = arrayListfriends.get(position).getUsername();
		}
		diagnosesUser_list_item_name.setText(text);
		// The hospital line is set only when the hospital is non-empty. When a department name is
		// found, the line reads hospital, a space, then department.
		if (!arrayListfriends.get(position).getHospital()
				.isEmpty()) {
			String departname = mediacalspecialityDao
					.getDepartmentNameById(arrayListfriends.get(
							position).getMediacalSpeciality());
			if (!departname.isEmpty()) {
				diagnosesUser_list_item_hanppiontitle
						.setText(arrayListfriends.get(
								position).getHospital()
								+ " "
								+ departname);
			} else {
				diagnosesUser_list_item_hanppiontitle
						.setText(arrayListfriends.get(
								position).getHospital());
			}
		}
		
		
		ImageView mSelecetImageView = (ImageView) convertView
				.findViewById(R.id.diagons_name_img);
		// The checked state is read from the Friends object on every bind, so a recycled row
		// always shows the current selection.
		if (arrayListfriends.get(position)
				.isChecked()) {
			mSelecetImageView
					.setBackgroundResource(R.drawable.add_choose_iocn1);
		} else {
			mSelecetImageView
					.setBackgroundResource(R.drawable.add_choose_iocn2);
		}

		return convertView;
	}
	
	
	@Override
	public int getPositionForSection(int section) {
		// Returns the first list position whose display name's upper-cased first character equals the
		// section as a char code, for example 65 for 'A'. Returns -1 when none matches.
		for (int i = 0; i < nicksInListOrder.length; i++) {
			// Names are never empty here because sort substitutes a space, so taking the first
			// character cannot fail. A friend with no name maps to ' ', which matches only section
			// 32.
			String l =  nicksInListOrder[i].substring(0, 1);
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Always returns 0, and getSections returns null, so position-for-section is the only lookup
	 * with a real result.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	@Override
	public Object[] getSections() {
		return null;
	}
}
