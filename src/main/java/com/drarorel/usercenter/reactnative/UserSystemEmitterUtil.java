/*
 * Copies each image URL, in list order, into a JS array and emits it as the notifyCaptureComplete
 * event through RCTNativeAppEventEmitter; an empty list emits an empty array.
 */
package com.drarorel.usercenter.reactnative;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;

/**
 * 用户系统发送模块
 */
public class UserSystemEmitterUtil {

    public static void notifyCaptureComplete(ReactContext reactContext, List<String> imageUrl) {
        // Without a React context there is nothing to emit on, so the event is dropped silently.
        if (reactContext == null) {
            return;
        }
        WritableNativeArray resultBundArray = new WritableNativeArray();

        for (String one:imageUrl) {
            resultBundArray.pushString(one);
        }
        reactContext.getJSModule(RCTNativeAppEventEmitter.class)
                .emit(
                        "notifyCaptureComplete",
                        resultBundArray);
    }
}
