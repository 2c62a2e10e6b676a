/*
 * Exposes one method, exit, to JavaScript under the module name UserAuthAndroid; it reports
 * RESULT_OK to the Activity that started the current one and then finishes it, doing nothing when
 * no Activity is attached.
 */
package com.drarorel.usercenter.reactnative;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

class UserAuthAndroidModule extends ReactContextBaseJavaModule {

    UserAuthAndroidModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "UserAuthAndroid";
    }

    @ReactMethod
    public void exit(){
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.setResult(Activity.RESULT_OK);
            currentActivity.finish();
        }
    }
}
