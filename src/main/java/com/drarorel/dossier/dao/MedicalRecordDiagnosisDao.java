/*
 * Reads and writes rows of the medicalrecord_diagnose SQLite table, where each row is one
 * diagnosis linked to a medical record through medicalrecorduid. A single lazily created instance
 * holds the shared DossierBaseHelper. Every method that touches the database locks on that helper,
 * opens a database, runs its statement, and in finally closes the cursor, database and helper
 * through DatabaseUtil. Exceptions are caught and printed or reported, so callers get no
 * exception; readers return empty, partial or null results instead. The ForSyncData methods run no
 * SQL; they package a statement and its arguments into a SqliteCommitEntity for the caller to
 * execute later.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedicalRecordDiagnosisDao {

    /**
     * Shared database helper, also used as the lock object, so every database method of this
     * instance runs one at a time.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile MedicalRecordDiagnosisDao instance;

    /**
     * Takes the application context so the long-lived singleton keeps no reference to a
     * shorter-lived context.
     */
    private MedicalRecordDiagnosisDao(Context context) {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context.getApplicationContext());
    }

    /**
     * The first null check skips the lock once the instance exists; the second check, inside the
     * lock, stops two threads that both saw null from each creating a DAO.
     */
    public static MedicalRecordDiagnosisDao getInstance() {
        if (instance == null) {
            synchronized (MedicalRecordDiagnosisDao.class) {
                if (instance == null) {
                    instance = new MedicalRecordDiagnosisDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference; the next getInstance call builds a fresh DAO around the helper.
     */
    public static void closeDao() {
        instance = null;
    }

    /**
     * Writes all ten listed columns without supplying id; any failure, such as a constraint error,
     * is printed and swallowed, so the caller cannot tell whether the row was written.
     */
    public void insert(MedicalRecordDiagnosis entity) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();

                db.execSQL("insert into medicalrecord_diagnose(uid,userid,medicalrecorduid,"
                        + "diagnose,diagnosename,createtime,updatetime,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?)"
                        , new Object[]{
                        entity.getUid(), entity.getUserid(), entity.getMedicalrecorduid(), entity.getDiagnose(),
                        entity.getDiagnosename(), entity.getCreatetime(), entity.getUpdatetime(),
                        entity.getEditstatus(), entity.getUploadstatus(), entity.getStatus()});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing here, on success or failure, means each call opens its own database; the
                // database is closed before its helper.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Same statement and argument order as insert, returned unexecuted; the object array must stay
     * in the same order as the column list.
     */
    public SqliteCommitEntity insertForSyncData(MedicalRecordDiagnosis entity) {
        return new SqliteCommitEntity(
                "insert into medicalrecord_diagnose(uid,userid,medicalrecorduid,diagnose,"
                        + "diagnosename,createtime,updatetime,editstatus,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?)",
                new Object[]{entity.getUid(), entity.getUserid(), entity.getMedicalrecorduid(), entity.getDiagnose(),
                        entity.getDiagnosename(), entity.getCreatetime(), entity.getUpdatetime(),
                        entity.getEditstatus(), entity.getUploadstatus(), entity.getStatus()});

    }

    /**
     * Collects the uid of every row, including soft-deleted ones, since no status filter is
     * applied; duplicate uids collapse in the set, and on failure whatever was read so far is
     * returned.
     */
    public Set<String> getUidsForSyncData(){
        Set<String> uids = new HashSet<>();
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                Cursor cursor =
                        db.rawQuery("SELECT uid FROM medicalrecord_diagnose",null);
                while (cursor.moveToNext()) {
                    uids.add(cursor.getString(0));
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return uids;
    }

    /**
     * Hard-deletes every diagnosis row of one record, unlike deleteMedicalRecordDiagnose, which
     * only flags a row; String.valueOf turns a null argument into the text "null", which then
     * becomes the value matched.
     */
    public void delete(String medicalrecorduid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                db.execSQL("DELETE FROM medicalrecord_diagnose WHERE medicalrecorduid = ?",
                        new Object[]{String.valueOf(medicalrecorduid)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Returns rows of the record with a non-empty diagnose and an uploadstatus other than 1 or 21,
     * with no status filter, so soft-deleted rows qualify too; in SQL a NULL diagnose or
     * uploadstatus fails these comparisons, so such rows are left out.
     */
    public ArrayList<MedicalRecordDiagnosis> findModifiedDiagnoses(String medicalRecordId) {
        String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid=?"
                + " and diagnose != '' and uploadstatus not in (1,21)";
        return getMedicalRecordDiagnosises(sql, new String[]{String.valueOf(medicalRecordId)});
    }


    /**
     * 执行查询并转换为诊断列表，加载失败时返回null
     */
    private ArrayList<MedicalRecordDiagnosis> getMedicalRecordDiagnosises(String sql, String[] selectionArgs) {

        // The result list is returned from inside try, and finally still runs to close everything;
        // on any exception the list is dropped and null is returned, so callers must check for
        // null.
        synchronized (dossierBaseHelper) {
            ArrayList<MedicalRecordDiagnosis> result = new ArrayList<MedicalRecordDiagnosis>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    MedicalRecordDiagnosis record = new MedicalRecordDiagnosis();
                    // Columns are looked up by name on each row; if a name is missing,
                    // getColumnIndex gives -1, the getter throws, and the whole load ends in the
                    // catch below.
                    record.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    record.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    record.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
                    record.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
                    record.setDiagnose(cursor.getString(cursor.getColumnIndex("diagnose")));
                    record.setDiagnosename(cursor.getString(cursor.getColumnIndex("diagnosename")));
                    record.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                    record.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
                    record.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
                    record.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                    record.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    result.add(record);
                }
                return result;
            } catch (Exception e) {
                // Failures are reported through the analytics helper under "load_diagnose" with
                // the stack trace rather than printed.
                MedChartDataAnalyzerHelper.trackPreUpload("load_diagnose", "",
                        Log.getStackTraceString(e));
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return null;
        }
    }


    /**
     * 根据病历的uid查询病历对应的诊断
     */
    public ArrayList<MedicalRecordDiagnosis> findMedicalRecordDiagnoses(String tTmpId) {
        // Only active rows (status '1') with a non-empty diagnose, in createtime order.
        String sql = "SELECT * FROM medicalrecord_diagnose where status ='1' and diagnose!=''"
                + " and medicalrecorduid=?" + " ORDER BY createtime";
        return getMedicalRecordDiagnosises(sql, new String[]{String.valueOf(tTmpId)});
    }

    /**
     * 按病历uid分组查询诊断
     */
    public HashMap<String, List<String>> findMedicalRecordDiagnoses(List<MedicalRecord> medicalRecords) {
        // A null or empty list returns the empty map without opening the database.
        HashMap<String, List<String>> result = new HashMap<>();
        if (medicalRecords == null || medicalRecords.isEmpty()) {
            return result;
        }

        StringBuilder sql = new StringBuilder("SELECT medicalrecorduid,diagnose FROM " +
                "medicalrecord_diagnose where status ='1' and diagnose!='' and medicalrecorduid in(");

        for (int i = 0; i < medicalRecords.size(); i++) {
            // Each uid is inlined as a quoted, escaped literal instead of a bound argument; for
            // records with uids a and b the finished query ends in "in('a','b') ORDER BY
            // createtime".
            sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(medicalRecords.get(i).getUid())));
            sql.append(",");
        }
        String sql1 = sql.toString();
        // The loop leaves one trailing comma, and because the list is non-empty here, it is always
        // present and removed.
        if (sql1.endsWith(",")) {
            sql1 = sql1.substring(0, sql1.length() - 1);
        }
        sql1 += ") ORDER BY createtime";
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery(sql1, null);
                while (cursor.moveToNext()) {
                    String uid = cursor.getString(0);
                    String diagnose = cursor.getString(1);
                    // Groups diagnoses by record uid, creating the list on first sight; putting an
                    // existing list back is harmless. Each list keeps createtime order, and
                    // records without matching rows get no key.
                    List<String> diagnoses = result.get(uid);
                    if (diagnoses == null) {
                        diagnoses = new ArrayList<>();
                    }

                    diagnoses.add(diagnose);
                    result.put(uid, diagnoses);
                }
            } catch (Exception e) {
                // On failure the map built so far is returned, possibly partial or empty.
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }

        return result;
    }

    /**
     * 根据病历的uid查询病历对应的诊断
     */
    public ArrayList<MedicalRecordDiagnosis> noUserfindMedicalRecord_Diagnose(String medicalRecordUid) {
        // Unlike findMedicalRecordDiagnoses(String), this keeps rows with an empty diagnose and
        // applies no ordering.
        String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid=? and status ='1'";
        return getMedicalRecordDiagnosises(sql, new String[]{medicalRecordUid});
    }

    /**
     * 查询Id
     */
    public String findId(String uid) {
        // Returns the id of the row with this uid, or null when none matches or the query fails;
        // if several rows share the uid, the last one read wins.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            String id = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                String sql = "SELECT id FROM medicalrecord_diagnose where uid=?";
                cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
                while (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex("id"));
                }
                return id;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return id;

        }
    }

    /**
     * 根据uid更新诊断
     */
    public void updateDiagnose(String diagnose, String uid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();

                // Column names and values are passed in pairs; besides the new diagnose, it resets
                // uploadstatus and editstatus to 0, sets status to 1, which revives a soft-deleted
                // row, and stamps updatetime with the current time.
                db.update("medicalrecord_diagnose", DatabaseUtil.getContentValues(
                        "diagnose", diagnose, "uploadstatus", String.valueOf(0),
                        "status", String.valueOf(1), "editstatus", String.valueOf(0),
                        "updatetime", TimeUtil.gettimeYMDkkms()), "uid = ?",
                        new String[]{uid});


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }

    }

    /**
     * 删除诊断
     */
    public void deleteMedicalRecordDiagnose(String uid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();

                // Soft delete: the row stays but gets status '0', which the status '1' filters of
                // the find methods exclude; upload and edit status are reset to '0' and updatetime
                // is refreshed.
                db.execSQL("update medicalrecord_diagnose set status='0', uploadstatus = '0', editstatus = '0',updatetime=?"
                        + " where uid=?", new Object[]{TimeUtil.gettimeYMDkkms(), String.valueOf(uid)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Hard-deletes the rows of several records, with one bound placeholder per uid, so three uids
     * give three question marks; a null list throws inside try and is printed.
     */
    public void deleteDiagnoseByRecordId(ArrayList<String> uids) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();

                db.delete("medicalrecord_diagnose",
                        "medicalrecorduid in (" + DatabaseUtil.makePlaceholders(uids.size()) + ")", uids.toArray(new String[uids.size()]));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 更新病历诊断信息
     */
    public void updateMedicalRecordDiagnosis(MedicalRecordDiagnosis medicalRecordDiagnosis, String uid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();

                // Copies diagnose, diagnosename, updatetime and status from the entity onto the
                // row matched by the separate uid argument, not the entity's own uid; uploadstatus
                // and editstatus are left as they are.
                db.update("medicalrecord_diagnose", DatabaseUtil.getContentValues(
                        "diagnose", medicalRecordDiagnosis.getDiagnose(), "diagnosename", medicalRecordDiagnosis.getDiagnosename(),
                        "updatetime", medicalRecordDiagnosis.getUpdatetime(), "status", medicalRecordDiagnosis.getStatus()),
                        "uid = ?", new String[]{uid});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Unlike updateMedicalRecordDiagnosis, the row is chosen by the entity's own uid.
     */
    public SqliteCommitEntity updateMedicalRecordDiagnosisForSyncData(MedicalRecordDiagnosis medicalRecordDiagnosis) {
        return new SqliteCommitEntity(
                "update medicalrecord_diagnose set diagnose = ?,diagnosename=?,updatetime=?,status=? where uid = ?",
                new Object[]{medicalRecordDiagnosis.getDiagnose(), medicalRecordDiagnosis.getDiagnosename(),
                        medicalRecordDiagnosis.getUpdatetime(), medicalRecordDiagnosis.getStatus(), medicalRecordDiagnosis.getUid()});
    }


    /**
     * 修改病历对应诊断的uploadstatus
     */
    public void updateUploadStatus(String medicalrecorduid, String uploadstatus) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();

                // Applies the given uploadstatus to every diagnosis of the record, soft-deleted
                // ones included.
                db.execSQL("update medicalrecord_diagnose set uploadstatus= ? WHERE medicalrecorduid = ?",
                        new String[]{uploadstatus, medicalrecorduid});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }

    }

    /**
     * Builds one update statement per diagnosis that is not flagged deleted, skipping flagged
     * ones; each statement changes only an existing row with the same uid, and a null list throws
     * out of this method.
     */
    public List<SqliteCommitEntity> insertDiagnoses(ArrayList<MedicalRecordDiagnosis> diagnoses) {
        List<SqliteCommitEntity> entities = new ArrayList<>();
        for (MedicalRecordDiagnosis diagnosise : diagnoses) {
            if (diagnosise.isDeleted()) {
                continue;
            }
            entities.add(updateMedicalRecordDiagnosisForSyncData(diagnosise));
        }
        return entities;
    }
}
