/*
 * Collects an account and password, checks that neither is empty, and runs an asynchronous login
 * that first obtains a session key, either stored locally or fetched with the
 * SessionKeyBuildInfoVO passed in the intent. On success it saves the user info and the account,
 * notifies listeners and finishes; it may first open a mobile-binding screen. When the server
 * returns a suggestion instead, the account format decides whether a mobile or an email activation
 * screen opens. onResume reads sessionKeyInfo and an optional LoginBroadcastReceiver from the
 * intent, and the async task later uses both. The receiver is registered in onResume and
 * unregistered in onPause.
 */
package com.TeldeRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.Dialog.AbsBaseDialog;
import com.AlvaTor.Dialog.BaseDialog;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Authority.UserRoleAuthority;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.AccountShare;
import com.TeldeRex.Util.IntentToUserManageActUtil;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
import com.TeldeRex.net.UserInfoDataFromService;

public class LoginActivity extends UserManageBaseActivity implements View.OnClickListener {

    private Context mContext = null;
    private EditText txtUsername, txtPassword;
    private Button btnLogin;
    private TextView btnRegiste, forgetPwd_view;

    private Intent homeIntent;
    private SessionKeyBuildInfoVO sessionKeyInfo;

    /**
     * Intent extra key for an account to prefill; onResume prefers it over the stored account.
     */
    public static final String LOGIN_ACCOUNT = "loginAccount";
    private LoginBroadcastReceiver loginBroadcaseReceiver = null;

    private String _username, _password;

    /**
     * Action of the local broadcast sent after a successful login, carrying IS_LOGIN set to true.
     */
    public static String LOGIN_REGISTER_ACTION = "com.TeldeRex.loginRegister";
    public static final String IS_LOGIN = "isLogin";

    protected void onCreate(Bundle savedInstanceState) {
        super.onStaticCreate(savedInstanceState, this);
        mContext = this;
        initView();
    }

