package com.welveza.discussioncircle.domain;

/**
 * The data of a FinishResult: the outcome, and the uploaded file names or the audio file and its
 * length.
 */
public class FinishData {
    private boolean result;
    private String[] fileNames;
    private String fileName;
    private long timeLength;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }
}
