/*
 * Edits the contact and miscellaneous fields of one medical record, chosen by the "uid" intent
 * extra, and keeps a draft of them in the local database as the user types. onCreate binds the
 * views, fills them from the stored record, and only then attaches listeners, so loading does not
 * count as an edit. Each field's text watcher sets the global save flag and calls draftSave, which
 * inserts a new draft row when none exists for uid and otherwise updates the existing one. The
 * email watcher also posts its text to handler, which rebuilds the domain-suggestion list shown
 * under the field. Leaving by the title bar or back key runs goBackHandel, which checks phone and
 * email before returning the edited values to the caller and finishing.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.adapter.SelectAttachmentListAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.Tag;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 其他信息
 */
public class OtherActivity extends BaseActivity {

	/**
	 * Set to this activity in onCreate and used for toasts, adapters and the DAO.
	 */
	private Context context;
	private MedicalRecordDao medicalRecordDao;
	private CaseViewModel caseModel;
	/**
	 * Replaced in init by the record loaded for uid, which may be null; the draft-save methods
	 * query the DAO again instead of reading this field.
	 */
	private MedicalRecord medicalRecord = new MedicalRecord();
	private String uid;
	/**
	 * Suggestion list shared by handler, the list adapter and the item click listener; handler
	 * clears and refills it on every email change.
	 */
	private ArrayList<Tag> tags = new ArrayList<Tag>();
	private SelectAttachmentListAdapter selectListAdapter;
	/**
	 * Domain suffixes offered as email completions, each starting with '@' so it can be compared
	 * with the part of the input from '@' onward.
	 */
	private String[] emailarrl = new String[] { "@qq.com", "@163.com",
			"@126.com", "@189.com", "@139.com", "@sohu.com", "@hotmail.com",
			"@yahoo.com", "@gmail.com", "@sina.com", "@live.com"};
	// 其他信息
	private EditText contactPersonName, cell, tel, email, patientOccupation,
			introducer, address, otherMemo;
	private String groupidname;
	private ImageView otherMemo_img;
	private Timer timer;
	private LinearLayout newcases_back_img;
	private ListView select_cases_list;
	
