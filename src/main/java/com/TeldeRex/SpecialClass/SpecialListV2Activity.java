/*
 * Shows the user's specialty groups with checkable items, lets the user change what is checked,
 * and sends the checked item ids to a server. Each onResume loads the groups through a
 * SelfAsyncTask into the shared list field. SpecialClassLayout renders that list, and its click
 * callbacks write changes back into it. The left button's tag doubles as an unsaved-changes flag:
 * edits and select-all set it to true, and finish() then asks whether to save instead of leaving.
 * Saving builds a comma-separated id string and runs the update task; on success it notifies
 * property listeners, returns RESULT_OK with the launching intent and closes.
 */
package com.TeldeRex.SpecialClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.JSONDataUtils;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.R;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.UserManageActTransUtilty;
import com.TeldeRex.UserManageBaseActivity;
import com.TeldeRex.Util.MeasureUtil;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Description: 我的专科列表v2
 */
public class SpecialListV2Activity extends UserManageBaseActivity implements
		View.OnClickListener, SpecialClassLayout.SpecialClassItemClickListener {
	private Context mcontext;
	private SpecialClassLayout special_listView;
	/**
	 * Backing data for special_listView; each successful load replaces its contents, and the item
	 * callbacks and select-all change it in place, so it is the state that getUpdateInfo reads
	 * when saving.
	 */
	private ArrayList<NewSpecialClassVO> list = new ArrayList<NewSpecialClassVO>();
	private Intent homeIntent;
	private TextPaint paint;

	/**
	 * 与属性相关的事件监听器的辅助信息类
	 * */
	protected PropertyChangeSupport pcsListeners = new PropertyChangeSupport(
			this);

	/**
	 * The base class's onStaticCreate is called in place of super.onCreate; initView runs after it
	 * and uses the inherited views top_textview, leftButton, right_textview and mainlayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		initView();
		homeIntent = getIntent();
	}

	private void initView() {
		// 可根据实际的需求对ActionBar样式进行定制
		// 1.设置ActionBar显示标题
		top_textview.setText(R.string.SpecialistActivity_title);
		// 2.设置ActionBar的"返回"箭头默认显示
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		// The tag starts as the back-drawable id, an Integer, so finish() sees no unsaved changes
		// until a callback sets it to Boolean true.
		leftButton.setTag(R.drawable.common_navigate_back_btn);
		// 3.应需要设定ActionBar右边按钮的样式与属性
		right_textview.setVisibility(View.VISIBLE);
		right_textview.setBackgroundColor(Color.TRANSPARENT);

		paint = right_textview.getPaint();
		paint.setTypeface(Typeface.DEFAULT);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(0, 0, MeasureUtil.dip2px(mcontext, 15), 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_textview.setLayoutParams(layoutParams);

		right_textview.setTextColor(Color.WHITE);
		right_textview.setTextSize(18);
		right_textview.setText("全选");
		// onClick compares the tag, not the visible text, to decide whether the next tap selects
		// or clears everything.
		right_textview.setTag("全选");
		// 在自定义区域，添加自定义的View layout
		View mainView = LayoutInflater.from(mcontext).inflate(
				R.layout.afum_new_speciallist_main, null);
		mainlayout.addView(mainView);

		// 得到主界面的控件
		this.special_listView = (SpecialClassLayout) this
				.findViewById(R.id.afum_new_speciallist_specialclasslayout);

		// 添加完页面，通过ActionBar的button的事件监听，完成相关的功能及跳转
		leftButton.setOnClickListener(this);
		right_textview.setOnClickListener(this);
		// The layout reports taps through onParentLayoutClick and onItemLayoutClick below.
		special_listView.setSpecialClassItemClickListener(this);
	}

	/**
	 * Reloads from the server on every resume, which replaces any unsaved checks in list; with no
	 * connection only a toast is shown and the current list stays.
	 */
	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
		if (CheckInternet.getInstance(mcontext).checkInternet()) {
			SelfAsyncTask task = GetSpecialistAsyncTask();
			String[] ss = new String[0];
			// Tasks that are AsyncTask instances run through AsyncTaskInstrumentation.execute,
			// others through their own execute; both get an empty argument array.
			if (!(task instanceof AsyncTask)) {
				task.execute(ss);
			} else {
				AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
			}
		} else {
			Toast.makeText(mcontext, R.string.no_net_info, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	/**
	 * Marks the screen dirty and stores the reported group at the index found by equals; the group
	 * must already be in list, since set needs a valid index.
	 */
	@Override
	public void onParentLayoutClick(NewSpecialClassVO newSpecialClass) {
		leftButton.setTag(true);
		int listPosition = list.indexOf(newSpecialClass);
		list.set(listPosition, newSpecialClass);
	}

	/**
	 * Same as above one level down: finds the group in list, then replaces the matching item
	 * inside that group's specialties list, so that item must also be present there.
	 */
	@Override
	public void onItemLayoutClick(NewSpecialClassVO newSpecialClass,
			NewSpecialClassItemVO newSpecialItemClass) {
		leftButton.setTag(true);
		NewSpecialClassVO tempSpecialClass = list.get(list
				.indexOf(newSpecialClass));
		List<NewSpecialClassItemVO> specialClassItemList = tempSpecialClass
				.getSpecialties();
		int listItemPosition = specialClassItemList
				.indexOf(newSpecialItemClass);
		specialClassItemList.set(listItemPosition, newSpecialItemClass);
	}

	@Override
	public void onClick(View v) {
		// Back goes through the overridden finish(), so with unsaved changes it opens the save
		// dialog rather than leaving.
		if (leftButton.equals(v)) {
			// 统计事件code
			UMStaticEventUnility.onEvent(mcontext,
					getString(R.string.SpecialistActivity_statistic_module),
					getString(R.string.SpecialistActivity_btn_back));
			finish();
		}

		if (right_textview.equals(v)) {
			UMStaticEventUnility
					.onEvent(mcontext,
							getString(R.string.SpecialistActivity_statistic_module),
							getString(R.string.SpecialistActivity_btn_selectAll));
			// Toggling counts as an edit, so leaving afterwards triggers the save prompt.
			leftButton.setTag(true);
			if (right_textview.getTag().equals("取消")) {
				ALlSelectBtnEvent(false);

				// 如果按钮为取消，重置文字为全选
				right_textview.setTag("全选");
				right_textview.setText("全选");
			} else {
				ALlSelectBtnEvent(true);

				// 如果按钮为全选，重置文字为取消，
				right_textview.setTag("取消");
				right_textview.setText("取消");
			}
		}
	}

	/**
	 * 选中全选按钮事件，更改每一个List<NewSpecialClassVO>和里面的List<NewSpecialClassItemVO>的状态和重新刷新布局
	 * */
	private void ALlSelectBtnEvent(boolean isSelected) {
		for (NewSpecialClassVO specialClass : list) {

			specialClass.setChecked(isSelected);

			List<NewSpecialClassItemVO> itemList = specialClass.getSpecialties();

			for (NewSpecialClassItemVO specialClassItem : itemList) {
				specialClassItem.setChecked(isSelected);
			}
		}

		special_listView.clearAllView();

		special_listView.initData(list);
	}

	/**
	 * Only item-level checked flags are sent and group flags are ignored; e.g. checked items with
	 * ids 3 and 7 give "3,7," and then "3,7" once the trailing comma is cut.
	 */
	private void getUpdateInfo() {
		StringBuffer idArrStr = new StringBuffer();
		for (NewSpecialClassVO specialClass : list) {
			List<NewSpecialClassItemVO> specialClassItemList = specialClass
					.getSpecialties();
			for (NewSpecialClassItemVO specialClassItem : specialClassItemList) {
				if (specialClassItem.isChecked()) {
					idArrStr.append(specialClassItem.getId()).append(",");
				}
			}
		}
		String idArr = idArrStr.toString();
		System.err.println("idArr:" + idArr);
		// Nothing checked: an info dialog is shown, no request is sent, and the screen stays open.
		if (TextUtils.isEmpty(idArr)) {
			UserManageConstantDialog
					.showInfoDialog(
							mcontext,
							getString(R.string.SpecialistActivity_dialog_title),
							getString(R.string.SpecialistActivity_dialog_content));
		} else {
			// 去掉末尾多余的逗号
			if (idArr.endsWith(",")) {
				idArr = idArr.substring(0, idArr.length() - 1);
			}

			SelfAsyncTask task = UpdateSpecialistAsyncTask(idArr);
			String[] ss = new String[0];
			if (!(task instanceof AsyncTask)) {
				task.execute(ss);
			} else {
				AsyncTaskInstrumentation.execute((AsyncTask) task, ss);
			}
		}
	}

	/**
	 * Builds the load task; doInBackgroundDeal fetches and parses off the UI thread, and
	 * onPostExecuteDeal applies the result to list and the layout.
	 */
	private SelfAsyncTask GetSpecialistAsyncTask() {
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public void onFinishedExecute() {

			}

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String returnData = "";
				String sessionkey = UserInfoSharedPreference.getInstance(
						mcontext).getLocalSessionKey();

				// Without a session key no request is made and null is returned, which
				// onPostExecuteDeal reports as a network error.
				if (sessionkey != null) {
					// The login state picks the service call: the per-user list when logged in,
					// otherwise the device-id based call, both keyed by the session key.
					if (UserInfoSharedPreference.getInstance(mcontext)
							.getLoginState()) {

						returnData = UserInfoDataFromService.getInstance(
								mcontext).getSpeciallistDataFromService(
								sessionkey);
					} else {

						returnData = UserInfoDataFromService.getInstance(
								mcontext).GetSpecialtyByDeviceIDFromService(
								sessionkey);
					}
					System.err.println("returnData:" + returnData);
					if (returnData != null) {

						baseObject = ReturnDataUtil
								.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO result) {
				if (result != null) {
					// A non-null result that is not isResultObj is dropped without a message,
					// leaving list unchanged.
					if (result.isResultObj()) {
						List<NewSpecialClassVO> listdata = new ArrayList<NewSpecialClassVO>();
						String specialists = result.getObj();

						// getObj holds the groups as a JSON array string, which SpecialClassUtil
						// turns into group objects with their items.
						JSONArray jsons = JSONDataUtils
								.StringToJSONArray(specialists);

						listdata = SpecialClassUtil.getInstance()
								.getNewSpecialClassList(jsons);

						list.clear();
						list.addAll(listdata);

						special_listView.initData(list);
					}
				} else {
					Toast.makeText(mcontext, R.string.net_exception,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return sat;
	}

	/**
	 * Builds the save task for the comma-separated idArr; the same session-key and login-state
	 * rules as the load task choose the service call.
	 */
	private SelfAsyncTask UpdateSpecialistAsyncTask(final String idArr) {
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public void onFinishedExecute() {

			}

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				String returnData = "";
				String sessionkey = UserInfoSharedPreference.getInstance(
						mcontext).getLocalSessionKey();

				if (sessionkey != null) {
					if (UserInfoSharedPreference.getInstance(mcontext)
							.getLoginState()) {
						returnData = UserInfoDataFromService.getInstance(
								mcontext).UpdateSpecialistDataFromService(
								sessionkey, idArr);
					} else {
						returnData = UserInfoDataFromService.getInstance(
								mcontext).SaveSpecialtyByDeviceIDFromService(
								sessionkey, idArr);
					}
					System.err.println("returnData:" + returnData);
					if (returnData != null) {
						baseObject = ReturnDataUtil
								.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO result) {
				if (result != null) {
					if (result.isResultObj()) {
						// PropertyChangeSupport only skips events whose old and new values are
						// equal and non-null, so with both null this event is always delivered.
						firePropertyChange(
								"SubscribeSpecialListUpdated", null, null);
						setResult(RESULT_OK, homeIntent);
						// finish() already set the tag to false before showing the dialog, so this
						// call takes the exit branch instead of prompting again.
						finish();
						UserManageActTransUtilty.LeftPushInTrans(SpecialListV2Activity.this);
					}
				} else {
					Toast.makeText(mcontext, R.string.net_exception,
							Toast.LENGTH_SHORT).show();
				}
				// Runs for every outcome; the tag goes back to the Integer drawable id, so a later
				// back press leaves without asking unless another edit sets it to true.
				leftButton.setImageResource(R.drawable.common_navigate_back_btn);
				leftButton.setTag(R.drawable.common_navigate_back_btn);
			}
		});
		return sat;
	}

	/**
	 * Acts as a one-shot guard: when the tag is true it is cleared before the dialog opens.
	 * Because of that, the dialog's own finish() call, a successful save, or the next back press
	 * after dismissing the dialog all leave normally. Otherwise it returns RESULT_OK with the
	 * launching intent and plays the left push transition.
	 */
	@Override
	public void finish() {
		if (leftButton.getTag().equals(true)) {
			leftButton.setTag(false);
			JudgeSaveDialog();
		} else {
			setResult(RESULT_OK, homeIntent);
			super.finish();
			UserManageActTransUtilty.LeftPushInTrans(this);
		}
	}

	/**
	 * 判断是否保存的dialog，右边按钮保存，左边按钮直接退出
	 */
	private void JudgeSaveDialog() {
		// The dialog is shown first and filled in afterwards; the right button saves and the left
		// leaves without saving.
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(getString(R.string.SpecialistActivity_save_dialog_title));
		dialog.setContent(getString(R.string.SpecialistActivity_save_dialog_content));
		dialog.setBtnName(null,
				getString(R.string.SpecialistActivity_save_dialog_btn_cancel),
				getString(R.string.SpecialistActivity_save_dialog_btn_ok));

		dialog.setDialogRightBtnOnClickListener(new AbsBaseDialog.DialogRightBtnOnClickListener() {

			@Override
			public void onButtonClick(View view) {
				// Saving needs a connection; offline, a toast appears and nothing is sent.
				if (CheckInternet.getInstance(mcontext).checkInternet()) {
					getUpdateInfo();
				} else {
					Toast.makeText(mcontext, R.string.no_net_info,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {

			@Override
			public void onButtonClick(View view) {
				// The tag is already false here, so this finish() exits without reopening the
				// dialog.
				finish();
			}
		});
	}
	/**
	 * 添加属性值改变监听器
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners registered here receive the SubscribeSpecialListUpdated event after a
		// successful save.
		pcsListeners.addPropertyChangeListener(listener);
	}

	/**
	 * 通知监听器关注的属性的值已经改变
	 * 
	 * @param propName
	 *            属性名
	 * @param oldValue
	 *            旧值
	 * @param newValue
	 *            新值
	 */
	public void firePropertyChange(String propName, Object oldValue,
			Object newValue) {
		pcsListeners.firePropertyChange(propName, oldValue, newValue);
	}

	/**
	 * 移除属性值改变监听器
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcsListeners.removePropertyChangeListener(listener);
	}

}