    private void initView() {
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.afum_login_main,
                null);
        mainlayout.addView(mainView);
        mainlayout.setBackgroundResource(R.color.common_layout_bg);
        top_textview.setText(R.string.LoginActivity_title);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.common_navigate_back_btn);
        leftButton.setOnClickListener(this);

        leftButton.setVisibility(View.GONE);
        // The left slot of the navigation bar shows a text label instead of the back image, and
        // tapping it goes through showCancelDialog.
        TextView cancelTextView = new TextView(this);
        cancelTextView.setText("取消");
        cancelTextView.setTextSize(18);
        cancelTextView.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The 15dp margin is converted to pixels; for example, at density 2.0 it is 15 * 2.0 + 0.5
        // = 30.5, which truncates to 30.
        layoutParams.setMargins(dip2px(mContext, 15), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        navigationBarLayout.addView(cancelTextView, layoutParams);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        txtUsername = (EditText) findViewById(R.id.login_main_username_edt);
        txtPassword = (EditText) findViewById(R.id.login_main_pwd_edt);
        btnLogin = (Button) findViewById(R.id.login_main_login_btn);
        btnRegiste = (TextView) findViewById(R.id.login_main_registe_btn);
        forgetPwd_view = (TextView) findViewById(R.id.login_main_forgetpwd_btn);

        txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDo = false;

                // Pressing Done on the keyboard for the password field starts the same login as
                // the button. The listener returns true only for Done, so other editor actions
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    LoginActivity.this.onLoginEvent();
                    isDo = true;
                }
                return isDo;
            }
        });

        btnLogin.setOnClickListener(this);
        btnRegiste.setOnClickListener(this);
        forgetPwd_view.setOnClickListener(this);

    }

    private void showCancelDialog() {
        // A confirmation dialog appears only when either field holds non-blank text, and its
        // confirm button finishes with a result and a transition. With both fields blank the
        // activity just calls finish(), without setResult or a transition.
        if (checkInput()) {
            BaseDialog dialog = new BaseDialog(mContext);
            dialog.show();
            dialog.setTitle(getString(R.string.UserInfoManagerActivity_dialog_title));
            dialog.setContent("是否放弃登录？");
            dialog.setBtnName(null,
                    getString(R.string.UserInfoManagerActivity_dialog_btn_ok),
                    getString(R.string.UserInfoManagerActivity_dialog_btn_cancel));
            dialog.setDialogLeftBtnOnClickListener(new AbsBaseDialog.DialogLeftBtnOnClickListener() {
                @Override
                public void onButtonClick(View arg0) {
                    FinishActivity();
                }
            });
        } else {
            finish();
        }
    }

    private boolean checkInput() {
        // Returns false only when both fields are blank; a username of "  " with an empty password
        // counts as no input.
        if (isBlank(txtUsername.getText().toString())
                && isBlank(txtPassword.getText().toString())) {
            return false;
        }
        return true;
    }

    private boolean isBlank(String str) {
        // Whitespace-only text counts as blank because of the trim.
        return (str == null || str.trim().length() <= 0) ? true : false;
    }

    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so adding 0.5 rounds positive values to the nearest pixel.
        return (int) (dipValue * scale + 0.5f);
    }

    private void editTextRequestFocus(EditText editText) {
        // The view is made focusable both normally and in touch mode before requestFocus, so the
        // request can take effect.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onStaticResume(this, null);
        // This runs on every resume. The username is prefilled only while its field is empty, so
        // text already typed is not overwritten; the intent extra wins over the account stored by
        // AccountShare.
        homeIntent = getIntent();
        // If there have login account, set it.
        if (txtUsername.getText().toString().trim().length() == 0) {
            if (homeIntent.hasExtra(LOGIN_ACCOUNT)) {
                String account = homeIntent.getStringExtra(LOGIN_ACCOUNT);
                txtUsername.setText(account);
            } else {
                txtUsername.setText(AccountShare.getInstance(mContext).getAccount());
            }
        }
        // Focus goes to the password field whenever a username is already present, so a returning
        // user can type the password directly.
        if (TextUtils.isEmpty(txtUsername.getText().toString())) {
            editTextRequestFocus(txtUsername);
        } else {
            editTextRequestFocus(txtPassword);
        }

        // Needed later to fetch a session key when none is stored locally, and passed on to the
        // register screen.
        if (homeIntent.hasExtra("sessionKeyInfo")) {
            sessionKeyInfo = (SessionKeyBuildInfoVO) homeIntent
                    .getSerializableExtra("sessionKeyInfo");
        }

        // For Medclips broadcase receiver
        if (homeIntent.hasExtra("loginBroadCaseReceiver")) {
            // Registered on each resume and unregistered in onPause under the same non-null
            // condition, so the two calls stay paired across resume and pause cycles.
            loginBroadcaseReceiver = (LoginBroadcastReceiver) homeIntent
                    .getSerializableExtra("loginBroadCaseReceiver");
            if (loginBroadcaseReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(LoginBroadcastReceiver.LoginBroadCast_Action);
                registerReceiver(loginBroadcaseReceiver, filter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (leftButton.equals(v)) {
            UMStaticEventUnility.onEvent(mContext,
                    getString(R.string.LoginActivity_statistic_module),
                    getString(R.string.LoginActivity_btn_back));
            FinishActivity();
        } else if (btnLogin.equals(v)) {
            onLoginEvent();
        } else if (btnRegiste.equals(v)) {
            UMStaticEventUnility.onEvent(mContext,
                    getString(R.string.LoginActivity_statistic_module),
                    getString(R.string.LoginActivity_btn_register));
            // The register screen receives the same sessionKeyInfo this activity was given.
            IntentToUserManageActUtil.IntentToRegisterAct(this, sessionKeyInfo);
            UserManageActTransUtilty.RightPushInTrans(this);
        } else if (forgetPwd_view.equals(v)) {
            UMStaticEventUnility.onEvent(mContext,
                    getString(R.string.LoginActivity_statistic_module),
                    getString(R.string.LoginActivity_btn_forgetpwd));
            _username = txtUsername.getText().toString();
            Intent intent = new Intent();
            intent.setClass(mContext, FindPwdActivity.class);
            // The current username text goes to FindPwdActivity, which uses it to pick the email
            // or mobile tab.
            intent.putExtra(FindPwdActivity.INTENT_ACCOUNT, _username);
            mContext.startActivity(intent);
            UserManageActTransUtilty.RightPushInTrans(this);
        }
    }

    private void onLoginEvent() {
        UMStaticEventUnility.onEvent(mContext,
                getString(R.string.LoginActivity_statistic_module),
                getString(R.string.LoginActivity_btn_login));
        _username = txtUsername.getText().toString();
        _password = txtPassword.getText().toString();
        // The username is checked before the password, and the first empty field gets focus and an
        // alert. The checks do not trim, so a value of spaces passes through to the server.
        if (TextUtils.isEmpty(_username)) {
            editTextRequestFocus(txtUsername);
            showAlert(mContext,
                    getString(R.string.LoginActivity_dialog_title),
                    getString(R.string.username_refer_info));
        } else if (TextUtils.isEmpty(_password)) {
            editTextRequestFocus(txtPassword);
            showAlert(mContext,
                    getString(R.string.LoginActivity_dialog_title),
                    getString(R.string.password_refer_info));
        } else {
            SelfAsyncTask loginAT = LoginAsyncTask(btnLogin, _username, _password);
            loginAT.execute();
        }
    }

    private void showAlert(Context context, String title, String message) {
        UserManageConstantDialog.showInfoDialog(context, title, message);
    }

    /**
     * The login button is disabled here and enabled again in onFinishedExecute, so a second tap
     * cannot start a parallel login. The background step returns null when no session key can be
     * obtained or the server returns nothing, and onPostExecuteDeal turns null into the
     * network-error toast.
     */
    private SelfAsyncTask LoginAsyncTask(Button excuteView, final String userName,
                                         final String passWord) {
        if (excuteView != null) {
            excuteView.setClickable(false);
        }
        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mContext, true);
        sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {
            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;
                String sessionkey = UserInfoSharedPreference.getInstance(mContext)
                        .getLocalSessionKey();
                // A network fetch happens only when no session key is stored and sessionKeyInfo
                // was supplied. The response is turned into a key with the AES key carried in
                // sessionKeyInfo.
                if (sessionkey == null && sessionKeyInfo != null) {
                    String deviceInfo = new SessionKeyUtil().sessionkeyNeedInfo(mContext,
                            sessionKeyInfo);
                    String sessionkeyData = UserInfoDataFromService.getInstance(mContext)
                            .getSessionKeyFromService(null, deviceInfo,
                                    sessionKeyInfo.getAppVersionName());
                    if (sessionkeyData != null) {
                        sessionkey = new SessionKeyUtil().getsessionKeyFromData(
                                sessionkeyData, sessionKeyInfo.getAesKey());
                    }
                }
                if (sessionkey != null) {
                    UserInfoDataFromService gdfs = UserInfoDataFromService.getInstance(mContext);
                    String returnData = gdfs.NewLoginV2FromService(sessionkey, userName,
                            passWord);
                    if (returnData != null) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                    }
                }
                return baseObject;
            }

            @Override
            public void onPostExecuteDeal(BaseObjectVO baseObject) {
                if (baseObject == null) {
                    Toast.makeText(mContext, R.string.net_exception, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (baseObject.isResultObj()) {
                        UserInfoSharedPreference uiu = UserInfoSharedPreference
                                .getInstance(mContext);
                        UserInfoVO userInfo = uiu.JSONToUserInfoVO(baseObject.getObj());
                        // Success requires the parsed user info to be saved and
                        // AfterUserInfoChanged to return true; any failure along this path shows
                        // the operate_error toast instead.
                        if (userInfo != null && uiu.saveUserInfo(userInfo)) {
                            AccountShare.getInstance(mContext).setAccount(userName);
                            boolean isSuccess = AfterUserInfoChanged(userInfo.getId(),
                                    uiu.getUserName());
                            if (isSuccess) {
                                // The global broadcast goes out only when a receiver was passed in
                                // the intent.
                                if (loginBroadcaseReceiver != null) {
                                    Intent lbIntent = new Intent();
                                    lbIntent.setAction(LoginBroadcastReceiver.LoginBroadCast_Action);
                                    sendBroadcast(lbIntent);
                                }
                                // The mobile-binding screen opens only when the role check passes
                                // and the mobile is unverified or missing; finish() and the local
                                // broadcast follow either way.
                                if (new LoginUserRoleAuthority().JudgeUserRole(mContext)
                                        && (!userInfo.isAuthenticatemobile() || TextUtils
                                        .isEmpty(userInfo.getMobile()))) {
                                    IntentToUserManageActUtil.IntentToTieMobileActivity(
                                            LoginActivity.this, userInfo, passWord);
                                    UserManageActTransUtilty.RightPushInTrans(LoginActivity.this);
                                }
                                finish();
                                Intent intent = new Intent(LOGIN_REGISTER_ACTION);
                                intent.putExtra(IS_LOGIN, true);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                        intent);
                            } else {
                                Toast.makeText(mContext, R.string.operate_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, R.string.operate_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 若接口返回resultObj:false，说明此行为系统对用户准备执行的操作提出的建议
                        // 但Reason不是直接返回(给Reason窜上各种提示字符)，而是让JSON直接解析，处理具体哪种情况
                        UserInfoSharedPreference uiu = UserInfoSharedPreference
                                .getInstance(mContext);
                        UserInfoVO userInfo = uiu.JSONToUserInfoVO(baseObject.getObj());
                        // A user object with a response field is routed by account type and keeps
                        // the typed password for the next screen. Otherwise the server's reason,
                        // if any, is shown as a toast.
                        if (userInfo != null && userInfo.getRespon() != null) {
                            userInfo.setUserpassword(passWord);
                            CheckAccountType(userName, userInfo, baseObject.getReason());
                        } else if (baseObject.getReason() != null) {
                            Toast.makeText(mContext, baseObject.getReason(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFinishedExecute() {
                if (excuteView != null) {
                    excuteView.setClickable(true);
                }
            }
        });
        return sat;
    }

    /**
     * A phone-pattern account is checked before an email-pattern one, and each opens its
     * activation screen only when that contact is unverified but present. An account that matches
     * neither pattern, or is already verified, opens nothing and shows no message.
     */
    private void CheckAccountType(String userName, UserInfoVO userInfo, String referInfo) {
        if (PatternUtil.getInstance().checkTelPhone(userName)) {
            if (!userInfo.isAuthenticatemobile() && !TextUtils.isEmpty(userInfo.getMobile())) {
                // 验证
                IntentToUserManageActUtil.IntentToActiveMobileByLoginAct(this, userInfo,
                        referInfo);
                UserManageActTransUtilty.RightPushInTrans(this);
            }
        } else if (PatternUtil.getInstance().checkEmail(userName)) {
            if (!userInfo.isAuthenticateemail() && !TextUtils.isEmpty(userInfo.getEmail())) {
                // 验证
                IntentToUserManageActUtil.IntentToActiveEmailAct(this, userInfo, referInfo);
                UserManageActTransUtilty.RightPushInTrans(this);
            }
        }
    }

    /**
     * Hooks for the role check in the login success path. The not-logged-in hook does nothing, and
     * each other hook opens its follow-up screen with a right-push transition.
     */
    class LoginUserRoleAuthority extends UserRoleAuthority {
        @Override
        protected void unLoginStateShow(Context mcontext) {
        }

        @Override
        protected void unActivedStateShow(Context mcontext) {
            IntentToUserManageActUtil.IntentToUserVerifyAct(LoginActivity.this);
            UserManageActTransUtilty.RightPushInTrans(LoginActivity.this);
        }

        @Override
        protected void unCompletedStateShow(Context mcontext) {
            IntentToUserManageActUtil.IntentToRegisterSecondAct(LoginActivity.this);
            UserManageActTransUtilty.RightPushInTrans(LoginActivity.this);
        }

        @Override
        protected void unSettingStateShow(Context mcontext) {
            IntentToUserManageActUtil.IntentToRegisterForthAct(LoginActivity.this);
            UserManageActTransUtilty.RightPushInTrans(LoginActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onStaticPause(this, null);
        // Same condition as the registration in onResume, so an activity started without the
        // receiver extra skips unregistering.
        if (loginBroadcaseReceiver != null) {
            unregisterReceiver(loginBroadcaseReceiver);
        }
    }

    private void FinishActivity() {
        // homeIntent is set in onResume, so this returns the intent that launched the activity.
        setResult(Activity.RESULT_OK, homeIntent);
        finish();
        UserManageActTransUtilty.LeftPushInTrans(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event finishes, so holding the back key does not trigger
        // FinishActivity again for repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            FinishActivity();
        }
        return false;
    }
}
