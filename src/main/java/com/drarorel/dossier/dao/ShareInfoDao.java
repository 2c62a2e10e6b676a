/*
 * Stores and reads ShareInfo rows in the ShareInfo table of dossier.db, each tagged with a MyId
 * value that every query and the bulk delete filter on. Each method opens the database through the
 * instance's DossierBaseHelper, runs one parameterised statement, maps result rows column by
 * column into ShareInfo objects, and closes the database once the statement completes, so no
 * connection is held between calls. All methods lock on the DBNAME string, which holds the
 * interned literal "dossier.db", so they share one monitor with the other DAOs in this package
 * that lock on the same literal.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.ShareInfo;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * shareinfo 数据库操作
 * 
 */

public class ShareInfoDao
{

    /**
     * Built once per DAO instance and reused by every method, each of which opens a database
     * through it and closes it again before returning.
     */
    private DossierBaseHelper dossierBaseHelper;

    /**
     * Doubles as the lock object; it has to keep this literal value for the lock to stay shared
     * with ShareInfoDetailDao and ShareInfoDraftDao.
     */
    private static String DBNAME = "dossier.db";

    public ShareInfoDao(Context context)
    {
        // Delegates with the default file name and version 1.
        this(context, DBNAME, 1);
    }

    public ShareInfoDao(Context context, String name, int version)
    {
        // The helper is always built for dossier.db at version 1; the name and version arguments
        // do not reach it.
        dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
    }

    /**
     * 保存
     * 
     * @param shareInfo shareInfo类
     */
    public void insertShareInfo(ShareInfo shareInfo, String MyId)
    {
        // Holds the lock across open, write and close, so another thread using the same helper
        // cannot close the database while this insert is still running.
        synchronized (DBNAME)
        {
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "insert into ShareInfo(ShareType,ShareUID,UserID,CommentCount,ShareUserCount,ServerCreateTime,ServerUpdateTime,UploadStatus,Status,MyId) values(?,?,?,?,?,?,?,?,?,?)";
            // Bind order must match the column list in the SQL above; MyId comes last and is the
            // value the find and delete methods filter on.
            Object[] bindArgs =
                    {shareInfo.getShareType(), shareInfo.getShareUID(), shareInfo.getUserID(), shareInfo.getCommentCount(), shareInfo.getShareUserCount(), shareInfo.getServerCreateTime(), shareInfo.getServerUpdateTime(), shareInfo.getUploadStatus(), shareInfo.getStatus(), MyId};
            try
            {
                if (!(database instanceof SQLiteDatabase))
                {
                    database.execSQL(sql, bindArgs);
                }
                else
                {
                    // For any non-null SQLiteDatabase the statement is routed through
                    // SQLiteInstrumentation, which takes the database as its first argument and
                    // runs the same SQL with the same arguments.
                    SQLiteInstrumentation.execSQL(database,
                                                  sql,
                                                  bindArgs);
                }
            }
            finally
            {
                // Runs even if the insert throws, so the connection and helper are released before
                // the exception reaches the caller.
                database.close();
                dossierBaseHelper.close();
            }
        }
    }

