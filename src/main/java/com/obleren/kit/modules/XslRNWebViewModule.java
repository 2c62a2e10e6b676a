/*
 * Native module that opens a URL from JavaScript in CommonWebViewActivity.
 */
package com.obleren.kit.modules;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.welveza.xslwebview.CommonWebViewActivity;

public class XslRNWebViewModule extends ReactContextBaseJavaModule {

    private static final String NAME = "XSLRNWebViewPlugin";

    private ReactApplicationContext reactContext;


    public XslRNWebViewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void open(ReadableMap params, Promise promise) {
        Intent intent = new Intent(reactContext, CommonWebViewActivity.class);
        intent.putExtra("url", params.getString("url"));
        // The React context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
        // Resolves with null right after the start request, without waiting for the page to load
        // or close.
        promise.resolve(null);
    }


    @Override
    public String getName() {
        return NAME;
    }
}
