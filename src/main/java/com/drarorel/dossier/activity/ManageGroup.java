/*
 * Lets the signed-in user add, rename, delete and reorder their medical record groups, stored
 * through MedicalRecord_ManageGroupDao. Each change writes to the DAO and then posts an empty
 * Message to handler. handler reloads all of the user's groups into medicalRecord_Groups, rebuilds
 * the list adapter and toggles the empty-state image. The context-menu actions index into that
 * reloaded list. The list carries a header view holding the new-group text box, so list positions
 * run one ahead of group indexes. Renaming opens UpdateManageGroup, and the list reloads when that
 * screen returns.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ManageGroupListAdapter;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 分组管理
 */
public class ManageGroup extends Activity
{
	private static final String TAG = ManageGroup.class.getSimpleName();
	private LinearLayout newcases_back_img;
	private ListView manage_group_list;
	private ManageGroupListAdapter groupListAdapter;
	private MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao;
	private Context context;
	private View mHeaderView;
	private TextView add_group_tv;
	private EditText group_editText;
	private ProgressDialog mDialog;
	private TextView edit_complete_tv;
	private ImageView bg_tips_empty;

	/**
	 * Replaced wholesale on each reload in handler; context-menu actions read groups from it at
	 * list position minus one.
	 */
	private ArrayList<MedicalRecord_Group> medicalRecord_Groups = new ArrayList<MedicalRecord_Group>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touch_group_list);
		context = this;
		initView();
		init();
		setListener();
	}

	private void initView()
	{
		bg_tips_empty = (ImageView) findViewById(R.id.bg_tips_empty);
		bg_tips_empty.setVisibility(View.GONE);
		newcases_back_img = (LinearLayout) findViewById(R.id.newcases_back_img);
		edit_complete_tv = (TextView) findViewById(R.id.edit_complete_tv);
		// 隐藏完成按钮
		edit_complete_tv.setVisibility(View.GONE);
		manage_group_list = (ListView) findViewById(R.id.manage_group_list);
		manage_group_list.setCacheColorHint(0);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.managgroupheader, null);
		manage_group_list.addHeaderView(mHeaderView);
		add_group_tv = (TextView) mHeaderView.findViewById(R.id.add_group_tv);
		group_editText = (EditText) mHeaderView.findViewById(R.id.group_editText);
	}

	public void init()
	{
		CountlyAgent.setDebugMode(true);
		// 本地数据库
		medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
		// 异步请求
		new GetGroupAsync().execute();
		// The list is filled from the database at once rather than waiting for the task; the
		// task's onPostExecute then reloads it again.
		Message msg = new Message();
		handler.sendMessage(msg);
		// Long-pressing a row opens the menu built in onCreateContextMenu, whose item ids 1 to 4
		// are switched on in onContextItemSelected.
		registerForContextMenu(manage_group_list);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("请选择您的操作");
		menu.add(0, 1, 0, "修改");
		menu.add(0, 2, 0, "删除");
		menu.add(0, 3, 0, "上移");
		menu.add(0, 4, 0, "下移");
	}

	private void setListener()
	{
		newcases_back_img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		add_group_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The checks run in order and stop at the first failure: blank after trimming,
				// over 20 by Util.getCount, then a name the DAO already has for this user. Only
				// the first check trims; the other two use the raw text.
				if (group_editText.getText().toString().trim().length() < 1)
				{
					Toast.makeText(context, "分组名称不能为空", Toast.LENGTH_LONG).show();
				}
				else if (Util.getCount(group_editText.getText().toString()) > 20)
				{
					Toast.makeText(context, "分组名称不能大于20个字符", Toast.LENGTH_LONG).show();
				}
				else if (medicalRecord_ManageGroupDao.isFavorOpusIDExist(group_editText.getText()
						.toString(), Util.getCurrentUserId(context)))
				{
					Toast.makeText(context, "分组名称不能重复", Toast.LENGTH_LONG).show();
				}
				else
				{
					insertMedicalRecord_Group();
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// 列表含一个头部视图，数据下标为 listIndex - 1
		final int listIndex = aInfo.position;
		final int itemID = item.getItemId();
		final Message msg = new Message();
		// Position 0 is the header row with the add-group box, so it gets no group action.
		if (listIndex < 1)
		{
			return super.onContextItemSelected(item);
		}
		switch (itemID)
		{
		case 1:
			// 统计事件
			CountlyAgent.onEvent(context, "UMeditgroup", "编辑病历分组");
			// The uid is stored in Util and also passed as an intent extra; request code 0 makes
			// onActivityResult reload the list.
			Util.setGroupuid(medicalRecord_Groups.get(listIndex - 1).getUid());
			Intent intent = new Intent();
			intent.setClass(context, UpdateManageGroup.class);
			intent.putExtra("uid", medicalRecord_Groups.get(listIndex - 1).getUid());
			startActivityForResult(intent, 0);
			break;
		case 2:
			AlertDialog.Builder deletebuilder = new AlertDialog.Builder(context);
			deletebuilder
					.setMessage(
							"确认要删除"
									+ medicalRecord_Groups.get(listIndex - 1).getGroupname()
									+ "分组吗？删除此分组后，其中的病历将归为未分组病历。")
					.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// On confirm, the chosen group's status is updated through the DAO and
							// the list reloads; Cancel does nothing.
							Util.setGroupuid(medicalRecord_Groups.get(listIndex - 1).getUid());
							medicalRecord_ManageGroupDao
									.updateMedicalRecord_Group_Status(medicalRecord_Groups.get(
											listIndex - 1).getUid());
							handler.sendMessage(msg);
						}
					}).show();
			break;
		case 3:
			// Position 1 is the first group, so moving up needs position 2 or more.
			if (listIndex > 1)
			{
				UpditPriority(medicalRecord_Groups.get(listIndex - 1).getPriority(), medicalRecord_Groups.get(listIndex - 1)
						.getUid());
				handler.sendMessage(msg);
			}
			break;
		case 4:
			// A position equal to the group count is the last group, which cannot move down; with
			// three groups, positions 1 and 2 move and 3 does not.
			if (listIndex < medicalRecord_Groups.size() && listIndex > 0)
			{
				NexteditPriority(medicalRecord_Groups.get(listIndex - 1).getPriority(), medicalRecord_Groups.get(listIndex - 1)
						.getUid());
				handler.sendMessage(msg);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 与下一个分组交换优先级
	 */
	public void NexteditPriority(String Priorityid, String uid)
	{
		// Finds the loaded row whose priority string equals Priorityid, then takes the priority
		// and uid of the row after it. The two priorities are written crosswise so the groups
		// trade places: with A at "2" and B next at "3", moving A down sets A to "3" and B to "2".
		// Only columns 0 and 1 of each row are filled.
		String nextPriorityid = null;
		String nextuid = null;
		int[] dimensions =
		{ medicalRecord_Groups.size(), medicalRecord_Groups.size() };
		String Priority[][] = new String[dimensions[0]][dimensions[1]];
		for (int i = 0; i < medicalRecord_Groups.size(); i++)
		{
			Priority[i][0] = medicalRecord_Groups.get(i).getPriority();
			Priority[i][1] = medicalRecord_Groups.get(i).getUid();
		}
		for (int j = 0; j < Priority.length; j++)
		{
			if (Priority[j][0].equals(Priorityid))
			{
				nextPriorityid = Priority[j + 1][0];
				nextuid = Priority[j + 1][1];
				break;
			}
		}
		// Both writes are needed; after only the first, two groups would share one priority.
		medicalRecord_ManageGroupDao.updatepriority_for_uid(uid, nextPriorityid);
		medicalRecord_ManageGroupDao.updatepriority_for_uid(nextuid, Priorityid);
	}

	/**
	 * 与上一个分组交换优先级
	 */
	public void UpditPriority(String Priorityid, String uid)
	{
		// Mirrors NexteditPriority, but takes the row before the match. With A at "2" and B at
		// "3", moving B up sets B to "2" and A to "3".
		String upPriorityid = null;
		String upuid = null;
		int[] dimensions =
		{ medicalRecord_Groups.size(), medicalRecord_Groups.size() };
		String Priority[][] = new String[dimensions[0]][dimensions[1]];
		for (int i = 0; i < medicalRecord_Groups.size(); i++)
		{
			Priority[i][0] = medicalRecord_Groups.get(i).getPriority();
			Priority[i][1] = medicalRecord_Groups.get(i).getUid();
		}
		for (int j = 0; j < Priority.length; j++)
		{
			if (Priority[j][0].equals(Priorityid))
			{
				upPriorityid = Priority[j - 1][0];
				upuid = Priority[j - 1][1];
				break;
			}
		}
		medicalRecord_ManageGroupDao.updatepriority_for_uid(uid, upPriorityid);
		medicalRecord_ManageGroupDao.updatepriority_for_uid(upuid, Priorityid);
	}

	public void insertMedicalRecord_Group()
	{
		MedicalRecord_Group medicalRecord_Group = new MedicalRecord_Group();
		medicalRecord_Group.setUid(SystemUtils.getUid());
		medicalRecord_Group.setUserid(Util.getCurrentUserId(context));
		medicalRecord_Group.setGroupname(group_editText.getText().toString());
		medicalRecord_Group.setCreatetime(TimeUtil.gettimeYMDkkms().toString());
		medicalRecord_Group.setUpdatetime(TimeUtil.gettimeYMDkkms().toString());
		// The new group's priority is one more than the string findPriority returns for this user,
		// so "4" becomes "5". parseInt throws NumberFormatException if that string is not a whole
		// number.
		medicalRecord_Group.setPriority(""
				+ (Integer.parseInt(medicalRecord_ManageGroupDao.findPriority(Util
						.getCurrentUserId(context))) + 1));
		medicalRecord_Group.setUploadstatus("0");
		medicalRecord_Group.setStatus("1");
		medicalRecord_ManageGroupDao.insertMedicalRecord_Group(medicalRecord_Group);
		// Clearing the box before the reload leaves it ready for the next name.
		group_editText.setText("");
		Message msg = new Message();
		handler.sendMessage(msg);
	}

	/**
	 * Built as an activity field, so it is bound to the main thread's looper and its view updates
	 * run on the UI thread. Message contents are never read: any message means reload.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			medicalRecord_Groups.clear();
			medicalRecord_Groups = medicalRecord_ManageGroupDao
					.findAll(Util.getCurrentUserId(context));
			Log.w(TAG, "medicalRecord_Groups.size()=====" + medicalRecord_Groups.size());
			if (medicalRecord_Groups.size() > 0)
			{
				// The empty-state image shows only when the user has no groups.
				bg_tips_empty.setVisibility(View.GONE);
			}
			else
			{
				bg_tips_empty.setVisibility(View.VISIBLE);
			}
			// A fresh adapter is set on each reload, because medicalRecord_Groups now points at
			// the new list returned by findAll.
			groupListAdapter = new ManageGroupListAdapter(context, medicalRecord_Groups);
			manage_group_list.setAdapter(groupListAdapter);
		}
	};

	/**
	 * 查询所有组数据
	 */
	public class GetGroupAsync extends AsyncTask<String, Void, String>
	{
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// showDialog(0) goes through onCreateDialog, which stores the ProgressDialog in the
			// mDialog field. onPostExecute dismisses that same field, so this call must run first.
			showDialog(0);
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			String Resultcode = null;
			if (AppUseStateShareService.getInstance(context).get3GNetLimitState())
			{
			}
			return Resultcode;
		}

		@Override
		protected void onPostExecute(String result)
		{
			Message msg = new Message();
			handler.sendMessage(msg);
			// 关闭加载进度框
			mDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result code from the edit screen triggers a reload, a cancel included.
		if (requestCode == 0)
		{
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	}

	@Override
	protected synchronized Dialog onCreateDialog(int id)
	{
		// This local shadows the field. this.mDialog is the instance that is cached and reused
		// across showDialog calls, so the progress dialog is built only once.
		Dialog mDialog = null;
		switch (id)
		{
		case 0:
			if (this.mDialog == null)
			{
				this.mDialog = new ProgressDialog(this);
				this.mDialog.setMessage("请稍等，检查分组中...");
				this.mDialog.setIndeterminate(true);
			}
			mDialog = this.mDialog;
			break;
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}
		return mDialog;
	}
	
	@Override
	protected void onResume()
	{
		// The analytics session brackets the visible period: onResume reports before the
		// superclass call, and onPause reports after it.
		CountlyAgent.onResume(context);
		super.onResume();
	}

	/**
	 * 在窗口暂停的时候记录相关信息
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		CountlyAgent.onPause(context);
	}
}
