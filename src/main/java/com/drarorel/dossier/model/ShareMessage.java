/*
 * Holds one message tied to a share, keyed by ShareMessageUID and ShareUID and carrying a
 * MedicalRecordUID, an ImagePath, an ActiveUserID, a comment count and a status. It keeps only a
 * creation time, with no update time, timestamp or upload status, and every field is a String
 * except the int id.
 */
package com.drarorel.dossier.model;

public class ShareMessage {
	private String MedicalRecordUID;
	private String ShareMessageUID;
	/**
	 * CommentCount is stored as text, as in ShareInfo, so readers must parse it and handle null.
	 */
	private String CommentCount;
	private String ShareUID;

	private int id;
	private String ServerCreateTime;
	private String ImagePath;
	private String ActiveUserID;
	private String Status;

	public String getActiveUserID() {
		return ActiveUserID;
	}

	public void setActiveUserID(String activeUserID) {
		ActiveUserID = activeUserID;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	public String getMedicalRecordUID() {
		return MedicalRecordUID;
	}

	public void setMedicalRecordUID(String medicalRecordUID) {
		MedicalRecordUID = medicalRecordUID;
	}

	public String getShareMessageUID() {
		return ShareMessageUID;
	}

	public void setShareMessageUID(String shareMessageUID) {
		ShareMessageUID = shareMessageUID;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShareUID() {
		return ShareUID;
	}

	public void setShareUID(String shareUID) {
		ShareUID = shareUID;
	}

	public String getServerCreateTime() {
		return ServerCreateTime;
	}

	public void setServerCreateTime(String serverCreateTime) {
		ServerCreateTime = serverCreateTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}
}
