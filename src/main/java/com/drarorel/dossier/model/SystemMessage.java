package com.drarorel.dossier.model;

/**
 * The latest system notice of the old message centre.
 */
public class SystemMessage
{
    private String systemmessageid;
    private String content;
    private String typeText;
    private String url;
    private String jumpType;
    private String sendTime;

    public String getSystemmessageid() { return systemmessageid; }
    public void setSystemmessageid(String systemmessageid) { this.systemmessageid = systemmessageid; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTypeText() { return typeText; }
    public void setTypeText(String typeText) { this.typeText = typeText; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getJumpType() { return jumpType; }
    public void setJumpType(String jumpType) { this.jumpType = jumpType; }
    public String getSendTime() { return sendTime; }
    public void setSendTime(String sendTime) { this.sendTime = sendTime; }
}
