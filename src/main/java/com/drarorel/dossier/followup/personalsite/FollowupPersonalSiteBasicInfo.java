package com.drarorel.dossier.followup.personalsite;

import java.io.Serializable;

/**
 * The doctor's own part of the personal page: name, title, position, hospital, department,
 * skills, profile, the head photo (uploaded URL, or a picked local file before upload), the
 * visiting hours as display text and the publish status.
 */
public class FollowupPersonalSiteBasicInfo implements Serializable {
    private String name;
    private String title;
    private String position;
    private String hospital;
    private String department;
    private String skill;
    private String profile;
    private String headImageUrl;
    private String headImageFilePath;
    private int status;
    private String visitTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageFilePath() {
        return headImageFilePath;
    }

    public void setHeadImageFilePath(String headImageFilePath) {
        this.headImageFilePath = headImageFilePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }
}
