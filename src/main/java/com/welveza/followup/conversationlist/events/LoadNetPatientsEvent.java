/*
 * Empty event type with no fields, so only its class carries meaning.
 */
package com.welveza.followup.conversationlist.events;

public class LoadNetPatientsEvent {
}