    public ArrayList<ShareInfo> findAllShareInfo(String MyId)
    {
        synchronized (DBNAME)
        {
            ArrayList<ShareInfo> arrayList =  new ArrayList<ShareInfo>();
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "SELECT * FROM ShareInfo where MyId = ?";
            // String.valueOf turns a null MyId into the text "null", so a null id matches only
            // rows whose MyId is literally "null", never rows holding SQL NULL.
            String[] selectionArgs = {String.valueOf(MyId)};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase))
            {
                cursor = database.rawQuery(sql, selectionArgs);
            }
            else
            {
                cursor = SQLiteInstrumentation.rawQuery(database,
                                                     sql,
                                                     selectionArgs);
            }
            // Seven columns are copied per row; UploadStatus and Status, which insertShareInfo
            // writes, are not read back into ShareInfo.
            while (cursor.moveToNext())
            {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareType(cursor.getString(cursor.getColumnIndex("ShareType")));
                shareInfo.setShareUID(cursor.getString(cursor.getColumnIndex("ShareUID")));
                shareInfo.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                shareInfo.setCommentCount(cursor.getString(cursor.getColumnIndex("CommentCount")));
                shareInfo.setShareUserCount(cursor.getString(cursor.getColumnIndex("ShareUserCount")));
                shareInfo.setServerCreateTime(cursor.getString(cursor.getColumnIndex("ServerCreateTime")));
                shareInfo.setServerUpdateTime(cursor.getString(cursor.getColumnIndex("ServerUpdateTime")));
                arrayList.add(shareInfo);
            }
            // The cursor is closed before the database it reads from, then the helper.
            cursor.close();
            database.close();
            dossierBaseHelper.close();
            // Returns an empty list, not null, when no row has the given MyId.
            return arrayList;  
        }
    }
    
    /**
     * Same column mapping and cleanup as findAllShareInfo, with the result capped at five rows.
     */
    public ArrayList<ShareInfo> findAllShareInfo_Top5(String MyId)
    {
        synchronized (DBNAME)
        {
            ArrayList<ShareInfo> arrayList =  new ArrayList<ShareInfo>();
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            // There is no ORDER BY, so SQLite decides which five matching rows come back; they are
            // not ranked by create or update time.
            String sql = "SELECT * FROM ShareInfo where MyId = ? LIMIT 5 ";
            String[] selectionArgs = {String.valueOf(MyId)};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase))
            {
                cursor = database.rawQuery(sql, selectionArgs);
            }
            else
            {
                cursor = SQLiteInstrumentation.rawQuery(database,
                                                     sql,
                                                     selectionArgs);
            }
            while (cursor.moveToNext())
            {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareType(cursor.getString(cursor.getColumnIndex("ShareType")));
                shareInfo.setShareUID(cursor.getString(cursor.getColumnIndex("ShareUID")));
                shareInfo.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                shareInfo.setCommentCount(cursor.getString(cursor.getColumnIndex("CommentCount")));
                shareInfo.setShareUserCount(cursor.getString(cursor.getColumnIndex("ShareUserCount")));
                shareInfo.setServerCreateTime(cursor.getString(cursor.getColumnIndex("ServerCreateTime")));
                shareInfo.setServerUpdateTime(cursor.getString(cursor.getColumnIndex("ServerUpdateTime")));
                arrayList.add(shareInfo);
            }
            cursor.close();
            database.close();
            dossierBaseHelper.close();
            return arrayList;  
        }
    }
    
    /**
     * 查找
     * 
     * @param ShareUID 分享UID
     */
    public ShareInfo findShareInfo(String ShareUID, String MyId)
    {
        synchronized (DBNAME)
        {
            ShareInfo shareInfo;
            shareInfo = null;
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            // A share is matched on both ShareUID and MyId, so the same ShareUID stored under two
            // MyId values gives two separate rows.
            String sql = "SELECT * FROM ShareInfo where ShareUID = ? and MyId = ?";
            String[] selectionArgs = {String.valueOf(ShareUID), String.valueOf(MyId)};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase))
            {
                cursor = database.rawQuery(sql, selectionArgs);
            }
            else
            {
                cursor = SQLiteInstrumentation.rawQuery(database,
                                                     sql,
                                                     selectionArgs);
            }
            // Each matching row overwrites shareInfo, so with several matches the last one read is
            // returned; with no match the null set above is returned.
            while (cursor.moveToNext())
            {
                shareInfo = new ShareInfo();
                shareInfo.setShareType(cursor.getString(cursor.getColumnIndex("ShareType")));
                shareInfo.setShareUID(cursor.getString(cursor.getColumnIndex("ShareUID")));
                shareInfo.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
                shareInfo.setCommentCount(cursor.getString(cursor.getColumnIndex("CommentCount")));
                shareInfo.setShareUserCount(cursor.getString(cursor.getColumnIndex("ShareUserCount")));
                shareInfo.setServerCreateTime(cursor.getString(cursor.getColumnIndex("ServerCreateTime")));
                shareInfo.setServerUpdateTime(cursor.getString(cursor.getColumnIndex("ServerUpdateTime")));
            }
            cursor.close();
            database.close();
            dossierBaseHelper.close();
            return shareInfo;  
        }
    }
    
    /**
     * Removes every ShareInfo row for this MyId; the file rows for the same MyId are cleared
     * separately by ShareInfoDetailDao.deleteAllShareInfo.
     */
    public void deleteAllShareInfo(String MyId){
        // Uses the same shared lock as the reads and insert, so the delete cannot interleave with
        // them.
        synchronized (DBNAME)
        {
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "delete from ShareInfo where MyId = ?";
            Object[] bindArgs =
                    {MyId};
            if (!(database instanceof SQLiteDatabase))
            {
                database.execSQL(sql, bindArgs);
            }
            else
            {
                SQLiteInstrumentation.execSQL(database,
                                              sql,
                                              bindArgs);
            }
            database.close();
        }
    }
}
