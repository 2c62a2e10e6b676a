package com.drarorel.dossier.followup.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;

/**
 * 随访管理简介: the introduction page of follow-up management, opened from FollowupManageActivity
 * (no extras): the title bar and the text of the introduction.
 */
public class FollowupIntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.followup_introduction);
		((TextView) findViewById(R.id.back_title_title)).setText(R.string.followup_introduction_title);
		findViewById(R.id.back_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
