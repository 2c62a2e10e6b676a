/*
 * Update event for a record id; it needs upload only when it did not come from a download.
 */
package com.welveza.medchart.index.events;

public class RecordUpdated extends RecordEvent {
    public RecordUpdated(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
