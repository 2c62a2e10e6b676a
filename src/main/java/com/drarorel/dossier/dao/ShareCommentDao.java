/*
 * Manages the ShareComment table and also reads single medical records from the medicalrecord
 * table in dossier.db. Comments are inserted one at a time with a MyId column, listed per ShareUID
 * and MyId, and deleted together per MyId. findMedicalRecord looks up one record with status 1 by
 * uid. Each method takes the DBNAME lock, opens a writable database through the helper, runs one
 * parameterized statement, and closes the database before returning. While DBNAME keeps its
 * interned literal value, that lock is the same object the other share DAOs hold, so their access
 * to the file is serialized.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.ShareComment;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/** 
 * @description 分享服务评论数据操作类
 */
public class ShareCommentDao {

	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;

	public ShareCommentDao(Context context, String dbname, int flag) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}
	
	public ShareCommentDao(Context context) {
		this(context, DBNAME, 1);
	}
	/**
	 * 插入分享评论信息
	 */
	public void insertShareComment(ShareComment shareComment,String MyId) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into ShareComment(CommentUID,ShareUID,CommentType,Comment,TimeLength,FileSize,UserID,ReplyUserID,MyId) " +
					"values(?,?,?,?,?,?,?,?,?)";
			// The nine values must stay in the order of the column list. MyId comes last and is
			// supplied by the caller, because it is not a field of ShareComment.
			Object bindArgs[] = new Object[] {
					shareComment.getCommentUID(), shareComment.getShareUID(),shareComment.getCommentType(),shareComment.getComment(),
					shareComment.getTimeLength(),shareComment.getFileSize(),shareComment.getUserID(),shareComment.getReplyUserID(),MyId
			};
			try {
				// For any non-null db the instanceof test holds, so the insert is routed through
				// SQLiteInstrumentation.execSQL.
				if(!(db instanceof SQLiteDatabase))
					db.execSQL(sql, bindArgs);
				else{
					SQLiteInstrumentation.execSQL(db, sql, bindArgs);
				}		
			} finally {
				// The database and the helper are closed in finally, so they are released even if
				// the insert throws. The exception still propagates to the caller.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}
	/**
	 * 查询所有的分享病历评论信息
	 * 
	 * @return 分享病历的评论
	 */
	public ArrayList<ShareComment> findAllShareComment(String ShareUID,String MyId) {
		synchronized (DBNAME) {
			ArrayList<ShareComment> shareComments = new ArrayList<ShareComment>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Both ShareUID and MyId must match exactly. With no matching rows the loop does not
			// run and an empty list is returned.
			String sql = "SELECT * FROM ShareComment where ShareUID = ? and MyId = ?";
			// 参数化查询；null 按字符串 "null" 匹配
			String[] selectionArgs = new String[] { String.valueOf(ShareUID), String.valueOf(MyId) };
			Cursor cur = null;
			if(!(db instanceof SQLiteDatabase)){
				cur = db.rawQuery(sql, selectionArgs);
			}else{
				cur = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
			// Only the eight comment columns are copied into each object. MyId serves as a filter
			// and is not set on the results.
			while (cur.moveToNext()) {
				ShareComment shareComment = new ShareComment();
				shareComment.setCommentUID(cur.getString(cur.getColumnIndex("CommentUID")));
				shareComment.setShareUID(cur.getString(cur.getColumnIndex("ShareUID")));
				shareComment.setCommentType(cur.getString(cur.getColumnIndex("CommentType")));
				shareComment.setComment(cur.getString(cur.getColumnIndex("Comment")));
				shareComment.setTimeLength(cur.getString(cur.getColumnIndex("TimeLength")));
				shareComment.setFileSize(cur.getString(cur.getColumnIndex("FileSize")));
				shareComment.setUserID(cur.getString(cur.getColumnIndex("UserID")));
				shareComment.setReplyUserID(cur.getString(cur.getColumnIndex("ReplyUserID")));
				shareComments.add(shareComment);
			}
			// The cursor is closed first, then the database and the helper. The next call reopens
			// the database through getWritableDatabase.
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return shareComments;
		}
	}
	
	/**
	 * 删除所有的共享评论
	 */
	public void deleteAllShareComment(String MyId)
	{
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            // Removes every comment carrying this MyId, across all shares.
            String sql= "delete from ShareComment where MyId = ?";
            Object bindArgs[] = new Object[]{MyId};
            if(!(db instanceof SQLiteDatabase))
				db.execSQL(sql, bindArgs);
			else{
				SQLiteInstrumentation.execSQL(db, sql, bindArgs);
			}
			db.close();
		}
	}
	/**
	 * @description 根据编号查询病历
	 */
	public MedicalRecord findMedicalRecord(String uid) {
		synchronized (DBNAME) {
			MedicalRecord medicalRecord = null;
			SQLiteDatabase db = null;
			db = dossierBaseHelper.getWritableDatabase();
			// Only rows whose status is 1 qualify. A record with any other status gives null, just
			// as an unknown uid does.
			String sql = "SELECT * FROM medicalrecord where status =1  and uid=?";
			// 参数化查询；null 按字符串 "null" 匹配
			String[] selectionArgs = new String[] { String.valueOf(uid) };
			Cursor cur = null;
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery(sql, selectionArgs);
			} else {
				cur = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
			// Each row replaces medicalRecord with a fresh object. If two rows match, for example
			// with ids 5 and 9 in cursor order, the record built from the row with id 9 is the one
			// returned.
			while (cur.moveToNext()) {
				medicalRecord = new MedicalRecord();
				medicalRecord.setId(cur.getInt(cur.getColumnIndex("id")));
				medicalRecord.setUid(cur.getString(cur.getColumnIndex("uid")));
				medicalRecord.setUserID(cur.getString(cur.getColumnIndex("userid")));
				medicalRecord.setCaseCodeType(cur.getString(cur.getColumnIndex("casecodetype")));
				medicalRecord.setAge(cur.getString(cur.getColumnIndex("age")));
				medicalRecord.setAgeunit(cur.getString(cur.getColumnIndex("ageunit")));
				medicalRecord.setUpdateTime(cur.getString(cur.getColumnIndex("updatetime")));
				medicalRecord.setStatus(cur.getString(cur.getColumnIndex("status")));
				medicalRecord.setUploadKey(cur.getString(cur.getColumnIndex("uploadkey")));
				medicalRecord.setClientSource(cur.getString(cur.getColumnIndex("clientsource")));
				medicalRecord.setEditStatus(cur.getString(cur.getColumnIndex("editstatus")));
				medicalRecord.setUploadStatus(cur.getString(cur.getColumnIndex("uploadstatus")));
				medicalRecord.setEncounterTime(cur.getString(cur.getColumnIndex("encountertime")));
				medicalRecord.setCaseCode(cur.getString(cur.getColumnIndex("casecode")));
				medicalRecord.setBasicInformation(cur.getString(cur.getColumnIndex("basicinformation")));
				medicalRecord.setCaseCodeType(cur.getString(cur.getColumnIndex("casecodetype")));
				medicalRecord.setPatientName(cur.getString(cur.getColumnIndex("patientname")));
				medicalRecord.setContactPersonName(cur.getString(cur.getColumnIndex("contactpersonname")));
				medicalRecord.setCell(cur.getString(cur.getColumnIndex("cell")));
				medicalRecord.setGroupid(cur.getString(cur.getColumnIndex("groupid")));
				medicalRecord.setEmail(cur.getString(cur.getColumnIndex("email")));
				medicalRecord.setTel(cur.getString(cur.getColumnIndex("tel")));
				medicalRecord.setPatientOccupation(cur.getString(cur.getColumnIndex("patientoccupation")));
				medicalRecord.setIntroducer(cur.getString(cur.getColumnIndex("introducer")));
				medicalRecord.setAddress(cur.getString(cur.getColumnIndex("address")));
				medicalRecord.setVer(cur.getString(cur.getColumnIndex("ver")));
				medicalRecord.setCreateTime(cur.getString(cur.getColumnIndex("createtime")));
				medicalRecord.setGender(cur.getString(cur.getColumnIndex("gender")));
				
				medicalRecord.setOtherCaseCode(cur.getString(cur.getColumnIndex("othercasecode")));
				medicalRecord.setOtherCaseCodeType(cur.getString(cur.getColumnIndex("othercasecodetype")));
				medicalRecord.setOtherMemo(cur.getString(cur.getColumnIndex("othermemo")));
				medicalRecord.setDepartment(cur.getString(cur.getColumnIndex("department")));
				medicalRecord.setBirthday(cur.getString(cur.getColumnIndex("birthday")));
				medicalRecord.setAge(cur.getString(cur.getColumnIndex("age")));
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			// Stays null when no row matched the uid with status 1.
			return medicalRecord;
		}
	}
}
