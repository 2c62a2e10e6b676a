/*
 * Holds a patient's scale collection counts, expected and actual, plus a recovery text. It
 * implements Serializable because FollowupPatientDetails writes it to a Parcel with
 * writeSerializable.
 */
package com.drarorel.dossier.followup.domain;

import java.io.Serializable;

public class FollowupPatientScaleRecyclingInfo implements Serializable{

    private String recovery;
    private int shouldNumber; //应回收量
    private int realNumber; //实际回收量

    public String getRecovery() {
        return recovery;
    }

    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }

    public int getShouldNumber() {
        return shouldNumber;
    }

    public void setShouldNumber(int shouldNumber) {
        this.shouldNumber = shouldNumber;
    }

    public int getRealNumber() {
        return realNumber;
    }

    public void setRealNumber(int realNumber) {
        this.realNumber = realNumber;
    }
}
