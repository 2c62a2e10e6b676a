/*
 * Lets the user create, change or remove a four-character app password kept in
 * AppUseStateShareService. init picks the mode from the intent extra. It defaults to removal when
 * a password is already on and to creation otherwise, and shows only the fields that mode needs.
 * The confirm handler checks the visible fields for that mode, then writes the on flag and the
 * stored value and closes the screen. Any failed check shows a toast and keeps the screen open.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 
 * 设置密码界面，三种进入方式：新建、修改、删除
 */
public class SetPdActivity extends BaseActivity {
	private TopBarView topBar;// 顶部条

	private EditText old_pd_et;// 旧密码
	private EditText new_pd_et;// 新密码
	private EditText quit_pd_et;// 新密码再次输入，确认

	private Context context;
	private Button confirmBtn;
	private int type;
	/**
	 * Mode codes read from the extra keyed by INTENT_TO_SET_PASSWORD. Any other value leaves all
	 * fields hidden, and confirm then only tracks the click.
	 */
	public static int OPRATION_TYPE_NEW = 1;
	public static int OPRATION_TYPE_MODIFY = 2;
	public static int OPRATION_TYPE_CLOSE = 3;
	public static String INTENT_TO_SET_PASSWORD = "operation_type";//传入界面的type类型关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpd);
		context = this;
		// initView must run before init, which sets titles and visibility on the found views;
		// setListener comes last.
		initView();
		init();
		setListener();
	}

	/**
	 * 加载界面
	 */
	private void initView() {
		topBar = (TopBarView) findViewById(R.id.topbar);
		old_pd_et = (EditText) findViewById(R.id.old_pd_et);
		new_pd_et = (EditText) findViewById(R.id.new_pd_et);
		quit_pd_et = (EditText) findViewById(R.id.quit_pd_et);
		confirmBtn = (Button) findViewById(R.id.pdate_password_submit);
	}

	public void init() {
		// All fields start hidden; each mode below reveals only the ones it reads.
		old_pd_et.setVisibility(View.GONE);
		new_pd_et.setVisibility(View.GONE);
		quit_pd_et.setVisibility(View.GONE);

		int defaultType = AppUseStateShareService.getInstance().isOpenMyPD() ? OPRATION_TYPE_CLOSE : OPRATION_TYPE_NEW;

		type = getIntent().getIntExtra(INTENT_TO_SET_PASSWORD, defaultType);
		if (OPRATION_TYPE_MODIFY == type) {// 修改密码
			topBar.setTitle(getString(R.string.common_update_pwd));
			old_pd_et.setVisibility(View.VISIBLE);
			new_pd_et.setVisibility(View.VISIBLE);
			quit_pd_et.setVisibility(View.VISIBLE);
		}
		if (OPRATION_TYPE_NEW == type) {// 新增密码
			topBar.setTitle(getString(R.string.common_new_pwd));
			new_pd_et.setVisibility(View.VISIBLE);
			quit_pd_et.setVisibility(View.VISIBLE);
			new_pd_et.setHint(getString(R.string.common_input_pwd_4));
			quit_pd_et.setHint(getString(R.string.common_ensure_pwd_4));
		}
		if (OPRATION_TYPE_CLOSE == type) {// 删除密码
			topBar.setTitle(getString(R.string.common_del_pwd));
			// Removal asks only for the current password, entered in the confirm field.
			quit_pd_et.setVisibility(View.VISIBLE);
			quit_pd_et.setHint(getString(R.string.common_ensure_pwd_4));
		}

	}

	private void setListener() {
		// ---------------顶部条更改

		topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

			@Override
			public void rightClick() {
			}

			@Override
			public void leftClick() {
				finish();
			}
		});
		// ---------------所有确认的情况
		confirmBtn.setOnClickListener(v -> {
            // Creation requires exactly 4 characters after trimming and a matching confirm entry.
            // Example: "12345" fails length, and "1234" with "1235" fails the match.
            if (OPRATION_TYPE_NEW == type) {
                if (new_pd_et.getText().toString().trim().length() != 4) {
                    ToastWrapper.showText(context
                            .getString(R.string.common_pwd_not_4));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!quit_pd_et.getText().toString().trim()
                        .equals(new_pd_et.getText().toString().trim())) {
                    ToastWrapper.showText(context
                            .getString(R.string.common_confirm_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The on flag and the stored value are written together; removal writes false and
                // an empty value.
                AppUseStateShareService.getInstance().setOpenMyPD(true);
                AppUseStateShareService
                        .getInstance()
                        .setMyPDedit(new_pd_et.getText().toString().trim());
                ToastWrapper.showText(context
                        .getString(R.string.common_operation_success));
                finish();
            }
            if (OPRATION_TYPE_CLOSE == type) {
                // Compares the confirm field with the stored password and empties the field on
                // mismatch so it can be re-entered.
                if (!quit_pd_et.getText().toString().trim()
                        .equals(AppUseStateShareService.getInstance().getMyPD())) {
                    ToastWrapper.showText(R.string.common_old_pwd_error);
                    quit_pd_et.setText("");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AppUseStateShareService.getInstance().setOpenMyPD(false);
                AppUseStateShareService.getInstance().setMyPDedit("");
                ToastWrapper.showText(context
                        .getString(R.string.common_operation_success));
                finish();
            }
            if (OPRATION_TYPE_MODIFY == type) {

                // The old password must match the stored one before the same length and match
                // rules as creation are applied.
                if (!old_pd_et
                        .getText()
                        .toString()
                        .trim()
                        .equals(AppUseStateShareService.getInstance().getMyPD())) {
                    ToastWrapper.showText(context
                            .getString(R.string.common_old_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (new_pd_et.getText().toString().trim().length() != 4) {
                    ToastWrapper.showText(context
                            .getString(R.string.common_pwd_not_4));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!quit_pd_et.getText().toString().trim()
                        .equals(new_pd_et.getText().toString().trim())) {
                    ToastWrapper.showText(context
                            .getString(R.string.common_confirm_pwd_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                AppUseStateShareService.getInstance().setOpenMyPD(true);
                AppUseStateShareService
                        .getInstance()
                        .setMyPDedit(new_pd_et.getText().toString().trim());
                ToastWrapper.showText(context
                        .getString(R.string.user_center_update_password_success));
                finish();

            }
            // Reached after any successful branch, since finish() does not leave the lambda, so a
            // success is tracked once here.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

	}

}
