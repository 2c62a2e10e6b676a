/*
 * Keeps a per-user SQLite cache of follow-up data: patients, chat messages, family contacts,
 * solutions, group notifications, resources and quick replies. One lazily built helper opens a
 * file whose name is fixed from the logged-in user when the helper is constructed. clossDao drops
 * that helper, so the next getInstance opens the file of whoever is logged in then. The public
 * methods lock the shared application object for each database access, and most of them filter
 * rows by the current user id. Read failures are printed and become empty or default results, and
 * write failures are printed and dropped. New files get their schema from onCreate, and older
 * files are brought forward by the per-version scripts in onUpgrade.
 */
package com.drarorel.dossier.followup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.domain.ChatLeaveMessage;
import com.drarorel.dossier.followup.domain.ChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupChatMessageObj;
import com.drarorel.dossier.followup.domain.FollowupChatMessageResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.FollowupPatientDetails;
import com.drarorel.dossier.followup.domain.FollowupPatientScaleRecyclingInfo;
import com.drarorel.dossier.followup.domain.FollowupUpdatePatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotification;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new file and calls onUpgrade
 * when the stored version is below DB_VERSION. Both callbacks run from inside getReadableDatabase
 * or getWritableDatabase, which here are always called while holding the lock.
 */
public class FollowupDao extends SQLiteOpenHelper
{
    /**
     * Holds the last per-user file name that getDbName computed. It is reassigned only while
     * someone is logged in, so after a logout it can still hold the earlier user's name.
     */
    public static String USER_DB_NAME = "";
    /**
     * The file name used when no user is logged in.
     */
    public static final String DB_NAME = "followup.db";
    public static final String TABLE_PATIENTS = "patients";
    public static final String TABLE_MESSAGES = "messages";
    public static final String TABLE_SOLUTIONS = "solutions"; // 方案
    public static final String FAMILY_MEMBER = "family_member"; // 家庭成员
    public static final String GROUP_NOTIFICATION = "groupnotification"; // 群发消息
    public static final String TABLE_RESOURCES = "resources"; // 资源(教育，量表)
    public static final String TABLE_SPEEDY_REPLY = "speedy_reply"; //快速回复
    /**
     * The schema version passed to the helper. It should equal the highest version keyed in
     * onUpgrade's script table, because upgrades replay one script list per version up to this
     * number. A version with no entry is simply skipped.
     */
    private static final int DB_VERSION = 18;
    /**
     * The single shared helper. getInstance creates it on first use and clossDao clears it.
     */
    private static FollowupDao instance;
    /**
     * The lock used by every database method here. It is the application object itself, so any
     * other code that synchronizes on that same object also waits on these calls.
     */
    private static final Object object = XSLApplicationLike.getInstance();
    /**
     * Maps a schema version to the SQL statements that bring the previous version up to it. It is
     * filled only inside onUpgrade and read by execSQLForVersion, so execSQLForVersion must run
     * after onUpgrade has built it.
     */
    private SparseArray<List<String>> versionAndScripts;

    /**
     * The file name is fixed here from getDbName, so this helper keeps using the same user's file
     * until clossDao drops the instance. The null factory gives default cursors.
     */
    private FollowupDao(Context context)
    {
        super(context, FollowupDao.getDbName(), null, DB_VERSION );
    }

    /**
     * Builds the helper with the application context on first use. Later calls return the same
     * object even if the logged-in user has changed since then.
     */
    public static FollowupDao getInstance() {
        if (instance == null) {
            instance = new FollowupDao(XSLApplicationLike.getInstance());
        }
        return instance;
    }

    /**
     * 重置单例
     */
    public static void clossDao()  {
        // Dropping the reference makes the next getInstance build a helper for whichever user is
        // logged in at that point. The old helper is not closed here.
        instance = null;
    }


    /**
     * 获取数据库名称
     *
     * @return
     */
    public static String getDbName()
    {
        // Example: with user id 1024 logged in, the name becomes "1024_followup.db" and is also
        // stored in USER_DB_NAME. With nobody logged in, the shared followup.db is used.
        if (UserSystemUtil.hasUserLogin()) {
            USER_DB_NAME = UserSystemUtil.getCurrentUserId() + "_followup.db";
            return USER_DB_NAME;
        }
        else {
            return DB_NAME;
        }
    }

    /**
     * 分割集合
     *
     * @param targe
     * @param size
     * @return
     */
    public static <T> List<List<T>> splitList(List<T> targe, int size)
    {
        // Null or empty input gives a new empty list, so callers can loop over the result without
        // checking it first.
        if (targe == null || targe.isEmpty()) {
            return new ArrayList<List<T>>();
        }

        List<List<T>> listArr = new ArrayList<List<T>>();
        // Ceiling division gives the number of slices, so size must be positive; a size of zero
        // divides by zero. Example: 1700 items with size 800 gives (1700 + 799) / 800 = 3 slices.
        int arrSize = (targe.size() + size - 1) / size;

        for (int i = 0; i < arrSize; i++) {
            List<T> sub = new ArrayList<T>();
            int fromIndex = i * size;
            // The last slice stops at the end of the list. Continuing the example, the slices
            // cover indexes 0 to 799, 800 to 1599 and 1600 to 1699. Each slice is a subList view
            // backed by the input, so changing the input's size afterwards invalidates the slices.
            if (((i + 1) * size) >= targe.size()) {
                sub = targe.subList(fromIndex, targe.size());
            }
            else {
                sub = targe.subList(fromIndex, (i + 1) * size);
            }

            listArr.add(sub);
        }

        return listArr;
    }

