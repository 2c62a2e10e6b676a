package com.welveza.push;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;

/**
 * Parses a push message JSON string into an object holding its integer "flag". If parsing or the
 * lookup throws JSONException, the stack trace is printed and flag stays 0.
 */
public class XSLPushMessage {

    public int flag;

    public static XSLPushMessage from(String msg) {
        XSLPushMessage pushMessage = new XSLPushMessage();
        try {
            pushMessage.flag = JSONObjectInstrumentation.init(msg).getInt("flag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushMessage;
    }
}
