/*
 * Adapts Xiaomi push callbacks to the shared push message handler. Each message callback checks
 * the context and the message for null, logs through Logger (which also broadcasts the text inside
 * the app), converts the MiPushMessage into a PushMessage, and forwards it to the handler method
 * of the same name. Command results are only logged. Register results forward the first command
 * argument as the token under the Xiaomi channel, together with the result code.
 */
package com.welveza.push.receivers;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.welveza.push.XSLPushManager;
import com.welveza.push.model.PushMessage;
import com.welveza.push.util.Logger;
import com.welveza.push.util.XSLPushMessageHandler;

import java.util.List;
import java.util.Locale;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Reuses the manager's tag, so this receiver's logcat lines sit with the rest of the push
     * module's output.
     */
    public static final String TAG = XSLPushManager.TAG;

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.d(TAG, "onNotificationMessageArrived: " + miPushMessage.toString());

        if (context != null && miPushMessage != null) {
            Logger.logMessage(context, "收到推送：" + miPushMessage.toString());
            PushMessage message = PushMessage.parseFromMiPushMessage(miPushMessage);
            XSLPushManager.getInstance().getXslPushMessageHandler().onNotificationMessageArrived(context, message);
        } else {
            // Logger returns at once on a null context, so this branch produces output only when
            // the context is present and the message is null.
            Logger.logMessage(context, "接收推送异常");
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The argument list can be null or shorter than two entries, and any missing position
        // becomes null. String.format then prints it as "null", so the log line is still written.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        Logger.logMessage(context, String.format("MiPush command: %s, %s %s", command, cmdArg1, cmdArg2));
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        if (context != null && miPushMessage != null) {
            Logger.logMessage(context, "收到消息：" + miPushMessage.toString());
            PushMessage message = PushMessage.parseFromMiPushMessage(miPushMessage);
            XSLPushManager.getInstance().getXslPushMessageHandler().onReceivePassThroughMessage(context, message);
        } else {
            Logger.logMessage(context, "接收透传消息异常");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (context != null && miPushMessage != null) {
            Logger.logMessage(context, "通知被点击：" + miPushMessage.toString());
            PushMessage message = PushMessage.parseFromMiPushMessage(miPushMessage);
            XSLPushManager.getInstance().getXslPushMessageHandler().onNotificationMessageClicked(context, message);
        } else {
            Logger.logMessage(context, "通知点击异常");
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        if (context != null && miPushCommandMessage != null) {
            // The Xiaomi result code is kept as a long and passed to the handler unchanged.
            long resultCode = miPushCommandMessage.getResultCode();
            String command = miPushCommandMessage.getCommand();
            List<String> arguments = miPushCommandMessage.getCommandArguments();
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
            Logger.logMessage(context, String.format(Locale.getDefault(), "MiPush register command: %s, %s %s,result: %d", command, cmdArg1, cmdArg2, resultCode));
            // For the register command, the first argument is used as the token. If it is absent,
            // cmdArg1 is null. TextUtils.isEmpty treats null as empty, so the handler records a
            // failed bind instead of saving anything.
            XSLPushManager.getInstance().getXslPushMessageHandler().onRegisterResult(context, cmdArg1, resultCode, XSLPushMessageHandler.CHANNEL_XIAOMI_PUSH);
        } else {
            Logger.logMessage(context, "XG register return null");
        }
    }
}
