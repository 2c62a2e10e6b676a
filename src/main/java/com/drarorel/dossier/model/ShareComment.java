/*
 * Holds one comment on a share: the share and comment UIDs, type, text, author and reply target,
 * server times, status values and two extra text fields for length and file size. Every value is a
 * String, id included, unlike the int id of the group classes, and every setter stores its
 * argument unchanged.
 */
package com.drarorel.dossier.model;

public class ShareComment {

	
	/**
	 * String id, so callers comparing ids need equals rather than ==.
	 */
	private String id;
	private String ShareUID;
	private String CommentUID;
	/**
	 * Free-form String; the class does not check it against timeLength or fileSize.
	 */
	private String CommentType;
	private String Comment;
	private String UserID;
	/**
	 * The user being replied to; nothing here requires it, so a comment that is not a reply can
	 * leave it null.
	 */
	private String ReplyUserID;
	private String ServerCreateTime;
	private String ServerUpdateTime;
	private String ServerCreateTimestame;
	private String ServerUpdateTimestame;
	private String EditStatus;
	private String UploadStatus;
	private String Status;
	
	
	//评论时长
		private String timeLength;
		//评论文件大小
		private String fileSize;
		
		
		
		/**
		 * Length and file size are Strings like the rest, so any duration or byte count must be
		 * parsed by the caller; both stay null unless set.
		 */
		public String getTimeLength() {
			return timeLength;
		}
		public void setTimeLength(String timeLength) {
			this.timeLength = timeLength;
		}
		public String getFileSize() {
			return fileSize;
		}
		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCommentUID() {
		return CommentUID;
	}
	public void setCommentUID(String commentUID) {
		CommentUID = commentUID;
	}
	public String getShareUID() {
		return ShareUID;
	}
	public void setShareUID(String shareUID) {
		ShareUID = shareUID;
	}
	public String getCommentType() {
		return CommentType;
	}
	public void setCommentType(String commentType) {
		CommentType = commentType;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getReplyUserID() {
		return ReplyUserID;
	}
	public void setReplyUserID(String replyUserID) {
		ReplyUserID = replyUserID;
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
