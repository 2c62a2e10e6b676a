/*
 * Binds a list of friend entries to rows showing a name and one action label picked by each
 * entry's friend status. Status 0 opens an SMS app for the entry's mobile number, status 1 shows a
 * toast and sends a friend request through the nested background task, and status 2 shows a
 * finished label with no click handler.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class NewFrendsAdapter extends BaseAdapter {
	private ArrayList<Friends> arrayListFriends;
	private Context context;

	public NewFrendsAdapter(Context context,
			ArrayList<Friends> arrayListFriends) {
		this.arrayListFriends = arrayListFriends;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.arrayListFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return this.arrayListFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Recycled rows are reused when convertView is supplied, but their child views are looked
		// up again on every bind because no holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectmobilsharea, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.list_image);
		TextView FriendName = (TextView) convertView
				.findViewById(R.id.FriendName);
		FriendName.setText(arrayListFriends.get(position).getTruename());

		TextView add_plise = (TextView) convertView
				.findViewById(R.id.add_plise);

		String FriendStatus = arrayListFriends.get(position).getFriendStatus();

		// The status string must parse as an integer, otherwise parseInt throws
		// NumberFormatException while the row is being laid out.
		switch (Integer.parseInt(FriendStatus)) {
		case 0:
			add_plise.setText("邀请");
			add_plise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty number stops here with a toast; otherwise ACTION_SENDTO with an
					// smsto URI hands the number and the preset body text to an SMS app.
					if (arrayListFriends.get(position).getFriendMobile()
							.equals("")) {
						Toast.makeText(context, "没有该用户的号码！",
								Toast.LENGTH_LONG).show();
					} else {
						Uri uri = Uri.parse("smsto:"
								+ arrayListFriends.get(position)
										.getFriendMobile());// 联系人的号码
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", "102");// 短信内容
						context.startActivity(it);
					}
				}
			});
			break;
		case 1:
			add_plise.setText("添加");
			add_plise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toast appears before the request task runs, and the task's result is
					// never read, so it shows whatever the server later answers.
					Toast.makeText(
							context,
							"已添加"
									+ arrayListFriends.get(position)
											.getTruename() + "成为你的好友，请等待对方同意",
							Toast.LENGTH_LONG).show();
					new setUsertoFriend().execute(arrayListFriends
							.get(position).getUserID());
				}
			});
			break;
		case 2:
			add_plise.setText("已添加");
			add_plise.setOnClickListener(null);
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Sends the friend request off the main thread; params[0] is the target user's ID, and the
	 * current user's ID comes from Util and is turned into a string.
	 */
	public class setUsertoFriend extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpSetShare.SynchronizationInviteBuddy(context,
					"" + Util.getUserId(context), params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

}
