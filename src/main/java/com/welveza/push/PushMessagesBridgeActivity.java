package com.welveza.push;

import com.welveza.push.model.PushMessage;

/**
 * The activity a notification tap opens: it routes the message with PushNavigation and closes.
 */
public class PushMessagesBridgeActivity extends XSLPushBridgeActivity {

    @Override
    public void doNavigation(PushMessage pushMessage) {
        PushNavigation.doNavigation(this, pushMessage);
        finish();
    }
}
