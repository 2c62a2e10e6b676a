package com.drarorel.dossier.followup.domain;

/**
 * A form a follow-up patient has filled in (form list of a patient).
 */
public class FollowupPatientChart {
    private String templateName;
    private long createTime;
    private String formUrl;
    private int formSource;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public int getFormSource() {
        return formSource;
    }

    public void setFormSource(int formSource) {
        this.formSource = formSource;
    }
}
