/*
 * Reads and writes the link table that ties medical records to tag groups, one row per record and
 * tag with the owning user. A lazily created shared instance wraps one helper, and every method
 * that touches the database locks on that helper, opens a database, runs its statements, then
 * closes the cursor, the database and the helper in a finally block. Failures are printed and
 * swallowed, so callers get null, zero, an empty or partly filled collection, or an unchanged
 * table instead of an exception. updateRelationshipForSyncData builds the same delete-and-reinsert
 * statements as updateRelationship but returns them for a caller to run. handleRepeatTags merges
 * duplicate tags by repointing link rows.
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
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupRelationShipDao {

    /**
     * Table name, concatenated straight into the raw SQL strings below as well as passed to the
     * query helpers.
     */
    private static String TABLE_NAME = "medicalrecord_group_relationship";
    /**
     * Source of every database handle and also the monitor that each database method synchronizes
     * on, so calls through one DAO run one at a time.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed object from
     * another thread.
     */
    private static volatile GroupRelationShipDao instance;

    public GroupRelationShipDao(Context context) {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once an instance exists, and
     * the second check inside the lock stops two threads from both creating one.
     */
    public static GroupRelationShipDao getInstance() {
        if (instance == null) {
            synchronized (GroupRelationShipDao.class) {
                if (instance == null) {
                    instance = new GroupRelationShipDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * 释放单例
     */
    public static void closeDao() {
        // Only drops the shared reference; the next getInstance builds a new DAO, while callers
        // that still hold the old one can keep using it.
        instance = null;
    }

    /**
     * 根据病历UID查询多对多关联表获取标签UID
     */
    public String[] getMedicalRecordGroupUIDs(String medicalRecordUID) {

        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                ArrayList<String> arrayList = new ArrayList<String>();
                // No distinct here, so a tag linked twice to the same record appears twice in the
                // result; a record with no links gives an empty array.
                cursor = db.query(TABLE_NAME, new String[]{"ChartGroupUID"},
                        "MedicalRecordUID = ?", new String[]{medicalRecordUID}, null, null, null);
                while (cursor.moveToNext()) {
                    String chartGroupUID = cursor.getString(cursor.getColumnIndex("ChartGroupUID"));
                    arrayList.add(chartGroupUID);
                }
                // Copies the list into an array of exactly the collected size, in cursor order.
                String[] array = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    array[i] = arrayList.get(i);
                }
                return array;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                // The helper is closed after every call, so each later call reopens the database
                // through getReadableDatabase or getWritableDatabase.
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            // Reached only after an exception, so null means failure while an empty array means no
            // links.
            return null;
        }
    }

    /**
     * 更新多对多关联表
     */
    public void updateRelationship(String medicalRecordUID, String[] array, String userId) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            String tempGroupUID;
            try {
                // Delete and reinsert share one transaction: if anything throws before
                // setTransactionSuccessful, the finally block ends the transaction and the delete
                // is rolled back too. Example: record R linked to A and B, array {B, C} gives rows
                // R-B and R-C.
                db = dossierBaseHelper.getWritableDatabase();
                db.beginTransaction();
                //先根据病历UID删除对应的标签对象
                db.delete(TABLE_NAME, "MedicalRecordUID = ?", new String[]{medicalRecordUID});
                // One ContentValues is reused; all four keys are overwritten on each pass, so
                // every insert sees only the current tag. An empty array leaves the record with no
                // links.
                ContentValues contentValues = new ContentValues();
                for (int i = 0; i < array.length; i++) {
                    tempGroupUID = array[i];
                    contentValues.put("MedicalRecordUID", medicalRecordUID);
                    contentValues.put("ChartGroupUID", tempGroupUID);
                    // ParentGroupUID is always stored as an empty string by both update paths.
                    contentValues.put("ParentGroupUID", "");
                    contentValues.put("UserID", userId);
                    db.insert(TABLE_NAME, null, contentValues);
                }
                db.setTransactionSuccessful();
                // Commits here; the inTransaction check in finally is then false, so
                // endTransaction runs a second time only on the failure path.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Touches no database and takes no lock; it returns n + 1 statements for an array of n tags,
     * with the delete first so a caller running them in order gets the same result as
     * updateRelationship. A null array throws out of this method, since nothing here catches it.
     */
    public List<SqliteCommitEntity> updateRelationshipForSyncData(String medicalRecordUID, String[] array, String userId) {
        // 组装sql语句
        List<SqliteCommitEntity> commitEntityList = new ArrayList<>();
        String tempGroupUID;
        // 先根据病历UID删除对应的标签对象
        String _sql = "delete from " + TABLE_NAME + " where MedicalRecordUID = ?";
        String[] _args = {medicalRecordUID};
        commitEntityList.add(new SqliteCommitEntity(_sql, _args));

        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < array.length; i++) {
            tempGroupUID = array[i];
            contentValues.put("MedicalRecordUID", medicalRecordUID);
            contentValues.put("ChartGroupUID", tempGroupUID);
            contentValues.put("ParentGroupUID", "");
            contentValues.put("UserID", userId);
            // 添加到commit执行体
            commitEntityList.add(SqliteCommitEntity.converInsertSql(TABLE_NAME, contentValues));
        }

        return commitEntityList;

    }

    /**
     * 选中标签去病历表里面对应的病历UID
     *
     * @param arrayList 标签的UID列表
     */
    public ArrayList<String> findMedicalRecordUIDs(ArrayList<String> arrayList, String userId) {
        // Returns the distinct record UIDs linked to any of the given tags for one user; an error
        // leaves the list empty or partly filled.
        ArrayList<String> groups = new ArrayList<String>();
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // 构造组合条件语句
                String chartGroupUIDsSpliceSql = makePlaceholders(arrayList.size());
                db = dossierBaseHelper.getReadableDatabase();
                // n placeholders for the tags plus one for the user, so the bound arguments must
                // number n + 1.
                String sql = "select distinct MedicalRecordUID from " + TABLE_NAME + " where ChartGroupUID in ("
                        + chartGroupUIDsSpliceSql + ") and UserID in (?)";
                String chartGroupUIDsSplice = "";
                // Joins tags and user with commas, then splits them back into an argument array.
                // Example: tags [a, b] and user u give "a,b,u", which splits to {"a", "b", "u"},
                // one value per placeholder.
                for (int i = 0; i < arrayList.size(); i++) {
                    chartGroupUIDsSplice += arrayList.get(i) + ",";
                }
                chartGroupUIDsSplice += userId;

                cursor = db.rawQuery(sql, chartGroupUIDsSplice.split(","));
                while (cursor.moveToNext()) {
                    String chartGroupUID = cursor.getString(cursor
                            .getColumnIndex("MedicalRecordUID"));
                    groups.add(chartGroupUID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return groups;
    }

    /**
     * @return 每个标签下病历的篇数
     */
    public int getMedicalRecordCount(String groupUID) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int count = 0;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                // Counts distinct records with status '1' linked to the group, across all users;
                // zero is returned on error as well as when nothing matches.
                cursor = db.rawQuery("select distinct uid from medicalrecord where "
                        + " status='1' and  uid in (select MedicalRecordUID from " + TABLE_NAME
                        + " where ChartGroupUID = ? )", new String[]{groupUID});
                // getCount is the number of rows in the distinct result, that is, the number of
                // records.
                count = cursor.getCount();
            } catch (Exception e) {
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
     * 根据病历的UID删除多对多关系表里对应的关系
     */
    public void deleteRelationship(String medicalRecordUID) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // A single delete with no explicit transaction; every tag link of the record goes,
                // whatever its user.
                db.delete(TABLE_NAME, "MedicalRecordUID = ?", new String[]{medicalRecordUID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 构造多个"?"组合并用,分割
     */
    String makePlaceholders(int len) {
        // Builds len comma-separated placeholders, e.g. 3 gives "?,?,?"; the capacity 2·len − 1 is
        // exactly that length.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * 删除与病历关联中关于此分组的关联关系
     */
    public void deleteRelationshipByGroupUid(String uid) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Removes the tag from every record and every user.
                db.delete(TABLE_NAME, "ChartGroupUID = ?", new String[]{uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * Returns one count per group in the same order as the input, counting distinct records for
     * the current user; on error the list holds only the counts gathered so far.
     */
    public ArrayList<Integer> getMedicalRecordCounts(ArrayList<MedicalRecord_Group> groups) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<Integer> list = new ArrayList<Integer>();
            try {
                db = dossierBaseHelper.getReadableDatabase();
                db.beginTransaction();
                for (int i = 0, length = groups.size(); i < length; i++) {
                    cursor = db.query(true, TABLE_NAME, new String[]{"MedicalRecordUID"},
                            "UserID = ? and ChartGroupUID = ?", new String[]{UserSystemUtil.getCurrentUserId(), groups.get(i).getUid()}, null, null, null, null);

                    list.add(cursor.getCount());
                    // Closed each pass so only one cursor is open at a time; the finally block
                    // closes the last one again, which the quiet close tolerates.
                    DatabaseUtil.closeCursorQuietly(cursor);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return list;
        }
    }

    /**
     * 处理标签重复的问题
     */
    public void handleRepeatTags() {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            MedicalRecord_Group record_Group;
            Cursor cursor = null;
            Cursor cursor2 = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                // Selects tags owned by userid '-1' whose name is also used by a tag of another
                // user, where the subquery excludes userid '0' and '-1'.
                cursor = db.rawQuery("select groupname,uid from medicalrecord_group where userid = '-1' and "
                        + "groupname in (select groupname from medicalrecord_group where userid not in ('0','-1'))", null);
                ArrayList<MedicalRecord_Group> list = new ArrayList<MedicalRecord_Group>();
                while (cursor.moveToNext()) {
                    record_Group = new MedicalRecord_Group();
                    record_Group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    record_Group.setGroupname(cursor.getString(cursor.getColumnIndex("groupname")));
                    list.add(record_Group);
                }
                DatabaseUtil.closeCursorQuietly(cursor);
                HashMap<String, String> map = new HashMap<String, String>();
                for (MedicalRecord_Group groups : list) {
                    // This lookup excludes only '-1', so a same-named tag with userid '0' can also
                    // be picked as the target.
                    cursor2 = db.rawQuery("select uid from medicalrecord_group where groupname = ? and userid != '-1' ", new String[]{groups.getGroupname()});
                    while (cursor2.moveToNext()) {
                        // For each match the '-1' tag is deleted (later deletes find nothing) and
                        // mapped to the matching UID; with several matches the last row read wins.
                        // Example: X (userid -1, "Work") and Y (userid 7, "Work") give X → Y.
                        db.delete("medicalrecord_group", "uid = ?", new String[]{groups.getUid()});
                        map.put(groups.getUid(), cursor2.getString(cursor2.getColumnIndex("uid")));
                    }
                    DatabaseUtil.closeCursorQuietly(cursor2);
                }
                // Repoints every link row from the removed tag's UID to its replacement; these
                // statements run without a surrounding transaction, so each one takes effect on
                // its own.
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ChartGroupUID", value);
                    db.update(TABLE_NAME, contentValues, "ChartGroupUID = ?", new String[]{key});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }


    /**
     * 根据老的标签UID更新标签的UID
     */
    public void updateChartGroupUID(String oldGroupUID, String newGroupUID) {

        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("ChartGroupUID", newGroupUID);
                //将关联表中老的标签UID替换为新的标签UID
                db.update(TABLE_NAME, contentValues, "ChartGroupUID = ?", new String[]{oldGroupUID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 根据标签信息批量获取数据
     *
     * @param tagList 标签列表
     */
    public List<List<String>> getMediaRecordIdByTags(ArrayList<MedicalRecord_Group> tagList) {

        List<List<String>> resultList = new ArrayList<List<String>>();
        // Read once, so every tag is queried for the same user.
        String userId = UserSystemUtil.getCurrentUserId();

        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getReadableDatabase();

                // Builds one inner list per tag, in tag order; on error the result holds lists
                // only for the tags processed so far.
                for (int i = 0, length = tagList.size(); i < length; i++) {
                    List<String> list = new ArrayList<String>();
                    Cursor cursor = db.query(true, TABLE_NAME, new String[]{"MedicalRecordUID"},
                            "UserID = ? and ChartGroupUID = ?", new String[]{userId, tagList.get(i).getUid()}, null, null, null, null);

                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex("MedicalRecordUID"));
                        list.add(id);
                    }
                    resultList.add(list);
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return resultList;
    }

    /**
     * 根据标签列表信息获取标签下的病历的数目
     *
     * @param tagList 标签列表
     * @return 标签UID和病历数量的映射
     */
    public HashMap<String, Integer> getTagCountMap(ArrayList<MedicalRecord_Group> tagList) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        synchronized (dossierBaseHelper) {
            for (MedicalRecord_Group group : tagList) {
                // Prefilled with zero so every tag has an entry even if its query is never
                // reached; tags with the same UID share one key.
                map.put(group.getUid(), 0);
            }
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getReadableDatabase();
                // The transaction only wraps reads, and endTransaction is reached without
                // setTransactionSuccessful.
                db.beginTransaction();
                for (MedicalRecord_Group group : tagList) {
                    // Same status '1' distinct count as getMedicalRecordCount, not filtered by
                    // user, with the tag UID bound to the single placeholder from getIntersectSql.
                    Cursor cursor = db.rawQuery("select distinct uid "
                            + " from medicalrecord where "
                            + "status='1' and uid in (" + getIntersectSql()
                            + ")", new String[]{group.getUid()});
                    map.put(group.getUid(), cursor.getCount());
                    cursor.close();
                }
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
        return map;
    }

    // 标签UID以参数形式绑定
    private String getIntersectSql() {
        // Produces the subquery selecting record UIDs for one tag, with its single placeholder
        // bound by the caller.
        StringBuilder sb = new StringBuilder();
        String sql = sb.append("select MedicalRecordUID").append(" from ")
                .append(TABLE_NAME).append(" where ChartGroupUID = ?").toString();
        return sql;
    }
}
