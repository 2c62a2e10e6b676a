/*
 * Contract for list row holders: bind a notification with its page name, or switch to the read
 * style.
 */
package com.pribelio.notification.component;

import com.pribelio.notification.bean.NotificationBean;

public interface NotificationViewHolderInterface {
    public void setNotification(NotificationBean notification, String pageName);
    public void setItemRead();
}
