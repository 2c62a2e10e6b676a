/*
 * Empty marker event; subscribers react to its class alone, since it carries no data.
 */
package com.pribelio.notification.eventBus;

public class NotificationRefreshEvent {
}
