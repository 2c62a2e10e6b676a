/*
 * Receives the analytics events that XSLPushManager.trackEvent forwards.
 */
package com.welveza.push;

import org.json.JSONObject;

public interface XSLPushTrackEventListener {
    void onTrackEvent(String eventLabel, String eventAction, JSONObject params);
}
