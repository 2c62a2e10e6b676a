/*
 * Shows who a share is visible to, for the share named by the ShareUID intent extra, as an
 * expandable list. Group rows expand into their friends, and person rows open a detail screen.
 * Online, a background task fetches the members, caches any groups, group members, friends and
 * share users not yet stored, and appends rows. Offline, the same rows are rebuilt from the local
 * DAOs. Both paths fill jsonBuddyGroups and then post to handler, which binds an adapter to that
 * list. Rows are tagged "群" for groups or "人" for single users, and the click listeners branch on
 * that tag.
 */
package com.drarorel.dossier.activity.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.ShareUserDetailed;
import com.drarorel.dossier.adapter.Group_Elv_Adapter;
import com.drarorel.dossier.dao.BuddyGroupDao;
import com.drarorel.dossier.dao.BuddyGroupMemberDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.ShareGroupDao;
import com.drarorel.dossier.dao.ShareUserDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.model.JsonTalkMemberBuddyGroup;
import com.drarorel.dossier.model.ShareGroup;
import com.drarorel.dossier.model.ShareUser;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class CheckToUser extends Activity {

	private Group_Elv_Adapter group_Elv_Adapter;
	private ExpandableListView group_elv;

	private LinearLayout sliding_img;// 顶部返回对象
	private TextView list_title_name;// 标题名称

	private Context context;

	private ProgressDialog mDialog;
	private BuddyGroupDao buddyGroupDao;
	private FriendsDao friendsDao;
	private BuddyGroupMemberDao buddyGroupMemberDao;
	private ShareGroupDao shareGroupDao;
	private ShareUserDao shareUserDao;

	/**
	 * Read once from the intent in init and used for both the network request and every local
	 * share query.
	 */
	private String ShareUID;
	private String MyId;
	/**
	 * MyId and myid both hold the current user ID as a string; the offline path reads MyId and the
	 * network path reads myid.
	 */
	private String myid;

	/**
	 * Single list behind the adapter, so a list index equals the ExpandableListView group
	 * position. Group rows are appended first, then person rows.
	 */
	private ArrayList<JsonBuddyGroup> jsonBuddyGroups = new ArrayList<JsonBuddyGroup>();

	/**
	 * handleMessage ignores the message contents and builds a new adapter over the whole list, so
	 * it is posted only after the list is filled. It is created with the activity, so it runs on
	 * the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			group_Elv_Adapter = new Group_Elv_Adapter(context, jsonBuddyGroups);
			group_elv.setAdapter(group_Elv_Adapter);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkto_user_list);
		context = this;
		// initView runs first so group_elv is assigned before the offline path's message is
		// handled.
		initView();
		init();
		setListener();
	}

	private void initView() {
		sliding_img = (LinearLayout) findViewById(R.id.sliding_img);
		list_title_name = (TextView) findViewById(R.id.list_title_name);
		list_title_name.setText("讨论成员");
		group_elv = (ExpandableListView) findViewById(R.id.group_elv);
		group_elv.setGroupIndicator(null);
	}

	/**
	 * 描述：初始化用户数据
	 * 返回：void
	 * 方法名：init
	 */
	public void init() {
		CountlyAgent.setDebugMode(true);
		// Prefixing "" turns the user ID into a string whatever type Util returns.
		MyId = "" + Util.getUserId(context);

		friendsDao = new FriendsDao(context);
		buddyGroupDao = new BuddyGroupDao(context);
		buddyGroupMemberDao = new BuddyGroupMemberDao(context);
		shareGroupDao = new ShareGroupDao(context);
		shareUserDao = new ShareUserDao(context);
		myid = "" + Util.getUserId(context);

		ShareUID = getIntent().getStringExtra("ShareUID");
		// Only the online path shows the progress dialog; the offline path fills the list
		// synchronously inside onCreate.
		if (NetworkUtils.isNetworkConnected(context)) {
			new GetTalkMember().execute();
		} else {
			//讨论组
			ArrayList<ShareGroup> shareGroups = shareGroupDao.findAllShareGroup(
					ShareUID, MyId);

			for (ShareGroup shareGroup : shareGroups) {
				JsonBuddyGroup jsonBuddyGroup = new JsonBuddyGroup();
				BuddyGroup buddyGroup = new BuddyGroup();
				// The empty BuddyGroup is replaced by the stored group for this share group UID.
				buddyGroup = buddyGroupDao.findBuddyGroup(
						shareGroup.getGroupUID(), MyId);
				ArrayList<Friends> friends = new ArrayList<Friends>();

				ArrayList<BuddyGroupMember> groupMembers = buddyGroupMemberDao
						.findAllBuddyGroupMember(shareGroup.getGroupUID(), MyId);

				for (BuddyGroupMember buddyGroupMember : groupMembers) {
					Friends friend = friendsDao
							.findFriends(buddyGroupMember.getUserID());
					friends.add(friend);
				}
				// A fresh member object carries only the group remark name, which is what the
				// adapter is given for this group.
				BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
				buddyGroupMember.setGroupRemarkName(buddyGroupMemberDao
						.getGroupRemarkName(shareGroup.getGroupUID(), MyId));
				jsonBuddyGroup.setBuddyGroupMember(buddyGroupMember);
				jsonBuddyGroup.setGroup(buddyGroup);
				jsonBuddyGroup.setFriends(friends);
				jsonBuddyGroup.setType("群");
				jsonBuddyGroups.add(jsonBuddyGroup);
			}

			//成员
			ArrayList<ShareUser> shareUsers = shareUserDao
					.findAllShareUserforPassiveUserID(ShareUID, MyId);

			for (ShareUser shareUser : shareUsers) {
				Friends friend = friendsDao.findFriends(shareUser
						.getPassiveUserID());
				JsonBuddyGroup jsonBuddyGroup = new JsonBuddyGroup();
				BuddyGroup buddyGroup = new BuddyGroup();
				// An empty remark name falls back to the true name, so a friend with remark "" is
				// listed under the true name.
				if (friend.getRemarkName().equals("")) {
					buddyGroup.setGroupName(friend.getTruename());
				} else {
					buddyGroup.setGroupName(friend.getRemarkName());
				}
				// The person's user ID is stored in the group UID slot so the group click listener
				// can read it back.
				buddyGroup.setGroupUID(friend.getUserID());
				buddyGroup.setFriendStatus(friend.getFriendStatus());
				jsonBuddyGroup.setGroup(buddyGroup);
				jsonBuddyGroup.setType("人");
				jsonBuddyGroups.add(jsonBuddyGroup);
			}

			Message msg = new Message();
			msg.obj = "0";
			handler.sendMessage(msg);
		}
	}

	private void setListener() {

		group_elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// With two groups and one user the rows are 0 and 1 ("群") and 2 ("人"), so tapping
				// row 2 opens ShareUserDetailed with that user's ID.
				if (jsonBuddyGroups.get(groupPosition).getType().equals("人")) {
					Intent it = new Intent(context, ShareUserDetailed.class);
					it.putExtra("userid", jsonBuddyGroups.get(groupPosition)
							.getGroup().getGroupUID());
					startActivity(it);
				}

				// Returning false leaves the click unconsumed, so the list still performs its
				// default expand or collapse.
				return false;
			}
		});

		group_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent it = new Intent(context, ShareUserDetailed.class);
				// childPosition indexes the group's friends list, whose order matches the members
				// added for that group.
				it.putExtra("userid", jsonBuddyGroups.get(groupPosition)
						.getFriends().get(childPosition).getUserID());
				startActivity(it);
				return false;
			}
		});

		sliding_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckToUser.this.finish();
			}

		});
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// The dialog is built once and returned again on every later showDialog(0).
			if (mDialog == null) {
				mDialog = new ProgressDialog(this);
				mDialog.setMessage("请稍等，数据处理中...");
				mDialog.setIndeterminate(true);
				mDialog.setCanceledOnTouchOutside(false);
			}
			return mDialog;

		}
		return super.onCreateDialog(id);
	}

	/**
	 * 获取讨论组成员
	 */
	public class GetTalkMember extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and returns the raw response text, which onPostExecute
			// checks for null.
			return HttpSetShare.SynchronizationGetTalkMember(
					context, ShareUID);
		}

		@Override
		protected void onPostExecute(String result) {
			// 判断返回结果不为空
			if (result != null) {
				// The response is parsed only when it contains "obj"; any other text adds no rows
				// but still triggers the rebind below.
				if (result.indexOf("obj") != -1) {
					JsonTalkMemberBuddyGroup jsonTalkMemberBuddyGroup = JsonShare
							.getJsonGetTalkMember(result);

					// This local list shadows the field, hence the explicit
					// CheckToUser.this.jsonBuddyGroups when adding rows.
					ArrayList<JsonBuddyGroup> jsonBuddyGroups = jsonTalkMemberBuddyGroup
							.getJsonBuddyGroups();

					for (JsonBuddyGroup jsonBuddyGroup : jsonBuddyGroups) {
						jsonBuddyGroup.setType("群");
						CheckToUser.this.jsonBuddyGroups.add(jsonBuddyGroup);

						// Each cache write is guarded by an existence check, so reopening the
						// screen does not insert duplicate groups or members.
						if (!buddyGroupDao.isFavorOpusIDExist(jsonBuddyGroup
								.getGroup().getGroupUID(), myid)) {
							BuddyGroup buddyGroup = jsonBuddyGroup.getGroup();
							buddyGroup.setMyID(myid);
							buddyGroupDao.insertBuddyGroup(buddyGroup);
						}

						ArrayList<BuddyGroupMember> buddyGroupMembers = jsonBuddyGroup
								.getBuddyGroupMembers();
						for (BuddyGroupMember buddyGroupMember : buddyGroupMembers) {
							if (!buddyGroupMemberDao.isFavorOpusIDExist(
									buddyGroupMember.getGroupUID(),
									buddyGroupMember.getUserID(), myid)) {
								buddyGroupMemberDao.insertBuddyGroupMember(
										buddyGroupMember, myid);
							}
						}

						ArrayList<Friends> friends = jsonBuddyGroup
								.getFriends();
						for (Friends friend : friends) {
							friend.setMyID(myid);
							// The friend whose ID equals SystemUtils.getUid() is stored with
							// status "3" instead of the server's value.
							if (friend.getUserID().equals(
									"" + SystemUtils.getUid())) {
								friend.setFriendStatus("3");
							}
							// A null or empty finduserID result counts as absent. The lookup is
							// repeated for the empty check, so it may run twice per friend.
							if (friendsDao
									.finduserID(
											friend.getUserID(),
											""
													+ Util.getUserId(CheckToUser.this.context)) == null
									|| friendsDao
											.finduserID(
													friend.getUserID(),
													""
															+ Util.getUserId(CheckToUser.this.context))
											.equals("")) {
								friendsDao.insertFriends(friend);
							}
						}
					}

					ArrayList<Friends> singleFriends = jsonTalkMemberBuddyGroup
							.getFriends();
					for (Friends friend : singleFriends) {
						JsonBuddyGroup jsonBuddyGroup = new JsonBuddyGroup();
						BuddyGroup buddyGroup = new BuddyGroup();
						// Here a null remark name is also treated as missing and falls back to the
						// true name.
						if (friend.getRemarkName() == null
								|| friend.getRemarkName().equals("")) {
							buddyGroup.setGroupName(friend.getTruename());
						} else {
							buddyGroup.setGroupName(friend.getRemarkName());
						}
						buddyGroup.setGroupUID(friend.getUserID());
						buddyGroup.setFriendStatus(friend.getFriendStatus());
						jsonBuddyGroup.setGroup(buddyGroup);
						jsonBuddyGroup.setType("人");
						CheckToUser.this.jsonBuddyGroups.add(jsonBuddyGroup);

						friend.setMyID(myid);
						if (friend.getUserID().equals("" + SystemUtils.getUid())) {
							friend.setFriendStatus("3");
						}
						if (friendsDao.finduserID(friend.getUserID(),
								"" + Util.getUserId(CheckToUser.this.context)) == null
								|| friendsDao
										.finduserID(
												friend.getUserID(),
												""
														+ Util.getUserId(CheckToUser.this.context))
										.equals("")) {
							friendsDao.insertFriends(friend);
						}

						// Records this user as a member of the share so the offline path can later
						// find it through findAllShareUserforPassiveUserID.
						ShareUser PassiveUser = new ShareUser();
						PassiveUser.setPassiveUserID(friend.getUserID());
						PassiveUser.setShareUID(ShareUID);

						if (!shareUserDao
								.isFavorOpusIDExistPassiveUserID(
										PassiveUser.getShareUID(), myid,
										PassiveUser.getPassiveUserID())) {
							shareUserDao.insertShareUserg(PassiveUser, myid);
						}
					}
				}
			}
			// A failed request (null result) still shows the list and closes the dialog.
			Message msg = new Message();
			msg.obj = "0";
			handler.sendMessage(msg);
			// The dialog closes right after posting; the adapter rebind itself happens when the
			// handler processes the message.
			mDialog.dismiss();
		}
	}
	
	protected void onResume() {
		super.onResume();
		// Countly session tracking is started here and stopped in onPause, so the two calls stay
		// paired.
		CountlyAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		CountlyAgent.onPause(context);
	}

}
