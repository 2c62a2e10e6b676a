/*
 * Event for a created record id; it needs upload only when it did not come from a download.
 */
package com.welveza.medchart.index.events;

public class RecordCreated extends RecordEvent {
    public RecordCreated(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
