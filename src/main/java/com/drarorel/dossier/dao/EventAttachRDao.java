/*
 * Reads and writes the event_attach_r table, whose rows link a medical record uid, an event uid
 * and an attachment uid with a status string. Methods come in two kinds: direct ones lock the
 * shared helper, open a writable database, run one statement and close it again, while the
 * ForSyncData methods and insertEARs only build SqliteCommitEntity objects for a caller to execute
 * later. The delete-named methods other than deletedEventAttachRTest keep the row and set status
 * to "0". One DAO is shared through getInstance until closeDao drops it.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventAttachRDao {

    private static final String TABLE_NAME = "event_attach_r";
    /**
     * volatile lets other threads see the fully built object that the double-checked locking in
     * getInstance publishes.
     */
    private static volatile EventAttachRDao instance;
    /**
     * Every direct method synchronizes on this helper, so calls made through this instance run one
     * at a time.
     */
    private DossierBaseHelper dossierBaseHelper;

    private EventAttachRDao(Context context) {
        dossierBaseHelper = DossierBaseHelper
                .getDossierBaseHelper(context);
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each building a DAO.
     */
    public static EventAttachRDao getInstance() {
        if (instance == null) {
            synchronized (EventAttachRDao.class) {
                if (instance == null) {
                    instance = new EventAttachRDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference without closing anything; the next getInstance call builds a new
     * DAO from the application context.
     */
    public static void closeDao() {
        instance = null;
    }

    /**
     *  将关联信息插入表中
     */
    public void insertEventAttachR(EventAttachR relation) {

        // Database and helper are closed in finally, so each call reopens the database. Exceptions
        // are printed and swallowed, and the caller gets no sign that the insert failed.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("medicalrecorduid", relation.getMedicalrecorduid());
                values.put("eventuid", relation.getEventuid());
                values.put("attachuid", relation.getAttachuid());
                values.put("status", relation.getStatus());

                db.insert(TABLE_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Puts the same four columns as insertEventAttachR but writes nothing; converInsertSql turns
     * the values into an entity for later execution.
     */
    public SqliteCommitEntity insertEventAttachRForSyncData(EventAttachR relation) {

        ContentValues values = new ContentValues();

        values.put("medicalrecorduid", relation.getMedicalrecorduid());
        values.put("eventuid", relation.getEventuid());
        values.put("attachuid", relation.getAttachuid());
        values.put("status", relation.getStatus());

        return SqliteCommitEntity.converInsertSql(TABLE_NAME, values);
    }

    /**
     * Matches on both record and event uid, so every attachment row of that event is set to status
     * "0".
     */
    public void deletedEAR(String mruid, String euid) {

        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("status", "0");
                db.update(TABLE_NAME, values, "medicalrecorduid = ? and eventuid = ?", new String[]{mruid, euid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    public SqliteCommitEntity deletedEARForSyncData(String mruid, String euid) {

        // Same update as deletedEAR, expressed as SQL with placeholders in the same order as the
        // where clause.
        return new SqliteCommitEntity("update " + TABLE_NAME + " set status='0' where medicalrecorduid = ? and eventuid = ?", new String[]{mruid, euid});
    }

    public void deletedEventAttachRTest(String medicalrecorduid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Unlike the status-based methods, this removes the record's rows outright,
                // whatever their status.
                db.delete(TABLE_NAME, "medicalrecorduid = ?", new String[]{medicalrecorduid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 根据附件id查询关联记录
     */
    public ArrayList<EventAttachR> findEventAttachRelationByAffixUid(String ruid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                // No status filter, so rows whose status is "0" are returned too.
                cursor = db.query(TABLE_NAME, null, "attachuid = ?", new String[]{ruid}, null, null, null);

                List<EventAttachR> eventAttachRs = new ArrayList<EventAttachR>();
                while (cursor.moveToNext()) {

                    EventAttachR eventAttachR = new EventAttachR();
                    eventAttachR.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    eventAttachR.setEventuid(cursor.getString(cursor.getColumnIndex("eventuid")));
                    eventAttachR.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
                    eventAttachR.setAttachuid(cursor.getString(cursor.getColumnIndex("attachuid")));
                    eventAttachR.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                    eventAttachRs.add(eventAttachR);
                }

                // The cast holds because the list was created as an ArrayList. No match gives an
                // empty list; null is returned only after an exception has been reported through
                // trackPreUpload.
                return (ArrayList<EventAttachR>) eventAttachRs;
            } catch (Exception e) {
                MedChartDataAnalyzerHelper.trackPreUpload("load_relationship", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
        }

        return null;
    }

    public String findId(String attachuid, String eventuid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // keeps the last id read even if the cursor fails part way
            String id = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                // If several rows share this attachment and event pair, the loop leaves the id of
                // the last row read. No match gives null.
                cursor = db.query(TABLE_NAME, new String[]{"id"}, "attachuid = ? and eventuid = ?", new String[]{attachuid, eventuid}, null, null, null);

                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return id;
        }
    }

    /**
     * 查询所有附件与事件的对应关系
     * @return HashMap
     */
    public HashMap<String, String> findAllId() {
        // Created outside the try, so a failure returns an empty or partly filled map rather than
        // null.
        HashMap<String, String> resultMap = new HashMap<>();
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, new String[]{"attachuid", "eventuid"}, null, null, null, null, null);

                while (cursor.moveToNext()) {
                    // Indexes 0 and 1 follow the projection order. Because attachuid is the key,
                    // an attachment linked to several events keeps only the last row read; rows
                    // (a1,e1) then (a1,e2) give {a1=e2}. Status is not filtered.
                    resultMap.put(cursor.getString(0), cursor.getString(1));
                }

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
        }
        return resultMap;
    }

    /**
     * 更新附件关联状态
     */
    public void updateEventAttachR(String status, String euid, String auid) {

        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("status", status);

                // Arguments go in euid then auid order to match the placeholders in the where
                // clause.
                db.update(TABLE_NAME, values, "eventuid = ? and attachuid = ?", new String[]{euid, auid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);

            }
        }
    }

    public SqliteCommitEntity updateEventAttachRForSyncData(String status, String euid, String auid) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        // Same values and where clause as updateEventAttachR, returned as an entity instead of
        // being run.
        return SqliteCommitEntity.converUpdateSql(TABLE_NAME, values, "eventuid = ? and attachuid = ?", new String[]{euid, auid});
    }

    @Deprecated
    public SqliteCommitEntity replaceEventAttachRForSyncData(EventAttachR relation) {

        // Array order must match the column list in the statement below.
        Object[] obj = new Object[]{relation.getMedicalrecorduid(),
                relation.getEventuid(), relation.getAttachuid(), relation.getStatus()};

        // SQLite's replace deletes a conflicting row before inserting only when a uniqueness
        // constraint is hit; without one it acts as a plain insert.
        SqliteCommitEntity commitEntity = new SqliteCommitEntity("replace into " + TABLE_NAME + "(medicalrecorduid, eventuid,attachuid,status) values(?,?,?,?)", obj);

        return commitEntity;
    }

    public void delEARStatus(String attachuid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("status", "0");
                // Matches on attachment only, so the attachment's links to all events are set to
                // "0".
                db.update(TABLE_NAME, values, "attachuid = ?", new String[]{attachuid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    public SqliteCommitEntity delEARStatusForSyncData(String attachuid) {
        // Statement form of delEARStatus for later execution.
        return new SqliteCommitEntity("UPDATE " + TABLE_NAME + " SET status = '0' where attachuid = ?", new String[]{attachuid});
    }

    /**
     * 批量生成插入语句
     */
    public List<SqliteCommitEntity> insertEARs(ArrayList<EventAttachR> eventAttachRs) {
        List<SqliteCommitEntity> sqliteCommitEntityList = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (eventAttachRs == null || eventAttachRs.size() == 0)
            return sqliteCommitEntityList;
        for (EventAttachR eventAttachR : eventAttachRs) {
            // Values follow the column order of the INSERT below. Each relation becomes one
            // entity, and nothing runs against the database here.
            Object[] obj = new Object[]{
                    eventAttachR.getMedicalrecorduid(),
                    eventAttachR.getEventuid(),
                    eventAttachR.getAttachuid(),
                    eventAttachR.getStatus()
            };
            sqliteCommitEntityList.add(new SqliteCommitEntity(
                    "INSERT INTO " + TABLE_NAME +"(" +
                    "medicalrecorduid," +
                    "eventuid," +
                    "attachuid," +
                    "status" + ")" +
                    " VALUES (?,?,?,?)", obj));
        }
        return sqliteCommitEntityList;
    }
}
