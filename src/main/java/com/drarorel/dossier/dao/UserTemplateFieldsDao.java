/*
 * Stores and reads per-user template field rows in one SQLite table through a lazily created
 * singleton that wraps the shared DossierBaseHelper. Every database method locks on that helper,
 * opens a database, and closes database and helper in its finally block, so each call stands alone
 * and this DAO's calls from different threads run one at a time. Every list query builds SQL with
 * bound arguments and hands it to getUserTemplateFields, which maps each row to a
 * UserTemplateField. Writers batch inserts or soft deletes in transactions, and clearing deletes
 * all rows and resets the table's sqlite_sequence counter.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板词典字段数据层
 */
public class UserTemplateFieldsDao
{

	/**
	 * Taken from DossierBaseHelper.getDossierBaseHelper, and also the lock object for every
	 * database method here.
	 */
	private DossierBaseHelper dossierBaseHelper;

	/**
	 * volatile so that the double-checked creation in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile UserTemplateFieldsDao instance;

	/**
	 * Concatenated into every SQL string below, so the table name itself is never a bound
	 * argument.
	 */
	private static String TABLE_NAME = "user_templatefields";

	private static final String DB_NAME = "dossier.db";

	private UserTemplateFieldsDao(Context appContext)
	{

		dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(appContext);
	}

	/**
	 * @title 获得UserTemplateFieldsDao实例
	 * @return UserTemplateFieldsDao
	 */
	public static UserTemplateFieldsDao getInstance()
	{
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both passed the outer test from each creating one.
		if (instance == null)
		{
			synchronized (UserTemplateFieldsDao.class)
			{
				if (instance == null)
				{
					instance = new UserTemplateFieldsDao(XSLApplicationLike.getInstance());
				}
			}
		}
		return instance;

	}

	/**
	 * Closes nothing itself; it only drops the reference, so the next getInstance builds a fresh
	 * DAO and fetches the helper again.
	 */
	public static void closeDao()
	{
		instance = null;

	}

	/**
	 * @title 重建用户模板字段
	 * @param userTemplateFields
	 * @return false when the rebuild was not committed; the old fields are then kept
	 */
	public boolean rebuildUserTemplates(List<UserTemplateField> userTemplateFields)
	{

		// Clear and insert run in one transaction, so a failing insert keeps the old fields and no
		// reader sees an empty table in between.
		return insertNew(userTemplateFields, true);

	}

	/**
	 * 插入模板字段
	 * 
	 * @param userTemplateFields
	 */
	public void insertNew(List<UserTemplateField> userTemplateFields)
	{
		// The boolean result is dropped, so a failed batch is visible only in the printed stack
		// trace.
		insertNew(userTemplateFields, false);
	}

	/**
	 * saved becomes true only after setTransactionSuccessful, so any throw from clearing or from
	 * insertOrThrow leaves it false and endTransaction rolls every row back. With clearFirst and
	 * an empty list, the table is emptied and true is returned.
	 */
	private boolean insertNew(List<UserTemplateField> userTemplateFields, boolean clearFirst)
	{
		synchronized (dossierBaseHelper)
		{
			SQLiteDatabase db = null;
			boolean saved = false;
			try
			{

				db = dossierBaseHelper.getWritableDatabase();
				db.beginTransaction();
				if (clearFirst)
				{
					// the same two statements as clearUserTempletFields
					db.execSQL("DELETE FROM " + TABLE_NAME);
					// Resets the autoincrement counter so ids of the rows inserted next start
					// again from 1; if the table has no sqlite_sequence row, the update changes
					// nothing.
					db.execSQL("update sqlite_sequence set seq=0 where name='" + TABLE_NAME + "'");
				}
				for (UserTemplateField usertemplateFields : userTemplateFields)
				{
					db.insertOrThrow(TABLE_NAME, null, usertemplateFields.asContentValues());
				}
				db.setTransactionSuccessful();
				saved = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// db is still null if getWritableDatabase threw, and endTransaction commits or
				// rolls back depending on whether setTransactionSuccessful was reached.
				if (db != null && db.inTransaction())
				{
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return saved;
		}
	}

	/**
	 * 获取 病历概要所有模板信息
	 * 
	 * @param userId
	 */
	public ArrayList<UserTemplateField> getMedicalRecordTemplateFields(int userId)
	{

		// Returns only usable rows (status 1) of parent group 2 for the given user, ordered by the
		// stored CreateTime value.
		String sql = "select * from " + TABLE_NAME + " where UserId = ? " + "and TemplateFieldUseableStatus = 1 "
				+ "and TemplateFieldParentId = 2 " + "order by CreateTime";
		return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });

	}

