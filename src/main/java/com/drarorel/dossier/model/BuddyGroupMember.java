/*
 * Holds one membership row that ties a group UID to a user ID, with the inviter, a remark name,
 * server times and status, all as plain fields behind getters and setters. Setters store values as
 * given without checks, and unlike BuddyGroup this class does not implement Serializable.
 */
package com.drarorel.dossier.model;

public class BuddyGroupMember {

	/**
	 * Numeric id that defaults to 0; it is separate from the String GroupUID and UserID fields.
	 */
	private int id;

	/**
	 * Shares its name with the GroupUID field of BuddyGroup; nothing here enforces that a group
	 * with this UID exists.
	 */
	private String GroupUID;
	private String InviterUserID;
	private String UserID;
	private String GroupRemarkName;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	/**
	 * UploadStatus and Status are free-form Strings; no allowed values are checked.
	 */
	private String UploadStatus;
	private String Status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupUID() {
		return GroupUID;
	}

	public void setGroupUID(String groupUID) {
		GroupUID = groupUID;
	}

	public String getInviterUserID() {
		return InviterUserID;
	}

	public void setInviterUserID(String inviterUserID) {
		InviterUserID = inviterUserID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getGroupRemarkName() {
		return GroupRemarkName;
	}

	public void setGroupRemarkName(String groupRemarkName) {
		GroupRemarkName = groupRemarkName;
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

}
