/*
 * Empty marker event, published on the notification bus after a component action succeeds.
 */
package com.pribelio.notification.eventBus;

public class FollowUpEvent {
}
