/*
 * Lets a user resubmit their profile as a doctor by choosing a hospital through a dialog, a
 * department with an optional sub-department, and a position. onCreate installs the local database
 * and fills the department and position spinners. The spinner callbacks keep mediacalspecialityId
 * and positionId up to date, and onClick treats 0 as "not chosen". Submitting sends these with the
 * other profile fields from the intent's UserInfoVO, saves the returned user info and closes. Both
 * the back key and the back button ask for confirmation before FinishActivity returns RESULT_OK.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.DialogWidget.HospitalShowDialog;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.FragmentUtil;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.UserInfoDataFromService;

/**
 * 医生变更Activity
 * @Package com.TeldeRex
 * @ClassName: TurnToDoctorManagerActivity
 */
public class TurnToDoctorManagerActivity extends UserManageBaseActivity implements View.OnClickListener, 
                                                                                   AdapterView.OnItemSelectedListener{
	
	// ===========================================================
	// Constants
	// ===========================================================
	public static final String INTENT_USERINFO = "UserInfo";
	
	// ===========================================================
	// Fields
	// ===========================================================
	private Context mcontext=null;
	private Intent homeIntent =null;
	private FragmentUtil fu=null;
	private String[] selectItemName=null;
	private UserInfoVO userinfo=null;
	private UserManagerUtil umu=null;
	
	private Button actv_hospital=null;
	private Spinner spin_hospdepartments=null;
	private Spinner spin_childDepart=null;
	private LinearLayout childSpecialLayout=null;
	private Spinner spin_position=null;
	private Button turnToDocBtn=null;
	
	/**
	 * Starts at 0 and changes only in the spinner callbacks; onClick refuses to submit while it is
	 * still 0.
	 */
	private int positionId;
	/**
	 * The sub-department spinner writes its id over the parent's, so the submitted id is the most
	 * specific department chosen.
	 */
	private int mediacalspecialityId;
	
	/**
	 * Replaced in each onResume by the intent's UserInfo extra, which may be null; the background
	 * task then sends nothing.
	 */
	private UserInfoVO user=new UserInfoVO();

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onStaticCreate(savedInstanceState, this);
		mcontext=this;
		
		// Runs before initView, which fills the spinners through UserManagerUtil lookups.
		InitDataDBSourse ids = new InitDataDBSourse(mcontext);
		ids.InstallDatabase();
		fu=FragmentUtil.getInstance();
		// onClick uses entries 3, 1 and 0 of this array as the alerts for a missing hospital,
		// department and position.
		selectItemName=getResources().getStringArray(R.array.doctorSelectItemName);
		initView();
	}

		private void initView() {
		
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_turndoctor_main, null);
		mainlayout.addView(mainView);
		// 添加完主显示视图后统一设置整体布局背景
		mainlayout.setBackgroundResource(R.color.common_layout_bg);
		//设置标题
		top_textview.setText(R.string.TurnToDoctorManagerActivity_title);
		//设置左按钮
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);
		
		// The hospital picker is a Button: the click hands it to HospitalShowDialog, and
		// submitting reads its text as the hospital name.
		actv_hospital=(Button) findViewById(R.id.turndoctor_main_actv_hospital);
		actv_hospital.setOnClickListener(this);
		spin_hospdepartments=(Spinner) findViewById(R.id.turndoctor_main_spinner_medical);
		//增加子科室
		childSpecialLayout=(LinearLayout) findViewById(R.id.turndoctor_main_child_medicalspeciality_layout);
		spin_childDepart=(Spinner) findViewById(R.id.turndoctor_main_spinner_medical2);
		
		spin_position=(Spinner) findViewById(R.id.turndoctor_main_spinner_position);
		setSpinnerViewContent();
		turnToDocBtn=(Button) findViewById(R.id.turndoctor_main_btn_submit);
		turnToDocBtn.setOnClickListener(this);
	}
			
	/**
	 * Only the top-level department and position spinners are filled here; the sub-department
	 * spinner is filled in onItemSelected once a parent with children is chosen.
	 */
	private void setSpinnerViewContent(){
		
		Object[] hospitalSpeciality=UserManagerUtil.getInstance().getHospitalSpeciality(mcontext);
		Object[] userPosition=UserManagerUtil.getInstance().getUserPosition(mcontext);
		setSpinnerAdapter(mcontext, hospitalSpeciality,spin_hospdepartments);
		setSpinnerAdapter(mcontext, userPosition,spin_position);
		
	}
	
	/**
	 * Every spinner shares this activity as its listener, so the callbacks tell them apart by
	 * comparing the AdapterView.
	 */
	private void setSpinnerAdapter(Context mcontext,Object[] Strs,Spinner spinner){
		ArrayAdapter adapter=fu.getAdapter(mcontext, Strs);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onStaticResume(this, null);
		umu=UserManagerUtil.getInstance();
		homeIntent = getIntent();
		user = (UserInfoVO) homeIntent.getSerializableExtra(INTENT_USERINFO);
	}

	@Override
	protected void onPause() {
		super.onStaticPause(this, null);
	}
	
	@Override
	public void onClick(View v) {
		// The submit branch checks hospital text, then department id, then position id, alerting
		// on the first missing one; only when all are set does it start the update with hospital
		// name, position id and department id as strings.
		if(v.equals(actv_hospital)){
			new HospitalShowDialog(mcontext,actv_hospital).show();
		}else if(leftButton.equals(v)){
			UMStaticEventUnility.onEvent(mcontext,
					getString(R.string.TurnToDoctorManagerActivity_statistic_module),
					getString(R.string.TurnToDoctorManagerActivity_btn_back));
			JudgeGoOnDialog();
		}else if(turnToDocBtn.equals(v)){
			
			UMStaticEventUnility.onEvent(mcontext,
					getString(R.string.TurnToDoctorManagerActivity_statistic_module),
					getString(R.string.TurnToDoctorManagerActivity_btn_submit));
			
			String hospitalName=actv_hospital.getText().toString();
			//判断格式
			if(TextUtils.isEmpty(hospitalName)){
				showAlert(mcontext,selectItemName[3]);
				
			}else if(mediacalspecialityId==0){
				showAlert(mcontext,selectItemName[1]);
				
			}else if(positionId==0){
				showAlert(mcontext,selectItemName[0]);
				
			}else{
				//判断完各个条件之后才对资料进行更新
				UpdateUserDataAsyncTask().execute(hospitalName,String.valueOf(positionId),String.valueOf(mediacalspecialityId));	
			}
		}
	}
	
	public void showAlert(Context context, String message){
		UserManageConstantDialog.showInfoDialog(context, getString(R.string.TurnToDoctorManagerActivity_dialog_title), message);
		
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
				
		// A department's id is found by its name. If that department has children, the
		// sub-department row is shown and filled with them, and a later choice there overwrites
		// the id with the child's. Otherwise the row is hidden and the parent id stands.
		if(spin_hospdepartments.equals(arg0)){
			String departmentName=(String) arg0.getSelectedItem();
			mediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext,departmentName);
			if(umu.hasChildItem(mcontext, mediacalspecialityId)){
				childSpecialLayout.setVisibility(View.VISIBLE);
				Object[] hospitalChildDepartments=umu.getHospitalSpeciality(mcontext, mediacalspecialityId);
				setSpinnerAdapter(mcontext, hospitalChildDepartments,spin_childDepart);
			}else{
				childSpecialLayout.setVisibility(View.GONE);
			}
		}else if(spin_childDepart.equals(arg0)){
			String departmentName=(String) arg0.getSelectedItem();
			// Guards against a sub-department spinner with no selected item, which would leave the
			// parent id unchanged.
			if(departmentName!=null){
				mediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext,departmentName);
			}
		}else if(spin_position.equals(arg0)){
			String positionName=(String) arg0.getSelectedItem();
			positionId=umu.getUserPositionId(mcontext, positionName);
			}	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Repeats the id lookups of onItemSelected but leaves the sub-department row's visibility
		// alone.
		if(spin_hospdepartments.equals(arg0)){
			String departmentName=(String) arg0.getSelectedItem();
			mediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext,departmentName);
		}else if(spin_childDepart.equals(arg0)){
			String departmentName=(String) arg0.getSelectedItem();
			if(departmentName!=null){
				mediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext,departmentName);
			}
		}else if(spin_position.equals(arg0)){
			String positionName=(String) arg0.getSelectedItem();
			positionId=umu.getUserPositionId(mcontext, positionName);
		}
	}
	
	/**
	 * params arrive as hospital name, position id, department id from onClick. The request keeps
	 * mobile, true name, email and education fields from the intent's user and the status from
	 * shared preferences.
	 */
	private SelfAsyncTask UpdateUserDataAsyncTask(){
		SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
		sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

			@Override
			public BaseObjectVO doInBackgroundDeal(String... params) {
				BaseObjectVO baseObject=null;
				String hosptialName=params[0];
				String position=String.valueOf(params[1]);
				String mediacalSpeciality=String.valueOf(params[2]);
				
				
				UserInfoSharedPreference userInfoShare=UserInfoSharedPreference.getInstance(mcontext);
				String sessionKey=userInfoShare.getLocalSessionKey();
				// A session key and the intent's user are both needed; without either the result
				// stays null and the network-exception toast is shown.
				if(sessionKey!=null&&user!=null){
					String returnData =UserInfoDataFromService.getInstance(mcontext).UpdateUserInfoToService(
							sessionKey, user.getMobile(), user.getTruename(), user.getEmail(), 
							 hosptialName,  position, mediacalSpeciality, null, null, String.valueOf(200),
							 user.getUniversity(),user.getUniversityspeciality(),user.getDegree(),String.valueOf(userInfoShare.getStatus()));
							
					if(returnData!=null){
						baseObject=ReturnDataUtil.getBaseObjectResult(returnData);
					}
				}
				return baseObject;
			}

			@Override
			public void onPostExecuteDeal(BaseObjectVO baseObject) {
				if (baseObject == null) {
					Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
					return;
				}
				// A failure only toasts the server's reason; on success the returned obj is saved,
				// and only a successful save closes the screen, otherwise operate_error is shown
				// and the user can retry.
				if(baseObject.isResultObj()==false){
					if(baseObject.getReason()!=null)
					Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT).show();		
				}else{
					UserInfoSharedPreference uiu=UserInfoSharedPreference.getInstance(mcontext);
					boolean flag=uiu.SaveUserInfo(baseObject.getObj());
					
					if(flag){
						Toast.makeText(mcontext, R.string.TurnToDoctorManagerActivity_toast_update_success, Toast.LENGTH_LONG).show();
						FinishActivity();
						
					}else{
						Toast.makeText(mcontext, R.string.operate_error, Toast.LENGTH_LONG).show();
						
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
		// Back is always consumed (true) and sent to the confirmation dialog; every other key goes
		// to the default handling.
		boolean  handled= true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JudgeGoOnDialog();
		} else {
			handled= super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * The dialog is shown before its title, text and button names are set; only the left button
	 * gets a listener, and it calls FinishActivity.
	 */
	private void JudgeGoOnDialog(){
		BaseDialog dialog = new BaseDialog(mcontext);
		dialog.show();
		dialog.setTitle(getString(R.string.TurnToDoctorManagerActivity_dialog_title));
		dialog.setContent(getString(R.string.TurnToDoctorManagerActivity_dialog_content));
		dialog.setBtnName(null, getString(R.string.TurnToDoctorManagerActivity_dialog_btn_ok), getString(R.string.TurnToDoctorManagerActivity_dialog_btn_cancel));
		dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {

			@Override
			public void onButtonClick(View arg0) {
				FinishActivity();
			}
		});
	}
	
	/**
	 * Sets RESULT_OK with the launching intent before finishing, then applies the left-push
	 * transition.
	 */
	private void FinishActivity() {
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(this);
	}
	
}
