/*
 * Event wrapping a patient list for PatientsEventBus.notifyCachePatients; the constructor stores
 * the caller's list reference without copying.
 */
package com.welveza.followup.conversationlist.events;

import com.drarorel.dossier.followup.domain.FollowupPatient;

import java.util.List;

public class CachePatients {
    private List<FollowupPatient> patients;

    public CachePatients(List<FollowupPatient> patients) {
        this.patients = patients;
    }

    public List<FollowupPatient> getPatients() {
        return patients;
    }

}
