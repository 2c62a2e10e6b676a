/*
 * Saves, lists and deletes share-message rows in the ShareMessage table, with each row tagged by
 * an owner MyId. Each call opens the database through DossierBaseHelper, runs one statement and
 * closes the database again. It does all of this while holding a lock on the DBNAME string, which
 * is an interned literal, so other code that locks on "dossier.db" is serialized with it.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.ShareMessage;

import java.util.ArrayList;

public class ShareMessageDao {
	
	/**
	 * Also serves as the monitor for every database call here, so it must keep referring to the
	 * same interned string object.
	 */
	private static String DBNAME = "dossier.db";
	
	private DossierBaseHelper dossierBaseHelper;
	
	public ShareMessageDao(Context context) {
		this(context, DBNAME, 1);
	}
	
	/**
	 * The name and version arguments are not read; the helper is always built with DBNAME and
	 * version 1.
	 */
	public ShareMessageDao(Context context, String name, int version) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}
	
	public void insertShareMessage(ShareMessage shareMessage, String MyId) {
		synchronized(DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into ShareMessage(ShareUID,ActiveUserID,CommentCount,ImagePath,MedicalRecordUID,ShareMessageUID,ServerCreateTime,Status,MyId) values(?,?,?,?,?,?,?,?,?)";
			try {
				// Values are bound by position, so their order must match the column list; MyId
				// marks the owner that the find and delete methods later filter on.
				db.execSQL(sql, new Object[]{shareMessage.getShareUID(),shareMessage.getActiveUserID(),shareMessage.getCommentCount(),shareMessage.getImagePath(),shareMessage.getMedicalRecordUID(),shareMessage.getShareMessageUID(),shareMessage.getServerCreateTime(),shareMessage.getStatus(),MyId});
			} finally {
				db.close();
				dossierBaseHelper.close();
			}
		}
	}
	
	public ArrayList<ShareMessage> findAllShareMessage(String MyId) {
		synchronized(DBNAME) {
			ArrayList<ShareMessage> shareMessages = new ArrayList<ShareMessage>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "SELECT * FROM ShareMessage where MyId = ?";
			// String.valueOf turns a null MyId into the text "null", so it matches only rows whose
			// MyId is that literal text.
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(MyId)});
			while (cur.moveToNext()) {
				// Only these eight columns are copied back; MyId is not set on the returned
				// objects.
				ShareMessage shareMessage = new ShareMessage();
				shareMessage.setShareUID(cur.getString(cur.getColumnIndex("ShareUID")));
				shareMessage.setCommentCount(cur.getString(cur.getColumnIndex("CommentCount")));
				shareMessage.setActiveUserID(cur.getString(cur.getColumnIndex("ActiveUserID")));
				shareMessage.setImagePath(cur.getString(cur.getColumnIndex("ImagePath")));
				shareMessage.setMedicalRecordUID(cur.getString(cur.getColumnIndex("MedicalRecordUID")));
				shareMessage.setShareMessageUID(cur.getString(cur.getColumnIndex("ShareMessageUID")));
				shareMessage.setStatus(cur.getString(cur.getColumnIndex("Status")));
				shareMessage.setServerCreateTime(cur.getString(cur.getColumnIndex("ServerCreateTime")));
				shareMessages.add(shareMessage);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return shareMessages;
		}
	}
	
	public void deleteAllShareInfo(String MyId) {
		synchronized(DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "delete from ShareMessage where MyId = ?";
			db.execSQL(sql, new Object[]{MyId});
			db.close();
		}
	}
}
