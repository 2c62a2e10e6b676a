/*
 * Bus event carrying a list of notification folders. The constructor and the setter keep the given
 * list reference without copying it, and the setter returns this for chaining.
 */
package com.pribelio.notification.eventBus;

import com.pribelio.notification.bean.NotificationFolderBean;

import java.util.List;

public class NotificationFolderEvent {
    List<NotificationFolderBean> notificationFolderBeans;

    public NotificationFolderEvent(List<NotificationFolderBean> notificationFolderBeans){
        this.notificationFolderBeans = notificationFolderBeans;
    }

    public List<NotificationFolderBean> getNotificationFolderBeans() {
        return notificationFolderBeans;
    }

    public NotificationFolderEvent setNotificationFolderBeans(List<NotificationFolderBean> notificationFolderBeans) {
        this.notificationFolderBeans = notificationFolderBeans;
        return this;
    }
}
