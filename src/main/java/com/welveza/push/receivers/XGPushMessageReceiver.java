/*
 * Bridges Tencent XG push callbacks, reported under the TPNS channel, to the shared push message
 * handler. Text messages go to pass-through handling. Shown notifications go to arrival handling,
 * where the handler also tracks a "reach" event. Notification clicks go to click handling, while
 * cleared notifications are only logged. Register results are forwarded except on EMUI, unregister
 * results are always forwarded when a context exists, and tag results are only logged.
 */
package com.welveza.push.receivers;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welveza.push.XSLPushManager;
import com.welveza.push.model.PushMessage;
import com.welveza.push.util.Logger;
import com.welveza.push.util.ManufacturerUtils;
import com.welveza.push.util.XSLPushMessageHandler;

/**
 * 信鸽推送接收器
 *
 */
public class XGPushMessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        if (context != null && xgPushTextMessage != null) {
            Logger.logMessage(context, "收到透传消息:" + xgPushTextMessage.toString());
            PushMessage message = PushMessage.parseFromXGPushMessage(xgPushTextMessage);
            XSLPushManager.getInstance().getXslPushMessageHandler().onReceivePassThroughMessage(context, message);
        } else {
            Logger.logMessage(context, "接收透传消息异常");
        }
    }

    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        if (context != null && xgPushShowedResult != null) {
            Logger.logMessage(context, "展示通知:" + xgPushShowedResult.toString());
            PushMessage message = PushMessage.parseFromXGPushMessage(xgPushShowedResult);
            // A notification that was shown counts as an arrival, so this is the point where the
            // XG path produces the handler's "reach" tracking event.
            XSLPushManager.getInstance().getXslPushMessageHandler().onNotificationMessageArrived(context, message);
        } else {
            Logger.logMessage(context, "接收通知异常");
        }
    }

    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        if (context != null && xgPushClickedResult != null) {
            // Only the clicked action type is forwarded. Every other action type falls into the
            // else branch, is treated as a cleared notification, and is only logged.
            if (xgPushClickedResult.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
                // 通知在通知栏被点击
                Logger.logMessage(context, "通知被打开 :" + xgPushClickedResult);
                PushMessage message = PushMessage.parseFromXGPushMessage(xgPushClickedResult);
                XSLPushManager.getInstance().getXslPushMessageHandler().onNotificationMessageClicked(context, message);
            } else {
                // 通知被清除
                Logger.logMessage(context, "通知被清除 :" + xgPushClickedResult);
            }
        } else {
            Logger.logMessage(context, "通知点击异常");
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        if (context != null && xgPushRegisterResult != null) {
            String rtnMsg;
            String token;
            // An errorCode of 0 means success. On any other code the token becomes "", which sends
            // the handler down its empty-token path. There it tracks a failed bind carrying this
            // errorCode and keeps the previously saved token.
            if (errorCode == 0) {
                rtnMsg = xgPushRegisterResult + "注册成功";
                token = xgPushRegisterResult.getToken();
            } else {
                rtnMsg = xgPushRegisterResult +"注册失败，错误码：" + errorCode;
                token = "";
            }
            Logger.logMessage(context, rtnMsg);
            // On EMUI the TPNS result is neither saved nor broadcast, so there it cannot replace a
            // token and channel stored by another registration path.
            if (!ManufacturerUtils.isEMUI()) {
                XSLPushManager.getInstance().getXslPushMessageHandler().onRegisterResult(context, token,
                        errorCode, XSLPushMessageHandler.CHANNEL_TPNS);
            }
        } else {
            Logger.logMessage(context, "注册异常");
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Unlike the register callback, a null context here returns before anything is forwarded
        // to the handler.
        if (context == null) {
            return;
        }
        Logger.logMessage(context, errorCode == 0 ? "反注册成功" : "反注册失败" + errorCode);
        XSLPushManager.getInstance().getXslPushMessageHandler().onUnRegisterResult(context, errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        // Tag results are logged with the tag name in quotes and are not passed on to the handler.
        Logger.logMessage(context, errorCode == 0 ? "\"" + tagName + "\"设置成功" : "\"" + tagName + "\"设置失败,错误码：" + errorCode);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        Logger.logMessage(context, errorCode == 0 ? "\"" + tagName + "\"删除成功" : "\"" + tagName + "\"删除失败,错误码：" + errorCode);
    }

    /**
     * The account, attribute and tag-query results are not used by this receiver.
     */
    @Override
    public void onSetAccountResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteAccountResult(Context context, int i, String s) {
    }

    @Override
    public void onSetAttributeResult(Context context, int i, String s) {
    }

    @Override
    public void onQueryTagsResult(Context context, int i, String s, String s1) {
    }

    @Override
    public void onDeleteAttributeResult(Context context, int i, String s) {
    }
}
