/*
 * Shows the stored OCR text of one attached image document in an editable field, lets the user add
 * dictated text through a recognizer dialog, and asks whether to save changes on the way out.
 * onCreate reads the document and timeline UIDs from the intent, fills the field in init and
 * records a page view. Tapping the field or receiving a recognition result sets isEdit. goBack,
 * reached from the back icon or the hardware back key, reads that flag to choose between a save
 * prompt and a plain finish.
 */
package com.drarorel.dossier.activity.ocr;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DialogUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class OcrTxtActivity extends BaseActivity
{
	private EditText edit;
	
	/**
	 * Key for loading and saving the document text, also sent as affix_uid in page tracking.
	 */
	private String uid;

	private String chartTimelineUid;
	
	/**
	 * Replaced by a new dialog on every tap of the microphone image.
	 */
	private USCRecognizerDialog recognizer;
	
	//标记是否编辑过
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocrtxt);
		uid = getIntent().getStringExtra("uid");//影像文档的UID
		chartTimelineUid = getIntent().getStringExtra("chartTimelineUid");//档案UID
		
		// Must run before init, which writes into the field that initView looks up.
		initView();
		
		init();

		trackViewOCRStatus();
	}
	
	private void trackViewOCRStatus()
	{
		Map<String, Object> params = new HashMap<>();

		params.put("page", "ocr_result");
		params.put("affix_uid", uid);
		MedChartDataAnalyzer.trackPageView(params);
	}
	private void initView()
	{
		edit = (EditText) findViewById(R.id.edit);
		ImageView back = (ImageView) findViewById(R.id.baseinfo_back_img);
		ImageView imageView = (ImageView) findViewById(R.id.record_input_img1);
		
		// Marks the text as edited on a tap alone, so leaving later shows the save prompt even if
		// nothing was typed.
		edit.setOnClickListener(v->{
				isEdit = true;
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
		
		back.setOnClickListener(v->{
				goBack();
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});

		imageView.setOnClickListener(v->{
				// Runtime permissions apply from Android M; if they are denied the tap does
				// nothing.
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
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}
	
	final void startAudioConvert(){
		// Any exception while creating or setting up the dialog shows an error toast instead of
		// opening it.
		try {
			recognizer = new USCRecognizerDialog(OcrTxtActivity.this, getResources().getString(R.string.uscr_api));
			recognizer.setListener(new USCRecognizerDialogListener() {
				@Override
				public void onResult(String s, boolean b) {
					// Inserts at the cursor when it lies inside the text, otherwise appends. With
					// "abc" and the cursor at 1, "x" gives "axbc". A cursor at 3 (the length) or
					// -1 (no selection) appends, giving "abcx".
					final int selectionStart = edit.getSelectionStart();
					if (selectionStart >= 0 && selectionStart < edit.length()) {
						edit.getEditableText().insert(selectionStart, s);
					} else {
						edit.append(s);
					}
					isEdit = true;
				}
				@Override
				public void onEnd(USCError uscError) {
	
				}
			});
			recognizer.setSampleRate(16000);
			recognizer.setEngine("medical");
			recognizer.show();
			recognizer.setVADTimeout(3000, 3000);
		} catch (Exception e) {
			ToastWrapper.showText(getString(R.string.gardario_error));
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回按钮事件
	 */
	protected void goBack()
	{
		// Without edits the screen closes at once. With edits, cancel discards them and OK saves
		// before closing.
		if(isEdit) {
			DialogUtil.showCommonDialog(this, "", getString(R.string.ocr_result_edit_tips), new CommonDialogCallback() {
				//取消
				@Override
				public void onCancelButtonClick()
				{
					MedChartDataAnalyzer.trackClick("OCR结果页", "取消保存");
					finish();
				}
	
				//确定
				@Override
				public void onOKButtonClick()
				{
					MedChartDataAnalyzer.trackClick("OCR结果页", "保存修改");
					EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(60));
					//更新OCR结果
					MedicalRecord_AffixDao.getInstance().updateOcrfiledescription(edit.getText().toString().trim(), uid);
					
					//relugar view update
					ChartTimeline tmp = ChartTimelineDao.getInstance().findChartTimeLine(chartTimelineUid);
					
					// If no timeline row is found it is not marked, but the save toast still
					// shows.
					if(tmp!=null){
						tmp.setChanged();
						ChartTimelineDao.getInstance().updateChartTimeline(tmp, chartTimelineUid);
					}
					
					ToastWrapper.showText(R.string.common_save_success);
					finish();
				}
			});
		} else {
			finish();
		}
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		MedicalRecord_Affix medicalRecord_Affix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(uid);
		// The document row for uid must exist, because its description is read without a null
		// check.
		edit.setText(medicalRecord_Affix.getFiledescription());
		// Puts the cursor at the end, so recognized text is added after the existing text by
		// default.
		edit.setSelection(edit.length());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Sends the back key through goBack so the save prompt can appear. Returning true stops
		// the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
