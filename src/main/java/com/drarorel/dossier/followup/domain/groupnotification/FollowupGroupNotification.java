/*
 * Holds one sent group notification as it is stored in the local database, and converts it in both
 * directions. createNotification builds a new record with a generated UID, the current user id, an
 * empty patient list and message, and the current time. asContentValues turns a record into column
 * values for an insert, and toList with readOneSolution turn query rows back into objects.
 * Patients and content are stored as JSON text through fastjson, and the creation time as text in
 * DATE_FORMAT_PATTERN.
 */
package com.drarorel.dossier.followup.domain.groupnotification;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.DateUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FollowUp Group Notification cached locally
 * 本地的群发消息模型
 */

public class FollowupGroupNotification {
    /**
     * Both asContentValues and readOneSolution use this pattern for CreateTime, so they must stay
     * identical. The pattern has no seconds field, so a time read back is cut to the minute.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH-mm";
    private int myId;
    //本地id
    private String UID;

    private List<FollowupGroupNotificationPatientInfo> patients;

    private FollowupGroupNotificationMessage content;

    private Date createTime;

    //是否包含全部患者
    private boolean selectAll;

    private String timeLength;

    /**
     * Integer.parseInt throws NumberFormatException when the current user id is not a decimal
     * integer. Every field gets a non-null starting value here, so the record can be serialized
     * before anything else is set.
     */
    public static FollowupGroupNotification createNotification() {
        FollowupGroupNotification groupNotification = new FollowupGroupNotification();
        groupNotification.setUID(SystemUtils.generateUUID());
        groupNotification.setMyId(Integer.parseInt(UserSystemUtil.getCurrentUserId()));
        groupNotification.setPatients(new ArrayList<>());
        groupNotification.setContent(new FollowupGroupNotificationMessage());
        groupNotification.setSelectAll(false);
        groupNotification.setTimeLength("");
        groupNotification.setCreateTime(new Date());
        return groupNotification;
    }

    /**
     * Reads each row from the cursor's current position onward, so a freshly queried cursor yields
     * all rows and an empty result gives an empty list. The cursor is neither reset nor closed
     * here, which leaves that to the caller.
     */
    public static List<FollowupGroupNotification> toList(Cursor cursor) {
        List<FollowupGroupNotification> followupGroupNotifications = new ArrayList<>();
        while (cursor.moveToNext()) {
            followupGroupNotifications.add(readOneSolution(cursor));
        }
        return followupGroupNotifications;
    }

    private static FollowupGroupNotification readOneSolution(Cursor cursor) {
        FollowupGroupNotification groupNotification = new FollowupGroupNotification();

        groupNotification.setUID(DatabaseUtil.stringValue(cursor, "UID"));
        groupNotification.setMyId(DatabaseUtil.intValue(cursor, "MyID"));
        groupNotification.setCreateTime(DateUtil.parseDate(DatabaseUtil.stringValue(cursor, "CreateTime"), DATE_FORMAT_PATTERN));
        groupNotification.setPatients(JSON.parseArray(DatabaseUtil.stringValue(cursor, "Patients"), FollowupGroupNotificationPatientInfo.class));
        groupNotification.setContent(JSON.parseObject(DatabaseUtil.stringValue(cursor, "Content"), FollowupGroupNotificationMessage.class));
        // asContentValues writes SelectAll as a Boolean, which SQLite keeps as 1 or 0, so any
        // non-zero value reads back as true.
        groupNotification.setSelectAll(DatabaseUtil.intValue(cursor, "SelectAll") != 0);
        groupNotification.setTimeLength(DatabaseUtil.stringValue(cursor, "TimeLength"));

        return groupNotification;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public void setMyId(int myId) {
        this.myId = myId;
    }

    public List<FollowupGroupNotificationPatientInfo> getPatients() {
        return patients;
    }

    public void setPatients(List<FollowupGroupNotificationPatientInfo> patients) {
        this.patients = patients;
    }

    public FollowupGroupNotificationMessage getContent() {
        return content;
    }

    public void setContent(FollowupGroupNotificationMessage content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public ContentValues asContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UID", getUID());
        // MyID is taken from the logged-in user at write time, not from the myId field, so a row
        // records whoever is signed in when it is saved.
        contentValues.put("MyID", UserSystemUtil.getCurrentUserId());
        contentValues.put("Patients", JSON.toJSONString(getPatients()));
        contentValues.put("Content", JSON.toJSONString(getContent()));
        contentValues.put("CreateTime", DateUtil.formatDate(getCreateTime(), DATE_FORMAT_PATTERN));
        contentValues.put("SelectAll", isSelectAll());
        contentValues.put("TimeLength", getTimeLength());

        return contentValues;
    }


}
