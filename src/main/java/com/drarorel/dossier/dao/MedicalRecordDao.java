/*
 * Reads and writes the medicalrecord table of the app's SQLite database through one shared
 * DossierBaseHelper, and returns rows as MedicalRecord models, uid lists or counts. Most methods
 * take a lock on that helper, open the database, run one statement and close the cursor, the
 * database and often the helper in a finally block, so no connection stays open between calls.
 * Read queries limit rows to live records (status '1') of the signed-in user, or of the signed-out
 * user ids, plus records shared through active cooperation_relationship rows. They can also filter
 * by one or more groups through medicalrecord_group_relationship. Full rows are mapped by
 * getMedicalRecordByCursor and the lighter list rows by readMedicalRecordData. The sync variants
 * return a SqliteCommitEntity with the SQL and bind arguments instead of running it, and
 * getMedicalRecordById falls back to the server through RxJava when a record is missing locally.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.followup.domain.FollowupPatientAttribute;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.indexlist.IndexListUtil;
import com.drarorel.dossier.indexlist.model.MedicalRecordCaseCode;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.sync.onSynchronizeMedicalRecordDownloadListener;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Callers reach one shared instance through getInstance, but all database work is serialized by
 * locking on the dossierBaseHelper object rather than on the DAO. Instances made with the public
 * constructor therefore still queue behind the singleton whenever they hold the same helper.
 */
public class MedicalRecordDao {
    /**
     * volatile so that the double-checked creation in getInstance never lets another thread see a
     * half-built DAO.
     */
    private static volatile MedicalRecordDao instance = null;
    /**
     * Used both to open the database and as the monitor every synchronized block in this class
     * locks on.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Tag passed to LogUtil by the methods that log instead of printing the stack trace.
     */
    private String TAG = "MedicalRecordDao";

    /**
     * The helper comes from the application object, not from a caller's context, so every DAO
     * built here uses the same application-wide helper.
     */
    private MedicalRecordDao() {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(
                XSLApplicationLike.getInstance());
    }

    /** The older form: the shared helper, whatever the context. */
    public MedicalRecordDao(Context context) {
        this();
    }

    /**
     * 调用 close 后，将来使用 getInstance() 会获得新的 dao 对象
     */
    public static void closeDao() {
        // Only drops the cached reference: the helper and database are not closed, and callers
        // that kept the old DAO can go on using it.
        instance = null;
    }

