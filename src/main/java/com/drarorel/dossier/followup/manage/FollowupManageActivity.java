/*
 * Shows the follow-up management home screen with a back control and two entries. One entry
 * records an analytics event and opens the introduction screen; the other opens registration
 * management, but only for a logged-in user. onCreate inflates the layout and looks up the views
 * before wiring the click handlers, because the handlers are attached to those looked-up views.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.RegistrationManagerActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * 
 * 随访管理首页
 * 
 */
public class FollowupManageActivity extends BaseActivity {

	private static final String TAG = FollowupManageActivity.class
			.getSimpleName();
	private LinearLayout back;
	private RelativeLayout followupIntroduction, followupRegistration;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the registration handler can pass this activity as the context to
		// RegistrationManagerActivity.go.
		mContext = this;
		// Must run before initListener, which calls setOnClickListener on the views found here.
		initView();
		initListener();
	}

	private void initView() {
		setContentView(R.layout.followup_manage);
		back = (LinearLayout) findViewById(R.id.back_title_back);
		TextView title = (TextView) findViewById(R.id.back_title_title);
		title.setText("管理");
		followupIntroduction = (RelativeLayout) findViewById(R.id.followup_introduction);
		followupRegistration = (RelativeLayout) findViewById(R.id.followup_registration);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		followupIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CountlyAgent.onEvent(FollowupManageActivity.this,
						"UMfum-introduction", "随访管理-简介");
				Intent intent = new Intent(FollowupManageActivity.this,
						FollowupIntroductionActivity.class);
				startActivity(intent);
			}
		});
		followupRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a logged-in user the login dialog is shown and the handler returns, so
				// registration management is never opened in that case.
				if (!UserSystemUtil.hasUserLogin()) {
					UserSystemUtil.showLoginDialog(FollowupManageActivity.this);
					return;
				}
				RegistrationManagerActivity.go(mContext);
			}
		});

	}

}
