package com.welveza.synchronize;

/**
 * Progress of one record's upload, as the text shown to the user (for example "50%").
 */
public class SingleRecordUploadProgress {

    private final String result;

    public SingleRecordUploadProgress(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
