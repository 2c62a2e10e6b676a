package com.drarorel.dossier.model;

/**
 * The unread counts of the old message centre, by kind.
 */
public class MessageCotent
{
    private String shareCount;
    private String buddyCount;
    private String sysCount;
    private String ocrCount;

    public String getShareCount() { return shareCount; }
    public void setShareCount(String shareCount) { this.shareCount = shareCount; }
    public String getBuddyCount() { return buddyCount; }
    public void setBuddyCount(String buddyCount) { this.buddyCount = buddyCount; }
    public String getSysCount() { return sysCount; }
    public void setSysCount(String sysCount) { this.sysCount = sysCount; }
    public String getOcrCount() { return ocrCount; }
    public void setOcrCount(String ocrCount) { this.ocrCount = ocrCount; }
}
