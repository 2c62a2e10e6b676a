/*
 * Builds a reminder from an on-screen form, stores it as a User_Remind row and opens the
 * medical-record detail screen for it. init fills the form with the current date, the current hour
 * and minute and the first interval label, and creates the reminditemid that later links the saved
 * row to the detail screen. Picker dialogs and voice input change the form fields. The date and
 * time pickers report back through the RemindDateTextViewListener callbacks, which reset both
 * fields to now when the chosen moment is rejected. Saving reads the three text views, checks the
 * content, numbers the reminder and inserts it. Cancel or Back asks whether to save only once the
 * content has changed.
 */
package com.drarorel.dossier.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.drarorel.dossier.views.timeview.WheelView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

public class ShortcutsAddRemindActivity extends BaseActivity implements RemindDateTextViewListener
{
	private Context context;

	private RelativeLayout RemindDate_rl;
	private RelativeLayout RemindTime_rl;
	private RelativeLayout RemindInterval_rl;
	private TextView RemindContent_tv;
	private TextView RemindDate_tv;
	private TextView RemindTime_tv;
	private TextView RemindInterval_tv;
	private RelativeLayout saveLayout;
	private ImageView otherMemo_img;
	
	/**
	 * Holds the reminditemid and remindtimes that init, the save path and buildUserRemindUid
	 * share; one instance serves the whole screen.
	 */
	private MindManager_1 mindManager;
	
