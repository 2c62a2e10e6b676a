package com.drarorel.dossier.followup.domain;

import java.io.Serializable;

/**
 * The doctor's extra-registration settings: the fee, a remark and whether the service is on
 * ("1") or off ("0").
 */
public class RegistrationManager implements Serializable {
    private String fee;
    private String remark;
    private String switchStatus;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }
}
