/*
 * Links a share UID to a group UID and group name, with the acting user, server times and status,
 * as mutable fields behind getters and setters. It has both an int id and a String MyId; the two
 * are independent and neither is generated here.
 */
package com.drarorel.dossier.model;

public class ShareGroup {

	private int id;

	/**
	 * Spelled MyId here but MyID in BuddyGroup, so the accessors differ too: getMyId here, getMyID
	 * there.
	 */
	private String MyId;
	private String ShareUID;
	private String ActiveUserID;
	private String GroupUID;
	/**
	 * The group name is copied in beside GroupUID; nothing here updates it when the matching
	 * BuddyGroup's GroupName changes.
	 */
	private String GroupName;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	/**
	 * UploadStatus and Status are free-form Strings with no set of allowed values checked here.
	 */
	private String UploadStatus;
	private String Status;

	public String getMyId() {
		return MyId;
	}

	public void setMyId(String myId) {
		MyId = myId;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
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

	public String getActiveUserID() {
		return ActiveUserID;
	}

	public void setActiveUserID(String activeUserID) {
		ActiveUserID = activeUserID;
	}

	public String getGroupUID() {
		return GroupUID;
	}

	public void setGroupUID(String groupUID) {
		GroupUID = groupUID;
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
