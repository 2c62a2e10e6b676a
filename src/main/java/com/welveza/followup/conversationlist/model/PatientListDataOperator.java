package com.welveza.followup.conversationlist.model;

import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;
import com.welveza.followup.conversationlist.events.PatientsEventBus;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class PatientListDataOperator implements Observable.Operator<List<FollowupPatient>, List<FollowupPatient>> {

    private String updateNoReadMsgPatientId;

    private boolean shouldCache = true;

    public PatientListDataOperator(String updateNoReadMsgPatientId) {
        this.updateNoReadMsgPatientId = updateNoReadMsgPatientId;
    }

    public PatientListDataOperator(String updateNoReadMsgPatientId, boolean shouldCache) {
        this.updateNoReadMsgPatientId = updateNoReadMsgPatientId;
        this.shouldCache = shouldCache;
    }

    @Override
    public Subscriber<? super List<FollowupPatient>> call(final Subscriber<? super List<FollowupPatient>> subscriber) {
        return new Subscriber<List<FollowupPatient>>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(List<FollowupPatient> patients) {
                List<FollowupPatient> resultPatients = Lists.newArrayList();
                int noMedPatientsCount = 0;
                int noReadMsgCount = 0;
                for (FollowupPatient patient : patients) {
                    if (StringUtils.isNotBlank(updateNoReadMsgPatientId) && updateNoReadMsgPatientId.equals(patient.getId())) {
                        patient.setNoReadMsgCount(0);
                    }
                    if (StringUtils.isBlank(patient.getMedicalRecordUID())) {
                        noMedPatientsCount++;
                        patient.setNoReadMsgCount(0);
                        continue;
                    }
                    noReadMsgCount += patient.getNoReadMsgCount();
                    resultPatients.add(patient);
                }
                if (shouldCache) {
                    PatientsEventBus.notifyCachePatients(patients);
                }
                PatientsEventBus.notifyNoMedPatientsExists(noMedPatientsCount);
                EventBus.getDefault().post(new EventMessage.MainTabEventMessage(24, noReadMsgCount));
                subscriber.onNext(resultPatients);
            }
        };
    }

}
