/*
 * Holds the untyped recordUIDs list carried in a search response's obj field.
 */
package com.drarorel.dossier.search.domain;

import java.util.List;

public class SearchRecordResult {
    List recordUIDs;

    public List getRecordUIDs() {
        return recordUIDs;
    }

    public void setRecordUIDs(List recordUIDs) {
        this.recordUIDs = recordUIDs;
    }

}
