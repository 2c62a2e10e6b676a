package com.drarorel.dossier.model;

/**
 * A record shared for cooperation: the holder shares the record with another user, as the server
 * reports it (status and server times as text).
 */
public class CooperationRelationship
{
    private String medicalRecordUid;
    private String holderUserId;
    private String shareUserId;
    private String status;
    private String serverCreateTime;
    private String serverUpdateTime;

    public String getMedicalRecordUid() { return medicalRecordUid; }
    public void setMedicalRecordUid(String medicalRecordUid) { this.medicalRecordUid = medicalRecordUid; }
    public String getHolderUserId() { return holderUserId; }
    public void setHolderUserId(String holderUserId) { this.holderUserId = holderUserId; }
    public String getShareUserId() { return shareUserId; }
    public void setShareUserId(String shareUserId) { this.shareUserId = shareUserId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getServerCreateTime() { return serverCreateTime; }
    public void setServerCreateTime(String serverCreateTime) { this.serverCreateTime = serverCreateTime; }
    public String getServerUpdateTime() { return serverUpdateTime; }
    public void setServerUpdateTime(String serverUpdateTime) { this.serverUpdateTime = serverUpdateTime; }
}
