/*
 * A contract for screens that check push messages on request.
 */
package com.drarorel.dossier.activity;

public interface PushNotificationAware {

    void checkPushMessage();

}
