/*
 * Adapter that renders each Friends entry as a share-target row with a display name, hospital plus
 * speciality, and a checked or unchecked icon. getView reads the friend at the position and asks
 * MediacalspecialityDao for the parent speciality name. It picks the icon from isChecked. The list
 * is held by reference, so the caller must refresh the adapter before changes to it appear.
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
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.model.Friends;

import java.util.ArrayList;

public class ShareToContactAdapter extends BaseAdapter {
	private MediacalspecialityDao mediacalspecialityDao;
	private ArrayList<Friends>friends;
	private Context context;
	private String[]nicks;


	
	public ShareToContactAdapter(Context context, ArrayList<Friends>friends){
		// The DAO is created once per adapter and queried on every row bind.
		this.mediacalspecialityDao=new MediacalspecialityDao(context);
		this.context = context;
		this.friends=friends;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView index it directly.
		return friends != null ?friends.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated when there is nothing to reuse or the reused view has no tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.add_share_group, null);
		}
		TextView mobile=(TextView) convertView.findViewById(R.id.mobile);
		TextView name=(TextView) convertView.findViewById(R.id.name);
		 String  nickname="";
		 // Name priority is a non-empty remark name, then a non-empty true name, else the username
		 // as is; a remark of "" and a true name of "X" shows "X".
		 if (friends.get(position).getRemarkName()!=null&&
				 !friends.get(position).getRemarkName().equals("")) {
				nickname=friends.get(position).getRemarkName();
			}else if (friends.get(position).getTruename()!=null&&
					 !friends.get(position).getTruename().equals("")) {
				nickname= friends.get(position).getTruename();
			}else {
				nickname= friends.get(position).getUsername();
			}
		//昵称
		mobile.setText(nickname);
		//医院，科室
		  if (!friends.get(position).getHospital().isEmpty()) {
			  String  typeName=mediacalspecialityDao.findParentname(friends.get(position).getMediacalSpeciality());
			  if (!typeName.isEmpty()) {
				  name.setText(friends.get(position).getHospital()+" "+typeName);
			  }else{
				  name.setText(friends.get(position).getHospital());
			  }

		   }

		ImageView diagons_name_img=(ImageView) convertView.findViewById(R.id.diagons_name_img);

		// icon1 marks a selected friend, icon2 an unselected one.
		if (friends.get(position).isChecked()) {
			diagons_name_img .setBackgroundResource(R.drawable.add_choose_iocn1);
		}else {
			diagons_name_img.setBackgroundResource(R.drawable.add_choose_iocn2);
		}
		return convertView;
	}
}
