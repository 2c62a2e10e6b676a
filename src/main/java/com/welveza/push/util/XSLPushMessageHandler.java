/*
 * The central sink that every channel receiver feeds. It implements the same callback interface it
 * wraps, adds tracking, persistence and broadcasts, and forwards each event to the app's callback
 * when one was given. Arrivals are tracked as a "reach" event before forwarding, while clicks,
 * pass-through messages and unregister results are forwarded unchanged. A registration with a
 * token saves the token and channel, broadcasts REGISTER_DONE inside the app, notifies the
 * callback and, if notifications are off, may open the settings screen. An empty token instead
 * tracks a failed "bind" event and stops.
 */
package com.welveza.push.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welveza.push.XSLPushManager;
import com.welveza.push.XSLPushManagerCallback;
import com.welveza.push.model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XSLPushMessageHandler implements XSLPushManagerCallback {
    /**
     * Channel codes are stored as "push_channel" and sent in the REGISTER_DONE broadcast: "0"
     * Xiaomi, "2" Huawei, "4" TPNS.
     */
    public static final String CHANNEL_TPNS = "4";

    /**
     * use {@link #CHANNEL_TPNS} instead
     */
    @Deprecated
    public static final String CHANNEL_XINGE = "1";
    public static final String CHANNEL_XIAOMI_PUSH = "0";
    public static final String CHANNEL_HUAWEI = "2";
    /**
     * May be null. Every forward checks it, and without it onNeedRequestNotificationPermission
     * answers false.
     */
    private XSLPushManagerCallback callback;

    public XSLPushMessageHandler(XSLPushManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, PushMessage pushMessage) {
        if (callback != null) {
            callback.onReceivePassThroughMessage(context, pushMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, PushMessage pushMessage) {
        // Tracking runs first, and it runs whether or not a callback is set.
        trackNotificationArrived(context, pushMessage);
        if (callback != null) {
            callback.onNotificationMessageArrived(context, pushMessage);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, PushMessage pushMessage) {
        if (callback != null) {
            callback.onNotificationMessageClicked(context, pushMessage);
        }
    }

    @Override
    public void onRegisterResult(Context context, String appToken, long resultCode, String channel) {
        // This log is written even for empty tokens, before the early return.
        Logger.logMessage(context, String.format("App registered. token = %s, channel = %s", appToken, channel));
        // Catches both "" (the XG failure path) and null (Xiaomi without arguments). Returning
        // here leaves the previously saved token untouched.
        if (TextUtils.isEmpty(appToken)) {
            trackTokenIsEmpty(context, appToken, channel, resultCode);
            return;
        }
        // Saving comes before the broadcast and the callback, so anything they trigger can already
        // read the new token from the preferences.
        Utils.saveAppToken(context, appToken, channel);
        notifyAppRegistered(context, appToken, channel);
        if (callback != null) {
            callback.onRegisterResult(context, appToken, resultCode, channel);
        }
        if (!XSLPushManager.hasNotificationPermission(context)) {
            // The decision goes through the manager's handler. The settings screen opens only if
            // that answer is true, and this class answers false when it has no callback.
            boolean needRequestPermission = XSLPushManager.getInstance().getXslPushMessageHandler().onNeedRequestNotificationPermission(context);
            if (needRequestPermission) {
                XSLPushManager.intentDetailsSettingActivity(context);
            }
        }
    }

    @Override
    public void onUnRegisterResult(Context context, long resultCode) {
        if (callback != null) {
            callback.onUnRegisterResult(context, resultCode);
        }
    }

    @Override
    public boolean onNeedRequestNotificationPermission(Context context) {
        if (callback != null) {
            return callback.onNeedRequestNotificationPermission(context);
        }
        return false;
    }

    /**
     * 埋点：收集推送到达
     */
    private void trackNotificationArrived(final Context context, final PushMessage pushMessage) {
        // Builds a "push" event with action "reach" and the message's description, id and trace
        // id, attributed to the manager's current user id. A JSONException is only printed, so
        // forwarding to the callback still happens.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "reach");
            jsonObject.put("description", pushMessage.getDescription());
            jsonObject.put("message_id", pushMessage.getId());
            jsonObject.put("push_trace_id", pushMessage.getPushTraceId());
            XSLPushManager.getInstance().trackEvent(XSLPushManager.getInstance().getUserId(), "push", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向应用广播注册成功
     */
    private void notifyAppRegistered(final Context context, final String appToken, final String channel) {
        Intent intent = new Intent();
        // Limiting the broadcast to the app's own package keeps the token and channel inside the
        // app.
        intent.setPackage(context.getApplicationInfo().packageName);
        intent.putExtra("token", appToken);
        intent.putExtra("channel", channel);
        intent.setAction("com.welveza.push.action.REGISTER_DONE");
        context.sendBroadcast(intent);
    }

    private void trackTokenIsEmpty(final Context context, final String appToken, final String channel, final long resultCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("description", "注册设备失败");
            // Reads the last saved token, or "" if none was saved. Empty tokens never reach
            // saveAppToken, so this is always the most recent non-empty token.
            jsonObject.put("old_token", Utils.pushSettings(context).getString("push_token", ""));
            jsonObject.put("new_token", appToken);
            jsonObject.put("channel", channel);
            // The code the channel reported, for example XG's non-zero errorCode. It is 0 on the
            // Huawei path, since that path always passes 0.
            jsonObject.put("error_code", resultCode);
            XSLPushManager.getInstance().trackEvent(XSLPushManager.getInstance().getUserId(), "bind", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
