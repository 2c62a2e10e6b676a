/*
 * Reports the user's login state to JavaScript, both on request through promises and as pushed
 * events. The constructor registers local broadcast receivers for the login-done and logout-done
 * actions, and each broadcast becomes an XSLUserLoginStatusListener event carrying an isLogin
 * flag. The receivers stay registered until the catalyst instance is destroyed, when both are
 * unregistered.
 */
package com.obleren.kit.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.obleren.base.utils.UserCenterUtil;

import javax.annotation.Nullable;

public class XSLRNUserStatusModule extends ReactContextBaseJavaModule {
    /**
     * LocalBroadcastManager delivers only broadcasts sent through it within this process, so these
     * actions are heard only when they are sent that way.
     */
    private static final String ACTION_LOGIN = "xsl.usercenter.login.DONE";
    private static final String ACTION_LOGOUT = "xsl.usercenter.logout.DONE";
    private static final String EVENT_NAME = "XSLUserLoginStatusListener";

    private ReactApplicationContext context;
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver logoutReceiver;

    public XSLRNUserStatusModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter loginFilter = new IntentFilter(ACTION_LOGIN);
        IntentFilter logoutFilter = new IntentFilter(ACTION_LOGOUT);


        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The analytics helper is called before the event is emitted. The Context
                // parameter shadows the field here, but sendEvent still uses the module's React
                // context.
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                notifyLoginStatusChange(true);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, loginFilter);

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                notifyLoginStatusChange(false);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(logoutReceiver, logoutFilter);

    }

    /**
     * JavaScript listeners on XSLUserLoginStatusListener receive a map such as {isLogin: true}
     * after a login broadcast.
     */
    private void notifyLoginStatusChange(boolean isLogin){
        WritableMap eventData = Arguments.createMap();
        eventData.putBoolean("isLogin", isLogin);
        sendEvent(EVENT_NAME, eventData);
    }

    @ReactMethod
    public void getUserId(Promise promise) {
        // Resolves with the raw id from the user center, including 0 or -1, which isLogin treats
        // as logged out.
        promise.resolve(UserCenterUtil.getUserId(context));
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        // Ids 0 and -1 mean no user, so id 42 resolves true while 0 or -1 resolves false.
        int id = UserCenterUtil.getUserId(context);
        promise.resolve(
                !(id == 0 || id == -1)
        );
    }

    private void sendEvent(String eventName, @Nullable WritableMap params) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The null checks cover a receiver that was never assigned, and unregistering stops
        // broadcasts from reaching a module whose React instance is gone.
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loginReceiver);
        }

        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public String getName() {
        return "XSLRNUserStatusPlugin";
    }
}
