/*
 * Reads and writes the medicalrecord_group table of record groups, each row keyed by uid and owned
 * by a userid, through one process-wide instance. Nearly every call locks the shared static
 * helper, opens a database from it, and runs one statement or query. Rows are mapped into
 * MedicalRecord_Group through getMedicalRecord_group, then the cursor, database and helper are
 * handed to DatabaseUtil's close calls in finally. Deletion is usually soft: status '1' marks a
 * live row and '0' a removed one, and most lookups keep only live rows. uploadstatus '1' marks a
 * row as sent, while priority changes and soft deletes reset it to '0' so findAlluploadstatus
 * returns the row again. Most errors are printed and swallowed, so callers get empty lists, null,
 * "" or false instead of exceptions.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

/**
 * 病历分组 表操作
 */
public class MedicalRecord_ManageGroupDao
{

    /**
     * Used by the methods that build SQL by concatenation; the insert, findAll, loadAllTags,
     * findMedicalRecordGroup(String), findAllNotLogin and deleteGroup statements spell the table
     * name out literally, so renaming the table means editing those strings as well.
     */
    private String TABLE_NAME = "medicalrecord_group";
    /**
     * Static, so every instance shares it; it is both the source of database handles and the
     * monitor every method locks on, which serialises all table access across instances. The
     * constructor and closeDao both reassign it.
     */
    private static DossierBaseHelper dossierBaseHelper = null;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MedicalRecord_ManageGroupDao _instance = null;

    /**
     * Builds the single instance lazily from the application object; the second null check inside
     * the class lock keeps two racing threads from each building one.
     */
    public static MedicalRecord_ManageGroupDao getInstance()
    {
        if (_instance == null)
        {
            synchronized (MedicalRecord_ManageGroupDao.class)
            {
                if (_instance == null)
                {
                    _instance = new MedicalRecord_ManageGroupDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return _instance;
    }

    /**
     * Public, so direct construction is possible; each construction overwrites the static helper
     * that all instances share and lock on.
     */
    public MedicalRecord_ManageGroupDao(Context context)
    {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }

    /**
     * Clears both statics; since the methods lock on the helper, the next use should go through
     * getInstance, which builds a new instance and fetches the helper again.
     */
    public static void closeDao()
    {
        _instance = null;
        dossierBaseHelper = null;
    }

    /**
     * Inserts only when the user has no live group (status '1') with the same name; a duplicate
     * name is skipped with no signal to the caller, while a soft-deleted group of that name does
     * not block the insert. The lock taken again inside isFavorOpusIDExist is the same monitor,
     * which Java lets a thread re-enter.
     */
    public void insertMedicalRecord_Group(MedicalRecord_Group group)
    {
        synchronized (dossierBaseHelper)
        {
            // The check opens and closes its own database before this method opens another; when
            // the check fails with an error it answers false, so the insert still runs.
            if (!isFavorOpusIDExist(group.getGroupname(), group.getUserid()))
            {
                SQLiteDatabase database = null;
                try
                {
                    database = dossierBaseHelper.getWritableDatabase();

                    // Eleven placeholders bound in column order from the group's getters; id is
                    // not listed, so the table assigns it.
                    String insertSql = "insert into medicalrecord_group(uid,groupname,userid,createtime,updatetime,priority,uploadstatus,status,QuanPin,JianPin,isDefault) values(?,?,?,?,?,?,?,?,?,?,?)";
                    database.execSQL(insertSql,
                        new Object[]
                            { (group.getUid()), (group.getGroupname()),
                                    (group.getUserid()),
                                    (group.getCreatetime()),
                                    (group.getUpdatetime()),
                                    (group.getPriority()),
                                    (group.getUploadstatus()),
                                    (group.getStatus()),
                                    (group.getQuanPin()),
                                    (group.getJianPin()),
                                    group.getDefault() });
                }
                catch (Exception e)
                {
                    // A failed insert, for example a constraint error, is only printed; the caller
                    // cannot tell whether the row was written.
                    e.printStackTrace();
                }
                finally
                {
                    DatabaseUtil.closeDatabaseQuietly(database);
                    DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                }
            }
        }
    }

    /**
     * 查询未被删除的数据 根据createtime排序
     * 
     * @param userId
     * @return
     */
    public ArrayList<MedicalRecord_Group> findAll(String userId)
    {
        // Live groups of one user, oldest createtime first; on error the list holds whatever rows
        // were mapped before the failure, possibly none.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> reluGroups = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(
                    "SELECT distinct * FROM medicalrecord_group where status ='1' and userid=? ORDER BY createtime ",
                    new String[]
                        { userId });
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group lisreGroup = getMedicalRecord_group(
                        cursor);

                    reluGroups.add(lisreGroup);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return reluGroups;
        }
    }

    /**
     * 加载所有分类标签
     *
     * @param userId
     * @return
     */
    public ArrayList<MedicalRecord_Group> loadAllTags(String userId)
    {
        // Unlike findAll there is no status filter, so soft-deleted groups are included, and there
        // is no ORDER BY. A readable database is enough since it only queries.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> reluGroups = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getReadableDatabase();
                cursor = database.rawQuery(
                    "SELECT * FROM medicalrecord_group where userid=?",
                    new String[]
                        { userId });
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group lisreGroup = getMedicalRecord_group(
                        cursor);
                    // The pinyin values set by getMedicalRecord_group are replaced with
                    // PinYinUtil.getLimitedPinYin of the same columns, so these two fields differ
                    // from what the other lookups return.
                    lisreGroup.setQuanPin(PinYinUtil.getLimitedPinYin(cursor.getString(cursor.getColumnIndex("QuanPin"))));
                    lisreGroup.setJianPin(PinYinUtil.getLimitedPinYin(cursor.getString(cursor.getColumnIndex("JianPin"))));
                    reluGroups.add(lisreGroup);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return reluGroups;
        }
    }

