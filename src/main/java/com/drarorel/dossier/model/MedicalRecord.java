/*
 * Models one patient medical record as a Parcelable bean, together with its display formatting,
 * its sync bookkeeping and database lookups wrapped in RxJava Observables. Mutators such as
 * setEdited and setChanged keep the upload status, version, update time, client source and upload
 * key in step, so a record that was uploaded and is then edited is marked for upload again with a
 * version two higher. Several getters fill derived tags (full and short pinyin, encounter month,
 * name initial) on first use and cache them in fields. Static helpers run a DAO query when
 * subscribed and emit its result once; getOtherRecords combines a server search with a local
 * lookup by uid.
 */
package com.drarorel.dossier.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.helpers.MedicalRecordSortHelper;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.indexlist.IndexListUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.search.domain.SearchRecordByOtherContentJsonResult;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.ConstantData;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.welveza.medchart.index.QueryParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class MedicalRecord implements Parcelable {
    private static final long serialVersionUID = 9177978183528632983L;
    
    /**
     * Values for the status field; newMedicalRecordWithUid sets "1" on new records.
     */
    public static final String MEDICAL_RECORD_DELETED = "0";
    public static final String MEDICAL_RECORD_NORMAL = "1";
    public static final String MEDICAL_RECORD_CREATING = "2";

    /**
     * STATUS_UNUPLOADED and STATUS_EDITED share the value "0" but are written to different fields:
     * uploadStatus and editStatus.
     */
    private static final String STATUS_UNUPLOADED = "0";
    private static final String STATUS_EDITED = "0";
    
    public static final String STATUS_UPLOADED = "1";
    
    public static final String EDIT_STATUS_DRAFT = "3";

    private int id;
    private String uid;
    private String userID;
    private String encounterTime;
    private String caseCode;
    private String caseCodeType;
    private String department;
    private String patientName;
    private String gender;
    private String age;
    private String ageunit;
    private String birthday;
    private String basicInformation;
    private String contactPersonName;
    private String cell;
    private String patientOccupation;
    private String introducer;
    private String address;
    private String email;
    private String tel;
    private String otherMemo;
    private String otherCaseCodeType;
    private String otherCaseCode;
    private String createTime;
    private String updateTime;
    /**
     * The tag fields hold short keys derived from other fields: the encounter and update months,
     * the initial of the patient name and the first letter of the diagnosis.
     */
    private String encountertimetag;
    private String createtimetag;
    private String updatetimetag;
    private String patientnametag;
    private String diagnosetag;
    private String groupid;
    /**
     * Filled after an upload and left out of writeToParcel, so it does not survive being passed in
     * a Parcel.
     */
    private String newUID;
    private String ver;
    private String status;
    private String uploadKey;
    private String clientSource;
    private String editStatus;
    private String uploadStatus;// 0- not uploaded; 1-uploaded

    private String type;
    private String IDCardNumber;//身份证号
    private String wxOpenId;//用户openid
    private String quanPin;//患者姓名全拼
    private String jianPin;//患者姓名简拼
    private String transferInfo;//转化信息
    private String privacyType;
    private String[] tagUIDs;// 所属标签ID数组
    private String isShare;//是否合作病历：1-是，0-否

    public String getIsShare() {
		return isShare;
	}
	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}
	/**
	 * A blank or null privacyType reads as "1", so newMedicalRecordWithUid's setPrivacyType("")
	 * still yields "1" here.
	 */
	public String getPrivacyType() {
        if (StringUtils.isBlank(privacyType)) {
            return "1";
        }
        return privacyType;
    }
    public void setPrivacyType(String privacyType) {
        this.privacyType = privacyType;
    }
    
    public String[] getTagUIDs() {
		return tagUIDs;
	}
	public void setTagUIDs(String[] tagUIDs) {
		this.tagUIDs = tagUIDs;
	}
	public String getTransferInfo() {
        return transferInfo;
    }
    public void setTransferInfo(String transferInfo) {
        this.transferInfo = transferInfo;
    }
    public boolean isSampleRecord(){
    	
    	return SystemUtils.isSystemUserID(getUserID());
    }
    /**
     * Derives the full pinyin from patientName the first time it is needed and caches it.
     * setPatientName does not clear the cache, so after a rename the old value stays until
     * setQuanPin is called.
     */
    public String getQuanPin() {
        
        if (TextUtils.isEmpty(quanPin) && !TextUtils.isEmpty(patientName)) {
            setQuanPin(PinYinUtil.getQuanPin(patientName));
        }
        
        return quanPin;
    }
    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }
    /**
     * Caches the short pinyin of patientName in the same way as getQuanPin, with the same rule
     * that a rename does not refresh it.
     */
    public String getJianPin() {
        
        if (TextUtils.isEmpty(jianPin) && !TextUtils.isEmpty(patientName)) {
            setJianPin(PinYinUtil.getJianPin(patientName));
        }
        
        return jianPin;
    }
    public void setJianPin(String jianPin) {
        this.jianPin = jianPin;
    }
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEncounterTime() {
        if (encounterTime == null) {
            return "";
        }
        return encounterTime;
    }

    /**
     * Also sets the month tag to the first seven characters of the value. A non-empty value
     * shorter than seven characters throws StringIndexOutOfBoundsException. Null or empty clears
     * the tag.
     */
    public void setEncounterTime(String encounterTime) {
        this.encounterTime = encounterTime;
        if (TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag("");
        } else {
            setEncountertimetag(encounterTime.substring(0, 7));
        }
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
        if (patientName == null) {
            return "";
        }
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
        if (TextUtils.isEmpty(age)) {
            return "";
        }
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAgeunit() {
        if (TextUtils.isEmpty(ageunit)) {
            return "";
        }
        return ageunit;
    }

    public void setAgeunit(String ageunit) {
        this.ageunit = ageunit;
    }

    public String getBirthday() {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBasicInformation() {
        return basicInformation;
    }

    public void setBasicInformation(String basicInformation) {
        this.basicInformation = basicInformation;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public void setContactPersonName(String contactPersonName) {
        this.contactPersonName = contactPersonName;
    }

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public String getPatientOccupation() {
        return patientOccupation;
    }

    public void setPatientOccupation(String patientOccupation) {
        this.patientOccupation = patientOccupation;
    }

    public String getIntroducer() {
        return introducer;
    }

    public void setIntroducer(String introducer) {
        this.introducer = introducer;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOtherMemo() {
        return otherMemo;
    }

    public void setOtherMemo(String otherMemo) {
        this.otherMemo = otherMemo;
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

    public String getCreateTime() {
        if (StringUtils.isBlank(createTime)) {
            return StringUtils.EMPTY_STRING;
        }
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Advances the version by two: an empty or null version becomes "2" and "4" becomes "6". A
     * version that is not an integer throws NumberFormatException from Integer.parseInt.
     */
    public void setNewVer() {
        if (TextUtils.isEmpty(ver)) {
            this.ver = "2";
        } else {
            this.ver = String.valueOf(Integer.parseInt(ver) + 2);
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public String getClientSource() {
        return clientSource;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public String getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(String editStatus) {
        this.editStatus = editStatus;
    }
    
    /**
     * Only marks the record as a draft. Unlike setEdited, it leaves the upload status, version and
     * update time as they are.
     */
    public void setEditDraft() {
        editStatus = EDIT_STATUS_DRAFT;
    }
    
    /**
     * Marks the record as edited and then, through setChanged, stamps a new update time and upload
     * key, and reopens the record for upload if it had already been uploaded.
     */
    public void setEdited() {
        editStatus = STATUS_EDITED;
        setChanged();
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
    
    /**
     * Any value other than "0" counts as uploaded, including null. A record whose uploadStatus was
     * never set therefore counts as uploaded.
     */
    public boolean isUploaded() {
        return !STATUS_UNUPLOADED.equals(uploadStatus);
    }
    
    public void setUnUploaded() {
        this.uploadStatus = STATUS_UNUPLOADED;
    }

    /**
     * Fills the tag from the first seven characters of encounterTime when the tag is empty, which
     * covers records loaded without the tag. The same seven-character minimum as setEncounterTime
     * applies.
     */
    public String getEncountertimetag() {
        if (TextUtils.isEmpty(encountertimetag) && !TextUtils.isEmpty(encounterTime)) {
            setEncountertimetag(encounterTime.substring(0, 7));
        }
        return encountertimetag;
    }

    public void setEncountertimetag(String encountertimetag) {
        this.encountertimetag = encountertimetag;
    }

    public String getCreatetimetag() {
        return createtimetag;
    }

    public void setCreatetimetag(String createtimetag) {
        this.createtimetag = createtimetag;
    }

    public String getUpdatetimetag() {
        return updatetimetag;
    }

    public void setUpdatetimetag(String updatetimetag) {
        this.updatetimetag = updatetimetag;
    }
    
    /**
     * Caches a one-letter key for the patient name: the pinyin head character of the first
     * character, upper-cased, is then passed through PinYinUtil.getJianPin.
     */
    public String getPatientnametag() {
        if (TextUtils.isEmpty(patientnametag) && !TextUtils.isEmpty(patientName)) {
            setPatientnametag(PinYinUtil.getJianPin(Util.getPinYinHeadChar(patientName.substring(0, 1)).toUpperCase()));
        }
        return patientnametag;
    }

    public void setPatientnametag(String patientnametag) {
        this.patientnametag = patientnametag;
    }

    public String getDiagnosetag() {
        return diagnosetag;
    }
    
    /**
     * Stores only the first character of the diagnosis as a tag: a Chinese character is replaced
     * by its upper-cased pinyin head character, and any other character is upper-cased as it is. A
     * null or empty diagnosis gives "".
     */
    public void setDiagnosetag(String diagnose) {
        if(!TextUtils.isEmpty(diagnose)){
            if (Util.checkCh(diagnose.substring(0, 1))) {
                this.diagnosetag = Util.getPinYinHeadChar(diagnose.substring(0, 1)).toUpperCase();
            } else if (Util.checkEn(diagnose.substring(0, 1))) {
                this.diagnosetag = diagnose.substring(0, 1).toUpperCase();
            } else {
                this.diagnosetag = diagnose.substring(0, 1).toUpperCase();
            }
        }else {
            this.diagnosetag = "";
        }
        
    }

    /** The uid that the server gave the record after an upload (not stored). */
    public String getNewUID() {
        return newUID;
    }

    public void setNewUID(String newUID) {
        this.newUID = newUID;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getIDCardNumber() {
        return IDCardNumber;
    }

    public void setIDCardNumber(String iDCardNumber) {
        IDCardNumber = iDCardNumber;
    }
    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

    public boolean isDeleted() {
        return ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE.equals(status);
    }

    /**
     * Copies the sync-related fields into a MedicalRecordMetaData and converts the string status,
     * isShare and ver to ints through StringUtils.convertToInt, passing 1, 0 and 2 as second
     * arguments. These match the values newMedicalRecordWithUid sets.
     */
    public MedicalRecordMetaData getMetaData() {

        MedicalRecordMetaData metaData = new MedicalRecordMetaData();
        metaData.setUid(uid);
        metaData.setCreateTime(createTime);
        metaData.setUpdateTime(updateTime);
        metaData.setStatus(StringUtils.convertToInt(status, 1));
        metaData.setClientSource(clientSource);
        metaData.setIsShare(StringUtils.convertToInt(isShare, 0));
        metaData.setVersion(StringUtils.convertToInt(ver, 2));
        metaData.setUploadKey(uploadKey);
        
        return metaData;
    }
    
    /**
     * Run this on every content change. It sets the upload status to "0" and bumps the version
     * only when the record had been uploaded, so repeated edits before the next upload raise the
     * version once, not every time. The new uploadKey comes from SystemUtils.generateUUID on each
     * call.
     */
    public void setChanged() {
        if (isUploaded()) {
            setUnUploaded();
            setNewVer();
        }
        setUpdateTime(TimeUtil.gettimeYMDkkms());
        setUpdatetimetag(TimeUtil.getTimeYM());
        // Client source is the text "android" followed by the running app's versionName.
        setClientSource("android" + XSLApplicationLike.appVersionInfo().versionName);
        setUploadKey(SystemUtils.generateUUID());
    }

    /**
     * Gender is stored as text, and the record counts as male only when gender equals 男.
     */
    public boolean isMale() {
        return "男".equalsIgnoreCase(this.gender);
    }
    
    /**
     * Builds text such as 5岁 from age and ageunit, replacing the unit 年 with 岁. It returns "" when
     * age is empty, when Util.getAgeInt gives "0", or when the unit is blank.
     */
    public String getAgeForDisplay() {
    	
        String age = this.getAge();
        if (TextUtils.isEmpty(age)) {
        	
            return StringUtils.EMPTY_STRING;
        }
        
        String ageInt = Util.getAgeInt(age);
        if ("0".equals(ageInt)) {
        	
            return StringUtils.EMPTY_STRING;
        }
        
        String ageUnit = this.getAgeunit();
        if (StringUtils.isNotBlank(ageUnit)) {
        	
            if("".equals(this.getAgeunit().trim())){
                String ageUnit1 = Util.getAgeunit(age);
                ageUnit1 = ageUnit1.replace("年", "岁");
                return ageInt + ageUnit1;
            }else {
                ageUnit = ageUnit.trim();
                ageUnit = ageUnit.replace("年", "岁");
                return ageInt + ageUnit;
            }

        } else {
            return StringUtils.EMPTY_STRING;
        }
    }

    /**
     * Joins the two case codes as type:code pairs separated by one space: types A and B with codes
     * 12 and 7 give "A:12 B:7". A pair is left out when its code is blank, so only the second
     * gives "B:7".
     */
    public String getCaseCodeForDisplay() {
        StringBuilder ret = new StringBuilder();
        if (StringUtils.isNotBlank(this.caseCode)) {
            ret.append(this.caseCodeType);
            ret.append(":");
            ret.append(this.caseCode);
        }
        if (StringUtils.isNotBlank(this.otherCaseCode)) {
            if (ret.length() > 0) {
                ret.append(" ");
            }
            ret.append(this.otherCaseCodeType);
            ret.append(":");
            ret.append(this.otherCaseCode);
        }
        return ret.toString();
    }

    /**
     * Keeps the first ten characters of the time and appends 就诊. Values of nine characters or
     * fewer, or blank values, give "".
     */
    public String getEncounterTimeForDisplay() {
        if (StringUtils.isNotBlank(encounterTime) && encounterTime.length() > 9) {
            return String.format("%s%s", encounterTime.substring(0, 10), "就诊");
        }
        return StringUtils.EMPTY_STRING;
    }

    public String getUpdateTimeForDisplay() {
        if (StringUtils.isNotBlank(updateTime) && updateTime.length() > 9) {
            return String.format("%s%s", updateTime.substring(0, 10), "更新");
        }
        return StringUtils.EMPTY_STRING;
    }
    
    public String getCreateTimeForDisplay() {
        if (StringUtils.isNotBlank(createTime) && createTime.length() > 9) {
            return String.format("%s%s", createTime.substring(0, 10), "创建");
        }
        return StringUtils.EMPTY_STRING;
    }

    public String getPatientNameForDisplay(String defaultPatientName) {
        if (StringUtils.isBlank(this.patientName))
            return defaultPatientName;
        return this.patientName;
    }
    
    public MedicalRecord() {}

    /**
     * Must read fields in exactly the order writeToParcel writes them: id first, then the strings,
     * tagUIDs as an array, then isShare and diagnoseMsg last. A field added to one method needs
     * the same position in the other, or every later field is read shifted.
     */
    protected MedicalRecord(Parcel in) {
    	
        id = in.readInt();
        uid = in.readString();
        userID = in.readString();
        encounterTime = in.readString();
        caseCode = in.readString();
        caseCodeType = in.readString();
        department = in.readString();
        patientName = in.readString();
        gender = in.readString();
        age = in.readString();
        ageunit = in.readString();
        birthday = in.readString();
        basicInformation = in.readString();
        contactPersonName = in.readString();
        cell = in.readString();
        patientOccupation = in.readString();
        introducer = in.readString();
        address = in.readString();
        email = in.readString();
        tel = in.readString();
        otherMemo = in.readString();
        otherCaseCodeType = in.readString();
        otherCaseCode = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        encountertimetag = in.readString();
        createtimetag = in.readString();
        updatetimetag = in.readString();
        patientnametag = in.readString();
        diagnosetag = in.readString();
        groupid = in.readString();
        ver = in.readString();
        status = in.readString();
        uploadKey = in.readString();
        clientSource = in.readString();
        editStatus = in.readString();
        uploadStatus = in.readString();
        type = in.readString();
        IDCardNumber = in.readString();
        wxOpenId = in.readString();
        quanPin = in.readString();
        jianPin = in.readString();
        transferInfo = in.readString();
        privacyType = in.readString();
        tagUIDs = in.createStringArray();
        isShare = in.readString();
        diagnoseMsg = in.readString();
    }

    public static final Parcelable.Creator<MedicalRecord> CREATOR = new Parcelable.Creator<MedicalRecord>() {
        
        public MedicalRecord createFromParcel(Parcel in) {
            return new MedicalRecord(in);
        }

        
        public MedicalRecord[] newArray(int size) {
            return new MedicalRecord[size];
        }
    };

    
    public int describeContents() {
        return 0;
    }

    
    /**
     * newUID is not written, so a record rebuilt from a Parcel has a null newUID.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(userID);
        dest.writeString(encounterTime);
        dest.writeString(caseCode);
        dest.writeString(caseCodeType);
        dest.writeString(department);
        dest.writeString(patientName);
        dest.writeString(gender);
        dest.writeString(age);
        dest.writeString(ageunit);
        dest.writeString(birthday);
        dest.writeString(basicInformation);
        dest.writeString(contactPersonName);
        dest.writeString(cell);
        dest.writeString(patientOccupation);
        dest.writeString(introducer);
        dest.writeString(address);
        dest.writeString(email);
        dest.writeString(tel);
        dest.writeString(otherMemo);
        dest.writeString(otherCaseCodeType);
        dest.writeString(otherCaseCode);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(encountertimetag);
        dest.writeString(createtimetag);
        dest.writeString(updatetimetag);
        dest.writeString(patientnametag);
        dest.writeString(diagnosetag);
        dest.writeString(groupid);
        dest.writeString(ver);
        dest.writeString(status);
        dest.writeString(uploadKey);
        dest.writeString(clientSource);
        dest.writeString(editStatus);
        dest.writeString(uploadStatus);
        dest.writeString(type);
        dest.writeString(IDCardNumber);
        dest.writeString(wxOpenId);
        dest.writeString(quanPin);
        dest.writeString(jianPin);
        dest.writeString(transferInfo);
        dest.writeString(privacyType);
        dest.writeStringArray(tagUIDs);
        dest.writeString(isShare);
        dest.writeString(diagnoseMsg);
    }

    /**
     * Loads this record's diagnoses by uid when subscribed, on the subscribing thread. It emits
     * the list once and then completes, unless the subscriber has already unsubscribed.
     */
    public Observable<List<MedicalRecordDiagnosis>> diagnoses() {
        return Observable.create(subscriber -> {
            ArrayList<MedicalRecordDiagnosis> result = MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(uid);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * True only for a record still at the first version "2", never uploaded ("0"), and which
     * MedicalRecordDao reports as created on Android. That last check queries the database on each
     * call.
     */
    public boolean neverUploaded(){
        return "2".equals(ver)&& "0".equals(uploadStatus)&& isFromAndroid();
    }
    
    private boolean isFromAndroid() {
        return MedicalRecordDao.getInstance().isCreatedByAndroid(uid);
    }
    
    /** The record holds a non-blank code of this type. */
    public boolean hasCaseCode(String codeType) {
        return StringUtils.isNotBlank(getCaseCodeForTag(codeType));
    }

    /** The code of this type, "" when the record has none. */
    public String getCaseCodeForTag(String codeType) {
        if (codeType.equals(caseCodeType) && caseCode != null) {
            return caseCode;
        }
        if (codeType.equals(otherCaseCodeType) && otherCaseCode != null) {
            return otherCaseCode;
        }
        return "";
    }

    public boolean isCreatedByUser(String userId) {
        return userId != null && userId.equals(userID);
    }

    /**
     * True when either code slot carries this type, even if the code in that slot is empty.
     */
    public boolean hasCaseCodeType(String codeType) {
        return codeType.equals(caseCodeType) || codeType.equals(otherCaseCodeType);
    }
    
    /**
     * Orders two records by their code of the given type. A record with no such code sorts after
     * one that has it, and an empty code sorts after a non-empty one. Numeric codes come before
     * others and are compared by value, letter codes (isA2Z) come next, and anything else is
     * compared by case-insensitive text. The result is always -1, 0 or 1.
     */
    public static int compareByCaseCodeId(MedicalRecord left,MedicalRecord right, String codeType) {
        String leftCodeId = null;
        // Looks in the primary slot first and the other slot second, mirroring getCaseCodeForTag.
        // Null code types here throw NullPointerException.
        if (left.getCaseCodeType().equals(codeType)) {
            leftCodeId = left.getCaseCode();
        } else if (left.getOtherCaseCodeType().equals(codeType)) {
            leftCodeId = left.getOtherCaseCode();
        }
        String rightCodeId = null;
        if (right.getCaseCodeType().equals(codeType)) {
            rightCodeId = right.getCaseCode();
        } else if (right.getOtherCaseCodeType().equals(codeType)) {
            rightCodeId = right.getOtherCaseCode();
        }
        boolean leftBlank = leftCodeId == null;
        boolean rightBlank = rightCodeId == null;
        if (leftBlank && !rightBlank) {
            return 1;
        }
        if (!leftBlank && rightBlank) {
            return -1;
        }
        if (leftBlank) {
            return 0;
        }
        
        boolean leftEmpty = leftCodeId.isEmpty();
        boolean rightEmpty = rightCodeId.isEmpty();
        if (leftEmpty && !rightEmpty) {
            return 1;
        }
        if (!leftEmpty && rightEmpty) {
            return -1;
        }
        if (leftEmpty) {
            return 0;
        }
        if (leftCodeId.equals(rightCodeId)) {
            return 0;
        }
        boolean leftIsDigital = MedicalRecordSortHelper.isNumeric(leftCodeId);
        boolean rightIsDigital = MedicalRecordSortHelper.isNumeric(rightCodeId);
        if (leftIsDigital && !rightIsDigital) {
            return -1;
        }
        if (rightIsDigital && !leftIsDigital) {
            return 1;
        }
        // Compares by value, not text, so "9" sorts before "10" (9 - 10 = -1 gives -1) and "1.0"
        // ties with "1".
        if (leftIsDigital) {
            double num = Double.parseDouble(leftCodeId) - Double.parseDouble(rightCodeId);
            if (num == 0) {
                return 0;
            }
            if (num > 0) {
                return 1;
            }
            return -1;
        }
        boolean leftIsLetter = MedicalRecordSortHelper.isA2Z(leftCodeId);
        boolean rightIsLetter = MedicalRecordSortHelper.isA2Z(rightCodeId);
        if (leftIsLetter && !rightIsLetter) {
            return -1;
        }
        if (!leftIsLetter && rightIsLetter) {
            return 1;
        }
        
        /**
         * 忽略大小写按字典序排序。
         */
        int compareTo = leftCodeId.compareToIgnoreCase(rightCodeId);
        if (compareTo == 0)
            return 0;
        return compareTo > 0 ? 1 : -1;
    }
    /**
     * Tests the status field, not uploadStatus, against "0" and "1", so for example a status of
     * "2" gives false.
     */
    public boolean canUpload(){
        return STATUS_UNUPLOADED.equals(this.getStatus()) || STATUS_UPLOADED.equals(this.getStatus());
    }

    /**
     * Counts records matching the keyword in the given field, with no tag filter (null tags).
     */
    public static Observable<Integer> count(String field, String formatedKeyword) {
        return Observable.create(subscriber -> {
            int count = MedicalRecordDao.getInstance().countByCategory(field, formatedKeyword,null);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        });
    }
    public static Observable<Integer> count(String field, String formatedKeyword ,ArrayList<MedicalRecord_Group> defaultTags) {
        return Observable.create(subscriber -> {
            int count = MedicalRecordDao.getInstance().countByCategory(field, formatedKeyword,defaultTags);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        });
    }
    public static Observable<MedicalRecord> findOne(String uid) {
        return Observable.create(subscriber -> {
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(medicalRecord);
                subscriber.onCompleted();
            }
        });
    }
    
    /**
     * Picks the code-sort DAO helper when the order is by case code and the general DAO query
     * otherwise, and fetches one page of COUNT_PER_PAGE rows starting at params.offset(). The page
     * is emitted without onCompleted, and throttleFirst drops any later emission that falls within
     * two seconds of the last one that was let through.
     */
    public static Observable<List<MedicalRecord>> query(QueryParams params) {
        return Observable.<List<MedicalRecord>>create(subscriber -> {
            if (IndexListUtil.isSortingByCode(params.orderBy())) {
                ArrayList<MedicalRecord> result = params.getIndexListDaoHelper()
                        .getLimitMedicalRecordsForSortByCode(params.offset(), QueryParams.COUNT_PER_PAGE, params.orderBy(), params.getDefaultTags());
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                }
            } else {
                List<MedicalRecord> result = MedicalRecordDao.getInstance().query(params.offset(), QueryParams.COUNT_PER_PAGE, params.orderBy(), params.getDefaultTags());
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                }
            }
        }).throttleFirst(2, TimeUnit.SECONDS);
    }
    
    public static Observable<Integer> countDefault(ArrayList<MedicalRecord_Group> defaultTags) {
        return Observable.create(subscriber -> {
            int count = MedicalRecordDao.getInstance().getMedicalRecordCountByTags(defaultTags);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        });
    }
    
    /**
     * Counts every record of the user who is logged in.
     */
    public static Observable<Integer> count() {
        return Observable.create(subscriber -> {
            int count = MedicalRecordDao.getInstance().getCount(UserSystemUtil.getCurrentUserId());
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        });
    }
    public boolean hasDefaultGroups() {
        return MedicalRecord_ManageGroupDao.getInstance().hasDefaultGroups(uid);
    }
    
    /**
     * Asks the server which record uids match the search text in other content, then loads those
     * records from the local database. A blank query, an invalid response or an empty uid list
     * gives an empty list without touching the database.
     */
    public static ArrayList<MedicalRecord> getOtherRecords(final String searchString) {
        if (StringUtils.isBlank(searchString)) {
            return Lists.newArrayList();
        }
        
        String response = HttpServese.searchRecordByOtherContent(searchString);
        if (BaseJsonResult.isInvalid(response)) {
            return Lists.newArrayList();
        }
        
        List uids = SearchRecordByOtherContentJsonResult.parse(response).getObj().getRecordUIDs();
        if (uids == null || uids.isEmpty()) {
            return Lists.newArrayList();
        }
        
        // Each single quote is doubled and null uids are skipped, so uids a1 and o'k become the
        // list 'a1','o''k' that searchRecordByUIDs receives.
        List<String> escapedUids = Lists.newArrayList();
        for (Object recordUid : uids) {
            escapedUids.add(recordUid == null ? null : String.valueOf(recordUid).replace("'", "''"));
        }
        String uidsStr = "'" + Joiner.on("','").skipNulls().join(escapedUids) + "'";
        return MedicalRecordDao.getInstance().searchRecordByUIDs(uidsStr);
    }
    
    /**
     * Builds a blank record for the logged-in user: version "2", status "1", isShare "0", the last
     * department used, and today as encounter time. Empty strings are used for patient fields, so
     * display getters find no nulls.
     */
    public static MedicalRecord newMedicalRecordWithUid(final String uid) {
        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setUid(uid);
        medicalRecord.setDepartment(UserInfoHelper.getInstance().getLastDepartmentId());
        medicalRecord.setEncounterTime(TimeUtil.getTimeYMD());
        medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms());
        medicalRecord.setCreatetimetag(TimeUtil.getTimeYM());
        medicalRecord.setUserID(UserSystemUtil.getCurrentUserId());
        medicalRecord.setVer("2");
        medicalRecord.setStatus("1");
        // setUnUploaded must come before setEdited. A null uploadStatus counts as uploaded, so
        // setChanged would otherwise bump the version from "2" to "4" at creation.
        medicalRecord.setUnUploaded();
        medicalRecord.setEdited();
        medicalRecord.setIsShare("0");

            medicalRecord.setCaseCode("");
            // The two case code types default to the values saved in MySharedPreferences
            // (getNuber1 and getNuber2), or "" when nothing is saved.
            if (!"".equals(MySharedPreferences.getNuber1(XSLApplicationLike.getInstance()))) {
                medicalRecord.setCaseCodeType(MySharedPreferences.getNuber1(XSLApplicationLike.getInstance()));
            } else {
                medicalRecord.setCaseCodeType("");
            }
            if (!"".equals(MySharedPreferences.getNuber2(XSLApplicationLike.getInstance()))) {
                medicalRecord.setOtherCaseCodeType(MySharedPreferences.getNuber2(XSLApplicationLike.getInstance()));
            } else {
                medicalRecord.setOtherCaseCodeType("");
            }
            medicalRecord.setOtherCaseCode("");
            medicalRecord.setAge("");
            medicalRecord.setAgeunit("");
            medicalRecord.setPatientName("");
            medicalRecord.setGender("");
            medicalRecord.setBirthday("");
            medicalRecord.setBasicInformation("");
            medicalRecord.setContactPersonName("");
            medicalRecord.setCell("");
            medicalRecord.setPatientOccupation("");
            medicalRecord.setIntroducer("");
            medicalRecord.setAddress("");
            medicalRecord.setIDCardNumber("");
            medicalRecord.setEmail("");
            medicalRecord.setTel("");
            medicalRecord.setOtherMemo("");
            medicalRecord.setPatientnametag("");
            medicalRecord.setDiagnosetag("");
            medicalRecord.setGroupid("");
            medicalRecord.setTransferInfo("");
            medicalRecord.setPrivacyType("");
            medicalRecord.setType("");
        
        return medicalRecord;
    } 
    public boolean isFromCollaboration() {
        return "1".equals(getIsShare());    
    }
    /**
     * Shared with the user, but owned by another account: isShare is "1" and userID differs from
     * the current user id.
     */
    public boolean isCollaboratedByOthers() {
        return isFromCollaboration() && !UserSystemUtil.getCurrentUserId().equals(userID);
    }

    /**
     * Reads srcTrueName from the transferInfo JSON. It returns null when the text is not valid
     * JSON or has no such key, since both raise JSONException.
     */
    public String getTransferInfoForDisplay() {
        try {
            String transferInfo = this.getTransferInfo();
            JSONObject jsonObject = new JSONObject(transferInfo);
            String srcTrueName=jsonObject.getString("srcTrueName");
            return srcTrueName;
        } catch (JSONException e) {
            return null;
        }
    }
    /**
     * Carried through the Parcel as its last field, after isShare.
     */
    private String diagnoseMsg;

    public String getDiagnoseMsg() {
        return diagnoseMsg;
    }

    /**
     * Returns this, so the setter can be chained when building a record.
     */
    public MedicalRecord setDiagnoseMsg(String diagnoseMsg) {
        this.diagnoseMsg = diagnoseMsg;
        return this;
    }
}
