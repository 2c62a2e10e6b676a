/*
 * Holds the user, patient group, update time, record UID and head image values parsed from JSON.
 * parse does not throw on bad input: the failure is printed and the empty instance built
 * beforehand is returned, with every field null.
 */
package com.drarorel.dossier.followup.domain;

import com.alibaba.fastjson.JSON;

/**
 * 随访的用户信息
 */
public class FollowupUpdatePatient {
    private String userId;
    private String patientGroupId;
    private String updateTime;
    private String medicalRecordUID;
    private String headImgUrl;

    public static FollowupUpdatePatient parse(String json){
        FollowupUpdatePatient patient = new FollowupUpdatePatient();
        try {
            // The default instance is replaced only when fastjson returns without throwing.
            patient = JSON.parseObject(json, FollowupUpdatePatient.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patient;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientGroupId() {
        return patientGroupId;
    }

    public void setPatientGroupId(String patientGroupId) {
        this.patientGroupId = patientGroupId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