    /**
     * 根据uid 查询未被删除的数据
     * 
     * @param uid
     * @return
     */
    public MedicalRecord_Group findMedicalRecordGroup(String uid)
    {
        // Returns the live group with this uid, or null when none matches; if several live rows
        // share the uid the loop keeps overwriting, so the last row read wins.
        synchronized (dossierBaseHelper)
        {
            MedicalRecord_Group lisreGroup = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(
                    "SELECT * FROM medicalrecord_group where status =1  and uid=?",
                    new String[]
                        { uid });
                while (cursor.moveToNext())
                {
                    lisreGroup = getMedicalRecord_group(cursor);
                }
            }
            catch (Exception e)
            {
                // 查询失败时返回已读到的结果
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return lisreGroup;
        }
    }

    /**
     * 查询 一组分组
     * 
     * @param lstUID
     * @return
     */
    public ArrayList<MedicalRecord_Group> findMedicalRecordGroup(
        ArrayList<String> lstUID)
    {
        // One placeholder per uid comes from DatabaseUtil.makePlaceholders, so three uids give uid
        // in (?,?,?) bound to the three strings. Unknown uids are simply absent from the result,
        // order follows the query rather than the list, and with no status filter deleted groups
        // come back too.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> arrRecords = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.query(TABLE_NAME,
                    null,
                    "uid in ("
                            + DatabaseUtil.makePlaceholders(lstUID.size())
                            + ")",
                    lstUID.toArray(new String[lstUID.size()]),
                    null,
                    null,
                    null);
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group lisreGroup = getMedicalRecord_group(
                        cursor);
                    arrRecords.add(lisreGroup);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return arrRecords;
        }
    }

    /**
     * Copies twelve columns of the cursor's current row into a new group; the caller must already
     * have moved the cursor onto a row, and the query must return all of these columns, as SELECT
     * * does.
     */
    private MedicalRecord_Group getMedicalRecord_group(Cursor cursor)
    {
        MedicalRecord_Group lisreGroup = new MedicalRecord_Group();
        lisreGroup.setId(cursor.getInt(cursor.getColumnIndex("id")));
        lisreGroup.setUid(
            cursor.getString(cursor.getColumnIndex("uid")));
        lisreGroup.setGroupname(cursor.getString(
            cursor.getColumnIndex("groupname")));
        lisreGroup.setUserid(
            cursor.getString(cursor.getColumnIndex("userid")));
        lisreGroup.setPriority(cursor.getString(
            cursor.getColumnIndex("priority")));
        lisreGroup.setCreatetime(cursor.getString(
            cursor.getColumnIndex("createtime")));
        lisreGroup.setUpdatetime(cursor.getString(
            cursor.getColumnIndex("updatetime")));
        lisreGroup.setQuanPin(cursor.getString(
            cursor.getColumnIndex("QuanPin")));
        lisreGroup.setJianPin(cursor.getString(
            cursor.getColumnIndex("JianPin")));
        lisreGroup.setStatus(
            cursor.getString(cursor.getColumnIndex("status")));
        lisreGroup.setUploadstatus(cursor.getString(
            cursor.getColumnIndex("uploadstatus")));
        // Read as an int, matching the isDefault <> 0 tests in hasDefaultGroups and
        // findDefaultTags.
        lisreGroup.setDefault(cursor.getInt(
            cursor.getColumnIndex("isDefault")));
        return lisreGroup;
    }

    /**
     * findGroupName
     * 
     * @param uid
     * @return 分组name
     */
    public String findGroupName(String uid)
    {
        // Name of the live group with this uid; null when no live row matches or the query fails,
        // and the last row read when several match.
        synchronized (dossierBaseHelper)
        {
            String mesStr = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(
                    "SELECT groupname FROM "
                            + TABLE_NAME
                            + " where status='1' and uid=?",
                    new String[]
                        { uid });
                while (cursor.moveToNext())
                {
                    mesStr = cursor.getString(
                        cursor.getColumnIndex("groupname"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return mesStr;
        }
    }

    /**
     * findGroupUid
     * 
     * @param groupname
     * @return 分组UID
     */
    public String findGroupUid(String groupname)
    {
        // The user comes from UserSystemUtil rather than a parameter. When no live group of that
        // name exists the result is "" rather than null, unlike findGroupName, so callers should
        // test for empty.
        synchronized (dossierBaseHelper)
        {
            String mesStr = "";
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();

                cursor = database
                        .rawQuery("SELECT uid FROM "
                                + TABLE_NAME + " where groupname = ? and userid"
                                + " = "
                                + "?" + " and status"
                                + " ='1'",
                            new String[]
                                { groupname,
                                        UserSystemUtil.getCurrentUserId() });
                while (cursor.moveToNext())
                {
                    mesStr = cursor.getString(cursor
                            .getColumnIndex("uid"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return mesStr;
        }
    }

    /** Stores a downloaded group at the given priority. */
    public void insertMedicalRecord_GroupUpdatePriority(MedicalRecord_Group group, String priority)
    {
        // The priority is written onto the caller's object before the insert, so it stays changed
        // even when insertMedicalRecord_Group skips a duplicate name.
        group.setPriority(priority);
        insertMedicalRecord_Group(group);
    }

    /** The user's groups not uploaded yet (uploadstatus other than 1). */
    public ArrayList<MedicalRecord_Group> findAlluploadstatus(String userId)
    {
        // Selects all of the user's rows without a status filter, so soft-deleted groups still
        // waiting to be sent are included; the upload test is done in Java after mapping, oldest
        // createtime first.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> pending = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME
                        + " where userid=? ORDER BY createtime", new String[]
                    { userId });
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group group = getMedicalRecord_group(cursor);
                    // Comparing from the literal side keeps rows whose uploadstatus is null, "0"
                    // or any value other than "1", without a null check.
                    if (!"1".equals(group.getUploadstatus()))
                    {
                        pending.add(group);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return pending;
        }
    }

    /**
     * Has no catch block: an SQL error reaches the caller, after finally has still closed the
     * database and helper. Any uploadstatus value given is written to every row with this uid.
     */
    public void updateMedicalRecord_Groupuploadstatus(String uid, String uploadstatus)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                database.execSQL("update " + TABLE_NAME + " set uploadstatus=? WHERE uid = ?", new String[]
                    { uploadstatus, uid });
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Marks every row with this uid as sent ('1'), which drops it from findAlluploadstatus until a
     * later edit resets the flag.
     */
    public void setGroupUploaded(String uid)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "update " + TABLE_NAME + " set "
                        + "uploadstatus='1'" + " WHERE  "
                        + "uid = ?";
                database.execSQL(sql, new String[]
                    { uid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * When no row has oldUid nothing changes and nothing is reported; errors are printed and
     * swallowed.
     */
    public void updateMedicalRecord_Group(MedicalRecord_Group group, String oldUid,
        String uploadstatus)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                // The row is found by oldUid, and its uid is set to group.getUid(), so this call can
                // change a group's key. uploadstatus comes from the parameter, not from the group.
                // userid and priority are not touched.
                String updateSql = "update " + TABLE_NAME + " set "
                        + "groupname=?,"
                        + "createtime =?,"
                        + "updatetime=?,"
                        + "uploadstatus=?,"
                        + "status =?,"
                        + "uid =?,"
                        + "JianPin =?,"
                        + "QuanPin =?,"
                        + "isDefault=?" + " WHERE "
                        + "uid =?";
                // The array must follow the placeholder order of the SQL: the new uid sits sixth
                // and oldUid last for the WHERE clause, so reordering the SET list without this
                // array would write values into the wrong columns.
                database.execSQL(updateSql,
                    new Object[]
                        { group.getGroupname(), group.getCreatetime(),
                                group.getUpdatetime(),
                                uploadstatus,
                                group.getStatus(),
                                group.getUid(),
                                group.getJianPin(),
                                group.getQuanPin(),
                                group.getDefault(),
                                oldUid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /** 是否存在 */
    public boolean isFavorOpusIDExist(String groupname, String userid)
    {
        // Tests for a live group of this name owned by this user. On an error it logs and answers
        // false, which lets insertMedicalRecord_Group go ahead with its insert.
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            boolean isExit = false;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("SELECT groupname FROM " + TABLE_NAME
                        + " where userid=? and groupname"
                        + " = ? and status='1' ",
                    new String[]
                        { userid, groupname });
                // getCount runs the query and counts the matches; any count above zero means the
                // name is taken.
                if (cursor.getCount() > 0)
                {
                    isExit = true;
                }
            }
            catch (Exception e)
            {
                LogUtil.e("MedicalRecord_ManageGroupDao", "", e);
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return isExit;

        }
    }

    /**
     * True when the record is linked, through medicalrecord_group_relationship rows of the current
     * user, to at least one live group whose isDefault is nonzero.
     */
    public boolean hasDefaultGroups(String medicalRecordUID)
    {
        synchronized (dossierBaseHelper)
        {
            // Read once and bound both as the relationship's UserID and, when logged in, as the
            // group's own userid.
            String currentUserId = UserSystemUtil.getCurrentUserId();
            String sql = "select * from " + TABLE_NAME + " where uid"
                    + " in (select ChartGroupUID from "
                    + "medicalrecord_group_relationship where "
                    + "MedicalRecordUID = ? and UserID = ?) and status"
                    + " = '1' and isDefault <> 0";
            String[] args = new String[]
                { medicalRecordUID, currentUserId };
            // Logged in, the extra userid filter adds a third placeholder, so args is rebuilt to
            // three values, for example {record uid, user id, user id}; the array length must keep
            // matching the placeholder count.
            if (UserSystemUtil.hasUserLogin())
            {
                sql += " and userid = ?";
                args = new String[]
                    { medicalRecordUID, currentUserId, currentUserId };
            }
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(sql, args);
                if (cursor.getCount() > 0)
                {
                    // Returning inside try still runs finally, so the cursor, database and helper
                    // are closed on this path too.
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }

            return false;
        }
    }

    /**
     * 查询病历关联的未被删除的分组
     * 
     * @param medicalRecordUID
     * @return
     */
    public ArrayList<MedicalRecord_Group> findRelatedGroups(
        String medicalRecordUID)
    {
        // Same subquery and login-dependent userid filter as hasDefaultGroups, without the
        // isDefault test; it returns every linked live group instead of a yes or no.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> reluGroups = new ArrayList<>();
            String currentUserId = UserSystemUtil.getCurrentUserId();
            String sql = "select * from " + TABLE_NAME + " where uid"
                    + " in (select ChartGroupUID from "
                    + "medicalrecord_group_relationship where "
                    + "MedicalRecordUID = ? and UserID = ?) and status"
                    + " = '1' ";
            String[] args = new String[]
                { medicalRecordUID, currentUserId };
            if (UserSystemUtil.hasUserLogin())
            {
                sql += " and userid = ?";
                args = new String[]
                    { medicalRecordUID, currentUserId, currentUserId };
            }
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();

                cursor = database.rawQuery(sql, args);
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group lisreGroup = getMedicalRecord_group(
                        cursor);
                    reluGroups.add(lisreGroup);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return reluGroups;
        }
    }

    /**
     * 通过groupname 修改UID，不存在的分组则插入
     * 
     * @param manageGroupList
     */
    public void updateMedicalRecord_GroupByGroupName(ArrayList<MedicalRecord_Group> manageGroupList)
    {
        // All groups are handled in one transaction. A group whose name matches a live row of the
        // current user only replaces that row's uid; any other group is inserted from
        // asContentValues. Example: with "A" already stored and "B" absent, A keeps its other
        // columns but takes the new uid, and B is added as a new row.
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                database.beginTransaction();
                for (int i = 0; i < manageGroupList.size(); i++)
                {
                    MedicalRecord_Group group = manageGroupList.get(i);
                    // findId gets this open database, so its query runs inside the transaction and
                    // it closes only its cursor, leaving the handle open for the rest of the loop.
                    if (findId(database, group.getGroupname()))
                    {
                        ContentValues values = new ContentValues();
                        values.put("uid", group.getUid());
                        String whereClause = "groupname = ? and userid = ? and status = '1'";
                        String[] whereArgs = new String[]
                            { group.getGroupname(), UserSystemUtil.getCurrentUserId() };
                        database.update(TABLE_NAME, values, whereClause,
                            whereArgs);
                    }
                    else
                    {
                        ContentValues values = group.asContentValues();
                        // SQLiteDatabase.insert reports a failed insert by returning -1 rather
                        // than throwing, so such a failure neither stops the loop nor rolls back
                        // the transaction.
                        database.insert(TABLE_NAME, null, values);
                    }
                }
                // Reached only when no step threw; otherwise this is skipped and endTransaction in
                // finally rolls back every update and insert made by this call.
                database.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The checks cover getWritableDatabase or beginTransaction failing, so
                // endTransaction runs only on a transaction that was actually opened.
                if (database != null && database.inTransaction())
                {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 是否需要替换uid
     * 
     * @return true 替换 false 添加到数据库
     */
    public boolean findId(SQLiteDatabase database, String groupname)
    {
        // The caller owns the database and must close it; this method closes only its cursor. id
        // stays -1 when nothing matches or the query fails, so the answer is true only when the
        // last matching live row has an id above zero.
        synchronized (dossierBaseHelper)
        {
            Cursor mcursor = null;
            int id = -1;
            try
            {
                mcursor = database.rawQuery("SELECT id FROM " + TABLE_NAME
                        + " where groupname = ? and userid = ? and status = '1'",
                    new String[]
                        { groupname, UserSystemUtil.getCurrentUserId() });
                while (mcursor.moveToNext())
                {
                    id = mcursor.getInt(
                        mcursor.getColumnIndex("id"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(mcursor);
            }
            if (id <= 0)
            {
                return false;
            }
            return true;
        }
    }

    /**
     * 未登录状态下查询所有标签 根据createtime排序
     *
     * @return
     */
    public ArrayList<MedicalRecord_Group> findAllNotLogin()
    {
        // Live rows stored without a real user, under userid '0' or '-1', oldest first; the query
        // has no placeholders, so null is passed as its arguments.
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> draroRelList = new ArrayList<MedicalRecord_Group>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery(
                    "SELECT * FROM medicalrecord_group where status ='1' and userid in ('0','-1') ORDER BY createtime",
                    null);
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group lisreGroup = getMedicalRecord_group(
                        cursor);

                    draroRelList.add(lisreGroup);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return draroRelList;
        }
    }

    /**
     * @param uid
     */
    public void deleteGroup(String uid)
    {
        // Removes the row outright, unlike updateMedicalRecord_Group_Status which keeps it with
        // status '0'; a row deleted here never shows up in findAlluploadstatus, so the deletion is
        // not queued for upload.
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            String sql = "delete from medicalrecord_group"
                    + " where uid = ?";
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                database.execSQL(sql, new String[]
                    { uid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Deletes every row of that user whatever its status or uploadstatus, including soft-deleted
     * rows not yet sent.
     */
    public void deleteByUser(String usreId)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            String sql = "delete from " + TABLE_NAME + " where userid"
                    + " = ?";
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                database.execSQL(sql, new String[]
                    { usreId });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Current user's groups whose status and isDefault are both not '0'; status <> '0' admits any
     * status other than '0', not only '1'. There is no ORDER BY.
     */
    public ArrayList<MedicalRecord_Group> findDefaultTags()
    {
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecord_Group> list = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.query(TABLE_NAME, null, "status <> ? and "
                        + "isDefault <>? and userid = ?",
                    new String[]
                        { "0", "0", UserSystemUtil.getCurrentUserId() },
                    null,
                    null,
                    null);
                while (cursor.moveToNext())
                {
                    MedicalRecord_Group medicalRecordGroup = getMedicalRecord_group(cursor);
                    list.add(medicalRecordGroup);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return list;
        }
    }

    /**
     * Moves groups stored under userid '-1' to the current user; rows under '0', which
     * findAllNotLogin also reads, are left alone. Throwable is caught, so even errors are only
     * printed.
     */
    public void updateUserId()
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                String sql = "UPDATE " + TABLE_NAME + " set userid"
                        + " = ? WHERE userid ='-1'";
                database.execSQL(sql,
                    new String[]
                        { UserSystemUtil.getCurrentUserId() });
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /** The older name of {@link #findMedicalRecordGroup(String)}. */
    public MedicalRecord_Group findMedicalRecordGroupDao(String uid)
    {
        return findMedicalRecordGroup(uid);
    }

    /** Marks a group deleted (status '0') and due for upload, as the sync reads deletions. */
    public void updateMedicalRecord_Group_Status(String uid)
    {
        // The row stays in the table, so findAll and the other live-only lookups skip it while
        // findAlluploadstatus still returns it.
        execute("update " + TABLE_NAME + " set status='0', uploadstatus='0' WHERE uid = ?", new String[]
            { uid });
    }

    /** Sets a group's place in the user's order. */
    public void updatepriority_for_uid(String uid, String priority)
    {
        // Resetting uploadstatus to '0' puts the group back into the findAlluploadstatus results
        // after a reorder.
        execute("update " + TABLE_NAME + " set priority=?, uploadstatus='0' WHERE uid = ?", new String[]
            { priority, uid });
    }

    /** The highest priority among the user's groups, "0" when the user has none. */
    public String findPriority(String userId)
    {
        // ifnull turns the NULL max of a user with no rows into 0, and an aggregate without GROUP
        // BY yields exactly one row, which getInt reads. Soft-deleted rows count as well. Example:
        // priorities 2 and 7 give "7"; no rows give "0".
        synchronized (dossierBaseHelper)
        {
            String priority = "0";
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.rawQuery("select ifnull(max(priority),0) from " + TABLE_NAME
                        + " where userid = ?", new String[]
                    { userId });
                if (cursor.moveToNext())
                {
                    priority = String.valueOf(cursor.getInt(0));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return priority;
        }
    }

    /**
     * Shared runner for the one-statement updates above; it takes the same lock and close sequence
     * as the other methods and prints and swallows errors, so updatepriority_for_uid and
     * updateMedicalRecord_Group_Status cannot see a failure.
     */
    private void execute(String sql, String[] args)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase database = null;
            try
            {
                database = dossierBaseHelper.getWritableDatabase();
                database.execSQL(sql, args);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
}
