package com.drarorel.dossier.model;

/**
 * The metadata block of a record as it is uploaded: identity, version, upload key and state.
 */
public class MedicalRecordMetaData
{
    private String uid;
    private String createTime;
    private String updateTime;
    private int status;
    private String clientSource;
    private int isShare;
    private int version;
    private String uploadKey;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getClientSource() { return clientSource; }
    public void setClientSource(String clientSource) { this.clientSource = clientSource; }
    public int getIsShare() { return isShare; }
    public void setIsShare(int isShare) { this.isShare = isShare; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getUploadKey() { return uploadKey; }
    public void setUploadKey(String uploadKey) { this.uploadKey = uploadKey; }
}
