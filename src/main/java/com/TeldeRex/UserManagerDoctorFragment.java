/*
 * Edits a doctor's profile. onAttach takes the user bundle and the listener from the host
 * activity, and onCreateView reads the stored user. initView then wires the buttons and spinners,
 * fills the spinner lists, and finally calls SetUserInfo to preselect the saved values. Spinner
 * callbacks turn each selected name into an ID held in a field, and SubmitInfoTOService packs
 * those IDs, with the hospital and university button text, into a Bundle for the host. A static
 * flag, set in onTouch and cleared on detach, gates OnSelectItemChanged, so a changed selection
 * reaches the FragmentTextWatcher only after onTouch has run. Departments have two levels, and the
 * second spinner appears only when the chosen department has children.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.DialogWidget.HospitalShowDialog;
import com.TeldeRex.DialogWidget.MedicalCollegeShowDialog;
import com.TeldeRex.Util.FragmentUtil;
import com.TeldeRex.Util.SpinnerListCursorAdpter;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.VO.UserInfoVO;

public class UserManagerDoctorFragment extends Fragment implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemSelectedListener, View.OnTouchListener {
	
	private Context mcontext;
	/**
	 * Replaced in onAttach by the host intent's "UserInfoBundle" extra; onAttach runs before
	 * onCreateView, so the "UserInfo" read there comes from that extra.
	 */
	private Bundle UserBundle =new Bundle();
	private Button actv_hospital;	//所属医院
	private Spinner spin_special;	//专业
	private Spinner spin_hospdepartments;	//所在科室
	private Spinner spin_childDepart;	//子科室被选项
	private Spinner spin_degree;	//学位
	private Spinner spin_position; //职位
	private Button btn_submit;
	private Button actv_university;	//毕业学校
	private OnUserManagerDoctorRegisterListener mListener;
	private LinearLayout childSpecialLayout; //子科室所在布局
	private SpinnerListCursorAdpter universityAdpter = null; 
	
	private Object [] hospitalSpeciality;	//所在科室列表
	private Object[] departmentsStrs = null; //毕业院校专业列表
	private Object[] degreeStrs = null; //学位列表
	private Object [] userPosition; //职位列表
	private Object [] hospitalChildDepartments;	//子科室列表
	/**
	 * Parent ID of a saved child department. While it equals the parent spinner's current ID,
	 * onItemSelected leaves the child list alone so the preselected child is kept; 0 means no such
	 * pending parent.
	 */
	private int initParentMedicalSpecialityID = 0;//父科室ID
	private int positionId;		//职位ID
	private int degreeId;	//学位ID
	/**
	 * Holds the parent ID after a parent-spinner event and the child ID after a child-spinner
	 * event; whichever callback wrote last is what gets submitted.
	 */
	private int mediacalspecialityId; //科室ID
	private int universityspecialityId;	//专业ID
	
	/**
	 * Static, so one value is shared by every instance of this class; false until onTouch runs,
	 * and reset in onDetach.
	 */
	private static boolean isOpenSaveListenMode=false;//检测是否开启输入结构体保存
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mcontext = this.getActivity();
		View v = inflater.inflate(RUtil.getLayoutId(mcontext, "afum_usermanager_doctor_fragment"),container, false);
		//加载用户首页界面时，界面初始化
		UserInfoVO user= (UserInfoVO)UserBundle.getSerializable("UserInfo");
		// initView completes before the view is returned, so the spinners are filled and
		// preselected before the fragment is shown.
		initView(v,user);
		return v;
		
	}
	
	private void initView(View v, UserInfoVO user) {
		//查看所属科室详情
		actv_hospital = (Button)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_actv_hospital"));
		actv_hospital.setOnClickListener(this);
		//第一级科室Spinner
		spin_hospdepartments = (Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_spinner_medical"));
		
		//第二级可选科室Spinner
		childSpecialLayout = (LinearLayout)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_child_medicalspeciality_layout"));
		// Starts hidden; SetUserInfo relies on this and builds the child list only while the
		// layout is not yet visible.
		childSpecialLayout.setVisibility(View.GONE);
		spin_childDepart = (Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_spinner_medical2"));
	
		//职位
		spin_position = (Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_spinner_position"));
		//毕业院校
		actv_university = (Button)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_actv_university"));
		actv_university.setOnClickListener(this);
		//专业
		spin_special = (Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_spinner_special"));
		//学位
		spin_degree = (Spinner)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_spinner_degree"));
		
		//设置非自定义的spinner 值
		setSpinnerViewContent();
		//提交按钮
		btn_submit=(Button)v.findViewById(RUtil
				.getId(mcontext, "usermanager_doctor_fragment_btn_submit"));
		btn_submit.setOnClickListener(this);
		SetUserInfo(user);
	}
	
	//设置非自定义的spinner 值
	private void setSpinnerViewContent(){
		// Loads the four fixed lists into fields and binds each one to its spinner, with this
		// fragment passed as listener; the child-department spinner is bound later, once a parent
		// is known.
		UserManagerUtil umu=UserManagerUtil.getInstance();
		hospitalSpeciality=umu.getHospitalSpeciality(mcontext);
		userPosition=umu.getUserPosition(mcontext); 
		departmentsStrs=umu.getUniversitySpeciality(mcontext);
		degreeStrs=umu.getDegree(mcontext);
				
		FragmentUtil fragmentUtil=FragmentUtil.getInstance();
		fragmentUtil.setSpinnerAdapterAndListener(mcontext, hospitalSpeciality, spin_hospdepartments, this, this);
		fragmentUtil.setSpinnerAdapterAndListener(mcontext, userPosition, spin_position, this, this);
		fragmentUtil.setSpinnerAdapterAndListener(mcontext, departmentsStrs, spin_special, this, this);
		fragmentUtil.setSpinnerAdapterAndListener(mcontext, degreeStrs, spin_degree, this, this);	
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		if(v.equals(actv_hospital)){
			new HospitalShowDialog(mcontext,actv_hospital).show();
		}else if(v.equals(actv_university)){
			new MedicalCollegeShowDialog(mcontext, actv_university).show();
		}else if(v.equals(btn_submit)){
			SubmitInfoTOService();
		}
	}

	//提交表格信息到Activity
	public void  SubmitInfoTOService() {
		Bundle bundle=new Bundle();
		// Hospital and university come from the button text, since these buttons are the ones
		// handed to the pickers in onClick; the remaining values are the IDs last stored by the
		// spinner callbacks.
		String hospitalName  = actv_hospital.getText().toString();
		String university=actv_university.getText().toString();
		String doctorLicenceNum =null;//编辑的时候没有提交医师证号，所以为null
		bundle.putString("hospitalName", hospitalName);
		bundle.putInt("mediacalspeciality", mediacalspecialityId);
		bundle.putInt("position", positionId);
		bundle.putString("doctorLicenceNum", doctorLicenceNum);
		bundle.putString("university", university);
		bundle.putInt("degree", degreeId);
		bundle.putInt("universityspeciality", universityspecialityId);
		// mListener is the host activity cast in onAttach. Keys such as "degree" and
		// "universityspeciality" differ from the student fragment's "degreeId" and
		// "universityspecialityId".
		mListener.onDoctorRegister(bundle);
	}



	
	//获取用户信息并更新
	public void SetUserInfo(UserInfoVO user) {		
		
			if(user!=null){
				FragmentUtil fragmentUtil=FragmentUtil.getInstance();
				//所属医院
				actv_hospital.setText(user.getHospital());
				//所在科室
				int hospdepartmentId=0; 
				// A null or empty stored ID falls back to 0; a non-numeric string makes
				// Integer.valueOf throw NumberFormatException. The position, speciality and degree
				// below are parsed the same way.
				if(user.getMediacalspeciality()!=null&&!"".equals(user.getMediacalspeciality()))
					hospdepartmentId=Integer.valueOf(user.getMediacalspeciality());
				// A child department is shown by setting the parent spinner to its parent's name
				// and the child spinner to its own name; a top-level department sets only the
				// parent spinner.
				boolean isChild = UserManagerUtil.getInstance().isChildItem(mcontext, hospdepartmentId);
				if(!isChild){
					//第一级科室
					String hospdepartName=UserManagerUtil.getInstance().getHospitalSpecialityNameByID(mcontext, hospdepartmentId);
					fragmentUtil.setSpinnerValue(spin_hospdepartments,hospitalSpeciality,hospdepartName);	
				}else{
					//第二级科室
					if(childSpecialLayout.getVisibility()!=View.VISIBLE){
						childSpecialLayout.setVisibility(View.VISIBLE);					
						//设置子科室列表
						int parentId=UserManagerUtil.getInstance().getParentItem(mcontext, hospdepartmentId);
						// Recorded so that the parent spinner's first selection event, which maps
						// back to this same ID, does not rebuild the child list and lose the
						// preselected child.
						initParentMedicalSpecialityID=parentId;
						hospitalChildDepartments=UserManagerUtil.getInstance().getHospitalSpeciality(mcontext, parentId);
						fragmentUtil.setSpinnerAdapterAndListener(mcontext, hospitalChildDepartments, spin_childDepart, this, this);		
						String hospdepartName=UserManagerUtil.getInstance().getHospitalSpecialityNameByID(mcontext, hospdepartmentId);
						fragmentUtil.setSpinnerValue(spin_childDepart,hospitalChildDepartments, hospdepartName);
						String specialityName=UserManagerUtil.getInstance().getParentHospitalName(mcontext, hospdepartmentId);
						fragmentUtil.setSpinnerValue(spin_hospdepartments,hospitalSpeciality,specialityName);	
					}
				}
				//所属医院职位
				int positionId=0;
				// This local shadows the positionId field; it only drives the lookup, and the
				// field changes only in the spinner callbacks.
				if(user.getPosition()!=null&&!"".equals(user.getPosition()))
					positionId=Integer.valueOf(user.getPosition());
				String positionName=UserManagerUtil.getInstance().getUserPositionByID(mcontext, positionId);
				fragmentUtil.setSpinnerValue(spin_position,userPosition , positionName);
				//毕业学校
				actv_university.setText(user.getUniversity());
				//毕业学校专业
				int Universityspeciality =0;
				if(user.getUniversityspeciality()!=null&&!"".equals(user.getUniversityspeciality()))
					Universityspeciality=Integer.valueOf(user.getUniversityspeciality());
				String specialityName=UserManagerUtil.getInstance().getUniversitySpecialityNameByID(mcontext, Universityspeciality);
				fragmentUtil.setSpinnerValue(spin_special,departmentsStrs,specialityName);
				//学位
				int degreeValue=0;
				if(user.getDegree()!=null&&!"".equals(user.getDegree()))
					degreeValue=Integer.valueOf(user.getDegree());
				String degreeName=UserManagerUtil.getInstance().getDegreeNameByID(mcontext, degreeValue);
				fragmentUtil.setSpinnerValue(spin_degree, degreeStrs, degreeName);
							
					// Watchers are added after the setText calls above, so filling in the saved
					// values is not reported as an edit.
					actv_hospital.addTextChangedListener(this);
					actv_university.addTextChangedListener(this);
			}
			
				
	}

	//确保宿主activity实现了接口
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			UserBundle=activity.getIntent().getBundleExtra("UserInfoBundle");
			// A host that does not implement the listener fails here, with a ClassCastException
			// naming the activity, rather than later on submit.
			mListener = (OnUserManagerDoctorRegisterListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnDoctorRegisterListener");
		}
	}

	//主activity实现,当附着的子fragment 分离 (Detached) 时调用。
		@Override
		public void onDetach() {
			super.onDetach();
			// Because the flag is shared, clearing it means no instance forwards selection changes
			// until onTouch runs again.
			isOpenSaveListenMode=false;
		}
		
	  /* 所有宿主activity必须实现这个接口*/
		public interface OnUserManagerDoctorRegisterListener {
			public void onDoctorRegister(Bundle bundle) ;
		}
	
	
	public void showAlert(Context context, String message) {
		// The title's resource ID is resolved with mcontext, while the dialog itself is shown with
		// the context passed in.
		UserManageConstantDialog.showInfoDialog(context, getString(RUtil.getStringId(mcontext, "UserInfoManagerActivity_dialog_title")), message);  
	}
	
	private static boolean isOpenSaveListenMode() {
		return isOpenSaveListenMode;
	}

	private static void setOpenSaveListenMode(boolean isOpenSaveListenMode) {
		UserManagerDoctorFragment.isOpenSaveListenMode= isOpenSaveListenMode;
	}
	
	//Spinner 选项更改事件
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			UserManagerUtil umu=UserManagerUtil.getInstance();
			 // Each branch maps the selected display name back to an ID through UserManagerUtil,
			 // reports the old and new IDs to OnSelectItemChanged, then stores the new ID.
			 if(spin_hospdepartments.equals(parent)){
				//初始化第一级科室名字
				String departmentName=(String)parent.getSelectedItem();
				int newMmediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext, departmentName);
				OnSelectItemChanged(mediacalspecialityId,newMmediacalspecialityId);
				mediacalspecialityId=newMmediacalspecialityId;
				
				//判断子科室布局是否需要出现
				if(initParentMedicalSpecialityID!=mediacalspecialityId){
					initParentMedicalSpecialityID=0;
					boolean hasChildItem=umu.hasChildItem(mcontext, mediacalspecialityId);
					if(hasChildItem){
						childSpecialLayout.setVisibility(View.VISIBLE);
						hospitalChildDepartments=umu.getHospitalSpeciality(mcontext, mediacalspecialityId);
						FragmentUtil.getInstance().setSpinnerAdapterAndListener(mcontext, hospitalChildDepartments, spin_childDepart, this, this);	
					}else{
						childSpecialLayout.setVisibility(View.GONE);
					}
				}
			 }else if(spin_childDepart.equals(parent)){
				//第二级科室
				 //另一解决方案  onTextChanged方法 设置一前提条件1条件  是当前的 mediacalspecialityId 相对initParentMedicalSpecialityID的科室上一级浅
				String departmentName =(String) parent.getSelectedItem();
				// A null name skips the update, so the stored department ID is kept.
				if(departmentName!=null){
				int newMediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext, departmentName);
				OnSelectItemChanged(mediacalspecialityId,newMediacalspecialityId);
				mediacalspecialityId=newMediacalspecialityId;
				}
			}else if(spin_position.equals(parent)){
				String  positionName=(String)parent.getSelectedItem();
				int newPositionId = umu.getUserPositionId(mcontext, positionName);	
				OnSelectItemChanged(positionId,newPositionId);
				positionId=newPositionId;
			}else if(spin_special.equals(parent)){
				//专业
				String universitySpecial=(String)parent.getSelectedItem();
				if(universitySpecial!=null){
				int newUniversityspecialityId =umu.getUniversitySpecialityIdByName(mcontext, universitySpecial);
				OnSelectItemChanged(universityspecialityId,newUniversityspecialityId);
				universityspecialityId=newUniversityspecialityId;
				}
			}else if(spin_degree.equals(parent)){
				String degreeName=(String)parent.getSelectedItem();
				int newDegreeId = umu.getDegreeIdByName(mcontext, degreeName);
				OnSelectItemChanged(degreeId,newDegreeId);
				degreeId=newDegreeId;
			}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		UserManagerUtil umu=UserManagerUtil.getInstance();
		 // Repeats onItemSelected's ID updates for the current selection but never shows, hides or
		 // rebuilds the child-department list.
		 if(spin_hospdepartments.equals(parent)){
			//初始化第一级科室名字
			String departmentName=(String)parent.getSelectedItem();
			int newMediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext, departmentName);
			OnSelectItemChanged(mediacalspecialityId,newMediacalspecialityId);
			mediacalspecialityId=newMediacalspecialityId;
		 }else if(spin_childDepart.equals(parent)){
			//第二级科室
			 //另一解决方案  onTextChanged方法 设置一前提条件1条件  是当前的 mediacalspecialityId 相对initParentMedicalSpecialityID的科室上一级浅
			String departmentName =(String) parent.getSelectedItem();
			if(departmentName!=null){
			int newMediacalspecialityId=umu.getHospitalSpecialityIdByName(mcontext, departmentName);
			OnSelectItemChanged(mediacalspecialityId,newMediacalspecialityId);
			mediacalspecialityId=newMediacalspecialityId;
			}
		}else if(spin_position.equals(parent)){
			String  positionName=(String)parent.getSelectedItem();
			int newPositionId = umu.getUserPositionId(mcontext, positionName);
			OnSelectItemChanged(positionId,newPositionId);
			positionId=newPositionId;
		}else if(spin_special.equals(parent)){
			//专业
			String universitySpecial=(String)parent.getSelectedItem();
			if(universitySpecial!=null){
			int newUniversityspecialityId =umu.getUniversitySpecialityIdByName(mcontext, universitySpecial);
			OnSelectItemChanged(universityspecialityId,newUniversityspecialityId);
			universityspecialityId=newUniversityspecialityId;
			}
		}else if(spin_degree.equals(parent)){
			//学位
			String degreeName=(String)parent.getSelectedItem();
			int newDegreeId = umu.getDegreeIdByName(mcontext, degreeName);
			OnSelectItemChanged(degreeId,newDegreeId);
			degreeId=newDegreeId;
		}
	}
	//判断Spinner内容是否改变，如果改变则立即保存
	public void OnSelectItemChanged(Object originalObject,Object newObject){
		// int arguments arrive boxed as Integer, so equals compares values: 4 to 4 does nothing,
		// and 4 to 6 sends onTextChanged(null, 0, 0, 0) as a change signal, provided onTouch has
		// set the flag.
		if(isOpenSaveListenMode()&&!originalObject.equals(newObject)){
			onTextChanged(null, 0, 0, 0);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(universityAdpter!=null){	
			universityAdpter.CloseDB();
		}
	}

	/**
	 * Receiver of change notifications, set through setDoctorUserInfoManaWatcher; while it is
	 * null, changes are dropped.
	 */
	private FragmentTextWatcher userInfoManager;
	public void setDoctorUserInfoManaWatcher(FragmentTextWatcher userInfoManager) {
		this.userInfoManager=userInfoManager;
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both text edits on the two buttons and spinner changes signalled by OnSelectItemChanged
		// arrive here; the arguments are passed on unchanged.
		if(userInfoManager!=null)
			userInfoManager.OnFragmentTextChanged(s, start, before, count);	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setOpenSaveListenMode(true);
		// Returning false leaves the touch unconsumed, so the view still handles it as usual.
		return false;
	}
	


}
