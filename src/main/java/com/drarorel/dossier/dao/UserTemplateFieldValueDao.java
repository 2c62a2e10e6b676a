/*
 * Reads and writes per-record template field values in the user_templatevalues SQLite table
 * through one shared DossierBaseHelper. Each query locks on the helper, opens a readable database,
 * and turns the cursor into model objects or a key/value map. It then closes the cursor, the
 * database and the helper, in that order, in its finally block. The two saveOrUpdate methods run a
 * whole batch in one transaction and call findId inside it to choose UPDATE or INSERT for each
 * value. updateAllFieldValues and deleteAllFieldValues only build SqliteCommitEntity statements
 * for a caller to execute elsewhere.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 病历模板字段的标准值
 * 
 */
public class UserTemplateFieldValueDao
{
    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed object
     * published by another thread.
     */
    private static volatile UserTemplateFieldValueDao instance;

    /**
     * Every database method that locks synchronizes on this helper object, so those calls through
     * one DAO run one at a time; each such call also closes the helper before it returns.
     */
    private DossierBaseHelper dossierBaseHelper;

    /**
     * Concatenated into every statement as plain text, not bound as a parameter.
     */
    private String TABLE_NAME = "user_templatevalues";

    /**
     * Public, so callers can build extra instances beside the singleton; each one takes its helper
     * from DossierBaseHelper.getDossierBaseHelper with the given context.
     */
    public UserTemplateFieldValueDao(Context context)
    {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    };

