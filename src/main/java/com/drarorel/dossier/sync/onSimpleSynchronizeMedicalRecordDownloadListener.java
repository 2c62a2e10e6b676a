/*
 * No-op implementation of the download listener, for callers that want neither callback or want to
 * override only one method.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.model.MedicalRecord;

public class onSimpleSynchronizeMedicalRecordDownloadListener implements
        onSynchronizeMedicalRecordDownloadListener {

    @Override
    public void onGetMedicalRecord(MedicalRecord medicalRecord) {

    }

    @Override
    public void onError(Throwable e) {

    }
}
