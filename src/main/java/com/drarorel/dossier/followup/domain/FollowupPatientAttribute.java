/*
 * Plain holder for three patient values: a head image, a solution UID and a medical record UID. It
 * has getters and setters and no logic of its own.
 */
package com.drarorel.dossier.followup.domain;

public class FollowupPatientAttribute {
    private String patientHeadImg;

    private String solutionUID;

    private String medicalRecordUID;

    public String getPatientHeadImg() {
        return patientHeadImg;
    }

    public void setPatientHeadImg(String patientHeadImg) {
        this.patientHeadImg = patientHeadImg;
    }

    public String getSolutionUID() {
        return solutionUID;
    }

    public void setSolutionUID(String solutionUID) {
        this.solutionUID = solutionUID;
    }

    public String getMedicalRecordUID() {
        return medicalRecordUID;
    }

    public void setMedicalRecordUID(String medicalRecordUID) {
        this.medicalRecordUID = medicalRecordUID;
    }

}
