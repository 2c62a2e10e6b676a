/*
 * Hosts a React Native user-authentication screen inside a fragment activity. The static go
 * methods put the auth status and reason into the intent, and startActivityForResult launches the
 * screen with request code 103. On creation, getLaunchOptions turns those extras into a nested
 * bundle, together with the user role, the request-header values, the environment and the product
 * name, and hands it to the JS module. The activity forwards its lifecycle, back-press and picture
 * results to the shared ReactInstanceManager.
 */
package com.drarorel.usercenter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.UserSystemEmitterUtil;
import com.drarorel.usercenter.utils.react.ReactInstanceManagerUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.network.HttpUtils;

import java.util.List;

/**
 * 认证相关页面Activity
 */
public class UserAuthenticationActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {

    public static final String USER_AUTH_MODULE_NAME = "XslUserAuthentication";

    public static final boolean IS_DEBUG = false;

    /**
     * Extra keys that go writes and getLaunchOptions reads back, so both sides must keep the same
     * key strings.
     */
    public static final String AUTH_STATUS = "STATUS";
    public static final String AUTH_REASON = "REASON";

    private ReactRootView mRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The manager must exist before startReactApplication runs. The launch options are read
        // from the intent only once, at this point.
        mReactInstanceManager = ReactInstanceManagerUtil.createReactInstanceManager(getApplication(), IS_DEBUG);
        mRootView = new ReactRootView(this);
        mRootView.startReactApplication(mReactInstanceManager, USER_AUTH_MODULE_NAME, getLaunchOptions());
        setContentView(mRootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            // Passing this activity as the back-button handler is what lets JS call
            // invokeDefaultOnBackPressed later.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The root view is unmounted before the manager is destroyed, and both happen before
        // super.onDestroy.
        if (mRootView != null) {
            mRootView.unmountReactApplication();
            mRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            // JS decides first whether to consume the back press. If it does not, it calls
            // invokeDefaultOnBackPressed.
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 认证Activity参数：
     * 环境，用户信息，当前设备信息
     */
    private Bundle getLaunchOptions() {
        Intent intent = getIntent();
        String authStatus = "";
        String userCertifyReason = "";
        // 认证状态和拒绝原因
        if (intent != null) {
            // getStringExtra returns null when an extra is absent, so the empty-string defaults
            // are replaced by null in that case.
            authStatus = intent.getStringExtra(AUTH_STATUS);
            userCertifyReason = intent.getStringExtra(AUTH_REASON);
        }
        // 用户信息
        Bundle roleBundle = new Bundle();
        roleBundle.putInt("roleType", UserSystem.getUserRole(getApplicationContext()));
        roleBundle.putString("authStatus", authStatus);
        roleBundle.putString("userCertifyReason", userCertifyReason);
        // 请求头信息
        Bundle headerBundle = new Bundle();
        headerBundle.putString("xSecurityId", HttpUtils.getSecurityId(getApplicationContext()));
        headerBundle.putString("xUserToken", UserSystem.getUserToken(getApplicationContext()));
        headerBundle.putString("xUserAgent", HttpUtils.getUserAgent(getApplicationContext()));

        Bundle bundle = new Bundle();
        bundle.putBundle("role", roleBundle);
        bundle.putBundle("httpHeader", headerBundle);
        //环境信息：是否生产环境
        bundle.putString("environment", isProduction() ? "PRODUCTION" : "PUBLISH");
        //产品名称：medchart或epocket
        bundle.putString("productName", isMedChart() ? "medchart" : "epocket");
        return bundle;
    }

    /**
     * 判断是否medchart
     */
    private boolean isMedChart() {
        // Any app name other than exactly "epocket", including null, counts as medchart.
        return !"epocket".equals(PackageUtil.getAppName(getApplicationContext()));
    }

    /**
     * 判断是否生产环境
     */
    private static boolean isProduction() {
        // This is a plain substring check, so "qa" anywhere in the URL, even inside the host name,
        // marks the environment as non-production.
        return !PropertyUtils.getUasUrl().contains("qa");
    }

    /**
     * 跳转认证页面
     */
    public static void go(Activity context, Audit audit) {
        // A null status becomes "Unknown", and the message is passed through unchanged.
        String status = audit.getStatus() == null ? "Unknown" : audit.getStatus().toString();
        go(context, status, audit.getMessage());
    }

    /**
     * 跳转认证页面
     */
    public static void go(Activity context, String authStatus, String userCertifyReason) {
        Intent intent = new Intent(context, UserAuthenticationActivity.class);
        // Blank statuses are also normalised to "Unknown". For example, both a null Audit status
        // and " " reach JS as "Unknown".
        intent.putExtra(AUTH_STATUS, StringUtil.isBlank(authStatus) ? "Unknown" : authStatus);
        intent.putExtra(AUTH_REASON, userCertifyReason);
        context.startActivityForResult(intent, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            // Only results for request code 100 that return RESULT_OK forward the "PICTURE_URL"
            // list to the current React context.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                List<String> urls = (List<String>) data.getSerializableExtra("PICTURE_URL");
                UserSystemEmitterUtil.notifyCaptureComplete(mReactInstanceManager.getCurrentReactContext(),urls);
            }
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // This calls super directly rather than onBackPressed, which would hand the press back to
        // React again.
        super.onBackPressed();
    }
}
