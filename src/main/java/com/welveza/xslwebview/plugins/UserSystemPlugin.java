/*
 * Bridges the page and the user account module in both directions. The JS actions revenue and
 * identityAuth open the matching screen, but only for a logged-in user whose status check passes.
 * notifyUserStatusChanged broadcasts the login state locally, and each live instance then calls
 * initCookies and the page's onChangeLogin with isLogin.
 */
package com.welveza.xslwebview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转到个人中心,
 * revenue: 收益
 * identityAuth: 认证
 */
public class UserSystemPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLUserSystemPlugin";
    private static final String ACTION = "xsl.webview.login.status.changed";

    private static final String REVENUE = "revenue";
    private static final String IDENTITYAUTH = "identityAuth";
    private static final String HAS_LOGIN = "hasLogin";

    private final BroadcastReceiver receiver;

    public UserSystemPlugin(XSLWebViewInterface engine) {
        super(engine);
        IntentFilter intentFilter = new IntentFilter(ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
                // A broadcast without the extra counts as logged out.
                boolean hasLogin = intent.getBooleanExtra(HAS_LOGIN,false);
                JSONObject object = new JSONObject();
                try {
                    object.put("isLogin", hasLogin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                coreWebView.initCookies();
                engine.callJsMethod("onChangeLogin",object.toString());
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void exec(String callbackId, String action, String params) {
        // Login is checked before the action name, so for a signed-out user even an unknown action
        // shows the login dialog instead of reporting a missing function. No reply goes to the
        // callback.
        if (!UserSystem.hasUserLogin(activity)) {
            new UserCenterDialog().showLoginDialog(activity);
            return;
        }
        // A failed status check returns without answering the callback.
        if (!UserSystem.checkUserStatus(activity)) return;

        switch (action) {
            case REVENUE:
                // Successful navigation also sends no reply to the callback.
                UserSystem.goToRevenue(activity);
                break;
            case IDENTITYAUTH:
                UserSystem.goToIdentityAuthActivity(activity);
                break;
            default:
                reportFunctionNotExists(callbackId);
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    @Override
    public void destroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        super.destroy();
    }

    /**
     * The local broadcast manager delivers this asynchronously on the main thread.
     */
    public static void notifyUserStatusChanged(Context context,boolean hasLogin) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(HAS_LOGIN,hasLogin);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
