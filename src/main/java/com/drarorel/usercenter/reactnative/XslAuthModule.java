/*
 * Gives JavaScript, under the name XSLUserHeader, the request headers for the signed-in user: each
 * getHeaders call reads token, user agent and security id fresh from UserCenterUtil and passes
 * them to the callback.
 */
package com.drarorel.usercenter.reactnative;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obleren.base.utils.UserCenterUtil;

public class XslAuthModule extends ReactContextBaseJavaModule {

    public XslAuthModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getHeaders(Callback callback) {
        // The callback always gets an empty string first and the header map second, so the
        // JavaScript side must read the map from the second argument.
        callback.invoke("", getAuthInfo());
    }

    private WritableMap getAuthInfo() {
        WritableMap authInfo = Arguments.createMap();
        authInfo.putString("X-User-Token", UserCenterUtil.getUserToken(getReactApplicationContext()));
        authInfo.putString("X-User-Agent", UserCenterUtil.getUserAgent(getReactApplicationContext()));
        authInfo.putString("X-Security-Id", UserCenterUtil.getSecurityId(getReactApplicationContext()));

        return authInfo;
    }

    @Override
    public String getName() {
        return "XSLUserHeader";
    }
}
