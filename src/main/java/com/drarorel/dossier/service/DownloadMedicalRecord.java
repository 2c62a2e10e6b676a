/*
 * Passes a medical record JSON string to the shared repository's saveAndParse and returns the
 * parsed record. The constructors keep no state.
 */
package com.drarorel.dossier.service;

import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.model.JsonMedicalRecord;

/**
 * Description:病例下载
 */


public class DownloadMedicalRecord {

    public DownloadMedicalRecord() {
    }

    /** The old record screens' form. */
    public DownloadMedicalRecord(android.content.Context context) {
    }

    /**
     * Synchronized on this instance, so calls through one object run one at a time; separate
     * instances are not serialized against each other.
     */
    public synchronized JsonMedicalRecord save(String medicalRecordJson) {
        return MedicalRecordRepositories.getInstance().saveAndParse(medicalRecordJson);
    }
}
