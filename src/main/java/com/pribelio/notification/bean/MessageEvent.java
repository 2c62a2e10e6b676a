/*
 * Pairs an event key string, such as the EVENT_ constants here, with a payload of type T. The
 * setters return the instance so calls can chain, but they return the raw type, so a chained
 * result loses T.
 */
package com.pribelio.notification.bean;

public class MessageEvent<T> {

    public static final String EVENT_MESSAGE_NEW = "message/new";

    public static final String EVENT_MESSAGE_MARK_READ = "message/mark/read";

    public static final String EVENT_USER_ACCOUNT_SIGNOUT = "user/account/signout";             // 注销


    public static final String EVENT_USER_ACCOUNT_UPDATE = "user/account/update";               // 登录成功、修改资料成功

    public static final String EVENT_USER_PASSWORD_UPDATE = "user/password/update";             // 修改密码成功
    
    public static final String EVENT_MESSAGE_TAG = "message/tag";

    private String event;

    private T data;

    public String getEvent() {
        return event;
    }

    public MessageEvent setEvent(String event) {
        this.event = event;
        return this;
    }

    public T getData() {
        return data;
    }

    public MessageEvent setData(T data) {
        this.data = data;
        return this;
    }
}
