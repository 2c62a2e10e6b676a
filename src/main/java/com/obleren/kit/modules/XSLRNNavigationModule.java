/*
 * Native module that lets JavaScript open the face detection page through a scheme URL and close
 * the current activity.
 */
package com.obleren.kit.modules;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.obleren.xDesign.scheme.XSLScheme;

public class XSLRNNavigationModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds this module under this name, which getName returns.
     */
    private static final String NAME = "XSLRNNavigationPlugin";

    private ReactApplicationContext reactContext;


    public XSLRNNavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * reactMethod
     * 打开人脸识别
     * @param params
     */
    @ReactMethod
    public void openFaceDetect(final ReadableMap params) {
        String projectId = params.getString("projectId");
        String scene = params.getString("scene");
        String modalType = params.getString("modalType");
        if (getCurrentActivity() == null) {
            return;
        }
        XSLScheme.go(getCurrentActivity(), "xsl-medclips://faceDetect/open?scene=" + scene + "&projectId=" + projectId);
        // Only modalType "replace" closes the calling page, and only when that page is an
        // XslReactNativeActivity, while any other value or an empty one leaves it open.
        if (!TextUtils.isEmpty(modalType)) {
            if (modalType.equals("replace")) {
                // The current activity is checked again because it may be gone once navigation has
                // started.
                if (getCurrentActivity() == null) {
                    return;
                }
                if (getCurrentActivity() instanceof XslReactNativeActivity) {
                    getCurrentActivity().finish();
                }
            }
        }
    }

    /**
     * reactMethod
     * 键盘等相关的页面调用关闭
     */
    @ReactMethod
    public void close() {
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().finish();

        // The activity is finished first, and then the keyboard is hidden using the window token
        // of whatever activity getCurrentActivity returns at this point.
        InputMethodManager imm = (InputMethodManager)(getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);

    }

    @Override
    public String getName() {
        return NAME;
    }

}
