/*
 * Keeps a set of record Uids flagged as updated in a dedicated SQLite table. setRecordUpdated
 * inserts a Uid, recordUpdated tests whether any row holds it, and deleteRecordUpdated removes it.
 * One instance is shared through getInstance, and each method locks the helper, closes the handles
 * it opens, and prints any Throwable instead of rethrowing it.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;

/**
 *    Function: 病历更新标识记录数据的操作类
 */
public class RecordUpdateDao
{
    private String TAG = "RecordUpdateDao";

    private DossierBaseHelper dossierBaseHelper;
    private static volatile RecordUpdateDao instance;

    /**
     * Double-checked locking on the volatile field. Because the constructor is private, this is
     * the only way to get an instance.
     */
    public static RecordUpdateDao getInstance()
    {
        if (instance == null)
        {
            synchronized (RecordUpdateDao.class)
            {
                if (instance == null)
                {
                    instance = new RecordUpdateDao();
                }
            }
        }
        return instance;
    }

    private RecordUpdateDao()
    {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(XSLApplicationLike.getInstance());
    }

    public boolean recordUpdated(String uid)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.query(DossierBaseHelper.TABLE_NAME_RECORD_UPDATE, new String[]{"Uid"}, "Uid = ?", new String[]{uid}, null, null, null);
                int count = cursor.getCount();
                // The finally block still closes the cursor and database before this value reaches
                // the caller.
                return count > 0;
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            // Reached only when the query threw, so a failure reads as "not updated".
            return false;
        }
    }

    /**
     * 设置某个Uid 的病历标记为更新状态,将该Uid放入数据库中
     *
     * @param uid
     */
    public void setRecordUpdated(String uid)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("Uid", uid);
                // Each call inserts without checking first. recordUpdated only needs at least one
                // matching row, and deleteRecordUpdated removes every match.
                db.insert(DossierBaseHelper.TABLE_NAME_RECORD_UPDATE, "", contentValues);
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 删除病历的更新标记,将某个数据在数据库中删除
     *
     * @param uid
     */
    public void deleteRecordUpdated(String uid)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                // SQLite compares column names without regard to case, so "uid" matches the Uid
                // column written in setRecordUpdated.
                db.delete(DossierBaseHelper.TABLE_NAME_RECORD_UPDATE, "uid = ?", new String[]{uid});
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }
}
