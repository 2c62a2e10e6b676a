/*
 * Screen for creating a share group (no "GroupUID" extra) or viewing and editing an existing one,
 * where the group name is locked and only the user's remark name and added members can change.
 * init builds the member list (groupMembers) and a matching list of display rows (friends), either
 * from the server via GetGroupInfo or from the local DAOs, and initview and setView lay them out
 * four per row with an "add" slot after the last member. The add slot opens
 * AddShareGroupUserActivity; the ids it returns are collected in set and appended in
 * onActivityResult. Saving runs CreateBuddyGroup or UpdateBuddyGroupMember, and each task shows
 * and dismisses the shared progress dialog from onCreateDialog.
 */
package com.drarorel.dossier.activity.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.share.NewShare;
import com.drarorel.dossier.dao.BuddyGroupMemberDao;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.json.JsonShare;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.JsonBuddyGroup;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 管理群页面
 */
public class ManageShareGruopActivity extends Activity
{

	private Context context;
	private TextView add_fg_tv;
	private TextView list_title_name;
	private LinearLayout sliding_img, ll_groupmanage_index;
	private EditText group_name_et, group_remarkname_et;
	/**
	 * myid is the current user id as a string, used as the owner key in DAO calls; GroupUID and
	 * GroupName come from the launching intent, and a null GroupUID is what selects create mode
	 * throughout the class.
	 */
	private String myid, GroupUID, GroupName;
	private BuddyGroupMemberDao buddyGroupMemberDao;
	private FriendsDao friendsDao;
	/**
	 * Members in display order; each entry has a matching row at the same index in friends, and
	 * every rebuild refills friends from this list.
	 */
	private ArrayList<BuddyGroupMember> groupMembers = new ArrayList<BuddyGroupMember>();
	private ArrayList<Friends> friends = new ArrayList<Friends>();
	/**
	 * Never filled in this class, so NewShare always receives it empty.
	 */
	private ArrayList<Friends> ckfriends = new ArrayList<Friends>();
	/**
	 * Scratch values passed from initview to setView: full row count, members left over for the
	 * last row, and the index of the full row being built.
	 */
	private int marginssize, linnumber, remainder, thislinnumber;
	/**
	 * True when fewer than 2 members are shown; it blocks saving and lets the back button skip the
	 * confirmation in create mode.
	 */
	private boolean isusersizemin = false;
	/**
	 * Created once by onCreateDialog(0) and dismissed directly by each async task, so
	 * showDialog(0) must run before a task finishes.
	 */
	private ProgressDialog mDialog;
	/**
	 * Ids returned by the member picker, read in onActivityResult.
	 */
	private ArrayList<String> userid;
	private Button quit_button;
	/**
	 * Ids picked during this visit only; it drops repeat picks, signals unsaved changes to the
	 * save and back handlers, and is the member list sent by UpdateBuddyGroupMember.
	 */
	private Set<String> set = new HashSet<String>();

