package com.drarorel.dossier.followup.domain;

/**
 * A patient imported into a follow-up solution, with the solution's base date and its type.
 */
public class FollowupPatientSolution {
    private String id;
    private String patientName;
    private String headUrl;
    private String baseDate;
    private String baseDateType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(String baseDate) {
        this.baseDate = baseDate;
    }

    public String getBaseDateType() {
        return baseDateType;
    }

    public void setBaseDateType(String baseDateType) {
        this.baseDateType = baseDateType;
    }
}
