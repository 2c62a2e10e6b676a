/*
 * Record-created event that never needs upload, whatever its download flag. The single-argument
 * constructor marks it as coming from a download.
 */
package com.welveza.medchart.index.events;

public class RecordCreatedFlush extends RecordEvent {
    public RecordCreatedFlush(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    public RecordCreatedFlush(String medicalRecordId) {
        this(medicalRecordId, true);
    }

    @Override
    protected boolean needsUpload() {
        return false;
    }
}
