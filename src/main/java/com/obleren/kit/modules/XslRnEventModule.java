/*
 * Bridges native code to JS. A native caller posts an action and an extra string as a local
 * broadcast. The receiver that the constructor registers then emits it to JS as an app event,
 * named by the action and carrying the extra as its payload. The receiver stays registered until
 * the React instance is destroyed.
 */
package com.obleren.kit.modules;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class XslRnEventModule extends ReactContextBaseJavaModule{
    private static final String NAME = "XSLRNSendEventPlugin";
    private static final String ACTION = "xsl.rn.kit.XslRnEventModule.Send";

    private static final String KEY_ACTION = "KEY_ACTION";
    private static final String KEY_EXTRA = "KEY_EXTRA";

    private ReactApplicationContext reactContext;
    private BroadcastReceiver receiver;


    public XslRnEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        registerEvent();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * This method is static so that native code with no module reference can send events. The
     * broadcast stays within the app process and reaches JS only while a module instance has its
     * receiver registered.
     */
    public static void sendEventToJS(Context context, String action, String extra) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(KEY_ACTION, action);
        intent.putExtra(KEY_EXTRA, extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Forwards local broadcasts from native code to JS as app events
    private void registerEvent() {
        IntentFilter intentFilter = new IntentFilter(ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast goes to the Sensors Data push tracking helper before it is
                // forwarded to JS.
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                String action = intent.getStringExtra(KEY_ACTION);
                String extra = intent.getStringExtra(KEY_EXTRA);

                reactContext
                        .getJSModule(RCTNativeAppEventEmitter.class)
                        .emit(action, extra);
            }
        };
        LocalBroadcastManager.getInstance(reactContext).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // The null check and the reset mean a repeated destroy call does not unregister the
        // receiver a second time.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(reactContext).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
