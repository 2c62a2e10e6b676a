/*
 * Adapter that lists groups to share to, each row showing the group name with an optional remark,
 * a member count badge and a selection icon. getView reads groups and buddyGroupMembers at the
 * same position, so the two lists must be parallel: the member entry at index n supplies the
 * remark for the group at index n.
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
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.BuddyGroupMember;

import java.util.ArrayList;

/**
 * 功能描述：发起讨论，分享给选择像群组的适配器
 */
public class ShareToGroupListAdapter extends BaseAdapter {

	private ArrayList<BuddyGroup> groups;
	/**
	 * Must hold at least as many entries as groups, or getView throws when indexing it.
	 */
	private ArrayList<BuddyGroupMember> buddyGroupMembers;
	private Context context;

	public ShareToGroupListAdapter(Context context, ArrayList<BuddyGroup> groups,ArrayList<BuddyGroupMember> buddyGroupMembers) {
		this.buddyGroupMembers=buddyGroupMembers;
		this.groups = groups;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// A null groups list shows as empty.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
        return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_group_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		TextView badge = (TextView) convertView.findViewById(R.id.badge);
		ImageView diagons_name_img=(ImageView) convertView.findViewById(R.id.diagons_name_img);
		// The selection icon is forced visible on every bind.
		diagons_name_img.setVisibility(View.VISIBLE);
		// The remark must be non-null. An empty remark shows just the name; otherwise the row
		// reads name(remark), so group "Ward 3" with remark "night" gives "Ward 3(night)".
		if (buddyGroupMembers.get(position).getGroupRemarkName().equals("")) {
			text.setText(groups.get(position).getGroupName());
		}else {
			text.setText(groups.get(position).getGroupName() +"("+ buddyGroupMembers.get(position).getGroupRemarkName()+")");
		}
        badge.setText(groups.get(position).getMemberCount());
        // Selection state comes from the group itself, not from the member entry.
        if (groups.get(position).isChecked()) {
			diagons_name_img.setBackgroundResource(R.drawable.add_choose_iocn1);
		}else {
			diagons_name_img.setBackgroundResource(R.drawable.add_choose_iocn2);
		}
		return convertView;
	}
}
