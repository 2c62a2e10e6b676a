package com.drarorel.dossier.model;

/**
 * A finished text recognition of a record page, as the old message centre lists it.
 */
public class OcrMessages
{
    private String medicalRecordUID;
    private String path;
    private String content;
    private String read;
    private String createTime;

    public String getMedicalRecordUID() { return medicalRecordUID; }
    public void setMedicalRecordUID(String medicalRecordUID) { this.medicalRecordUID = medicalRecordUID; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getRead() { return read; }
    public void setRead(String read) { this.read = read; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
