/*
 * Stores and reads medical record timeline items in the chart_timeline SQLite table through one
 * lazily built shared instance. The direct methods get the database from the helper and run one
 * query, insert, update or delete while holding the helper's monitor. They close the database,
 * helper and cursor in finally blocks. The ForSyncData methods and insertTimelines only build
 * SqliteCommitEntity statements for a caller to run later. deleteChartTimeline sets status to 0,
 * which hides the row from every status='1' lookup, and sets uploadstatus to 0, which makes
 * findModifiedChartTimeline return it.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartTimelineDao {
    /**
     * Doubles as the lock object: every method here that touches the database synchronizes on it,
     * so within one dao instance no two of those calls run their SQL at the same time.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built dao.
     */
    private static volatile ChartTimelineDao instance = null;
    private static final String TABLE_NAME = "chart_timeline";

    /**
     * Private, so instances come only from getInstance, which passes the application object as the
     * context.
     */
    private ChartTimelineDao(Context context) {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }


    /**
     * The outer null check skips the lock once the dao exists. The inner check stops a second
     * thread, which waited on the lock, from building another instance.
     */
    public static ChartTimelineDao getInstance() {
        if (instance == null) {
            synchronized (ChartTimelineDao.class) {
                //检查实例，如果不存在，就进入同步代码块
                if (instance == null) {
                    //只有第一次才彻底执行这里的代码
                    instance = new ChartTimelineDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the cached reference, so the next getInstance builds a new dao. Nothing is closed
     * here.
     */
    public static void closeDao() {
        instance = null;
    }


    /**
     * Writes one new row inside a transaction. Exceptions are printed and swallowed, so the caller
     * gets no sign that the insert failed.
     */
    public  void  insertChartTimeline(ChartTimeline chartTimeline){
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper){
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // The transaction is opened before any values are read from the model. If a getter
                // or the insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls the work back.
                database.beginTransaction();
                String itemnumorder = chartTimeline.getItemnumorder();
                ContentValues cv = new ContentValues();
                cv.put("uid", chartTimeline.getUid());
                cv.put("medicalrecorduid", chartTimeline.getMedicalrecorduid());
                cv.put("itemcontent", chartTimeline.getItemcontent());
                cv.put("itemtag", chartTimeline.getItemtag());
                cv.put("itemtype", chartTimeline.getItemtype());
                cv.put("itemdate", chartTimeline.getItemdate());
                cv.put("creator", chartTimeline.getCreator());
                cv.put("createtime", chartTimeline.getCreatetime());
                cv.put("updatetime", chartTimeline.getUpdatetime());
                // An empty or null order is stored as "0", so a row never starts with a blank
                // order. For example, "" becomes "0" and "3" stays "3".
                cv.put("itemnumorder", TextUtils.isEmpty(itemnumorder) ? "0" : itemnumorder);
                cv.put("editstatus", chartTimeline.getEditstatus());
                cv.put("uploadstatus", chartTimeline.getUploadstatus());
                cv.put("status", chartTimeline.getStatus());
                database.insert(TABLE_NAME, null, cv);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The database is null when getWritableDatabase itself threw. inTransaction guards
                // endTransaction, which may only be called on an open transaction.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // 同步数据
    public SqliteCommitEntity insertChartTimelineForSyncData(ChartTimeline chartTimeline) {
        // Same defaulting as insertChartTimeline, but nothing is written here. The statement and
        // its arguments are returned for the sync code to run.
        String itemnumorder = chartTimeline.getItemnumorder();
        // The order must match the column list in the SQL below, one argument per placeholder: 13
        // columns, 13 values.
        Object[] args = {
                chartTimeline.getUid(),
                chartTimeline.getMedicalrecorduid(),
                chartTimeline.getItemcontent(),
                chartTimeline.getItemtag(),
                chartTimeline.getItemtype(),
                chartTimeline.getItemdate(),
                chartTimeline.getCreator(),
                chartTimeline.getCreatetime(),
                chartTimeline.getUpdatetime(),
                TextUtils.isEmpty(itemnumorder) ? "0" : itemnumorder,
                chartTimeline.getEditstatus(),
                chartTimeline.getUploadstatus(),
                chartTimeline.getStatus()
        };
        return new SqliteCommitEntity("insert into chart_timeline(uid, medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                args);
    }

    /**
     * 从表中删除该病历的所有时间轴
     *
     * @param medicalrecorduid
     */
    public void deletedChartTimelineTest(String medicalrecorduid) {
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper) {
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Hard delete of every row for the record, whatever its status.
                // deleteChartTimeline instead only flags a single row.
                database.delete(TABLE_NAME, "medicalrecorduid = ?", new String[]{medicalrecorduid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 查询medicalrecorduid 所包含的状态被修改过的时间轴
     *
     * @param medicalrecorduid
     * @return
     */
    public ArrayList<ChartTimeline> findModifiedChartTimeline(String medicalrecorduid) {
        synchronized (dossierBaseHelper) {
            ArrayList<ChartTimeline> chartTimelines = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                // Rows flagged by deleteChartTimeline or setChartTimelineChanged have uploadstatus
                // 0 and are returned, including soft-deleted ones whose status is 0. A NULL
                // uploadstatus makes NOT IN yield NULL in SQL, so such rows are left out.
                cursor = database.query(TABLE_NAME, null, "medicalrecorduid=? and uploadstatus not in (1,21)",
                        new String[]{medicalrecorduid}, null, null, null);
                while (cursor.moveToNext()) {
                    chartTimelines.add(getTimelineByCursor(cursor));
                }
                // The finally block still runs before this return. A failed query skips it and
                // reaches the null return below, so callers must tell null (error) apart from an
                // empty list (no changed rows).
                return chartTimelines;
            } catch (Exception e) {
                // Unlike the other methods, the error goes to the statistics tracker with its
                // stack trace rather than to printStackTrace.
                MedChartDataAnalyzerHelper.trackPreUpload("load_chart_timeline", "", Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return null;
        }
    }


    /**
     * Lists the active (status '1') items of one record. Whether isDesc is true or false, the
     * highest itemnumorder comes first; the flag flips only the date and creation time
     * tiebreakers.
     */
    public ArrayList<ChartTimeline> findAllGroupAttachType(final String recordUid,final boolean isDesc){
        synchronized (dossierBaseHelper) {
            ArrayList<ChartTimeline> chartTimelines = new ArrayList<>();
            // A blank or null record uid returns the empty list at once, without opening the
            // database.
            if (StringUtils.isBlank(recordUid)) {
                return chartTimelines;
            }
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                // With isDesc false, two items sharing itemnumorder "0" are listed oldest itemdate
                // first; with isDesc true, newest first.
                if (isDesc){
                    cursor = database.query(TABLE_NAME, null, "status ='1' and medicalrecorduid=?", new String[]{recordUid}, null, null,
                            "itemnumorder DESC,itemdate DESC,createtime DESC");
                }else
                {
                    cursor = database.query(TABLE_NAME, null, "status ='1' and medicalrecorduid=?", new String[]{recordUid}, null, null,
                            "itemnumorder DESC,itemdate ASC,createtime ASC");
                }
                while (cursor.moveToNext()) {
                    chartTimelines.add(getTimelineByCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chartTimelines;
        }
    }

    /**
     * Maps the cursor's current row to a model by looking up each column by name. The cursor must
     * already be positioned on a row.
     */
    private ChartTimeline getTimelineByCursor(Cursor cursor) {
        ChartTimeline chartTimelines = new ChartTimeline();
        chartTimelines.setItemnumorder(cursor.getString(cursor.getColumnIndex("itemnumorder")));
        // Values that are null, empty or only whitespace are read as "0". This covers "  " too,
        // which the SQL in cleanDirtyChartTimeline does not match.
        if (chartTimelines.getItemnumorder() == null || chartTimelines.getItemnumorder().trim().equals("")) {
            chartTimelines.setItemnumorder("0");
        }
        chartTimelines.setId(cursor.getInt(cursor.getColumnIndex("id")));
        chartTimelines.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        chartTimelines.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
        chartTimelines.setItemcontent(cursor.getString(cursor.getColumnIndex("itemcontent")));
        chartTimelines.setItemtag(cursor.getString(cursor.getColumnIndex("itemtag")));
        chartTimelines.setItemtype(cursor.getString(cursor.getColumnIndex("itemtype")));
        chartTimelines.setItemdate(cursor.getString(cursor.getColumnIndex("itemdate")));
        chartTimelines.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        chartTimelines.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
        chartTimelines.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
        chartTimelines.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
        chartTimelines.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
        chartTimelines.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        // actioncode, eventcode and itemtitle are read here, but neither the insert nor the update
        // methods in this class write them.
        chartTimelines.setActioncode(cursor.getString(cursor.getColumnIndex("actioncode")));
        chartTimelines.setEventcode(cursor.getString(cursor.getColumnIndex("eventcode")));
        chartTimelines.setItemtitle(cursor.getString(cursor.getColumnIndex("itemtitle")));
        return chartTimelines;
    }

    /**
     * Returns only an active row (status '1') with this uid, taking the first match. It returns
     * null when none exists or when the query fails.
     */
    public ChartTimeline findChartTimeLine(String uid) {
        synchronized (dossierBaseHelper){
            ChartTimeline chartTimelines = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.query(TABLE_NAME, null, "status ='1' and uid=?", new String[]{uid}, null, null, null);
                if (cursor.moveToNext()) {
                    chartTimelines = getTimelineByCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return chartTimelines;
        }
    }

    /**
     * Same lookup as findChartTimeLine without the status filter, so soft-deleted rows are found
     * too.
     */
    public  ChartTimeline noUserFindChartTimeLine(String uid){
        synchronized (dossierBaseHelper){
            ChartTimeline chartTimelines = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.query(TABLE_NAME, null, "uid=?", new String[]{uid}, null, null, null);
                // Each pass overwrites the result, so with duplicate uids the last row the cursor
                // yields is returned.
                while (cursor.moveToNext()) {
                    chartTimelines = getTimelineByCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chartTimelines;
        }
    }



    /**
     * Builds a map from uid to row id, both read as strings, across every row of any status. The
     * map is empty on failure.
     */
    public HashMap<String,String> findAllId(){
        synchronized (dossierBaseHelper){
            HashMap<String,String> chartTimelines = new HashMap<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.query(TABLE_NAME,new String[]{"id","uid"},null,null,null,null,null);
                while (cursor.moveToNext()){
                    // A duplicate uid overwrites the earlier entry, so the map keeps the id of the
                    // last such row read.
                    chartTimelines.put(cursor.getString(cursor.getColumnIndex("uid")),cursor.getString(cursor.getColumnIndex("id")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chartTimelines;
        }
    }

    /**
     * First checks for an id under this uid. Only if one exists does it call
     * noUserFindChartTimeLine, which takes the same monitor again; Java locks are reentrant, so
     * this does not block. That second call opens the database anew through the helper, so a row
     * is returned even if its status is 0.
     */
    public ChartTimeline findId(String uid){
        synchronized (dossierBaseHelper){
            String id = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.query(TABLE_NAME,new String[]{"id"},"uid=?",new String[]{uid},null,null,null);
                // Keeps the last id read. id only matters as a found or not-found signal for the
                // return below.
                while (cursor.moveToNext()){
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            // Callers need the row itself; null when no row has this uid.
            return id == null ? null : noUserFindChartTimeLine(uid);
        }
    }

    /**
     * 更新时间轴
     *
     * @param chartTimeline
     */
    public void updateChartTimeline(ChartTimeline chartTimeline, String uid) {
        // Changes the caller's object as well, so after this call its itemnumorder is no longer
        // empty.
        if (TextUtils.isEmpty(chartTimeline.getItemnumorder())) {
            chartTimeline.setDefaultItemnumorder();
        }
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper) {
            try {
                database = dossierBaseHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("itemdate", chartTimeline.getItemdate());
                cv.put("itemtype", chartTimeline.getItemtype());
                cv.put("itemtag", chartTimeline.getItemtag());
                cv.put("itemnumorder", chartTimeline.getItemnumorder());
                cv.put("itemcontent", chartTimeline.getItemcontent());
                cv.put("uploadstatus", chartTimeline.getUploadstatus());
                cv.put("updatetime", chartTimeline.getUpdatetime());
                cv.put("status", chartTimeline.getStatus());
                // The row is matched by the uid argument, not by chartTimeline.getUid(). Only the
                // eight columns above change; editstatus, creator, createtime and medicalrecorduid
                // keep their stored values.
                database.update(TABLE_NAME, cv, "uid = ?", new String[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Same column set and default as updateChartTimeline, but the target row is
     * chartTimeline.getUid() and the update comes back as a statement instead of being run.
     */
    public SqliteCommitEntity updateChartTimelineForSyncData(ChartTimeline chartTimeline) {
        if (TextUtils.isEmpty(chartTimeline.getItemnumorder())) {
            chartTimeline.setDefaultItemnumorder();
        }
        ContentValues cv = new ContentValues();
        cv.put("itemdate", chartTimeline.getItemdate());
        cv.put("itemtype", chartTimeline.getItemtype());
        cv.put("itemtag", chartTimeline.getItemtag());
        cv.put("itemnumorder", chartTimeline.getItemnumorder());
        cv.put("itemcontent", chartTimeline.getItemcontent());
        cv.put("uploadstatus", chartTimeline.getUploadstatus());
        cv.put("updatetime", chartTimeline.getUpdatetime());
        cv.put("status", chartTimeline.getStatus());
        return SqliteCommitEntity.converUpdateSql(TABLE_NAME, cv, "uid = ?", new String[]{chartTimeline.getUid()});
    }

    /**
     * 清洗脏数据
     */
    public void cleanDirtyChartTimeline() {
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper) {
            try {
                database = dossierBaseHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("itemnumorder", "0");
                // Brings old rows into line with the insert rule by turning empty-string or NULL
                // orders into "0". Values made only of whitespace are not matched here;
                // getTimelineByCursor handles those when reading.
                database.update(TABLE_NAME, cv, "itemnumorder = '' or itemnumorder is NULL", null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 删除时间轴
     *
     * @param uid
     */
    public void deleteChartTimeline(String uid) {
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper) {
            try {
                // A soft delete: the row stays in the table. Status 0 hides it from
                // findChartTimeLine, findAllGroupAttachType and findAttachMedicalRecordUID.
                // uploadstatus 0 makes findModifiedChartTimeline report it.
                database = dossierBaseHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("status", "0");
                cv.put("editstatus", "0");
                cv.put("uploadstatus", "0");
                database.update(TABLE_NAME, cv, "uid = ?", new String[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * The same three-column soft delete as deleteChartTimeline, returned as an update statement
     * keyed by uid.
     */
    public SqliteCommitEntity deleteChartTimelineForSyncData(String uid) {
        ContentValues cv = new ContentValues();
        cv.put("status", "0");
        cv.put("editstatus", "0");
        cv.put("uploadstatus", "0");
        return SqliteCommitEntity.converUpdateSql(TABLE_NAME, cv, "uid = ?", new String[]{uid});
    }


    /**
     * Collects row ids for any of the given records, whatever their status. A null list throws
     * inside the try, so the caller gets an empty list back.
     */
    public ArrayList<String> findTimeLineIdsByRecordUIDs(ArrayList<String> recordUIDs){
        synchronized (dossierBaseHelper) {
            ArrayList<String> chartTimeIds = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                // The placeholder string must carry exactly recordUIDs.size() markers so that it
                // matches the bound argument array.
                cursor = database.query(TABLE_NAME, new String[]{"id"},
                        "medicalrecorduid in (" + DatabaseUtil.makePlaceholders(recordUIDs.size()) + ")",
                        recordUIDs.toArray(new String[recordUIDs.size()]), null, null, null);
                while (cursor.moveToNext()) {
                    chartTimeIds.add(cursor.getString(cursor.getColumnIndex("id")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return chartTimeIds;
        }
    }

    /**
     * 查看medicalRecordUID 包含的时间轴
     *
     * @param medicalRecordUID
     * @return 返回所有 status 为 1 的时间轴
     */
    public ArrayList<ChartTimeline> findAttachMedicalRecordUID(String medicalRecordUID) {
        synchronized (dossierBaseHelper) {
            ArrayList<ChartTimeline> chartTimelines = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                // Same filter and order as findAllGroupAttachType with isDesc true, but with no
                // blank-uid check before the query.
                cursor = database.query(TABLE_NAME, null, "status ='1' and medicalrecorduid=?", new String[]{medicalRecordUID}, null, null, "itemnumorder DESC,itemdate DESC,createtime DESC");
                while (cursor.moveToNext()) {
                    chartTimelines.add(getTimelineByCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return chartTimelines;
        }
    }


    /**
     * 为时间轴设置修改状态
     *
     * @param uid
     */
    public void setChartTimelineChanged(String uid) {
        SQLiteDatabase database = null;
        synchronized (dossierBaseHelper) {
            try {
                // Leaves status untouched, so an active item stays visible. Resetting editstatus
                // and uploadstatus to 0 makes findModifiedChartTimeline pick it up again.
                database = dossierBaseHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("editstatus", "0");
                cv.put("uploadstatus", "0");
                // Stamps the row with the current time from TimeUtil instead of a value from the
                // caller.
                cv.put("updatetime", TimeUtil.gettimeYMDkkms());
                database.update(TABLE_NAME, cv, "uid = ?", new String[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Sets one upload state on every row of the record, including soft-deleted ones. For example,
     * passing "1" takes them all out of findModifiedChartTimeline results.
     */
    public void updateUploadStatus(String medicalrecorduid, String uploadstatus) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getReadableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("uploadstatus", uploadstatus);
                database.update(TABLE_NAME, cv, "medicalrecorduid = ?", new String[]{medicalrecorduid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Turns a list into insert statements without touching the database. A null or empty list
     * gives an empty result, and three items with one deleted give two statements.
     */
    public List<SqliteCommitEntity> insertTimelines(ArrayList<ChartTimeline> chartTimelinesList) {
        List<SqliteCommitEntity> sqlList = new ArrayList<>();
        if(chartTimelinesList == null || chartTimelinesList.size() == 0) {
            return sqlList;
        }
        for (ChartTimeline chartTimelines : chartTimelinesList) {
            // Items the model reports as deleted produce no statement at all.
            if (chartTimelines.isDeleted()) {
                continue;
            }
            String itemnumorder = chartTimelines.getItemnumorder();
            if (TextUtils.isEmpty(itemnumorder)) {
                itemnumorder = "0";
            }
            // The column order here differs from insertChartTimelineForSyncData. The arguments
            // follow the column list in the SQL below, so both must change together.
            Object[] args = {
                    chartTimelines.getCreator(),
                    chartTimelines.getCreatetime(),
                    chartTimelines.getItemtag(),
                    chartTimelines.getUploadstatus(),
                    chartTimelines.getItemcontent(),
                    chartTimelines.getEditstatus(),
                    chartTimelines.getUid(),
                    chartTimelines.getItemtype(),
                    chartTimelines.getMedicalrecorduid(),
                    chartTimelines.getItemdate(),
                    chartTimelines.getUpdatetime(),
                    itemnumorder,
                    chartTimelines.getStatus()};
            SqliteCommitEntity commitEntity = new SqliteCommitEntity(
                    "INSERT INTO chart_timeline(creator,createtime,itemtag,uploadstatus,itemcontent,editstatus,uid,itemtype,medicalrecorduid,itemdate,updatetime,itemnumorder,status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", args);
            sqlList.add(commitEntity);
        }
        return sqlList;
    }

    /**
     * Hard deletes every row of the given records at once, with the same placeholder pairing as
     * findTimeLineIdsByRecordUIDs. Failures, including a null list, are only printed.
     */
    public void deleteTimelineByRecordIds(ArrayList<String> recordUIDs) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                database.delete(TABLE_NAME, "medicalrecorduid in (" + DatabaseUtil.makePlaceholders(recordUIDs.size()) + ")",
                        recordUIDs.toArray(new String[recordUIDs.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