	/**
	 * Filled by quit_button with this group and passed to NewShare.
	 */
	private ArrayList<BuddyGroup> ckgroups = new ArrayList<BuddyGroup>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addsharegroupa);
		context = this;
		// Views must be looked up before init, because init writes titles and text into them and
		// hides quit_button.
		initView();
		init();
		setListener();
	}

	/**
	 * 初始化view
	 */
	private void initView()
	{
		quit_button = (Button) findViewById(R.id.quit_button);
		sliding_img = (LinearLayout) findViewById(R.id.sliding_img);
		ll_groupmanage_index = (LinearLayout) findViewById(R.id.ll_groupmanage_index);
		list_title_name = (TextView) findViewById(R.id.list_title_name);
		group_name_et = (EditText) findViewById(R.id.group_name_et);
		group_remarkname_et = (EditText) findViewById(R.id.group_remarkname_et);
		add_fg_tv = (TextView) findViewById(R.id.add_fg_tv);
	}

	/**
	 * 初始化数据
	 */
	public void init()
	{
		CountlyAgent.setDebugMode(false);

		// Concatenating with "" turns the id returned by Util.getUserId into a string, the form
		// the DAOs and model setters take.
		myid = Util.getUserId(context) + "";
		friendsDao = new FriendsDao(context);
		buddyGroupMemberDao = new BuddyGroupMemberDao(context);
		GroupUID = getIntent().getStringExtra("GroupUID");
		GroupName = getIntent().getStringExtra("GroupName");
		// The first comma-separated field of the metrics string is parsed as the screen width and
		// sets the right margin of each member slot. For example, a width of 1080 gives 20, 600
		// gives 8, 720 passes both tests and ends at 8, and anything under 480 keeps the default
		// 0.
		String[] px = Util.getDisplayMetrics(context).split(",");
		if (Integer.parseInt(px[0]) >= 720)
		{
			marginssize = 20;
		}
		if (Integer.parseInt(px[0]) >= 480 && Integer.parseInt(px[0]) <= 720)
		{

			marginssize = 8;
		}

		// The current user always starts as the first member. In create mode he also gets a newly
		// generated group uid and is recorded as his own inviter.
		final BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
		buddyGroupMember.setUserID(Util.getUserId(context) + "");
		if (GroupUID == null)
		{
			// Only an existing group has the button that opens NewShare with it.
			quit_button.setVisibility(View.GONE);
			list_title_name.setText("添加群");
			buddyGroupMember.setGroupUID(SystemUtils.getUid());
			buddyGroupMember.setInviterUserID(Util.getUserId(context) + "");
		}
		else
		{
			list_title_name.setText("群信息");
			group_name_et.setText(GroupName);
			group_name_et.setEnabled(false);
		}
		groupMembers.add(buddyGroupMember);
		for(BuddyGroupMember buddb : groupMembers)
		{
			// findMember supplies the user's own row even though he is not stored as his own
			// friend.
			friends.add(findMember(buddb.getUserID()));

		}
		
		// Draws a provisional layout: one member, so one partial row holding him and the add slot.
		initview(friends.size());
		if (NetworkUtils.isNetworkConnected(context))
		{
			// Runs in create mode as well, passing a null GroupUID. When it returns a result, its
			// onPostExecute clears this first layout and rebuilds from the database.
			new GetGroupInfo().execute();
		}
		else
		{
			// Offline, the local tables replace the provisional list, and the views are cleared
			// first because initview only appends rows.
			group_remarkname_et.setText(buddyGroupMemberDao.getGroupRemarkName(GroupUID, Util.getUserId(context) + ""));
			groupMembers.clear();
			friends.clear();
			ll_groupmanage_index.removeAllViews();
			groupMembers = buddyGroupMemberDao.findAllBuddyGroupMember(GroupUID, myid);
			for(BuddyGroupMember buddb : groupMembers)
			{
				friends.add(findMember(buddb.getUserID()));

			}
			
			initview(friends.size());
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener()
	{
		add_fg_tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The name must pass Util.getCount with at least 1 and be at most 32 chars long;
				// any other input only shows the warning toast.
				if (Util.getCount(group_name_et.getText().toString()) >= 1
						&& group_name_et.getText().toString().length() <= 32)
				{
					if (isusersizemin)
					{
						Toast.makeText(context, "群员不能少于2人", Toast.LENGTH_SHORT).show();
					}
					else if (GroupUID == null)
					{
						// An empty member list closes the screen without creating anything.
						if (groupMembers.size() > 0)
						{
							Util.setFrindtotyoe("群");
							new CreateBuddyGroup().execute();
						}
						else
						{
							finish();
						}

					}
					else
					{
						if (NetworkUtils.isNetworkConnected(context))
						{
							// With nothing picked and the remark name equal to the stored one,
							// there is nothing to send, so the screen just closes.
							if (set.size() <= 0
									&& buddyGroupMemberDao.getGroupRemarkName(GroupUID, Util.getUserId(context) + "")
											.equals(group_remarkname_et.getText().toString()))
							{
								finish();
							}
							else
							{
								Util.setFrindtotyoe("群");
								new UpdateBuddyGroupMember().execute();
							}
						}
						else
						{
							// Editing needs the server, so offline the changes are dropped and the
							// screen closes.
							Toast.makeText(context, "无网络连接", Toast.LENGTH_LONG).show();
							finish();
						}

					}
				}
				else
				{
					Toast.makeText(context, "群名称不能为空并不能多于32个字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		sliding_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back button: it closes at once when there is nothing to lose, otherwise it asks
				// for confirmation first. In create mode that means a blank name and fewer than 2
				// members. For an existing group it means an unchanged remark name and no picked
				// ids.
				if (GroupUID == null)
				{
					if (group_name_et.getText().toString().trim().length() == 0 && isusersizemin)
					{
						finish();
					}
					else
					{
						new AlertDialog.Builder(context).setTitle("您将放弃此次操作？").setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								finish();
							}
						}).show();
					}
				}
				else
				{
					if (buddyGroupMemberDao.getGroupRemarkName(GroupUID, Util.getUserId(context) + "").equals(group_remarkname_et.getText().toString())&&set.size()<=0)
					{
						finish();
					}
					else
					{
						new AlertDialog.Builder(context).setTitle("您将放弃此次操作？").setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								finish();
							}
						}).show();
					}
				}

			}
		});
		quit_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (NetworkUtils.isNetworkConnected(context))
				{
					// Hands this group to NewShare as the preselected target, then closes this
					// screen.
					BuddyGroup buddyGroup = new BuddyGroup();
					buddyGroup.setGroupUID(GroupUID);
					buddyGroup.setGroupName(GroupName);
					ckgroups.add(buddyGroup);
					Intent it = new Intent(context, NewShare.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ckfriends", ckfriends);
					bundle.putSerializable("ckgroups", ckgroups);
					it.putExtras(bundle);
					startActivity(it);
					finish();
				}
				else
				{
					Toast.makeText(context, "无网络连接", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * 创建群
	 */
	public class CreateBuddyGroup extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// On the first call, showDialog(0) builds mDialog through onCreateDialog;
			// onPostExecute dismisses it afterwards.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params)
		{
			final BuddyGroup buddyGroup = new BuddyGroup();
			buddyGroup.setGroupName(group_name_et.getText().toString());
			// The group gets a fresh uid here, generated separately from the one given to the
			// creator's member row in init.
			buddyGroup.setGroupUID(SystemUtils.getUid());
			// Sends the group, all members and the creator's remark name; a null return is treated
			// as failure.
			return HttpSetShare.SynchronizationCreateBuddyGroup(context, buddyGroup, groupMembers,
					group_remarkname_et.getText().toString());
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				friends.clear();
				// Success means the reply contains "true" anywhere. Any other non-null reply is
				// shown to the user as-is, and the screen stays open.
				if (result.indexOf("true") != -1)
				{
					finish();
				}
				else
				{
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 更新群成员
	 */
	public class UpdateBuddyGroupMember extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The current user's row carries the trimmed remark name; the members sent alongside
			// it are only the ids picked in this visit.
			final BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
			buddyGroupMember.setGroupUID(GroupUID);
			buddyGroupMember.setUserID(Util.getUserId(context) + "");
			buddyGroupMember.setGroupRemarkName(group_remarkname_et.getText().toString().trim());
			// This local list hides the groupMembers field, which is left unchanged.
			ArrayList<BuddyGroupMember> groupMembers = new ArrayList<BuddyGroupMember>();
			Iterator<String> it = set.iterator();
			while (it.hasNext())
			{
				final BuddyGroupMember sharelst = new BuddyGroupMember();
				sharelst.setUserID(it.next());
				groupMembers.add(sharelst);
			}
			// The remark name is written locally before the server call, so it is stored even when
			// the request fails.
			buddyGroupMemberDao.updateBuddyGroupMember(buddyGroupMember, myid);
			return HttpSetShare.SynchronizationUpdateBuddyGroupMember(context, buddyGroupMember, groupMembers);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				friends.clear();
				if (result.indexOf("true") != -1)
				{
					finish();
				}
				else
				{
					Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
			}
			mDialog.dismiss();
		}
	}

	/**
	 * 设置群成员头像及姓名
	 */
	public void initview(int usersize)
	{
		// Under 2 members, saving is blocked through isusersizemin.
		if (usersize < 2)
		{
			isusersizemin = true;
		}
		else
		{
			isusersizemin = false;
		}
		// Splits members into full rows of four plus a remainder. For example, 6 gives linnumber 1
		// and remainder 2: one full row for indexes 0 to 3, then setView(3) for indexes 4 and 5
		// plus the add slot. With 0 members both values are 0 and nothing is drawn, not even the
		// add slot.
		linnumber = usersize / 4;
		remainder = usersize % 4;
		// When members fill rows exactly (4, 8, ...), the add slot needs a row of its own;
		// setView(1) draws it.
		if (linnumber > 0 && remainder == 0)
		{
			for (int i = 0; i < linnumber; i++)
			{
				// setView has no row parameter, so the default branch reads the row index from
				// this field.
				thislinnumber = i;
				setView(0);
			}
			setView(1);
		}
		else
		{
			for (int i = 0; i < linnumber; i++)
			{
				thislinnumber = i;
				setView(0);
			}
		}
		if (remainder > 0)
		{
			// Each remainder of 1 to 3 maps to setView(remainder + 1): members taken from the end
			// of friends, then the add slot.
			switch (remainder)
			{
			case 1:
				setView(remainder + 1);
				break;
			case 2:
				setView(remainder + 1);
				break;
			case 3:
				setView(remainder + 1);
				break;
			}
		}
	}

	public void setView(int usernumber)
	{

		// One horizontal row of four slots, each inflated from addsharegroup and appended to
		// ll_groupmanage_index.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER);
		// 初始化布局view的参数类。
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, marginssize, 0);
		switch (usernumber)
		{
		// Row with only the add slot; the other three slots are hidden with INVISIBLE rather than
		// GONE, so they still take their space and the row keeps the same width.
		case 1:
			for (int i = 0; i < 4; i++)
			{
				View view = View.inflate(context, R.layout.addsharegroup, null);
				view.setLayoutParams(lp);
				ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
				TextView tv_groupmanage_username = (TextView) view.findViewById(R.id.tv_groupmanage_username);
				ImageView img_groupmanage_delete = (ImageView) view.findViewById(R.id.img_groupmanage_delete);
				if (i == 0)
				{
					tv_groupmanage_username.setText("添加");
					imageView.setBackgroundResource(R.drawable.add_people);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					imageView.setOnClickListener(new MyAddOnClick());
				}
				if (i == 1 || i == 2 || i == 3)
				{
					imageView.setVisibility(View.INVISIBLE);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					tv_groupmanage_username.setVisibility(View.INVISIBLE);
				}
				linearLayout.addView(view);
			}
			ll_groupmanage_index.addView(linearLayout);
			break;
		// Last row with one member, friends.size() - 1, then the add slot and two hidden slots.
		case 2:
			for (int i = 0; i < 4; i++)
			{
				View view = View.inflate(context, R.layout.addsharegroup, null);
				view.setLayoutParams(lp);
				ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
				TextView tv_groupmanage_username = (TextView) view.findViewById(R.id.tv_groupmanage_username);
				ImageView img_groupmanage_delete = (ImageView) view.findViewById(R.id.img_groupmanage_delete);
				if (i == 0)
				{
					String bar = null;

					// Label fallback used by every member slot: the remark name if it is non-null
					// and non-empty, else the real name if non-empty, else the username.
					if (friends.get(friends.size() - 1).getRemarkName() != null
							&& !friends.get(friends.size() - 1).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 1).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 1).getTruename() != null
								&& !friends.get(friends.size() - 1).getTruename().equals(""))
						{
							bar = friends.get(friends.size() - 1).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 1).getUsername();
						}
					}

					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Tapping a member opens their detail screen; the index is computed
							// again at click time from the list's current size.
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 1).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 1)
				{
					tv_groupmanage_username.setText("添加");
					imageView.setBackgroundResource(R.drawable.add_people);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					imageView.setOnClickListener(new MyAddOnClick());
				}
				if (i == 2 || i == 3)
				{
					imageView.setVisibility(View.INVISIBLE);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					tv_groupmanage_username.setVisibility(View.INVISIBLE);
				}
				linearLayout.addView(view);
			}
			ll_groupmanage_index.addView(linearLayout);
			break;
		// Last row with two members taken from the end of the list, then the add slot and one
		// hidden slot.
		case 3:
			for (int i = 0; i < 4; i++)
			{
				View view = View.inflate(context, R.layout.addsharegroup, null);
				view.setLayoutParams(lp);
				ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
				TextView tv_groupmanage_username = (TextView) view.findViewById(R.id.tv_groupmanage_username);
				ImageView img_groupmanage_delete = (ImageView) view.findViewById(R.id.img_groupmanage_delete);

				String bar = null;
				if (i == 0)
				{

					if (friends.get(friends.size() - 2).getRemarkName() != null
							&& !friends.get(friends.size() - 2).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 2).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 2).getTruename() != null
								&& !friends.get(friends.size() - 2).getTruename().equals(""))
						{

							bar = friends.get(friends.size() - 2).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 2).getUsername();
						}
					}
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 2).getUserID());
							startActivity(it);
						}
					});
					tv_groupmanage_username.setText(bar);
				}
				if (i == 1)
				{

					if (friends.get(friends.size() - 1).getRemarkName() != null
							&& !friends.get(friends.size() - 1).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 1).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 1).getTruename() != null
								&& !friends.get(friends.size() - 1).getTruename().equals(""))
						{
							bar = friends.get(friends.size() - 1).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 1).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 1).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 2)
				{
					tv_groupmanage_username.setText("添加");
					imageView.setBackgroundResource(R.drawable.add_people);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					imageView.setOnClickListener(new MyAddOnClick());
				}
				if (i == 3)
				{
					imageView.setVisibility(View.INVISIBLE);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					tv_groupmanage_username.setVisibility(View.INVISIBLE);
				}
				linearLayout.addView(view);
			}
			ll_groupmanage_index.addView(linearLayout);
			break;
		// Last row with three members taken from the end of the list, then the add slot in the
		// fourth position.
		case 4:
			for (int i = 0; i < 4; i++)
			{
				View view = View.inflate(context, R.layout.addsharegroup, null);
				view.setLayoutParams(lp);
				ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
				TextView tv_groupmanage_username = (TextView) view.findViewById(R.id.tv_groupmanage_username);
				ImageView img_groupmanage_delete = (ImageView) view.findViewById(R.id.img_groupmanage_delete);

				String bar = null;
				if (i == 0)
				{

					if (friends.get(friends.size() - 3).getRemarkName() != null
							&& !friends.get(friends.size() - 3).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 3).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 3).getTruename() != null
								&& !friends.get(friends.size() - 3).getTruename().equals(""))
						{

							bar = friends.get(friends.size() - 3).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 3).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 3).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 1)
				{

					if (friends.get(friends.size() - 2).getRemarkName() != null
							&& !friends.get(friends.size() - 2).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 2).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 2).getTruename() != null
								&& !friends.get(friends.size() - 2).getTruename().equals(""))
						{
							bar = friends.get(friends.size() - 2).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 2).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 2).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 2)
				{

					if (friends.get(friends.size() - 1).getRemarkName() != null
							&& !friends.get(friends.size() - 1).getRemarkName().equals(""))
					{
						bar = friends.get(friends.size() - 1).getRemarkName();
					}
					else
					{
						if (friends.get(friends.size() - 1).getTruename() != null
								&& !friends.get(friends.size() - 1).getTruename().equals(""))
						{
							bar = friends.get(friends.size() - 1).getTruename();
						}
						else
						{
							bar = friends.get(friends.size() - 1).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							it.putExtra("userid", friends.get(friends.size() - 1).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 3)
				{
					tv_groupmanage_username.setText("添加");
					imageView.setBackgroundResource(R.drawable.add_people);
					img_groupmanage_delete.setVisibility(View.INVISIBLE);
					imageView.setOnClickListener(new MyAddOnClick());
				}
				linearLayout.addView(view);
			}
			ll_groupmanage_index.addView(linearLayout);
			break;
		// Full row of four members at indexes thislinnumber*4 to thislinnumber*4+3; the delete
		// icon is not touched here.
		default:
			for (int i = 0; i < 4; i++)
			{
				View view = View.inflate(context, R.layout.addsharegroup, null);
				view.setLayoutParams(lp);
				final ImageView imageView = (ImageView) view.findViewById(R.id.img_user_icon);
				TextView tv_groupmanage_username = (TextView) view.findViewById(R.id.tv_groupmanage_username);
				// The row index is stored on the view because thislinnumber changes before any
				// click happens. A click in row 1, slot 2, reads the tag 1 and opens
				// friends.get(6).
				imageView.setTag(thislinnumber);
				String bar = null;
				if (i == 0)
				{

					if (friends.get(thislinnumber * 4).getRemarkName() != null
							&& !friends.get(thislinnumber * 4).getRemarkName().equals(""))
					{
						bar = friends.get(thislinnumber * 4).getRemarkName();
					}
					else
					{
						if (friends.get(thislinnumber * 4).getTruename() != null
								&& !friends.get(thislinnumber * 4).getTruename().equals(""))
						{
							bar = friends.get(thislinnumber * 4).getTruename();
						}
						else
						{
							bar = friends.get(thislinnumber * 4).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							int number = (Integer) imageView.getTag();
							it.putExtra("userid", friends.get(number * 4).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 1)
				{

					if (friends.get(thislinnumber * 4 + 1).getRemarkName() != null
							&& !friends.get(thislinnumber * 4 + 1).getRemarkName().equals(""))
					{
						bar = friends.get(thislinnumber * 4 + 1).getRemarkName();
					}
					else
					{
						if (friends.get(thislinnumber * 4 + 1).getTruename() != null
								&& !friends.get(thislinnumber * 4 + 1).getTruename().equals(""))
						{
							bar = friends.get(thislinnumber * 4 + 1).getTruename();
						}
						else
						{
							bar = friends.get(thislinnumber * 4 + 1).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							int number = (Integer) imageView.getTag();
							it.putExtra("userid", friends.get(number * 4 + 1).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 2)
				{

					if (friends.get(thislinnumber * 4 + 2).getRemarkName() != null
							&& !friends.get(thislinnumber * 4 + 2).getRemarkName().equals(""))
					{
						bar = friends.get(thislinnumber * 4 + 2).getRemarkName();
					}
					else
					{
						if (friends.get(thislinnumber * 4 + 2).getTruename() != null
								&& !friends.get(thislinnumber * 4 + 2).getTruename().equals(""))
						{
							bar = friends.get(thislinnumber * 4 + 2).getTruename();
						}
						else
						{
							bar = friends.get(thislinnumber * 4 + 2).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							int number = (Integer) imageView.getTag();
							it.putExtra("userid", friends.get(number * 4 + 2).getUserID());
							startActivity(it);
						}
					});
				}
				if (i == 3)
				{

					if (friends.get(thislinnumber * 4 + 3).getRemarkName() != null
							&& !friends.get(thislinnumber * 4 + 3).getRemarkName().equals(""))
					{
						bar = friends.get(thislinnumber * 4 + 3).getRemarkName();
					}
					else
					{
						if (friends.get(thislinnumber * 4 + 3).getTruename() != null
								&& !friends.get(thislinnumber * 4 + 3).getTruename().equals(""))
						{
							bar = friends.get(thislinnumber * 4 + 3).getTruename();
						}
						else
						{
							bar = friends.get(thislinnumber * 4 + 3).getUsername();
						}
					}
					tv_groupmanage_username.setText(bar);
					imageView.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent it = new Intent(context, ShareUserDetailed.class);
							int number = (Integer) imageView.getTag();
							it.putExtra("userid", friends.get(number * 4 + 3).getUserID());
							startActivity(it);
						}
					});
				}
				linearLayout.addView(view);
			}
			ll_groupmanage_index.addView(linearLayout);
			break;
		}
	}

	public class MyAddOnClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The picker receives the group uid (null in create mode); its result comes back
			// through onActivityResult under request code 1.
			Intent it = new Intent(context, AddShareGroupUserActivity.class);
			it.putExtra("GroupUID", GroupUID);
			startActivityForResult(it, 1);
		}
	}

	/**
	 * 刷新Friends表
	 * 
	 */
	public class GetGroupInfo extends AsyncTask<String, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Returns the raw server reply for the group, or null, in which case the first layout
			// and the remark field are left as they are.
			return HttpSetShare.SynchronizationGetGroupInfo(context, GroupUID);
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				// Only a reply containing "obj" is parsed and stored; any other non-null reply
				// still causes the rebuild from local tables below.
				if (result.indexOf("obj") != -1)
				{
					JsonBuddyGroup jsonBuddyGroup = JsonShare.getJsonGroupInfo(result);
					ArrayList<BuddyGroupMember> buddyGroupMembers = jsonBuddyGroup.getBuddyGroupMembers();
					ArrayList<Friends> arraylistfriends = jsonBuddyGroup.getFriends();
					for (BuddyGroupMember buddyGroupMember : buddyGroupMembers)
					{
						// Upsert each member row: insert it when no row exists for this group,
						// user and owner, otherwise update it.
						if (!buddyGroupMemberDao.isFavorOpusIDExist(buddyGroupMember.getGroupUID(),
								buddyGroupMember.getUserID(), myid))
						{
							buddyGroupMemberDao.insertBuddyGroupMember(buddyGroupMember, myid);
						}
						else
						{
							buddyGroupMemberDao.updateBuddyGroupMember(buddyGroupMember, myid);
						}
					}
					// Here friends is the loop variable, not the field. Server users missing from
					// the local friends table are inserted with this user as owner and the current
					// time stamps; existing rows are not updated.
					for (Friends friends : arraylistfriends)
					{
						if (Util.IsNull(friendsDao.finduserID(friends.getUserID(), Util.getUserId(context) + ""))
								.isEmpty())
						{
							friends.setMyID(Util.getUserId(context) + "");
							friends.setCreateTime(TimeUtil.gettimeYMDkkms());
							friends.setUpdateTime(TimeUtil.gettimeYMDkkms());
							friendsDao.insertFriends(friends);
						}

					}
				}
				// The screen is always rebuilt from the local tables, so what is shown matches
				// what was just stored.
				group_remarkname_et
						.setText(buddyGroupMemberDao.getGroupRemarkName(GroupUID, Util.getUserId(context) + ""));
				groupMembers.clear();
				friends.clear();
				ll_groupmanage_index.removeAllViews();
				groupMembers = buddyGroupMemberDao.findAllBuddyGroupMember(GroupUID, myid);
				for(BuddyGroupMember buddb : groupMembers)
				{
					friends.add(findMember(buddb.getUserID()));

				}
				initview(friends.size());
			}
			// Dismissed even on a null result, since onPreExecute always showed it.
			mDialog.dismiss();
		}
	}

	/**
	 * A member's row: the stored peer, or for the user (never stored as his own peer) his own id
	 * and name.
	 */
	private Friends findMember(String userId)
	{
		// Used for every display row; the result is the stored friend for this id.
		Friends friend = friendsDao.findFriends(userId);
		// The user is never stored as his own friend, so a row with his id and full name is built
		// for him. Any other id with no stored row gives null.
		if (friend == null && userId.equals(Util.getUserId(context) + ""))
		{
			friend = new Friends();
			friend.setUserID(userId);
			friend.setTruename(UserSystemUtil.getFullName());
		}
		return friend;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the member picker's result is handled, and only when data is present; the result
		// code is not checked.
		if (requestCode == 1 && data != null)
		{
			userid = (ArrayList<String>) data.getExtras().getSerializable("userid");
			if (userid != null)
			{
				
			
				friends.clear();
				ll_groupmanage_index.removeAllViews();
				// If the list was emptied in create mode (for example, by a rebuild from the
				// database with no group uid), the creator is added back first so he stays a
				// member.
				if (groupMembers.size() < 1&&GroupUID == null)
				{
					final BuddyGroupMember buddyGroupMember = new BuddyGroupMember();
					buddyGroupMember.setUserID(Util.getUserId(context) + "");
					buddyGroupMember.setGroupUID(SystemUtils.getUid());
					buddyGroupMember.setInviterUserID(Util.getUserId(context) + "");
					groupMembers.add(buddyGroupMember);
				}
				for (String str : userid)
				{
					// Ids already picked in this visit are skipped. For example, picking [a, b]
					// and then [b, c] leaves set as {a, b, c} and appends a, b, then c.
					if(!set.contains(str))
					{
						set.add(str);
						final BuddyGroupMember buddyGroupMember2 = new BuddyGroupMember();
						buddyGroupMember2.setUserID(str);
						groupMembers.add(buddyGroupMember2);
					}
					
				}
				for(BuddyGroupMember buddb : groupMembers)
				{
					friends.add(findMember(buddb.getUserID()));

				}
				// Views and friends were cleared above, so the grid is redrawn from scratch with
				// the grown list.
				initview(friends.size());
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session hook paired with the call in onPause.
		CountlyAgent.onResume(context);
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			// One ProgressDialog is built lazily and reused for every showDialog(0); the async
			// tasks close it through mDialog.
			if (mDialog == null)
			{
				mDialog = new ProgressDialog(ManageShareGruopActivity.this);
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
	protected void onPause()
	{
		super.onPause();
		CountlyAgent.onPause(context);
	}
}
