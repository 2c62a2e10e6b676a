/*
 * Holds one group's record as mutable fields, each read and written through a plain getter and
 * setter with no validation or conversion, so every value is stored exactly as passed, null
 * included. Counts, times, timestamps and status values are all kept as String, so callers must
 * parse them themselves. A separate isChecked flag sits beside the record data and is reached
 * through isChecked and setChecked. The class is Serializable, so instances can be written and
 * read with Java serialization.
 */
package com.drarorel.dossier.model;

import java.io.Serializable;

public class BuddyGroup implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5655473871373267998L;

	/**
	 * Numeric id, independent of the String identifiers MyID, GroupUID and UserID; it stays 0
	 * until setId is called.
	 */
	private int id;
	private String MyID;
	private String GroupUID;
	private String GroupName;
	private String UserID;
	/**
	 * Member count is stored as text, so a caller that needs a number must parse it and handle
	 * null or non-numeric values.
	 */
	private String MemberCount;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	/**
	 * Kept beside ServerCreateTime as a second String; no method here keeps the two consistent.
	 */
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	private String EditStatus;
	private String UploadStatus;
	private String FriendStatus;
	private String GroupStatus;
	
	
	
	private String Status;
	
	
	public String getFriendStatus() {
		return FriendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		FriendStatus = friendStatus;
	}

	public String getGroupStatus() {
		return GroupStatus;
	}

	public void setGroupStatus(String groupStatus) {
		GroupStatus = groupStatus;
	}

	/**
	 * Defaults to false, and as a non-transient field of a Serializable class it is serialized
	 * along with the record data.
	 */
	private boolean isChecked;

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getMyID() {
		return MyID;
	}

	public void setMyID(String myID) {
		MyID = myID;
	}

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

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getMemberCount() {
		return MemberCount;
	}

	public void setMemberCount(String memberCount) {
		MemberCount = memberCount;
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

}
