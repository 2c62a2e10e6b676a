/*
 * Base Activity that a push notification tap opens: onCreate fetches the tapped message from
 * XSLPushManager, reports a click event, and hands the message to the subclass's doNavigation.
 * onNewIntent forwards new intents to the Sensors Analytics push helper.
 */
package com.welveza.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.push.model.PushMessage;

import org.json.JSONObject;

public abstract class XSLPushBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushMessage pushMessage = XSLPushManager.getInstance().retrievePushMessage(this);
        // With no retrievable message, neither tracking nor navigation runs, and the activity
        // stays open.
        if (pushMessage == null) {
            return;
        }

        trackNotificationClicked(pushMessage);
        doNavigation(pushMessage);
    }

    /**
     * Errors while building or sending the event are printed and swallowed, so navigation still
     * runs.
     */
    private void trackNotificationClicked(PushMessage pushMessage) {
        try {
            JSONObject eventParam = new JSONObject();
            eventParam.put("action", "click");
            eventParam.put("push_trace_id", pushMessage.getPushTraceId());
            eventParam.put("message_id", pushMessage.getId());
            eventParam.put("description", pushMessage.getDescription());

            XSLPushManager.getInstance().trackEvent(XSLPushManager.getInstance().getUserId
                    (), "push", eventParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses decide where the tapped message leads.
     */
    public abstract void doNavigation(PushMessage pushMessage);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
