package com.drarorel.dossier.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;

import com.drarorel.dossier.util.DatabaseUtil;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**通信录的实体类
 */
public class PatientContact implements Serializable{

	/**
	 * Holds a patient's contact row; the fields are filled from the cursor or by the setters, with
	 * no checks on their values.
	 */
	private Integer ID;
	private String patientID;
	private String name;
	private String createTime;
	private String mobile;
	private String patientName;
	private String relationship;
	/**
	 * Defaults to "1" for every new instance; toList never reads a status column, so loaded
	 * contacts keep this value.
	 */
	private String status = "1";
	private String trueName;
	private String headImgURL;
	private SolutionInfo solutionInfo;

	public PatientContact() {
		super();
	}

	/**
	 * 根据游标转换列表
	 * @param cursor
	 */
	public static List<PatientContact> toList(Cursor cursor ) {
		List<PatientContact> list = Lists.newArrayList();
		while (cursor.moveToNext()) {
			PatientContact patientContact = new PatientContact();
			patientContact.setPatientID(DatabaseUtil.stringValue(cursor, "PatientId"));
			patientContact.setMobile(DatabaseUtil.stringValue(cursor, "Mobile"));
			patientContact.setRelationship(DatabaseUtil.stringValue(cursor, "RelationShip"));
			patientContact.setPatientName(DatabaseUtil.stringValue(cursor, "PatientName"));
			patientContact.setHeadImgURL(DatabaseUtil.stringValue(cursor, "HeadImgURL"));
			patientContact.setID(DatabaseUtil.intValue(cursor, "ID"));
			list.add(patientContact);
		}
		return list;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		Integer id = ((PatientContact) obj).ID;
		if (id != null && this.ID != null) {
			return id.equals(this.ID);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		if (this.ID != null) {
			return this.ID.hashCode();
		}
		return super.hashCode();
	}
	
	/**
	 * 根据实体转换为ContentValues
	 * @param patientId
	 * @param userId
	 * @return
	 */
	public ContentValues asContentValues(String patientId,String userId) {
		ContentValues cv = new ContentValues();
		cv.put("UserId", userId);
		cv.put("PatientId", patientId);
		cv.put("PatientName", this.getPatientName());
		cv.put("HeadImgURL", this.getHeadImgURL());
		cv.put("RelationShip", this.getRelationship());
		cv.put("Mobile", this.getMobile());
		cv.put("ID", this.getID());
		return cv;
	}

	/**
	 * @return the patientID
	 */
	public String getPatientID() {
		return patientID;
	}

	/**
	 * @param patientID the patientID to set
	 */
	public void setPatientID(String patientID) {
		this.patientID = patientID;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the iD
	 */
	public Integer getID() {
		return ID;
	}

	/**
	 * @param iD
	 *            the iD to set
	 */
	public void setID(Integer iD) {
		ID = iD;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the patientName
	 */
	public String getPatientName() {
		return patientName;
	}

	/**
	 * @param patientName the patientName to set
	 */
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	/**
	 * @return the relationship
	 */
	public String getRelationship() {
		return relationship;
	}

	/**
	 * @param relationship the relationship to set
	 */
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the trueName
	 */
	public String getTrueName() {
		return trueName;
	}

	/**
	 * @param trueName the trueName to set
	 */
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	/**
	 * @return the headImgURL
	 */
	public String getHeadImgURL() {
		return headImgURL;
	}

	/**
	 * @param headImgURL the headImgURL to set
	 */
	public void setHeadImgURL(String headImgURL) {
		this.headImgURL = headImgURL;
	}

	public SolutionInfo getSolutionInfo() {
		return solutionInfo;
	}

	public void setSolutionInfo(SolutionInfo solutionInfo) {
		this.solutionInfo = solutionInfo;
	}
}
