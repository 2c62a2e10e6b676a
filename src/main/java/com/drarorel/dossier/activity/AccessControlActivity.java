/*
 * Entry screen for users who are not logged in. It offers sign-up, a try mode that enters
 * MainTabActivity without logging in, and an optional direct jump to login. Callers use the start
 * overloads to pass goLogin and an optional toast text, which judgeLoginState reads once the views
 * exist. A logged-in user is sent on at several points: before setup in loginFinish, for the
 * fromOpenPdActivity extra, and on every onStart. A local broadcast receiver lives from onCreate
 * to onDestroy. When login completes, it updates stored preferences and pushes the user's avatar
 * to a Flutter plugin.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.UserSystemUtil;
import com.idlefish.flutterboost.FlutterBoost;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.utils.XslActivityManager;
import com.obleren.cloudplugin.XSLUserInfoPlugin;

public class AccessControlActivity extends BaseActivity {

    /**
     * Extra key for text shown after the login screen opens. When it is absent, loginToast stays
     * null and no toast is posted.
     */
    private static final String INTENT_LOGIN_TOAST = "loginToast";
    private TextView signUp;
    private TextView tryMode;
    private BroadcastReceiver loginRegisterReceiver;
    private String loginToast;

    /**
     * Same as the three-argument overload without a toast, so opening login shows no message.
     */
    public static void start(Activity activity, boolean goLogin) {
        Intent intent = new Intent(activity, AccessControlActivity.class);
        intent.putExtra("goLogin", goLogin);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, boolean isLogin, String toast) {
        Intent intent = new Intent(activity, AccessControlActivity.class);
        intent.putExtra("goLogin", isLogin);
        intent.putExtra(INTENT_LOGIN_TOAST, toast);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. finish() only requests closing, so the rest of onCreate
        // still sets up views and the receiver for this instance.
        loginFinish();
        super.onCreate(savedInstanceState);
        initViews();
        initListener();
        registerLoginReceiver();
        judgeLoginState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, including a return from login or registration. A session created
        // elsewhere therefore moves straight to MainTabActivity, with fromOpenPdActivity set to
        // -1, and closes this screen.
        if (UserSystemUtil.hasUserLogin()) {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("fromOpenPdActivity", -1);
            startActivity(intent);
            finish();
        }
    }

    private void loginFinish() {
        if (UserSystemUtil.hasUserLogin()) {
            finish();
        }
    }

    private void judgeLoginState() {
        if (getIntent().hasExtra(INTENT_LOGIN_TOAST)) {
            loginToast = getIntent().getStringExtra(INTENT_LOGIN_TOAST);
        }
        // With goLogin set, the login screen opens and the method returns early, skipping the
        // fromOpenPdActivity check. The toast is posted 100 ms later instead of at once.
        if (getIntent().getBooleanExtra("goLogin", false)) {
            UserSystemUtil.goToLoginActivity(this);
            if (!TextUtils.isEmpty(loginToast)) {
                new Handler().postDelayed(() -> ToastWrapper.showText(loginToast, Gravity.CENTER), 100);
            }
            return;
        }

        if (getIntent().hasExtra("fromOpenPdActivity")) {
            if (UserSystemUtil.hasUserLogin()) {
                startActivity(new Intent(AccessControlActivity.this, MainTabActivity.class));
                finish();
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.access_control_activity);
        signUp = findViewById(R.id.access_control_sign_up);
        tryMode = findViewById(R.id.access_control_try_mode);
    }

    private void initListener() {
        signUp.setOnClickListener(v -> {
            UserSystemUtil.goToRegisterActivity(AccessControlActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        tryMode.setOnClickListener(v -> {
            // Flags data for refresh, then opens the main tabs without a login. finish() is not
            // called, so this screen stays underneath.
            MySharedPreferences.setHasRefreshData(true);
            startActivity(new Intent(AccessControlActivity.this, MainTabActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void registerLoginReceiver() {
        // Registered on the application-wide LocalBroadcastManager. onDestroy must unregister from
        // that same instance, or the inner receiver keeps holding this activity.
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xsl.usercenter.login.DONE");
        LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                .registerReceiver(loginRegisterReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginRegisterReceiver != null) {
            LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance())
                    .unregisterReceiver(loginRegisterReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity tracked by XslActivityManager and then this one, instead of
        // going to an earlier screen.
        XslActivityManager.getInstance().finishActivityAll();
        finish();
    }

    class LoginRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Runs after login completes. It clears the show-privacy flag, copies the
            // last-modified value into if-modified-since, and sends the current user header to the
            // Flutter plugin.
            MySharedPreferences.setShowPrivacy(false);
            MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
            XSLUserInfoPlugin plugin =
                    (XSLUserInfoPlugin) FlutterBoost.instance().getEngine().getPlugins()
                    .get(XSLUserInfoPlugin.class);
            //更新用户头像
            plugin.invokeMethod("updateUserHeader", UserSystemUtil.getUserHeader(true), null);
        }
    }

}
