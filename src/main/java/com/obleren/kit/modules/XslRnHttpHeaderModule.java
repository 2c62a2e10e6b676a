/*
 * Gives JS the user identity headers held on the native side, so JS requests can send the same
 * security id, user token and user agent. On each call, getHeaders reads all three values from
 * UserCenterUtil and resolves the promise with a map keyed by header name.
 */
package com.obleren.kit.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obleren.base.utils.UserCenterUtil;

public class XslRnHttpHeaderModule extends ReactContextBaseJavaModule {
    private static final String NAME = "XSLRNHttpHeaderPlugin";
    private ReactApplicationContext reactContext;

    public XslRnHttpHeaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void getHeaders(Promise promise) {
        WritableMap headers = Arguments.createMap();
        headers.putString("X-Security-Id", UserCenterUtil.getSecurityId(reactContext));
        headers.putString("X-User-Token", UserCenterUtil.getUserToken(reactContext));
        headers.putString("X-User-Agent", UserCenterUtil.getUserAgent(reactContext));
        promise.resolve(headers);
    }
}
