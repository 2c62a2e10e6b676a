package com.drarorel.dossier.model;

/**
 * An attachment whose file the server lacks (to upload again): its record, path and type.
 */
public class EmptyFileList
{
    private String medicalRecordUID;
    private String filePath;
    private String fileType;

    public String getMedicalRecordUID() { return medicalRecordUID; }
    public void setMedicalRecordUID(String medicalRecordUID) { this.medicalRecordUID = medicalRecordUID; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
}
