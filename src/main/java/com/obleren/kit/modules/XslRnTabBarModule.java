/*
 * Lets React Native change the native tab bar by sending in-app broadcasts. toggleBadge sends
 * ACTION_TOGGLE_BADGE with the tab index and number, and toggleTabBar sends ACTION_TOGGLE_TAB_BAR
 * with a shouldShow flag. Receivers registered for these action strings read the extras under the
 * KEY_ constants.
 */
package com.obleren.kit.modules;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class XslRnTabBarModule extends ReactContextBaseJavaModule {

    /**
     * 广播
     */
    public static final String ACTION_TOGGLE_BADGE = "xsl.rn.kit.XslRnTabBarModule.toggleBadge";
    /**
     * 切换的 index
     */
    public static final String KEY_ITEM_INDEX = "itemIndex";
    /**
     * 数字
     */
    public static final String KEY_NUMBER = "number";

    /**
     * 广播
     */
    public static final String ACTION_TOGGLE_TAB_BAR = "xsl.rn.kit.XslRnTabBarModule.toggleTabBar";

    /**
     * boolean
     */
    public static final String KEY_SHOULD_SHOW = "shouldShow";

    //构造函数
    public XslRnTabBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void toggleBadge(int index, int number) {
        // Without a current activity nothing is sent, and since there is no promise the caller
        // gets no signal.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TOGGLE_BADGE);
        intent.putExtra(KEY_ITEM_INDEX, index);
        intent.putExtra(KEY_NUMBER, number);
        // LocalBroadcastManager delivers only to receivers registered with it inside this app's
        // process.
        LocalBroadcastManager.getInstance(currentActivity.getApplicationContext()).sendBroadcast(intent);
    }

    @ReactMethod
    public void toggleTabBar(boolean shouldShow) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        Intent intent = new Intent(ACTION_TOGGLE_TAB_BAR);
        intent.putExtra(KEY_SHOULD_SHOW, shouldShow);
        LocalBroadcastManager.getInstance(currentActivity.getApplicationContext()).sendBroadcast(intent);
    }


    @Override
    public String getName() {
        return "XSLRNTabBarPlugin";
    }
}
