/*
 * Keeps string key/value pairs in one SQLite table, opening the database for a single operation at
 * a time. getInstance builds one shared instance on first use and then calls openDataBase.
 * openDataBase waits on a static volatile flag, clears it and opens a writable database through
 * DbHelper. Each of the save, select, delete and clear methods closes the database in its finally
 * block, and closing sets the flag back. So every getInstance call must be followed by exactly one
 * of those methods or by closeDataBase, or the next open keeps waiting.
 */
package com.talralin.rm.localdata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppCacheDb {

    private static final String TB_NAME_APP_CACHE_INFO = "table_appCacheInfo";
    private static final String F_ID = "_id";
    private static final String F_KEY = "key";
    private static final String F_VALUE = "value";

    private static final String DB_NAME = "QLK_RM_SDK_appCacheInfo.db";
    private static final int DB_VERSION = 1;

    /**
     * Created once from the context given to the first getInstance call; contexts passed later are
     * not used.
     */
    private static AppCacheDb dbProcessObj = null;

    private Context context = null;
    private SQLiteDatabase db = null;

    /**
     * False while a caller holds the database open; openDataBase waits for true and closeDataBase
     * restores it.
     */
    private static volatile boolean processKeyCanUseFlag = true;

    private AppCacheDb(Context context) {
        this.context = context;
    }

    private AppCacheDb openDataBase() {
        // Wait until the previous operation has closed the database
        while (processKeyCanUseFlag == false) {
        }
        // Claimed before opening, so a later openDataBase loops until closeDataBase runs.
        processKeyCanUseFlag = false;
        DbHelper dbHelper = new DbHelper(context);
        // On first use this creates the database file and runs DbHelper.onCreate to build the
        // table.
        db = dbHelper.getWritableDatabase();
        // Returns the shared static instance, which is the only instance and so the same object as
        // this.
        return dbProcessObj;
    }

    /**
     * Closes only an open database, and resets the flag in finally so the next openDataBase can
     * proceed even if close throws.
     */
    public void closeDataBase() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            System.out.println("---close database happened exception---");
            e.printStackTrace();
        } finally {
            processKeyCanUseFlag = true;
        }
    }

    public synchronized static AppCacheDb getInstance(Context context) {
        if (dbProcessObj == null) {
            dbProcessObj = new AppCacheDb(context);
        }
        return dbProcessObj.openDataBase();
    }

    /**
     * Inserts the key when no row has it, otherwise updates the value on every row with that key,
     * and returns "1" on success and "0" otherwise; if two rows share the key, update affects 2
     * and the result is "1". A query exception propagates after the database is closed.
     */
    public String saveAppCacheInfo(String key, String value) {
        String processResultFlag = "0";
        String[] columns = {"COUNT(*)"};
        String selection = F_KEY + "=?";
        String[] selectionArgs = {key};
        Cursor cursor = null;
        try {
            cursor = db.query(TB_NAME_APP_CACHE_INFO, columns, selection, selectionArgs, null, null, null);
            // A COUNT(*) query always yields exactly one row, so this positions the cursor on it
            // before getInt(0).
            cursor.moveToNext();
            if (cursor.getInt(0) == 0) {
                ContentValues contentValuesObj = new ContentValues();
                contentValuesObj.put(F_KEY, key);
                contentValuesObj.put(F_VALUE, value);
                // Passing F_ID as the null-column hack lets the insert proceed; insert returns -1
                // on failure, which leaves the result "0".
                long rowId = db.insert(TB_NAME_APP_CACHE_INFO, F_ID, contentValuesObj);
                if (-1L != rowId) {
                    processResultFlag = "1";
                }
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(F_VALUE, value);
                String whereClause = F_KEY + "=?";
                String[] whereArgs = new String[] { key };
                int numberOfRowsAffected = db.update(TB_NAME_APP_CACHE_INFO, contentValues, whereClause, whereArgs);
                if (numberOfRowsAffected > 0) {
                    processResultFlag = "1";
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase();
        }
        return processResultFlag;
    }

    /**
     * Returns the value of the last matching row, because the loop overwrites it, or "" when no
     * row matches; the database is closed either way.
     */
    public String selectAppCacheInfo(String key) {
        String value = "";
        String selection = F_KEY + "=?";
        String[] selectionArgs = {key};
        Cursor cursor = null;
        try {
            cursor = db.query(TB_NAME_APP_CACHE_INFO, null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(F_VALUE));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDataBase();
        }
        return value;
    }

    /**
     * Returns "1" when at least one row with the key was removed, "0" when none matched.
     */
    public String deleteAppCacheInfo(String key) {
        String processResultFlag = "0";
        String whereClause = F_KEY + "=?";
        String[] whereArgs = {key};
        try {
            final int deleteCount = db.delete(TB_NAME_APP_CACHE_INFO, whereClause, whereArgs);
            if (deleteCount > 0) {
                processResultFlag = "1";
            }
        } finally {
            closeDataBase();
        }
        return processResultFlag;
    }

    /**
     * A null where clause deletes every row; on an already empty table this returns "0" even
     * though nothing failed.
     */
    public String clearAppCacheInfo() {
        String processResultFlag = "0";
        try {
            final int deleteCount = db.delete(TB_NAME_APP_CACHE_INFO, null, null);
            if (deleteCount > 0) {
                processResultFlag = "1";
            }
        } finally {
            closeDataBase();
        }
        return processResultFlag;
    }

    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = new String();
            sql = "create table " + TB_NAME_APP_CACHE_INFO + "(" + F_ID + " integer primary key AUTOINCREMENT,"
                    + F_KEY + " text," + F_VALUE + " text)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates the table, losing all cached entries; this runs only when
            // DB_VERSION is raised above the stored version.
            db.execSQL("drop table if exists " + TB_NAME_APP_CACHE_INFO);
            onCreate(db);
        }

    }

}
