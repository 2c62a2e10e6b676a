/*
 * Receives refreshed Huawei push tokens from HMS and passes each one to the shared push message
 * handler as a successful registration, with result code 0, under the Huawei channel.
 */
package com.welveza.push.receivers;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.welveza.push.XSLPushManager;
import com.welveza.push.util.XSLPushMessageHandler;

public class HWPushService extends HmsMessageService {
    private static final String TAG = "HWPushService";

    @Override
    public void onNewToken(String token, Bundle bundle) {
        Log.i(TAG, "have received refresh token " + token);
        // This call comes before the empty check, so an empty token still reaches the handler,
        // which records a failed "bind" event for it and does not save it.
        XSLPushManager.getInstance().getXslPushMessageHandler().onRegisterResult(getApplicationContext(), token, 0, XSLPushMessageHandler.CHANNEL_HUAWEI);
        // 判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
        }
    }

    private void refreshedTokenToServer(String token) {
        Log.i(TAG, "sending token to server. token:" + token);
    }
}
