/*
 * Holds a user's certification state in two forms, a boolean and an int value; nothing here keeps
 * the two in step, so each must be set on its own.
 */
package com.welveza.bff.module.user;

public class UserAuthInfo {

    private boolean certificationStatus;
    private int certificationStatusValue;

    public boolean isCertificationStatus() {
        return certificationStatus;
    }

    public void setCertificationStatus(boolean certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public int getCertificationStatusValue() {
        return certificationStatusValue;
    }

    public void setCertificationStatusValue(int certificationStatusValue) {
        this.certificationStatusValue = certificationStatusValue;
    }
}
