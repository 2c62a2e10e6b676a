/*
 * Lets the user set a new password for the mobile number passed in through the launching intent.
 * The number is read into Mobile on each resume, and the submit button checks the typed password
 * locally before starting a background task. That task sends the session key, mobile and new
 * password to the user service and turns the reply into a BaseObjectVO. The task's UI callback
 * then shows a toast, and on success leaves the screen through FinishActivity, which returns
 * RESULT_OK with the original intent.
 */
package com.TeldeRex;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * 找回密码
 */
public class ResetPasswordActivity extends UserManageBaseActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the task callbacks use it for preferences, service access
     * and toasts.
     */
    private Context mcontext = null;
    /**
     * The launching intent, kept so FinishActivity can hand it back unchanged with RESULT_OK.
     */
    private Intent homeIntent = null;
    private PatternUtil pu = null;

    // 页面单元数据
    private EditText newPwd;
    private Button submitBtn;

    /**
     * Refilled from the "Mobile" extra on every onResume, so it is set before submit can be
     * tapped; if the extra is absent it stays null and is sent as null, since no format check is
     * made here.
     */
    private String Mobile = null;

    /**
     * 初始化方法
     *
     * @see with super
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before initView, which relies on the inherited mainlayout, top_textview and
        // leftButton.
        super.onStaticCreate(savedInstanceState, this);
        mcontext = this;
        pu = PatternUtil.getInstance();
        homeIntent = getIntent();
        initView();
    }

    /** 初始化页面单元 */
    private void initView() {
        // Inflated with no parent and then added into the inherited mainlayout, so the page
        // content sits inside the shared base layout.
        View childView = LayoutInflater.from(mcontext).inflate(
                R.layout.afum_resetpwd_main, null);
        // add childViw to ParentLayout
        mainlayout.addView(childView);
        mainlayout.setBackgroundResource(R.color.common_layout_bg);

        // title
        top_textview.setText(R.string.ResetPasswordActivity_title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.common_navigate_back_btn);
        leftButton.setOnClickListener(this);

        // layout
        newPwd = (EditText) findViewById(R.id.resetpwd_main_newpwd_edt);
        submitBtn = (Button) findViewById(R.id.resetpwd_main_ok_btn);
        submitBtn.setOnClickListener(this);

    }

    /** 页面单元监听回调 */
    @Override
    public void onClick(View view) {
        if (leftButton.equals(view)) {
            UMStaticEventUnility.onEvent(mcontext,
                    this.getString(R.string.ResetPasswordActivity_statistic_module),
                    this.getString(R.string.ResetPasswordActivity_btn_back));
            // The back arrow logs its statistics event first and then returns RESULT_OK like every
            // exit from this screen.
            FinishActivity();
        } else if (submitBtn.equals(view)) {
            UMStaticEventUnility.onEvent(mcontext,
                    this.getString(R.string.ResetPasswordActivity_statistic_module),
                    this.getString(R.string.ResetPasswordActivity_btn_submit));
            String newPwdStr = newPwd.getText().toString().trim();
            // A password that fails the shared rule only brings up the hint dialog, and no request
            // is started.
            if (!pu.checkPassword(newPwdStr)) {
                showAlert(mcontext, getString(R.string.ResetPasswordActivity_dialog_title),
                        getString(R.string.password_refer_info));
            } else {
                SelfAsyncTask task = ResetPasswordAsyncTask();
                // The order here must match doInBackgroundDeal: index 0 is the mobile and index 1
                // is the new password.
                String[] taskstring = new String[2];
                taskstring[0] = Mobile;
                taskstring[1] = newPwdStr;
                // If the task is an AsyncTask it is started through the instrumentation helper;
                // otherwise its own execute is called.
                if (!(task instanceof AsyncTask)) {
                    task.execute(taskstring);
                } else {
                    AsyncTaskInstrumentation.execute((AsyncTask) task, taskstring);
                }
            }
        }
    }

    /**
     * @see with super
     */
    @Override
    protected void onResume() {
        super.onStaticResume(this, null);
        Intent intent = getIntent();
        Mobile = intent.getStringExtra("Mobile");
    }

    /**
     * @see with super
     */
    @Override
    protected void onPause() {
        super.onStaticPause(this, null);
    }

    /** 重置密码异步任务 */
    private SelfAsyncTask ResetPasswordAsyncTask() {

        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext,true);
        SelfAsyncTask.AsyncTaskInterface ati = new SelfAsyncTask.AsyncTaskInterface() {

            // 异步线程处理
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoSharedPreference.getInstance(mcontext)
                        .getLocalSessionKey();
                // With no stored session key nothing is sent and null is returned, so the UI
                // callback shows the same network-error toast as a failed request.
                if (sessionkey == null) {

                } else {
                    String mobile = params[0];
                    String newPassWord = params[1];

                    UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
                    String returnData = gdfs.FindPasswordByMobileFromServcice(sessionkey, mobile,
                            newPassWord);
                    // A null reply also leaves baseObject null; only a non-null reply is parsed.
                    if (returnData != null) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                    }
                }
                return baseObject;
            }

            // UI线程处理
            @Override
            public void onPostExecuteDeal(BaseObjectVO baseObject) {
                if (baseObject == null) {
                    Toast.makeText(mcontext, R.string.net_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A rejected request shows the server reason only when one is given; otherwise
                // nothing is shown and the user stays on the page.
                if (!baseObject.isResultObj()) {
                    if (baseObject.getReason() != null) {
                        Toast.makeText(mcontext, baseObject.getReason(), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(mcontext, R.string.ResetPasswordActivity_update_success,
                            Toast.LENGTH_SHORT).show();
                    // Success closes the screen right after the toast, using the same exit path as
                    // the back arrow.
                    FinishActivity();
                }
            }

            @Override
            public void onFinishedExecute() {

            }
        };

        sat.setAsyncTaskDeal(ati);
        return sat;
    }

    private void showAlert(Context context, String title, String content) {
        UserManageConstantDialog.showInfoDialog(context, title, content);
    }

    /** 返回上一页 */
    private void FinishActivity() {
        // The result is set before finish() so the caller receives it, and the slide transition
        // runs after the finish call.
        setResult(RESULT_OK, homeIntent);
        finish();
        UserManageActTransUtilty.LeftPushInTrans(this);
    }

}
