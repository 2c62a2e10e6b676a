/*
 * Represents one push notification row and converts between Android database rows and objects.
 * toPushMessageList reads every remaining row of a Cursor into a list, and asContentValues builds
 * the values for writing one message back as a row. Both use the same column names. The string
 * constants hold message type codes and the int constants hold tab codes.
 */
package com.drarorel.dossier.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * 推送信息
 */
public class MedicalRecordPushMessage {
    /** 病例推送的消息 */
    public static final String PUSH_PEER = "1";

    public static final String PUSH_SOCIAL = "2";

    public static final String PUSH_SYSTEM = "3";

    public static final String PUSH_FEEDBACK = "4";

    public static final String PUSH_FOLLOWUP = "5";

    public static final String PUSH_FOLLOWUP_SOLUTION_LIST = "6";

    public static final String PUSH_FOLLOWUP_PATIENT_EDUCATION_LIST = "7";

    public static final String PUSH_SOCIAL_GROUP = "11";

    public static final String PUSH_SOCIAL_DISCUSS = "12";

    public static final String PUSH_OPEN_APP = "13";
    
    /**病例协作邀请*/
    public static final String MSG_TYPE_MR_COOPERATION_INVITATION = "14";

    /**
     * Tab codes are ints kept in a range apart from the string message codes, while the tabStatus
     * field itself is a String.
     */
    public static final int PUSH_TAB_FOLLOWUP = 1000;

    public static final int PUSH_TAB_DISCOVERY = 1001;

    public static final int PUSH_TAB_USER_CENTER = 1002;

    private String title;

    private String description;

    private String msgType;

    private String uid;

    private String msgSubType;

    private String tabStatus;

    /**
     * 根据cursor生成推送消息list
     */
    public static ArrayList<MedicalRecordPushMessage> toPushMessageList(Cursor cursor) {

        ArrayList<MedicalRecordPushMessage> list = new ArrayList<MedicalRecordPushMessage>();
        // Iteration starts from the cursor's current position, so rows already passed are skipped,
        // and an empty cursor yields an empty list. The cursor is left open for the caller to
        // close.
        while (cursor.moveToNext()) {
            MedicalRecordPushMessage em = new MedicalRecordPushMessage();
            // Each column is looked up by name, and a name missing from the query gives -1 from
            // getColumnIndex, so the cursor must project all six columns.
            em.setMsgType(cursor.getString(cursor.getColumnIndex("MsgType")));
            em.setUid(cursor.getString(cursor.getColumnIndex("Uid")));
            em.setMsgSubType(cursor
                    .getString(cursor.getColumnIndex("MsgSubType")));
            em.setTabStatus(cursor.getString(cursor.getColumnIndex("TabStatus")));
            em.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
            em.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
            list.add(em);
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getUid() {
        return uid;

    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMsgSubType() {
        return msgSubType;
    }

    public void setMsgSubType(String msgSubType) {
        this.msgSubType = msgSubType;
    }

    public String getTabStatus() {
        return tabStatus;
    }

    public void setTabStatus(String tabStatus) {
        this.tabStatus = tabStatus;
    }

    public ContentValues asContentValues() {
        // Five columns are put and tabStatus is not among them, so toPushMessageList reads it but
        // this method does not write it.
        ContentValues values = new ContentValues();
        values.put("MsgType", this.msgType);
        values.put("Uid", this.uid);
        values.put("MsgSubType", this.msgSubType);
        values.put("Title", this.title);
        values.put("Description", this.description);
        return values;
    }

    @Override
    public String toString() {
        return "MedicalRecordPushMessage{" + "title='" + title + '\'' + ", description='" + description + '\''
                + ", msgType='" + msgType + '\'' + ", uid='" + uid + '\'' + ", msgSubType='" + msgSubType + '\''
                + ", tabStatus='" + tabStatus + '\'' + '}';
    }
}
