package com.drarorel.dossier.model;

/**
 * A library case as the detail page shows it: name, comment and the abstract (HTML with image tags).
 */
public class MedicalCaseVo
{
    private String medicalName;
    private String comment;
    private String abstractAbbr;

    public String getMedicalName() { return medicalName; }
    public void setMedicalName(String medicalName) { this.medicalName = medicalName; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getAbstractAbbr() { return abstractAbbr; }
    public void setAbstractAbbr(String abstractAbbr) { this.abstractAbbr = abstractAbbr; }
}
