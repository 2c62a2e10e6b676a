/*
 * Shows an existing medical record passed in the launching intent as an editable form and writes
 * the edited values back through CaseViewModel when the user leaves. onCreate reads the record and
 * uid from the intent, initView binds the views and click handlers, and initData fills every field
 * before attaching the change listeners. Any later edit sets both the shared Util save flag and
 * the local isEdit flag. On the back key or back button, gobackSave looks up the stored record by
 * uid, calls Update when the save flag is set, and shows a network-dependent toast only if
 * something was edited.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.DepartmentTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DepartmentView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.NumberView;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Util;

public class PatientInforActivity extends Activity implements
		View.OnClickListener, DepartmentTextViewListener, TextWatcher {
	/**
	 * Title handed to DepartmentView when the department picker is opened.
	 */
	private final static String DEPARTMENT = "科室选择";
	private LinearLayout baseinfo_back_img, lLayout_remark;
	private RadioGroup radioG_sex;
	private EditText ed_patientName, ed_age, ed_caseCode1, ed_caseCode2,
			ed_mobile, ed_tel, ed_email, ed_address, ed_contact, ed_introducer,
			ed_position, ed_remark, ed_identity;

	private RadioButton radioB_man, radioB_woman;
	private RelativeLayout rLayout_depattment, rLayout_cases_time,
			rLayout_birthdate, rLayout_numtype1, rLayout_numtype2,
			rLayout_patientName, rLayout_age, rLayout_caseCode1,
			rLayout_caseCode2, rLayout_mobile, rLayout_tel, rLayout_emial,
			rLayout_address, rLayout_contact, rLayout_introducer,
			rLayout_position, rLayout_identity;
	private TextView tv_depattment, tv_cases_time, tv_birthdate, tv_numtype1,
			tv_numtype2;
	/**
	 * Record from the intent; it is only used to fill the form, while Update works from the copy
	 * that caseModel looks up by uid.
	 */
	private MedicalRecord medicalRecords;
	private MediacalspecialityDao mediacalspecialityDao;
	/**
	 * Set by any edit and read by gobackSave to decide whether to show the saved toast; Update
	 * clears it again when saving throws.
	 */
	private boolean isEdit = false;
	private CaseViewModel caseModel;
	/**
	 * Key passed to CaseViewModel and used for the lookup in gobackSave and the write in Update;
	 * an empty string skips the lookup.
	 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_infor_main);
		medicalRecords = getIntent().getParcelableExtra("info");   // MedicalRecord is Parcelable
		mediacalspecialityDao = MediacalspecialityDao.getInstance(this);
		uid = getIntent().getStringExtra("uid");
		// The model is built before the views because gobackSave and Update rely on it being
		// present.
		caseModel = new CaseViewModel(uid);
		initView();
		initData();

	}

	private void initView() {
		baseinfo_back_img = (LinearLayout) findViewById(R.id.baseinfo_back_img);
		rLayout_depattment = (RelativeLayout) findViewById(R.id.rLayout_depattment);
		rLayout_cases_time = (RelativeLayout) findViewById(R.id.rLayout_cases_time);
		rLayout_birthdate = (RelativeLayout) findViewById(R.id.rLayout_birthdate);
		rLayout_numtype1 = (RelativeLayout) findViewById(R.id.rLayout_numtype1);
		rLayout_numtype2 = (RelativeLayout) findViewById(R.id.rLayout_numtype2);
		rLayout_patientName = (RelativeLayout) findViewById(R.id.rLayout_patientName);
		rLayout_age = (RelativeLayout) findViewById(R.id.rLayout_age);
		rLayout_caseCode1 = (RelativeLayout) findViewById(R.id.rLayout_caseCode1);
		rLayout_caseCode2 = (RelativeLayout) findViewById(R.id.rLayout_caseCode2);
		rLayout_mobile = (RelativeLayout) findViewById(R.id.rLayout_mobile);
		rLayout_tel = (RelativeLayout) findViewById(R.id.rLayout_tel);
		rLayout_emial = (RelativeLayout) findViewById(R.id.rLayout_email);
		rLayout_address = (RelativeLayout) findViewById(R.id.rLayout_address);
		rLayout_contact = (RelativeLayout) findViewById(R.id.rLayout_contact);
		rLayout_introducer = (RelativeLayout) findViewById(R.id.rLayout_introducer);
		rLayout_position = (RelativeLayout) findViewById(R.id.rLayout_position);
		rLayout_identity = (RelativeLayout) findViewById(R.id.rLayout_identity);
		lLayout_remark = (LinearLayout) findViewById(R.id.lLayout_remark);

		tv_depattment = (TextView) findViewById(R.id.tv_depattment);
		tv_cases_time = (TextView) findViewById(R.id.tv_cases_time);
		tv_birthdate = (TextView) findViewById(R.id.tv_birthdate);
		tv_numtype1 = (TextView) findViewById(R.id.tv_numtype1);
		tv_numtype2 = (TextView) findViewById(R.id.tv_numtype2);
		ed_patientName = (EditText) findViewById(R.id.ed_patientName);
		ed_age = (EditText) findViewById(R.id.ed_age);
		ed_caseCode1 = (EditText) findViewById(R.id.ed_caseCode1);
		ed_caseCode2 = (EditText) findViewById(R.id.ed_caseCode2);
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_email = (EditText) findViewById(R.id.ed_email);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ed_contact = (EditText) findViewById(R.id.ed_contact);
		ed_introducer = (EditText) findViewById(R.id.ed_introducer);
		ed_position = (EditText) findViewById(R.id.ed_position);
		ed_identity = (EditText) findViewById(R.id.ed_identity);
		ed_remark = (EditText) findViewById(R.id.ed_remark);
		radioG_sex = (RadioGroup) findViewById(R.id.radioG_sex);
		radioB_man = (RadioButton) findViewById(R.id.radioB_man);
		radioB_woman = (RadioButton) findViewById(R.id.radioB_woman);

		// The birthdate row gets no click handler here, so its text only changes through initData.
		baseinfo_back_img.setOnClickListener(this);
		rLayout_depattment.setOnClickListener(this);
		rLayout_cases_time.setOnClickListener(this);
		rLayout_numtype1.setOnClickListener(this);
		rLayout_numtype2.setOnClickListener(this);

	}

	private void initData() {
		// The stored department id is shown as its name, and Update turns the shown name back into
		// the id.
		tv_depattment.setText(mediacalspecialityDao.getDepartmentNameById(medicalRecords.getDepartment()));
		tv_cases_time.setText(medicalRecords.getEncounterTime());
		ed_patientName.setText(medicalRecords.getPatientName());
		tv_birthdate.setText(medicalRecords.getBirthday());
		ed_age.setText(medicalRecords.getAge());
		tv_numtype1.setText(medicalRecords.getCaseCodeType());
		ed_caseCode1.setText(medicalRecords.getCaseCode());
		tv_numtype2.setText(medicalRecords.getOtherCaseCodeType());
		ed_caseCode2.setText(medicalRecords.getOtherCaseCode());
		ed_mobile.setText(medicalRecords.getCell());
		ed_tel.setText(medicalRecords.getTel());
		ed_email.setText(medicalRecords.getEmail());
		ed_address.setText(medicalRecords.getAddress());
		ed_contact.setText(medicalRecords.getContactPersonName());
		ed_introducer.setText(medicalRecords.getIntroducer());
		ed_position.setText(medicalRecords.getPatientOccupation());
		ed_remark.setText(medicalRecords.getOtherMemo());
		ed_identity.setText(medicalRecords.getIDCardNumber());
		// Exactly one radio button is checked only when the stored gender equals one of the two
		// literals; any other value leaves both unchecked, and Update then stores an empty gender.
		if (medicalRecords.getGender().equals("男")) {
			radioB_man.setChecked(true);
		} else if (medicalRecords.getGender().equals("女")) {
			radioB_woman.setChecked(true);
		}
		// The gender listener is attached only after the stored value has been checked, so the
		// initial setChecked does not count as a user edit.
		radioG_sex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Util.setSave(true);
						isEdit = true;
					}
				});

		// Text watchers are added after all the setText calls above; adding them earlier would
		// make loading the form mark it as edited and trigger a save.
		ed_patientName.addTextChangedListener(this);
		ed_age.addTextChangedListener(this);
		ed_caseCode1.addTextChangedListener(this);
		ed_caseCode2.addTextChangedListener(this);
		ed_mobile.addTextChangedListener(this);
		ed_tel.addTextChangedListener(this);
		ed_email.addTextChangedListener(this);
		ed_address.addTextChangedListener(this);
		ed_contact.addTextChangedListener(this);
		ed_introducer.addTextChangedListener(this);
		ed_position.addTextChangedListener(this);
		ed_remark.addTextChangedListener(this);
		ed_identity.addTextChangedListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each picker row sets the save flag as soon as it is tapped, before any value is chosen,
		// so even a cancelled picker counts as an edit.
		switch (v.getId()) {
		case R.id.baseinfo_back_img:

			gobackSave();
			finish();

			break;
		case R.id.rLayout_depattment:
			Util.setSave(true);
			isEdit = true;
			showDepartment(tv_depattment.getText().toString());
			break;
		case R.id.rLayout_cases_time:
			Util.setSave(true);
			isEdit = true;
			showDateTimePicker(tv_cases_time, tv_cases_time.getText().toString());
			break;

		case R.id.rLayout_numtype1:
			Util.setSave(true);
			isEdit = true;
			showNuber("编号种类", tv_numtype1, tv_numtype1.getText().toString(),
					"1");
			break;
		case R.id.rLayout_numtype2:
			Util.setSave(true);
			isEdit = true;
			showNuber("编号种类", tv_numtype2, tv_numtype2.getText().toString(),
					"2");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key saves and finishes the activity, then still passes the event to the default
		// handling.
		case KeyEvent.KEYCODE_BACK:
			gobackSave();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void gobackSave() {
		// A user id of "0" clears the save flag and leaves without saving or showing a toast.
		if ("0".equals(Util.getUserId(this))) {
			Util.setSave(false);
			finish();
		} else {

			// Saving is attempted only for a nonzero model user id and a non-empty uid whose
			// record can be found. Update receives that freshly loaded record, not the one from
			// the intent.
			if (caseModel.getUserid() != 0) {

				if (uid.equals("")) {
					if (Util.isSave()) {
					}
				} else {
					MedicalRecord medicalRecord = caseModel.findMedicalRecord(uid);
					if (medicalRecord == null) {
						if (Util.isSave()) {
						}
					} else {
						if (Util.isSave()) {
							Update(medicalRecord);
						}
					}
				}
			}
			// 根据网络状态，给客户提示
			String info = "病历已保存。建议您连接WiFi，病历夹会自动上传备份到云端，永不丢失";
			// The default message is the longer one. A Wi-Fi connection switches it to the short
			// message. A 3G connection uses the short message only when the stored 3G limit state
			// is true and the long one otherwise. With no connection, the default stays.
			if (NetworkUtils.isNetworkConnected(this)) {
				if (NetworkUtils.isWifiNetwork(this)) {
					info = "病历已保存";
				}
				if (NetworkUtils.is3GNetwork(this)) {
					boolean state = AppUseStateShareService.getInstance(this)
							.get3GNetLimitState();
					if (state) {
						info = "病历已保存";
					} else {
						info = "病历已保存。建议您连接WiFi，病历夹会自动上传备份到云端，永不丢失";
					}
				}
			}
			// The toast appears only if something was edited and Update did not fail, because a
			// failed save resets isEdit.
			if (isEdit) {
				ToastWrapper.showText(this, info);
			}
			finish();
		}
	}

	/**
	 * 科室选择
	 * 
	 * @param departmentname
	 */
	private void showDepartment(String departmentname) {
		DepartmentView mDepartmentView = new DepartmentView();
		mDepartmentView.showDepartment(DEPARTMENT, this, this, departmentname);
	}

	@Override
	public void updateDepartmentTextView(String newtxt) {
		tv_depattment.setText(newtxt);
	}

	/**
	 * 获取时间
	 * 
	 * @param textView
	 * @param time
	 */
	private void showDateTimePicker(TextView textView, String time) {
		// A null or empty current value opens the picker at today's date from TimeUtil instead.
		if (time == null||time.equals("")) {
			time = TimeUtil.getTimeYMD();
		}
		DateCustomView picker = new DateCustomView(this);
		picker.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
			@Override
			public void onSelectDate(String date) {
				// The chosen date only changes the label; it reaches the record when Update reads
				// the label text.
				textView.setText(date);
			}

			@Override
			public void onCancel() {
			}
		});
		picker.showDateTimePicker(time);

	}

	/**
	 * 编号种类设置
	 * 
	 * @param title
	 * @param textView
	 * @param CaseCodeType
	 * @param type
	 */
	private void showNuber(String title, TextView textView,
			String CaseCodeType, String type) {
		// The type argument, "1" or "2", tells the first and second case-code-type rows apart.
		// Both rows pass the label's current text as the preselected value.
		new NumberView(this).showNumber(title, textView, CaseCodeType, type);
	}

	protected void Update(MedicalRecord record) {
		try {
			// Status and version are taken from the stored record so that caseModel.update
			// receives them unchanged alongside the new field values.
			String statu = record.getStatus();
			String ver = record.getVer();

			String sexValue = "";
			// 获取单选框的ID
			if (radioG_sex.getCheckedRadioButtonId() == R.id.radioB_man) {
				sexValue = "男";
			} else if (radioG_sex.getCheckedRadioButtonId() == R.id.radioB_woman) {
				sexValue = "女";
			}
			// A fresh record is built entirely from the current form contents, so every field is
			// overwritten, including ones the user did not touch.
			MedicalRecord new_medicalRecord = new MedicalRecord();

			new_medicalRecord.setEncounterTime(tv_cases_time.getText().toString());
			new_medicalRecord.setCaseCode(ed_caseCode1.getText().toString());
			new_medicalRecord.setGender(sexValue);

			new_medicalRecord.setCaseCodeType(tv_numtype1.getText().toString());
			// The department label holds a display name, so it is mapped back to the stored id
			// before saving.
			new_medicalRecord.setDepartment(mediacalspecialityDao.getDepartmentIdByName(tv_depattment.getText().toString()));
			new_medicalRecord.setBirthday(tv_birthdate.getText().toString());
			new_medicalRecord.setOtherCaseCodeType(tv_numtype2.getText().toString());
			new_medicalRecord.setOtherCaseCode(ed_caseCode2.getText().toString());
			new_medicalRecord.setAge(ed_age.getText().toString());
			new_medicalRecord.setPatientName(ed_patientName.getText().toString());
			new_medicalRecord.setCell(ed_mobile.getText().toString());
			new_medicalRecord.setTel(ed_tel.getText().toString());
			new_medicalRecord.setEmail(ed_email.getText().toString());
			new_medicalRecord.setAddress(ed_address.getText().toString());
			new_medicalRecord.setContactPersonName(ed_contact.getText()
					.toString());
			new_medicalRecord.setIntroducer(ed_introducer.getText().toString());
			new_medicalRecord.setPatientOccupation(ed_position.getText()
					.toString());
			new_medicalRecord.setOtherMemo(ed_remark.getText().toString());
			new_medicalRecord.setIDCardNumber(ed_identity.getText().toString());
			// 更新病历
			caseModel.update(statu, ver, uid, new_medicalRecord, record);
		} catch (Exception e) {
			// Failures are printed and reported, and gobackSave does not show the saved toast.
			e.printStackTrace();
			isEdit = false;
			ToastWrapper.showText(this, "病历保存失败");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// This fires for every text change in any of the watched fields, including clearing a
		// field.
		Util.setSave(true);
		isEdit = true;
	}

}