    /**
     * 查询所有病人
     *
     * @return
     */
    public List<FollowupPatient> loadAllPatients()
    {
        // Reads every patient of the current user, newest CreateTime first. CreateTime is TEXT, so
        // the order follows string comparison of the stored values.
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // On the first open of a file, this call can run onCreate or onUpgrade, and those
                // then run under the lock already held here.
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=?",
                                  new String[]{userId}, null, null, "CreateTime desc");
                return FollowupPatient.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            // Reached only when the query or the row mapping threw. The caller gets an empty list,
            // never null.
            return new ArrayList<FollowupPatient>();
        }
    }

    /**
     * 获取已经建档的病人
     *
     * @return
     */
    public List<FollowupPatient> loadNormalPatients()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Only patients that have a MedicalRecordUID are returned. getPatientsCount counts
                // with this same filter.
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=? AND MedicalRecordUID is not null",
                                  new String[]{userId}, null, null, "CreateTime desc");
                return FollowupPatient.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupPatient>();
        }
    }

    /**
     * 获取未建档的病人
     *
     * @return
     */
    public List<FollowupPatient> loadNoRecordPatients()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Returns patients with neither a MedicalRecordUID nor an OptionName. A row that
                // has only OptionName set appears in neither this list nor loadNormalPatients.
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=? AND MedicalRecordUID is null AND OptionName is null",
                                  new String[]{userId}, null, null, "CreateTime desc");
                return FollowupPatient.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupPatient>();
        }
    }

    /**
     * 通过名字获取病人
     * 同名情况，返回第一条记录
     *
     * @param name
     * @return
     */
    public FollowupPatient getPatient(String name)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // The name argument is compared with the OptionName column. No sort order is
                // given, so when several rows match, which row comes first is up to SQLite.
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=? AND OptionName=?",
                                  new String[]{userId, name}, null, null, null);
                List<FollowupPatient> list = FollowupPatient.toList(cursor);
                // If nothing matched, get(0) throws. The catch prints the error and the method
                // returns a new empty FollowupPatient, so callers never receive null.
                return list.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new FollowupPatient();
        }

    }

    /**
     * 通过病历UID获取病人
     *
     * @param medicalRecordUId
     * @return
     */
    public FollowupPatient getPatientByRecordUID(String medicalRecordUId)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=? AND MedicalRecordUID=?",
                                  new String[]{userId, medicalRecordUId}, null, null, null);
                // Same first-row and no-match handling as getPatient, but keyed on
                // MedicalRecordUID for the current user.
                List<FollowupPatient> list = FollowupPatient.toList(cursor);
                return list.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new FollowupPatient();
        }

    }

    /**
     * 通过病历列表获取病人
     *
     * @param ids
     * @return
     */
    public List<FollowupPatient> getPatientByRecordUIDs(List<MedicalRecord> ids)
    {
        // Builds one literal IN list, quoting each value with sqlEscapeString. For example, uids a
        // and b'c give in ('a','b''c'). The string is built before the lock is taken.
        String sql = "select  Id, PatientName, HeadImgURL, CreateTime, ValidateStatus, MedicalRecordUID, OptionName, " +
                     "LastMessage, Clicked, NoReadMsgCount from " +
                     "patients where userId = " + DatabaseUtils.sqlEscapeString(String.valueOf(UserSystemUtil.getCurrentUserId())) + " and MedicalRecordUID in (";

        // All uids go into a single statement with no batching. loadPatientsByRecordUIDs, by
        // contrast, binds at most 800 values per query.
        for (int i = 0; i < ids.size(); i++) {
            sql += DatabaseUtils.sqlEscapeString(String.valueOf(ids.get(i).getUid())) + ",";
        }

        // Removes only a comma that a uid added. With an empty list the text ends in "(" and
        // becomes "in ()", which SQLite accepts and which matches no rows.
        sql = sql.endsWith(",") ? sql.substring(0, sql.length() - 1) : sql;
        sql += ")";

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                cursor = db.rawQuery(sql, null);
                return FollowupPatient.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupPatient>();
        }
    }

    /**
     * 获取所有病人ID
     *
     * @return
     */
    public List<String> getAllPatientId()
    {
        synchronized (object) {
            List<String> list = new ArrayList<String>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id"},
                                  "UserID=?",
                                  new String[]{userId}, null, null, null);
                // Collects the Id column as strings, with no sort order. "UserID" matches the
                // UserId column because SQLite column names ignore case.
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0));
                }
                return list;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            // On failure, returns whatever ids were collected before the exception.
            return list;
        }

    }

    /**
     * 插入病人
     *
     * @param patients
     */
    public void insertPatients(List< FollowupPatient> patients)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // All inserts share one transaction and commit together. SQLiteDatabase.insert
                // reports a constraint failure by returning -1 rather than throwing, so a patient
                // whose Id is already stored is skipped and the rest still commit.
                db.beginTransaction();
                for (FollowupPatient patient : patients) {
                    db.insert(TABLE_PATIENTS, null, patient.asContentValues(userId));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is ended only if it was begun, because getWritableDatabase can
                // throw first and leave db null. Without setTransactionSuccessful, endTransaction
                // rolls back every write made in this call.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 插入或者更新病人
     *
     * @param patients
     */
    public void insertOrUpdatePatients(List< FollowupPatient> patients)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                db.beginTransaction();
                for (FollowupPatient patient : patients) {
                    // replace removes any row that shares the unique Id and then inserts the new
                    // values. Any column that asContentValues leaves out therefore goes back to
                    // its default instead of keeping the stored value.
                    db.replace(TABLE_PATIENTS, null, patient.asContentValues(userId));

                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除所有病人
     */
    public void removeAllFollowupPatient()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Deletes only the current user's patients. Their family_member rows stay until
                // clearFamilyList removes contacts whose patient no longer exists.
                db.delete(TABLE_PATIENTS, "UserId=?", new String[]{userId});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 按ID删除病人
     *
     * @param Ids
     */
    public void removeFollowupPatientsById(List<String> Ids)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                // Runs one delete per id inside a single transaction. Ids that match nothing have
                // no effect, and an exception rolls back every delete in the call.
                db.beginTransaction();
                for (String id : Ids) {
                    db.delete(TABLE_PATIENTS, "UserId=? AND Id=?", new String[]{userId, id});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 更新病人的未读消息数目 + 记录最后一条消息
     */
    public void updateNoReadMsgCountAndLastMessage(FollowupChatMessageResult followupChatMessageResult, int count)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                db.beginTransaction();
                ContentValues cv = new ContentValues();
                // The count is always written. The content and time are written only when
                // non-blank, so an empty message keeps the previous LastMessage and CreateTime.
                // Writing CreateTime moves the patient within the lists that are sorted by
                // CreateTime.
                cv.put("NoReadMsgCount", count);

                if (StringUtils.isNotBlank(followupChatMessageResult.getContent())) {
                    cv.put("LastMessage", followupChatMessageResult.getContent());
                }
                if (StringUtils.isNotBlank(followupChatMessageResult.getCreateTime())) {
                    cv.put("CreateTime", followupChatMessageResult.getCreateTime());
                }

                // The row is found by matching the result's PatientGroupId against the patient Id
                // column. If no row matches, nothing changes.
                db.update(TABLE_PATIENTS, cv, "UserId=? AND Id=?", new String[]{userId, followupChatMessageResult.getPatientGroupId()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Sets a patient's MedicalRecordUID and head image only when the given values are non-blank;
     * otherwise the stored values stay as they are.
     */
    public void updateFollowupPatient(FollowupUpdatePatient followupPatient)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                db.beginTransaction();
                ContentValues cv = new ContentValues();
                // Id is written back with the same value used in the where clause, so the values
                // are never empty even when both optional fields are blank. SQLiteDatabase.update
                // rejects an empty set of values.
                cv.put("Id", followupPatient.getPatientGroupId());

                if (StringUtils.isNotBlank(followupPatient.getMedicalRecordUID())) {
                    cv.put("MedicalRecordUID", followupPatient.getMedicalRecordUID());
                }
                if (StringUtils.isNotBlank(followupPatient.getHeadImgUrl())) {
                    cv.put("HeadImgURL", followupPatient.getHeadImgUrl());
                }

                db.update(TABLE_PATIENTS, cv, "UserId=? AND Id=?", new String[]{userId, followupPatient.getPatientGroupId()});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * PatientID获取病人
     *
     * @param PatientID
     * @return
     */
    public FollowupPatient getPatientByPatientID(String PatientID)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_PATIENTS,
                                  new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                  "UserId=? AND Id=?",
                                  new String[]{userId, PatientID}, null, null, null);
                List<FollowupPatient> list = FollowupPatient.toList(cursor);
                // Same lookup shape as getPatientByRecordUID, matched on the Id column. No match
                // gives a new empty FollowupPatient.
                return list.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new FollowupPatient();
        }

    }

    /**
     * 更新病人详情
     *
     * @param details
     * @param patientId
     */
    public void updatePatientDetails(FollowupPatientDetails details, String patientId)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();

                // The solution and recycling info are stored as JSON text, and loadPatientDetails
                // parses them back into their classes. All five columns are written on every call,
                // so a null in the details overwrites the stored value with NULL.
                cv.put("SolutionInfo", JSON.toJSONString(details.getSolutionInfo()));
                cv.put("RecyclingInfo", JSON.toJSONString(details.getPatientScaleRecyclingInfo()));
                cv.put("RegisterType", details.getRegisterType());
                cv.put("PatientFormCount", details.getPatientFormCount());
                cv.put("MedicalRecordUID", details.getMedicalRecordUID());
                db.update(TABLE_PATIENTS, cv, "UserId=? AND Id=?", new String[]{UserSystemUtil.getCurrentUserId(), patientId});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 更新病人的solution
     *
     * @param patientId
     * @param solutionInfo
     */

    public void updatePatientSolutionInfo(String patientId, SolutionInfo solutionInfo)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();

                // Writes only the solution JSON. "solutionInfo" names the SolutionInfo column,
                // because SQLite column names ignore case, so loadPatientDetails reads it back.
                cv.put("solutionInfo", JSON.toJSONString(solutionInfo));
                db.update(TABLE_PATIENTS, cv, "UserId=? AND Id=?", new String[]{UserSystemUtil.getCurrentUserId(), patientId});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Stores the solution of a patient on the patient's contacts (family_member.solutionInfo).
     */
    public void updateFamilyListSolutionInfo(String patientId, SolutionInfo solutionInfo)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("solutionInfo", JSON.toJSONString(solutionInfo));
                // Every contact of that patient belonging to the current user receives the same
                // solution JSON.
                db.update(FAMILY_MEMBER, cv, "UserId=? AND PatientId=?", new String[]{UserSystemUtil.getCurrentUserId(), patientId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 加载病人详情
     *
     * @param patientId
     * @return
     */
    public FollowupPatientDetails loadPatientDetails(String patientId)
    {

        synchronized (object) {

            // Contacts are loaded first through loadFamilyList. That method takes the same lock
            // again, which is allowed because Java monitors are reentrant, and it releases its own
            // handle before this query opens one.
            FollowupPatientDetails details = new FollowupPatientDetails();
            details.setContacts(loadFamilyList(patientId));
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_PATIENTS, new String[]{"MedicalRecordUID", "RecyclingInfo", "RegisterType", "PatientFormCount", "SolutionInfo", "ValidateStatus"}, "UserId=? AND Id=?", new String[]{userId, patientId}, null, null, null);
                // Only the first matching row is read. If the patient is unknown, the details
                // still carry the contacts, and the other fields keep their defaults.
                if (cursor.moveToNext()) {
                    details.setMedicalRecordUID(DatabaseUtil.stringValue(cursor, "MedicalRecordUID"));
                    details.setPatientFormCount(DatabaseUtil.intValue(cursor, "PatientFormCount"));
                    details.setRegisterType(DatabaseUtil.intValue(cursor, "RegisterType"));
                    details.setPatientScaleRecyclingInfo(JSON.parseObject(DatabaseUtil.stringValue(cursor, "RecyclingInfo"), FollowupPatientScaleRecyclingInfo.class));
                    details.setSolutionInfo(JSON.parseObject(DatabaseUtil.stringValue(cursor, "SolutionInfo"), SolutionInfo.class));
                    details.setValidateStatus(DatabaseUtil.stringValue(cursor, "ValidateStatus"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return details;
        }
    }

    /**
     * 取得图片消息
     *
     * @param PatientID
     * @return
     */
    public FollowupChatMessageObj loadImageMessages(String PatientID)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Image messages are rows stored with IsImage = 1, returned oldest first by the
                // CreateTime text.
                cursor = db.query(TABLE_MESSAGES,
                                  new String[]{"PatientId", "HasSolution", "MedicalRecordUid", "CodeStatus", "Reason", "MemberCount", "Id", "CreateTime", "FromSource", "FromUser", "FromUserName", "FromUserType", "HashId", "Status", "ToUser", "ToUserName", "ToUserType", "WeChartMsgId", "HeadUrl", "UserId", "Content", "SolutionUid", "BaseDateType", "BaseDate"},
                                  "UserId=? AND PatientId=? AND IsImage=?",
                                  new String[]{
                                                  userId, PatientID, "1"
                                          }, null, null, "CreateTime ASC");
                return FollowupChatMessageResult.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            // A failure yields an empty FollowupChatMessageObj instead of null.
            return new FollowupChatMessageObj();
        }

    }

    public FollowupChatMessageObj loadMessagesByPatientId(String PatientId)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String UserId = UserSystemUtil.getCurrentUserId();
                // Takes the 20 rows with the highest numeric Id, newest first, and hands the
                // cursor to toListReverse. The CAST is needed because Id is TEXT, and as text
                // "100" sorts below "99".
                cursor = db.query(TABLE_MESSAGES, new String[]{"PatientId", "HasSolution",
                           "MedicalRecordUid", "CodeStatus", "Reason", "MemberCount", "Id", "CreateTime", "FromSource",
                           "FromUser", "FromUserName", "FromUserType", "HashId", "Status", "ToUser", "ToUserName", "ToUserType",
                           "WeChartMsgId", "HeadUrl", "UserId", "Content", "SolutionUid", "BaseDateType", "BaseDate"},
                                  "UserId=? AND PatientId=?", new String[]{UserId, PatientId}, null, null, "CAST(Id as INTEGER) DESC", "20");
                return FollowupChatMessageResult.toListReverse(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new FollowupChatMessageObj();
        }

    }

    public FollowupChatMessageObj loadMessagesByPatientId(String PatientId, String id)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String UserId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_MESSAGES, new String[]{"PatientId", "HasSolution",
                           "MedicalRecordUid", "CodeStatus", "Reason", "MemberCount", "Id", "CreateTime", "FromSource",
                           "FromUser", "FromUserName", "FromUserType", "HashId", "Status", "ToUser", "ToUserName", "ToUserType",
                           "WeChartMsgId", "HeadUrl", "UserId", "Content", "SolutionUid", "BaseDateType", "BaseDate"},
                                  "UserId=? AND PatientId=? AND CAST(Id as INTEGER) < ?", new String[]{UserId, PatientId, id}, null, null, "CAST(Id as INTEGER) DESC", "20");
                return FollowupChatMessageResult.toListReverse(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new FollowupChatMessageObj();
        }

    }

    /**
     * 添加消息
     *
     * @param messagesObj
     */
    public void insertFollowupChatMessage(FollowupChatMessageObj messagesObj)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                db.beginTransaction();
                // Each row is built from one message plus the enclosing object and the user id.
                // The messages table has no unique key, so inserting the same message twice stores
                // two rows.
                for (FollowupChatMessageResult messageItem : messagesObj.getMessageBody()) {
                    db.insert(TABLE_MESSAGES, null, messageItem.asContentValues(messagesObj, userId));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除消息
     *
     * @param messagesObj
     */
    public void removeFollowupMessage(FollowupChatMessageObj messagesObj)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                db.beginTransaction();
                for (FollowupChatMessageResult msg : messagesObj.getMessageBody()) {
                    // Deletes by message Id for the current user. The enclosing object's patient
                    // is not part of the filter.
                    db.delete(TABLE_MESSAGES, "UserId=? AND Id=?", new String[]{userId, msg.getId()});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * Keeps the messages of an older chat answer (its new messages) for its patient, with the
     * answer's status and solution.
     */
    public void insertChatMessage(ChatMessageObj chatMessage)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                db.beginTransaction();
                // Only the new leave messages are stored. The answer-level fields (record uid,
                // code status, reason, solution uid, base date and its type) are copied onto every
                // row.
                for (ChatLeaveMessage message : chatMessage.getNewListLeaveMsg()) {
                    ContentValues values = DatabaseUtil.getContentValues("PatientId", chatMessage.getPatientID(),
                            "UserId", userId, "Id", message.getID(), "CreateTime", message.getCreateTime(),
                            "FromUserName", message.getFromUserName(), "FromUserType", message.getFromUserType(),
                            "HeadUrl", message.getHeadURL(), "Content", message.getContent(),
                            "MedicalRecordUid", chatMessage.getMedicalRecordUID(), "CodeStatus", chatMessage.getCode_status(),
                            "Reason", chatMessage.getReason(), "SolutionUid", chatMessage.getSolutionUid(),
                            "BaseDateType", chatMessage.getBaseDateType(), "BaseDate", chatMessage.getBaseDate());
                    // HasSolution is stored as 1 or 0. IsImage is never written here, so these
                    // rows stay NULL in that column and never appear in loadImageMessages.
                    values.put("HasSolution", chatMessage.isHasSolution() ? 1 : 0);
                    values.put("MemberCount", chatMessage.getMemberCount());
                    db.insert(TABLE_MESSAGES, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /** The kept messages of a patient in id order, as {@link #insertChatMessage} keeps them. */
    public ChatMessageObj loadMessages(String patientId)
    {
        // Numeric ascending order returns the messages oldest Id first. As a result, the solution
        // info ends up taken from the row with the highest Id.
        return loadChatMessages(patientId, "CAST(Id as INTEGER) ASC", null);
    }

    /** The patient's newest kept message alone (an empty list if none is kept). */
    public ChatMessageObj loadLastMessageID(String patientId)
    {
        // With descending order and a limit of 1, only the row with the highest numeric Id is
        // read.
        return loadChatMessages(patientId, "CAST(Id as INTEGER) DESC", "1");
    }

    private ChatMessageObj loadChatMessages(String patientId, String orderBy, String limit)
    {
        synchronized (object) {
            ChatMessageObj result = new ChatMessageObj();
            result.setPatientID(patientId);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                // A null column array selects every column. The mapping below reads each value by
                // column name through DatabaseUtil.
                cursor = db.query(TABLE_MESSAGES, null, "UserId=? AND PatientId=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), patientId}, null, null, orderBy, limit);
                List<ChatLeaveMessage> messages = new ArrayList<ChatLeaveMessage>();
                while (cursor.moveToNext()) {
                    ChatLeaveMessage message = new ChatLeaveMessage();
                    message.setID(DatabaseUtil.stringValue(cursor, "Id"));
                    message.setCreateTime(DatabaseUtil.stringValue(cursor, "CreateTime"));
                    message.setFromUserName(DatabaseUtil.stringValue(cursor, "FromUserName"));
                    message.setFromUserType(DatabaseUtil.stringValue(cursor, "FromUserType"));
                    message.setHeadURL(DatabaseUtil.stringValue(cursor, "HeadUrl"));
                    message.setContent(DatabaseUtil.stringValue(cursor, "Content"));
                    messages.add(message);
                    // The solution fields are read on every row and set on the shared result, so
                    // the last row read wins. With no rows, the result keeps only its patient id
                    // and an empty message list.
                    SolutionInfo solutionInfo = new SolutionInfo();
                    solutionInfo.setSolutionUID(DatabaseUtil.stringValue(cursor, "SolutionUid"));
                    solutionInfo.setBaseDateType(DatabaseUtil.stringValue(cursor, "BaseDateType"));
                    solutionInfo.setBaseDate(DatabaseUtil.stringValue(cursor, "BaseDate"));
                    result.setSolutionInfo(solutionInfo);
                }
                result.setNewListLeaveMsg(messages);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return result;
        }
    }

    /**
     * 插入 家庭成员
     *
     * @param familyList
     * @param patientId
     */
    public void insertFamilyList(List<PatientContact> familyList, String patientId)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                db.beginTransaction();
                // family_member has no unique key, so inserting a list that is already stored
                // doubles it. clearFamilyList removes a patient's earlier contacts.
                for (PatientContact contact : familyList) {
                    db.insert(FAMILY_MEMBER, null, contact.asContentValues(patientId, userId));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * Renames the patient's own contact (relationship "本人") in the cached family list.
     */
    public void updateFamilyListOneselfName(String patientId, String patientName)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // Only rows whose RelationShip equals "本人" exactly are renamed; contacts with any
                // other relation keep their names.
                cv.put("PatientName", patientName);
                db.update(FAMILY_MEMBER, cv, "UserId=? AND PatientId=? AND RelationShip=?",
                        new String[]{UserSystemUtil.getCurrentUserId(), patientId, "本人"});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 删除该病人及已不存在病人的家庭成员
     *
     * @param id 病人ID
     */
    public void clearFamilyList(String id)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                // Removes this patient's contacts and, in the same statement, every contact of
                // this user whose PatientId no longer appears among the user's patients. Example:
                // after patients B and C are deleted, clearFamilyList("A") drops the contacts of
                // A, B and C.
                db.delete(FAMILY_MEMBER, "UserId = ? and (PatientId = ? or PatientId not in (select Id from patients where UserId = ?))", new String[]{userId, id, userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 获取家庭成员
     *
     * @param patientId
     * @return
     */
    public List<PatientContact> loadFamilyList(String patientId)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // The ID column is the contact's own id, added by the version 18 script. Rows
                // written before that upgrade hold null there.
                cursor = db.query(FAMILY_MEMBER,
                                  new String[]{"ID", "UserId", "PatientId", "PatientName", "HeadImgURL", "RelationShip", "Mobile"},
                                  "UserId=? AND PatientId=?",
                                  new String[]{userId, patientId}, null, null, null);
                return PatientContact.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<PatientContact>();
        }

    }

    /**
     * 插入方案
     *
     * @param solutions
     */
    public void insertFollowupSolutions(List<FollowupSolution> solutions)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                db.beginTransaction();
                for (FollowupSolution solution : solutions) {
                    // solutions has no unique key, so inserting the same SolutionUID twice keeps
                    // both rows, and loadFollowupSolutions then returns both.
                    db.insert(TABLE_SOLUTIONS, null, solution.asContentValues(userId));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 更新方案
     *
     * @param solution
     */
    public void updateFollowupSolution(FollowupSolution solution)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                // The row is matched on SolutionUID alone, so every row with that uid is
                // rewritten, whatever its UserId.
                db.update(TABLE_SOLUTIONS, solution.asContentValues(UserSystemUtil.getCurrentUserId()), "SolutionUID=?", new String[]{solution.getSolutionUID()});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 清空方案
     */
    public void clearFollowupSolutions()
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();

                // Clears only the current user's rows. Both the newer and the older solution
                // readers use this table.
                db.delete(TABLE_SOLUTIONS, "UserId=?", new String[]{userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除方案
     *
     * @param SolutionUID
     */
    public void removeFollowupSolution(String SolutionUID)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Deletes by SolutionUID alone, for every user stored in this file.
                db.delete(TABLE_SOLUTIONS, "SolutionUID=?", new String[]{SolutionUID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 方案列表
     *
     * @return
     */
    public List<FollowupSolution> loadFollowupSolutions()
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Selects the columns of the newer bean. loadSolutions reads the same table but
                // requests fewer columns.
                cursor = db.query(TABLE_SOLUTIONS, new String[]{"Name", "SolutionUID", "SolutionType", "PatientsCount", "Items", "Remark", "TemplateURL", "IsDefault", "BaseDateType", "IsSelectDateType"}, "UserId=?", new String[]{userId}, null, null, null);
                return FollowupSolution.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupSolution>();
        }

    }

    /**
     * The old solutions screen (FollowupSolutionsActivity): the current user's solutions as the old
     * beans of domain.solutionJsonResult, read from the same solutions table.
     */
    public List<com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution> loadSolutions()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                // Requests no IsDefault, BaseDateType or IsSelectDateType, so the older bean's
                // mapping is given only the original seven columns.
                cursor = db.query(TABLE_SOLUTIONS, new String[]{"Name", "SolutionUID", "SolutionType", "PatientsCount", "Items", "Remark", "TemplateURL"}, "UserId=?", new String[]{UserSystemUtil.getCurrentUserId()}, null, null, null);
                return com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

    /** The old solutions screen's name for clearFollowupSolutions. */
    public void clearSolutions()
    {
        // The lock is taken inside clearFollowupSolutions.
        clearFollowupSolutions();
    }

    /** Stores the old beans of the old solutions screen's server list. */
    public void insertSolutions(com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionsJsonResult result)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                db.beginTransaction();
                // The inner try ends the transaction whenever it was begun, rolling back every
                // insert if one of them threw; the outer catch then prints the failure. Here
                // asContentValues takes no user id, unlike the newer insertFollowupSolutions.
                try {
                    for (com.drarorel.dossier.followup.domain.solutionJsonResult.FollowupSolution solution : result.getObj()) {
                        db.insert(TABLE_SOLUTIONS, null, solution.asContentValues());
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 通过Id 获取方案
     *
     * @param SolutionUID
     * @return
     */
    public List<FollowupSolution> getFollowupSolutionById(String SolutionUID)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                cursor = db.query(TABLE_SOLUTIONS,
                                  new String[]{"Name", "SolutionUID", "SolutionType", "PatientsCount", "Items", "Remark", "TemplateURL", "IsDefault", "BaseDateType", "IsSelectDateType"},
                                  "UserId=? and SolutionUID=?",
                                  new String[]{userId, SolutionUID}, null, null, null);
                // Returns a list because SolutionUID is not unique. An unknown uid gives an empty
                // list.
                return FollowupSolution.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupSolution>();
        }

    }

    /**
     * 获取通知列表
     *
     * @return
     */
    public List<FollowupGroupNotification> loadGroupNotifications()
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Notifications are selected where MyID equals the current user id, with no sort
                // order.
                cursor = db.query(GROUP_NOTIFICATION, new String[]{"UID", "MyID", "Patients", "Content", "CreateTime", "SelectAll", "TimeLength"}, "MyID=?", new String[]{userId}, null, null, null);
                return FollowupGroupNotification.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupGroupNotification>();
        }

    }

    /**
     * 保存历史的群发信息
     *
     * @param notification
     */
    public void insertGroupNotification(FollowupGroupNotification notification)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                db.beginTransaction();
                // A single insert wrapped in a transaction, so a failure leaves nothing behind.
                db.insert(GROUP_NOTIFICATION, null, notification.asContentValues());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除群发信息
     *
     * @param UID
     */
    public void removeGroupNotification(String UID)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Deletes by UID with no user filter.
                db.delete(GROUP_NOTIFICATION, "UID=?", new String[]{UID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 获取资源信息
     *
     * @param resourceType
     * @return
     */
    public List<FollowupResource> loadFollowupResources(int resourceType, int solutionLibraryStatus)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // Both filters are bound as strings built from the ints. The columns have INTEGER
                // affinity, so SQLite converts the text before comparing and "2" still matches a
                // stored 2.
                cursor = db.query(TABLE_RESOURCES, new String[]{"Id ", "ResourceName", "Source", "Link", "Introduction", "UseCondition", "SolutionLibraryStatus", "DiseaseName", "ResourceType"}, "UserId=? AND ResourceType=? AND SolutionLibraryStatus=?", new String[]{userId, String.valueOf(resourceType), String.valueOf(solutionLibraryStatus)}, null, null, null);
                return FollowupResource.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupResource>();
        }

    }

    public List<FollowupResource> searchPatientEducation(String resourceName)
    {
        synchronized (object) {
            // Wraps the term in % so it matches anywhere in ResourceName or DiseaseName. Any % or
            // _ typed by the user also acts as a wildcard. Example: "肝" becomes "%肝%".
            String keys = "%" + resourceName + "%";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                String userId = UserSystemUtil.getCurrentUserId();
                // The type 2 and library status 1 are fixed here, while loadFollowupResources
                // takes them as arguments.
                cursor = db.query(TABLE_RESOURCES, new String[]{"Id ", "ResourceName", "Source", "Link", "Introduction", "UseCondition", "SolutionLibraryStatus", "DiseaseName", "ResourceType"}, "UserId=? AND ResourceType=? AND SolutionLibraryStatus=? AND (ResourceName Like ? OR DiseaseName Like ?)", new String[]{userId, String.valueOf(2), String.valueOf(1), keys, keys}, null, null, null);
                return FollowupResource.toList(cursor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<FollowupResource>();
        }
    }


    /**
     * 保存资源信息
     *
     * @param resources
     */
    public void insertFollowupResource(List<FollowupResource> resources)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                db.beginTransaction();
                for (FollowupResource resource : resources) {
                    // CONFLICT_IGNORE skips a row instead of failing the transaction when a
                    // constraint is broken. The table's only constraint is NOT NULL on Id, so rows
                    // without an Id are dropped and repeated Ids are stored again.
                    db.insertWithOnConflict(TABLE_RESOURCES, null, resource.asContentValues(), SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除资源信息
     *
     * @param resourceType
     */
    public void removeFollowResourceByResourceType(int resourceType, int SolutionLibraryStatus)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Removes one type and library-status group for the current user, using the same
                // filter that loadFollowupResources reads with.
                db.delete(TABLE_RESOURCES, "UserId=? AND ResourceType=? AND SolutionLibraryStatus=?", new String[]{UserSystemUtil.getCurrentUserId(), String.valueOf(resourceType), String.valueOf(SolutionLibraryStatus)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 删除资源信息
     *
     * @param id
     */
    public void removeFollowResourceById(int id)
    {

        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Deletes one resource by its numeric id within the current user's rows.
                db.delete(TABLE_RESOURCES, "UserId=? AND Id=?", new String[]{UserSystemUtil.getCurrentUserId(), String.valueOf(id)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * 更新患者宣教
     * @param resource
     */
    public void updatePatientEducation(FollowupResource resource)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // Introduction is left unchanged. ResourceType takes the resource's content type,
                // and SolutionLibraryStatus takes its status.
                cv.put("ResourceName", resource.getResourceName());
                cv.put("Source", resource.getSource());
                cv.put("ResourceType", resource.getContentType());
                cv.put("Link", resource.getLink());
                cv.put("UseCondition", resource.getUseCondition());
                cv.put("SolutionLibraryStatus",resource.getStatus());
                cv.put("DiseaseName",resource.getDiseaseName());
                db.update(TABLE_RESOURCES, cv, "UserId=? AND Id=?", new String[]{UserSystemUtil.getCurrentUserId(), String.valueOf(resource.getId())});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 获取所有常用语
     */
    public ArrayList<QuickReplyItem> loadAllSpeedyReply()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                final String userId = UserSystemUtil.getCurrentUserId();
                // Sorted by OrderNum, with ties broken by the CreateTime text.
                cursor = db.query(TABLE_SPEEDY_REPLY,
                                  new String[]{"Id","UID","UserId","Content","Title","CreateTime","OrderNum","Status"},
                                  "UserId=?",
                                  new String[]{userId}, null, null, "OrderNum ASC,CreateTime ASC");
                return QuickReplyItem.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return new ArrayList<>();
        }
    }

    /**
     * 批量保存常用语
     * @param quickReplyItems
     */
    public void insertSpeedyReply(List<QuickReplyItem> quickReplyItems)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                db.beginTransaction();
                for (QuickReplyItem item : quickReplyItems) {
                    // speedy_reply has no unique key, so storing a list that is already present
                    // doubles it. clearSpeedyReply removes the current user's rows.
                    db.insert(TABLE_SPEEDY_REPLY, null, item.asContentValues());

                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * 按照常用语的Title搜索
     * @param Title
     * @return
     */

    public ArrayList<QuickReplyItem>  searchSpeedyReplyByTitle(String  Title)
    {
        // The title is wrapped in % so it matches anywhere, and the pattern is built before the
        // lock is taken.
        final String title = "%" + Title + "%";

        synchronized (FollowupDao.object) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.getReadableDatabase();
                // Selects every column and filters on Title alone.
                cursor = db.rawQuery(" SELECT * FROM speedy_reply where Title like ? ", new String[]{title});

                return QuickReplyItem.toList(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }

            return new ArrayList<>();
        }
    }

    public void  clearSpeedyReply()
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();

                // Removes all of the current user's quick replies.
                db.delete(TABLE_SPEEDY_REPLY, "UserId=?", new String[]{UserSystemUtil.getCurrentUserId()});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    public void removeQuickReplyById(int id)
    {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = this.getWritableDatabase();
                // Deletes one quick reply by numeric id within the current user's rows.
                db.delete(TABLE_SPEEDY_REPLY, "UserId = ? AND Id = ?", new String[]{UserSystemUtil.getCurrentUserId() ,String.valueOf(id)});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }


    /**
     * Runs once for a new file and builds the full current schema directly, so no upgrade script
     * runs on a fresh file.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        List<String> sqls = new ArrayList<String>();
        // patients.Id is the only UNIQUE column in the schema. That constraint is what makes
        // replace overwrite an existing Id and makes insert skip one.
        sqls.add(createTable(TABLE_PATIENTS, columns(

                                 "Id TEXT NOT NULL UNIQUE",
                                 "PatientName TEXT",
                                 "CreateTime TEXT",
                                 "HeadImgURL TEXT",
                                 "UserId TEXT",
                                 "ValidateStatus TEXT",  //建档状态
                                 "MedicalRecordUID TEXT", //建档UID
                                 "SolutionInfo TEXT",
                                 "RecyclingInfo TEXT",
                                 "RegisterType INT",
                                 "PatientFormCount INT",
                                 "OptionName TEXT",
                                 "LastMessage TEXT",
                                 "Clicked INT",
                                 "NoReadMsgCount INT"

                             )));

        // Id is TEXT here, so the message queries cast it to INTEGER to sort and page by number.
        sqls.add(createTable(TABLE_MESSAGES, columns(
                                 "PatientId TEXT NOT NULL",
                                 "HasSolution INT",
                                 "MedicalRecordUid TEXT", //病历Uid
                                 "CodeStatus TEXT",   // 验证码
                                 "Reason TEXT",
                                 "MemberCount INT",
                                 "Id TEXT",      // 消息ID
                                 "CreateTime TEXT", //消息时间
                                 "FromSource TEXT",
                                 "FromUser INT",
                                 "FromUserName TEXT",
                                 "FromUserType TEXT",
                                 "HashId INT",
                                 "Status TEXT",
                                 "ToUser TEXT",
                                 "ToUserName TEXT",
                                 "ToUserType TEXT",
                                 "WeChartMsgId INT",
                                 "HeadUrl TEXT",
                                 "UserId TEXT",
                                 "Content TEXT",
                                 "IsImage INT",  // 是否属于 图片 type == image
                                 "SolutionUid TEXT",
                                 "BaseDateType TEXT",
                                 "BaseDate TEXT"
                             )));

        // SolutionUID carries no unique constraint, so rows are matched, updated and deleted by
        // value and repeats can exist.
        sqls.add(createTable(TABLE_SOLUTIONS, columns(
                                 "UserId TEXT",
                                 "Solutions TEXT",
                                 "Items TEXT",
                                 "Name TEXT",
                                 "PatientsCount TEXT",
                                 "Remark TEXT",
                                 "SolutionUID TEXT",
                                 "TemplateURL TEXT",
                                 "SolutionType INT",
                                 "IsDefault INT",
                                 "BaseDateType TEXT",
                                 "IsSelectDateType TEXT"
                             )));

        // Contacts link to patients only through PatientId. No foreign key exists, so orphan rows
        // are removed by clearFamilyList.
        sqls.add(createTable(FAMILY_MEMBER, columns(
                                 "UserId TEXT NOT NULL",
                                 "PatientId TEXT NOT NULL",
                                 "PatientName TEXT",
                                 "RelationShip TEXT",
                                 "Mobile TEXT",
                                 "HeadImgURL TEXT",
                                 "ID INT",
                                 "solutionInfo TEXT"
                             )));
        sqls.add(createTable(GROUP_NOTIFICATION, columns(
                                 "UID TEXT NOT NULL",
                                 "MyID INT NOT NULL",
                                 "Patients TEXT NOT NULL",
                                 "Content TEXT",
                                 "CreateTime TEXT",
                                 "SelectAll INT",
                                 "TimeLength TEXT"
                             )));

        // Resource Id is NOT NULL but not unique, which is why insertFollowupResource's ignore
        // mode drops only rows with a null Id.
        sqls.add(createTable(TABLE_RESOURCES, columns(
                                 "Id INT NOT NULL",
                                 "ResourceName TEXT",
                                 "Source TEXT",
                                 "Link TEXT",
                                 "Introduction TEXT",
                                 "UseCondition INT",
                                 "SolutionLibraryStatus INT",
                                 "DiseaseName TEXT",
                                 "UserId INT",
                                 "ResourceType INT"
                             )));

        sqls.add(createTable(TABLE_SPEEDY_REPLY, columns(
                                 "Id INT NOT NULL",
                                 "UID TEXT",
                                 "UserId TEXT",
                                 "Content TEXT",
                                 "CreateTime TEXT",
                                 "OrderNum INT",
                                 "Status INT",
                                 "Title TEXT"
                             )));

        // All creates share one transaction. If a statement throws, the catch prints it and
        // endTransaction runs without the success mark.
        db.beginTransaction();

        try {
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }


    }

    private List<String> columns(String... columns)
    {
        return Arrays.asList(columns);
    }

    /**
     * Example: createTable("t", columns("a TEXT", "b INT")) gives CREATE TABLE IF NOT EXISTS t (a
     * TEXT, b INT). IF NOT EXISTS leaves an existing table untouched, so upgrade scripts that
     * create tables do not fail when the table is already there.
     */
    private String createTable(String tableName, List<String> columns)
    {
        return String.format("CREATE TABLE IF NOT EXISTS %s (%s)",
                             tableName,
                             Joiner.on(", ").join(columns));
    }

    /**
     * Replays one script list for each version above oldVersion. Example: upgrading from 15 to 18
     * runs the lists for 16, 17 and 18, in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        String addSolutionsBaseDateType = "ALTER TABLE messages Add column SolutionUid text default null";
        String addBaseDateType = "ALTER TABLE messages Add column BaseDateType text default null";
        String addDateSubSolution = "ALTER TABLE messages Add column BaseDate text default null";

        String addItems = "ALTER TABLE solutions Add column Items text default null";
        String addName = "ALTER TABLE solutions Add column Name text default null";
        String addPatientsCount = "ALTER TABLE solutions Add column PatientsCount text default null";
        String addRemark = "ALTER TABLE solutions Add column Remark text default null";
        String addSolutionUID = "ALTER TABLE solutions Add column SolutionUID text default null";
        String addTemplateURL = "ALTER TABLE solutions Add column TemplateURL text default null";
        String addSolutionType = "ALTER TABLE solutions Add column SolutionType text default null";
        String addSolutionTypeForSolution = "ALTER TABLE solutions Add column SolutionType text default null";
        String addValidateStatus = "ALTER TABLE patients Add column ValidateStatus text default null";
        String addMedicalRecordUIDForPatient = "ALTER TABLE patients Add column MedicalRecordUID text default null";
        String addSolutionInfoForContact = "ALTER TABLE family_member Add column solutionInfo text default null";

        String addSolutionInfo = "ALTER TABLE patients Add column SolutionInfo TEXT default null";
        String addRecyclingInfo = "ALTER TABLE patients Add column RecyclingInfo TEXT default null";
        String addRegisterType = "ALTER TABLE patients Add column RegisterType INT default 0";
        String addPatientFormCount = "ALTER TABLE patients Add column PatientFormCount INT default 0";
        String addFamilyMemberHeadImgURL = "ALTER TABLE family_member Add column HeadImgURL TEXT default null";
        String addFamilyMemberID = "ALTER TABLE family_member Add column ID INT default null";
        String addCreateTime = "ALTER TABLE patients Add column CreateTime TEXT default null";
        String addIsDefault = "ALTER TABLE solutions Add column IsDefault INT default 0" ;
        String addSolutionBaseDateType = "ALTER TABLE solutions Add column BaseDateType TEXT default null" ;
        String addIsSelectDateType  = "ALTER TABLE solutions Add column IsSelectDateType TEXT default null" ;

        String addPatientOption = "ALTER TABLE patients Add column OptionName TEXT default null" ;

        String addLastMessage = "ALTER TABLE patients Add column LastMessage TEXT default null" ;
        // Rows upgraded here start with Clicked -1, NoReadMsgCount 0, RegisterType 0 and
        // PatientFormCount 0. A fresh onCreate table gives those columns no default, so they stay
        // NULL unless a value is written.
        String addClicked = "ALTER TABLE patients Add column Clicked INT default -1" ;
        String addNoReadMsgCount = "ALTER TABLE patients Add column NoReadMsgCount INT default 0" ;
        // A unique index cannot be built while two patient rows share an Id. In that case the
        // statement fails, the failure is printed, and the database still passes version 17
        // without the index. Column names are case-insensitive in SQLite, so "id" here is the Id
        // column.
        String addPatientUniqueId = "CREATE UNIQUE INDEX unique_index_uid ON patients (id)" ;

        // The version 2 solutions table starts with two columns. The scripts for versions 3, 5, 12
        // and later add the rest, reaching the shape that onCreate builds.
        String createSolutions = createTable(TABLE_SOLUTIONS, columns("UserId TEXT",
                                                                      "Solutions TEXT"));
        // family_member starts with five columns here. The scripts for versions 6, 10 and 18 add
        // solutionInfo, HeadImgURL and ID.
        String createFamilyMember = createTable(FAMILY_MEMBER, columns(
                                                   "UserId TEXT NOT NULL",
                                                   "PatientId TEXT NOT NULL",
                                                   "PatientName TEXT",
                                                   "RelationShip TEXT",
                                                   "Mobile TEXT"
                                               ));
        String createTableResource = createTable(TABLE_RESOURCES, columns(
                "Id INT NOT NULL",
                "ResourceName TEXT",
                "Source TEXT",
                "Link TEXT",
                "Introduction TEXT",
                "UseCondition INT",
                "SolutionLibraryStatus INT",
                "DiseaseName TEXT",
                "UserId INT",
                "ResourceType INT"
        ));
        final String createPatientsGroupNotificationTable = createTable(GROUP_NOTIFICATION, columns(
                "UID TEXT NOT NULL",
                "MyID INT NOT NULL",
                "Patients TEXT NOT NULL",
                "Content TEXT",
                "CreateTime TEXT",
                "SelectAll INT",
                "TimeLength TEXT"
        ));

        final String  createSpeedyReplyTable = createTable(TABLE_SPEEDY_REPLY, columns(
                "Id INT NOT NULL",
                "UID TEXT",
                "UserId TEXT",
                "Content TEXT",
                "CreateTime TEXT",
                "OrderNum INT",
                "Status INT",
                "Title TEXT"
        ));


        // The map is rebuilt on every onUpgrade call, so it always matches the statements defined
        // just above.
        versionAndScripts = new SparseArray<List<String>>();
        versionAndScripts.put(2, Arrays.asList(addSolutionsBaseDateType, addBaseDateType, addDateSubSolution, createSolutions));
        versionAndScripts.put(3, Arrays.asList(addItems, addName, addPatientsCount, addRemark, addSolutionUID, addTemplateURL));
        versionAndScripts.put(4, Arrays.asList(addValidateStatus, createFamilyMember));
        versionAndScripts.put(5, Arrays.asList(addSolutionTypeForSolution));
        versionAndScripts.put(6, Arrays.asList(addSolutionInfoForContact));
        versionAndScripts.put(7, Arrays.asList(addSolutionType));
        versionAndScripts.put(8, Arrays.asList(addMedicalRecordUIDForPatient, createPatientsGroupNotificationTable));
        versionAndScripts.put(9, Arrays.asList(createTableResource));
        versionAndScripts.put(10, Arrays.asList(addSolutionInfo, addRecyclingInfo, addRegisterType, addPatientFormCount, addFamilyMemberHeadImgURL));
        versionAndScripts.put(11, Arrays.asList(addCreateTime));
        versionAndScripts.put(12, Arrays.asList(addIsDefault, addSolutionBaseDateType, addIsSelectDateType));
        versionAndScripts.put(13, Arrays.asList(addPatientOption));
        versionAndScripts.put(14, Arrays.asList(createSpeedyReplyTable));

        versionAndScripts.put(15, Arrays.asList(addLastMessage , addClicked));

        versionAndScripts.put(16, Arrays.asList(addNoReadMsgCount));

        versionAndScripts.put(17, Arrays.asList(addPatientUniqueId));

        versionAndScripts.put(18, Arrays.asList(addFamilyMemberID));



        // 依次执行每个版本的升级脚本
        while (oldVersion < newVersion) {
            // The counter is incremented before scripts run, so the scripts for the stored version
            // itself are never replayed, and each version from oldVersion + 1 to newVersion runs
            // once.
            oldVersion++;
            execSQLForVersion(db, oldVersion);
        }
    }

    private void execSQLForVersion(SQLiteDatabase db, int version)
    {
        // A version with no entry, such as 1, is skipped.
        boolean exists = versionAndScripts.indexOfKey(version) >= 0;

        if (!exists) {
            return;
        }

        for (String sql : versionAndScripts.get(version)) {

            // Each statement runs on its own, and a failure is printed and passed over. One
            // failing statement, such as adding a column that already exists, does not stop the
            // later statements or the version change.
            try {
                db.execSQL(sql);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public List<FollowupPatient> loadPatientsByRecordUIDs(ArrayList<String> patientUids)
    {

        synchronized (object) {

            List<FollowupPatient> patients = new ArrayList<>();

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {

                db = getReadableDatabase();

                String userId = UserSystemUtil.getCurrentUserId();

                // 分批查询，避免超出 SQLite 参数个数上限
                List<List<String>> uidsList = splitList(patientUids, 800);

                for (List<String> uids : uidsList) {

                    // makePlaceholders receives the chunk size, so its markers match the bound uid
                    // array. The user id, by contrast, is written into the selection text as a
                    // quoted literal.
                    if (uids.size() > 0) {

                        String[] ids = uids.toArray(new String[uids.size()]);
                        cursor = db.query(TABLE_PATIENTS,
                                          new String[]{"Id", "PatientName", "HeadImgURL", "CreateTime", "ValidateStatus", "MedicalRecordUID", "OptionName", "LastMessage", "Clicked", "NoReadMsgCount"},
                                          " UserId= '" + userId + "'AND MedicalRecordUID in (" + DatabaseUtil.makePlaceholders(ids.length) + ")",
                                          ids, null, null, "CreateTime desc");

                        // Each chunk's cursor is closed right after mapping, leaving only the last
                        // one for the finally block. Rows are ordered by CreateTime within a chunk
                        // but not across chunks. Example: 1700 uids run three queries of 800, 800
                        // and 100 values.
                        patients.addAll(FollowupPatient.toList(cursor));
                        DatabaseUtil.closeCursorQuietly(cursor);

                    }

                }

                return patients;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }

            // A failure in any chunk discards the chunks already read and returns a new empty
            // list.
            return new ArrayList<>();

        }

    }


    public int getPatientsCount()
    {
        synchronized (object) {

            int count = 0;

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {

                db = this.getReadableDatabase();

                String userId = UserSystemUtil.getCurrentUserId();

                // Counts the current user's patients that have a MedicalRecordUID, the same rows
                // loadNormalPatients returns. The result is 0 on failure.
                count = (int) DatabaseUtils.queryNumEntries(db, TABLE_PATIENTS, "UserId=? AND MedicalRecordUID is not null", new String[]{userId});

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
            }

            return count;

        }
    }


    /**
     * Returns one count per inner list, in the same order. An empty list counts 0, and any other
     * list sums the counts of its 800-value chunks. Example: [[a, b], []] gives [rows matching a
     * or b, 0]. A uid repeated in different chunks of one list is counted once per chunk.
     */
    public ArrayList<Integer> getPatientsTagCounts(List<List<String>> patientUidsList)
    {

        // The list is built outside the lock. If a query throws, the counts gathered so far are
        // returned and the remaining lists get no entry.
        ArrayList<Integer> tagCounts = new ArrayList<>();

        synchronized (object) {

            SQLiteDatabase db = null;

            try {

                db = getReadableDatabase();

                String userId = UserSystemUtil.getCurrentUserId();

                for (List<String> uids : patientUidsList) {

                    if (uids.isEmpty()) {
                        tagCounts.add(0);
                        continue;
                    }

                    int result = 0;

                    List<List<String>> uidsList = splitList(uids, 800);

                    for (List<String> ids : uidsList) {

                        String[] sId = ids.toArray(new String[ids.size()]);
                        result += (int) DatabaseUtils.queryNumEntries(db, TABLE_PATIENTS, " UserId= " + "'" + userId + "'" + "AND MedicalRecordUID in (" + DatabaseUtil.makePlaceholders(sId.length) + ")", sId);

                    }

                    tagCounts.add(result);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

        return tagCounts;

    }


}
