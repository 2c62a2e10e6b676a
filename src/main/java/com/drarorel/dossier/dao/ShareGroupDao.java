/*
 * Saves and reads the groups that a shared medical record belongs to, in the ShareGroup table of
 * dossier.db, with each row tagged by MyId. Insert, list by ShareUID and MyId, and delete by MyId
 * each run one parameterized statement under the DBNAME lock, on a database opened through the
 * helper and closed before the method returns.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.ShareGroup;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/** 
 * @description 分组数据操作类
 */
public class ShareGroupDao {

	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;// 数据库操作

	public ShareGroupDao(Context context, String dbname, int flag) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	public ShareGroupDao(Context context) {
		this(context, DBNAME, 1);
	}

	/**
	 * 新增一个分享分组到数据库
	 * 
	 * @param shareGroup
	 *            分享分组对象
	 */
	public void insertShareGroup(ShareGroup shareGroup,String MyId) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into ShareGroup(ShareUID,GroupUID,GroupName,MyId) " +
					"values(?,?,?,?)";
			// Values follow the column order ShareUID, GroupUID, GroupName, MyId. MyId is supplied
			// by the caller, not taken from ShareGroup.
			Object bindArgs[] = new Object[] {
					shareGroup.getShareUID(), shareGroup.getGroupUID(),shareGroup.getGroupName(),MyId
			};
			try {
				if(!(db instanceof SQLiteDatabase))
					db.execSQL(sql, bindArgs);
				else{
					SQLiteInstrumentation.execSQL(db, sql, bindArgs);
				}		
			} finally {
				// Closing in finally releases the database and the helper even when the insert
				// fails, and the failure still propagates.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 查询所有分享病历分组信息
	 * 
	 * @return 分享病历的分组
	 */
	public ArrayList<ShareGroup> findAllShareGroup(String ShareUID,String MyId) {
		synchronized (DBNAME) {
			ArrayList<ShareGroup> shareGroups = new ArrayList<ShareGroup>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Returns every group row for this share and MyId, or an empty list when none match.
			String sql = "SELECT * FROM ShareGroup where ShareUID = ? and MyId = ?";
			// 参数化查询；null 按字符串 "null" 匹配
			String[] selectionArgs = new String[] { String.valueOf(ShareUID), String.valueOf(MyId) };
			Cursor cur = null;
			if(!(db instanceof SQLiteDatabase)){
				cur = db.rawQuery(sql, selectionArgs);
			}else{
				cur = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
			while (cur.moveToNext()) {
				ShareGroup shareGroup = new ShareGroup();
				// Only the three group columns are copied. MyId is a filter and is not stored on
				// the ShareGroup objects.
				shareGroup.setShareUID(cur.getString(cur.getColumnIndex("ShareUID")));
				shareGroup.setGroupUID(cur.getString(cur.getColumnIndex("GroupUID")));
				shareGroup.setGroupName(cur.getString(cur.getColumnIndex("GroupName")));
				shareGroups.add(shareGroup);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return shareGroups;
		}
	}
	
	/**
	 * 删除所有的分享分组
	 */
	public void deleteAllShareGroup(String MyId)
	{
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            // Removes every ShareGroup row carrying this MyId, across all shares.
            String sql= "delete from ShareGroup where MyId = ?";
            Object bindArgs[] = new Object[]{MyId};
            if(!(db instanceof SQLiteDatabase))
				db.execSQL(sql, bindArgs);
			else{
				SQLiteInstrumentation.execSQL(db, sql, bindArgs);
			}
			db.close();
		}
	}
}
