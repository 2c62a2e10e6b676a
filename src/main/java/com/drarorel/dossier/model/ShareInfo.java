/*
 * Holds one share record as a plain mutable bean, where each private field is read and written
 * only through its own getter and setter, with no validation, defaults or derived values. Most
 * fields are Strings, including the counts and both time pairs, so callers that need numbers or
 * dates must parse them and handle null, which every String field holds until set. Only id and
 * newsCount are ints, reading 0 until set, and the new-share flag starts as false.
 */
package com.drarorel.dossier.model;

public class ShareInfo {
	private int id;

	/**
	 * Field names start with a capital letter while setter parameters are lower-case, so an
	 * unqualified assignment such as UserID = userID writes the field. Java is case-sensitive, so
	 * no this. prefix is needed, but renaming a parameter to match its field would turn that line
	 * into a self-assignment.
	 */
	private String UserID;
	private String ShareType;
	private String ShareUID;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	private String EditStatus;
	private String UploadStatus;
	private String Status;
	private String ShareID;
	/**
	 * The three counts are kept as text rather than ints, so any arithmetic on them needs a parse
	 * step that copes with null or non-numeric values.
	 */
	private String CommentCount;
	private String ImageCount;
	private String ShareUserCount;

	/**
	 * Unlike the String counts, newsCount is a primitive that reads 0 until set, so an unset value
	 * and a real zero look the same.
	 */
	private int newsCount;

	// 是否是新添加的
	private boolean isNewShare;

	private String explanationUrl;

	private String activityExplanation;

	public String getShareUserCount() {
		return ShareUserCount;
	}

	public void setShareUserCount(String shareUserCount) {
		ShareUserCount = shareUserCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShareType() {
		return ShareType;
	}

	public void setShareType(String shareType) {
		ShareType = shareType;
	}

	public String getShareUID() {
		return ShareUID;
	}

	public void setShareUID(String shareUID) {
		ShareUID = shareUID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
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

	public String getShareID() {
		return ShareID;
	}

	public void setShareID(String shareID) {
		ShareID = shareID;
	}

	public String getImageCount() {
		return ImageCount;
	}

	public void setImageCount(String imageCount) {
		ImageCount = imageCount;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	/**
	 * The getter uses the boolean is-prefix while the setter keeps the full field name, so code
	 * that finds accessors by name must look for isNewShare() and setIsNewShare(boolean).
	 */
	public boolean isNewShare() {
		return isNewShare;
	}

	public void setIsNewShare(boolean isNewShare) {
		this.isNewShare = isNewShare;
	}

	public String getActivityExplanation() {
		return activityExplanation;
	}

	public void setActivityExplanation(String activityExplanation) {
		this.activityExplanation = activityExplanation;
	}

	public String getExplanationUrl() {
		return explanationUrl;
	}

	public void setExplanationUrl(String explanationUrl) {
		this.explanationUrl = explanationUrl;
	}
}
