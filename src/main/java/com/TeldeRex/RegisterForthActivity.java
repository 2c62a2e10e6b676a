/*
 * Lets the user pick specialities from a checkable list and send the chosen ids to the server.
 * Rows are kept as maps in one list that the adapter reads by reference. onResume fills that list
 * from stored user data, and only when this yields nothing does it fetch the specialities from the
 * server in the background. Row taps, the right button and the submit button all change or read
 * the shared isSelected flags. Submitting joins the selected ids, sends them, saves the returned
 * user info and finishes on success. Leaving by back or the left button goes through a confirm
 * dialog that runs the same submit.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.SpecicalityVO;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
@Deprecated
public class RegisterForthActivity extends UserManageBaseActivity implements View.OnClickListener
{
	private static Context		mcontext;
	private ListView			special_listView;
	private RegisterForthListAdapter		specialistAdapter;
	private Button				submitBtn;

	/**
	 * View ids the adapter reads by position: index 0 gets a fixed dot image, 1 the row text, 2
	 * the check mark.
	 */
	private int[]				to_name				= { R.id.afum_specialist_item_state_leftlogo,
													R.id.afum_specialist_item_content,
													R.id.afum_specialist_item_right_rightlogo};

	/**
	 * Map keys the adapter reads by position: index 0 for the text, 1 for the check state, 2 for
	 * the id. The two arrays are read by index separately rather than as pairs, so reordering
	 * either one changes what each view shows.
	 */
	private String[]			form_name			= { "content", "isSelected", "id" };
	
	/**
	 * Rows shared with the adapter, which keeps this same reference, so the list is cleared and
	 * refilled in place and never reassigned. Each row must hold a Boolean under isSelected,
	 * because the click handlers and the submit code cast it.
	 */
	private ArrayList<HashMap<String, Object>>	list				= new ArrayList<HashMap<String, Object>>();
	private Intent				homeIntent;

	/**
	 * Decides what the next right-button press does: false clears every row and true checks every
	 * row, and each press flips it, so the first press clears all selections.
	 */
	private boolean				SelectAll			= false;
	private UserInfoDataFromService			gdfs				= null;
	private UserInfoSharedPreference			uiu					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onStaticCreate(savedInstanceState, this);
		// Set before initView, which inflates the layout and builds the adapter with this context.
		mcontext = this;

		initView();
		homeIntent = getIntent();
		gdfs = UserInfoDataFromService.getInstance(mcontext);
		uiu = UserInfoSharedPreference.getInstance(mcontext);
	}

	private void initView()
	{
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_registerforth_main, null);

		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		
		top_textview.setText(R.string.RegisterForthActivity_title);

		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.afum_special_checkclear_btn);
		rightButton.setOnClickListener(this);

		special_listView = (ListView) findViewById(R.id.common_listview);
		submitBtn = (Button) findViewById(R.id.regsterforth_main_submit_btn);
		submitBtn.setOnClickListener(this);

		specialistAdapter = new RegisterForthListAdapter(mcontext, list, R.layout.afum_specialist_item, form_name, to_name);
		special_listView.setAdapter(specialistAdapter);
		special_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Flips the row's flag in place; the adapter redraws from the same map, so no copy
				// is needed.
				HashMap<String, Object> itemListData = list.get(position);
				itemListData.put("isSelected", !(Boolean) itemListData.get("isSelected"));
				specialistAdapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResume()
	{
		super.onStaticResume(this, null);
		
		// Rebuilt on every resume from the speciality list stored in preferences, so selections
		// made but not submitted are reset when the screen comes back.
		list.clear();
		list.addAll(getSpecialistData(UserInfoSharedPreference.getInstance(mcontext).getSpecialList()));
		// Only an empty stored list triggers the server fetch, and only when a connection is
		// reported; otherwise a network-error toast is shown and the list stays empty.
		if (list.isEmpty())
		{
			if (CheckInternet.getInstance(mcontext).checkInternet()==true)
			{
				SelfAsyncTask task = GetUserSpecialtyFromServciceAsyncTask();
				String[] ss = new String[0];
				// Dispatch depends on the task's runtime type: an AsyncTask runs through the
				// instrumentation helper, anything else through its own execute.
				if (!(task instanceof AsyncTask))
				{
					task.execute(ss);
				}
				else
				{
					AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
				}
			}
			else
			{
				Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
			}
		}
		// Redraws with the stored rows now; rows from a server fetch arrive later and notify
		// again.
		specialistAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause()
	{
		super.onStaticPause(this, null);
		Log.d("SpecialistActivity", "onPause=========================================");
	}

	@Override
	public void onClick(View v)
	{
		if (leftButton.equals(v))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterForthActivity_statistic_module), getString(R.string.RegisterForthActivity_btn_back));
			
			JudgeSaveDialog();
		}

		if (rightButton.equals(v))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterForthActivity_statistic_module), getString(R.string.RegisterForthActivity_btn_selectAll));

			if (SelectAll)
			{
				for (HashMap<String, Object> itemcontent : list)
				{
					itemcontent.put("isSelected", true);
				}

				SelectAll = false;
				rightButton.setImageResource(R.drawable.afum_special_checkall_btn);
			}
			else
			{
				for (HashMap<String, Object> itemcontent : list)
				{
					itemcontent.put("isSelected", false);
				}
				SelectAll = true;
				rightButton.setImageResource(R.drawable.afum_special_checkclear_btn);
			}
			specialistAdapter.notifyDataSetChanged();
		}

		if (submitBtn.equals(v))
		{
			getUpdateInfo();
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void getUpdateInfo()
	{
		UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterForthActivity_statistic_module), getString(R.string.RegisterForthActivity_btn_submit));
		
		// Each selected id is followed by a comma, so ids 3 and 7 give "3,7,"; the background step
		// removes the last comma before sending.
		StringBuffer idArrStr = new StringBuffer();
		int len = list.size();

		for (int i = 0; i < len; i++)
		{
			if ((Boolean) list.get(i).get("isSelected"))
			{
				idArrStr.append(list.get(i).get("id"));
				idArrStr.append(",");
			}
		}
		
		String idStr = idArrStr.toString();
		// An empty string means no row is selected, so an info dialog is shown and nothing is
		// sent.
		if ("".equals(idStr))
		{
			UserManageConstantDialog.showInfoDialog(mcontext, getString(R.string.RegisterForthActivity_dialog_title), getString(R.string.RegisterForthActivity_dialog_content));
		}
		else
		{
			// 发送更新到服务器
			SelfAsyncTask task = SendSpecialListDataAsyncTask();
			String[] ss = { idStr };
			if (!(task instanceof AsyncTask))
			{
				task.execute(ss);
			}
			else
			{
				AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
			}
		}
	}

	/**
	 * 向服务器端发送设置数据
	 */
	@SuppressWarnings("rawtypes")
	private SelfAsyncTask SendSpecialListDataAsyncTask()
	{
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface()
		{
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params)
			{
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				// Without a stored session key no request is made and null is returned, which
				// onPostExecuteDeal reports as a network error.
				if (sessionkey != null)
				{
					String idStr = params[0];
					// Drops the trailing comma added in getUpdateInfo, so "3,7," becomes "3,7";
					// the length check keeps substring from running on an empty string.
					if (idStr.length() != 0)
						idStr = idStr.substring(0, idStr.length() - 1);
					String returnData = gdfs.UpdateUserInfoSecondTOService(sessionkey, idStr);
					if (returnData != null)
					{
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject)
			{
				// Null covers a missing session key or a null response from the service.
				if (baseObject == null)
				{
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				// A failed result shows the server's reason when one is given and keeps the screen
				// open; with no reason nothing is shown.
				if (!baseObject.isResultObj())
				{
					if (baseObject.getReason() != null)
					{
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					String returnData = baseObject.getObj();
					boolean flag;
					// 有数据的返回
					UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(mcontext);
					// The returned data is stored as the user's info; the screen closes only if
					// saving succeeds, otherwise an error toast is shown and the user can submit
					// again.
					flag = uiu.SaveUserInfo(returnData);
					if (flag)
						finish();
					else
						Toast.makeText(mcontext, R.string.operate_error, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFinishedExecute()
			{
			}
		});
		return sat;
	}

	/**
	 * 获取出所有的特长
	 */
	@SuppressWarnings("rawtypes")
	private SelfAsyncTask GetUserSpecialtyFromServciceAsyncTask()
	{
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface()
		{
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params)
			{
				BaseObjectVO baseObject = null;
				String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
				if (sessionkey != null)
				{
					String returnData = gdfs.GetUserSpecialtyFromServcice(sessionkey);
					if (returnData != null)
					{
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject)
			{
				if (baseObject == null)
				{
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				if (!baseObject.isResultObj())
				{
					if (baseObject.getReason() != null)
					{
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					String returnData = baseObject.getObj();
					List<SpecicalityVO> specialist;
					// Rows are appended to the shared list, which onResume found empty before
					// starting this fetch.
					if (returnData != null)
					{
						UserInfoVO userInfo = UserInfoSharedPreference.getInstance(mcontext).JSONToUserInfoVO(returnData);
						specialist = userInfo.getSpecialtylist();
						list.addAll(getSpecialistData(specialist));
						specialistAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFinishedExecute()
			{
			}
		});
		return sat;
	}

	/**
	 * 获取特长的数据
	 */
	private List<HashMap<String, Object>> getSpecialistData(List<SpecicalityVO> specialist)
	{
		List<HashMap<String, Object>> listdata = new ArrayList<HashMap<String, Object>>();
		// A null list gives an empty result. Each speciality becomes one row, where mystatus 1
		// marks it preselected and any other value leaves it unselected.
		if (specialist != null)
		{
			int len = specialist.size();
			// Any exception ends the loop, and the rows built before it are still returned.
			try
			{
				for (int i = 0; i < len; i++)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					SpecicalityVO speciality = specialist.get(i);
					map.put("id", speciality.getId());
					map.put("isSelected", speciality.getMystatus() == 1);
					map.put("content", speciality.getSpecialtyname());
					listdata.add(map);
				}
			}
			catch (Exception e)
			{
				e.getStackTrace();
			}
		}

		return listdata;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back does not leave directly: it opens the save dialog, and the key is not passed to
			// super.
			JudgeSaveDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void JudgeSaveDialog()
	{
		// Only the right (confirm) button gets a listener here; it runs the same submit as the
		// submit button, which closes the screen on a successful save.
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(getString(R.string.RegisterForthActivity_save_dialog_title));
		dialog.setContent(getString(R.string.RegisterForthActivity_save_dialog_content));
		dialog.setBtnName(null, getString(R.string.RegisterForthActivity_save_dialog_btn_cancel), getString(R.string.RegisterForthActivity_save_dialog_btn_ok));
		dialog.setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener()
		{
			@Override
			public void onButtonClick(View view)
			{
				getUpdateInfo();
			}
		});
	}
	
	private void FinishActivity()
	{
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(RegisterForthActivity.this);
	}
}
