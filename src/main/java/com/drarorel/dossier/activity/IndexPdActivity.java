/*
 * Shows the password-lock settings screen. It reads the lock flag from AppUseStateShareService to
 * label the toggle row "close" or "open" and to grey out the modify row while the lock is off.
 * Both rows launch SetPdActivity, passing an INTENT_TO_SET_PASSWORD extra that selects close, new
 * or modify mode. onResume repeats the refresh, so the labels match any change made in
 * SetPdActivity once the user returns.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;

/**
 * 密码锁
 */
public class IndexPdActivity extends BaseActivity{
	private TextView creter_pd_tv,edit_pd_tv;
	private Context context;
	private LinearLayout creter_pd_ll,edit_pd_ll,back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexpd);	
		// Kept so the anonymous click listeners below can use it for the flag lookup and for
		// building intents.
		context = this;
		// initView must run before init, because init writes to the text views that initView looks
		// up.
		initView();
		init();
		setListener();
	}
	
	private void initTitleBar(){
		back = (LinearLayout)findViewById(R.id.back_title_back);
		final TextView textView = (TextView)findViewById(R.id.back_title_title);
		textView.setText("安全密码");
	}
	
	private void initView(){
		initTitleBar();
		creter_pd_ll=(LinearLayout) findViewById(R.id.creter_pd_ll);
		edit_pd_ll=(LinearLayout) findViewById(R.id.edit_pd_ll);
		creter_pd_tv=(TextView) findViewById(R.id.creter_pd_tv);
		edit_pd_tv=(TextView) findViewById(R.id.edit_pd_tv);
	}
	
	public void init(){
		if(AppUseStateShareService.getInstance(context).isOpenMyPD()){
			creter_pd_tv.setText("关闭密码");
			// Black versus dark grey is the only visual hint of whether the modify row will react
			// to a click.
			edit_pd_tv.setTextColor(this.getResources().getColor(R.color.black));
		}else{
			creter_pd_tv.setText("打开密码");
			edit_pd_tv.setTextColor(this.getResources().getColor(R.color.darkgrey));
		}
	}
	
	private void setListener(){
		//返回
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//密码相关操作
		creter_pd_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read again at click time, so the mode extra sent to SetPdActivity
				// always matches the stored state rather than the label.
				if(AppUseStateShareService.getInstance(context).isOpenMyPD()){
					Intent intent = new Intent();
					intent.setClass(context,
							SetPdActivity.class);
					intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_CLOSE);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(context,
							SetPdActivity.class);
					intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_NEW);
					startActivity(intent);
				}
			}
		});
		//修改密码
		edit_pd_ll.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// While the lock is off this click does nothing at all, since there is no password
				// to modify.
				if(AppUseStateShareService.getInstance(context).isOpenMyPD()){
					Intent intent = new Intent();
					intent.setClass(context,
							SetPdActivity.class);
					intent.putExtra(SetPdActivity.INTENT_TO_SET_PASSWORD, SetPdActivity.OPRATION_TYPE_MODIFY);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the flag after SetPdActivity finishes, so opening or closing the lock there
		// updates this screen's labels.
		init();
		setListener();
	}
}
