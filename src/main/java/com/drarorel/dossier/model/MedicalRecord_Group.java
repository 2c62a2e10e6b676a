package com.drarorel.dossier.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * A record tag (a row of medicalrecord_group): a named group of records that belongs to one user.
 * isDefault is stored as an int; any nonzero value marks a default tag.
 */
public class MedicalRecord_Group implements Serializable
{
    private int id;
    private String uid;
    private String newUID;
    private String groupname;
    private String userid;
    private String createtime;
    private String updatetime;
    private String priority;
    private String uploadstatus;
    private String status;
    private String QuanPin;
    private String JianPin;
    private int Default;
    private boolean checked;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNewUID() { return newUID; }
    public void setNewUID(String newUID) { this.newUID = newUID; }
    public String getGroupname() { return groupname; }
    public void setGroupname(String groupname) { this.groupname = groupname; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getCreatetime() { return createtime; }
    public void setCreatetime(String createtime) { this.createtime = createtime; }
    public String getUpdatetime() { return updatetime; }
    public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
    public String getUploadstatus() { return uploadstatus; }
    public void setUploadstatus(String uploadstatus) { this.uploadstatus = uploadstatus; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getQuanPin() { return QuanPin; }
    public void setQuanPin(String quanPin) { QuanPin = quanPin; }
    public String getJianPin() { return JianPin; }
    public void setJianPin(String jianPin) { JianPin = jianPin; }
    public int getDefault() { return Default; }
    public void setDefault(int isDefault) { Default = isDefault; }
    public boolean isDefault() { return Default != 0; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    public ContentValues asContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("groupname", groupname);
        cv.put("userid", userid);
        cv.put("createtime", createtime);
        cv.put("updatetime", updatetime);
        cv.put("priority", priority);
        cv.put("uploadstatus", uploadstatus);
        cv.put("status", status);
        cv.put("QuanPin", QuanPin);
        cv.put("JianPin", JianPin);
        cv.put("isDefault", Default);
        return cv;
    }
}
