/*
 * Record event that carries the record object itself instead of an id. isFromDownload is not set
 * by this constructor, so it stays false and needsUpload returns true.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.model.MedicalRecord;

public class InsertNewRecord extends RecordEvent {

    public InsertNewRecord(MedicalRecord medicalRecord) {
        this.medicalRecord = medicalRecord;
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
