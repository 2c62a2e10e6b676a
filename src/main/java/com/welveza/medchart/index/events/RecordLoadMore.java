/*
 * Load-more event with an empty id and a false download flag; it never needs upload.
 */
package com.welveza.medchart.index.events;

import com.welveza.medchart.index.QueryParams;

public class RecordLoadMore extends RecordEvent {
    public RecordLoadMore(QueryParams previous) {
        super("", false);
    }

    @Override
    protected boolean needsUpload() {
        return false;
    }
}