	/**
	 * Created in setListener and used by the voice button to dictate into otherMemo.
	 */
	private USCRecognizerDialog recognizer ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);
		context = this;
		// Order matters: views must exist before init writes the stored values into them, and
		// listeners are attached last so those setText calls do not fire the watchers and save a
		// draft.
		initView();
		init();
		setListener();
	}

	private void initTitleBar() {
		// The back area of the title bar is labelled "保存" and its click runs goBackHandel, so
		// leaving is how the values reach the caller.
		newcases_back_img = (LinearLayout)findViewById(R.id.back_title_back);
		TextView back_title_left_text = (TextView)findViewById(R.id.back_title_left_text);
		back_title_left_text.setText("保存");
		TextView tv = (TextView)findViewById(R.id.back_title_title);
		tv.setText("其他信息");
	}

	private void initView() {
		// title bar
		initTitleBar();
		contactPersonName = (EditText) findViewById(R.id.contactPersonName);
		cell = (EditText) findViewById(R.id.cell);
		tel = (EditText) findViewById(R.id.tel);
		email = (EditText) findViewById(R.id.email);
		patientOccupation = (EditText) findViewById(R.id.patientOccupation);
		introducer = (EditText) findViewById(R.id.introducer);
		address = (EditText) findViewById(R.id.address);
		otherMemo = (EditText) findViewById(R.id.otherMemo);
		// The suggestion list starts bound to the empty tags list; handler fills it as the email
		// changes.
		select_cases_list=(ListView)findViewById(R.id.select_cases_list);	
		selectListAdapter=new SelectAttachmentListAdapter(context, tags);
		select_cases_list.setAdapter(selectListAdapter);
		otherMemo_img = (ImageView) findViewById(R.id.otherMemo_img);

	}

	/**
	 * Reads uid from the launching intent and fills the fields from the stored record; when no
	 * record is found the fields stay empty.
	 */
	public void init() {
		uid = getIntent().getStringExtra("uid");
		caseModel = new CaseViewModel(context,uid);
		groupidname = getIntent().getStringExtra("groupname");
		
		// 数据库
		medicalRecordDao = new MedicalRecordDao(context);
		
		// User id "0" loads the record through loadMedicalRecordById; any other user goes through
		// findMedicalRecord.
		if (UserSystemUtil.getCurrentUserId().equals("0")) {
			medicalRecord = medicalRecordDao.loadMedicalRecordById(uid);
		} else {
			medicalRecord = medicalRecordDao.findMedicalRecord(uid);
		}
		if (medicalRecord!=null) {
		
			// nullSafeTrim turns each stored value into trimmed text for its field.
			contactPersonName.setText(StringUtils
					.nullSafeTrim(medicalRecord.getContactPersonName()));
			cell.setText(StringUtils.nullSafeTrim(medicalRecord.getCell()));
			tel.setText(StringUtils.nullSafeTrim(medicalRecord.getTel()));
			email.setText(StringUtils.nullSafeTrim(medicalRecord.getEmail()));
			patientOccupation.setText(StringUtils.nullSafeTrim(medicalRecord.getPatientOccupation()));
			introducer.setText(StringUtils.nullSafeTrim(medicalRecord.getIntroducer()));
			address.setText(StringUtils.nullSafeTrim(medicalRecord.getAddress()));
			otherMemo.setText(StringUtils.nullSafeTrim(medicalRecord.getOtherMemo()));
			
		}
	}
	// 根据输入的邮箱生成补全建议列表
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rebuilds the suggestions from the text in msg.obj. Without '@', each suffix is
			// appended, so "abc" gives eleven entries, "abc" joined with each suffix in turn. With
			// '@' after the first character, the part before '@' takes each suffix, so "abc@q"
			// also gives eleven entries built on "abc". Empty text leaves tags empty.
			tags.clear();

			if (msg.obj.toString().length()>0) {
				for (int i = 0; i < emailarrl.length; i++) {
					select_cases_list.setVisibility(View.VISIBLE);
					Tag tag = new Tag();
					if (msg.obj.toString().indexOf("@") ==-1) {
						tag.setTagname(msg.obj.toString() + emailarrl[i]);	
					}else { 
						int index = msg.obj.toString().indexOf("@");
						// When '@' is at index 0 there is no prefix, so the tag is added without a
						// name being set.
						if (index>0) {
						tag.setTagname(msg.obj.toString().substring(0,
									msg.obj.toString().indexOf("@"))
									+ emailarrl[i]);
						}
						
						// Each outer pass shows the list first, so it ends hidden only when the
						// text from '@' on equals one of the suffixes exactly and sets GONE after
						// that.
						for (int j = 0; j < emailarrl.length; j++) {
							if (emailarrl[j].equals(msg.obj.toString()
									.substring(
											msg.obj.toString().indexOf("@"),
											msg.obj.toString().length()))) {
								select_cases_list.setVisibility(View.GONE);
							}
						}
					}	
					tags.add(tag);
				}
			}

			// A new adapter over the same tags list is set on each message, so the list view shows
			// the latest rebuild.
			selectListAdapter = new SelectAttachmentListAdapter(context, tags);
			select_cases_list.setAdapter(selectListAdapter);
			selectListAdapter.notifyDataSetChanged();

		}
	};
	/**
	 * Attaches a watcher to each of the eight fields, plus the suggestion list listeners, the back
	 * button and the voice button, and creates the speech recognizer.
	 */
	private void setListener() {
		otherMemo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The flag is set before draftSave, which writes nothing unless it is true.
				Global.setSave(true);
				draftSave();

			}
		});
		contactPersonName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});
		
		cell.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});
		tel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();
				
				// The email text is posted to handler instead of processed here; the suggestion
				// list is rebuilt when the message is handled.
				Message mes = new Message();
				mes.obj = s.toString();
				handler.sendMessage(mes);

			}
		});
		patientOccupation.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});
		introducer.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});
		address.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				close();
				Global.setSave(true);
				draftSave();

			}
		});

		select_cases_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the chosen address fires the email watcher, which saves a draft and
				// posts the full address; the empty message sent next is handled after it and
				// clears the list.
				OtherActivity.this.email.setText(tags.get(position).getTagname());
				Message mes = new Message();
				mes.obj = "";
				handler.sendMessage(mes);

			}
		});
		select_cases_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard; returning false lets the list still handle
				// the touch, so item clicks keep working.
				Util.closeKeyboard(context, v);   
				return false;
			}
		});
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBackHandel();

			}
		});
		
		otherMemo_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A draft is saved before the dictation dialog opens.
				close();
				Global.setSave(true);
				draftSave();
					
					// The recognizer is assigned at the end of setListener, before any click can
					// reach this listener.
					recognizer.setSampleRate(16000);
					recognizer.setEngine("medical");
					// 显示听写对话框
					recognizer.show();
					recognizer.setVADTimeout(3000, 3000);
				
			}
		});
		recognizer = new USCRecognizerDialog(this,getResources().getString(R.string.uscr_api));
		recognizer.setListener(new USCRecognizerDialogListener() {
			@Override
			public void onResult(String result, boolean islast) {
				// Each recognized fragment is inserted at the cursor when it lies inside the text;
				// a cursor at the end, such as index 5 in a five-character memo, or no selection
				// (-1) appends instead. Either way otherMemo's watcher fires and saves a draft.
				int index = otherMemo.getSelectionStart();
				if(index>=0 && index< otherMemo.length()){
					otherMemo.getEditableText().insert(index, result);
				}else{
					otherMemo.append(result);
				}
			}

			@Override
			public void onEnd(USCError error) {

			}
		});
	}

	final Handler txthandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Any message sent to this handler runs a draft save; returning false lets the
			// Handler's own handleMessage run as well.
			draftSave();
			return false;
		}
	});
	/**
	 * Chooses insert or update by whether the DAO finds a record for uid; in both cases nothing is
	 * written unless the global save flag is set. This lookup uses findMedicalRecord for every
	 * user, including id "0".
	 */
	private void draftSave(){
		MedicalRecord medicalRecord = medicalRecordDao
				.findMedicalRecord(uid);
		if (medicalRecord == null) {
			if (Global.isSave()) {
				draftSaveinsertMedicalRecord();

			}
		} else {
			if (Global.isSave()) {
				draftSaveupdateMedicalRecordStatus();
			}
		}
			
	}
	
	/**
	 * Validates before leaving: a non-empty cell must be exactly 11 characters starting with 1,
	 * for example "13800000000", and a non-empty email must pass Util.checkEmail; an empty field
	 * skips its check. On success the edited values and uid go back in a result intent and the
	 * activity finishes; on failure a toast is shown and the screen stays open.
	 */
	protected void goBackHandel() {
	
		if (cell.getText().toString().length()>0) {
			
			if (cell.getText().toString().length()>=11&&
					cell.getText().toString().length()<=11) {
				// The first character is parsed as a number and must equal 1.
				if (Integer
						.parseInt(cell.getText().toString()
								.substring(0, 1)) <= 1
						&& Integer.parseInt(cell.getText().toString()
								.substring(0, 1)) >= 1) {
					// 邮箱
					if (email.getText().toString().length() > 0) {
						if (Util.checkEmail(email.getText().toString())) {
				
							Intent it = new Intent();
							it.putExtra("othermedicalRecord",
							getotherMedicalRecord());
							it.putExtra("uid", uid);
							// Each success path uses RESULT_CANCELED, with the record under
							// "othermedicalRecord" and uid beside it.
							setResult(RESULT_CANCELED, it);
							finish();

						} else {
							Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_LONG)
									.show();
						}
					} else {
					
						Intent it = new Intent();
						it.putExtra("othermedicalRecord",
						getotherMedicalRecord());
						it.putExtra("uid", uid);
						setResult(RESULT_CANCELED, it);
						finish();

					}
				} else {
					Toast.makeText(context, "请输入正确手机号", Toast.LENGTH_LONG).show();
					
				}

			}else {
				Toast.makeText(context, "请输入11位的手机号", Toast.LENGTH_LONG).show();
				
			}
			
		} else {
		
			if (email.getText().toString().length() > 0) {
				if (Util.checkEmail(email.getText().toString())) {
					
					Intent it = new Intent();
					it.putExtra("othermedicalRecord",
					getotherMedicalRecord());
					it.putExtra("uid", uid);
					setResult(RESULT_CANCELED, it);
					finish();

				} else {
					Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Intent it = new Intent();
				it.putExtra("othermedicalRecord",
				getotherMedicalRecord());
				it.putExtra("uid", uid);
				setResult(RESULT_CANCELED, it);
				finish();

			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the activity closes only if goBackHandel finishes it; other
		// keys get the default handling.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackHandel();	
			handled = true;
		
		}else {
			handled = super.onKeyDown(keyCode, event);

		}
		return handled;
	}
	

	/**
	 * Has no body, so the calls from the watchers and onDestroy do nothing.
	 */
	public void close() {
 	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        close();
    }
		
	/**
	 * Builds a fresh record holding only the eight field values, untrimmed, with status "1"; it is
	 * not saved here, only returned for the result intent.
	 */
	public MedicalRecord getotherMedicalRecord() {
		MedicalRecord othermedicalRecord = new MedicalRecord();
		othermedicalRecord.setStatus("1");
		othermedicalRecord.setContactPersonName(contactPersonName.getText()
				.toString());
		othermedicalRecord.setCell(cell.getText().toString());
		othermedicalRecord.setPatientOccupation(patientOccupation.getText()
				.toString());
		othermedicalRecord.setIntroducer(introducer.getText().toString());
		othermedicalRecord.setAddress(address.getText().toString());
		othermedicalRecord.setEmail(email.getText().toString());
		othermedicalRecord.setTel(tel.getText().toString());
		othermedicalRecord.setOtherMemo(otherMemo.getText().toString());
		return othermedicalRecord;

	}

	// ************************************DRAFT
	// SAVE***********************************
	
	protected void draftSaveinsertMedicalRecord() {
		// Looks up uid again and, when absent, builds a new draft row: the field values, blank
		// identity and patient data, the user's last department, today's encounter date, current
		// create and update times, version "2", status "1", edit status "3", upload status "0", a
		// new upload key and the client source.
		MedicalRecord medicalRecord = medicalRecordDao
				.findMedicalRecord(uid);
		if (medicalRecord == null) {
			medicalRecord = new MedicalRecord();
		}
		medicalRecord.setContactPersonName(contactPersonName.getText()
				.toString());
		medicalRecord.setCell(cell.getText().toString());
		medicalRecord.setPatientOccupation(patientOccupation.getText()
				.toString());
		medicalRecord.setIntroducer(introducer.getText().toString());
		medicalRecord.setAddress(address.getText().toString());
		medicalRecord.setEmail(email.getText().toString());
		medicalRecord.setTel(tel.getText().toString());
		medicalRecord.setOtherMemo(otherMemo.getText().toString());

		medicalRecord.setCaseCode("");
		medicalRecord.setCaseCodeType("");
		medicalRecord.setDepartment(UserInfoHelper.getInstance()
				.getLastDepartmentId());
		medicalRecord.setPatientName("");
		medicalRecord.setGender("");
		medicalRecord.setAge("");
		medicalRecord.setAgeunit("");
		medicalRecord.setBirthday("");

		medicalRecord.setBasicInformation("");

		medicalRecord.setOtherCaseCodeType("");
		medicalRecord.setOtherCaseCode("");
		medicalRecord.setIDCardNumber("");
		medicalRecord.setEncounterTime(TimeUtil.getTimeYMD());
		// The tag is the first seven characters of the encounter time.
		medicalRecord.setEncountertimetag(medicalRecord.getEncounterTime()
				.substring(0, 7));

		medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms().toString());
		medicalRecord.setUpdateTime(TimeUtil.gettimeYMDkkms().toString());
		medicalRecord.setCreatetimetag(TimeUtil.getTimeYM().toString());
		medicalRecord.setUpdatetimetag(TimeUtil.getTimeYM().toString());
		medicalRecord.setPatientnametag("");
		medicalRecord.setDiagnosetag("");
		medicalRecord.setUid(uid);

		medicalRecord.setUserID(UserSystemUtil.getCurrentUserId());
		medicalRecord.setGroupid("");
		medicalRecord.setVer("2");
		medicalRecord.setStatus("1");
		medicalRecord.setUploadKey(SystemUtils
				.generateUUID());
		// Client source is "android" followed by the app's version name.
		medicalRecord
				.setClientSource("android" + XSLApplication.appVersionInfo().versionName);
		medicalRecord.setEditStatus("3");
		medicalRecord.setUploadStatus("0");
		medicalRecordDao.insertMedicalRecord(medicalRecord);
	}

	protected void draftSaveupdateMedicalRecordStatus() {
		// Reached only after draftSave found a record for uid, so this lookup returns one; only
		// the eight fields and edit status "3" change before the update.
		MedicalRecord medicalRecord = medicalRecordDao
				.findMedicalRecord(uid);
		medicalRecord.setContactPersonName(contactPersonName.getText()
				.toString());
		medicalRecord.setCell(cell.getText().toString());
		medicalRecord.setPatientOccupation(patientOccupation.getText()
				.toString());
		medicalRecord.setIntroducer(introducer.getText().toString());
		medicalRecord.setAddress(address.getText().toString());
		medicalRecord.setEmail(email.getText().toString());
		medicalRecord.setTel(tel.getText().toString());
		medicalRecord.setOtherMemo(otherMemo.getText().toString());
		medicalRecord.setEditStatus("3");
		medicalRecordDao.update(medicalRecord, uid);
		
	}


}
