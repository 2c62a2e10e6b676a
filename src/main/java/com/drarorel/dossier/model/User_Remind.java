/*
 * Models one reminder as strings: its content, date-time, remindtimes and remindinterval, along
 * with the uid, the owning user and the upload and deletion flags. It is Serializable, with a
 * fixed serialVersionUID so that stored instances stay readable. isDeleted compares status against
 * a shared data-status constant from ConstantData rather than against the REMIND_* values declared
 * here.
 */
package com.drarorel.dossier.model;

import com.drarorel.dossier.xinshulinutil.ConstantData;

import java.io.Serializable;

public class User_Remind implements Serializable
{

    private static final long serialVersionUID = -3693739081772943933L;
    public static final String REMIND_DELETED = "0";
    public static final String REMIND_OPEN = "1";
    public static final String REMIND_CLOSED = "2";

    /**
     * Values for uploadstatus, matching the 0/1 meaning in its comment.
     */
    public static final String STATUS_UNUPLOADED = "0";
    public static final String STATUS_UPLOADED = "1";

    private int id;

    private String uid;

    private String newUID;

    private String userid;

    private String reminditemid;

    private String remindcontent;

    private String reminddatetime;

    private String remindtimes;

    private String remindinterval;

    private String createdate;

    // 0：未上传 1：已上传
    private String uploadstatus;

    private String status;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getReminditemid()
    {
        return reminditemid;
    }

    public void setReminditemid(String reminditemid)
    {
        this.reminditemid = reminditemid;
    }

    public String getRemindcontent()
    {
        return remindcontent;
    }

    public void setRemindcontent(String remindcontent)
    {
        this.remindcontent = remindcontent;
    }

    public String getReminddatetime()
    {
        return reminddatetime;
    }

    public void setReminddatetime(String reminddatetime)
    {
        this.reminddatetime = reminddatetime;
    }

    public String getRemindtimes()
    {
        return remindtimes;
    }

    public void setRemindtimes(String remindtimes)
    {
        this.remindtimes = remindtimes;
    }

    public String getRemindinterval()
    {
        return remindinterval;
    }

    public void setRemindinterval(String remindinterval)
    {
        this.remindinterval = remindinterval;
    }

    public String getCreatedate()
    {
        return createdate;
    }

    public void setCreatedate(String createdate)
    {
        this.createdate = createdate;
    }

    public String getUploadstatus()
    {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus)
    {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public boolean isDeleted()
    {
        // Status must be non-null, since equals is called on it; the delete value comes from
        // ConstantData, not from REMIND_DELETED above.
        return getStatus().equals(ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE);
    }

    /** The uid that the server gave the reminder after an upload. */
    public String getNewUID() { return newUID; }
    public void setNewUID(String newUID) { this.newUID = newUID; }
}
