/*
 * Reads and writes rows of the chart_timeline SQLite table through DossierBaseHelper, normally via
 * a lazily built singleton tied to the application context. Every database access holds the static
 * lock object while it opens the database, runs one statement or query, then closes the database
 * and the helper, so calls are serialised across all instances and nothing stays open between
 * them. deleteChartTimeline soft-deletes by setting status '0', most reads keep only status '1',
 * and uploadstatus '0', empty or null marks rows not yet uploaded. Errors are mostly printed and
 * swallowed, leaving the method's default result.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

public class Chart_TimelineDao {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile Chart_TimelineDao instance = null;

    private DossierBaseHelper dossierBaseHelper;
    /**
     * Static, so one lock serialises database work across the singleton and any instance made
     * through the public constructor.
     */
    private static final Object object = new Object();

    public Chart_TimelineDao(Context context) {
        dossierBaseHelper = new DossierBaseHelper(context);
    }

    /**
     * Built on first call with the context returned by XSLApplicationLike.getInstance() at that
     * moment.
     */
    public static Chart_TimelineDao getInstance() {
        if (instance == null) {
            synchronized (Chart_TimelineDao.class) {
                if (instance == null) {
                    instance = new Chart_TimelineDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    public void insertChart_Timeline(Chart_Timeline chart_Timeline) {
        String sql = "insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,"
                + "itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // A null or empty order is stored as "0" so ORDER BY itemnumorder never sees blanks;
        // getTimelineByCusor and cleanDirtyChart_Timeline apply the same default.
        String itemNumOrder = chart_Timeline.getItemnumorder();
        if (TextUtils.isEmpty(itemNumOrder)) {
            itemNumOrder = "0";
        }
        Object[] objects = new Object[]{chart_Timeline.getUid(), chart_Timeline.getMedicalrecorduid(),
                chart_Timeline.getItemcontent(), chart_Timeline.getItemtag(), chart_Timeline.getItemtype(),
                chart_Timeline.getItemdate(), chart_Timeline.getCreator(), chart_Timeline.getCreatetime(),
                chart_Timeline.getUpdatetime(), itemNumOrder, chart_Timeline.getEditstatus(),
                chart_Timeline.getUploadstatus(), chart_Timeline.getStatus()};
        ChartTimelineExcuteSql(sql, objects);
    }

    /**
     * Shared write path: null objects runs the SQL with no bindings, as cleanDirtyChart_Timeline
     * does; a failure is printed and the statement is simply not applied.
     */
    private void ChartTimelineExcuteSql(String sql, Object[] objects) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                if (objects != null) {
                    db.execSQL(sql, objects);
                } else {
                    db.execSQL(sql);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The helper is closed after each call; the next getWritableDatabase or
                // getReadableDatabase reopens it, so no database reference survives between calls.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Hard delete of every row of one medical record, unlike deleteChartTimeline's soft delete.
     */
    public void deletedChart_TimelineTest(String medicalrecorduid) {
        String sql = "DELETE FROM chart_timeline WHERE medicalrecorduid = ?";
        ChartTimelineExcuteSql(sql, new Object[]{String.valueOf(medicalrecorduid)});
    }

    /**
     * Lists rows of one record that still need uploading, regardless of status, so soft-deleted
     * rows are included too.
     */
    public ArrayList<Chart_Timeline> findModifiedChart_Timeline(String uid) {
        synchronized (object) {
            String sql;
            SQLiteDatabase db = null;
            Cursor cur = null;
            ArrayList<Chart_Timeline> chartTimelineList;
            try {
                chartTimelineList = new ArrayList<Chart_Timeline>();
                db = dossierBaseHelper.getReadableDatabase();
                sql = "SELECT * FROM chart_timeline where medicalrecorduid=? and "
                        + "(uploadstatus = '0' or uploadstatus ='' or uploadstatus is null)";
                cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cur.moveToNext()) {
                    chartTimelineList.add(getTimelineByCusor(cur));
                }
            } catch (Exception e) {
                // Unlike the other finders, a failure is sent to the statistics tracker and
                // returns null instead of a partial list, so callers must check for null.
                MedChartDataAnalyzerHelper.trackPreUpload("load_chart_timeline", "",
                        Log.getStackTraceString(e));
                return null;
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chartTimelineList;
        }
    }

    /**
     * Returns one Chart_Timeline per active row with only uid set; every other field keeps its
     * default.
     */
    public ArrayList<Chart_Timeline> findSynChart_Timeline() {
        synchronized (object) {
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            Chart_Timeline chart_Timeline;
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                String sql = "SELECT uid FROM chart_timeline where status ='1'";
                cur = db.rawQuery(sql, null);
                while (cur.moveToNext()) {
                    chart_Timeline = new Chart_Timeline();
                    chart_Timeline.setUid(cur.getString(cur.getColumnIndex("uid")));
                    chart_Timelines.add(chart_Timeline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timelines;
        }
    }

    public ArrayList<Chart_Timeline> findAllGroup_Attachtype(String uid, boolean isSort) {
        synchronized (object) {
            String sql;
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            // A null or empty uid returns an empty list without touching the database.
            if (uid == null || uid.equals("")) {
                return chart_Timelines;
            }
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                // Both orders put higher itemnumorder first; isSort only flips the itemdate and
                // createtime tie-breakers between newest-first and oldest-first.
                if (isSort) {
                    sql = "SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? " +
                            "ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC";
                } else {
                    sql = "SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? " +
                            "ORDER BY itemnumorder DESC,itemdate ASC,createtime ASC";
                }
                cur = db.rawQuery(sql, new String[]{uid});
                while (cur.moveToNext()) {
                    chart_Timelines.add(getTimelineByCusor(cur));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timelines;
        }
    }

    /**
     * Maps the current cursor row by column name, so the query must return all these columns, as
     * the SELECT * callers do.
     */
    @NonNull
    private Chart_Timeline getTimelineByCusor(Cursor cur) {
        Chart_Timeline chart_Timeline;
        chart_Timeline = new Chart_Timeline();
        chart_Timeline.setItemnumorder(cur.getString(cur.getColumnIndex("itemnumorder")));
        // A blank or whitespace order is normalised to "0", matching what the inserts store.
        if (chart_Timeline.getItemnumorder() == null || chart_Timeline.getItemnumorder().trim().equals("")) {
            chart_Timeline.setItemnumorder("0");
        }
        chart_Timeline.setId(cur.getInt(cur.getColumnIndex("id")));
        chart_Timeline.setUid(cur.getString(cur.getColumnIndex("uid")));
        chart_Timeline.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));
        chart_Timeline.setItemcontent(cur.getString(cur.getColumnIndex("itemcontent")));
        chart_Timeline.setItemtag(cur.getString(cur.getColumnIndex("itemtag")));
        chart_Timeline.setItemtype(cur.getString(cur.getColumnIndex("itemtype")));
        chart_Timeline.setItemdate(cur.getString(cur.getColumnIndex("itemdate")));
        chart_Timeline.setCreator(cur.getString(cur.getColumnIndex("creator")));
        chart_Timeline.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));
        chart_Timeline.setUpdatetime(cur.getString(cur.getColumnIndex("updatetime")));
        chart_Timeline.setEditstatus(cur.getString(cur.getColumnIndex("editstatus")));
        chart_Timeline.setUploadstatus(cur.getString(cur.getColumnIndex("uploadstatus")));
        chart_Timeline.setStatus(cur.getString(cur.getColumnIndex("status")));
        chart_Timeline.setActioncode(cur.getString(cur.getColumnIndex("actioncode")));
        chart_Timeline.setEventcode(cur.getString(cur.getColumnIndex("eventcode")));
        chart_Timeline.setItemtitle(cur.getString(cur.getColumnIndex("itemtitle")));
        return chart_Timeline;
    }

    public Chart_Timeline findChart_Timeline(String uid) {
        synchronized (object) {
            String sql;
            Chart_Timeline chart_Timeline = null;
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                sql = "SELECT * FROM chart_timeline where status ='1' and uid=?";
                cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                // Only the first matching active row is used; null means no active row or a failed
                // query.
                if (cur.moveToNext()) {
                    chart_Timeline = getTimelineByCusor(cur);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timeline;
        }
    }

    /**
     * Ignores status, and if several rows share the uid the loop keeps the last one.
     */
    public Chart_Timeline noUserfindChart_Timeline(String uid) {
        synchronized (object) {
            String sql;
            Chart_Timeline chart_Timeline = null;
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                sql = "SELECT * FROM chart_timeline where uid=?";
                cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cur.moveToNext()) {
                    chart_Timeline = getTimelineByCusor(cur);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timeline;
        }
    }

    /**
     * Returns the id as text from the last matching row, soft-deleted rows included, or null if
     * there is none.
     */
    public String findId(String uid) {
        synchronized (object) {
            String sql;
            String id = null;
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                sql = "SELECT id FROM chart_timeline where uid=?";
                cur = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cur.moveToNext()) {
                    id = cur.getString(cur.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return id;
        }
    }

    public void updateChart_Timeline(Chart_Timeline chart_Timeline, String uid) {
        // A blank order is filled by setDefaultItemnumorder before binding; the row is matched by
        // the uid argument, not the object's own uid.
        if (TextUtils.isEmpty(chart_Timeline.getItemnumorder())) {
            chart_Timeline.setDefaultItemnumorder();
        }
        String sql = "update chart_timeline set itemdate=?,itemtype=?, itemtag=?,itemnumorder=?,itemcontent=?,uploadstatus=?,updatetime=?,status=? WHERE uid = ?";
        Object[] objects = new Object[]{
                chart_Timeline.getItemdate(), chart_Timeline.getItemtype(), chart_Timeline.getItemtag(),
                chart_Timeline.getItemnumorder(), chart_Timeline.getItemcontent(), chart_Timeline.getUploadstatus(),
                chart_Timeline.getUpdatetime(), chart_Timeline.getStatus(), uid};
        ChartTimelineExcuteSql(sql, objects);
    }

    public void cleanDirtyChart_Timeline() {
        // Applies the "0" default to rows already saved with an empty or null order.
        String sql = "update chart_timeline set itemnumorder='0' WHERE itemnumorder = '' or itemnumorder is NULL";
        ChartTimelineExcuteSql(sql, null);
    }

    public void deleteChartTimeline(String uid) {
        // Soft delete: status '0' hides the row from the status '1' queries, and editstatus and
        // uploadstatus '0' put it on the findModifiedChart_Timeline list.
        String sql = "update chart_timeline set status='0',editstatus='0',uploadstatus='0' WHERE uid = ?";
        ChartTimelineExcuteSql(sql, new Object[]{String.valueOf(uid)});
    }

    /**
     * 根据medicalrecordId(s)返回对应的chart_timeline Ids
     *
     * @param uids 病历Id
     * @return chart_timeline Ids
     */
    public ArrayList<String> findTimeLineIdsByRecordUids(ArrayList<String> uids) {
        synchronized (object) {
            ArrayList<String> chart_Timelines = new ArrayList<String>();
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                // The IN clause uses makePlaceholders(uids.size()) and binds the uids in order; a
                // null list throws inside the try and yields an empty result. Status is not
                // filtered.
                cur = db.query("chart_timeline", null, "medicalrecorduid in (" + DatabaseUtil.makePlaceholders(uids.size()) + ")", uids.toArray(new String[uids.size()]), null, null, null);
                while (cur.moveToNext()) {
                    chart_Timelines.add(cur.getString(cur.getColumnIndex("id")));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timelines;
        }
    }

    /**
     * Same query as findAllGroup_Attachtype with isSort true, but without its empty-uid check.
     */
    public ArrayList<Chart_Timeline> findAttachMedicalrecorduid(String medicalrecorduid) {
        synchronized (object) {
            String sql;
            ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
            SQLiteDatabase db = null;
            Cursor cur = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                sql = "SELECT * FROM chart_timeline where status ='1' and medicalrecorduid=? ORDER BY itemnumorder DESC,itemdate DESC,createtime DESC";
                cur = db.rawQuery(sql, new String[]{String.valueOf(medicalrecorduid)});
                while (cur.moveToNext()) {
                    chart_Timelines.add(getTimelineByCusor(cur));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return chart_Timelines;
        }
    }

    /**
     * 将时间轴标记为已修改、未上传，并刷新更新时间
     *
     * @param chartTimelineUid 时间轴uid
     */
    public void setChartTimelineChanged(String chartTimelineUid) {
        // The timestamp is taken at call time; editstatus and uploadstatus '0' make the row show
        // up in findModifiedChart_Timeline.
        String sql = "update chart_timeline set editstatus='0',uploadstatus='0',updatetime = ? WHERE uid = ?";
        ChartTimelineExcuteSql(sql, new Object[]{TimeUtil.gettimeYMDkkms().toString(), String.valueOf(chartTimelineUid)});
    }

    /**
     * 更新病历下所有时间轴的上传状态
     *
     * @param uploadStatus 上传状态
     */
    public void updateUploadStatus(String medicalRecordUid, String uploadStatus) {
        String sql = "update chart_timeline set uploadstatus=? WHERE medicalrecorduid = ?";
        String[] bindArgs = new String[]{uploadStatus, medicalRecordUid};
        // A String[] is accepted as the Object[] bindings because Java arrays are covariant.
        ChartTimelineExcuteSql(sql, bindArgs);
    }


    public void insertTimelines(ArrayList<Chart_Timeline> chart_timelines) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "insert into chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,"
                        + "itemtype,itemdate,creator,createtime,updatetime,itemnumorder,editstatus,uploadstatus,status) "
                        + "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // One transaction for the whole batch: if any insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back every row of
                // the batch.
                db.beginTransaction();
                for (Chart_Timeline chart_Timeline : chart_timelines) {
                    // Items with isDeleted true are skipped entirely rather than stored with
                    // status '0'.
                    if (!chart_Timeline.isDeleted()) {
                        String itemNumOrder = chart_Timeline.getItemnumorder();
                        if (TextUtils.isEmpty(itemNumOrder)) {
                            itemNumOrder = "0";
                        }
                        db.execSQL(sql, new Object[]{chart_Timeline.getUid(), chart_Timeline.getMedicalrecorduid(),
                                chart_Timeline.getItemcontent(), chart_Timeline.getItemtag(), chart_Timeline.getItemtype(),
                                chart_Timeline.getItemdate(), chart_Timeline.getCreator(), chart_Timeline.getCreatetime(),
                                chart_Timeline.getUpdatetime(), itemNumOrder, chart_Timeline.getEditstatus(),
                                chart_Timeline.getUploadstatus(), chart_Timeline.getStatus()});
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // db is null only when opening failed, in which case no transaction was begun.
                if (db != null) db.endTransaction();
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 通过给定的medicalrecord的id列表批量删除对应的时间轴数据
     * @param uids 给定待删除的Id列表
     */
    public void deleteTimelineByRecordIds(ArrayList<String> uids) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Hard delete of all rows of the given records; a null list throws inside the try
                // and nothing is deleted.
                db.delete("chart_timeline", "medicalrecorduid in (" + DatabaseUtil.makePlaceholders(uids.size())+ ")", uids.toArray(new String[uids.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                // Closes the helper directly rather than through closeHelperQuietly.
                dossierBaseHelper.close();
            }
        }
    }

}
