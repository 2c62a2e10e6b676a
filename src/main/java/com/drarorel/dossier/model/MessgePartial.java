package com.drarorel.dossier.model;

/**
 * One row of the old message centre: a share, peer, follow-up, OCR or system message (type), with its read state (status).
 */
public class MessgePartial
{
    private String uid;
    private String type;
    private String title;
    private String messge;
    private String content;
    private String status;
    private String uiserid;
    private String shareuid;
    private String time;
    private String pic;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessge() { return messge; }
    public void setMessge(String messge) { this.messge = messge; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getUiserid() { return uiserid; }
    public void setUiserid(String uiserid) { this.uiserid = uiserid; }
    public String getShareuid() { return shareuid; }
    public void setShareuid(String shareuid) { this.shareuid = shareuid; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
}
