package com.welveza.synchronize;

/**
 * What one attachment upload (UploadFileTask) gave: success, the attachment's uid, the saved
 * file path on the server, or the reason it failed.
 */
public class FileUploadResult {

    private boolean result;
    private String affxiUid;
    private String filePath;
    private String reason;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getAffxiUid() {
        return affxiUid;
    }

    public void setAffxiUid(String affxiUid) {
        this.affxiUid = affxiUid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
