/*
 * Sort-change event with an empty id and a false download flag; it never needs upload.
 */
package com.welveza.medchart.index.events;

import com.welveza.medchart.index.QueryParams;

public class RecordSorterChanged extends RecordEvent {
    public RecordSorterChanged(QueryParams params) {
        super("", false);
    }

    @Override
    protected boolean needsUpload() {
        return false;
    }
}
