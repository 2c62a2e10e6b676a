/*
 * Lets the user pick friends and groups as share targets, starting from selections passed in under
 * the "ckfriends" and "ckgroups" extras. Two background tasks fetch the buddy list and the group
 * list from the server and store new entries in the local DAOs. They then reload both lists from
 * the database and re-check the items that were passed in. Tab clicks and item clicks post to the
 * handler, which rebuilds the selection for the visible tab and redraws the row of selected names.
 * Confirm, the sliding image and the back key each return the selection with result code 3 and
 * finish.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.friends.AddFriendsActivity;
import com.drarorel.dossier.adapter.ShareToContactAdapter;
import com.drarorel.dossier.adapter.ShareToGroupListAdapter;
import com.drarorel.dossier.dao.BuddyGroupDao;
import com.drarorel.dossier.dao.BuddyGroupMemberDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

public class SharetoListActivity extends Activity
{
	private TextView add_fg_tv;//确定
	private TextView friends_tv;//联系人
	private TextView group_tv;//群
	private ListView fglistView01;
	private ListView fglistView02;
	private TextView sDialogText;
	private LinearLayout sliding_img;
	/**
	 * True while the group list is visible. The tab listeners use it to swap list visibility and
	 * colours only when the tab actually changes.
	 */
	private boolean isdown = false;//设置选择group 默认不选择
	/**
	 * 0 means the friends tab and 1 means the groups tab; the handler reads it to decide which
	 * selection list to rebuild.
	 */
	private int switchTab_flag = 0;//设置 联系人切换
	private ShareToContactAdapter shareToContactAdapter;
	private ShareToGroupListAdapter shareToGroupListAdapter;
	private ArrayList<Friends> friends;
	/**
	 * Current friend selection; init replaces this initial empty list with the one from the intent
	 * extras.
	 */
	private ArrayList<Friends> ckfriends = new ArrayList<Friends>();
	/**
	 * Kept parallel to groups: the group task adds one entry per group, in the same order,
	 * carrying that group's remark name.
	 */
	private ArrayList<BuddyGroupMember> buddyGroupMembers = new ArrayList<BuddyGroupMember>();
	private ArrayList<BuddyGroup> groups;
	private ArrayList<BuddyGroup> ckgroups = new ArrayList<BuddyGroup>();
	private FriendsDao friendsDao;
	private BuddyGroupDao buddyGroupDao;
	private BuddyGroupMemberDao buddyGroupMemberDao;
	private Context context;
	private String myid;
	/**
	 * Display names of the selection, friends first and then groups; setView reads it by index.
	 */
	private ArrayList<String> strname;
	private LinearLayout ll_groupmanage_index;
	
	private ImageView nosharebg;
	/**
	 * Runs on the main thread after each tab switch or item toggle. It rebuilds only the selection
	 * of the active tab from the checked flags, so the other tab's selection keeps its last value.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (switchTab_flag == 0)
			{
				ckfriends.clear();
				if(friends!=null&&friends.size()>0){
					for (int i = 0; i < friends.size(); i++)
					{
						if (friends.get(i).isChecked())
						{
							ckfriends.add(friends.get(i));
						}
					}
					// The empty-state image is shown only when the active tab's source list is
					// null or empty.
					nosharebg.setVisibility(View.GONE);
				}else{
					nosharebg.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				ckgroups.clear();
				if(groups!=null&&groups.size()>0){
					for (int i = 0; i < groups.size(); i++)
					{
						if (groups.get(i).isChecked())
						{
							ckgroups.add(groups.get(i));
						}
					}
					nosharebg.setVisibility(View.GONE);
				}else{
					nosharebg.setVisibility(View.VISIBLE);
				}
				
			}
			// Clears the old name row before adding a new one, so the strip shows only the current
			// selection.
			ll_groupmanage_index.removeAllViews();
			strname=new ArrayList<String>();
			for(Friends f:ckfriends){
				String ss;
				// Name priority is remark name, then true name, then username. For example, an
				// empty remark and a true name "Li" give "Li".
				if(f.getRemarkName()!=null&&!f.getRemarkName().equals(""))
				{
					ss=f.getRemarkName();
				}
				else if(f.getTruename()!=null&&!f.getTruename().equals(""))
				{
					ss=f.getTruename();
				}
				else
				{
					ss=f.getUsername();
				}
				strname.add(ss);
			}
			for(BuddyGroup b:ckgroups){
				strname.add(b.getGroupName());
			}
					
			setView(strname.size());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareto_list);
		context=this;
		initView();
		init();
		setListener();
	}
	private void initView(){
		
		ll_groupmanage_index=(LinearLayout) findViewById(R.id.ll_groupmanage_index);
		
		add_fg_tv = (TextView) findViewById(R.id.add_fg_tv);
		friends_tv = (TextView) findViewById(R.id.friends_tv);
		group_tv = (TextView) findViewById(R.id.group_tv);
		fglistView01 = (ListView) findViewById(R.id.fglistView01);
		fglistView02 = (ListView) findViewById(R.id.fglistView02);
		sDialogText = (TextView) LayoutInflater.from(SharetoListActivity.this).inflate(R.layout.list_position, null);
		sDialogText.setVisibility(View.INVISIBLE);
		sliding_img = (LinearLayout) findViewById(R.id.sliding_img);
		
		nosharebg=(ImageView) findViewById(R.id.nosharebg);
	}
	public void init()
	{
		// Assumes the starting intent carries extras holding both lists; the size checks below
		// would fail on null lists.
		ckfriends = (ArrayList<Friends>) this.getIntent().getExtras().getSerializable("ckfriends");
		ckgroups = (ArrayList<BuddyGroup>) this.getIntent().getExtras().getSerializable("ckgroups");
	    CountlyAgent.setDebugMode(true);
		friendsDao = new FriendsDao(context);
		buddyGroupDao = new BuddyGroupDao(context);
		buddyGroupMemberDao = new BuddyGroupMemberDao(context);
		// The user id is turned into a string because the DAO queries take string ids.
		myid = "" + Util.getUserId(context);
		 // Both tasks show the same progress dialog id 0, and whichever finishes first dismisses
		 // it.
		 new getMyUserList().execute();
		 new getMyGroupList().execute();
		
		fglistView01.setCacheColorHint(0);
		fglistView01.setDivider(null);
		fglistView02.setCacheColorHint(0);
		fglistView02.setDivider(null);
		
		// Shows the names of the preselected items at once, before the lists finish loading.
		if(ckfriends.size()>0||ckgroups.size()>0){
			strname=new ArrayList<String>();
			for(Friends f:ckfriends){
				String ss;
				if(f.getRemarkName()!=null&&!f.getRemarkName().equals(""))
				{
					ss=f.getRemarkName();
				}
				else if(f.getTruename()!=null&&!f.getTruename().equals(""))
				{
					ss=f.getTruename();
				}
				else
				{
					ss=f.getUsername();
				}
				strname.add(ss);
			}
			for(BuddyGroup b:ckgroups){
				strname.add(b.getGroupName());
			}
			setView(strname.size());
			
		}
		
	}

	private void setListener()
	{
		friends_tv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switchTab_flag = 0;
				// Changes views and colours only when coming from the group tab; the message is
				// still sent so the friend selection is recomputed.
				if (isdown)
				{
					fglistView01.setVisibility(View.VISIBLE);
					fglistView02.setVisibility(View.GONE);
					friends_tv.setBackgroundResource(R.color.user_bg);
					group_tv.setBackgroundResource(R.color.add_plise);
				}
				isdown = false;
				Message mes = new Message();
				handler.sendMessage(mes);
			}
		});
		group_tv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				switchTab_flag = 1;
				if (!isdown)
				{
					friends_tv.setBackgroundResource(R.color.add_plise);
					group_tv.setBackgroundResource(R.color.user_bg);
					fglistView01.setVisibility(View.GONE);
					fglistView02.setVisibility(View.VISIBLE);
				}
				isdown = true;
				Message mes = new Message();
				handler.sendMessage(mes);
			}
		});
		fglistView01.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The position indexes friends directly, because the adapter was built from that
				// same list.
				if (friends.get(arg2).isChecked())
				{
					friends.get(arg2).setChecked(false);
				}
				else
				{
					friends.get(arg2).setChecked(true);
				}
				shareToContactAdapter.notifyDataSetChanged();
				Message mes = new Message();
				handler.sendMessage(mes);
			}
		});
		fglistView02.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (groups.get(arg2).isChecked())
				{
					groups.get(arg2).setChecked(false);
				}
				else
				{
					groups.get(arg2).setChecked(true);
				}
				shareToGroupListAdapter.notifyDataSetChanged();
				Message mes = new Message();
				handler.sendMessage(mes);
			}
		});
		add_fg_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With nothing selected, both keys hold empty strings instead of the lists.
				if (ckfriends.size() == 0 && ckgroups.size() == 0)
				{
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ckfriends", "");
					bundle.putSerializable("ckgroups", "");
					it.putExtras(bundle);
					setResult(3, it);
				}
				else
				{
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ckfriends", ckfriends);
					bundle.putSerializable("ckgroups", ckgroups);
					it.putExtras(bundle);
					setResult(3, it);
				}
				finish();
			}
		});
		// Closes the screen and returns the selection in the same way as the confirm button.
		sliding_img.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (ckfriends.size() == 0 && ckgroups.size() == 0)
				{
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ckfriends", "");
					bundle.putSerializable("ckgroups", "");
					it.putExtras(bundle);
					setResult(3, it);
				}
				else
				{
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ckfriends", ckfriends);
					bundle.putSerializable("ckgroups", ckgroups);
					it.putExtras(bundle);
					setResult(3, it);
				}
				finish();
			}
		});
		nosharebg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty-state image leads to the add-friends screen.
				Intent it=new Intent(context,AddFriendsActivity.class);
				startActivity(it);
			}
		});
	}
	/**
	 * Builds one new LinearLayout, horizontal by default, holding one name view per entry. For
	 * example, a selection of 2 friends and 1 group produces three views.
	 */
	public void setView(int usernumber)
	{
		LinearLayout ll_ListViewRightPanes = new LinearLayout(this);
		ll_ListViewRightPanes.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//left, top, right, bottom
		lp.setMargins(getResources().getDimensionPixelSize(R.dimen.carete_share_text_size), 0, 0, 0);
		for(int i=0;i<usernumber;i++){
			
			View v=View.inflate(context, R.layout.userorgroupname, null);
			v.setLayoutParams(lp);
			TextView name=(TextView) v.findViewById(R.id.name);
			name.setText(strname.get(i));
			ll_ListViewRightPanes.addView(v);
	}
		ll_groupmanage_index.addView(ll_ListViewRightPanes);
	}
	private ProgressDialog mDialog;
	/**
	 * Creates the progress dialog for id 0 once and reuses it on later calls; other ids fall
	 * through to the superclass.
	 */
	@Override
	protected synchronized Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			if (mDialog == null)
			{
				mDialog = new ProgressDialog(this);
				mDialog.setMessage("请稍等，数据处理中...");
				mDialog.setIndeterminate(true);
				mDialog.setCanceledOnTouchOutside(false);
			}
			dialog = mDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns the same result as the confirm button, so leaving by the back key keeps the
		// selection.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (ckfriends.size() == 0 && ckgroups.size() == 0)
			{
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ckfriends", "");
				bundle.putSerializable("ckgroups", "");
				it.putExtras(bundle);
				setResult(3, it);
			}
			else
			{
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ckfriends", ckfriends);
				bundle.putSerializable("ckgroups", ckgroups);
				it.putExtras(bundle);
				setResult(3, it);
			}
			finish();
			return true;
		}
		// Keys other than back are reported as unhandled.
		return false;
	}

	/**
	 * Loads the buddy list from the server, merges it into the local friends table, then fills the
	 * friends list from the database.
	 */
	public class getMyUserList extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			SharetoListActivity.this.showDialog(0);
		}

		@Override
		protected String doInBackground(String... params)
		{
			return HttpSetShare.SynchronizationGetBuddyList(context);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Only a non-null response containing "obj" is parsed. Otherwise the list is still
			// loaded from the local table.
			if (result != null && result.indexOf("obj") != -1)
			{
				// This local variable hides the field; the field is set only from the database
				// below.
				ArrayList<Friends> friends = JsonShare.getJsonFriendsList(result);
				for (Friends friend : friends)
				{
					// A friend already stored for this user keeps its stored status and gets a new
					// update time. A new friend is inserted with this user's id and new create and
					// update times. Both get friend status "2".
					if (friendsDao.finduserID(friend.getUserID(), "" + Util.getUserId(context)) != null && !friendsDao.finduserID(friend.getUserID(), "" + Util.getUserId(context)).equals(""))
					{
						friend.setFriendStatus("2");
						friend.setStatus(friendsDao.findStatus(friend.getUserID(), "" + Util.getUserId(context)));
						friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
						friendsDao.updateFriends_toUserID(friend, "" + Util.getUserId(context));
					}
					else
					{
						friend.setMyID("" + Util.getUserId(context));
						friend.setFriendStatus("2");
						friend.setCreateTime(TimeUtil.gettimeYMDkkms());
						friend.setUpdateTime(TimeUtil.gettimeYMDkkms());
						friendsDao.insertFriends(friend);
					}

				}
			}
			// The list reload happens even when the request failed.
			friends = friendsDao.findAllFriends_for_FriendStatus("" + Util.getUserId(context));
			if(friends!=null){
				for (Friends friend : friends)
				{
					// Items are matched to the incoming selection by user id, because the passed
					// objects are different instances from the reloaded ones.
					for (Friends k : ckfriends)
					{
						if (friend.getUserID().equals(k.getUserID()))
						{
							friend.setChecked(true);
						}
					}
				}
				if(friends.size()>0){
					nosharebg.setVisibility(View.GONE);
				}else{
					nosharebg.setVisibility(View.VISIBLE);
				}
				shareToContactAdapter = new ShareToContactAdapter(context, friends);
				fglistView01.setAdapter(shareToContactAdapter);
			}
			// mDialog is created by the showDialog call in onPreExecute, so it exists by this
			// point.
			mDialog.dismiss();
		}
	}

	/**
	 * Syncs the group list the same way, keeping a remark name for each group for the adapter.
	 */
	public class getMyGroupList extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			SharetoListActivity.this.showDialog(0);
		
		}

		@Override
		protected String doInBackground(String... params)
		{
			return HttpSetShare.SynchronizationGetGroupList(context);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null && result.indexOf("obj") != -1)
			{
				
				JsonBuddyGroup jsonBuddyGroup = JsonShare.getJsonGroupList(result);
				// The server list is used only to insert missing groups; it is replaced by the
				// database query below.
				groups = jsonBuddyGroup.getGroups();
				for (BuddyGroup buddyGroup : groups)
				{

					// Only groups not yet stored for this user are inserted, with group status
					// "1". Groups already stored are left unchanged.
					if (!buddyGroupDao.isFavorOpusIDExist(buddyGroup.getGroupUID(), "" + Util.getUserId(context)))
					{
						buddyGroup.setMyID("" + Util.getUserId(context));
						buddyGroup.setGroupStatus("1");
						buddyGroupDao.insertBuddyGroup(buddyGroup);
					}
				}
			}
			// Reloads the groups with status "1" for the current user; their checked flags come
			// from matching group UIDs against ckgroups.
			groups = buddyGroupDao.findAllBuddyGroup("1", "" + Util.getUserId(context));
			for (BuddyGroup buddyGroup : groups)
			{
				for (BuddyGroup k : ckgroups)
				{
					if (buddyGroup.getGroupUID().equals(k.getGroupUID()))
					{
						buddyGroup.setChecked(true);
					}
				}
				// Adds exactly one member entry per group so that index i of buddyGroupMembers
				// matches index i of groups.
				BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
				buddyGroupMember.setGroupRemarkName(buddyGroupMemberDao.getGroupRemarkName(buddyGroup.getGroupUID(), myid));
				buddyGroupMembers.add(buddyGroupMember);
			}
			shareToGroupListAdapter = new ShareToGroupListAdapter(context, groups, buddyGroupMembers);
			fglistView02.setAdapter(shareToGroupListAdapter);
			mDialog.dismiss();
		}
	}
	/**
	 * Forwards resume and pause to CountlyAgent, the analytics agent switched to debug mode in
	 * init.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	    CountlyAgent.onResume(context);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	    CountlyAgent.onPause(context);
	}
}
