/*
 * Builds a student registration form: it inflates the layout, fills the speciality and degree
 * spinners from UserManagerUtil lookups, and opens a college picker dialog when the school button
 * is pressed. Selections are resolved to ids held in universityspecialityId and degreeId. On
 * submit, the name, school and both ids are checked in order; a passing form is packed into a
 * Bundle and passed to the host activity through OnStudentRegisterListener. Edits to the name
 * field and school button are forwarded to an optional FragmentTextWatcher.
 */
package com.TeldeRex;

import com.AlvaTor.RUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.AlvaTor.PatternUtil;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.DialogWidget.MedicalCollegeShowDialog;
import com.TeldeRex.Util.FragmentUtil;
import com.TeldeRex.Util.UserManagerUtil;

  public  class RegisterStudentFragment extends Fragment implements View.OnClickListener,TextWatcher,AdapterView.OnItemSelectedListener{
        private EditText edit_userName;
        private Button registerBtn;
        private FragmentTextWatcher userInfoManager;//用户注册实时监听
		private Button actv_school;
		/**
		 * Zero means no speciality resolved yet, and submit rejects it.
		 */
		private int universityspecialityId;
		/**
		 * Zero means no degree resolved yet, and submit rejects it.
		 */
		private int degreeId;
	    private Spinner spin_universpeciality;//专业类别装置
		private Spinner spin_degree;//学位类别装置
      
		private Context mcontext;
		private Button submitBtn;
		private FragmentUtil fu = null;
		private Bundle userBundle = null;
		private UserManagerUtil umu = null;
		 private OnStudentRegisterListener mListener;
		
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
		{
			// fu is set before initView, because filling the spinners in initView goes through
			// setSpinnerAdapter, which uses it.
			mcontext = getActivity();
			View v = inflater.inflate(RUtil.getLayoutId(mcontext, "afum_register_student_fragment"), container, false);
			umu = new UserManagerUtil();
			fu = FragmentUtil.getInstance();
			initView(v);
			return v;
		}
		
		private void initView(View v)
		{
			edit_userName = (EditText) v.findViewById(RUtil.getId(mcontext, "register_main_txt_username"));
			spin_universpeciality = (Spinner) v.findViewById(RUtil.getId(mcontext, "register_main_spinner_special"));
			spin_degree = (Spinner)v.findViewById(RUtil.getId(mcontext, "register_main_spinner_degree"));
			// The spinners are filled before the submit and school buttons are found; neither
			// depends on the other.
			setSpinnerViewContent();    //设置数据到Spinner中
			submitBtn = (Button) v.findViewById(RUtil.getId(mcontext, "register_main_userinfo_btn_submit"));
			submitBtn.setOnClickListener(this);
			actv_school = (Button) v.findViewById(RUtil.getId(mcontext, "register_main_actv_school"));
			actv_school.setOnClickListener(this);
			edit_userName.addTextChangedListener(this);
			// Both the name field and the school button report edits to onTextChanged.
			actv_school.addTextChangedListener(this);

		}
		
		/**
		 * 将数据写入Spinner中
		 */
		private void setSpinnerViewContent()
		{
			// The lookups here and in the selection callbacks go through getInstance rather than
			// the umu field.
			Object[] departmentsStrs = UserManagerUtil.getInstance().getUniversitySpeciality(mcontext);
			Object[] degreeStrs = UserManagerUtil.getInstance().getDegree(mcontext);
			setSpinnerAdapter(mcontext, departmentsStrs ,spin_universpeciality);
			setSpinnerAdapter(mcontext, degreeStrs, spin_degree);
		}


		   
		private void setSpinnerAdapter(Context mcontext,Object[] Strs, Spinner spinner)
		{
			ArrayAdapter adapter =fu.getAdapter(mcontext, Strs);
			// Both spinners report to onItemSelected, which tells them apart by identity.
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
		}
		
		  /**
		  * Fragment与Activity之间传递消息
		  */
	     public interface OnStudentRegisterListener
	    {
	         public void onStudentRegister(Bundle bundle);
	    }
		  
		  @Override
		public void onAttach(Activity activity)
		{
		    super.onAttach(activity);     
		    try{
		        userBundle = activity.getIntent().getBundleExtra("userInfo");
		    	// The cast fails unless the host activity implements OnStudentRegisterListener;
		    	// userBundle is read from the "userInfo" intent extra just before it.
		    	mListener = (OnStudentRegisterListener)activity;  //通过接口向Activity传递数据
		    	
		       }
		    catch (ClassCastException e){
		        throw new ClassCastException(activity.toString() + " must implement OnStudentRegisterListener");
		        }
		    }
		  /**
		     * 当前Fragment实时监听器
		     */
		 public void setStudentFragmentTextWatcher(FragmentTextWatcher userInfoManager)
			{  
			  this.userInfoManager = userInfoManager;
			  }

	    @Override
		public void onClick(View v) {
			if(v.equals(actv_school))
			{
				// The dialog is given the school button; submit later reads the school name from
				// that button's text.
				new MedicalCollegeShowDialog(mcontext, actv_school).show();
			}else if(v.equals(submitBtn))
			{
				// These values are not trimmed, so a name of spaces is not empty here and is left
				// to the pattern check.
				String trueName = edit_userName.getText().toString();//真实姓名输入框	
				String university = actv_school.getText().toString();
				
				// The message array is reloaded on each submit; indices 2, 4, 6 and 7 are used, so
				// it needs at least eight entries.
				String[] selectItemName = getActivity().getResources().getStringArray(RUtil.getArrayId(mcontext, "doctorSelectItemName"));	
				// Checks run in a fixed order and stop at the first failure: name, then school,
				// then speciality id, then degree id.
				if (TextUtils.isEmpty(trueName) ) {
					showAlert(mcontext, selectItemName[4]);
					return;
				}else{
					// A non-empty name that fails the pattern check shows the same message as an
					// empty one.
					if(!PatternUtil.getInstance().checkTrueName(trueName))
					{
						showAlert(mcontext, selectItemName[4]);
						return;
					}
				}
				
				if (TextUtils.isEmpty(university)) {  //学校名不能为空
					showAlert(mcontext, selectItemName[6]);
					return;
				}

				if (universityspecialityId == 0) {
					showAlert(mcontext, selectItemName[7]);
					return;
				} 
	
				
				// A zero degree id shows message 2 and nothing is sent.
				if (degreeId == 0) {
					showAlert(mcontext, selectItemName[2]);
					return;
				}
				 //将数据放到bundle中
				Bundle bundle = new Bundle();
				// These keys are what the host activity reads back from the bundle.
				bundle.putString("trueName", trueName);
				bundle.putString("university", university);
				bundle.putInt("universityspecialityId", universityspecialityId);
				bundle.putInt("degreeId", degreeId);
				//数据完整性验证通过之后将数据提交回Activity
				mListener.onStudentRegister(bundle);		
			}
		}
		
		
		 /**
		  * 提示框
		  * 
		  * @param message
		  */
		 public void showAlert(Context context, String message) {
		 	// The title comes from a string resource; only the message differs between alerts.
		 	UserManageConstantDialog.showInfoDialog(
		 			context,getString(RUtil.getStringId(mcontext, "RegisterStudentFragment_dialog_title")), message);
		 }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if(spin_universpeciality.equals(parent))
			{
				String departmentName = (String) parent.getSelectedItem();
				// Each selection is resolved to its id by name, so the id follows whatever text
				// the spinner shows.
				universityspecialityId = UserManagerUtil.getInstance()
							.getUniversitySpecialityIdByName(mcontext, departmentName);
			
			}else if (spin_degree.equals(parent))
			{
				String degreeName = (String) parent.getSelectedItem();
			    degreeId = UserManagerUtil.getInstance()
						.getDegreeIdByName(mcontext, degreeName);
			}
			
		}
	 

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				if(spin_universpeciality.equals(parent))
				{
					// Repeats the onItemSelected lookups using whatever getSelectedItem returns.
					String departmentName = (String) parent.getSelectedItem();
					universityspecialityId = UserManagerUtil.getInstance()
								.getUniversitySpecialityIdByName(mcontext, departmentName);
				
				}else if (spin_degree.equals(parent))
				{
					String degreeName = (String) parent.getSelectedItem();
				    degreeId = UserManagerUtil.getInstance()
							.getDegreeIdByName(mcontext, degreeName);
				}
				
			}
			
	        @Override
			public void afterTextChanged(Editable arg0) {
			}
			
			
	        @Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

	        @Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(userInfoManager != null)
				{
				 // Edits are forwarded only after setStudentFragmentTextWatcher has supplied a
				 // watcher.
				 userInfoManager.OnFragmentTextChanged(s, start, before, count);
				}
			}

	}
