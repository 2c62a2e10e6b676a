/*
 * Holds the editable patient-info state for one medical record. create loads the record, resolves
 * the owning user id and the department name, trims the birthday, defaults the age unit and loads
 * the custom fields. Setters only collect edits. save writes back just the parts whose dirty flag
 * is set. Callers must call setModified or setCustomFieldsModified themselves, because no setter
 * raises either flag.
 */
package com.welveza.medchart.patientinfo.model;

import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PatientInfoViewModel {
  /**
   * Type code passed to the value DAO when it reads patient-info values for a record shared by
   * others.
   */
  private static final int PATIENT_INFO_TEMPLATE_FIELD = 1;

  private String id;
  private boolean isModified;
  /**
   * Tracked apart from isModified so the record row and the custom field rows are written
   * independently; both flags only ever go from false to true.
   */
  private boolean isCustomFieldsModified;
  private boolean isMoreViewVisible;

  /**
   * Boxed; reloadCustomFields unboxes it, so it must be set (create does) before a reload or a
   * NullPointerException follows.
   */
  private Boolean collaboratedByOthers;
  private boolean isGenderEmpty;
  private int userID;

  private String IDCardNumber;
  private String encounterTime;
  private String caseCode;
  private String department;
  private String patientName;
  private String gender;
  private String age;
  private String ageUnit;
  private String birthday;
  private String caseCodeType;
  private String otherCaseCode;
  private String otherCaseCodeType;

  private String contactPersonName;
  private String mobile;
  private String patientOccupation;
  private String introduce;
  private String address;
  private String email;
  private String telephone;
  private String note;

  private String medicalRecordId;
  private List<PatientInfoCustomField> customFields;

  /**
   * For a record collaborated by others, the stored value rows are used as they are. Otherwise the
   * user's current template definitions drive the list, each matched by uid against the record's
   * key-value map. A definition with no stored value yields an empty string, and a stored value
   * whose uid is not in the template is left out.
   */
  private static List<PatientInfoCustomField> getCustomFields(int userId,
                                                              boolean collaboratedByOthers,
                                                              String medicalRecordId) {
    List<PatientInfoCustomField> fieldList = new ArrayList<>();
    UserTemplateFieldValueDao valueDao = UserTemplateFieldValueDao.getInstance();

    if (collaboratedByOthers) {
      List<UserTemplateFieldValue> fields = valueDao.getTemplateValuesByType(
          medicalRecordId, PATIENT_INFO_TEMPLATE_FIELD, userId);
      for (UserTemplateFieldValue field : fields) {
        fieldList.add(PatientInfoCustomField.create(field));
      }

      return fieldList;
    }

    UserTemplateFieldsDao fieldDao = UserTemplateFieldsDao.getInstance();
    List<UserTemplateField> userTemplateFields = fieldDao.getPatientInfoTemplateFields(userId);
    HashMap values = valueDao.getTemplateKeyValuePairs(medicalRecordId);
    for (UserTemplateField field : userTemplateFields) {
      final String id = field.getTemplateFieldUid();
      // A null map and a missing key are treated the same, giving "".
      final String value = values != null && values.containsKey(id)
          ? values.get(id).toString() : "";
      PatientInfoCustomField customField = PatientInfoCustomField.create(field, value);

      fieldList.add(customField);
    }

    return fieldList;
  }

  /**
   * Expects the record to exist and to have a non-null birthday, since both are dereferenced
   * without checks.
   */
  public static PatientInfoViewModel create(String recordId) {
    MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(recordId);
    PatientInfoViewModel model = new PatientInfoViewModel();
    model.setId(recordId);
    model.setMedicalRecordId(recordId);
    model.setCollaboratedByOthers(record.isCollaboratedByOthers());
    String profileId = record.getUserID();
    // A record with no owner id falls back to the current user. parseInt throws
    // NumberFormatException if the resulting id is not numeric.
    if (TextUtils.isEmpty(profileId)) {
      profileId = UserSystemUtil.getCurrentUserId();
    }
    final int userId = Integer.parseInt(profileId);
    model.setUserID(userId);
    model.setPatientName(record.getPatientName());
    model.setMobile(record.getCell());
    model.setGenderEmpty(StringUtils.isBlank(record.getGender()));
    model.setGender(record.getGender());
    // Keeps only the first 10 characters. For example, a 19-character value is cut to 10, while a
    // value of 10 characters or fewer is kept whole.
    if (record.getBirthday().length() > 10) {
      model.setBirthday(record.getBirthday().substring(0, 10));
    } else {
      model.setBirthday(record.getBirthday());
    }
    model.setAge(record.getAge());
    String ageunit = record.getAgeunit();
    // A blank unit defaults to 岁; setAgeUnit then also rewrites any 年 to 岁.
    if (StringUtils.isBlank(ageunit)) {
      ageunit = "岁";
    }
    model.setAgeUnit(ageunit);
    model.setIDCardNumber(record.getIDCardNumber());
    model.setEncounterTime(record.getEncounterTime());

    // The record stores a department id but the model holds its display name;
    // convertToMedicalRecord maps the name back through UserInfoHelper.
    MediacalspecialityDao mDao = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance());
    String departmentName = mDao.getDepartmentNameById(record.getDepartment());
    model.setDepartment(departmentName);

    model.setCaseCode(record.getCaseCode());
    model.setCaseCodeType(record.getCaseCodeType());
    model.setOtherCaseCode(record.getOtherCaseCode());
    model.setOtherCaseCodeType(record.getOtherCaseCodeType());
    model.setTelephone(record.getTel());
    model.setAddress(record.getAddress());
    model.setEmail(record.getEmail());
    model.setPatientOccupation(record.getPatientOccupation());
    model.setContactPersonName(record.getContactPersonName());
    model.setIntroduce(record.getIntroducer());
    model.setNote(record.getOtherMemo());

    // Keyed by the record's uid here, while reloadCustomFields uses medicalRecordId, which is the
    // recordId passed to create.
    List<PatientInfoCustomField> fields =
        getCustomFields(userId, record.isCollaboratedByOthers(), record.getUid());
    model.setCustomFields(fields);

    return model;
  }

  /**
   * The flags are not cleared after writing, so a second save call writes the same data again.
   */
  public void save() {
    if (isModified) {
      MedicalRecordDao.getInstance().update(convertToMedicalRecord(), id);
    }

    if (isCustomFieldsModified) {
      UserTemplateFieldValueDao.getInstance().saveOrUpdateFieldValue(convertToUserTemplateFieldValue(customFields));
    }
  }

  /**
   * A null list yields an empty list, which is still passed to saveOrUpdateFieldValue.
   */
  private List<UserTemplateFieldValue> convertToUserTemplateFieldValue(List<PatientInfoCustomField> customFields) {
    List<UserTemplateFieldValue> values = new ArrayList<>();
    if (customFields != null) {
      for (PatientInfoCustomField field : customFields) {
        values.add(field.toDatabaseModel(medicalRecordId, userID));
      }
    }

    return values;
  }

  /**
   * Re-reads the stored record and overlays only the fields this model holds, so columns it does
   * not manage keep their stored values.
   */
  private MedicalRecord convertToMedicalRecord() {
    MedicalRecord record = MedicalRecordDao.getInstance().findMedicalRecord(id);
    record.setPatientName(patientName);
    record.setCell(mobile);
    record.setIDCardNumber(IDCardNumber);
    record.setCaseCode(caseCode);
    record.setOtherCaseCode(otherCaseCode);
    record.setGender(gender);
    record.setBirthday(birthday);
    record.setAge(age);
    record.setAgeunit(ageUnit);
    record.setEncounterTime(encounterTime);
    record.setCaseCodeType(caseCodeType);
    record.setCaseCode(caseCode);
    record.setOtherCaseCodeType(otherCaseCodeType);
    record.setOtherCaseCode(otherCaseCode);
    record.setDepartment(UserInfoHelper.getInstance().getDepartmentId(department));
    record.setTel(telephone);
    record.setEmail(email);
    record.setAddress(address);
    record.setPatientOccupation(patientOccupation);
    record.setContactPersonName(contactPersonName);
    record.setIntroducer(introduce);
    record.setOtherMemo(note);

    return record;
  }

  /**
   * Replaces the current list, dropping any unsaved custom field edits. isCustomFieldsModified is
   * left as it was.
   */
  public List<PatientInfoCustomField> reloadCustomFields() {
    customFields = getCustomFields(userID, collaboratedByOthers, medicalRecordId);
    return customFields;
  }

  public String getMedicalRecordId() {
    return medicalRecordId;
  }

  public void setMedicalRecordId(String medicalRecordId) {
    this.medicalRecordId = medicalRecordId;
  }

  public Boolean getCollaboratedByOthers() {
    return collaboratedByOthers;
  }

  public void setCollaboratedByOthers(Boolean collaboratedByOthers) {
    this.collaboratedByOthers = collaboratedByOthers;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getIDCardNumber() {
    return IDCardNumber;
  }

  public void setIDCardNumber(String IDCardNumber) {
    this.IDCardNumber = IDCardNumber;
  }

  public int getUserID() {
    return userID;
  }

  public void setUserID(int userID) {
    this.userID = userID;
  }

  public String getEncounterTime() {
    return encounterTime;
  }

  public void setEncounterTime(String encounterTime) {
    this.encounterTime = encounterTime;
  }

  public String getCaseCode() {
    return caseCode;
  }

  public void setCaseCode(String caseCode) {
    this.caseCode = caseCode;
  }

  public String getCaseCodeType() {
    return caseCodeType;
  }

  public void setCaseCodeType(String caseCodeType) {
    this.caseCodeType = caseCodeType;
  }

  public String getDepartment() {
    return department;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public String getPatientName() {
    return patientName;
  }

  public void setPatientName(String patientName) {
    this.patientName = patientName;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getAge() {
    return age;
  }

  public void setAge(String age) {
    this.age = age;
  }

  /**
   * Applies the same rewrite as the setter, so a value set by any path is returned with 年 replaced
   * by 岁.
   */
  public String getAgeUnit() {
    return ageUnit.replace("年", "岁");
  }

  /**
   * Every 年 becomes 岁 on write, so 年 is stored as 岁; a null argument would throw.
   */
  public void setAgeUnit(String ageUnit) {
    this.ageUnit = ageUnit.replace("年", "岁");
  }

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getOtherCaseCodeType() {
    return otherCaseCodeType;
  }

  public void setOtherCaseCodeType(String otherCaseCodeType) {
    this.otherCaseCodeType = otherCaseCodeType;
  }

  public String getOtherCaseCode() {
    return otherCaseCode;
  }

  public void setOtherCaseCode(String otherCaseCode) {
    this.otherCaseCode = otherCaseCode;
  }

  public String getContactPersonName() {
    return contactPersonName;
  }

  public void setContactPersonName(String contactPersonName) {
    this.contactPersonName = contactPersonName;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getPatientOccupation() {
    return patientOccupation;
  }

  public void setPatientOccupation(String patientOccupation) {
    this.patientOccupation = patientOccupation;
  }

  public String getIntroduce() {
    return introduce;
  }

  public void setIntroduce(String introduce) {
    this.introduce = introduce;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public boolean isGenderEmpty() {
    return isGenderEmpty;
  }

  public void setGenderEmpty(boolean genderEmpty) {
    isGenderEmpty = genderEmpty;
  }

  public boolean isModified() {
    return isModified;
  }

  /**
   * There is no way to clear this flag, so once set, every later save rewrites the record.
   */
  public void setModified() {
    isModified = true;
  }

  public boolean isMoreViewVisible() {
    return isMoreViewVisible;
  }

  public void setMoreViewVisible(boolean moreViewVisible) {
    isMoreViewVisible = moreViewVisible;
  }

  public List<PatientInfoCustomField> getCustomFields() {
    return customFields;
  }

  public void setCustomFields(List<PatientInfoCustomField> customFields) {
    this.customFields = customFields;
  }

  public boolean isCustomFieldsModified() {
    return isCustomFieldsModified;
  }

  /**
   * One-way like setModified; once set, each save rewrites all custom field rows.
   */
  public void setCustomFieldsModified() {
    isCustomFieldsModified = true;
  }
}
