/*
 * Stores and reads per-user template fields in the user_templatefields table of dossier.db through
 * one DossierBaseHelper. Each method that touches the database locks on the DB_NAME string, asks
 * the helper for a database, runs its SQL and, in a finally block, closes any cursor, the database
 * and the helper, so calls run one at a time within the process and no connection stays open
 * between them. Readers copy cursor rows into UserTemplateField objects, and most keep only rows
 * with TemplateFieldUseableStatus 1, because the two delete methods only set that status to 0
 * instead of removing the row. Failures are printed and swallowed: readers return what they built
 * so far, and among the writers only rebuildUserTemplates reports whether its transaction
 * committed.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.List;

public class UserTempletFieldsDao {
	
	private static final String TAG = UserTempletFieldsDao.class.getSimpleName();
	
	private static final String DB_NAME = "dossier.db";
	
	private static String TABLE_NAME = "user_templatefields";
	//数据库表名
	
	private static volatile UserTempletFieldsDao instance = null;
	//UserTempletFieldsDao的实例
	
	private DossierBaseHelper dossierBaseHelper;
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, the inner
	 * check stops two threads that both saw null from each building one, and the volatile field
	 * makes the finished object visible to other threads. Only the first caller's Context reaches
	 * the helper; later contexts are ignored.
	 */
	public static UserTempletFieldsDao getInstance(Context context) {
		if (instance == null ) {
			synchronized (UserTempletFieldsDao.class) {
				if (instance == null) {
					instance = new UserTempletFieldsDao(context);
				}
			}
		}
		return instance;
	}
	
	public UserTempletFieldsDao(Context context) {
		// No database is opened here; every method asks the helper for one and closes it again
		// before returning.
		dossierBaseHelper = new DossierBaseHelper(context, DB_NAME, 17);
	}
	
	/**
	 * 重置用户模板
	 * @param userTemplateFieldList
	 */
	public boolean rebuildUserTemplates(List<UserTemplateField> userTemplateFieldList){
		// Clearing comes first, in the insert's transaction, so a failing insert keeps the old
		// fields and no other call sees an empty table in between.
		return insertNew(userTemplateFieldList, true);
	}
	
	/**
	 * 插入新数据
	 * @param userTemplateFieldList
	 */
	public void insertNew(List<UserTemplateField> userTemplateFieldList) {
		// The boolean from the private overload is dropped, so a caller of this method cannot tell
		// whether the batch was written or rolled back.
		insertNew(userTemplateFieldList, false);
	}

	/**
	 * Writes the whole list in one transaction and returns true only once setTransactionSuccessful
	 * has run; with clearFirst it first empties the table for every user and resets its
	 * AUTOINCREMENT counter. Any exception, such as a null list or a row that fails, is printed,
	 * leaves saved false, and the finally block's endTransaction then rolls back every statement,
	 * the delete included. An empty list still returns true, and with clearFirst the table is left
	 * empty.
	 */
	private boolean insertNew(List<UserTemplateField> userTemplateFieldList, boolean clearFirst) {
		// DB_NAME is a string constant, so this locks on the interned literal and shares the lock
		// with any other code that synchronizes on the same string.
		synchronized (DB_NAME) {
			SQLiteDatabase db = null;
			boolean saved = false;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				db.beginTransaction();
				if (clearFirst) {
					// the same two statements as clearUserTempletFields
					db.execSQL("DELETE FROM " + TABLE_NAME);
					// sqlite_sequence keeps the AUTOINCREMENT counter per table; setting seq to 0
					// makes the next insert start numbering again from 1. If no sqlite_sequence
					// row names this table the update changes nothing, and if the statement
					// throws, the whole batch rolls back.
					db.execSQL("update sqlite_sequence set seq=0 where name='" + TABLE_NAME + "'");
				}
				for(UserTemplateField userTemplateField : userTemplateFieldList){
					// insertOrThrow throws when a row fails, so nothing of the batch is written.
					db.insertOrThrow(TABLE_NAME, null, userTemplateField.asContentValues());
				}
				db.setTransactionSuccessful();
				saved = true;
			}catch(Exception e){
				e.printStackTrace();
			} finally {
				// The inTransaction check covers the case where getWritableDatabase or
				// beginTransaction threw before a transaction existed; endTransaction commits only
				// if setTransactionSuccessful was reached and otherwise rolls back.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
				// Closing the helper after every call means the next method opens the database
				// again from scratch.
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return saved;
		}
	}
	
	/**
	 * 获取病历模板
	 * @param userId
	 * @return
	 */
	public ArrayList<UserTemplateField> getMedicalRecordTemplateFields(int userId) {
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> medicalRecordTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			// One user's usable fields with parent id 2, oldest CreateTime first; CreateTime and
			// UpdateTime are filtered on but not copied into the result objects.
			String sql = "select * from " + TABLE_NAME
					+ " where UserId = ? and TemplateFieldUseableStatus = 1 and TemplateFieldParentId = 2 " +
							"order by CreateTime";
			Cursor c = null;
			try {	
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
				// If a column lookup or read throws partway through, the catch keeps the rows
				// already added, so the caller gets a partial list rather than an error.
				while(c.moveToNext()){
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(c.getString(c.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(c.getInt(c.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(c.getInt(c.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(c.getInt(c.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(c.getString(c.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(c.getInt(c.getColumnIndex("TemplateFieldFormat")));

					medicalRecordTemplateFieldList.add(userTemplateField);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			// Never null: an empty list means no row matched or the query failed before the first
			// row.
			return medicalRecordTemplateFieldList;	
		}
	}
	
	/**
	 * 获取患者模板
	 * @param userId
	 * @return
	 */
	public ArrayList<UserTemplateField> getPatientInfoTemplateFields(int userId){
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> medicalRecordTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			// Same shape as getMedicalRecordTemplateFields but for parent id 1.
			String sql = "select * from " + TABLE_NAME + " where UserId = ? and TemplateFieldUseableStatus = 1 and TemplateFieldParentId = 1 " +
					"order by CreateTime";
			Cursor c = null;
			try{
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, new String[]{""+userId});
				while(c.moveToNext()){
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(c.getString(c.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(c.getInt(c.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(c.getInt(c.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(c.getInt(c.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(c.getString(c.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(c.getInt(c.getColumnIndex("TemplateFieldFormat")));
					
					medicalRecordTemplateFieldList.add(userTemplateField);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return medicalRecordTemplateFieldList;
		}
	}
	
	public ArrayList<UserTemplateField> getAllUserTempletFields(int userId)
	{
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			// Every field of the user, usable or not, grouped by parent id and then by
			// TemplateFieldSort; unlike the parent-specific readers it also copies CreateTime and
			// UpdateTime.
			String sql = "select * from " + TABLE_NAME + " where UserId = ? " +"ORDER BY TemplateFieldParentId,TemplateFieldSort";
			Cursor c = null;
			try {	
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, new String[]{""+userId});
				while(c.moveToNext()){
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(c.getString(c.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(c.getInt(c.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(c.getInt(c.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(c.getInt(c.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(c.getString(c.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(c.getInt(c.getColumnIndex("TemplateFieldFormat")));
					userTemplateField.setCreateTime(c.getString(c.getColumnIndex("CreateTime")));
					userTemplateField.setUpdateTime(c.getString(c.getColumnIndex("UpdateTime")));
					
					userTemplateFieldList.add(userTemplateField);
				}
			
			}catch(Exception e){
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return userTemplateFieldList;
		}
	}
	
	public ArrayList<UserTemplateField> getAvailablyTemplateFields(int userId) {
		synchronized (DB_NAME) {
			
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			// Same ordering and columns as getAllUserTempletFields, but rows with status 0 are
			// left out.
			String sql = "select * from " + TABLE_NAME + " where UserId = ? AND TemplateFieldUseableStatus = 1 ORDER BY TemplateFieldParentId,TemplateFieldSort";
			Cursor c = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, new String[]{""+userId});
				while(c.moveToNext()) {
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(c.getString(c.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(c.getInt(c.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(c.getInt(c.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(c.getInt(c.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(c.getString(c.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(c.getInt(c.getColumnIndex("TemplateFieldFormat")));
					userTemplateField.setCreateTime(c.getString(c.getColumnIndex("CreateTime")));
					userTemplateField.setUpdateTime(c.getString(c.getColumnIndex("UpdateTime")));
					
					userTemplateFieldList.add(userTemplateField);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally
			{
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return userTemplateFieldList;
		}
	}
	
	/**
	 * Deletes every row of the table for all users, then resets its AUTOINCREMENT counter. The two
	 * statements run without a transaction, so if the second throws, the rows stay deleted;
	 * rebuildUserTemplates runs the same pair inside its insert transaction instead.
	 */
	public void clearUserTempletFields() {
		synchronized (DB_NAME) {
			SQLiteDatabase db = null;
			String sql = "DELETE FROM " + TABLE_NAME;
			String revertSql = "update " + "sqlite_sequence set seq=0 where name='" + TABLE_NAME + "'";
			try {
				db = dossierBaseHelper.getWritableDatabase();
				db.execSQL(sql);
				db.execSQL(revertSql);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	/**
	 * Looks up the name and usable status of each field whose uid is in params, for any user and
	 * any status, with no ORDER BY, so the row order is not fixed; the other properties of the
	 * returned objects are left unset. A uid listed twice still matches its row once, and unknown
	 * uids add nothing.
	 */
	public ArrayList<UserTemplateField> getChartTimelineTemplates(String[] params)
	{
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> userTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			
			// one bound placeholder per uid
			String sqlConnString = "(";
			// For three uids the loop builds "(?,?,?," and the substring drops the trailing comma,
			// so the append gives "(?,?,?)", one placeholder per element that rawQuery binds in
			// order. A null array throws here, outside the try; an empty array leaves just ")", an
			// SQL error that the catch turns into an empty list.
			for(int i = 0; i < params.length; i++){
				sqlConnString = sqlConnString+"?,";
			}
			sqlConnString = sqlConnString.substring(0, sqlConnString.length()-1);
			sqlConnString = sqlConnString+")";
			Cursor c = null;
			
			String sql = "select TemplateFieldName,TemplateFieldUseableStatus from " + TABLE_NAME + " where TemplateFieldUid in "+sqlConnString;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, params);
				while(c.moveToNext()){
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					
					userTemplateFieldList.add(userTemplateField);	
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return userTemplateFieldList;
		}	
	}
	
	/**
	 * 获取病程记录模板
	 * @param userId
	 * @return
	 */
	public ArrayList<UserTemplateField> getChartTimeLineTemplateFields(int userId) {
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			ArrayList<UserTemplateField> medicalRecordTemplateFieldList = new ArrayList<UserTemplateField>();
			SQLiteDatabase db = null;
			// Same shape as the other parent-specific readers, for parent id 3.
			String sql = "select * from " + TABLE_NAME + " where UserId = ? and TemplateFieldUseableStatus = 1 and TemplateFieldParentId = 3 order by CreateTime";
			Cursor c = null;
			try{
				db = dossierBaseHelper.getReadableDatabase();
				c = db.rawQuery(sql, new String[]{""+userId});
				while(c.moveToNext()){
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(c.getString(c.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(c.getInt(c.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(c.getInt(c.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(c.getInt(c.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(c.getString(c.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(c.getInt(c.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(c.getString(c.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(c.getInt(c.getColumnIndex("TemplateFieldFormat")));
					
					medicalRecordTemplateFieldList.add(userTemplateField);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeCursorQuietly(c);
				DatabaseUtil.closeDatabaseQuietly(db);		
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return medicalRecordTemplateFieldList;
		}
	}	
	/**
	 * Inserts one field with all ten columns bound from its getters, so the caller must fill in
	 * the uid, timestamps and status beforehand. A constraint failure or any other exception is
	 * printed, and the caller is not told.
	 */
	public void insertUserTemplateField(UserTemplateField userTemplateField) {
		synchronized (DB_NAME) {
			SQLiteDatabase db = null;
			try{
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "insert into " 
				+ TABLE_NAME 
				+ " (TemplateFieldUid, TemplateFieldName, TemplateFieldParentId, CreateTime, UpdateTime, " +
						"TemplateFieldSort, TemplateFieldUseableStatus, TemplateFieldContent, UserId, TemplateFieldFormat) " +
								"values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] {userTemplateField.getTemplateFieldUid(), userTemplateField.getTemplateFieldName(),
						userTemplateField.getTemplateFieldParentID(), userTemplateField.getCreateTime(), 
						userTemplateField.getUpdateTime(), userTemplateField.getTemplateFieldSort(), 
						userTemplateField.getTemplateFieldUseableStatus(), userTemplateField.getTemplateFieldContent(),
						userTemplateField.getUserId(), userTemplateField.getTemplateFieldFormat()});
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}	
	}
	
	/**
	 * Soft delete: sets status 0 and stamps UpdateTime with TimeUtil.getTimeYMD(), so the row
	 * drops out of the status-1 queries but still comes back from getAllUserTempletFields and
	 * getTemplateFieldByUid. An unknown uid updates no rows and raises no error.
	 */
	public void deleteUserTemplateField(String templateFieldUid) {
		synchronized (DB_NAME) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "update " 
						+ TABLE_NAME 
						+ " set TemplateFieldUseableStatus = 0, UpdateTime = ? where TemplateFieldUid = ? ";
				db.execSQL(sql, new Object[] {TimeUtil.getTimeYMD(), templateFieldUid});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}		
		}
	}
	
	/**
	 * Counts the current user's usable fields under one parent id. The user comes from
	 * Util.getCurrentUserId() rather than a parameter, so it agrees with the userId-based readers
	 * only when the two ids are equal. Returns 0 when nothing matches or when anything fails.
	 */
	public int getTemplateFieldsCountByType(int templateFieldParentId) {
		synchronized (DB_NAME) {
			int count = 0;
			SQLiteDatabase db = null;
			// The brackets quote the alias as an identifier, so the value can be read back by the
			// column name count.
			String sql = "select count(1) as [count] from "
					+ TABLE_NAME
					+ " where UserId = ? and TemplateFieldUseableStatus = 1 and TemplateFieldParentId = ? ";
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] {Util.getCurrentUserId(), "" + templateFieldParentId});
				// An aggregate without GROUP BY always yields one row, so this check only matters
				// when the query itself failed.
				if (cursor.moveToNext()) {
					count = DatabaseUtil.intValue(cursor, "count");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return count;
		}
	}
	
	/**
	 * Returns the first row with this uid whatever its user or status, or null when none exists or
	 * the read fails, so callers must handle null.
	 */
	public UserTemplateField getTemplateFieldByUid(String templateFieldUid) {
		synchronized (DB_NAME) {
			UserTemplateField userTemplateField = null;
			SQLiteDatabase db = null;
			String sql = "select * from "
					+ TABLE_NAME
					+ " where TemplateFieldUid = ? ";
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] {templateFieldUid});
				if (cursor.moveToNext()) {
					userTemplateField = new UserTemplateField();
					userTemplateField.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
					userTemplateField.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
					userTemplateField.setTemplateFieldUseableStatus(cursor.getInt(cursor.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplateField.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
					userTemplateField.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
					userTemplateField.setTemplateFieldParentID(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
					userTemplateField.setTemplateFieldContent(cursor.getString(cursor.getColumnIndex("TemplateFieldContent")));
					userTemplateField.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
					userTemplateField.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
					userTemplateField.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return userTemplateField;
		}
	}
	
	/**
	 * Soft-deletes each uid the same way as deleteUserTemplateField, but inside one transaction:
	 * either every listed row gets status 0 or, if any statement throws, none does. Each row is
	 * stamped with its own TimeUtil.getTimeYMD() call. An empty list commits an empty transaction,
	 * and a null list throws inside the try, so nothing changes.
	 */
	public void deleteTemplateFields(List<String> userTemplateFieldUidList) {
		synchronized (DB_NAME) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				db.beginTransaction();
				for(int i = 0 ;i < userTemplateFieldUidList.size(); i++) {
					String userTemplateFieldUid = userTemplateFieldUidList.get(i);
					db = dossierBaseHelper.getWritableDatabase();
					String sql = "update " + TABLE_NAME + " set TemplateFieldUseableStatus = 0, UpdateTime = ?" + " where TemplateFieldUid = ? ";
					db.execSQL(sql, new Object[] { TimeUtil.getTimeYMD(), userTemplateFieldUid });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
				dossierBaseHelper.close();
			}
		}
	}
}
