/*
 * Lets JavaScript dismiss the current screen through the XSLUserNavigationPlugin module: close and
 * exit both finish the current Activity and then hide the soft keyboard, and exit ignores its
 * message argument. Both return at once when no Activity is attached.
 */
package com.drarorel.usercenter.reactnative;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class XSLUserNavigationModule extends ReactContextBaseJavaModule {
    private Context context;
    public XSLUserNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context=reactContext;
    }
    @ReactMethod
    public void close() {
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().finish();
        //强制键盘隐藏
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root view's window token names the Activity's whole window, so no particular focused
        // field is needed to hide the keyboard.
        imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getRootView().getWindowToken(),
                0); //强制隐藏键盘
    }
    @ReactMethod
    public void exit(String msg) {
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().finish();
        //强制键盘隐藏
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getRootView().getWindowToken(),
                0); //强制隐藏键盘
    }
    @Override
    public String getName() {
        return "XSLUserNavigationPlugin";
    }
}
