/*
 * Plain holder for one medical-case search result, with getters and setters for the name, author
 * text, summary, id, picture URL and read count, and no logic of its own.
 */
package com.drarorel.dossier.model;

/**
 * 搜索医案model
 */
public class MRLibrarySearchModel {
    private String medicalName;
    private String authorInfo;
    private String hightSummary;
    private String id;
    private String picUrl;
    /**
     * Primitive int, so it reads 0 until set, whereas every String field reads null.
     */
    private int readCount;

    public String getMedicalName() {
        return medicalName;
    }

    public void setMedicalName(String medicalName) {
        this.medicalName = medicalName;
    }

    public String getAuthorInfo() {
        return authorInfo;
    }

    public void setAuthorInfo(String authorInfo) {
        this.authorInfo = authorInfo;
    }

    public String getHightSummary() {
        return hightSummary;
    }

    public void setHightSummary(String hightSummary) {
        this.hightSummary = hightSummary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
