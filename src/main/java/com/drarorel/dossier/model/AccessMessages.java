package com.drarorel.dossier.model;

/**
 * Follow-up messages of one patient record in the old message centre.
 */
public class AccessMessages
{
    private String medicalRecordUID;
    private String patientName;
    private String avatar;
    private String followUpCount;
    private String status;
    private String createTime;

    public String getMedicalRecordUID() { return medicalRecordUID; }
    public void setMedicalRecordUID(String medicalRecordUID) { this.medicalRecordUID = medicalRecordUID; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getFollowUpCount() { return followUpCount; }
    public void setFollowUpCount(String followUpCount) { this.followUpCount = followUpCount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
