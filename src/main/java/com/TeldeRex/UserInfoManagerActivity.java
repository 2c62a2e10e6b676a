/*
 * Shows and edits the signed-in user's profile. On every resume it fetches the user from the
 * server with the stored session key. It then fills the name, phone and email fields and the two
 * binding buttons, attaches the user to the launching intent, and picks one of two fragments by
 * user type. The fragments send submissions back through the register callbacks, which check
 * required fields and run an update task; a successful save stores the returned data and closes
 * the screen. A flag, set by the first text change, decides whether leaving submits or asks first,
 * or simply finishes with RESULT_OK.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 *用户管理页面
 *<br>
 *<p>若用户绑定邮箱，则设置绑定邮箱的点击按钮文字为重绑定
 *<br>
 *
 */
public class UserInfoManagerActivity
		extends UserManageBaseActivity
		implements View.OnClickListener , FragmentTextWatcher , TextWatcher ,UserManagerDoctorFragment.OnUserManagerDoctorRegisterListener
		,UserManagerStudentFragment.OnUserManagerStudentRegisterListener {

/**
 * Holds the activity itself, set in onCreate; it is used for every resource lookup, dialog and
 * toast.
 */
private Context mcontext = null;
	
	private Button btn_checking;	
	private EditText edit_telphone;
	
	private Button btn_tieEmail;
	private EditText edit_email;
	
	private EditText edit_truename;
	
	/**
	 * The intent that started this activity; the fetched user is attached to it under
	 * "UserInfoBundle", and FinishActivity hands the same intent back through setResult.
	 */
	private Intent homeIntent = null;
	
	/**
	 * Assigned in onResume and read in the update task's background work for the status value, so
	 * a submission relies on onResume having run first.
	 */
	private UserInfoShareprefrence uiu = null;
	
	//用户供地管理页面
	private Fragment userManagerDoctorFrag = null;
	/** 用户供地管理  */
	private final int USERMANDOCFRAGID = 200;
	/** 学生用户供地管理  */
	private final int USERMANSTUFRAGID = 100;
	/** 学生用户管理页面  */
	private Fragment userManagerStudentFrag;
	
	/** 判断Edit内容是否改变，若有改变则询问用户是否保存的对话框 */
	private boolean editChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		
		homeIntent = getIntent();
		
		// The local database is installed on every creation, before the views are built.
		InitDataDBSourse ids = new InitDataDBSourse(mcontext);
		ids.InstallDatabase();
		
		//初始化页面信息
		this.initView();
	}	
	
	private void initView(){
		//添加主布局，并设置颜色
		LayoutInflater inflate = LayoutInflater.from(mcontext);
		// The layout is looked up by name through RUtil at runtime and added into the base class's
		// mainlayout container.
		View mainView = inflate.inflate(RUtil.getLayoutId(mcontext,"afum_usermanager_main"), null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(RUtil.getColorId(mcontext, "common_layout_bg"));
		//设置页面标题
		top_textview.setText(RUtil.getStringId(mcontext, "UserInfoManagerActivity_title"));
		//设置左边按钮
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(RUtil.getDrawableId(mcontext, "common_navigate_back_btn"));
		leftButton.setOnClickListener(this);
		//获取控件
		edit_telphone = (EditText) this.findViewById(RUtil.getId(mcontext, "usermanager_main_edt_telphone"));
		btn_checking = (Button) this.findViewById(RUtil.getId(mcontext, "usermanager_main_btn_checking"));
		edit_email = (EditText)this.findViewById(RUtil.getId(mcontext, "usermanager_main_email_edt"));
		btn_tieEmail = (Button)this.findViewById(RUtil.getId(mcontext, "usermanager_main_btn_tieemail"));
		
		edit_truename = (EditText)this.findViewById(RUtil.getId(mcontext, "usermanager_main_edt_truename"));
		
		// Both fragments are built up front and given this activity as their watcher, so edits
		// inside them also set editChanged; showFragmentView later picks which one to display.
		userManagerDoctorFrag = new UserManagerDoctorFragment();
		((UserManagerDoctorFragment) userManagerDoctorFrag).setDoctorUserInfoManaWatcher(this);
		userManagerStudentFrag = new UserManagerStudentFragment();
		((UserManagerStudentFragment)userManagerStudentFrag).setStudentUserInfoManaWatcher(this);
		
		//添加手机绑定按钮事件
		btn_checking.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The phone is pre-filled only when the button reads the "untie" label. The fetch
				// sets that label only for a mobile that exists but is not authenticated, so the
				// binding screen opens with that number.
				Intent intent = new Intent();
				intent.setClass(mcontext, TieMobileActivity.class);
				Button itemTextid = (Button) v;
				String st = getString(RUtil.getStringId(mcontext, "tie_mobile_state_untie"));
				if(itemTextid.getText().equals(st))
					intent.putExtra("Mobile", edit_telphone.getText().toString());
				startActivity(intent);
				UserManageActTransUtilty.RightPushInTrans(UserInfoManagerActivity.this);				
			}
	    });
		
		//添加email按钮事件
		btn_tieEmail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Follows the same rule as the phone button: the email is passed only when the
				// button shows the "untie" label, meaning an email exists but is unauthenticated.
				Intent intent = new Intent();
				intent.setClass(mcontext, TieEmailActivity.class);
				Button itemTextid = (Button) v;
				String st = getString(RUtil.getStringId(mcontext, "tie_email_state_untie"));
				if(itemTextid.getText().equals(st))
					intent.putExtra("Email", edit_email.getText().toString());
				startActivity(intent);
				UserManageActTransUtilty.RightPushInTrans(UserInfoManagerActivity.this);				
			}
	    });
		
	}
	
	@Override
	protected void onResume() {
		
		// The fetch runs on every resume, not only on creation, so coming back from the binding
		// screens reloads the binding state and labels.
		super.onStaticResume(this,null);
		uiu = UserInfoShareprefrence.getInstance(mcontext);
		//从服务器获取最新用户信息
		getUserInfoFromServiceAsyncTask().execute();
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this,null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userManagerDoctorFrag = null;
		userManagerStudentFrag = null;
	}

	@Override
	public void onClick(View v) {
		// With unsaved edits, the left button submits through whichever fragment is visible; if
		// neither is visible, nothing happens. Without edits, it logs the back event and finishes
		// with a result.
		if(this.leftButton.equals(v)){
			if(editChanged){
				//可提交则提交
				UMStaticEventUnility.onEvent(
						mcontext,
						getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_statistic_module")), 
						getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_btn_save"))
				);
				
				if(this.userManagerDoctorFrag != null && this.userManagerDoctorFrag.isVisible()){
					((UserManagerDoctorFragment)userManagerDoctorFrag).SubmitInfoTOService();
				}else if(this.userManagerStudentFrag != null && this.userManagerStudentFrag.isVisible()){
					((UserManagerStudentFragment)this.userManagerStudentFrag).SubmitInfoTOService();
				}
			}else{
				//返回 
				UMStaticEventUnility.onEvent(
						mcontext,
						getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_statistic_module")), 
						getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_btn_back"))
				);
				
				FinishActivity();
			}
		}
	}
	
	/**
	 * Types 100 and 200 pass the two fragments to setFragmentView in opposite orders. A null user
	 * or any other type leaves the fragment container unchanged.
	 */
	private void showFragmentView(UserInfoVO user){
		if(user != null){
			switch (user.getUsertype()) {
				case 100:
					setFragmentView(getSupportFragmentManager(), RUtil.getId(mcontext, "usermanager_main_fragment_layout"), 
							userManagerDoctorFrag,userManagerStudentFrag);
					break;
				case 200:
					setFragmentView(getSupportFragmentManager(), RUtil.getId(mcontext, "usermanager_main_fragment_layout"), 
							userManagerStudentFrag,userManagerDoctorFrag);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDoctorRegister(Bundle bundle) {
		
		UMStaticEventUnility.onEvent(
				mcontext,
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_statistic_module")), 
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_btn_doctor_submit"))
		);
		
		String trueName = edit_truename.getText().toString().trim();
		String telphone = edit_telphone.getText().toString().trim();
		String email = edit_email.getText().toString().trim();
		String hosptialName = (String)bundle.get("hospitalName");
		int mediacalspecialityId = (Integer) bundle.get("mediacalspeciality");
		int positionId = (Integer) bundle.get("position");
		String doctorLicenceNum = (String)bundle.get("doctorLicenceNum");
		String university = (String)bundle.get("university");
		int degreeId = (Integer)bundle.get("degree");
		int universityspecialityId = (Integer)bundle.get("universityspeciality");
		
		// Alert text is taken by index from the doctorSelectItemName array, which therefore needs
		// at least 11 entries; index 10 is the deepest one used here.
		final String[] selectItemName = getResources().getStringArray(RUtil.getArrayId(mcontext, "doctorSelectItemName"));
		
		// Checks stop at the first failure, and an id of 0 counts as no selection. For example, an
		// empty hospital name together with positionId 0 shows only entry 3, because the hospital
		// check comes first.
		if(TextUtils.isEmpty(trueName)){
			this.showAlert(mcontext, selectItemName[10]);
		}else if(TextUtils.isEmpty(hosptialName)){
			this.showAlert(mcontext, selectItemName[3]);
		}else if(mediacalspecialityId == 0){
			this.showAlert(mcontext, selectItemName[1]);
		}else if(positionId == 0){
			this.showAlert(mcontext, selectItemName[0]);
		}else{
			// The eleven strings follow the order listed on UpdateUserDataAsyncTask; this path
			// fixes the user type to "200" and turns the int ids into strings.
			UpdateUserDataAsyncTask().execute(
				trueName,telphone,email,hosptialName,String.valueOf(positionId),
				String.valueOf(mediacalspecialityId),doctorLicenceNum,university,String.valueOf(degreeId)
				,String.valueOf(200),String.valueOf(universityspecialityId)
			);
		}
	}

	@Override
	public void onStudentRegister(Bundle bundle) {
		UMStaticEventUnility.onEvent(
				mcontext,
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_statistic_module")), 
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_btn_student_submit"))
		);
		
		String truename = edit_truename.getText().toString().trim();
		String telphone = edit_telphone.getText().toString().trim();
		String email = edit_email.getText().toString().trim();
		String university = (String)bundle.get("university");
		// The student bundle uses different keys from the doctor one ("universityspecialityId" and
		// "degreeId" instead of "universityspeciality" and "degree").
		int universityspecialityId = (Integer)bundle.get("universityspecialityId");
		int degreeId = (Integer)bundle.get("degreeId");
		
		final String[] selectItemName = getResources().getStringArray(RUtil.getArrayId(mcontext, "doctorSelectItemName"));
		
		if(TextUtils.isEmpty(truename)){
			this.showAlert(mcontext, selectItemName[4]);
		}else if(TextUtils.isEmpty(telphone) && this.edit_email.isFocusable()){
			this.showTelphoneAlert(mcontext);
		}else if(TextUtils.isEmpty(university)){
			this.showAlert(mcontext, selectItemName[6]);
		}else if(universityspecialityId == 0){
			this.showAlert(mcontext, selectItemName[7]);
		}else if(degreeId == 0){
			this.showAlert(mcontext, selectItemName[2]);
		}else{
			// The doctor-only fields (hospital, position, medical specialty, licence) are sent as
			// null, and the user type is fixed to "100".
			UpdateUserDataAsyncTask().execute(
				truename,telphone,email,null,null,
				null,null,university,String.valueOf(degreeId),
				String.valueOf(100),String.valueOf(universityspecialityId)
			);
		}
	}
	
	private void showAlert(Context context,String message){
		UserManageConstantDialog.showInfoDialog(context,
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_title")), message);
	}
	
	private void showTelphoneAlert(Context context){
		// The dialog is shown before its title and content are set. Its up button opens the phone
		// binding screen with whatever is currently typed in the phone field.
		BaseDialog selfDialog = new BaseDialog(context,1);
		selfDialog.show();
		
		selfDialog.setTitleText(getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_title")));
		selfDialog.setContent(getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_content1")));
		
		selfDialog.setDialogUpBtnOnClickListener(new AbsBaseDialog.DialogUpBtnOnClickListener() {
			@Override
			public void onButtonClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mcontext, TieMobileActivity.class);
				intent.putExtra("Mobile", UserInfoManagerActivity.this.edit_telphone.getText().toString());
				UserInfoManagerActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * 网络读取用户信息
	 * @return  SelfAsyncTask
	 */
	private SelfAsyncTask getUserInfoFromServiceAsyncTask(){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext,true);
		
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject  = null;
				String sessionkey = 
						UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
				if(sessionkey != null){
					UserInfoDataFromService gdfs = 
							UserInfoDataFromService.getInstance(mcontext);
					String returnData = gdfs.getUserInfoFromService(sessionkey);
					if(returnData != null){
						baseObject =  
								ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}
			
			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					Toast.makeText(mcontext, RUtil.getStringId(mcontext, "net_exception"), Toast.LENGTH_SHORT).show();
					return;
				}
				// A server-side failure shows the reason if one is given, and otherwise stays
				// silent.
				if(!baseObject.isResultObj()){
					if(baseObject.getReason() != null){
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}else{
					String userJsonData = baseObject.getObj();
					UserInfoShareprefrence usp = UserInfoShareprefrence.getInstance(mcontext);
					UserInfoVO user = usp.JSONToUserInfoVO(userJsonData);
					if(user != null){
						// The watchers are removed before the fields are filled from the server,
						// so these programmatic setText calls do not set editChanged; they are
						// added back once filling is done.
						edit_email.removeTextChangedListener(UserInfoManagerActivity.this);
						edit_telphone.removeTextChangedListener(UserInfoManagerActivity.this);
						edit_truename.removeTextChangedListener(UserInfoManagerActivity.this);
						edit_truename.setText(user.getTruename());
						
						/**检查绑定手机*/
						if(TextUtils.isEmpty(user.getMobile())){
							btn_checking.setText(RUtil.getStringId(mcontext, "tie_mobile_state_tie"));
						}else{
							edit_telphone.setText(user.getMobile());
							btn_checking.setText(user.isAuthenticatemobile() ? 
									RUtil.getStringId(mcontext, "tie_mobile_state_retie") :
									RUtil.getStringId(mcontext, "tie_mobile_state_untie"));
						}
						
						/**判断邮箱是否绑定*/
						if(TextUtils.isEmpty(user.getEmail())){
							btn_tieEmail.setText(RUtil.getStringId(mcontext, "tie_email_state_tie"));
						}else{
							edit_email.setText(user.getEmail());
							btn_tieEmail.setText(user.isAuthenticateemail() ? 
									RUtil.getStringId(mcontext, "tie_email_state_retie") :
									RUtil.getStringId(mcontext, "tie_email_state_untie"));
							
						}
						
						// Storing the user in homeIntent means FinishActivity returns the freshly
						// fetched profile to the caller.
						Bundle bundle = new Bundle();
						bundle.putSerializable("UserInfo",user);
						homeIntent.putExtra("UserInfoBundle", bundle);
					
						showFragmentView(user);
						
						//监听输入内容变化
						edit_email.addTextChangedListener(UserInfoManagerActivity.this);
						edit_telphone.addTextChangedListener(UserInfoManagerActivity.this);
						edit_truename.addTextChangedListener(UserInfoManagerActivity.this);
					}
				}	
			}

			@Override
			public void onFinishedExecute() {}
		});
		
		return sat;
	}
	
	/**
	 * 提交用户信息
     * <p>参数依次为：姓名、手机号、邮箱、医院、职位、医学专长、执业证号、学校、学历、用户类型、学校专业
	 */
	private SelfAsyncTask UpdateUserDataAsyncTask(){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
			
			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject = null;
				
				String userName = params[0];
				String telphone = params[1];
				String email = params[2];
				String hosptialName = params[3];
				String positionId = params[4];
				String mediacalspecialityId = params[5];
				String doctorLicenceNum = params[6];
				String university = params[7];
				String degreeId = params[8];
				String userType = params[9];
				String universitySpeciality = params[10];
				// Depends on uiu having been set in onResume; the status is sent along with every
				// update.
				String status = String.valueOf(uiu.getStatus());
				
				String sessionkey = UserInfoShareprefrence.getInstance(mcontext).getLocalSessionKey();
				if(sessionkey != null){
					UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
					// The service takes the phone before the name, which is not the order of
					// params, and passes null at its ninth argument.
					String returnData = gdfs.UpdateUserInfoToService(sessionkey,telphone,userName,email
							,hosptialName,positionId,mediacalspecialityId,doctorLicenceNum
							,null,userType,university,universitySpeciality,degreeId,status);
					
					if(returnData != null){
						baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
					}
	    		}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					Toast.makeText(mcontext, RUtil.getStringId(mcontext, "net_exception"), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!baseObject.isResultObj()){
					if(baseObject.getReason() != null){
						Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();
					}
				}else{
					// Success depends on saving the returned data locally. On success the activity
					// calls finish() directly, without the setResult and transition that
					// FinishActivity performs.
					String returnData = baseObject.getObj();
					UserInfoShareprefrence uiu = UserInfoShareprefrence.getInstance(mcontext);
					boolean flag = uiu.SaveUserInfo(returnData);
					
					if(flag){
						Toast.makeText(mcontext, RUtil.getStringId(mcontext, "UserInfoManagerActivity_update_success"), Toast.LENGTH_LONG).show();
						//注册完成，返回主界面
						finish();
					}else{
						Toast.makeText(mcontext, RUtil.getStringId(mcontext, "operate_error"), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFinishedExecute() {		}
		});
		
		return sat;
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; every other key goes to the superclass.
		boolean z = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(editChanged){
				JudgeGoOnDialog(); 
			}else{
				FinishActivity();
			}
			z = true;
		}
		return z ? z : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 判断是否继续执行DIALOG
	 */
	private void JudgeGoOnDialog(){
		// Only the left button gets a listener, and it finishes without submitting, so the unsaved
		// edits are dropped.
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_title")));
		dialog.setContent(getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_content")));
		dialog.setBtnName(null, getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_btn_ok")), 
				getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_btn_cancel")));
		
		dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {
			@Override
			public void onButtonClick(View arg0) {
				UserInfoManagerActivity.this.FinishActivity();	
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes in this activity's fields go through the same handler the fragments call,
		// so one flag tracks edits on both sides.
		this.OnFragmentTextChanged(s, start, before, count);
	}

	@Override
	public void OnFragmentTextChanged(CharSequence s, int start, int before, int count) {
		//只执行一次
		if(!this.editChanged){
			this.editChanged = true;
		}
	}
	
	private void FinishActivity(){
		// The result is set before finish so the caller gets homeIntent along with any attached
		// user bundle; the left-push transition runs after finish.
		setResult(Activity.RESULT_OK, homeIntent);
		this.finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
}
