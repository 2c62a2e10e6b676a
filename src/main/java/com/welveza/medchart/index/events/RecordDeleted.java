/*
 * Deletion event for a record id; deletions made here need upload, while downloaded ones do not.
 */
package com.welveza.medchart.index.events;

public class RecordDeleted extends RecordEvent {
    public RecordDeleted(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
