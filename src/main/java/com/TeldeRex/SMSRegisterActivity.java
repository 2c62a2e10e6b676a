/*
 * Runs the last step of SMS registration: the mobile and receipt code arrive as intent extras, and
 * the user types a password and accepts the service terms. On submit, the fields are validated in
 * a fixed order, the button is disabled, and a background task posts the mobile, password, receipt
 * code and a subscribe flag of "1" with the stored session key. On success the UI callback starts
 * a channel-statistics task and saves the returned user data. If the save works, it opens
 * RegisterSecondActivity, closes the login and earlier registration activities by simple name, and
 * finishes. Back navigation either leaves directly through the title arrow or asks for
 * confirmation when the hardware back key is pressed.
 */
package com.TeldeRex;

import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.activities.RegisterSecondActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.IntentToCommonActUtil;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.ChannelStaticAfterRegisterAsyncTask;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.net.UserInfoDataFromService;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

public class SMSRegisterActivity extends UserManageBaseActivity implements
        View.OnClickListener {

    // other activity intent参数
    public static final String INTENT_MOBILE = "mobile";
    public static final String INTENT_RECEIPTCODE = "receiptCode";

    private Context mcontext = null;
    private Intent homeIntent = null;

    // 页面单元数据
    private EditText passwordView;
    private ImageView cb_service;
    private TextView toservice_view;
    private Button registerBtn;

    private String mobile;
    private String receiptCode;

    /**
     * Starts as accepted; the checkbox flips it, and registration is refused with a toast while it
     * is false.
     */
    private boolean acceptservice = true;

    /**
     * 初始化方法
     *
     * @see with super
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onStaticCreate(savedInstanceState, this);
        mcontext = this;
        initView();
        // Read after initView, which is fine because the values are only used once the register
        // button is clicked.
        homeIntent = getIntent();
        mobile = homeIntent.getStringExtra(SMSRegisterActivity.INTENT_MOBILE);
        receiptCode = homeIntent.getStringExtra(INTENT_RECEIPTCODE);
    }

    /** 初始化页面单元 */
    private void initView() {
        View childView = LayoutInflater.from(mcontext).inflate(
                R.layout.afum_sms_register_main, null);
        // add childViw to ParentLayout
        mainlayout.addView(childView);
        mainlayout.setBackgroundResource(R.color.common_layout_bg);

        // setup title
        top_textview.setText(R.string.SMSRegisterActivity_title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.common_navigate_back_btn);
        leftButton.setOnClickListener(this);

        passwordView = (EditText) findViewById(R.id.afum_sms_register_main_txt_pwd);
        cb_service = (ImageView) findViewById(R.id.afum_sms_register_main_checkbox_service);
        toservice_view = (TextView) findViewById(R.id.afum_sms_register_main_txt_toservice);
        registerBtn = (Button) findViewById(R.id.afum_sms_register_main_btn_register);
        registerBtn.setOnClickListener(this);

        // The checkbox state is shown only through the selected flag, which is kept equal to
        // acceptservice on every toggle.
        cb_service.setSelected(acceptservice);
        cb_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptservice = !acceptservice;
                cb_service.setSelected(acceptservice);
            }
        });
    }

    /** 页面单元监听回调 */
    @Override
    public void onClick(View view) {
        // back button
        if (leftButton.equals(view)) {
            FinishActivity();
        }
        // user service
        else if (toservice_view.equals(view)) {
            // Opens the privacy page in the shared browser activity, with the privacy-info string
            // as its title.
            IntentToCommonActUtil.IntentToURLBrowerByTitleAct(SMSRegisterActivity.this,
                    getString(R.string.SMSRegisterActivity_privacy_info),
                    "http://wireless.example/static/public/ad/privacy.html?", null, "");
        }
        // register button
        else if (registerBtn.equals(view)) {
            String password = passwordView.getText().toString().trim();
            // The checks run in order (mobile format, non-empty receipt code, password rule, terms
            // accepted), and only the first failure is reported.
            if (!PatternUtil.getInstance().checkTelPhone2(mobile)) {
                showInfoDialog(mcontext, getString(R.string.telphone_refer_info));
            } else if (TextUtils.isEmpty(receiptCode)) {
                showInfoDialog(mcontext, getString(R.string.SMSRegisterActivity_dialog_content_empty_receiptCode));
            } else if (!PatternUtil.getInstance().checkPassword(password)) {
                showInfoDialog(mcontext,
                        getString(R.string.password_refer_info));
            } else if (!acceptservice) {
                Toast.makeText(mcontext, R.string.SMSRegisterActivity_toast_read_service,
                        Toast.LENGTH_SHORT).show();
            } else {
                SelfAsyncTask task = SubmitUserInfoByReceiptCodeToServiceAsyncTask(registerBtn);
                // The order must match doInBackgroundDeal: mobile, password, receipt code, then
                // the subscribe flag, which is always "1".
                String[] taskstring = new String[4];
                taskstring[0] = mobile;
                taskstring[1] = password;
                taskstring[2] = receiptCode;
                taskstring[3] = "1";
                if (!(task instanceof AsyncTask)) {
                    task.execute(taskstring);
                } else {
                    AsyncTaskInstrumentation.execute((AsyncTask) task, taskstring);
                }
            }
        }
    }

    /**
     * Every info dialog on this screen uses the same title and differs only in its content.
     */
    private void showInfoDialog(Context mcontext, String content) {
        UserManageConstantDialog
                .showInfoDialog(mcontext, getString(R.string.SMSRegisterActivity_dialog_title), content);
    }

    /**
     * 生命周期方法
     *
     * @see with super
     */
    @Override
    protected void onResume() {
        super.onStaticResume(this, null);
    }

    /**
     * 生命周期方法
     *
     * @see with super
     */
    @Override
    protected void onPause() {
        super.onStaticPause(this, null);
    }

    /** 提交注册信息异步任务 */
    private SelfAsyncTask SubmitUserInfoByReceiptCodeToServiceAsyncTask(
            final Button excuteView) {
        // The button is disabled before the task is created, so repeated taps cannot start a
        // second request; onFinishedExecute turns it back on.
        if (excuteView != null) {
            excuteView.setClickable(false);
        }

        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
        SelfAsyncTask.AsyncTaskInterface ati = new SelfAsyncTask.AsyncTaskInterface() {

            // 异步线程处理
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoSharedPreference.getInstance(mcontext).getLocalSessionKey();
                // With no session key, null is returned, and the UI callback reports it as a
                // network error.
                if (sessionkey == null) {
                }
                else {
                    String mobilephone = params[0];
                    String password = params[1];
                    String receiptCode = params[2];
                    String subscribeNews = params[3];

                    UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mcontext);
                    // The last argument is passed as null; the reply string, if any, is parsed
                    // into a BaseObjectVO.
                    String returnData = gdfs.SubmitUserInfoByReceiptCodeToService(sessionkey,
                            mobilephone, password, receiptCode, subscribeNews, null);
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
                // A rejection shows the server reason in the info dialog, but only when a reason
                // is present.
                if (!baseObject.isResultObj()) {
                    if (baseObject.getReason() != null) {
                        showInfoDialog(mcontext, baseObject.getReason());
                    }
                } else {
                    // 数据统计
                    ChannelStaticAfterRegisterAsyncTask mStaticTask = new ChannelStaticAfterRegisterAsyncTask(mcontext);
                    // The statistics task gets an empty argument array and is started before the
                    // user data is saved, so it runs whether or not the save succeeds.
                    String[] staticParams = new String[0];
                    if (!(mStaticTask instanceof AsyncTask)) {
                        mStaticTask.execute(staticParams);
                    } else {
                        AsyncTaskInstrumentation.execute((AsyncTask) mStaticTask, staticParams);
                    }

                    String userData = baseObject.getObj();
                    UserInfoSharedPreference uiu = UserInfoSharedPreference
                            .getInstance(mcontext);
                    // The user data string from the reply is saved to preferences; the next screen
                    // opens only when the save reports success.
                    boolean flag = uiu.SaveUserInfo(userData);
                    if (flag) {
                        Intent intent = new Intent();
                        intent.setClass(SMSRegisterActivity.this, RegisterSecondActivity.class);
                        startActivity(intent);
                        UserManageActTransUtilty
                                .RightPushInTrans(SMSRegisterActivity.this);
                        // 关闭登陆界面
                        CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
                        CloseActivityClass.closeActivityBySimpleName(RegisterActivity.class.getSimpleName());
                        CloseActivityClass.closeActivityBySimpleName(SMSVerifyRegisterActivity.class.getSimpleName());

                        // finish() is called directly, not through FinishActivity, so no result is
                        // set and the left-push transition is skipped.
                        SMSRegisterActivity.this.finish();
                        return;
                    } else {
                        // A failed save leaves the user on this screen with the error toast, and
                        // the button is still re-enabled afterwards.
                        Toast.makeText(mcontext, R.string.operate_error,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFinishedExecute() {
                // Runs when the task reports it has finished, after both success and failure, so
                // the button becomes usable again.
                if (excuteView != null) {
                    excuteView.setClickable(true);
                }
            }
        };
        sat.setAsyncTaskDeal(ati);
        return sat;
    }

    /** 返回上一页 */
    private void FinishActivity() {
        // RESULT_OK is returned even when the user backs out, so the caller cannot tell a cancel
        // from a completion by the result code.
        setResult(RESULT_OK, homeIntent);// -->用户取消操作，直接点击返回
        finish();
        UserManageActTransUtilty.LeftPushInTrans(this);
    }

    /**
     * 系统钩子：按键返回事件
     *
     * @param keyCode
     *            键值
     * @param event
     *            事件
     * @see with super
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity stays open until the dialog's left
        // button confirms; other keys go to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 判断是否继续进行有关操作
            JudgeGoOnDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void JudgeGoOnDialog() {
        // The dialog is shown before its title, text and buttons are set. Only the left-button
        // listener is attached here, and it leaves through FinishActivity.
        BaseDialog dialog = new BaseDialog(mcontext);
        dialog.show();
        dialog.setTitle(getString(R.string.SMSRegisterActivity_dialog_title));
        dialog.setContent(getString(R.string.SMSRegisterActivity_dialog_content));
        dialog.setBtnName(null, getString(R.string.SMSRegisterActivity_dialog_btn_ok),
                getString(R.string.SMSRegisterActivity_dialog_btn_cancel));
        dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {

            @Override
            public void onButtonClick(View arg0) {
                FinishActivity();
            }
        });
    }
}