    /**
     * 获取 MedicalRecordDao 实例
     * 
     * @return
     */
    public static MedicalRecordDao getInstance() {
        // First check without the lock keeps the common path cheap; the second check inside the
        // lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (MedicalRecordDao.class) {
                if (instance == null) {
                    instance = new MedicalRecordDao();
                }
            }
        }
        return instance;
    }

    /** The same instance; older callers pass a context, which the DAO does not need. */
    public static MedicalRecordDao getInstance(android.content.Context context) {
        return getInstance();
    }

    /**
     * inset a medicalRecord in database
     * 
     * @param record
     */
    public void insertMedicalRecord(MedicalRecord record) {
        // The record passed in is modified: QuanPin and JianPin are recomputed from the name when
        // it is not blank, and otherwise whatever pinyin the record already carries is what gets
        // inserted.
        if (StringUtils.isNotBlank(record.getPatientName())) {
            record.setQuanPin(PinYinUtil.getQuanPin(record.getPatientName()));
            record.setJianPin(PinYinUtil.getJianPin(record.getPatientName()));
        }

        // Values are bound by position, so the argument array must follow the column list exactly;
        // a column added to one must be added to the other in the same place. Failures are caught
        // inside medicalRecordExecSql, so a failed insert (for example a duplicate that a
        // constraint rejects) gives the caller no signal.
        medicalRecordExecSql(
                "insert into medicalrecord"
                        + "(uid,userid,encountertime,casecode,casecodetype,department,patientname,gender,age,ageunit,birthday,basicinformation,"
                        + "contactpersonname,cell,patientoccupation,introducer,address,email,tel,othermemo,othercasecodetype,othercasecode,createtime,"
                        + "updatetime,encountertimetag,createtimetag,updatetimetag,patientnametag,diagnosetag,idcardnumber,groupid,ver,status,uploadkey,"
                        + "clientsource,editstatus,uploadstatus,QuanPin,JianPin,TransferInfo,isShare)"
                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[] {
                        record.getUid(), record.getUserID(), record.getEncounterTime(),
                        record.getCaseCode(), record.getCaseCodeType(), record.getDepartment(), record.getPatientName(),
                        record.getGender(), record.getAge(), record.getAgeunit(), record.getBirthday(),
                        record.getBasicInformation(), record.getContactPersonName(), record.getCell(),
                        record.getPatientOccupation(), record.getIntroducer(), record.getAddress(), record.getEmail(),
                        record.getTel(), record.getOtherMemo(), record.getOtherCaseCodeType(), record.getOtherCaseCode(),
                        record.getCreateTime(), record.getUpdateTime(), record.getEncountertimetag(),
                        record.getCreatetimetag(), record.getUpdatetimetag(), record.getPatientnametag(),
                        record.getDiagnosetag(), record.getIDCardNumber(), record.getGroupid(), record.getVer(),
                        record.getStatus(), record.getUploadKey(), record.getClientSource(), record.getEditStatus(),
                        record.getUploadStatus(), record.getQuanPin(), record.getJianPin(),
                        record.getTransferInfo(), record.getIsShare()
                });
    }



    /**
     * Builds the same insert as insertMedicalRecord but does not run it; the returned
     * SqliteCommitEntity carries the SQL and its arguments for whoever applies sync data. The
     * record's pinyin is filled in here as in insertMedicalRecord, before the arguments are taken.
     */
    public SqliteCommitEntity insertMedicalRecordForSyncData(MedicalRecord record) {


        if (StringUtils.isNotBlank(record.getPatientName())) {
            record.setQuanPin(PinYinUtil.getQuanPin(record.getPatientName()));
            record.setJianPin(PinYinUtil.getJianPin(record.getPatientName()));
        }

        // The column list must stay identical to the one in insertMedicalRecord and in the same
        // order as getBindArgs builds its array.
        return new SqliteCommitEntity("insert into medicalrecord"
                + "(uid,userid,encountertime,casecode,casecodetype,department,patientname,gender,age,ageunit,birthday,basicinformation,"
                + "contactpersonname,cell,patientoccupation,introducer,address,email,tel,othermemo,othercasecodetype,othercasecode,createtime,"
                + "updatetime,encountertimetag,createtimetag,updatetimetag,patientnametag,diagnosetag,idcardnumber,groupid,ver,status,uploadkey,"
                + "clientsource,editstatus,uploadstatus,QuanPin,JianPin,TransferInfo,isShare)"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                getBindArgs(record));

    }

    /**
     * Argument array for the sync insert only; insertMedicalRecord builds its own copy inline, so
     * a change to the column order has to be made in both places.
     */
    private Object[] getBindArgs(MedicalRecord record) {

        Object[] args = new Object[]{record.getUid(), record.getUserID(), record.getEncounterTime(),
                record.getCaseCode(), record.getCaseCodeType(), record.getDepartment(), record.getPatientName(),
                record.getGender(), record.getAge(), record.getAgeunit(), record.getBirthday(),
                record.getBasicInformation(), record.getContactPersonName(), record.getCell(),
                record.getPatientOccupation(), record.getIntroducer(), record.getAddress(), record.getEmail(),
                record.getTel(), record.getOtherMemo(), record.getOtherCaseCodeType(), record.getOtherCaseCode(),
                record.getCreateTime(), record.getUpdateTime(), record.getEncountertimetag(),
                record.getCreatetimetag(), record.getUpdatetimetag(), record.getPatientnametag(),
                record.getDiagnosetag(), record.getIDCardNumber(), record.getGroupid(), record.getVer(),
                record.getStatus(), record.getUploadKey(), record.getClientSource(), record.getEditStatus(),
                record.getUploadStatus(), record.getQuanPin(), record.getJianPin(),
                record.getTransferInfo(), record.getIsShare()};

        return args;
    }

    /**
     * update the record to the editStatus 3
     * 
     * @param uid
     */
    public void updateEditStatus(String uid) {

        // Marks the row with editstatus '3', the value isEditstatus later searches for to collect
        // locally edited records.
        medicalRecordExecSql("update medicalrecord set editstatus='3' WHERE uid = ?", new Object[] {
                uid
        });
    }

    /**
     * Returns the user's own records with status '1' or '0', plus records shared to the user by an
     * active cooperation row, whose uploadstatus is null or not 1 or 21, newest id first. Only
     * uid, status, ver and uploadstatus are filled in on each returned record.
     */
    public ArrayList<MedicalRecord> loadModifiedMedicalRecords(String userId) {
        synchronized (this.dossierBaseHelper) {
            ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // Both placeholders take userId: the first for ownership, the second as the
                // cooperation holder. The explicit "is null" test is needed because "uploadstatus
                // not in (1,21)" is NULL rather than true for a NULL column, which would drop
                // those rows.
                cursor = db.rawQuery("SELECT uid,status,ver,uploadstatus FROM medicalrecord where ((userid = ? and (status = '1' or status='0')) or ( exists (select Id from cooperation_relationship as cr where cr.HolderUserId = ? and medicalrecord.uid = cr.MedicalRecordUid and cr.Status = '1' ) ) ) and  (uploadstatus is null or uploadstatus not in (1,21)) ORDER BY id DESC",
                        new String[] {
                                userId, userId
                        });
                while (cursor.moveToNext()) {
                    MedicalRecord medicalrecord = new MedicalRecord();
                    medicalrecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    medicalrecord.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    medicalrecord.setVer(cursor.getString(cursor.getColumnIndex("ver")));
                    medicalrecord.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                    records.add(medicalrecord);
                }
            } catch (Throwable e) {
                // Errors are only printed; the rows read before the failure are still returned.
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                // Closing the helper as well means the next call reopens the database from
                // scratch.
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
            return records;
        }
    }

    /**
     * 物理删除
     */
    public  void deletedMedicalRecordTest(String uid) {
        // Removes the row outright, unlike delete(uid), which only sets status to '0'.
        medicalRecordExecSql("DELETE FROM medicalrecord WHERE uid = ?",new String[]{uid});
    }

    /**
     * Shared cleanup for the search methods: cursor, then database, then the helper, each closed
     * without throwing.
     */
    private void closeDB(SQLiteDatabase db, Cursor cursor) {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(db);
        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
    }

    /**
     * patientName must not be null, since it is used before the try. Single quotes are removed and
     * the text trimmed, then one text feeds three patterns: a substring match on the name and two
     * comma-bounded prefix matches on the pinyin columns. For input "zh" the name pattern is
     * "%zh%", and the pinyin pattern is "%,zh%,%", which matches a stored QuanPin "zhangsan"
     * because the query wraps it as ",zhangsan,".
     */
    public ArrayList<MedicalRecord> searchByPatientName(String patientName, String currentUid) {

        String queryName = patientName.replaceAll("'", "").trim();
        String prefix = "%";
        String postfix = "%";
        queryName = prefix + queryName + postfix;

        String quanPin = patientName.replaceAll("'", "").trim();
        // The leading comma plus the wrapping commas added in the SQL make the text match only at
        // the start of a comma-separated token, not in its middle.
        String quanPinPrefix = "%," + quanPin;
        String quanPinPostfix = "%,%";

        String jianPin = patientName.replaceAll("'", "").trim();
        String jianPinPrefix = "%," + jianPin;
        String jianPinPostfix = "%,%";

        // currentUid fills both the owner test and the cooperation holder test, in the order the
        // placeholders appear in the SQL.
        String[] para = new String[]{queryName, quanPinPrefix + quanPinPostfix, jianPinPrefix + jianPinPostfix,
                currentUid, currentUid};
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord> records = Lists.newArrayList();
            try {
                // Results are sorted by QuanPin first, so records with a name sort alphabetically
                // by pinyin, and records with the same QuanPin are ordered newest update first.
                String sql = "SELECT * FROM medicalrecord "
                        + " m " + "WHERE"
                        + "(m.patientname like ? OR ','||m.QuanPin||',' like ? OR ','||m.JianPin||',' like ? ) "
                        + "AND status='1' " + "AND (userid in (?) " + "or " + "exists "
                        + "(select Id from cooperation_relationship as cr where cr.HolderUserId in (?) "
                        + "and m.uid = cr.MedicalRecordUid and cr.Status = '1' and m.status = '1')) "
                        + "ORDER BY m.QuanPin,m.updatetime DESC";
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, para);
                // SELECT * is required here because geMedicalRecordListsByCursor maps the full
                // column set.
                records = geMedicalRecordListsByCursor(cursor);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeDB(db, cursor);
            }

            return records;
        }
    }

    /**
     * 通过诊断中的内容，查询出相应的记录
     * 
     * @param s
     * @return
     */
    public ArrayList<MedicalRecord> searchByDiagnosis(String s) {
        // The text is bound as a parameter but not escaped for LIKE, so a % or _ typed by the user
        // acts as a wildcard.
        String queryDiagnosis = "%" + s + "%";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord> records = Lists.newArrayList();
            try {
                // A record matches when any of its active diagnoses (md.status '1') contains the
                // text; DISTINCT keeps one uid per record however many diagnoses match.
                String sql = "SELECT * FROM medicalrecord m WHERE m.uid IN (SELECT DISTINCT "
                        + "md.medicalrecordUID FROM medicalrecord_diagnose md WHERE md.diagnose "
                        + "LIKE ? AND md.status ='1') AND m.status='1' AND (m.userid in (?) "
                        + " or exists "
                        + "(select Id from cooperation_relationship as cr where cr.HolderUserId in (?) "
                        + "and m.uid = cr.MedicalRecordUid and cr.Status = '1' and m.status = '1')) "
                        + "ORDER BY m.updatetime DESC";

                db = dossierBaseHelper.getReadableDatabase();
                // The user comes from UserSystemUtil, not from a parameter, and fills both the
                // owner and cooperation placeholders.
                cursor = db.rawQuery(sql, new String[]{queryDiagnosis, UserSystemUtil.getCurrentUserId(),
                        UserSystemUtil.getCurrentUserId()});
                records = geMedicalRecordListsByCursor(cursor);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                closeDB(db, cursor);
            }
            return records;
        }

    }

    /**
     * 通过uid集合查询病历
     * 
     * @param s
     * @return
     */
    public ArrayList<MedicalRecord> searchRecordByUIDs(String s) {
        // s is placed verbatim inside IN (...), so it must already be a comma-separated list of
        // quoted uids such as 'a1','b2'; an empty s makes the statement invalid and the method
        // returns an empty list.
        synchronized (this.dossierBaseHelper) {
            ArrayList<MedicalRecord> records = Lists.newArrayList();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                // uploadstatus != '0' is NULL for rows whose uploadstatus is NULL, so those rows
                // are left out along with those whose value is '0'.
                String sql = String
                        .format(
                                "SELECT * FROM medicalrecord WHERE status = '1' AND "
                                        + "uploadstatus != '0' "
                                        + "AND (userid = '%s' OR EXISTS "
                                        + "(SELECT Id FROM cooperation_relationship AS cr WHERE "
                                        + "cr.HolderUserId = '%s' AND medicalrecord.uid = cr.MedicalRecordUid AND "
                                        + "cr.Status = '1' ) ) AND uid IN (%s) ORDER BY updatetime DESC",
                                UserSystemUtil.getCurrentUserId(), UserSystemUtil.getCurrentUserId(), s);


                cursor = db.rawQuery(sql, null);
                records = geMedicalRecordListsByCursor(cursor);

            } catch (Throwable e) {
                e.printStackTrace();

            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
            return records;
        }

    }

    /**
     * 根据Uid查找MedicalRecord
     * 
     * @param uid
     * @return null if nothing can find
     */
    public MedicalRecord findMedicalRecord(String uid) {
        // If several rows share the uid, the loop keeps the last one read; no row gives null.
        synchronized (dossierBaseHelper) {
            MedicalRecord medicalRecord = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT * FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    medicalRecord = getMedicalRecordByCursor(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Returning from the catch still runs the finally block, so the cursor, database
                // and helper are closed on the failure path too.
                return null;
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return medicalRecord;
        }
    }

    /** The user's live records (status 1), the last changed first: the old share screen's list. */
    public ArrayList<MedicalRecord> findAll(String userId) {
        // Returns the user's own live records only, without cooperation-shared ones.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT * FROM medicalrecord where userid=? and status='1' ORDER BY updatetime DESC",
                        new String[] {userId});
                // Returning from inside the try is fine because geMedicalRecordListsByCursor reads
                // the whole cursor into a list before the finally block closes it.
                return geMedicalRecordListsByCursor(cursor);
            } catch (Throwable e) {
                e.printStackTrace();
                // On failure the caller gets a new empty list, never null.
                return new ArrayList<MedicalRecord>();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Same query as findMedicalRecord, but on failure it falls through and returns whatever was
     * read before the error (null if nothing was) instead of returning null explicitly.
     */
    @Deprecated
    public MedicalRecord loadMedicalRecordById(String uid) {

        synchronized (dossierBaseHelper) {
            MedicalRecord medicalRecord = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT * FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    medicalRecord = getMedicalRecordByCursor(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }

            return medicalRecord;
        }
    }

    /**
     * Reads the integer id column as a string; returns null when the uid is not found or the query
     * fails, and the last row when several match.
     */
    public String findId(String uid) {
        synchronized (dossierBaseHelper) {
            String Id = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT id FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    Id = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return Id;
        }
    }

    /**
     * Owner lookup by uid: null when the uid is not present, the stored value (possibly null)
     * otherwise.
     */
    public String findUserId(String uid) {
        synchronized (dossierBaseHelper) {
            String userId = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT userid FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    userId = cursor.getString(cursor.getColumnIndex("userid"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return userId;
        }
    }

    /**
     * Same single-column lookup pattern as findUserId, returning the stored patient name or null.
     */
    public String findPatientnameByUid(String medicalrecorduid) {
        synchronized (dossierBaseHelper) {
            String patientName = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT patientname FROM medicalrecord where uid=?", new String[] {
                        medicalrecorduid
                });
                while (cursor.moveToNext()) {
                    patientName = cursor.getString(cursor.getColumnIndex("patientname"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return patientName;
        }
    }

    /**
     * 根据uid查询病历的ver
     * 
     * @param uid
     * @return
     */
    public String findVer(String uid) {
        // Same pattern for the ver column; callers get null both for a missing uid and for a row
        // whose ver is NULL.
        synchronized (dossierBaseHelper) {
            String ver = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT ver FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    ver = cursor.getString(cursor.getColumnIndex("ver"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return ver;
        }
    }

    /**
     * Builds one IN query for all given uids and maps uid to ver. A uid not present in the table
     * has no key in the map, and a null or empty list returns an empty map without touching the
     * database.
     */
    public HashMap<String, String> findAllVer(List<MedicalRecordStatus> uids) {
        HashMap<String, String> verWithUid = new HashMap<String, String>();
        if (uids == null || uids.size() == 0) {
            return verWithUid;
        }
        StringBuilder uidList = new StringBuilder();
        for (int i = 0; i < uids.size(); i++) {
            // Each uid is quoted and escaped by sqlLiteral, so a list of a and b becomes 'a','b'
            // after the trailing comma is removed; a null uid becomes the literal 'null'.
            uidList.append(sqlLiteral(uids.get(i).getUid()));
            uidList.append(",");
        }
        String uidString = uidList.toString();
        // The loop always appends a comma after each uid, so for a non-empty list this strips
        // exactly the last one.
        if (uidString.endsWith(",")) {
            uidString = uidString.substring(0, uidString.length() - 1);
        }
        String sql = "SELECT ver,uid FROM medicalrecord where uid IN(" + uidString + ")";
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String ver =
                            cursor.getString(cursor.getColumnIndex("ver"));
                    String muid =
                            cursor.getString(cursor.getColumnIndex("uid"));
                    verWithUid.put(muid, ver);

                }
            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }

            return verWithUid;
        }
    }

    /**
     * Returns "" when the uid is not found, but null when the row exists and its uploadstatus is
     * NULL; callers comparing strings should allow for both.
     */
    public String findUploadStatus(String uid) {
        synchronized (this.dossierBaseHelper) {
            String result = "";
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT uploadstatus FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    String uploadstatus = cursor.getString(cursor.getColumnIndex("uploadstatus"));
                    result = uploadstatus;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return result;
        }
    }

    /**
     * 根据uid删除MedicalRecord
     * 
     * @param uid
     */
    public void delete(String uid) {
        // Soft delete: the row stays but drops out of every query here that requires status '1'.
        medicalRecordExecSql("update medicalrecord set status='0' WHERE uid = ?", new String[] {
                uid
        });
    }

    /**
     * All simple writes go through here under the helper lock. With null args the SQL runs without
     * bindings. Any exception is printed and swallowed, so callers cannot tell whether the write
     * happened; the database and helper are closed afterwards.
     */
    private void medicalRecordExecSql(String sql, Object[] args) {
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                if (args != null) {
                    database.execSQL(sql, args);
                } else {
                    database.execSQL(sql);

                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }

        }

    }

    /**
     * 根据uid删除MedicalRecord
     * 
     * @param uid
     */
    public void hardDelete(final String uid) {
        // Wraps the single uid in a list through an anonymous ArrayList subclass with an instance
        // initializer and reuses the list form.
        hardDelete(new ArrayList<String>(){
            {
                add(uid);
            }
        });
    }

    public void hardDelete(ArrayList<String> uids) {
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                // The placeholder list from DatabaseUtil.makePlaceholders is bound to the uids in
                // list order, so the uids never have to be quoted into the SQL.
                database.delete("medicalrecord", "uid in (" + DatabaseUtil.makePlaceholders(uids.size()) + ")",
                        uids.toArray(new String[uids.size()]));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
        }

    }

    /**
     * Runs the same statement as delete(uid): status set to '0', row kept.
     */
    public void markRemoved(String uid) {
        medicalRecordExecSql("update medicalrecord set status='0' WHERE uid = ?", new Object[] {
                uid
        });
    }

    /**
     * 更新medical当前上传状态
     * 
     * @param uid
     * @param uploadStatus
     */
    public void updateUploadStatus(String uid, String uploadStatus) {
        // Writes the given upload status verbatim; the value is bound, so any string is accepted.
        medicalRecordExecSql("update medicalrecord set uploadstatus=?" + " WHERE  uid = ?", new String[] {
                uploadStatus, uid
        });
    }

    /**
     * 修改病历状态
     *
     * @param uid
     * @param status
     */
    public void updateMedicalRecordStatus(String uid, String status) {

        // Sets status verbatim; '0' hides the record from the status '1' queries, as delete does.
        medicalRecordExecSql("update medicalrecord set status=?" + " WHERE  uid = ?", new String[] {
                status, uid
        });
    }

    /**
     * update medicalrecord version in the database through uid
     * 
     * @param uid
     * @param version
     */
    public void updateVersion(String uid, String version) {
        // Sets the given version, a fresh upload key from SystemUtils.generateUUID, resets
        // editstatus and uploadstatus to '0', and stamps updatetime with the current time from
        // TimeUtil.
        medicalRecordExecSql("update medicalrecord set ver=?,uploadkey=?,"
                + "editstatus='0',uploadstatus='0',updatetime=? WHERE uid = ?",
                new String[] {
                        version, SystemUtils.generateUUID(), TimeUtil.gettimeYMDkkms(), uid
                });
    }

    /**
     * Reads ver and uploadstatus first, then always refreshes editstatus, updatetime and
     * updatetimetag. Only when the stored uploadstatus was "1" or "21" does it also raise ver,
     * issue a new upload key and set uploadstatus to '0'. If the uid does not exist, both reads
     * stay null, the first update touches no row and the second is skipped.
     */
    public void updateVersionByStatus(String uid) {
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase database = null;
            String currentVersion = null;
            String uploadStatus = null;
            Cursor cursor = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                String sql = "select ver,uploadstatus from medicalrecord where uid = ?";
                cursor = database.rawQuery(sql, new String[] {
                        uid
                });
                // Read before any update so the branch below sees the upload status as it was
                // before this call.
                while (cursor.moveToNext()) {

                    currentVersion = cursor.getString(cursor.getColumnIndex("ver"));
                    uploadStatus = cursor.getString(cursor.getColumnIndex("uploadstatus"));

                }
                ContentValues cv = DatabaseUtil.getContentValues("editstatus", "0",
                        "updatetime", TimeUtil.gettimeYMDkkms(), "updatetimetag", TimeUtil.getTimeYM());

                database.update("medicalrecord", cv, "uid = ?", new String[] {
                        uid
                });

                if ("1".equals(uploadStatus) || "21".equals(uploadStatus)) {
                    // The new version is the value StringUtils.convertToInt gives for the stored
                    // ver, with 2 passed as its second argument, plus 2; if that value is 5, ver
                    // becomes 7.
                    int iCurrentVersion = StringUtils.convertToInt(currentVersion, 2) + 2;
                    ContentValues values = DatabaseUtil.getContentValues("ver",
                            String.valueOf(iCurrentVersion), "uploadkey", SystemUtils.generateUUID(),
                            "uploadstatus", "0");
                    database.update("medicalrecord", values, "uid = ?", new String[] {
                            uid
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();

            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Overwrites every editable column of the row named by uid from the record, including ver,
     * status and userid. createtime, createtimetag, clientsource and TransferInfo are not in the
     * SET list and keep their stored values. The uid parameter, not record.getUid(), picks the
     * row.
     */
    public void update(MedicalRecord record, String uid) {

        // Pinyin is recomputed from the name, and cleared when the name is blank, so a renamed or
        // emptied name never leaves stale search keys behind.
        if (StringUtils.isNotBlank(record.getPatientName())) {
            record.setQuanPin(PinYinUtil.getQuanPin(record.getPatientName()));
            record.setJianPin(PinYinUtil.getJianPin(record.getPatientName()));
        } else {
            record.setJianPin(null);
            record.setQuanPin(null);
        }
        medicalRecordExecSql("update medicalrecord set encountertime=?," + "casecode=?,casecodetype=?,"
                + "department =?, patientname=?,"
                + "gender=?,age=?,ageunit =?,birthday=?,basicinformation=?,"
                + "contactpersonname=?,cell =?,patientoccupation=?,introducer=?,"
                + "address=?,email =?,tel=?,othermemo=?,othercasecodetype=?,"
                + "othercasecode =?,updatetime=?,encountertimetag=?,updatetimetag=?,"
                + "patientnametag =?,diagnosetag=?,idcardnumber=?,groupid=?," + "uploadkey=?,"
                + "ver =?,status=?,editstatus=?,uploadstatus=?," + "QuanPin=?,JianPin=?,isShare=?,userid=? WHERE uid =?",
                new Object[] {
                        record.getEncounterTime(), record.getCaseCode(),
                        record.getCaseCodeType(), record.getDepartment(),
                        record.getPatientName(), record.getGender(), record.getAge(), record.getAgeunit(),
                        record.getBirthday(), record.getBasicInformation(), record.getContactPersonName(),
                        record.getCell(), record.getPatientOccupation(), record.getIntroducer(),
                        record.getAddress(), record.getEmail(), record.getTel(), record.getOtherMemo(),
                        record.getOtherCaseCodeType(), record.getOtherCaseCode(), record.getUpdateTime(),
                        record.getEncountertimetag(), record.getUpdatetimetag(),
                        record.getPatientnametag(), record.getDiagnosetag(), record.getIDCardNumber(),
                        record.getGroupid(), record.getUploadKey(), record.getVer(), record.getStatus(),
                        record.getEditStatus(), record.getUploadStatus(), record.getQuanPin(),
                        record.getJianPin(), record.getIsShare(), record.getUserID(), uid
                });
    }


    /**
     * Same update as update(), returned unexecuted for sync; here the row is picked by
     * record.getUid(), the last bind argument.
     */
    public SqliteCommitEntity updateForSyncData(MedicalRecord record) {

        if (StringUtils.isNotBlank(record.getPatientName())) {
            record.setQuanPin(PinYinUtil.getQuanPin(record.getPatientName()));
            record.setJianPin(PinYinUtil.getJianPin(record.getPatientName()));
        } else {
            record.setJianPin(null);
            record.setQuanPin(null);
        }

        // The order must match the SET list below placeholder by placeholder, ending with the uid
        // for the WHERE clause.
        Object[] bindArgs = new Object[]{
                record.getEncounterTime(), record.getCaseCode(),
                record.getCaseCodeType(), record.getDepartment(),
                record.getPatientName(), record.getGender(), record.getAge(), record.getAgeunit(),
                record.getBirthday(), record.getBasicInformation(), record.getContactPersonName(),
                record.getCell(), record.getPatientOccupation(), record.getIntroducer(),
                record.getAddress(), record.getEmail(), record.getTel(), record.getOtherMemo(),
                record.getOtherCaseCodeType(), record.getOtherCaseCode(), record.getUpdateTime(),
                record.getEncountertimetag(), record.getUpdatetimetag(),
                record.getPatientnametag(), record.getDiagnosetag(), record.getIDCardNumber(),
                record.getGroupid(), record.getUploadKey(), record.getVer(), record.getStatus(),
                record.getEditStatus(), record.getUploadStatus(), record.getQuanPin(),
                record.getJianPin(), record.getIsShare(), record.getUserID(), record.getUid()
        };

        return new SqliteCommitEntity("update medicalrecord set encountertime=?," + "casecode=?,casecodetype=?,"
                + "department =?, patientname=?,"
                + "gender=?,age=?,ageunit =?,birthday=?,basicinformation=?,"
                + "contactpersonname=?,cell =?,patientoccupation=?,introducer=?,"
                + "address=?,email =?,tel=?,othermemo=?,othercasecodetype=?,"
                + "othercasecode =?,updatetime=?,encountertimetag=?,updatetimetag=?,"
                + "patientnametag =?,diagnosetag=?,idcardnumber=?,groupid=?," + "uploadkey=?,"
                + "ver =?,status=?,editstatus=?,uploadstatus=?," + "QuanPin=?,JianPin=?,isShare=?,userid=? WHERE uid =?",
                bindArgs);
    }

    /**
     * key is concatenated into the SQL as a column name, so it must be an exact column of
     * medicalrecord; value is bound. The bookkeeping columns (update times, upload key, ver,
     * status, editstatus, uploadstatus) are taken from medicalRecord, so it must carry the values
     * to store.
     */
    public void updateWithGivenKeyValue(MedicalRecord medicalRecord, String uid, String key, String value) {

        medicalRecordExecSql("update medicalrecord set " + key + "=?," + "updatetime=?,updatetimetag=?," + "uploadkey=?,"
                + "ver =?,status=?,editstatus=?,uploadstatus=?" + " WHERE uid =?",
                new Object[] {
                        value, medicalRecord.getUpdateTime(), medicalRecord.getUpdatetimetag(),
                        medicalRecord.getUploadKey(), medicalRecord.getVer(), medicalRecord.getStatus(),
                        medicalRecord.getEditStatus(), medicalRecord.getUploadStatus(), uid
                });
    }

    /**
     * Writes only basicinformation and editstatus; updatetime and ver are left unchanged.
     */
    public void updateBasicInformation(String basicInformation, String editStatus, String uid) {

        medicalRecordExecSql("update medicalrecord set basicinformation =?,editstatus=? WHERE uid =?",
                new Object[] {
                        basicInformation, editStatus, uid
                });
    }

    /**
     * When signed in, counts the user's own live rows plus cooperation-shared ones; when signed
     * out, counts rows owned by '0' or '-1' plus rows shared to the current user id. The userid
     * argument is used only in the signed-in branch.
     */
    public int getCount(String userid) {
        synchronized (dossierBaseHelper) {
            int i = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                if (UserSystemUtil.hasUserLogin()) {
                    cursor = db.rawQuery("SELECT uid FROM medicalrecord where status =" + "1"
                            + " and (userid='" + userid
                            + "' or " + this.initCooperationFilterString(UserSystemUtil.getCurrentUserId())
                            + ")", null);
                } else {
                    cursor = db.rawQuery("SELECT uid FROM medicalrecord where status =1 and (userid in ('0','-1')  or "
                            + this.initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")", null);
                }
                // The count is the number of cursor rows, since the query selects uid rather than
                // count(*).
                i = cursor.getCount();
                cursor.close();
                // The explicit closes cover the success path; the quiet closes in finally handle
                // the exception path. Unlike most methods here, this one leaves the helper open.
                db.close();
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return i;
        }
    }

    /** Live records of the user that are not uploaded yet (uploadstatus other than 1 and 21). */
    public int getUnuploadMedicalRecordCount(String userid) {
        // Uses count(*) and reads the single result column; the value stays 0 if the query fails.
        synchronized (dossierBaseHelper) {
            int count = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT count(*) FROM medicalrecord where status = '1' and userid = ?"
                        + " and (uploadstatus is null or uploadstatus not in (1,21))", new String[] {userid});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Throwable e) {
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
     * Counts only rows owned by '-1', not '0', although getUserId treats both as the signed-out
     * owner.
     */
    public int getCountNotLogin() {
        synchronized (dossierBaseHelper) {
            int i = 0;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT id FROM medicalrecord where status =" + "1"
                        + " and userid = '-1'", null);

                i = cursor.getCount();
                cursor.close();
                db.close();
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return i;

        }
    }

    /**
     * Reassigns every row owned by '-1' to userID across six tables, one statement at a time. The
     * statements are not wrapped in a transaction, so if one fails, the earlier tables stay
     * updated and the remaining ones are skipped.
     */
    public void updateUserId(String userID) {

        synchronized (this.dossierBaseHelper) {

            SQLiteDatabase database = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                Object[] args = new Object[] {
                        userID
                };
                String sql1 = "UPDATE medicalrecord set userid =? WHERE userid ='-1'";
                database.execSQL(sql1, args);

                String sql2 = "UPDATE chart_timeline set creator =? WHERE creator ='-1'";
                database.execSQL(sql2, args);

                String sql3 = "UPDATE medicalrecord_affix set userid =? WHERE userid ='-1'";
                database.execSQL(sql3, args);

                String sql4 = "UPDATE medicalrecord_diagnose set userid =? WHERE userid ='-1'";
                database.execSQL(sql4, args);

                String sql5 = "UPDATE user_remind set userid =? WHERE userid ='-1'";
                database.execSQL(sql5, args);

                // update medicalrecord_group_relationship table
                String sql6 = "UPDATE medicalrecord_group_relationship set userid =? WHERE userid ='-1'";
                database.execSQL(sql6, args);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }

        }
    }

    /**
     * 加载没有拼音的病历
     * 
     * @return
     */
    public List<MedicalRecord> loadNoPinyinRecords() {
        // Finds live rows that have a name but lack QuanPin or JianPin. Only id, uid and
        // patientName are set on the returned records, enough to compute pinyin and write it back
        // through updatePinYin, which matches on uid.
        synchronized (dossierBaseHelper) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();
        try {
            db = dossierBaseHelper.getReadableDatabase();
            cursor = db.rawQuery(
                    "SELECT id, uid, patientname FROM medicalrecord WHERE status='1' "
                            + "AND patientname IS NOT NULL AND (QuanPin IS NULL OR JianPin IS NULL)",
                    null);

            while (cursor.moveToNext()) {
                MedicalRecord record = new MedicalRecord();
                record.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                record.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                records.add(record);
            }
            cursor.close();
            db.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeCursorQuietly(cursor);
            DatabaseUtil.closeDatabaseQuietly(db);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
        }
        return records;
        }
    }

    /**
     * 更新拼音
     * 
     * @param record
     */
    public void updatePinYin(MedicalRecord record) {
        // Writes both pinyin columns for the record's uid; a null pinyin from the record is stored
        // as NULL.
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = this.dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("QuanPin", record.getQuanPin());
                values.put("JianPin", record.getJianPin());
                database.update("medicalrecord", values, "uid = ?", new String[] {
                        record.getUid()
                });

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
        }
    }

    /**
     * 查询所有不属于分组的病历数目
     * 
     * @return
     */
    public int findAllUnRelatedCount() {

        // Counts the live records, for the signed-in user or the signed-out owners, that belong to
        // no active group. A record linked only to groups whose status is not '1' still counts as
        // ungrouped.
        synchronized (this.dossierBaseHelper) {

            int count = 0;
            // The database is opened before the try, so an error while opening propagates to the
            // caller instead of being logged.
            SQLiteDatabase db = this.dossierBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String sql = null;

                if (UserSystemUtil.hasUserLogin()) {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and (userid = "
                            + UserSystemUtil.getCurrentUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )";
                } else {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and userid in ('0','-1') ";
                }
                // The exclusion subquery is appended after either owner branch, so both branches
                // gain the same group filter.
                sql = sql
                        + " and uid not in ( select distinct MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID in (select uid from medicalrecord_group where status = '1') )";
                cursor = db.rawQuery(sql, null);
                count = cursor.getCount();
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                // Closes the helper directly rather than through closeHelperQuietly.
                dossierBaseHelper.close();
            }
            return count;
        }
    }

    /**
     * Same filter as findAllUnRelatedCount, returning the uids instead of a count.
     */
    public ArrayList<String> findAllUnRelatedUID() {

        synchronized (this.dossierBaseHelper) {

            ArrayList<String> result = new ArrayList<String>();
            SQLiteDatabase db = this.dossierBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String sql = null;

                if (UserSystemUtil.hasUserLogin()) {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and (userid = "
                            + UserSystemUtil.getCurrentUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )";
                } else {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and userid in ('0','-1') ";
                }
                sql = sql
                        + " and uid not in ( select distinct MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID in (select uid from medicalrecord_group where status = '1') )";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    String mUid = cursor.getString(cursor.getColumnIndex("uid"));
                    result.add(mUid);
                }

            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }
            return result;
        }
    }

    /**
     * Same filter again, returning full records ordered by encountertimetag, newest first; limit 0
     * or below returns every match.
     */
    public ArrayList<MedicalRecord> findAllUnRelatedMed(int limit) {

        synchronized (this.dossierBaseHelper) {
            ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();
            SQLiteDatabase db = this.dossierBaseHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String sql = null;

                if (UserSystemUtil.hasUserLogin()) {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and (userid = "
                            + UserSystemUtil.getCurrentUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )";
                } else {
                    sql = "SELECT * FROM medicalrecord where status ='1' " + " and userid in ('0','-1') ";
                }
                sql = sql
                        + " and uid not in ( select distinct MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID in (select uid from medicalrecord_group where status = '1') )";
                // limit 大于 0 时只取前 limit 条记录
                sql = sql + " order by encountertimetag DESC";
                if (limit > 0) {
                    // "limit 0 , n" is SQLite's offset-then-count form, so this always returns the
                    // first n rows.
                    sql = sql + " limit 0 , " + limit;
                }
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    MedicalRecord medicalRecord = getMedicalRecordByCursor(cursor);
                    records.add(medicalRecord);
                }

            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }
            return records;
        }
    }

    /***
     * 根据tag查询记录
     */

    public int getMedicalRecordCountByTags(ArrayList<MedicalRecord_Group> tags) {

        // Routes by tag list. Null or empty, or the single tag "-11", counts every live record
        // through getCount. The single tag "-10" counts ungrouped records through
        // findAllUnRelatedCount. Several tags that include "-10" return 0. Anything else counts
        // the records that belong to all listed groups.
        if (tags == null || tags.size() == 0) {
            return getCount(UserSystemUtil.getCurrentUserId());
        } else {
            if (tags.size() == 1) {
                if ("-10".equals(tags.get(0).getUid())) {
                    return findAllUnRelatedCount();
                }
                if ("-11".equals(tags.get(0).getUid())) {
                    return getCount(UserSystemUtil.getCurrentUserId());
                }
            } else {
                for (MedicalRecord_Group medicalRecord_Group : tags) {
                    if ("-10".equals(medicalRecord_Group.getUid())) {
                        return 0;
                    }
                }
            }
            synchronized (this.dossierBaseHelper) {
                SQLiteDatabase db = null;
                Cursor cursor = null;
                int count = 0;
                try {
                    db = this.dossierBaseHelper.getWritableDatabase();

                    // count(uid) yields one row, so the loop below runs once and leaves that value
                    // in count.
                    String sql = "select count(uid)  from medicalrecord where status="
                            + "'1'"
                            + " and (userid='"
                            + UserSystemUtil.getCurrentUserId()
                            + "'"
                            + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ") and uid in ("
                            + getIntersectSql(tags)
                            + ")";
                    cursor = db.rawQuery(sql, null);
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }

                } catch (Throwable e) {
                    com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
                } finally {
                    DatabaseUtil.closeCursorQuietly(cursor);
                    DatabaseUtil.closeDatabaseQuietly(db);
                    this.dossierBaseHelper.close();
                }
                return count;
            }
        }

    }

    /**
     * key is concatenated into ORDER BY as a column name and defaults to encountertime when empty.
     * With tags, only records in every listed group are returned; limit 0 or below returns every
     * match.
     */
    public ArrayList<MedicalRecord> getMedicalRecordsByTags(ArrayList<MedicalRecord_Group> tags, String key, int limit) {
        synchronized (this.dossierBaseHelper) {
            ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();
            if (TextUtils.isEmpty(key)) {
                key = "encountertime";
            }

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                String sql;
                if (tags != null && tags.size() != 0) {
                    sql = "select *  from medicalrecord where status="
                            + "'1'"
                            + " and (userid='"
                            + UserSystemUtil.getCurrentUserId()
                            + "' or "
                            + initCooperationFilterString(UserSystemUtil.getCurrentUserId())
                            + ") and uid in ("
                            + getIntersectSql(tags)
                            + ")" + " order by " + key + " DESC";
                } else {
                    sql = "select *  from medicalrecord where status="
                            + "'1'"
                            + " and (userid='"
                            + UserSystemUtil.getCurrentUserId()
                            + "' or "
                            + initCooperationFilterString(UserSystemUtil.getCurrentUserId())
                            + ") "
                            + " order by " + key + " DESC";
                }
                if (limit > 0) {
                    sql = sql + " limit " + "0" + " , " + limit;
                }
                cursor = db.rawQuery(sql, null);
                records = geMedicalRecordListsByCursor(cursor);

            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, e.toString());
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                this.dossierBaseHelper.close();

            }
            return records;
        }
    }

    /**
     * tags must not be null, because tags.size() is called on it; an empty list returns the uids
     * of every live record the user can see.
     */
    public ArrayList<String> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> tags) {
        ArrayList<String> records = new ArrayList<String>();
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                String sql = "select uid  from medicalrecord where status="
                        + "'1'"
                        + " and (userid='" + UserSystemUtil.getCurrentUserId() + "'" + " or "
                        + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + ")";
                if (tags.size() > 0) {
                    sql = sql + " and uid in (" + getIntersectSql(tags) + ")";
                }

                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    records.add(cursor.getString(cursor.getColumnIndex("uid")));
                }

            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                this.dossierBaseHelper.close();
            }
            return records;
        }
    }

    /**
     * 根據索引項，countCaseCode：類型獲取相應的數目
     */

    public int countByCategory(String firstLetter, String caseCodeType,
            ArrayList<MedicalRecord_Group> medicalRecord_Groups) {
        // firstLetter is turned into a column name by IndexListUtil and compared with
        // caseCodeType, which is bound as the only parameter. The group intersection is added only
        // when groups are given.
        firstLetter = IndexListUtil.convertToTagSqlColumnName(firstLetter);
        String template = "SELECT COUNT(1) FROM MedicalRecord WHERE ( %s OR %s ) AND status = 1 AND %s = ? ";
        if (medicalRecord_Groups != null && medicalRecord_Groups.size() > 0) {
            template = "SELECT COUNT(1) FROM MedicalRecord WHERE ( %s OR %s ) AND status = 1 AND %s = ? and uid in ("
                    + getIntersectSql(medicalRecord_Groups) + ")";
        }
        // The three %s slots receive, in order, the owner predicate from getUserId, the
        // cooperation EXISTS clause and the converted column name.
        String sql = String.format(template, getUserId(), this.initCooperationFilterString(UserSystemUtil.getCurrentUserId()), firstLetter);
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, new String[] {
                        caseCodeType
                });
                if (cursor.moveToNext()) {
                    // Returning inside the try still lets finally close everything; the 0 below
                    // covers both an empty cursor and a failure.
                    return cursor.getInt(0);
                }

            } catch (Throwable e) {
                LogUtil.w(TAG, e.getMessage(), e);
            } finally {
                DatabaseUtil.closeQuietly(cursor, db, dossierBaseHelper);
            }
            return 0;
        }
    }

    /**
     * Builds the paged list query for the sort key and groups, then maps the rows through
     * getLimitedCountMedicalRecord.
     */
    public List<MedicalRecord> query(int offset, int limit, String sortKey,
            ArrayList<MedicalRecord_Group> medicalRecord_Groups) {
        String sql = initQueryMedicalRecordString(offset, limit, sortKey,
                medicalRecord_Groups);
        return getLimitedCountMedicalRecord(sortKey, sql);
    }

    @Deprecated
    public ArrayList<MedicalRecord> getLimitedCountMedicalRecord(String sortKey, String sql) {
        ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();

        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    records.add(readMedicalRecordData(sortKey, cursor));
                }
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, e.toString());
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();

            }

            return records;
        }
    }

    /**
     * Refers to the outer table by the name medicalrecord, so it only works in queries whose FROM
     * names that table without an alias. SQLite matches names without regard to case, so "FROM
     * MedicalRecord" also works. The user id is written into the SQL inside single quotes.
     */
    private String initCooperationFilterString(String userId) {

        String tmpstring =
                " exists (select Id from cooperation_relationship as cr where cr.HolderUserId = '" + userId
                        + "' and medicalrecord.uid = cr.MedicalRecordUid and cr.Status = '1' and medicalrecord.status = '1' ) ";

        return tmpstring;
    }

    private String initTagIdFilterString(ArrayList<MedicalRecord_Group> tags) {
        // "1==1" is always true, so the result can follow " and " in the caller's SQL even when
        // there is no group filter.
        String sql = "1==1";
        // A null or empty list, or only the "-11" tag, leaves the filter off; only a list holding
        // just "-10" picks the ungrouped branch.
        if (tags != null && !tags.isEmpty() && !isAllRecordTagSelected(tags)) {
            if (isNoRelationTagSelected(tags)) {
                // 无分组
                sql = " uid not in (select distinct MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID in (select uid from medicalrecord_group where status = '1')) ";
            } else {
                // 所有分组交集
                sql = " uid in (" + getIntersectSql(tags) + ")";
            }
        }
        return sql;
    }

    private boolean isAllRecordTagSelected(ArrayList<MedicalRecord_Group> tags) {
        // True only for a one-element list, so "-11" mixed with other tags falls through to the
        // intersection.
        return tags.size() == 1 && "-11".equals(tags.get(0).getUid());
    }

    private boolean isNoRelationTagSelected(ArrayList<MedicalRecord_Group> tags) {
        return tags.size() == 1 && "-10".equals(tags.get(0).getUid());
    }

    /**
     * Lighter mapping for list rows: it reads only the columns the list queries select. Blank
     * casecodetype and othercasecodetype become a single space, while other blank fields are left
     * unset on the new record. type is the title IndexListUtil gives for sortKey, the same for
     * every row of one query.
     */
    private MedicalRecord readMedicalRecordData(String sortKey, Cursor cursor) {
        MedicalRecord record = new MedicalRecord();
        record.setUid(DatabaseUtil.stringValue(cursor, "uid"));
        record.setId(cursor.getInt(cursor.getColumnIndex("id")));
        String patientname = DatabaseUtil.stringValue(cursor, "patientname");
        if (StringUtils.isNotBlank(patientname)) {
            record.setPatientName(patientname);
        }
        record.setPatientnametag(DatabaseUtil.stringValue(cursor, "patientnametag"));
        String caseCodeType = DatabaseUtil.stringValue(cursor, "casecodetype");
        if (StringUtils.isNotBlank(caseCodeType)) {
            record.setCaseCodeType(caseCodeType);
        } else {
            record.setCaseCodeType(" ");
        }
        String casecode = DatabaseUtil.stringValue(cursor, "casecode");
        if (StringUtils.isNotBlank(casecode)) {
            record.setCaseCode(casecode);
        }

        String other_case_code_type = DatabaseUtil.stringValue(cursor, "othercasecodetype");
        if (StringUtils.isNotBlank(other_case_code_type)) {
            record.setOtherCaseCodeType(other_case_code_type);
        } else {
            record.setOtherCaseCodeType(" ");
        }
        String other_case_code = DatabaseUtil.stringValue(cursor, "othercasecode");
        if (StringUtils.isNotBlank(other_case_code)) {
            record.setOtherCaseCode(other_case_code);
        }

        // 年龄
        String age = DatabaseUtil.stringValue(cursor, "age");
        if (StringUtils.isNotBlank(age)) {
            record.setAge(age);
        }

        String ageunit = DatabaseUtil.stringValue(cursor, "ageunit");
        if (StringUtils.isNotBlank(ageunit)) {
            record.setAgeunit(ageunit);
        }

        String gender = DatabaseUtil.stringValue(cursor, "gender");
        if (StringUtils.isNotBlank(gender)) {
            record.setGender(gender);
        }

        record.setDiagnosetag(DatabaseUtil.stringValue(cursor, "diagnosetag"));
        record.setCreateTime(DatabaseUtil.stringValue(cursor, "createtime"));
        record.setUpdateTime(DatabaseUtil.stringValue(cursor, "updatetime"));
        record.setEncounterTime(DatabaseUtil.stringValue(cursor, "encountertime"));

        record.setCreatetimetag(DatabaseUtil.stringValue(cursor, "createtimetag"));
        record.setUpdatetimetag(DatabaseUtil.stringValue(cursor, "updatetimetag"));
        record.setEncountertimetag(DatabaseUtil.stringValue(cursor, "encountertimetag"));
        record.setIsShare(DatabaseUtil.stringValue(cursor, "isShare"));
        String uploadstatus = DatabaseUtil.stringValue(cursor, "uploadstatus");
        if (StringUtils.isNotBlank(uploadstatus)) {
            record.setUploadStatus(uploadstatus);
        }
        String type = IndexListUtil.getTypeTitle(sortKey);
        record.setType(type);
        record.setTransferInfo(DatabaseUtil.stringValue(cursor, "TransferInfo"));
        return record;
    }

    /**
     * Kept as a public entry point; it only forwards to initNotSortByCodeQueryString.
     */
    @Deprecated
    public String initQueryMedicalRecordString(int from, int count, String sortKey,
            ArrayList<MedicalRecord_Group> tags) {
        return initNotSortByCodeQueryString(from, count, sortKey, tags);
    }

    /**
     * Orders first by the tag column for sortKey, replacing null or blank tags with 'ZZZZ'. In
     * ascending order, untagged records therefore come after letters A to Z: tags "B", "" and "A"
     * sort as A, B, then the blank one. Ties are broken by the value column in the same direction,
     * then by updatetime descending unless the sort is by time.
     */
    private String initNotSortByCodeQueryString(int offset, int limit, String sortKey,
            ArrayList<MedicalRecord_Group> tags) {
        String columnTagName = IndexListUtil.convertToTagSqlColumnName(sortKey);
        String columnName = IndexListUtil.convertToSqlColumnName(sortKey);
        String sortOrder = IndexListUtil.getSortOrder(sortKey);

        StringBuilder selectStm = new StringBuilder(
                "select TransferInfo,id,uid,patientname,UPPER(patientnametag) as patientnametag,UPPER(diagnosetag) as diagnosetag,"
                        + "gender,age,ageunit,casecode,casecodetype,othercasecodetype,"
                        + "othercasecode,createtime,updatetime,encountertime,createtimetag,"
                        + "updatetimetag,encountertimetag,uploadstatus,isShare from medicalrecord where status='1' and ");
        // The owner predicate and the cooperation clause are joined by OR and bracketed together,
        // so the status '1' test applies to both.
        selectStm.append(" ( " + getUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " )");
        // %s is filled last by String.format with the group filter, which keeps the filter out of
        // the string building above.
        selectStm.append(" and %s");
        selectStm.append(" order by ");
        selectStm.append(" (case when (");
        selectStm.append(columnTagName);
        selectStm.append(" is null or trim(");
        selectStm.append(columnTagName);
        selectStm.append(") = '') then 'ZZZZ' else ");
        selectStm.append(columnTagName);
        selectStm.append(" end ) ");
        selectStm.append(sortOrder);
        selectStm.append(", ");
        selectStm.append(columnName);
        // sortOrder is appended right after the column name with no separator, so the order text
        // from IndexListUtil has to carry its own leading space.
        selectStm.append(sortOrder);
        if (!IndexListUtil.isSortingByTime(sortKey)) {
            // 非时间排序时，按 updatetime倒序排
            selectStm.append(",updatetime DESC");
        }
        // Paging is limit then offset, so page n of size s uses offset n*s.
        selectStm.append(" limit ").append(limit).append(" offset ").append(offset);

        return String.format(selectStm.toString(), initTagIdFilterString(tags));
    }

    /**
     * Returns a SQL predicate, not an id: userid='<current id>' when signed in, and userid
     * in('-1','0') otherwise.
     */
    private String getUserId() {
        String userID;

        if (UserSystemUtil.hasUserLogin()) {
            userID = " userid='" + UserSystemUtil.getCurrentUserId() + "'";
        } else {
            userID = " userid in('-1','0') ";
        }
        return userID;
    }

    // multiple tags query string.
    private String getIntersectSql(ArrayList<MedicalRecord_Group> tags) {

        // Precondition: tags is not empty, since the general path reads tags.get(tags.size() - 1);
        // each shown caller checks for an empty list first.
        int tagsNum = tags.size();
        if (tagsNum == 1) {
            return "select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = "
                    + sqlLiteral(tags.get(0).getUid());
        }
        // Joins one SELECT per group with INTERSECT, so for groups A, B and C the result holds
        // only uids linked to all three.
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < tags.size() - 1; ++i) {
            sql.append("select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = "
                    + sqlLiteral(tags.get(i).getUid()));
            sql.append(" intersect ");
        }
        sql.append("select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = "
                + sqlLiteral(tags.get(tags.size() - 1).getUid()));
        return sql.toString();
    }

    /**
     * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any quote inside,
     * so O'Neil becomes 'O''Neil'. String.valueOf turns a null into the literal 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * get patient caseCode list
     * 
     * @param codeType
     * @return
     */
    public ArrayList<MedicalRecordCaseCode> getCaseCodeList(String codeType,
            ArrayList<MedicalRecord_Group> medicalRecord_Groups) {
        // Pairs each visible record's uid with its code of the requested type, taken from casecode
        // or othercasecode, whichever has the matching type.
        synchronized (this.dossierBaseHelper) {
            ArrayList<MedicalRecordCaseCode> caseCodes = new ArrayList<MedicalRecordCaseCode>();
            String sql = initGetCaseCodeQueryString(codeType, medicalRecord_Groups);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    MedicalRecordCaseCode caseCode = new MedicalRecordCaseCode();
                    caseCode.setMedicalRecordId(DatabaseUtil.stringValue(cursor, "uid"));
                    caseCode.setCodeValue(DatabaseUtil.stringValue(cursor, "code"));
                    caseCodes.add(caseCode);
                }
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, e.toString());
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                this.dossierBaseHelper.close();
            }
            return caseCodes;
        }
    }

    private String initGetCaseCodeQueryString(String sortKey,
            ArrayList<MedicalRecord_Group> tag) {

        // The code type is quoted once and reused in both the CASE and the WHERE clause.
        String sortKeyLiteral = sqlLiteral(sortKey);
        StringBuilder sql = new StringBuilder();
        sql.append("select");
        sql.append(" ( case");
        // CASE takes the first match, so when both type columns equal the key, casecode is the one
        // returned.
        sql.append(" when casecodetype = " + sortKeyLiteral + " then casecode");
        sql.append(" when othercasecodetype =" + sortKeyLiteral + " then othercasecode");
        sql.append(" end) code, ");
        sql.append("uid");
        sql.append(" from ");
        sql.append("MedicalRecord");
        sql.append(" where status='1' and ");
        sql.append(" ( " + getUserId() + " or " + initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " ) ");
        sql.append(" and ");
        sql.append(initTagIdFilterString(tag));
        sql.append(" and (casecodetype = " + sortKeyLiteral + " or othercasecodetype =" + sortKeyLiteral + ")");

        return sql.toString();
    }

    /**
     * Returns a new list holding what getMedicalRecordsByIDs found, in the order of caseCodes.
     */
    public ArrayList<MedicalRecord> getMedicalRecordByCode(ArrayList<MedicalRecordCaseCode> caseCodes,
            String sortKey, ArrayList<MedicalRecord_Group> tag) {
        ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();
        records.addAll(this.getMedicalRecordsByIDs(caseCodes, sortKey, tag));
        return records;
    }

    /**
     * Runs one query per case code, so the output follows the order of caseCodes. Entries that are
     * null or have a blank record id are skipped, and ids that match no visible live record, or
     * fall outside the group filter, add nothing.
     */
    private ArrayList<MedicalRecord> getMedicalRecordsByIDs(ArrayList<MedicalRecordCaseCode> caseCodes,
            String sortKey, ArrayList<MedicalRecord_Group> tags) {
        ArrayList<MedicalRecord> records = new ArrayList<MedicalRecord>();

        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = this.dossierBaseHelper.getWritableDatabase();
                for (MedicalRecordCaseCode medicalRecordCaseCode : caseCodes) {
                    if (medicalRecordCaseCode != null
                            && StringUtils.isNotBlank(medicalRecordCaseCode.getMedicalRecordId())) {
                        Cursor cursor = db
                                .rawQuery("select TransferInfo,id,uid,patientname,UPPER(patientnametag) as patientnametag,UPPER(diagnosetag) as diagnosetag,"
                                        +
                                        "gender,age,ageunit,casecode,casecodetype,othercasecodetype,"
                                        +
                                        "othercasecode,createtime,updatetime,encountertime,createtimetag,"
                                        +
                                        "updatetimetag,encountertimetag,uploadstatus,isShare from medicalrecord where "
                                        + "status='1' and uid = '" +
                                        medicalRecordCaseCode.getMedicalRecordId() + "'" + " and ( " +
                                        getUserId() + " or " + this.initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " ) " +
                                        " and " + this.initTagIdFilterString(tags),
                                        null);
                        while (cursor.moveToNext()) {
                            records.add(this.readMedicalRecordData(sortKey, cursor));
                        }
                        // Each per-id cursor is closed inside the loop before the next query
                        // opens.
                        DatabaseUtil.closeCursorQuietly(cursor);
                    }
                }

            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, e.toString());
            } finally {
                // Checks isOpen rather than using the quiet helper, then closes the helper
                // unconditionally.
                if (db != null && db.isOpen()) {
                    db.close();
                }
                this.dossierBaseHelper.close();
            }
        }
        return records;
    }

    /**
     * Returns visible live records whose two code type columns both differ from sortKey, newest
     * update first, paged by count and from. A record with either type column NULL is left out,
     * because <> against NULL is not true in SQL.
     */
    public ArrayList<MedicalRecord> getMedicalRecordWithoutCode(int from ,int count, String sortKey,
            ArrayList<MedicalRecord_Group> medicalRecord_Groups) {

        String sql = "select TransferInfo,id,uid,patientname,UPPER(patientnametag) as patientnametag,UPPER(diagnosetag) as diagnosetag,"
                + "gender,age,ageunit,casecode,casecodetype,othercasecodetype,othercasecode,"
                + "createtime,updatetime,encountertime,createtimetag,updatetimetag,encountertimetag,"
                + "uploadstatus,isShare from medicalrecord where status='1' and " + "( "
                + this.getUserId() + " or " + this.initCooperationFilterString(UserSystemUtil.getCurrentUserId()) + " ) " + " and "
                + initTagIdFilterString(medicalRecord_Groups)
                + " and ( casecodetype <> " + sqlLiteral(sortKey) + " and "
                + "othercasecodetype <> " + sqlLiteral(sortKey)
                + ")  order by updatetime DESC" + " limit " + count + " offset "
                + from;

        return this.getLimitedCountMedicalRecord(sortKey, sql);

    }

    public void updateDiagnoseTag(String diagnosisTag, String uid) {
        medicalRecordExecSql("update medicalrecord set diagnosetag=? WHERE uid =?",
                new Object[] {
                        diagnosisTag, uid
                });
    }

    /**
     * 通过游标查询出多条病历数据，该方法不关闭游标
     * 
     * @param cursor
     * @return
     */
    private ArrayList<MedicalRecord> geMedicalRecordListsByCursor(Cursor cursor) {
        // Reads from the cursor's current position to the end; a fresh cursor starts before the
        // first row, so all rows are mapped. The cursor stays open for the caller to close.
        ArrayList<MedicalRecord> records = Lists.newArrayList();

        while (cursor.moveToNext()) {
            records.add(getMedicalRecordByCursor(cursor));
        }
        return records;
    }

    /**
     * 将游标转换成MedicalRecord对象，该方法不关闭游标
     * 
     * @param cursor
     * @return
     */
    private MedicalRecord getMedicalRecordByCursor(Cursor cursor) {
        // Maps a full row, so the cursor must come from SELECT * (or include every column read
        // here, wxOpenId among them); the partial list queries use readMedicalRecordData instead.
        MedicalRecord medicalRecord = new MedicalRecord();
        medicalRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
        medicalRecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        medicalRecord.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
        medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
        medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
        medicalRecord.setAgeunit(cursor.getString(cursor.getColumnIndex("ageunit")));
        medicalRecord.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        medicalRecord.setUploadKey(cursor.getString(cursor.getColumnIndex("uploadkey")));
        medicalRecord.setClientSource(cursor.getString(cursor.getColumnIndex("clientsource")));
        medicalRecord.setEditStatus(cursor.getString(cursor.getColumnIndex("editstatus")));
        medicalRecord.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
        medicalRecord.setCaseCode(cursor.getString(cursor.getColumnIndex("casecode")));
        medicalRecord.setBasicInformation(cursor.getString(cursor.getColumnIndex("basicinformation")));
        medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
        medicalRecord.setPatientnametag(cursor.getString(cursor.getColumnIndex("patientnametag")));
        medicalRecord.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
        medicalRecord.setContactPersonName(cursor.getString(cursor.getColumnIndex("contactpersonname")));
        medicalRecord.setCell(cursor.getString(cursor.getColumnIndex("cell")));
        medicalRecord.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
        medicalRecord.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        medicalRecord.setTel(cursor.getString(cursor.getColumnIndex("tel")));
        medicalRecord.setPatientOccupation(cursor.getString(cursor.getColumnIndex("patientoccupation")));
        medicalRecord.setIntroducer(cursor.getString(cursor.getColumnIndex("introducer")));
        medicalRecord.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        medicalRecord.setIDCardNumber(cursor.getString(cursor.getColumnIndex("idcardnumber")));
        medicalRecord.setVer(cursor.getString(cursor.getColumnIndex("ver")));
        medicalRecord.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        medicalRecord.setOtherCaseCode(cursor.getString(cursor.getColumnIndex("othercasecode")));
        medicalRecord.setOtherCaseCodeType(cursor.getString(cursor.getColumnIndex("othercasecodetype")));
        medicalRecord.setOtherMemo(cursor.getString(cursor.getColumnIndex("othermemo")));
        medicalRecord.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
        medicalRecord.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
        medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
        medicalRecord.setIsShare(cursor.getString(cursor.getColumnIndex("isShare")));
        medicalRecord.setWxOpenId(cursor.getString(cursor.getColumnIndex("wxOpenId")));
        medicalRecord.setCreatetimetag(cursor.getString(cursor.getColumnIndex("createtimetag")));
        medicalRecord.setUpdatetimetag(cursor.getString(cursor.getColumnIndex("updatetimetag")));
        medicalRecord.setEncountertimetag(cursor.getString(cursor.getColumnIndex("encountertimetag")));
        medicalRecord.setTransferInfo(cursor.getString(cursor.getColumnIndex("TransferInfo")));
        medicalRecord.setDiagnosetag(DatabaseUtil.stringValue(cursor, "diagnosetag"));
        medicalRecord.setCreateTime(DatabaseUtil.stringValue(cursor, "createtime"));
        medicalRecord.setUpdateTime(DatabaseUtil.stringValue(cursor, "updatetime"));
        medicalRecord.setEncounterTime(DatabaseUtil.stringValue(cursor, "encountertime"));
        return medicalRecord;
    }

    /**
     * True only when the stored clientsource contains the lowercase text "android"; a missing row,
     * a NULL or blank value, or a failed query gives false.
     */
    public boolean isCreatedByAndroid(String uid) {
        String clientSource = null;
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery("SELECT clientsource FROM medicalrecord where uid=?", new String[] {
                        uid
                });
                while (cursor.moveToNext()) {
                    clientSource = cursor.getString(cursor.getColumnIndex("clientsource"));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return StringUtils.isNotBlank(clientSource) && clientSource.contains("android");
        }
    }

    /**
     * Delivers the record to the listener by one of three paths. With a uid already stored
     * locally, the callback runs at once on the calling thread. With a uid not stored, the record
     * is downloaded and saved off the main thread, then delivered on the main thread. With no uid,
     * the patient's attribute is fetched first to learn the uid. patientId only has to be non-null
     * to take the last path.
     */
    public void getMedicalRecordById(final String medicalRecordUID, String patientId, final onSynchronizeMedicalRecordDownloadListener listener) {
        if (TextUtils.isEmpty(medicalRecordUID)) {
            if (patientId == null) {
                // The message is the text given to the listener's onError; with neither id there
                // is nothing to look up.
                listener.onError(new Throwable("medicalRecordUID或者patientId至少传一个"));
                return;
            }
            // The HTTP call is subscribed on the computation scheduler. The response is then
            // unwrapped by MedChartHttpResponseOperator, and the database and download work in map
            // runs on the io scheduler.
            MedChartHttpClient
                    .getServiceInstance()
                    .getPatientAttribute(patientId, "medicalRecordUID")
                    .subscribeOn(
                            Schedulers.computation())
                    .lift(new MedChartHttpResponseOperator<FollowupPatientAttribute>())
                    .observeOn(
                            Schedulers.io())
                    .map(new Func1<FollowupPatientAttribute, MedicalRecord>() {
                        @Override
                        public MedicalRecord call(FollowupPatientAttribute patientAttribute) {
                            // When the server reports no record uid, map emits null and the
                            // listener receives null rather than an error.
                            if (TextUtils.isEmpty(patientAttribute.getMedicalRecordUID())) {
                                return
                                        null;
                            }
                            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(patientAttribute.getMedicalRecordUID());
                            if (medicalRecord == null) {
                                // Downloads the record, stores it through
                                // MedicalRecordRepositories, then reads it back so the listener
                                // gets the locally stored form; if nothing was stored, the read
                                // returns null.
                                String serverString = HttpServese.getMedicalRecord(patientAttribute.getMedicalRecordUID());
                                MedicalRecordRepositories.getInstance().saveAndParse(serverString);
                                medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(patientAttribute.getMedicalRecordUID());
                            }
                            return medicalRecord;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<MedicalRecord>() {
                        @Override
                        public void call(MedicalRecord medicalRecord) {
                            listener.onGetMedicalRecord(medicalRecord);
                        }
                    }, e -> {
                        listener.onError(e);
                    });
        }else{
            // This lookup runs on the calling thread before any scheduler is involved.
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUID);
            if(medicalRecord == null){
                Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
                    @Override
                    public void call(Subscriber<? super MedicalRecord> subscriber) {
                        String serverString = HttpServese.getMedicalRecord(medicalRecordUID);
                      MedicalRecordRepositories.getInstance().saveAndParse(serverString);
                        // Emits the re-read record, which is null if the download did not end up
                        // stored, then completes.
                        subscriber.onNext(MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUID));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<MedicalRecord>() {
                            @Override
                            public void call(MedicalRecord medicalRecord) {
                                listener.onGetMedicalRecord(medicalRecord);
                            }
                        }, e -> {
                            listener.onError(e);
                        });
            }else{
                listener.onGetMedicalRecord(medicalRecord);
            }
        }


    }

    // The old records list's queries (IndrxActivity, PpListAdapter, CaseViewActivity, SearchCasesActivity).
    // A group id "-11" (or empty) is every record, "-10" the records in no group.

    private String groupFilter(String gid, List<String> args) {
        // Returns a SQL fragment to append after the owner test. A null, empty or "-11" id, or the
        // literal "全部病历", adds no filter; only a real group id adds a bound argument to args.
        if (gid == null || gid.isEmpty() || "-11".equals(gid) || "全部病历".equals(gid)) {
            return "";
        }
        if ("-10".equals(gid)) {
            // Unlike initTagIdFilterString, this counts a record as grouped if any relationship
            // row names it, whatever the group's status.
            return " and uid not in (select MedicalRecordUID from medicalrecord_group_relationship)";
        }
        args.add(gid);
        return " and uid in (select MedicalRecordUID from medicalrecord_group_relationship where ChartGroupUID = ?)";
    }

    /**
     * owner is inserted as written, so callers pass either a literal predicate or one with
     * placeholders whose values are already in args. order goes through
     * IndexListUtil.convertToSqlColumnName and is always sorted descending. With a limit, offset
     * must be non-null too, because both are bound as arguments.
     */
    private ArrayList<MedicalRecord> oldQuery(String owner, String gid, String order, String limit, String offset) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("select * from medicalrecord where status='1' and " + owner);
        sql.append(groupFilter(gid, args));
        sql.append(" order by ").append(IndexListUtil.convertToSqlColumnName(order)).append(" desc");
        if (limit != null) {
            sql.append(" limit ? offset ?");
            // The group argument, if any, was added first, and limit and offset follow it,
            // matching the order of the placeholders in the SQL.
            args.add(limit);
            args.add(offset);
        }
        return queryRecords(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * Shared runner for the older list queries: the SQL must select every column
     * getMedicalRecordByCursor reads, and failures are logged and give whatever rows were read.
     * The helper is left open here.
     */
    private ArrayList<MedicalRecord> queryRecords(String sql, String[] args) {
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecord> records = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    records.add(getMedicalRecordByCursor(cursor));
                }
            } catch (Throwable e) {
                com.drarorel.dossier.util.LogUtil.e(TAG, "", e);
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return records;
        }
    }

    private int countRecords(String owner, String gid, String[] ownerArgs) {
        // The owner's arguments come first and the group argument after them, matching the
        // placeholder order of owner + groupFilter.
        List<String> args = new ArrayList<>(Arrays.asList(ownerArgs));
        String sql = "select uid from medicalrecord where status='1' and " + owner + groupFilter(gid, args);
        // The uid-only select is swapped for SELECT * because queryRecords maps full rows; the
        // count is the size of that list, so every matching row is loaded.
        return queryRecords(sql.replace("select uid", "select *"), args.toArray(new String[0])).size();
    }

    /** The signed-out user's records of a group, all of them. */
    public ArrayList<MedicalRecord> onUserfindLimitMedicalRecord(String gid) {
        // "就诊时间" is the order key handed to IndexListUtil.convertToSqlColumnName.
        return oldQuery("userid in ('0','-1')", gid, "就诊时间", null, null);
    }

    /** The signed-out user's records (all groups), newest by the sort column first. */
    public ArrayList<MedicalRecord> findLimitMedicalRecord_NotLogin(String sort, String groupname) {
        // groupname goes to groupFilter as a group id, with the same special values.
        return oldQuery("userid in ('0','-1')", groupname, sort, null, null);
    }

    /** One page of the user's records of a group. */
    public ArrayList<MedicalRecord> findLimitMedicalRecord(String userId, String limit, String offset, String sort, String gid) {
        // The user id is quoted by sqlLiteral because oldQuery inserts owner without binding it.
        return oldQuery("userid=" + sqlLiteral(userId), gid, sort, limit, offset);
    }

    /**
     * Same as findLimitMedicalRecord with no paging and the "就诊时间" order key.
     */
    public ArrayList<MedicalRecord> findNOLimitMedicalRecord(String userId, String gid) {
        return oldQuery("userid=" + sqlLiteral(userId), gid, "就诊时间", null, null);
    }

    /** Uids of the records edited on the device (editstatus 3, as updateEditStatus marks them). */
    public ArrayList<String> isEditstatus() {
        ArrayList<String> uids = new ArrayList<>();
        // There is no status filter, so soft-deleted records that still carry editstatus '3' are
        // included.
        for (MedicalRecord record : queryRecords("select * from medicalrecord where editstatus='3'", null)) {
            uids.add(record.getUid());
        }
        return uids;
    }

    /**
     * Goes through loadMedicalRecordById, so a missing uid or a failed read gives null.
     */
    public String getTransferInfoByUid(String uid) {
        MedicalRecord record = loadMedicalRecordById(uid);
        return record == null ? null : record.getTransferInfo();
    }

    /** Marks the record deleted and gives it the version to upload the deletion with. */
    public void delete(String uid, String ver) {
        // Unlike delete(uid), this also stores the given ver in the same statement.
        medicalRecordExecSql("update medicalrecord set status='0', ver=? WHERE uid = ?", new Object[] {ver, uid});
    }

    /** Sets the record's status, then raises its version as the one-argument form does. */
    public void updateVersionByStatus(String uid, String status) {
        // The status is written first; the version step then reads uploadstatus, which the status
        // change does not touch. The two writes open the database separately and are not in one
        // transaction.
        updateMedicalRecordStatus(uid, status);
        updateVersionByStatus(uid);
    }

    /**
     * "-10" makes groupFilter exclude any record named in a relationship row, and the owner list
     * has no placeholders, so no arguments are needed.
     */
    public int getNotGroupCount_NotLogin() {
        return countRecords("userid in ('0','-1')", "-10", new String[0]);
    }

    /**
     * gid follows groupFilter's rules: "-11", empty or null counts every live record of the
     * signed-out owners.
     */
    public int getGroupCount_NotLogin(String gid) {
        return countRecords("userid in ('0','-1')", gid, new String[0]);
    }

    /**
     * The one userId value fills the single placeholder of "userid=?".
     */
    public int getNotGroupCount(String userId) {
        return countRecords("userid=?", "-10", new String[] {userId});
    }

    /**
     * Counts the user's live records in group gid, or all of them for the values groupFilter
     * treats as no filter.
     */
    public int getGroupCount(String userId, String gid) {
        return countRecords("userid=?", gid, new String[] {userId});
    }

    /** The user's records whose diagnosis, case code or other number holds the text. */
    public ArrayList<MedicalRecord> searchByOtherContent(String text, String userId) {
        // Matches the user's own live records only, not cooperation-shared ones; text is not
        // escaped for LIKE, so % and _ act as wildcards, and a null text becomes the pattern
        // "%null%".
        String like = "%" + text + "%";
        return queryRecords("select * from medicalrecord where status='1' and userid=? and (diagnosetag like ? or casecode like ?"
                + " or othercasecode like ?)", new String[] {userId, like, like, like});
    }
}