	private TopBarView topBar;
	private USCRecognizerDialog recognizer;
	/**
	 * Set by any change to the content field, whether typed or inserted by voice, and never
	 * cleared; it decides whether leaving the screen asks to save.
	 */
	private boolean isEdit;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.addremind );
		context = this;
		// initView must run first, because init and setListener call methods on the views it looks
		// up.
		initView();
		init();
		setListener();
	}

	private void initTitleBar() {
		topBar = (TopBarView) findViewById(R.id.topbar);
		topBar.setTitle(getString(R.string.add_new_remind));
		topBar.setLeftIConInvisible(false,context);
		topBar.setLeftText(getString(R.string.common_cancel));
	}
	
	private void initView()
	{
		initTitleBar();
		
		RemindDate_rl = (RelativeLayout)findViewById( R.id.RemindDate_rl );
		RemindTime_rl = (RelativeLayout)findViewById( R.id.RemindTime_rl );
		RemindInterval_rl = (RelativeLayout)findViewById( R.id.RemindInterval_rl );
		RemindDate_tv = (TextView)findViewById( R.id.RemindDate_tv );
		RemindTime_tv = (TextView)findViewById( R.id.RemindTime_tv );
		RemindInterval_tv = (TextView)findViewById( R.id.RemindInterval_tv );
		RemindContent_tv = (TextView)findViewById( R.id.RemindContent_tv );
		otherMemo_img = (ImageView)findViewById( R.id.otherMemo_img );
		saveLayout = (RelativeLayout)findViewById( R.id.edit_save );
		
	}

	public void init()
	{
		try
		{
			mindManager = new MindManager_1( context );
			// Generated once per screen, so the saved row and the detail screen opened after
			// saving get the same item id.
			mindManager.reminditemid = SystemUtils.generateUUID();
			RemindDate_tv.setText( TimeUtil.getTimeYMD() );
			RemindTime_tv.setText( TimeUtil.getTimeK() +":"+ TimeUtil.getTimem() );
			// The default is the first of the six labels offered by RemindInterval; the label text
			// itself is later handed to setMindInterval.
			RemindInterval_tv.setText( "仅一次" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Copies the form state and mindManager's item id and count into a new row with a fresh uid.
	 * reminddatetime arrives as the date, a space and hour:minute, so appending seconds turns a
	 * time part of 08:30 into 08:30:00.
	 */
	private User_Remind buildUserRemindUid( String reminddatetime , String interval)
	{
		User_Remind user_remind = new User_Remind();
		user_remind.setUid( com.drarorel.dossier.medicalrecord.common.SystemUtils.generateUUID() );
		user_remind.setUserid( UserSystemUtil.getCurrentUserId() );
		user_remind.setReminditemid( mindManager.reminditemid );
		user_remind.setRemindcontent( RemindContent_tv.getText().toString() );
		user_remind.setReminddatetime( reminddatetime + ":00" );
		user_remind.setRemindtimes( "" + mindManager.remindtimes );
		user_remind.setRemindinterval( interval );
		user_remind.setCreatedate( TimeUtil.gettimeYMDkkms() );
		user_remind.setUploadstatus( "0" );
		user_remind.setStatus( "1" );
		return user_remind;

	}

	private void setListener()
	{

		topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
			@Override
			public void rightClick() {
			}

			@Override
			public void leftClick() {
				showCancelDialog();
			}
		});
		
		RemindContent_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				isEdit = true;
			}
		});
		
		
		// Arguments go in the order interval, then date plus space plus time, then content,
		// matching saveRemindAndCreateMedicalRecord's parameters.
		saveLayout.setOnClickListener( v -> {
			saveRemindAndCreateMedicalRecord( RemindInterval_tv.getText().toString(), RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString(), RemindContent_tv.getText().toString() );

		});

		RemindInterval_rl.setOnClickListener( v -> {
			// A tap that Util.isFastDoubleClick flags is ignored, so repeated taps do not open the
			// picker twice.
			if ( Util.isFastDoubleClick() )
			{
				return;
			}
			RemindInterval();

		});

		RemindDate_rl.setOnClickListener( v -> {
			if ( Util.isFastDoubleClick() )
			{
				return;
			}
			showDateTimePicker( true, getString(R.string.remind_date) );

		});

		RemindTime_rl.setOnClickListener( v -> {
			if ( Util.isFastDoubleClick() )
			{
				return;
			}
			showDateTimePicker( false, getString(R.string.remind_time) );

		});

		otherMemo_img.setOnClickListener((v) -> {
			// Runtime permission requests apply only from API 23 (Build.VERSION_CODES.M) on; older
			// versions start recording directly. On denial nothing happens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				PermissionUtils.checkAudioAndPhoneState(this, new PermissionUtils.PermissionCallback() {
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
		});
	}
	final void startAudioConvert(){
		try {
			// A new recognizer dialog is created on every tap, keyed by the uscr_api string
			// resource.
			recognizer = new USCRecognizerDialog(context, context.getResources().getString(R.string.uscr_api));
			recognizer.setListener(new USCRecognizerDialogListener() {

				@Override
				public void onResult(String result, boolean isLast) {
					// Each recognised piece goes in at the cursor when the cursor lies inside the
					// text. With no selection (-1) or the cursor at the end (index equal to
					// length), the piece is appended. For example, with text of length 5 a cursor
					// at 2 inserts at 2, and a cursor at 5 appends.
					int cursorIndex;
					cursorIndex = RemindContent_tv.getSelectionStart();
					if ((cursorIndex >= 0) && (cursorIndex < RemindContent_tv.length())) {
						RemindContent_tv.getEditableText().insert(cursorIndex,result);
					} else {
						RemindContent_tv.append(result);
					}
				}

				@Override
				public void onEnd(USCError arg0) {
				}
			});
			// Audio is sampled at 16000 Hz. The engine is set and the dialog shown before the two
			// 3000 ms VAD timeouts are applied.
			recognizer.setSampleRate(16000);
			recognizer.setEngine("medical");
			recognizer.show();
			recognizer.setVADTimeout(3000, 3000);
			MedChartDataAnalyzerHelper.trackRecognize("提醒");
		}catch (Throwable e){
			ToastWrapper.showText(getString(R.string.gardario_error));
		}
	}
	
	private void showCancelDialog() {
		// Without edits the screen closes at once. With edits, the positive button saves only
		// non-blank content, and the negative button closes without saving.
		if (isEdit) {
			DialogUtil.showCommonDialog(context, "", getString(R.string.common_save_edit), getString(R.string.common_not_save), getString(R.string.common_save), new CommonDialogCallback() {
				@Override
				public void onOKButtonClick() {
					String content = RemindContent_tv.getText().toString();
					String interval = RemindInterval_tv.getText().toString();
					String datetime = RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString();
					String RemindEditContext3 = RemindContent_tv.getText().toString();
					if (StringUtils.isNotBlank(content)) {
						saveRemindAndCreateMedicalRecord( interval, datetime, RemindEditContext3 );
						// isFinishing is true only if the save reached finish(), so the success
						// toast appears only for a stored reminder; a refused or failed save
						// leaves the screen open.
						if (isFinishing()) {
							ToastWrapper.showText(getString(R.string.common_save_success));
						}
					}
				}

				@Override
				public void onCancelButtonClick() {
					finish();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * 保存并创建病历
	 */
	private void saveRemindAndCreateMedicalRecord( String interval, String reminddatetime, String Content )
	{
		try
		{
			// 判断提醒内容是否为占空格
			if ( Content.trim().equals( "" ) || Content.trim().length() < 1 )
			{
				ToastWrapper.showText( R.string.remind_content_not_null );
				return;
			}
			else if( Util.getCount(Content.trim()) > 100)
			{
				ToastWrapper.showText( R.string.remind_content_length_limit_100 );
				return;
			}
			
			
			String result = "";
			// 设定提醒次数(取数据库中记录的提醒次数的最大值，加上一，作为新增提醒的提醒次数)
			result = UserRemindsDao.getInstance().findRemindTimes( UserSystemUtil.getCurrentUserId() );
			// An empty result gives remindtimes 0; a stored maximum of 4 gives 5. A non-numeric
			// result makes parseInt throw, which the catch below only prints, so nothing is
			// inserted and the screen stays open.
			if ( result.equals( "" ) )
			{
				mindManager.remindtimes = 0;
			}
			else
			{
				mindManager.remindtimes = Integer.parseInt( result ) + 1;
			}
			
			//设置闹钟间隔
			User_Remind user_Remind = buildUserRemindUid( reminddatetime, mindManager.setMindInterval( interval, reminddatetime, Content ) );
			UserRemindsDao.getInstance().insertUser_Remind( user_Remind );
			
			
			// 跳转到病历详情页面
			Intent intent = new Intent();
			intent.setClass( context, MedicalRecordDetailActivity.class );
			intent.putExtra( "create_action", "createRemind" );
			intent.putExtra( "uid", mindManager.reminditemid );
			startActivity( intent );
			setResult( RESULT_OK );
			finish();
		}
		catch ( Exception e )
		{
			// Exceptions are printed only; the user sees no message and the screen stays open.
			System.out.println( e );
		}
		
	}

	private void showDateTimePicker( boolean isdate, String title )
	{
		if ( RemindDate_tv.getText() != null )
		{

			RemindDateView remindDateView = new RemindDateView();
			try
			{
				// isdate picks date or time mode, and the picker starts from the current date
				// text. This activity, which implements RemindDateTextViewListener, is passed as
				// the first argument.
				remindDateView.showView( this, context, title, isdate, RemindDate_tv.getText().toString() );
			}
			catch( Exception e )
			{
				System.out.println( e );
			}
		}

	}


	private void RemindInterval()
	{
		// 全局提醒周期，重复的标识符
		final String[] intervals = new String[] { "仅一次", "每天", "每周", "每月", "每年", "从不" };
		// 闹钟间隔选择对话框
		final Dialog timePickerDialog = new Dialog( context, R.style.todoDialogTheme );
		LayoutInflater inflater = LayoutInflater.from( context );
		final View timepickerview = inflater.inflate( R.layout.sex_layout, null );

		timePickerDialog.setContentView( timepickerview );
		
		TextView dialoget_title=(TextView)timepickerview.findViewById( R.id.txt_title );
		dialoget_title.setText(getString(R.string.set_remind_period));

		
		// 周期选择器
		final WheelView wvp_intervals = (WheelView)timepickerview.findViewById( R.id.dp_01 );
		// Wheel positions index straight into intervals, so positions 0 to 5 map to its six
		// labels.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>( intervals, 6 );
		wvp_intervals.setAdapter( adapter );// 设置提醒周期的显示数据
		// The wheel always opens on the first label, not on the interval currently shown.
		wvp_intervals.setCurrentItem( 0 );// 初始化时显示的数据
		
		TextView btn_sure = (TextView)timepickerview.findViewById( R.id.btn_datetime_sure );
		TextView btn_cancle = (TextView)timepickerview.findViewById( R.id.btn_datetime_cancel );

		btn_sure.setOnClickListener( view -> {
			// Only the label text is kept; saving reads it back from RemindInterval_tv.
			RemindInterval_tv.setText( intervals[wvp_intervals.getCurrentItem()] );
			timePickerDialog.dismiss();

		});

		btn_cancle.setOnClickListener( view -> timePickerDialog.dismiss());

		timePickerDialog.setContentView( timepickerview );
		timePickerDialog.show();
	}

	/**
	 * 捕获按键事件
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back sets RESULT_CANCELED with an empty uid before the dialog, and returning true
			// stops the default finish.
			Intent intent = new Intent();
			intent.putExtra( "uid", "" );
			setResult( RESULT_CANCELED, intent );
			showCancelDialog();
			return true;
		}
		// Only the back key is consumed here; other keys reach the default handling.
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void changeDateTextView( String relString )
	{
		try
		{
			// The new date is joined with the current time text. If TimeUtil.isbigtime rejects
			// that moment, both date and time go back to the current values, not just the date.
			RemindDate_tv.setText( relString );
			if ( !TimeUtil.isbigtime( RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString() ) )
			{
				ToastWrapper.showText( "提醒日期不得设置为过去时");
				RemindDate_tv.setText( TimeUtil.getTimeYMD() );
				RemindTime_tv.setText( TimeUtil.getTimeK() +":"+ TimeUtil.getTimem() );
			}
		}
		catch ( Exception e )
		{
			System.out.println( e );
		}
	}

	@Override
	public void changeTimeTextView( String relString )
	{
		try
		{
			// Works like changeDateTextView for the time field, with the warning taken from a
			// string resource.
			RemindTime_tv.setText( relString );
			if ( !TimeUtil.isbigtime( RemindDate_tv.getText().toString() + " " + RemindTime_tv.getText().toString() ) )
			{
				ToastWrapper.showText(getString(R.string.remind_date_before));
				RemindDate_tv.setText( TimeUtil.getTimeYMD() );
				RemindTime_tv.setText( TimeUtil.getTimeK() +":"+ TimeUtil.getTimem() );
			}
		}
		catch ( Exception e )
		{
			System.out.println( e );
		}
	}
}
