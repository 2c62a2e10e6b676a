/*
 * Copies one custom template field and its value between two persistence models. It is built
 * either from a stored value row or from a template field definition plus a separately supplied
 * value. It is turned back into a value row tied to a medical record and a user when saving. All
 * fields are public and copied one to one.
 */
package com.welveza.medchart.patientinfo.model;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;

public class PatientInfoCustomField {
  public String id;
  public String fieldName;
  public String fieldValue;
  public int parentId;
  public int format;
  public int sort;
  public int status;

  public static PatientInfoCustomField create(UserTemplateFieldValue fieldValue) {
    PatientInfoCustomField customField = new PatientInfoCustomField();
    customField.id = fieldValue.getTemplateFieldUid();
    customField.fieldName = fieldValue.getTemplateFieldName();
    customField.fieldValue = fieldValue.getTemplateFieldValue();
    customField.parentId = fieldValue.getTemplateFieldParentId();
    customField.format = fieldValue.getTemplateFieldFormat();
    customField.sort = fieldValue.getTemplateFieldSort();
    customField.status = fieldValue.getTemplateFieldStatus();
    return customField;
  }

  /**
   * Pairs a template definition with a value kept outside it, so the value may be an empty string
   * when nothing was stored. Status comes from the definition's usable status, not from a value
   * row.
   */
  public static PatientInfoCustomField create(UserTemplateField field,
                                              String fieldValue) {
    PatientInfoCustomField customField = new PatientInfoCustomField();
    customField.id = field.getTemplateFieldUid();
    customField.fieldName = field.getTemplateFieldName();
    customField.fieldValue = fieldValue;
    customField.parentId = field.getTemplateFieldParentID();
    customField.format = field.getTemplateFieldFormat();
    customField.sort = field.getTemplateFieldSort();
    customField.status = field.getTemplateFieldUseableStatus();
    return customField;
  }

  /**
   * Builds a new value row on each call and stamps both create and update time with the current
   * time. It also flags the row as not uploaded before handing it to the caller.
   */
  public UserTemplateFieldValue toDatabaseModel(String recordId,
                                                int userId) {
    UserTemplateFieldValue value = new UserTemplateFieldValue();
    value.setTemplateFieldUid(id);
    value.setTemplateFieldValue(fieldValue);
    value.setUserId(userId);
    value.setTemplateFieldName(fieldName);
    value.setTemplateFieldParentId(parentId);
    value.setTemplateFieldFormat(format);
    value.setTemplateFieldSort(sort);
    value.setTemplateFieldStatus(status);
    // These are two separate clock reads, so the two timestamps can differ if time advances
    // between the calls.
    value.setCreateTime(TimeUtil.gettimeYMDkkms());
    value.setUpdateTime(TimeUtil.gettimeYMDkkms());
    value.setMedicalRecordUid(recordId);
    value.setUnUploaded();
    return value;
  }
}
