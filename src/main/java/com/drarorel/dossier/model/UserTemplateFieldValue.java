/*
 * Holds one value entered into a template field, with templateFieldUid, medicalRecordUid and
 * chartTimelineUid linking it to the field and the record. Copies of the field's name, format,
 * parent id, sort and status are stored alongside the value. asContentValues turns all thirteen
 * fields into database columns, and setUnUploaded marks the value as changed, so its uploadStatus
 * no longer equals STATUS_UPLOADED.
 */
package com.drarorel.dossier.model;

import android.content.ContentValues;

/**
 *
 * 描述：模板字段数据<br>
 */
public class UserTemplateFieldValue
{
    private String templateFieldValue;
    
    private String createTime;
    
    private String updateTime;
    
    private String templateFieldUid;
    
    private String medicalRecordUid;
    
    private String chartTimelineUid;
    
    private int templateFieldFormat;
    
    private String templateFieldName;
    
    private int templateFieldParentId;
    
    private int templateFieldSort;
    
    private int templateFieldStatus;
    
    /**
     * Upload state as a string: STATUS_UPLOADED "1" once sent, "0" after setUnUploaded, and null
     * until set.
     */
    private String uploadStatus;
    
    private int userId;
    
    public static final String STATUS_UPLOADED = "1";
    
    public String getTemplateFieldValue()
    {
        return templateFieldValue;
    }

    public void setTemplateFieldValue(String templateFieldValue)
    {
        this.templateFieldValue = templateFieldValue;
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

    public String getTemplateFieldUid()
    {
        return templateFieldUid;
    }

    public void setTemplateFieldUid(String templateFieldUid)
    {
        this.templateFieldUid = templateFieldUid;
    }

    public String getMedicalRecordUid()
    {
        return medicalRecordUid;
    }

    public void setMedicalRecordUid(String medicalRecordUid)
    {
        this.medicalRecordUid = medicalRecordUid;
    }

    public String getChartTimelineUid()
    {
        return chartTimelineUid;
    }

    public void setChartTimelineUid(String chartTimelineUid)
    {
        this.chartTimelineUid = chartTimelineUid;
    }

    public int getTemplateFieldFormat()
    {
        return templateFieldFormat;
    }

    public void setTemplateFieldFormat(int templateFieldFormat)
    {
        this.templateFieldFormat = templateFieldFormat;
    }

    public String getTemplateFieldName()
    {
        return templateFieldName;
    }

    public void setTemplateFieldName(String templateFieldName)
    {
        this.templateFieldName = templateFieldName;
    }

    public int getTemplateFieldParentId()
    {
        return templateFieldParentId;
    }

    public void setTemplateFieldParentId(int templateFieldParentId)
    {
        this.templateFieldParentId = templateFieldParentId;
    }

    public int getTemplateFieldSort()
    {
        return templateFieldSort;
    }

    public void setTemplateFieldSort(int templateFieldSort)
    {
        this.templateFieldSort = templateFieldSort;
    }

    public int getTemplateFieldStatus()
    {
        return templateFieldStatus;
    }

    public void setTemplateFieldStatus(int templateFieldStatus)
    {
        this.templateFieldStatus = templateFieldStatus;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public String getUploadStatus()
    {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus)
    {
        this.uploadStatus = uploadStatus;
    }
    
    public void setUnUploaded()
    {
    	// Writes the literal "0"; the class defines no constant for the unuploaded value, so code
    	// comparing against it must also use "0".
    	setUploadStatus("0");
    }

    public ContentValues asContentValues()
    {
        ContentValues cv = new ContentValues();
        // Reads the fields directly rather than through getters, one column per field; null
        // strings are stored as null and unset ints as 0.
        cv.put("TemplateFieldValue", templateFieldValue);
        cv.put("CreateTime", createTime);
        cv.put("UpdateTime", updateTime);
        cv.put("TemplateFieldUid", templateFieldUid);
        cv.put("MedicalRecordUid", medicalRecordUid);
        cv.put("ChartTimelineUid", chartTimelineUid);
        cv.put("TemplateFieldFormat", templateFieldFormat);
        cv.put("TemplateFieldName", templateFieldName);
        cv.put("TemplateFieldParentId", templateFieldParentId);
        cv.put("TemplateFieldSort", templateFieldSort);
        // The status column here is named TemplateFieldStatus, unlike the
        // TemplateFieldUseableStatus column written by UserTemplateField.
        cv.put("TemplateFieldStatus", templateFieldStatus);
        cv.put("UploadStatus", uploadStatus);
        cv.put("UserId", userId);
        return cv;

    }

}
