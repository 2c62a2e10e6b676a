/*
 * Screen for creating a reminder or editing one. The uid extra picks between a blank form set to
 * the current date and time and a form loaded from UserRemindsDao. The date, time, interval and
 * content fields feed saveRemind, which is reached from the save button or from the prompt shown
 * when leaving with edits. saveRemind checks the content and asks MindManager_1 to derive the
 * stored interval. It then inserts or updates a User_Remind and returns the reminder item id as
 * the result. Picked dates and times come back through the RemindDateTextViewListener callbacks,
 * and content can also be dictated through USCRecognizerDialog.
 */
package com.drarorel.dossier.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ArrayWheelAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.medicalrecord.activity.MindManager_1;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.RemindDateTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.RemindDateView;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.timeview.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import de.greenrobot.event.EventBus;

public class AddRemindActivity extends BaseActivity implements RemindDateTextViewListener {
	private TopBarView topBar;
	
	private Context context;
	private RelativeLayout RemindDate_rl;
	private RelativeLayout RemindTime_rl;
	private RelativeLayout RemindInterval_rl;
	private TextView RemindDate_tv;
	private TextView RemindTime_tv;
	private EditText RemindContent_tv;
	private TextView RemindInterval_tv;
	private ImageView otherMemo_img;

	private USCRecognizerDialog recognizer;
	
	private RelativeLayout saveLayout;
	private String uid;
	private MindManager_1 mindManager;
	
	private final String TAG = "AddRemindActivity";
	/**
	 * Set by any change to the content text, including inserted speech. It decides whether leaving
	 * asks to save, and a successful save clears it.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addremind);
		// Must be set before initView, because initTitleBar hands context to the top bar.
		context = this;
		initView();
        // setListener runs after init, so the TextWatcher is not yet attached when init fills the
        // form, and loading an existing reminder does not set isEdit.
        init();
		setListener();
	}

	private void initTitleBar() {
		topBar = findViewById(R.id.topbar);
		// 标题
		topBar.setTitle(getString(R.string.add_new_remind));
		// 左标题
		topBar.setLeftIConInvisible(false, context);
		topBar.setLeftText(getString(R.string.common_cancel));
		
	}

	private void initView() {
		initTitleBar();
		RemindDate_rl = findViewById(R.id.RemindDate_rl);
		RemindTime_rl = findViewById(R.id.RemindTime_rl);
		RemindInterval_rl = findViewById(R.id.RemindInterval_rl);
		RemindDate_tv = findViewById(R.id.RemindDate_tv);
		RemindTime_tv = findViewById(R.id.RemindTime_tv);
		RemindInterval_tv = findViewById(R.id.RemindInterval_tv);
		RemindContent_tv = findViewById(R.id.RemindContent_tv);

		otherMemo_img = findViewById(R.id.otherMemo_img);
		saveLayout = findViewById(R.id.edit_save);
	}

	public void init() {
		try {
			mindManager = new MindManager_1(context);

			// An empty reminditemid is replaced with a fresh UUID. Any exception in this method is
			// only logged, and the fields set so far stay as they are.
			uid = getIntent().getStringExtra("uid");
			mindManager.reminditemid = getIntent().getStringExtra("reminditemid");
			if (mindManager.reminditemid.equals("")) {
				mindManager.reminditemid = SystemUtils.generateUUID();
			}
			// An empty uid means a new reminder: today's date, the current hour and minute, and
			// the only-once interval.
			if (uid.equals("")) {
				RemindDate_tv.setText(TimeUtil.getTimeYMD());
				RemindTime_tv.setText(TimeUtil.getTimeK() + ":" + TimeUtil.getTimem());
				RemindInterval_tv.setText(R.string.only_once);

			} else {
				User_Remind user_remind = UserRemindsDao.getInstance().findUserRemind(uid);

				// A missing count stays 0. A non-numeric one throws and ends up in the catch
				// below.
				int remindtimes = 0;
				if (user_remind.getRemindtimes() != null) {
					remindtimes = Integer.parseInt(user_remind.getRemindtimes());
				}
				mindManager.remindtimes = remindtimes;
				topBar.getTitle().setText(user_remind.getRemindcontent());
				RemindContent_tv.setText(user_remind.getRemindcontent());
				RemindContent_tv.setSelection(user_remind.getRemindcontent().length());
				// The stored text is cut by position, characters 0-9 for the date and 11-15 for
				// HH:mm. This matches the "date time" plus ":00" form that buildUserRemindUid
				// writes.
				RemindDate_tv.setText(user_remind.getReminddatetime().substring(0, 10));
				RemindTime_tv.setText(user_remind.getReminddatetime().substring(11, 16));
				mindManager.setNever("");
				String RemindInterval = user_remind.getRemindinterval();
				RemindInterval_tv.setText(mindManager.getRemindInterval(RemindInterval));
			}
		} catch (Exception e) {
			Log.d(TAG,"",e);
		}
	}

	private User_Remind buildUserRemindUid(String date, String interval) {
		User_Remind user_remind = new User_Remind();
		// Every save, an edit included, builds a record with a new random uid. For an edit, the
		// old uid goes separately to updateUserRemind.
		user_remind.setUid(SystemUtils.generateUUID());
		user_remind.setUserid(UserSystemUtil.getCurrentUserId());
		user_remind.setReminditemid(mindManager.reminditemid);
		user_remind.setRemindcontent(RemindContent_tv.getText().toString());
		// date arrives as the date text, a space and the time text, so ":00" adds seconds.
		user_remind.setReminddatetime(date + ":00");
		user_remind.setRemindtimes(String.valueOf(mindManager.remindtimes));
		user_remind.setRemindinterval(interval);
		user_remind.setCreatedate(TimeUtil.gettimeYMDkkms());
		user_remind.setUploadstatus("0");
		user_remind.setStatus("1");
		return user_remind;
	}

	/**
	 * Sets the result and closes at once, so any work must be done before this call.
	 */
	private void setIntent(String str, String value, int resultcode) {
		Intent i = new Intent();
		i.putExtra(str, value);
		this.setResult(resultcode, i);
		finish();
	}

