package com.drarorel.dossier.followup.domain;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

/**
 * 快速回复内容实体
 */
public class QuickReplyItem implements Parcelable{
	/**
	 * Holds one quick reply row; the same values travel through the cursor, ContentValues and the
	 * parcel.
	 */
	private int iD;  //ID
	private String uid; //UID
	private String userId; //用户ID
	private String content; //内容
	private String title; //标题
	private String createTime; //创建时间
	private int orderNum; //排序号
	private int status; //状态
	
	
	public QuickReplyItem() {}
	
	/**
	 * Must read in exactly the order writeToParcel writes, with title last rather than in
	 * declaration order. Moving any line on only one side shifts every later value.
	 */
	protected QuickReplyItem(Parcel parcel){
		this.iD = parcel.readInt();
		this.uid = parcel.readString();
		this.userId = parcel.readString();
		this.content = parcel.readString();
		this.createTime = parcel.readString();
		this.orderNum = parcel.readInt();
		this.status = parcel.readInt();
		this.title = parcel.readString();
	}
	

	/**
	 * 根据游标转换列表
	 * @param cursor
	 */
	public static ArrayList<QuickReplyItem> toList(Cursor cursor) {
		ArrayList<QuickReplyItem> list = new ArrayList<QuickReplyItem>();
		
		while (cursor.moveToNext()) {
			QuickReplyItem item = from(cursor);
			list.add(item);
		}
		
		return list;
	}
	
	/**
	 * 根据游标当前行生成实体
	 * @param cursor
	 */
	private static QuickReplyItem from(Cursor cursor) { 
		QuickReplyItem item = new QuickReplyItem();
		item.setiD(DatabaseUtil.intValue(cursor, "Id"));
		item.setUid(DatabaseUtil.stringValue(cursor, "UID"));
		item.setUserId(DatabaseUtil.stringValue(cursor, "UserId"));
		item.setContent(DatabaseUtil.stringValue(cursor, "Content"));
		item.setTitle(DatabaseUtil.stringValue(cursor, "Title"));
		item.setCreateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
		item.setOrderNum(DatabaseUtil.intValue(cursor, "OrderNum"));
		item.setStatus(DatabaseUtil.intValue(cursor, "Status"));
		return item;
		
	}

	/**
	 * @return the iD
	 */
	public int getiD() {
		return iD;
	}

	/**
	 * @param iD the iD to set
	 */
	public void setiD(int iD) {
		this.iD = iD;
	}

	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * @return the orderNum
	 */
	public int getOrderNum() {
		return orderNum;
	}

	/**
	 * @param orderNum the orderNum to set
	 */
	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) { 
		this.title = title;
	}


	/**
	 * 根据实体转换为ContentValues
	 * @return
	 */ 
	public ContentValues asContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("Id", iD);
		cv.put("UID", uid);
		cv.put("UserId", userId);
		cv.put("Content", content);
		cv.put("Title", title);
		cv.put("Status", status);
		cv.put("OrderNum", orderNum);
		cv.put("CreateTime", createTime);
		
		return cv;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.iD);
		dest.writeString(this.uid);
		dest.writeString(this.userId);
		dest.writeString(this.content);
		dest.writeString(this.createTime);
		dest.writeInt(this.orderNum);
		dest.writeInt(this.status);
		dest.writeString(this.title);
}
	public static final Parcelable.Creator<QuickReplyItem> CREATOR = new Parcelable.Creator<QuickReplyItem>(){

		@Override
		public QuickReplyItem createFromParcel(Parcel source) {
			return new QuickReplyItem(source);
		}

		@Override
		public QuickReplyItem[] newArray(int size) {
			return new QuickReplyItem[size];
		}};
}
