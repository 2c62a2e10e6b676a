/*
 * Keeps one reply draft text per pair of MyId and ShareUid in the shareinfo_draft table of
 * dossier.db, so typed text can be saved, read back and removed. Each method opens the database,
 * runs one statement inside a try that catches and prints any exception from it, and closes the
 * database and helper in finally; saveDraft and deleteDraft therefore report no statement failures
 * and getDraft falls back to an empty string. The methods lock on the "dossier.db" literal, the
 * same interned monitor the share DAOs use.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

/**
 * 
 * 分享回复草稿缓存
 * 
 */
public class ShareInfoDraftDao
{

    private DossierBaseHelper dossierBaseHelper;

    /**
     * Names the database file and serves as the lock, matching the literal the other DAOs lock on.
     */
    private static final String DB_NAME = "dossier.db";

    public ShareInfoDraftDao(Context context)
    {
        // One helper per instance, always for dossier.db at version 1.
        dossierBaseHelper = new DossierBaseHelper(context, DB_NAME, 1);
    }

    public void saveDraft(String myId, String shareUid, String draft)
    {
        synchronized (DB_NAME)
        {
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

            try
            {
                // INSERT OR REPLACE only overwrites an earlier draft when shareinfo_draft has a
                // unique or primary key over the inserted values; without one, each save adds
                // another row.
                String sql = "insert or replace into shareinfo_draft (MyId,ShareUid,Draft) values (?,?,?)";

                String[] args =
                        new String[] {
                                myId, shareUid, draft };

                if (!(db instanceof SQLiteDatabase))
                {
                    db.execSQL(sql, args);
                }
                else
                {
                    SQLiteInstrumentation.execSQL(db,
                                                  sql,
                                                  args);
                }

            }
            catch (Exception e)
            {
                // A failed save is printed and dropped; the caller gets no signal.
                e.printStackTrace();

            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }
        }
    }

    public String getDraft(String myId, String shareUid)
    {
        synchronized (DB_NAME)
        {
            // Stays empty when no row matches or the query throws, so callers get "" rather than
            // null in those cases.
            String draft = "";
            // A readable database is enough for this single select.
            SQLiteDatabase db = dossierBaseHelper.getReadableDatabase();
            Cursor cursor = null;
            try
            {
                String sql = "select Draft from shareinfo_draft where MyId = ? and ShareUid = ? ";
                String[] selectionArgs =
                        new String[] {
                                String.valueOf(myId), String.valueOf(shareUid) };
                if (!(db instanceof SQLiteDatabase))
                {
                    cursor = db.rawQuery(sql,
                                         selectionArgs);
                }
                else
                {
                    cursor = SQLiteInstrumentation.rawQuery(db,
                                                            sql,
                                                            selectionArgs);
                }
                // If more than one row matches, the last one read wins.
                while (cursor.moveToNext())
                {
                    draft = cursor.getString(cursor.getColumnIndex("Draft"));
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            finally
            {
                // cursor may still be null here when the query threw before assigning it.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }
            return draft;
        }
    }

    public void deleteDraft(String myId, String shareUid)
    {
        synchronized (DB_NAME)
        {
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

            try
            {
                // Both keys must match, so only this one share's draft for this MyId is removed; a
                // missing draft simply deletes no rows.
                String whereClause = "MyId = ? and ShareUid = ?";
                String[] whereArgs =
                        new String[] {
                                myId, shareUid };
                if (!(db instanceof SQLiteDatabase))
                {
                    db.delete("shareinfo_draft",
                              whereClause,
                              whereArgs);
                }
                else
                {
                    // Same delete through SQLiteInstrumentation, passing the table name, where
                    // clause and arguments unchanged.
                    SQLiteInstrumentation.delete(db,
                                                 "shareinfo_draft",
                                                 whereClause,
                                                 whereArgs);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }
        }
    }

}
