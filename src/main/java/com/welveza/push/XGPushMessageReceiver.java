/*
 * Receives XG push callbacks and turns them into log entries through XSLPushManager.logMessage.
 * Only notifications that have been shown are saved as PushMessage objects. A successful
 * registration passes its token to XSLPushManager with the tag "1". Callbacks with a null context,
 * or with a null message where one is passed, return without doing anything.
 */
package com.welveza.push;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welveza.push.model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushMessageReceiver extends XGPushBaseReceiver {

    public static final String TAG = XSLPushManager.TAG;

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }

        String logMsg = "收到消息:" + message.toString();
        logCustomContent(message.getCustomContent());
        XSLPushManager.logMessage(context, logMsg);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }

        String logMsg = "展示消息:" + message.toString();
        logCustomContent(message.getCustomContent());
        XSLPushManager.logMessage(context, logMsg);

        PushMessage pushMessage = new PushMessage();
        pushMessage.setTitle(message.getTitle());
        pushMessage.setDescription(message.getContent());
        // The displayed content becomes the description, and the raw custom-content string becomes
        // the content.
        pushMessage.setContent(message.getCustomContent());
        XSLPushManager.getInstance(context).saveMessage(pushMessage);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }

        String logMsg = "";

        // Action type 0 means opened and 2 means cleared. Any other type leaves logMsg empty, but
        // the empty string is still logged.
        if (message.getActionType() == 0) {
            // 通知在通知栏被点击
            logMsg = "通知被打开 :" + message;

        } else if (message.getActionType() == 2) {
            // 通知被清除
            logMsg = "通知被清除 :" + message;
        }
        logCustomContent(message.getCustomContent());
        XSLPushManager.logMessage(context, logMsg);
    }

    /**
     * get custom value.
     */
    private void logCustomContent(String customContent) {
        // Null or empty custom content is skipped before JSON parsing, so only non-empty strings
        // reach the parser.
        if (null == customContent || customContent.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(customContent);

            // isNull is true both for a missing "key" and for an explicit JSON null, so getString
            // is only called on a present value.
            if (!jsonObj.isNull("key")) {
                String value = jsonObj.getString("key");
                Log.d(TAG, "get custom value:" + value);
            }
        } catch (JSONException e) {
            // Malformed JSON only prints a stack trace. Callers still go on to log the message.
            e.printStackTrace();
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text;
        // An error code of 0 means success. Any other code is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        XSLPushManager.logMessage(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text;
        if (errorCode == 0) {
            // The tag name is wrapped in quotes in both the success and failure messages.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        XSLPushManager.logMessage(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text;
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        XSLPushManager.logMessage(context, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text;
        // The token is handed to XSLPushManager only on success. A failed registration is only
        // logged.
        if (errorCode == 0) {
            text = message + "注册成功";
            String token = message.getToken();
            XSLPushManager.getInstance(context).registered(token, "1");
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        XSLPushManager.logMessage(context, text);
    }
}
