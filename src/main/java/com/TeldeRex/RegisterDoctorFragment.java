/*
 * Builds a doctor registration form: it inflates the layout, fills the specialty and title
 * spinners from UserManagerUtil lookups, and opens a hospital picker dialog when the hospital
 * button is pressed. Spinner selections are turned into ids held in mediacalspecialityId and
 * positionId. Choosing a specialty that has children shows a second spinner, whose choice
 * overwrites that id. On submit, the name, hospital and both ids are checked in order; a passing
 * form is packed into a Bundle and handed to the host activity through OnDoctorRegisterListener.
 * Edits to the name field and hospital button are forwarded to an optional FragmentTextWatcher.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.AlvaTor.PatternUtil;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.DialogWidget.HospitalShowDialog;
import com.TeldeRex.Util.FragmentUtil;
import com.TeldeRex.Util.SpinnerListCursorAdpter;
import com.TeldeRex.Util.UserManagerUtil;

  /**
   * The fragment is its own click, text and selection listener, so each callback works out which
   * view fired by comparing it with the stored fields.
   */
  public  class RegisterDoctorFragment extends Fragment implements View.OnClickListener,TextWatcher,AdapterView.OnItemSelectedListener{
		private EditText et_username ;//用户真实姓名
		private Button actv_hospital;//医院装置
		private FragmentTextWatcher userInfoManager;//用户注册实时监听
		
		private Spinner spin_hospdepartments;//专业类别装置
		private Spinner spin_childDepart;//子专业类别装置
		private LinearLayout  childSpecialLayout = null;
		private Spinner spin_position;//职称类别装置
		private Context mcontext;
		/**
		 * Alert messages loaded in onCreateView; onClick reads indices 0, 1, 3 and 4, so the array
		 * must hold at least five entries.
		 */
		private String[] selectItemName = null;
		private Button submitBtn;//提交按钮
		private Bundle userBundle = null;
		private FragmentUtil fu = null;
		private SpinnerListCursorAdpter hospitaladpter = null;
		/**
		 * Zero means no specialty resolved yet, and submit rejects it; the main spinner sets it
		 * and the child spinner, when shown, overwrites it.
		 */
		private int mediacalspecialityId;
		/**
		 * Zero means no title resolved yet; submit rejects it.
		 */
		private int positionId;
		private UserManagerUtil umu = null;
		private OnDoctorRegisterListener mListener;
		
		
		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
			// The context and both helpers are set before initView because setSpinnerViewContent
			// uses them straight away.
			mcontext = getActivity();
			View v = inflater.inflate(RUtil.getLayoutId(mcontext, "afum_register_doctor_fragment"), container, false);
			selectItemName = getActivity().getResources().getStringArray(RUtil.getArrayId(mcontext, "doctorSelectItemName"));
			fu = FragmentUtil.getInstance();
			umu = UserManagerUtil.getInstance();
			initView(v);
			return v;
		}
		
		
		//初始化视图
		private void initView(View v)
		{
		   
			et_username = (EditText) v.findViewById(RUtil.getId(mcontext, "register_main_txt_username"));
			actv_hospital = (Button) v.findViewById(RUtil.getId(mcontext, "register_main_actv_hospital"));
			actv_hospital.setOnClickListener(this);
			spin_hospdepartments = (Spinner) v.findViewById(RUtil.getId(mcontext, "register_main_spinner_medical"));
			// The child layout and child spinner are looked up before the spinners are filled,
			// because the selection callbacks wired there read them.
			childSpecialLayout  =  (LinearLayout) v.findViewById(RUtil.getId(mcontext, "register_main_child_medicalspeciality_layout"));
			spin_childDepart  =  (Spinner) v.findViewById(RUtil.getId(mcontext, "register_main_spinner_medical2"));
		    spin_position = (Spinner) v.findViewById(RUtil.getId(mcontext, "register_main_spinner_position"));
		  
			setSpinnerViewContent();  //设置数据到Spinner中
			
			submitBtn = (Button) v.findViewById(RUtil.getId(mcontext, "register_main_userinfo_btn_submit"));
			submitBtn.setOnClickListener(this);
			// Both the name field and the hospital button report edits to onTextChanged, which
			// passes them on.
			et_username.addTextChangedListener(this);
			actv_hospital.addTextChangedListener(this);
		}

		/**
		 * 将数据写入Spinner中
		 */
		private void setSpinnerViewContent()
		{
			
			Object[] hospitalDepartments = umu
					.getHospitalSpeciality(mcontext);
			Object[] userPositionItemName = umu.getUserPosition(mcontext);
			setSpinnerAdapter(mcontext,hospitalDepartments , spin_hospdepartments);
			// Both spinners get this fragment as their selection listener, so ids are kept in step
			// with what the user picks.
			setSpinnerAdapter(mcontext, userPositionItemName, spin_position);
		}

		/**
		 * 数据适配
		 * @param mcontext
		 * @param Strs
		 * @param spinner
		 */
		public void setSpinnerAdapter(Context mcontext,Object[] Strs, Spinner spinner)
		{
			ArrayAdapter adapter =fu.getAdapter(mcontext, Strs);  //获取Adapter
			// Any spinner passed here reports to onItemSelected, which matches it against the
			// three spinner fields; a spinner not among them would be ignored.
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(this);
		}
	    /**
	     * 按钮点击事件
	     */
		@Override
		public void onClick(View v) {
			if(v.equals(actv_hospital))
			{
				// 弹出选择框
				new HospitalShowDialog(mcontext, actv_hospital).show();	
				
			}else if(v.equals(submitBtn))
			{
				String trueName = "";
				String hosptialName = "";
                Bundle bundle = new Bundle();
		
				// Trimming makes whitespace-only input count as empty, so "  " fails the name
				// check.
				trueName = et_username.getText().toString().trim();
				hosptialName = actv_hospital.getText().toString().trim();
				
				// Checks run in a fixed order and the first failure shows one alert and returns;
				// an empty name with an empty hospital shows only message 4.
				if (TextUtils.isEmpty(trueName)) {  //真实姓名输入框不能为空
					showAlert(mcontext, selectItemName[4]);
					return;
				}else
				{
					// A non-empty name that fails the PatternUtil check gets the same message as
					// an empty one.
					if(!PatternUtil.getInstance().checkTrueName(trueName))
					{
						showAlert(mcontext, selectItemName[4]);
						return;
					}
				}
				
				if ( TextUtils.isEmpty(hosptialName)) {  //医院名输入框不能为空
					showAlert(mcontext, selectItemName[3]);
					return;
				}				
		
				
				// Zero here means no specialty id was resolved from the spinner, so the form stops
				// with message 1.
				if (mediacalspecialityId == 0) {
					showAlert(mcontext, selectItemName[1]);
					return;
				} 
	
				
				if (positionId == 0) {
					showAlert(mcontext, selectItemName[0]);
					return;
				} 
				
				 //将数据放到bundle中
				bundle.putString("trueName", trueName);
				bundle.putString("hospitalName", hosptialName);
				bundle.putInt("mediacalspecialityId", mediacalspecialityId);
				bundle.putInt("positionId", positionId);	
				//数据完整性验证通过之后将数据提交回Activity
				mListener.onDoctorRegister(bundle);	
			}
		}
		
	
		
		/**
		 * Fragment与Activity之间传递消息
		 */
		 public interface OnDoctorRegisterListener
		    {
		         public void onDoctorRegister(Bundle bundle);
		    }
		 
		 @Override
		public void onAttach(Activity activity) {
		    super.onAttach(activity);     
		    try {
		    	// Reads the "userInfo" extra from the launching intent before the cast, so it is
		    	// stored even when the cast then fails.
		    	userBundle = activity.getIntent().getBundleExtra("userInfo");
		    	mListener = (OnDoctorRegisterListener)activity;  //通过接口向Activity传递数据
		    	
		        } catch (ClassCastException e) {
		        // The cast failure is rethrown with a message naming the activity and the
		        // interface it must implement.
		        throw new ClassCastException(activity.toString() + " must implement OnDoctorRegisterListener");
		        }
		    }
		 
		 
		    /**
		     * 当前Fragment实时监听器
		     */
		 public void setDoctorFragmentTextWatcher(FragmentTextWatcher userInfoManager)
			{  
			  // Until this is called, onTextChanged forwards nothing.
			  this.userInfoManager = userInfoManager;
			  }
		 
		 
		 /**
		  * 提示框
		  * 
		  * @param message
		  */
		 public void showAlert(Context context, String message) {
		 	// The title comes from a string resource; only the message changes between alerts.
		 	UserManageConstantDialog.showInfoDialog(
		 			context,getString(RUtil.getStringId(mcontext, "RegisterDoctorFragment_dialog_title")), message);
		 }

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if(spin_hospdepartments.equals(parent))
			{
				String departmentName = (String) parent.getSelectedItem();
				mediacalspecialityId = umu
						.getHospitalSpecialityIdByName(mcontext, departmentName);
				// Example: picking a parent specialty with children stores its id, shows the child
				// spinner and refills it; the child spinner's own selection then replaces the id.
				// Without children, the layout is hidden and the parent id stays.
				boolean hasChildItem =  umu.hasChildItem(mcontext,mediacalspecialityId);
				if(hasChildItem){
					childSpecialLayout.setVisibility(View.VISIBLE);
					Object[] hospitalChildDepartments = umu.getHospitalSpeciality(mcontext,mediacalspecialityId);
					setSpinnerAdapter(mcontext,hospitalChildDepartments ,spin_childDepart);
				}else{
					childSpecialLayout.setVisibility(View.GONE);
				}
				
			}else if (spin_childDepart.equals(parent))
			{
				String departmentName = (String) parent.getSelectedItem();
				 // The null guard leaves the current id in place when the child spinner has no
				 // selected item.
				 if(departmentName != null){
					 mediacalspecialityId = umu
								.getHospitalSpecialityIdByName(mcontext, departmentName);
				 }
			
			}else if (spin_position.equals(parent))
			{
				String positionName = (String) parent.getSelectedItem();
				positionId = umu.getUserPositionId(mcontext,positionName );
			}
			
		}
	 

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Repeats the same lookups as onItemSelected using whatever getSelectedItem
				// returns.
				if(spin_hospdepartments.equals(parent))
				{
					String departmentName = (String) parent.getSelectedItem();
					mediacalspecialityId = umu
							.getHospitalSpecialityIdByName(mcontext, departmentName);
				}else if (spin_childDepart.equals(parent))
				{
					String departmentName = (String) parent.getSelectedItem();
					 if(departmentName != null){
						 mediacalspecialityId = umu
									.getHospitalSpecialityIdByName(mcontext, departmentName);
					 }
				
				}else if (spin_position.equals(parent))
				{
					String positionName = (String) parent.getSelectedItem();
					positionId = umu.getUserPositionId(mcontext,positionName );
				}
				
			}
			
			
			@Override//当Activity执行OnStop()时执行该函数
			public void onStop()
			{
			  // The database is closed only when hospitaladpter is not null; otherwise nothing is
			  // released here.
			  super.onStop();  //调用父类
			  //关闭SQLite数据库
			  if(hospitaladpter !=null)
			    hospitaladpter.CloseDB();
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
				// Edits are passed on only after setDoctorFragmentTextWatcher has supplied a
				// watcher.
				if(userInfoManager != null)
				{
				 userInfoManager.OnFragmentTextChanged(s,start,before,count);
				}
			}
	}
