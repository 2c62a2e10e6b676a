/*
 * Event holding one count, built by PatientsEventBus.notifyNoMedPatientsExists and read through
 * getCount.
 */
package com.welveza.followup.conversationlist.events;

public class NoMedPatientsCount {
    private int count;

    public NoMedPatientsCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
