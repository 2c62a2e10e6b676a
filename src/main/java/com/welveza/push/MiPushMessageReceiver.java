/*
 * Receives Xiaomi push callbacks. Notification payloads are copied into PushMessage objects and
 * saved through XSLPushManager. Command results are logged, and only a successful register call is
 * acted on: it records the returned id as this device's token.
 */
package com.welveza.push;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.welveza.push.model.PushMessage;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = XSLPushManager.TAG;

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Both arguments are needed, for building the message and for looking up the
        // XSLPushManager instance.
        if (context == null || message == null) {
            return;
        }

        Log.d(TAG, "收到推送：" + message.toString());

        PushMessage pushMessage = new PushMessage();
        pushMessage.setTitle(message.getTitle());
        pushMessage.setDescription(message.getDescription());
        // Title, description and content map one-to-one onto the PushMessage fields. The XG
        // receiver maps its fields differently.
        pushMessage.setContent(message.getContent());
        XSLPushManager.getInstance(context).saveMessage(pushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null and appear in the log line as "null" rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String logMessage = String.format("MiPush command: %s, %s %s", command, cmdArg1, cmdArg2);
        XSLPushManager.logMessage(context, logMessage);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                // The first command argument is taken as the registration token. It is tagged with
                // "0", while the XG receiver registers its tokens with "1".
                XSLPushManager.getInstance(context).registered(cmdArg1, "0");
            }
        } else if ("set-alias".equals(command)) {
            // Alias, topic and accept-time results are matched but do nothing, even on success.
            if (message.getResultCode() == 0) {
                // ignore
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                // ignore
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                // ignore
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                // ignore
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                // ignore
            }
        }
    }
}
