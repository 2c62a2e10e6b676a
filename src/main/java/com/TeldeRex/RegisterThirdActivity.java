/*
 * Collects the profile details for the third registration step, showing either a doctor or a
 * student form fragment chosen by the int "ItemName" in the "UserInfo" bundle of the launching
 * intent. Each fragment hands its filled form back through onDoctorRegister or onStudentRegister,
 * which pack a type code and four fields into a String array for one async task. The task sends
 * them to the service with the stored session key; on success it saves the returned user info,
 * records the account mobile, closes the second-step screen and finishes. Fragment edits set
 * isEditChanged, so a later back press asks for confirmation before leaving.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.AccountShare;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 注册第三步，补全个人信息，包括姓名，医院名称，科室，医生职称等
 */
public class RegisterThirdActivity extends UserManageBaseActivity implements
		View.OnClickListener, FragmentTextWatcher, TextWatcher,
		RegisterDoctorFragment.OnDoctorRegisterListener,
		RegisterStudentFragment.OnStudentRegisterListener {

	/**
	 * Static handle set to the newest instance in onCreate; the async task callbacks, the dialog
	 * and every resource lookup here read it.
	 */
	public static Context mcontext = null;

	/**
	 * Launch intent, read by initView to pick the form and passed back unchanged as the result in
	 * FinishActivity.
	 */
	private Intent homeIntent = null;

	// 医生类型的Fragment
	private RegisterDoctorFragment doctorFrag = null;

	// 学生类型的Fragment
	private RegisterStudentFragment studentFrag;

	private FragmentManager fm = null;

	/** 《医生Fragment的标识id》 */
	private final int DOCTORFRAGMENGID = 0;

	/** 《学生Fragment的标识id》 */
	private final int STUDENTFRAGMENGID = 1;

	// 标识用户注册时是否作了编辑,返回时据此提示用户
	private boolean isEditChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Base setup must run before initView, which adds to mainlayout and configures
		// top_textview and leftButton, fields this class inherits.
		super.onStaticCreate(savedInstanceState, this);
		mcontext = RegisterThirdActivity.this;

		// 保存上一步带过来的值
		homeIntent = this.getIntent();
		// InstallDatabase runs on every creation, before the fragments are built.
		InitDataDBSourse ids = new InitDataDBSourse(mcontext);
		ids.InstallDatabase();

		initView();
	}

	public void initView() {
		LayoutInflater mLayoutInflater = LayoutInflater.from(mcontext);
		View mainView = mLayoutInflater.inflate(
				RUtil.getLayoutId(mcontext, "afum_registerthird_main"), null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(RUtil.getColorId(mcontext,
				"common_layout_bg"));

		// 顶部展示标题
		top_textview.setText(RUtil.getStringId(mcontext,
				"RegisterThirdActivity_title"));
		// 头部左侧返回按钮
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(RUtil.getDrawableId(mcontext,
				"common_navigate_back_btn"));
		leftButton.setOnClickListener(this);

		// 加入学生，医生两个Frament
		doctorFrag = new RegisterDoctorFragment();
		doctorFrag.setDoctorFragmentTextWatcher(this);
		studentFrag = new RegisterStudentFragment();
		studentFrag.setStudentFragmentTextWatcher(this);

		// The value picks the form: 0 shows the doctor fragment, 1 the student fragment, and any
		// other value adds no fragment at all.
		int initViewID = homeIntent.getBundleExtra("UserInfo").getInt(
				"ItemName");
		FragmentViewShow(initViewID);
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled here, with the same confirm-or-leave rule as the
		// hardware back key.
		if (v.equals(leftButton)) {
			if (isEditChanged) {
				JudgeGoOnDialog();
			} else {
				FinishActivity();
			}
		}
	}

	/**
	 * 《Frgment的显示，状态初始化》
	 * */
	private void FragmentViewShow(int initViewID) {
		// The first argument is the fragment to drop and the second the one to show, so case 0
		// shows doctorFrag even though studentFrag is listed first.
		switch (initViewID) {
		case 0:
			setFragmentView(studentFrag, doctorFrag, DOCTORFRAGMENGID);
			break;
		case 1:
			setFragmentView(doctorFrag, studentFrag, STUDENTFRAGMENGID);
			break;
		}
	}

	/**
	 * 《切换显示的Fragment，已显示时不做处理》
	 * 
	 * @参数解释 removeFragment要移除的Fragment，addFragment要加入的Fragment，cusor为Fragment的标识id
	 * */
	private void setFragmentView(Fragment removeFragment, Fragment addFragment,
			int cusor) {
		// When the wanted fragment is already attached, nothing happens, so calling this again
		// does not pile up transactions.
		if (!addFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			if (removeFragment.isAdded()) {
				ft.remove(removeFragment);
			}
			// replace swaps out whatever sits in the frame layout, so the explicit remove above
			// only matters if the old fragment is attached elsewhere.
			ft.replace(
					RUtil.getId(mcontext,
							"register_main_userinfo_frame_layout"), addFragment);
			ft.show(addFragment);
			ft.commit();
		}
	}

	@Override
	public void onDoctorRegister(Bundle bundle) {
		UMStaticEventUnility.onEvent(mcontext, this.getString(RUtil
				.getStringId(mcontext, "RegisterThirdActivity_statistic_module")),
				this.getString(RUtil.getStringId(mcontext,
				"RegisterThirdActivity_btn_doctor")));
		// The casts unbox, so a missing "mediacalspecialityId" or "positionId" key throws
		// NullPointerException.
		String userName = (String) bundle.get("trueName");
		String hosptialName = (String) bundle.get("hospitalName");
		int mediacalspecialityId = (Integer) bundle.get("mediacalspecialityId");
		int positionId = (Integer) bundle.get("positionId");

		// Array layout is type code, name, place, id, id; for example specialty 12 and position 3
		// give {"0", name, hospital, "12", "3"}.
		UpdateUserDataAsyncTask().execute(
				new String[] { String.valueOf(0), userName, hosptialName,
						String.valueOf(mediacalspecialityId),
						String.valueOf(positionId) });
	}

	@Override
	public void onStudentRegister(Bundle bundle) {
		UMStaticEventUnility.onEvent(mcontext, this.getString(RUtil
				.getStringId(mcontext, "RegisterThirdActivity_statistic_module")),
				this.getString(RUtil.getStringId(mcontext,
				"RegisterThirdActivity_btn_student")));
		String userName = (String) bundle.get("trueName");
		String university = (String) bundle.get("university");
		int universityspecialityId = (Integer) bundle
				.get("universityspecialityId");
		int degreeId = (Integer) bundle.get("degreeId");

		// Same layout with type code "1": name, university, university specialty id, degree id.
		UpdateUserDataAsyncTask().execute(
				new String[] { String.valueOf(1), userName, university,
						String.valueOf(universityspecialityId),
						String.valueOf(degreeId) });
	}

	/**
	 * 
	 * <p>
	 * 更新用户个人信息界面的AsyncTask
	 * </p>
	 */
	private SelfAsyncTask UpdateUserDataAsyncTask() {
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {

				BaseObjectVO baseObject = null;
				UserInfoDataFromService gdfs = UserInfoDataFromService
						.getInstance(mcontext);
				int userType = Integer.valueOf(params[0]);
				String trueName = null, hosptialName = null, mediacalspecialityId = null, positionId = null, university = null, universityspecialityId = null, degreeId = null;
				// Code 0 becomes 200 and code 1 becomes 100 before sending; fields that belong to
				// the other user type stay null and are sent as null.
				switch (userType) {
				case 0:
					trueName = params[1];
					hosptialName = params[2];
					mediacalspecialityId = String.valueOf(params[3]);
					positionId = String.valueOf(params[4]);
					userType = 200;
					break;

				case 1:
					trueName = params[1];
					university = params[2];
					universityspecialityId = String.valueOf(params[3]);
					degreeId = String.valueOf(params[4]);
					userType = 100;
					break;
				}
				UserInfoShareprefrence userInfoShare = UserInfoShareprefrence
						.getInstance(mcontext);
				String sessionKey = userInfoShare.getLocalSessionKey();
				// With no stored session key nothing is sent, baseObject stays null and
				// onPostExecuteDeal shows the operate_error toast.
				if (sessionKey != null) {
					// Positional arguments: positionId comes before mediacalspecialityId here, the
					// reverse of their order in params.
					String returnData = gdfs.UpdateUserInfoOneV2ToService(
							sessionKey,
							trueName,
							hosptialName,
							positionId,
							mediacalspecialityId,
							String.valueOf(userType),
							university,
							universityspecialityId,
							degreeId,
							String.valueOf(userInfoShare
									.getStatus()));
					if (returnData != null) {
						baseObject = ReturnDataUtil
								.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					Toast.makeText(mcontext,
							RUtil.getStringId(mcontext, "operate_error"),
							Toast.LENGTH_LONG).show();
					return;
				}
				// A failed result shows its reason as a short toast; a failure without a reason
				// shows nothing.
				if (!baseObject.isResultObj()) {
					if (baseObject.getReason() != null) {
						Toast.makeText(mcontext, baseObject.getReason(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					String returnData = baseObject.getObj();
					boolean flag = false;
					UserInfoShareprefrence uiu = UserInfoShareprefrence
							.getInstance(mcontext);
					// The returned object string is stored first; the account and screen closing
					// below happen only if storing reports true.
					flag = uiu.SaveUserInfo(returnData);
					if (flag) {
						UserInfoVO userInfo = uiu.getUserInfo();
						// 保存登录账号
						AccountShare.getInstance(mcontext).setAccount(
								userInfo.getMobile());

						// 关闭注册第二步界面并退出当前界面
						CloseActivityClass
								.closeActivityBySimpleName(RegisterSecondActivity.class
										.getSimpleName());
						RegisterThirdActivity.this.finish();
					} else {
						Toast.makeText(
								mcontext,
								RUtil.getStringId(mcontext,
										"operate_error"),
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFinishedExecute() {

			}
		});
		return sat;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is always consumed here, so the default finish never runs; leaving goes through
		// FinishActivity or the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEditChanged) {
				JudgeGoOnDialog();
			} else {
				FinishActivity();
			}
			consumed = true;
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	private void JudgeGoOnDialog() {

		// Only the left button gets a listener here: it logs a statistic event and then leaves the
		// screen.
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(this.getString(RUtil.getStringId(mcontext,
				"RegisterThirdActivity_dialog_title")));
		dialog.setContent(this.getString(RUtil.getStringId(mcontext,
				"RegisterThirdActivity_dialog_content")));
		dialog.setBtnName(
				null,
				this.getString(RUtil.getStringId(mcontext,
						"RegisterThirdActivity_dialog_btn_ok")),
				this.getString(RUtil.getStringId(mcontext,
						"RegisterThirdActivity_dialog_btn_cancel")));

		dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {
			@Override
			public void onButtonClick(View arg0) {
				UMStaticEventUnility.onEvent(mcontext, RegisterThirdActivity.this
						.getString(RUtil.getStringId(mcontext,
								"RegisterThirdActivity_statistic_module")),
						RegisterThirdActivity.this.getString(RUtil
								.getStringId(mcontext,
								"RegisterThirdActivity_btn_back")));
				FinishActivity();
			}
		});
	}

	/**
	 * 《推出当前Activity》
	 * */
	private void FinishActivity() {
		// The result must be set before finish so the caller receives RESULT_OK with homeIntent;
		// the transition call follows finish to animate leaving.
		setResult(Activity.RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(RegisterThirdActivity.this);
	}

	/**
	 * The activity's own TextWatcher callbacks do nothing; edit tracking arrives through
	 * OnFragmentTextChanged instead.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void OnFragmentTextChanged(CharSequence s, int start, int before,
			int count) {
		// The flag only ever moves from false to true in this class, so one edit keeps the
		// confirmation dialog for the rest of this screen's life.
		if (!isEditChanged) {
			isEditChanged = true;
		}
	}

}
