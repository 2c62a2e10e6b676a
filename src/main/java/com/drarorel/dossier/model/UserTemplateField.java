/*
 * Holds one template field and moves it two ways: asContentValues maps each field to a database
 * column name, and the Parcelable methods pass it between Android components. writeToParcel and
 * CREATOR.createFromParcel must use the identical order (uid, name, format, parent id, sort,
 * usable status, user id, create time, update time, content), because a Parcel carries no field
 * names. Adding a field means changing both methods in step, and adding a column here.
 */
package com.drarorel.dossier.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义模板VO类，用于存放模板编辑后的数据
 *
 */
public class UserTemplateField implements Parcelable
{
    private String templateFieldUid;
    
    private String templateFieldName;
    
    private int templateFieldFormat;
    
    private int templateFieldParentID;
    
    private String createTime;
    
    private String updateTime;
    
    private int templateFieldSort;
    
    private int templateFieldUseableStatus;
    
    private String templateFieldContent;
    
    private int userId;
    
    public final static int PATIENT_INFO_TEMPLATE_FIELD = 1;
    
    public final static int MEDICAL_RECORD_TEMPLATE_FIELD = 2;

    public String getTemplateFieldUid()
    {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid)
    {
        this.templateFieldUid = templateFieldUid;
    }

    public String getTemplateFieldName()
    {
        return templateFieldName;
    }

    public void setTemplateFieldName(String templateFieldName)
    {
        this.templateFieldName = templateFieldName;
    }

    public int getTemplateFieldParentID()
    {
        return templateFieldParentID;
    }

    public void setTemplateFieldParentID(int templateFieldParentID)
    {
        this.templateFieldParentID = templateFieldParentID;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }

    public int getTemplateFieldSort()
    {
        return templateFieldSort;
    }

    public void setTemplateFieldSort(int templateFieldSort)
    {
        this.templateFieldSort = templateFieldSort;
    }

    public int getTemplateFieldUseableStatus()
    {
        return templateFieldUseableStatus;
    }

    public void setTemplateFieldUseableStatus(int templateFieldUseableStatus)
    {
        this.templateFieldUseableStatus = templateFieldUseableStatus;
    }

    public String getTemplateFieldContent()
    {
        return templateFieldContent;
    }

    public void setTemplateFieldContent(String templateFieldContent)
    {
        this.templateFieldContent = templateFieldContent;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public int getTemplateFieldFormat()
    {
        return templateFieldFormat;
    }

    public void setTemplateFieldFormat(int templateFieldFormat)
    {
        this.templateFieldFormat = templateFieldFormat;
    }

    public ContentValues asContentValues()
    {
        ContentValues cv = new ContentValues();
        // Ten columns, one per field; string fields left null are put as null, and int fields
        // never set go in as 0.
        cv.put("TemplateFieldUid", getTemplateFieldUid());
        cv.put("TemplateFieldName", getTemplateFieldName());
        // The column is spelled TemplateFieldParentId, while the getter ends in ID.
        cv.put("TemplateFieldParentId", getTemplateFieldParentID());
        cv.put("CreateTime", getCreateTime());
        cv.put("UpdateTime", getUpdateTime());
        cv.put("TemplateFieldSort", getTemplateFieldSort());
        cv.put("TemplateFieldUseableStatus", getTemplateFieldUseableStatus());
        cv.put("TemplateFieldContent", getTemplateFieldContent());
        cv.put("UserId", getUserId());
        cv.put("TemplateFieldFormat", getTemplateFieldFormat());
        return cv;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the CONTENTS_FILE_DESCRIPTOR flag is not reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This is not the declaration order: all five ints are written before createTime and
        // updateTime, and the content string comes last.
        dest.writeString(templateFieldUid);
        dest.writeString(templateFieldName);
        dest.writeInt(templateFieldFormat);
        dest.writeInt(templateFieldParentID);
        dest.writeInt(templateFieldSort);
        dest.writeInt(templateFieldUseableStatus);
        dest.writeInt(userId);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(templateFieldContent);
    }

    public static final Creator<UserTemplateField> CREATOR = new Creator<UserTemplateField>() {

        @Override
        public UserTemplateField createFromParcel(Parcel in)
        {
            // Reads in the same sequence writeToParcel wrote; swapping two readInt calls would
            // silently put, for example, the sort value into the format field.
            UserTemplateField field = new UserTemplateField();
            field.setTemplateFieldUid(in.readString());
            field.setTemplateFieldName(in.readString());
            field.setTemplateFieldFormat(in.readInt());
            field.setTemplateFieldParentID(in.readInt());
            field.setTemplateFieldSort(in.readInt());
            field.setTemplateFieldUseableStatus(in.readInt());
            field.setUserId(in.readInt());
            field.setCreateTime(in.readString());
            field.setUpdateTime(in.readString());
            field.setTemplateFieldContent(in.readString());
            return field;
        }

        @Override
        public UserTemplateField[] newArray(int size)
        {
            // Lets Android build typed arrays when an array of these is unparcelled.
            return new UserTemplateField[size];
        }

    };

}
