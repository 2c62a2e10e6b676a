/*
 * Base for record change events, holding either a record object or a record id plus a download
 * flag. Subclasses decide needsUpload, and triggeredByUser turns that decision into a filter
 * function for event streams.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.model.MedicalRecord;

import rx.functions.Func1;

public abstract class RecordEvent {
    public MedicalRecord medicalRecord;
    public String medicalRecordId;
    public boolean isFromDownload;

    public RecordEvent(String medicalRecordId, boolean isFromDownload) {
        this.medicalRecordId = medicalRecordId;
        this.isFromDownload = isFromDownload;
    }

    public RecordEvent() {
    }

    /**
     * Returns a predicate that keeps only events whose needsUpload is true; for example, a
     * RecordUpdated from a download is dropped.
     */
    public static Func1<RecordEvent, Boolean> triggeredByUser() {
        return event -> event.needsUpload();
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    protected abstract boolean needsUpload();
}
