/*
 * Edits a student's profile with a university picker and two spinners, for speciality and degree.
 * onAttach takes the user bundle and the host listener, and onCreateView reads the stored user.
 * initView wires the views, fills both spinner lists and then preselects the saved values through
 * SetUserInfo. Spinner callbacks map selected names to IDs held in fields, and SubmitInfoTOService
 * sends those IDs with the university text to the host. A static flag, set by onTouch and cleared
 * on detach, decides whether a changed selection is forwarded to the FragmentTextWatcher, and the
 * turn-role view hands the stored user to IntentToUserManageActUtil.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.DialogWidget.MedicalCollegeShowDialog;
import com.TeldeRex.Util.FragmentUtil;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.VO.UserInfoVO;

public class UserManagerStudentFragment extends Fragment implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemSelectedListener, View.OnTouchListener {

	private Context mcontext;
	private Bundle UserBundle =new Bundle();
	
	private Button actv_university;	//毕业学校
	private EditText edit_userName;	
	private Spinner spin_universpeciality;	//专业
	private Spinner spin_degree;	//学位
	private Button submitBtn;	//提交
	private Button registerBtn;	//注册
	private TextView turnRoleBtn;
	
	private OnUserManagerStudentRegisterListener mListener;
	private Object[] departmentsStrs = null; //毕业院校专业列表
	private Object[] degreeStrs = null; //学位列表
	private int degreeId;	//学位ID
	private int universityspecialityId;	//专业ID
	/**
	 * Overwritten in onCreateView with the user from the bundle; onClick later passes that same
	 * object when switching to the doctor role.
	 */
	private UserInfoVO user=new UserInfoVO();
	
	/**
	 * Static, so one value is shared by all instances; the public accessors below let other
	 * classes read or set it as well.
	 */
	private static boolean isOpenSaveListenMode=false;//检测是否开启输入结构体保存
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mcontext = this.getActivity();
		View v = inflater.inflate(RUtil.getLayoutId(mcontext, "afum_usermanager_student_fragment"),container, false);
		//加载用户首页界面时，界面初始化
		user=(UserInfoVO)UserBundle.getSerializable("UserInfo");
		initView(v,user);
		return v;
		
	}
	
	private void initView(View v,UserInfoVO user) {
		//毕业学校名字
		actv_university=(Button)v.findViewById(RUtil
				.getId(mcontext, "usermanager_student_fragment_actv_university"));
		actv_university.setOnClickListener(this);
		
		//专业
		spin_universpeciality=(Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_student_fragment_spinner_special"));
		//学位
		spin_degree=(Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_student_fragment_spinner_degree"));
		//非自定义spinner内容设置
		setSpinnerViewContent();
		
		//提交按钮
		submitBtn=(Button)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_btn_submit"));
		submitBtn.setOnClickListener(this);
		//转换角色文字栏目
		turnRoleBtn = (TextView)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_txt_turnrole"));
		turnRoleBtn.setOnClickListener(this);
		
		//设计用户信息到界面
		SetUserInfo(user);
	}
	
	//初始化非自定义spinner内容
	private void setSpinnerViewContent(){
		//学校信息
		departmentsStrs=UserManagerUtil.getInstance().getUniversitySpeciality(mcontext);
		//学位信息
		degreeStrs=UserManagerUtil.getInstance().getDegree(mcontext);
		//设置spinner
		FragmentUtil.getInstance().setSpinnerAdapterAndListener(mcontext, departmentsStrs, spin_universpeciality, this, this);
		FragmentUtil.getInstance().setSpinnerAdapterAndListener(mcontext, degreeStrs, spin_degree, this, this);	
	}
	
	/*********************
	 * 自定义spinner内容改变触发的事件
	 *************************/
	public static boolean isOpenSaveListenMode() {
		return isOpenSaveListenMode;
	}

	public static void setOpenSaveListenMode(boolean isOpenSaveListenMode) {
		UserManagerStudentFragment.isOpenSaveListenMode = isOpenSaveListenMode;
	}
	//Spinner 内容选择时需要开启输入结构体保存
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setOpenSaveListenMode(true);
		return false;
	}
	/*********************存储所在activity*******************
	 * 确保Fragment宿主activity实现接口，mListerner用于接收数据到父activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			UserBundle=activity.getIntent().getBundleExtra("UserInfoBundle");
			// A host that does not implement the student listener fails here with a
			// ClassCastException naming the activity.
			mListener = (OnUserManagerStudentRegisterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnDoctorRegisterListener");
		}
	}
	
	//主activity实现,当附着的子fragment 分离 (Detached) 时调用。
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the shared flag stops change forwarding until onTouch runs again.
		isOpenSaveListenMode=false;
	}
	
	 /*宿主activity需实现这个接口*/
		public interface OnUserManagerStudentRegisterListener {
			public void onStudentRegister(Bundle bundle) ;
		}
		
		
	//获取用户信息并更新
		public void SetUserInfo(UserInfoVO user) {	
			if(user!=null){				
				//毕业学校
				actv_university.setText(user.getUniversity());
				//专业
				int Universityspeciality =0;
				// A null or empty stored ID falls back to 0, and the degree is handled the same
				// way; a non-numeric string makes Integer.valueOf throw NumberFormatException.
				if(user.getUniversityspeciality()!=null&&!"".equals(user.getUniversityspeciality()))
					Universityspeciality=Integer.valueOf(user.getUniversityspeciality());
				String specialityName=UserManagerUtil.getInstance().getUniversitySpecialityNameByID(mcontext, Universityspeciality);
				FragmentUtil.getInstance().setSpinnerValue(spin_universpeciality,departmentsStrs,specialityName);
				
				//学位
				int degreeValue=0;
				if(user.getDegree()!=null&&!"".equals(user.getDegree()))
					degreeValue=Integer.valueOf(user.getDegree());
				String degreeName=UserManagerUtil.getInstance().getDegreeNameByID(mcontext, degreeValue);
				FragmentUtil.getInstance().setSpinnerValue(spin_degree, degreeStrs, degreeName);
				
				// The watcher is added after setText, so filling in the saved university is not
				// reported as an edit.
				actv_university.addTextChangedListener(this);
			}
	

		}
	
	

	@Override
	public void onClick(View v) {
		if(v.equals(actv_university)){
			new MedicalCollegeShowDialog(mcontext, actv_university).show();
		}else if(submitBtn.equals(v)){
			SubmitInfoTOService();
		}else if(turnRoleBtn.equals(v)){
			// Passes the user read in onCreateView, not values edited on screen.
			IntentToUserManageActUtil.IntentToTurnToDoctorActivity(getActivity(), user);
		}
	}
	
	public void  SubmitInfoTOService() {
		String university=actv_university.getText().toString();
		Bundle bundle=new Bundle();
		bundle.putString("university", university);
		// The host must read "universityspecialityId" and "degreeId", which are not the key names
		// the doctor fragment uses.
		bundle.putInt("universityspecialityId",universityspecialityId);
		bundle.putInt("degreeId",degreeId);
		mListener.onStudentRegister(bundle);
	}

	
	public void showAlert(Context context, String message) {
		UserManageConstantDialog.showInfoDialog(context, getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_title")), message);  
	}
	
	//Spinner 选项更改事件
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		spinnerItemSelected(parent);	
	}

	private void spinnerItemSelected(AdapterView<?> parent) {
		 // Shared by onItemSelected and onNothingSelected, so both paths map the current selection
		 // to an ID, report the change, then store the ID.
		 if(spin_universpeciality.equals(parent)){
			//专业
			String departmentName=(String)parent.getSelectedItem();
			int newUniversityspecialityId =UserManagerUtil.getInstance().getUniversitySpecialityIdByName(mcontext, departmentName);
			OnSelectItemChanged(universityspecialityId,newUniversityspecialityId);
			universityspecialityId=newUniversityspecialityId;
		 }else if(spin_degree.equals(parent)){
			//学位
			String degreeName=(String)parent.getSelectedItem();
			int newDegreeId = UserManagerUtil.getInstance().getDegreeIdByName(mcontext, degreeName);
			OnSelectItemChanged(degreeId,newDegreeId);
			degreeId=newDegreeId;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		spinnerItemSelected(parent);
	}
	
	//判断Spinner的选择是否改变了
	public void OnSelectItemChanged(Object originalObject,Object newObject){
		// Boxed Integer values are compared by value: degree 2 to 2 does nothing, while 2 to 3
		// sends onTextChanged(null, 0, 0, 0), but only after onTouch has set the flag.
		if(isOpenSaveListenMode()&&!originalObject.equals(newObject)){
			onTextChanged(null, 0, 0, 0);
		}
	}
	

	/***********************************EditText输入编辑事件**************************************/
	FragmentTextWatcher userInfoManager;
	/**
	 * Sets the receiver for text and selection changes; until this is called, onTextChanged drops
	 * them.
	 */
	public void setStudentUserInfoManaWatcher(FragmentTextWatcher userInfoManager) {
		this.userInfoManager=userInfoManager;
	}
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Receives both edits to the university button text and spinner changes signalled by
		// OnSelectItemChanged.
		if(userInfoManager!=null)
			userInfoManager.OnFragmentTextChanged(s, start, before, count);
	}
	
	
}