	/**
	 * 获取 病人背景所有模板信息
	 * 
	 * @param userId
	 */
	public ArrayList<UserTemplateField> getPatientInfoTemplateFields(int userId)
	{
		String sql = "select * from " + TABLE_NAME + " where UserId = ? " + "and TemplateFieldUseableStatus = 1 "
				+ "and TemplateFieldParentId = 1 " + "order by CreateTime";

		return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });

	}

	/**
	 * 获取 所有模板信息
	 * 
	 * @param userId
	 */
	public ArrayList<UserTemplateField> getAllUserTemplateFields(int userId)
	{

		// Unlike the other user queries, soft-deleted rows (status 0) are included too, grouped by
		// parent id and then by sort value.
		String sql = "select * from " + TABLE_NAME + " where UserId = ? " + "ORDER BY "
				+ "TemplateFieldParentId,TemplateFieldSort";

		return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });

	}

	/**
	 * Columns are looked up by name on every row. Any exception is caught and printed, so the
	 * caller gets the rows mapped before the failure, or an empty list, and cannot tell failure
	 * from no data.
	 */
	private ArrayList<UserTemplateField> getUserTemplateFields(String sql, String[] args)
	{
		synchronized (dossierBaseHelper)
		{
			SQLiteDatabase db = null;
			Cursor cursor = null;
			ArrayList<UserTemplateField> userTemplateFields = new ArrayList<UserTemplateField>();
			try
			{
				db = dossierBaseHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, args);
				while (cursor.moveToNext())
				{
					UserTemplateField userTemplate = new UserTemplateField();
					userTemplate.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
					userTemplate.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
					userTemplate.setTemplateFieldUseableStatus(cursor.getInt(cursor
							.getColumnIndex("TemplateFieldUseableStatus")));
					userTemplate.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
					userTemplate.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
					userTemplate.setTemplateFieldParentID(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
					userTemplate.setTemplateFieldContent(cursor.getString(cursor.getColumnIndex("TemplateFieldContent")));
					userTemplate.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
					userTemplate.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
					userTemplate.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
					userTemplateFields.add(userTemplate);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return userTemplateFields;
		}
	}

	/**
	 * 清除用户的所有模版字段
	 */
	public void clearUserTempletFields()
	{
		synchronized (dossierBaseHelper)
		{
			SQLiteDatabase db = null;

			String deleteTemplateFieldSql = "DELETE FROM " + TABLE_NAME;

			// Same delete-then-reset pair as the rebuild path, but outside a transaction, so the
			// delete stays even if the reset fails.
			String updateSql = "update sqlite_sequence set " + "seq=0 " + "where " + "name='" + TABLE_NAME + "'";

			try
			{
				db = dossierBaseHelper.getWritableDatabase();
				db.execSQL(deleteTemplateFieldSql);
				db.execSQL(updateSql);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	public ArrayList<UserTemplateField> getChartTimelineTemplates(String[] templates)
	{
		// one bound placeholder per template uid
		String inStr = "(";
		// For three uids the loop builds "(?,?,?," and the trim below yields "(?,?,?)". An empty
		// array leaves just ")", the query then fails inside getUserTemplateFields and an empty
		// list comes back.
		for (int i = 0, len = templates.length; i < len; ++i)
		{
			inStr += "?,";
		}
		inStr = inStr.substring(0, inStr.length() - 1) + ")";
		// All columns are selected, like the other queries that share the row reader.
		String sql = "select * from " + TABLE_NAME
				+ " where TemplateFieldUid in " + inStr;

		// The uids are bound directly as the arguments, and there is no UserId or status filter,
		// so rows of any user and soft-deleted rows match.
		return getUserTemplateFields(sql, templates);
	}

	public ArrayList<UserTemplateField> getChartTimeLineTemplateFields(int userId)
	{
		// Same filters and order as the other group queries, for parent group 3.
		String sql = "select * from " + TABLE_NAME + " where UserId = ? " + "and TemplateFieldUseableStatus = 1 "
				+ "and TemplateFieldParentId = 3 " + "order by CreateTime";
		return getUserTemplateFields(sql, new String[] { String.valueOf(userId) });
	}

	/**
	 * The user comes from UserSystemUtil.getCurrentUserId(), not from a parameter. count(1) always
	 * yields one row, so 0 is returned only when the count really is 0 or the query throws.
	 */
	public int getTemplateFieldsCountByType(int templateFiledParentId)
	{
		synchronized (dossierBaseHelper)
		{
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int count = 0;
			String sql = "select count(1) as [count] from " + TABLE_NAME + " where UserId = ? "
					+ "and TemplateFieldUseableStatus = 1 " + "and TemplateFieldParentId = ? ";
			try
			{
				db = dossierBaseHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[] { UserSystemUtil.getCurrentUserId(),
						templateFiledParentId + "" });
				if (cursor.moveToNext())
				{
					count = DatabaseUtil.intValue(cursor, "count");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return count;
		}
	}

	/**
	 * @功能描述 删除模板字段
	 * @param uids
	 */
	public void deleteTemplateFields(List<String> uids)
	{
		synchronized (dossierBaseHelper)
		{
			SQLiteDatabase db = null;
			try
			{
				db = dossierBaseHelper.getWritableDatabase();
				db.beginTransaction();

				// Soft delete: each row keeps its data but gets status 0 and a new UpdateTime from
				// TimeUtil.getTimeYMD(). All updates share one transaction, so one failure undoes
				// them all, and uids that match no row change nothing.
				for (int i = 0; i < uids.size(); ++i)
				{
					String uid = uids.get(i);
					db = dossierBaseHelper.getWritableDatabase();
					db.execSQL("update " + TABLE_NAME + " set TemplateFieldUseableStatus = 0, " + "UpdateTime = ? "
							+ "where TemplateFieldUid = ? ", new Object[] { TimeUtil.getTimeYMD(), uid });
				}
				db.setTransactionSuccessful();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (db != null && db.inTransaction())
				{
					db.endTransaction();
				}
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
}
