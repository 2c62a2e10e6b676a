package com.drarorel.dossier.activity.messge;

/**
 * An account notice pushed to the user (e.g. signed in or out elsewhere), read from its JSON by
 * Gson: the device and app that caused it and the message to show.
 */
public class UserNotificationBean {

    private String deviceid;
    private String appName;
    private String message;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
