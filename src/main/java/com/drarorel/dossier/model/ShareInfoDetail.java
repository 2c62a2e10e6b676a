/*
 * Holds one detail row of a share as a serializable bean, with a ShareUID and a MedicalRecordUID
 * alongside its own UID, a file path and size, server time pairs and status strings. Every field
 * is a String apart from the int id, and each setter stores its argument as given.
 */
package com.drarorel.dossier.model;

import java.io.Serializable;

public class ShareInfoDetail implements Serializable {

	/**
	 * The fixed serialVersionUID lets stored or sent instances still deserialize after compatible
	 * edits to the class; changing this number makes earlier serialized forms fail with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 462274809971081994L;
	private int id;
	private String ShareInfoDetailUID;
	private String ShareUID;
	private String MedicalRecordUID;
	private String FilePath;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	private String EditStatus;
	private String UploadStatus;
	private String Status;
	/**
	 * FileSize is text, so any size comparison or sum must parse it first and handle null.
	 */
	private String FileSize;
	/**
	 * privacyType is the only lower-case String field, so its setter needs the this. prefix to
	 * keep the parameter from being assigned to itself.
	 */
	private String privacyType;

	public String getFileSize() {
		return FileSize;
	}

	public void setFileSize(String fileSize) {
		FileSize = fileSize;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShareInfoDetailUID() {
		return ShareInfoDetailUID;
	}

	public void setShareInfoDetailUID(String shareInfoDetailUID) {
		ShareInfoDetailUID = shareInfoDetailUID;
	}

	public String getShareUID() {
		return ShareUID;
	}

	public void setShareUID(String shareUID) {
		ShareUID = shareUID;
	}

	public String getMedicalRecordUID() {
		return MedicalRecordUID;
	}

	public void setMedicalRecordUID(String medicalRecordUID) {
		MedicalRecordUID = medicalRecordUID;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getServerCreateTime() {
		return ServerCreateTime;
	}

	public void setServerCreateTime(String serverCreateTime) {
		ServerCreateTime = serverCreateTime;
	}

	public String getServerUpdateTime() {
		return ServerUpdateTime;
	}

	public void setServerUpdateTime(String serverUpdateTime) {
		ServerUpdateTime = serverUpdateTime;
	}

	public String getServerCreateTimestame() {
		return ServerCreateTimestame;
	}

	public void setServerCreateTimestame(String serverCreateTimestame) {
		ServerCreateTimestame = serverCreateTimestame;
	}

	public String getServerUpdateTimestame() {
		return ServerUpdateTimestame;
	}

	public void setServerUpdateTimestame(String serverUpdateTimestame) {
		ServerUpdateTimestame = serverUpdateTimestame;
	}

	public String getEditStatus() {
		return EditStatus;
	}

	public void setEditStatus(String editStatus) {
		EditStatus = editStatus;
	}

	public String getUploadStatus() {
		return UploadStatus;
	}

	public void setUploadStatus(String uploadStatus) {
		UploadStatus = uploadStatus;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(String privacyType) {
		this.privacyType = privacyType;
	}

}
