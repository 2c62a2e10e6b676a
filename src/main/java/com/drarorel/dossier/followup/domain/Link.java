package com.drarorel.dossier.followup.domain;

/**
 * A link carried in a chat or group message (education, form, record link), stored as JSON
 * inside the message content.
 */
public class Link {
    /** Message type of a patient-education link. */
    public static final int TYPE_PATIENT_EDUCATION = 2;

    private String id;
    private String title;
    private String url;
    private String imageUrl;
    private String formId;
    private String formType;
    private int wechartMsgType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public int getWechartMsgType() {
        return wechartMsgType;
    }

    public void setWechartMsgType(int wechartMsgType) {
        this.wechartMsgType = wechartMsgType;
    }
}
