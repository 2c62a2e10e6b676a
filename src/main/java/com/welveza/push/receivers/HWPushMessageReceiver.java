/*
 * Receives HMS push callbacks and forwards them to the push manager's message handler. A new token
 * is reported as a registration result, and an event's pushMsg JSON array is flattened into one
 * object and delivered as a clicked notification.
 */
package com.welveza.push.receivers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.push.PushReceiver;
import com.welveza.push.XSLPushManager;
import com.welveza.push.model.PushMessage;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Reports the token with the fixed arguments 0L and "2".
        XSLPushManager.getInstance().getXslPushMessageHandler().onRegisterResult(context, token, 0L, "2");
    }


    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        try {
            String s = extras.getString("pushMsg");
            if (s != null && !TextUtils.isEmpty(s)) {
                // Keys of all array elements merge into one object, with later elements
                // overwriting earlier ones: [{"a":1},{"a":3,"b":2}] gives {"a":3,"b":2}.
                JSONArray ja = new JSONArray(s);
                JSONObject uri = new JSONObject();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject org = (JSONObject) ja.opt(i);
                    for (Iterator<String> it = org.keys(); it.hasNext(); ) {
                        String key = it.next();
                        uri.put(key, org.get(key));
                    }
                }
                PushMessage message = new PushMessage();
                message.setContent(uri.toString());
                XSLPushManager.getInstance().getXslPushMessageHandler().onNotificationMessageClicked(context, message);
                // The superclass handler runs only after our handler and only for a non-empty
                // pushMsg; a parse or cast failure skips both and is just printed.
                super.onEvent(context, event, extras);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

}
