package com.drarorel.dossier.followup.domain;

/**
 * A patient's latest blood-glucose record: the page link and the time it was taken (0 when none).
 */
public class PatientBloodGlucoseResult {
    private String link;
    private long timeStamp;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
