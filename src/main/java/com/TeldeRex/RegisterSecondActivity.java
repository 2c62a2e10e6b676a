/*
 * Offers a choice between two roles and carries the choice forward to RegisterThirdActivity. The
 * chosen role travels as an int under ItemName inside a bundle stored as the UserInfo extra. The
 * invite code read from the launching intent goes along with it. Back, whether by button or key,
 * ends the screen with RESULT_OK and an empty result intent.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TeldeRex.Static.UMStaticEventUnility;

public class RegisterSecondActivity extends UserManageBaseActivity implements View.OnClickListener
{
	/**
	 * Static, so it outlives this instance; onDestroy clears it only while it still points here,
	 * which leaves a newer instance's value in place.
	 */
	public static Context	mcontext	= null;

	private LinearLayout	doctorBtn;
	private LinearLayout	studentBtn;
	private ImageView		iv_doctorbtn;
	private ImageView		iv_studentbtn;
	Intent					homeIntent	= null;
	private String			inviteCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onStaticCreate(savedInstanceState, this);
		mcontext = this;
		homeIntent = new Intent();
		// Null when the launching intent lacks this extra, and then passed on as null.
		inviteCode = getIntent().getStringExtra("inviteCode_key");
		initView();
	}

	public void initView()
	{
		View mainView = LayoutInflater.from(mcontext).inflate(R.layout.afum_registersecond_main, null);
		mainlayout.addView(mainView);
		mainlayout.setBackgroundResource(R.color.common_layout_bg);

		top_textview.setText(R.string.RegisterSecondActivity_title);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setImageResource(R.drawable.common_navigate_back_btn);
		leftButton.setOnClickListener(this);

		doctorBtn =  (LinearLayout) findViewById(R.id.register_main_btn_doctor_layout);
		iv_doctorbtn = (ImageView) findViewById(R.id.register_main_btn_doctor_img);
		iv_doctorbtn.setImageResource(R.drawable.afum_register_doctor_logo);
		doctorBtn.setOnClickListener(this);
		
		studentBtn = (LinearLayout) findViewById(R.id.register_main_btn_student_layout);
		iv_studentbtn = (ImageView) findViewById(R.id.register_main_btn_student_img);
		iv_studentbtn.setImageResource(R.drawable.afum_register_student_logo);
		studentBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(leftButton))
		{
			UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterSecondActivity_statistic_module), getString(R.string.RegisterSecondActivity_btn_back));
			
			FinishActivity();
		}

		else
		{
			// Only the left button, the doctor layout and the student layout have this listener,
			// so this branch sees just the two role layouts: doctor gives 0, student gives 1.
			Bundle bundle = new Bundle();
			if (v.equals(doctorBtn))
			{
				UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterSecondActivity_statistic_module), getString(R.string.RegisterSecondActivity_btn_doctor));
				
				bundle.putInt("ItemName", 0);
			}
			else
				if (v.equals(studentBtn))
				{
					UMStaticEventUnility.onEvent(mcontext, getString(R.string.RegisterSecondActivity_statistic_module), getString(R.string.RegisterSecondActivity_btn_student));
					
					bundle.putInt("ItemName", 1);
				}

			Intent intent = new Intent();
			intent.putExtra("UserInfo", bundle);
			intent.putExtra("inviteCode_key", inviteCode);
			intent.setClass(mcontext, RegisterThirdActivity.class);
			startActivity(intent);
			UserManageActTransUtilty.RightPushInTrans(RegisterSecondActivity.this);
		}

	}

	@Override
	protected void onResume()
	{
		super.onStaticResume(this, null);
	}

	@Override
	protected void onPause()
	{
		super.onStaticPause(this, null);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mcontext == this)
		{
			mcontext = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			FinishActivity();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void FinishActivity()
	{
		// homeIntent is created empty in onCreate, so the caller gets RESULT_OK with no extras.
		setResult(RESULT_OK, homeIntent);
		finish();
		UserManageActTransUtilty.LeftPushInTrans(RegisterSecondActivity.this);
	}
}
