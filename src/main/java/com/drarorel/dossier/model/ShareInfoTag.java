/*
 * Holds a single Tag string tied to a share by ShareUID, with its own UID, server time pairs, and
 * upload and general status, all Strings that are set and read without checks. The int id stays 0
 * until set.
 */
package com.drarorel.dossier.model;

public class ShareInfoTag {
	private int id;
	private String ShareInfoTagUID;
	private String ShareUID;
	private String Tag;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	/**
	 * Unlike ShareInfo and ShareInfoDetail, there is no EditStatus here, only UploadStatus and
	 * Status, so code that copies status fields between these models must skip it.
	 */
	private String UploadStatus;
	private String Status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShareInfoTagUID() {
		return ShareInfoTagUID;
	}

	public void setShareInfoTagUID(String shareInfoTagUID) {
		ShareInfoTagUID = shareInfoTagUID;
	}

	public String getShareUID() {
		return ShareUID;
	}

	public void setShareUID(String shareUID) {
		ShareUID = shareUID;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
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
