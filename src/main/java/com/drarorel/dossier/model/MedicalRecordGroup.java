package com.drarorel.dossier.model;

import java.io.Serializable;

/**
 * One row of a grouped record list: the records sharing a key (a name letter, a diagnosis tag, a
 * day). The per-record values of the group are joined into one string each; count is the number of
 * records, as text.
 */
public class MedicalRecordGroup implements Serializable
{
    private String uid;
    private String patientName;
    private String patientnametag;
    private String diagnosetag;
    private String gender;
    private String age;
    private String ageunit;
    private String caseCode;
    private String caseCodeType;
    private String otherCaseCode;
    private String otherCaseCodeType;
    private String encounterTime;
    private String createTime;
    private String updateTime;
    private String uploadstatus;
    private String count;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public String getPatientnametag() { return patientnametag; }
    public void setPatientnametag(String patientnametag) { this.patientnametag = patientnametag; }
    public String getDiagnosetag() { return diagnosetag; }
    public void setDiagnosetag(String diagnosetag) { this.diagnosetag = diagnosetag; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getAgeunit() { return ageunit; }
    public void setAgeunit(String ageunit) { this.ageunit = ageunit; }
    public String getCaseCode() { return caseCode; }
    public void setCaseCode(String caseCode) { this.caseCode = caseCode; }
    public String getCaseCodeType() { return caseCodeType; }
    public void setCaseCodeType(String caseCodeType) { this.caseCodeType = caseCodeType; }
    public String getOtherCaseCode() { return otherCaseCode; }
    public void setOtherCaseCode(String otherCaseCode) { this.otherCaseCode = otherCaseCode; }
    public String getOtherCaseCodeType() { return otherCaseCodeType; }
    public void setOtherCaseCodeType(String otherCaseCodeType) { this.otherCaseCodeType = otherCaseCodeType; }
    public String getEncounterTime() { return encounterTime; }
    public void setEncounterTime(String encounterTime) { this.encounterTime = encounterTime; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getUploadstatus() { return uploadstatus; }
    public void setUploadstatus(String uploadstatus) { this.uploadstatus = uploadstatus; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public void setUploadStatus(String uploadstatus) { this.uploadstatus = uploadstatus; }
}
