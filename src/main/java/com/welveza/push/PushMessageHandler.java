/*
 * Abstract base for push callbacks: registration and unregistration results, pass-through
 * messages, and notification arrival and click. Every method has an empty body, so a subclass
 * overrides only the events it needs and the rest do nothing.
 */
package com.welveza.push;

import android.content.Context;

import com.welveza.push.model.PushMessage;

public abstract class PushMessageHandler {

    /**
     * Public no-argument constructor lets subclasses be created without parameters.
     */
    public PushMessageHandler() {
    }

    /**
     * 接收应用服务器向设备端发送的透传消息
     *
     * @param pushMessage
     */
    public void onReceivePassThroughMessage(Context context, PushMessage pushMessage) {
    }

    /**
     * 只有通知消息（非透传消息）到达客户端时，此接口才会被调用。
     *
     * @param pushMessage
     */
    public void onNotificationMessageArrived(Context context, PushMessage pushMessage) {
    }

    /**
     * 用户在点击通知消息之后，客户端可以在该接口中收到此次点击事件。
     *
     * @param pushMessage
     */
    public void onNotificationMessageClicked(Context context, PushMessage pushMessage) {
    }

    /**
     * 应用向云平台注册，操作的结果通过此接口返回
     *
     * @param channelName
     */
    public void onRegisterResult(Context context, String regId, long code, String channelName) {
    }

    /**
     * 应用注销后的返回结果
     */
    public void onUnRegisterResult(Context context, long code) {

    }

}
