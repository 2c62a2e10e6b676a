/*
 * Callback contract with one method receiving a medical record and one receiving an error.
 */
package com.drarorel.dossier.sync;

import com.drarorel.dossier.model.MedicalRecord;

public interface onSynchronizeMedicalRecordDownloadListener {

    void onGetMedicalRecord(MedicalRecord medicalRecord);

    void onError(Throwable e);

}
