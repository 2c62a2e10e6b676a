/*
 * Stores one patient pushed over the persistent connection by parsing it from the raw content. Any
 * local row with the same id is deleted, the parsed patient is inserted, and event 52 is posted on
 * the EventBus.
 */
package com.drarorel.dossier.persistentconnection.followup.jobs;

import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddPatientJob implements Runnable {
    public static final int PRIORITY = 2;
    private String messageContent;

    public AddPatientJob(String messageContent) {
        this.messageContent = messageContent;
    }

    @Override
    public void run() {
        FollowupPatient followupPatient = FollowupPatient.parse(messageContent);
        List<String> patientIdList = new ArrayList<String>();
        patientIdList.add(followupPatient.getId());
        // Delete from local database by patient's Id
        FollowupDao.getInstance().removeFollowupPatientsById(patientIdList);
        List<FollowupPatient> patients = new ArrayList<FollowupPatient>();
        patients.add(followupPatient);
        // Deleting by id first makes this insert act as a replace, so a repeated push of the same
        // patient leaves one copy rather than two.
        FollowupDao.getInstance().insertPatients(patients);
        EventMessage.FollowupPersistentConnectionEventMessage eventMessage =
                new EventMessage.FollowupPersistentConnectionEventMessage(52);
        EventBus.getDefault().post(eventMessage);
    }

}