	// 设置保存监听
	private void setListener() {
		topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
			@Override
			public void rightClick() {

			}

			@Override
			public void leftClick() {
				// The cancel-labelled left button leads to the same save prompt as the back key.
				showCancelDialog();
			}
		});

		RemindContent_tv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isEdit=true;
			}

		});

		// Blank or whitespace-only content stops here with a toast. saveRemind repeats the check
		// because the leave prompt also calls it.
		saveLayout.setOnClickListener(v -> {
			String remindInterval = RemindInterval_tv.getText().toString();
			String date = RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString();
			String Content = RemindContent_tv.getText().toString();
			// `saveRemind` shows the success toast only once the reminder is stored; content over
			// the length limit is rejected and keeps the screen open.
			if(StringUtils.isNotBlank(RemindContent_tv.getText().toString())) {
				saveRemind(remindInterval, date, Content);
			}else {
				ToastWrapper.showText(R.string.remind_content_not_null);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		RemindInterval_rl.setOnClickListener(v -> {
            RemindInterval();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

		RemindDate_rl.setOnClickListener(v -> {
            showDateTimePicker(true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

		RemindTime_rl.setOnClickListener(v -> {
            showDateTimePicker(false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

		// Recorded once when the listeners are set, not on each tap.
		MedChartDataAnalyzerHelper.trackRecognize("提醒");
		otherMemo_img.setOnClickListener(v -> {
            // From Android 6.0 the audio and phone-state permissions are asked for at run time. On
            // denial nothing happens and no recognizer opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionUtils.checkAudioAndPhoneState(AddRemindActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        startAudioConvert();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                startAudioConvert();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
	}

	final void startAudioConvert(){
		try {
			// The recognizer and its listener are created once and reused on later taps. Sample
			// rate and engine are set before each show, and the VAD timeouts after it.
			if(recognizer == null) {
				recognizer = new USCRecognizerDialog(context, context.getResources().getString(R.string.uscr_api));
				recognizer.setListener(new USCRecognizerDialogListener() {
					@Override
					public void onResult(String result, boolean islast) {
						// Text goes in at the cursor only when the cursor lies strictly inside the
						// content. For example, "abc" with the cursor at 1 and result "X" gives
						// "aXbc". A cursor at 3, the end, or -1 with no selection appends instead,
						// giving "abcX". Either path changes the text, so the TextWatcher also
						// sets isEdit.
						int selectionStart = RemindContent_tv.getSelectionStart();
						if (selectionStart >= 0 && selectionStart < RemindContent_tv.length()) {
							RemindContent_tv.getEditableText().insert(selectionStart, result);
							isEdit=true;
						} else {
							RemindContent_tv.append(result);
						}
					}
					@Override
					public void onEnd(USCError error) {

					}
				});
			}
			recognizer.setSampleRate(16000);
			recognizer.setEngine("medical");
			recognizer.show();
			recognizer.setVADTimeout(3000, 3000);
		} catch (Throwable e) {
			ToastWrapper.showText(getString(R.string.gardario_error));
			Log.e(TAG, "",e);
		}
	}

	private void showCancelDialog(){
		// With no edits the screen closes at once. With edits, the prompt offers discard or save,
		// and saving blank content from it does nothing and keeps the screen open.
		if(isEdit){
			DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit), getString(R.string.common_not_save),
					getString(R.string.common_save), new CommonDialogCallback() {
						@Override
						public void onOKButtonClick() {
							String content= RemindContent_tv.getText().toString();
							String remindInterval = RemindInterval_tv.getText().toString();
							String date = RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString();
							String Content = RemindContent_tv.getText().toString();
							if(StringUtils.isNotBlank(content)) {
								saveRemind(remindInterval, date,Content);
							}
						}

						@Override
						public void onCancelButtonClick() {
							finish();
						}
					});

		}else{
			finish();
		}
	}
	
	private void saveRemind(String interval, String date, String content) {
		try {
			if (!content.trim().equals("") && content.trim().length() >= 1) {
				// Length is measured with Util.getCount on the trimmed text. Above 100, only a
				// toast appears: nothing is posted, saved or closed.
				if(Util.getCount(content.trim())>100){
					ToastWrapper.showText(R.string.remind_content_length_limit_100);

				}else{
					// The MedicalRecordDetailEventMessage is posted before the database write, so
					// it goes out even if a later step throws.
					EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
					if (uid.equals("")) {
						// A new reminder takes the next count: an empty stored count gives 0, and
						// otherwise the count is stored value + 1, so "4" becomes 5.
						String remindtimes = UserRemindsDao.getInstance().findRemindTimes(UserSystemUtil.getCurrentUserId());
						if (remindtimes.equals("")) {
							mindManager.remindtimes = 0;
						} else {
							mindManager.remindtimes = Integer.parseInt(remindtimes) + 1;
						}
						// setMindInterval derives the stored remindinterval from the chosen
						// interval label, the date and the content.
						String freinterval = mindManager.setMindInterval(interval, date, content);
						User_Remind user_remind = buildUserRemindUid(date, freinterval);
						UserRemindsDao.getInstance().insertUser_Remind(user_remind);
					} else {
						String freinterval = mindManager.setMindInterval(interval, date, content);
						User_Remind user_remind = buildUserRemindUid(date, freinterval);
						UserRemindsDao.getInstance().updateUserRemind(user_remind, uid);
					}
					ToastWrapper.showText(R.string.common_save_success);
					isEdit=false;
					// The result carries reminditemid under the "uid" key, not the record's uid.
					setIntent("uid", mindManager.reminditemid, 0);
				}

			} else {
				ToastWrapper.showText(R.string.remind_content_not_null);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	
	/**
	 * Any failure while building the picker is only logged, and no picker opens.
	 */
	private void showDateTimePicker(boolean isDate) {
		if (RemindDate_tv.getText() != null) {
					try {
						RemindDateView remindDateView = new RemindDateView();
						remindDateView.showView(this, context, getString(R.string.remind_time),isDate, RemindDate_tv.getText().toString());
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
			}
	}
	
	
	private void RemindInterval() {
		// The chosen label's text, not its index, goes into RemindInterval_tv, and saveRemind
		// later passes that text to setMindInterval.
		final String[] mind = { "仅一次", "每天", "每周", "每月", "每年", "从不" };
		final Dialog dialog = new Dialog(context, R.style.todoDialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.sex_layout,null);
		dialog.setContentView(view);

		((TextView) view.findViewById(R.id.txt_title)).setText(R.string.set_remind_period);
		final WheelView dp_01 = view.findViewById(R.id.dp_01);
		ArrayWheelAdapter<String> adapterSex = new ArrayWheelAdapter<>(mind, 6);
		dp_01.setAdapter(adapterSex);
		// The wheel always starts on the first option, whatever interval is shown.
		dp_01.setCurrentItem(0);

		TextView btn_datetime_sure = view.findViewById(R.id.btn_datetime_sure);
		TextView btn_datetime_cancel = view.findViewById(R.id.btn_datetime_cancel);
		btn_datetime_sure.setOnClickListener(v -> {
            int dp_01Num = dp_01.getCurrentItem();
            RemindInterval_tv.setText(mind[dp_01Num]);
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

		btn_datetime_cancel.setOnClickListener(v -> {
            dialog.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
		dialog.setContentView(view);
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first sets a cancelled result with an empty uid. A save from the prompt then
			// replaces it through setIntent. Returning true keeps the default back handling from
			// closing the screen.
			Intent i = new Intent();
			i.putExtra("uid", "");
			setResult(RESULT_CANCELED, i);
			showCancelDialog();
			return true;
		}
		// Only the back key is consumed here; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The new date is combined with the shown time. When TimeUtil.isbigtime returns false for that
	 * text, a toast appears and the date falls back to today, while the time stays unchanged.
	 */
	@Override
	public void changeDateTextView(String date) {
		try {
			RemindDate_tv.setText(date);
			boolean before = TimeUtil.isbigtime(RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString());
			if (!before) {
				ToastWrapper.showText(R.string.remind_date_before);
				RemindDate_tv.setText(TimeUtil.getTimeYMD());
			}
		} catch (Exception e) {
			Log.e(TAG, "",e);
		}

	}

	/**
	 * Same check as changeDateTextView. A rejected time falls back to the current hour and minute,
	 * while the date stays unchanged.
	 */
	@Override
	public void changeTimeTextView(String time) {
		try {
			RemindTime_tv.setText(time);
			boolean before = TimeUtil.isbigtime(RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString());
			if (!before) {
				ToastWrapper.showText(R.string.remind_date_before);
				RemindTime_tv.setText(TimeUtil.getTimeK() + ":" + TimeUtil.getTimem());
			}
		} catch (Exception e) {
			Log.e(TAG, "",e);
		}

	}

}
