/*
 * Holds one record pairing a ShareUID with an ActiveUserID, a PassiveUserID and a GroupUID, plus
 * server time pairs, upload status and status. It is a plain bean: each setter stores its argument
 * unchanged and each getter returns it, so this class enforces no rule about which IDs must be
 * present.
 */
package com.drarorel.dossier.model;

public class ShareUser {
	private int id;
	private String ShareUID;
	/**
	 * ActiveUserID and PassiveUserID are separate fields of the same type, so swapping the
	 * arguments to their setters still compiles and goes unnoticed by this class.
	 */
	private String ActiveUserID;
	private String PassiveUserID;
	private String GroupUID;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	private String UploadStatus;
	private String Status;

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

	public String getPassiveUserID() {
		return PassiveUserID;
	}

	public void setPassiveUserID(String passiveUserID) {
		PassiveUserID = passiveUserID;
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
