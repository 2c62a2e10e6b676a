/*
 * Shows one attachment record, read-only, looked up by the "uid" extra: its note, keywords,
 * category and date, each with placeholder text when empty. The back image closes the screen.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.model.MedicalRecord_Affix;

public class TxtActivity extends Activity {
	private Context context;
	private MedicalRecord_AffixDao medicalRecord_AffixDao;
	/**
	 * Replaced by the DAO lookup in init.
	 */
	private MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
	private ImageView newcases_back_img;
	private TextView filedescription;
	private TextView attachtag;
	private TextView attachtype;
	private String uid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.txt);
		// 用于保存后续使用的context对象
		context = TxtActivity.this;
		// initView must come before init, which writes into the TextViews it looks up.
		initView();
		init();
		setListener();
	}

	private void initView() {
		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		filedescription = (TextView) findViewById(R.id.filedescription);
		attachtag = (TextView) findViewById(R.id.attachtag);
		attachtype = (TextView) findViewById(R.id.attachtype);
	}

	public void init() {
		uid = getIntent().getStringExtra("uid");
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
		medicalRecord_Affix = medicalRecord_AffixDao.findMedicalRecord_Affix(uid);
		// length() is called on each getter's result, so the record and these fields must be
		// non-null; an empty string shows the placeholder instead.
		if (medicalRecord_Affix.getFiledescription().length() > 0) {
			filedescription.setText("备注：" + medicalRecord_Affix.getFiledescription());
		} else {
			filedescription.setText("备注：无");
		}
		if (medicalRecord_Affix.getAttachtag().length() > 0) {
			attachtag.setText("关键词：" + medicalRecord_Affix.getAttachtag());
		} else {
			attachtag.setText("关键词：暂无关键词");
		}
		if (medicalRecord_Affix.getAttachtype().length() > 0) {
			// The time tag is shown after the category in both branches, so the date appears even
			// when there is no category.
			attachtype.setText("分类：" + medicalRecord_Affix.getAttachtype()+" 日期："+medicalRecord_Affix.getTimetag());
		} else {
			attachtype.setText("分类：暂无分类 日期："+medicalRecord_Affix.getTimetag());
		}
	}

	private void setListener() {
		// 返回
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without setting a result.
				finish();
			}
		});
	}
}