    public static UserTemplateFieldValueDao getInstance()
    {
        // Double-checked locking: the outer null check skips the lock once the instance exists,
        // and the inner check stops two threads that both passed the outer check from each
        // creating an instance.
        if (null == instance)
        {
            synchronized (UserTemplateFieldValueDao.class)
            {
                if (null == instance)
                {
                    instance = new UserTemplateFieldValueDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the reference, so the next getInstance call builds a new DAO; nothing is closed
     * here.
     */
    public static void closeDao()
    {
        instance = null;
    }

    /**
     * 查询指定用户和病历下未上传的模板字段值（UploadStatus 不为 1 或 21）
     * 
     * @param userId 用户ID
     * @param medicalRecordUid 病案ID不能为空。
     * @return 查询失败时返回 null
     */
    public ArrayList<UserTemplateFieldValue> getModifiedTemplateValues(int userId, String medicalRecordUid)
    {
        // Returns null on any exception, unlike the other list queries, which return an empty
        // list, so callers must check for null. Rows whose UploadStatus is NULL are not returned
        // either, because NOT IN yields NULL for them rather than true.
        synchronized (dossierBaseHelper)
        {
            String sql = "SELECT * FROM " + TABLE_NAME
                         + " WHERE UserID = ? AND MedicalRecordUid = ? AND UploadStatus not in (1,21)";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // userId is turned into text because rawQuery takes only string arguments.
                cursor = db.rawQuery(sql, new String[] { userId + "", medicalRecordUid });
                // The return inside try still runs the finally block, but only after the mapper
                // has read every row into the list, so closing the cursor there loses nothing.
                return getUserTemplateFieldValueListBuCursor(cursor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing order is cursor, then database, then helper; each call gets its database
                // anew from the helper.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return null;
        }

    }

    /**
     * 按类型查询病历实例字段标准值
     */
    public ArrayList<UserTemplateFieldValue> getTemplateValuesByType(String recordUid, int dataType, int userId)
    {
        // dataType is matched against TemplateFieldParentId, and only rows with
        // TemplateFieldStatus 1 are returned. On failure the method falls through to an empty
        // list, so an error and a lack of matching rows look the same to the caller.
        synchronized (dossierBaseHelper)
        {
            String sql = "SELECT * FROM " + TABLE_NAME
                         + " WHERE MedicalRecordUid = ? AND TemplateFieldParentId = ? AND UserId = ? AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { recordUid, "" + dataType, "" + userId });
                return getUserTemplateFieldValueListBuCursor(cursor);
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
            return new ArrayList<UserTemplateFieldValue>();
        }

    }

    /**
     * 查询病历实例的时间轴实例的值
     */
    public ArrayList<UserTemplateFieldValue> getChartTimeLineTemplateValues(String recordUid, String nodeUid)
    {
        synchronized (dossierBaseHelper)
        {
            // The parent id 3 is written into the SQL text rather than bound; only the record and
            // node uids are parameters. Rows must also have TemplateFieldStatus 1.
            String sql = "SELECT * FROM " + TABLE_NAME
                         + " WHERE MedicalRecordUid = ? AND ChartTimelineUid = ? AND TemplateFieldParentId = " + 3
                         + " AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { recordUid, nodeUid + "" });
                return getUserTemplateFieldValueListBuCursor(cursor);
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
            return new ArrayList<UserTemplateFieldValue>();
        }
    }

    /**
     * 查询指定病历实例下所有的模板字段值
     */
    public ArrayList<UserTemplateFieldValue> getTemplateValues(String recordUid, int userId)
    {
        synchronized (dossierBaseHelper)
        {
            // Filters on record, user and TemplateFieldStatus 1 but not on timeline node, so
            // values from every node of the record come back together.
            String sql = "SELECT * FROM " + TABLE_NAME
                         + " WHERE MedicalRecordUid = ? AND UserId = ? AND TemplateFieldStatus = 1";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { recordUid, "" + userId });
                return getUserTemplateFieldValueListBuCursor(cursor);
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
            return new ArrayList<UserTemplateFieldValue>();
        }
    }

    /**
     * 查询指定时间轴节点下的字段值
     * 
     * @param nodeUid 时间轴节点Uid
     */
    public ArrayList<UserTemplateFieldValue> getChartTimelineTemplateValues(String nodeUid)
    {
        synchronized (dossierBaseHelper)
        {
            // Unlike the other queries, this one filters only by node uid, with no record, user or
            // TemplateFieldStatus condition, so rows of any status are returned.
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE ChartTimelineUid = ?";
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] { nodeUid });
                return getUserTemplateFieldValueListBuCursor(cursor);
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
            return new ArrayList<UserTemplateFieldValue>();
        }

    }

    /**
     * 查询key value
     */
    public HashMap<String, Object> getTemplateKeyValuePairs(String recordUid)
    {
        // Passing null drops the node filter, so the map covers every row of the record.
        return getTemplateKeyValuePairs(recordUid, null);
    }

    /**
     * 查询key value
     * 
     * @param recordUid 病历uid
     * @param nodeUid 节点ID
     */
    public HashMap<String, Object> getTemplateKeyValuePairs(String recordUid, String nodeUid)
    {
        synchronized (dossierBaseHelper)
        {
            // Created before the try, so after a failure the method still returns whatever rows
            // were read up to that point, possibly none.
            HashMap<String, Object> map = new HashMap<String, Object>();
            String sql = "select TemplateFieldUid,TemplateFieldValue from " + TABLE_NAME + " where MedicalRecordUid = ?";
            String[] args = new String[] { recordUid };
            // When nodeUid fails isNotBlank the query stays record-wide. args is replaced as a
            // whole so that placeholders and arguments stay equal in number.
            if (StringUtils.isNotBlank(nodeUid))
            {
                sql += " and ChartTimelineUid = ?";
                args = new String[] { recordUid, nodeUid };
            }

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, args);
                // Keys are TemplateFieldUid values. When several rows share one uid, for example
                // the same field under two timeline nodes, the row read last overwrites the
                // earlier value. Values are stored as Strings although the map is typed Object.
                while (cursor.moveToNext())
                {
                    map.put(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")),
                            cursor.getString(cursor.getColumnIndex("TemplateFieldValue")));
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
            return map;
        }
    }

    /**
     * 查询指定的行id
     * 
     * @param fieldUid 模板字段Uid
     * @param recordUid 病历实例Uid
     * @param nodeUid 时间轴节点Uid
     */
    public boolean findId(SQLiteDatabase dbc, String fieldUid, String recordUid, String nodeUid)
    {
        // Runs on the caller's handle dbc and does not close it. The saveOrUpdate methods call
        // this while already holding the helper lock; Java monitors are reentrant, so this nested
        // synchronized block does not block.
        synchronized (dossierBaseHelper)
        {
            String sql;
            String[] args;
            // With a blank nodeUid the match uses field and record only, so a row under any
            // timeline node counts as found.
            if (StringUtils.isBlank(nodeUid))
            {
                sql =
                    "SELECT Id FROM " + TABLE_NAME + " where TemplateFieldUid = ? AND MedicalRecordUid = ?";
                args = new String[] { fieldUid, recordUid };
            }
            else
            {
                sql =
                    "SELECT Id FROM " + TABLE_NAME + " where TemplateFieldUid = ? AND MedicalRecordUid = ?"
                            + " AND " + "ChartTimelineUid = ?";
                args = new String[] { fieldUid, recordUid, nodeUid };
            }
            Cursor searchCursor = null;
            int dataId = -1;
            try
            {
                searchCursor = dbc.rawQuery(sql, args);
                // Only the Id of the last row read is kept.
                while (searchCursor.moveToNext())
                {
                    dataId = searchCursor.getInt(searchCursor.getColumnIndex("Id"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(searchCursor);
            }
            // True only when a row was read and its Id is above zero; no row, a query error, or an
            // Id of 0 or less all give false. Example: one matching row with Id 7 sets dataId to 7
            // and returns true.
            return dataId > 0;
        }
    }

    /**
     * Only builds statements; nothing runs here. The DELETE comes first so that, run in list
     * order, it clears the record's old rows before the inserts add new ones; in the other order
     * it would remove the fresh rows too. Every value is inserted, blank ones included, unlike
     * saveOrUpdateFieldValue. A null fv throws NullPointerException at the loop.
     */
    public List<SqliteCommitEntity> updateAllFieldValues(String medicalRecordUid, ArrayList<UserTemplateFieldValue> fv)
    {
        List<SqliteCommitEntity> sqlList = new ArrayList<SqliteCommitEntity>();
        String deleteSql = "DELETE FROM " + TABLE_NAME + " where  MedicalRecordUid = ? ";
        sqlList.add(new SqliteCommitEntity(deleteSql, new String[] { medicalRecordUid }));
        for (UserTemplateFieldValue uf : fv)
            sqlList.add(SqliteCommitEntity.converInsertSql(TABLE_NAME, uf.asContentValues()));
        return sqlList;
    }

    /**
     * Builds the same DELETE as the first statement of updateAllFieldValues and returns it
     * unexecuted.
     */
    public SqliteCommitEntity deleteAllFieldValues(String medicalRecordUid)
    {
        String deleteSql = "DELETE FROM " + TABLE_NAME + " where  MedicalRecordUid = ? ";
        return new SqliteCommitEntity(deleteSql, new Object[] { medicalRecordUid });
    }

    /**
     * 更新和保存标准值
     * 
     * @param userTemplateFieldValues
     * @return false when the batch was not committed
     */
    public boolean saveOrUpdateFieldValue(List<UserTemplateFieldValue> userTemplateFieldValues)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            boolean saved = false;
            try
            {
                // The writable database is needed because the loop may update or insert.
                db = dossierBaseHelper.getWritableDatabase();
                // All updates and inserts share this transaction. If any one of them throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back the whole
                // batch, so none of the list is saved.
                db.beginTransaction();
                for (UserTemplateFieldValue fieldValue : userTemplateFieldValues)
                {
                    String templateFieldUid = fieldValue.getTemplateFieldUid();
                    String medicalRecordUid = fieldValue.getMedicalRecordUid();
                    String templateFieldValue = fieldValue.getTemplateFieldValue();
                    String templateFieldName = fieldValue.getTemplateFieldName();
                    String uploadStatus = fieldValue.getUploadStatus();
                    int fieldFormat = fieldValue.getTemplateFieldFormat();
                    int fieldParentId = fieldValue.getTemplateFieldParentId();
                    int userId = fieldValue.getUserId();
                    int fieldStatus = fieldValue.getTemplateFieldStatus();
                    String createTime = fieldValue.getCreateTime();
                    String updateTime = fieldValue.getUpdateTime();

                    // Passing null as nodeUid makes findId match on field and record only. The
                    // UPDATE below uses the same two keys, so it rewrites every row of that field
                    // in the record, whatever its timeline node.
                    if (findId(db, templateFieldUid, medicalRecordUid, null))
                    {
                        db.execSQL("update " + TABLE_NAME
                                   + " set TemplateFieldValue = ? , TemplateFieldFormat = ? , TemplateFieldName = ? , "
                                   + "UserId = ? , TemplateFieldParentId = ? , TemplateFieldStatus = ? , "
                                   + "CreateTime = ? ,  UpdateTime = ? ," + "UploadStatus = ? "
                                   + "where TemplateFieldUid = ?  and MedicalRecordUid = ?", new Object[] {
                                                                                                          templateFieldValue,
                                                                                                          fieldFormat,
                                                                                                          templateFieldName,
                                                                                                          userId,
                                                                                                          fieldParentId,
                                                                                                          fieldStatus,
                                                                                                          createTime,
                                                                                                          updateTime,
                                                                                                          uploadStatus,
                                                                                                          templateFieldUid,
                                                                                                          medicalRecordUid
                                   });
                    }
                    else
                    {
                        // A new row is written only for a non-blank value; an existing row is
                        // still updated even when the new value is blank.
                        if (StringUtils.isNotBlank(templateFieldValue))
                            db.insertOrThrow(TABLE_NAME, null, fieldValue.asContentValues());
                    }

                }
                // Reached only when the whole loop ran without an exception, so saved turns true
                // only for a full batch.
                db.setTransactionSuccessful();
                saved = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // inTransaction covers the case where getWritableDatabase or beginTransaction
                    // threw and no transaction was opened. If endTransaction itself fails, the
                    // commit is uncertain, so saved is forced back to false.
                    if (db != null && db.inTransaction())
                        db.endTransaction();
                }
                catch (Exception e)
                {
                    saved = false;
                    e.printStackTrace();
                }
                // Closed only after the transaction has ended, so the database is not closed while
                // the transaction is still open.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return saved;
        }
    }

    /**
     * 更新和保存时间轴字段的标准值，按时间轴节点区分记录
     * 
     * @param userTemplateFieldValues
     * @return false when the batch was not committed
     */
    public boolean saveOrUpdateChartTimelineFieldValue(List<UserTemplateFieldValue> userTemplateFieldValues)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            boolean saved = false;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                for (UserTemplateFieldValue fieldValue : userTemplateFieldValues)
                {
                    String templateFieldUid = fieldValue.getTemplateFieldUid();
                    String medicalRecordUid = fieldValue.getMedicalRecordUid();
                    String templateFieldValue = fieldValue.getTemplateFieldValue();
                    String chartTimelineUid = fieldValue.getChartTimelineUid();
                    String templateFieldName = fieldValue.getTemplateFieldName();
                    int fieldFormat = fieldValue.getTemplateFieldFormat();
                    int fieldParentId = fieldValue.getTemplateFieldParentId();
                    int userId = fieldValue.getUserId();
                    int fieldStatus = fieldValue.getTemplateFieldStatus();
                    String createTime = fieldValue.getCreateTime();
                    String updateTime = fieldValue.getUpdateTime();

                    // The node uid is passed, so a value is matched by field, record and timeline
                    // node; the same field under two nodes keeps two separate rows.
                    if (findId(db, templateFieldUid, medicalRecordUid, chartTimelineUid))
                    {
                        // Unlike saveOrUpdateFieldValue, this UPDATE leaves the UploadStatus
                        // already in the table unchanged.
                        db.execSQL("update "
                                   + TABLE_NAME
                                   + " set TemplateFieldValue = ? , TemplateFieldFormat = ? , TemplateFieldName = ? , "
                                   + "UserId = ? , TemplateFieldParentId = ? , TemplateFieldStatus = ? , "
                                   + "CreateTime = ? ,  UpdateTime = ? "
                                   + "where TemplateFieldUid = ?  and MedicalRecordUid = ? and ChartTimelineUid = ?",
                                   new Object[] {
                                                 templateFieldValue, fieldFormat, templateFieldName, userId,
                                                 fieldParentId, fieldStatus, createTime, updateTime, templateFieldUid,
                                                 medicalRecordUid, chartTimelineUid
                                   });
                    }
                    else
                    {
                        // As in saveOrUpdateFieldValue, a missing row with a blank value is not
                        // inserted.
                        if (StringUtils.isNotBlank(templateFieldValue))
                        {
                            db.insertOrThrow(TABLE_NAME, null, fieldValue.asContentValues());
                        }
                    }

                }
                // Commit and result handling follow the same rules as saveOrUpdateFieldValue: any
                // exception in the loop rolls back every row.
                db.setTransactionSuccessful();
                saved = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (db != null && db.inTransaction())
                        db.endTransaction();
                }
                catch (Exception e)
                {
                    saved = false;
                    e.printStackTrace();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return saved;
        }
    }

    public void updateUploadStatus(String medicalRecordUid, String uploadStatus)
    {
        // Sets one status on every row of the record, whatever its node or user. Errors are only
        // printed, so the caller gets no sign of failure.
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("update " + TABLE_NAME + " set UploadStatus = ? WHERE MedicalRecordUid = ?", new String[] {
                                                                                                                     uploadStatus,
                                                                                                                     medicalRecordUid
                });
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

    /**
     * 通过cursor将查询结果封装列表
     */
    private ArrayList<UserTemplateFieldValue> getUserTemplateFieldValueListBuCursor(Cursor cursor)
    {
        // Reads from the cursor's current position. A fresh query cursor starts before the first
        // row, so moveToNext visits every row, and an empty result gives an empty list. The caller
        // owns the cursor and closes it.
        ArrayList<UserTemplateFieldValue> templateFieldValues = new ArrayList<UserTemplateFieldValue>();
        while (cursor.moveToNext())
        {
            UserTemplateFieldValue fieldValue = new UserTemplateFieldValue();
            // Each column is looked up by name, so the cursor must carry all of these columns.
            // Every caller in this class passes a SELECT * cursor over this table.
            fieldValue.setTemplateFieldName(cursor.getString(cursor.getColumnIndex("TemplateFieldName")));
            fieldValue.setTemplateFieldValue(cursor.getString(cursor.getColumnIndex("TemplateFieldValue")));
            fieldValue.setTemplateFieldUid(cursor.getString(cursor.getColumnIndex("TemplateFieldUid")));
            fieldValue.setTemplateFieldParentId(cursor.getInt(cursor.getColumnIndex("TemplateFieldParentId")));
            fieldValue.setTemplateFieldFormat(cursor.getInt(cursor.getColumnIndex("TemplateFieldFormat")));
            fieldValue.setTemplateFieldSort(cursor.getInt(cursor.getColumnIndex("TemplateFieldSort")));
            fieldValue.setTemplateFieldStatus(cursor.getInt(cursor.getColumnIndex("TemplateFieldStatus")));
            fieldValue.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
            fieldValue.setMedicalRecordUid(cursor.getString(cursor.getColumnIndex("MedicalRecordUid")));
            fieldValue.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
            fieldValue.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
            fieldValue.setChartTimelineUid(cursor.getString(cursor.getColumnIndex("ChartTimelineUid")));
            // UploadStatus is read as text, matching the String taken by updateUploadStatus and
            // read in saveOrUpdateFieldValue.
            fieldValue.setUploadStatus(cursor.getString(cursor.getColumnIndex("UploadStatus")));
            templateFieldValues.add(fieldValue);
        }
        return templateFieldValues;
    }
}
