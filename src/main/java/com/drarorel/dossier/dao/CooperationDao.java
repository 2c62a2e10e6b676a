/*
 * Stores and removes rows of the cooperation_relationship table through one shared instance, whose
 * helper is the application-wide DossierBaseHelper. Each write method locks on that helper and
 * opens a writable database. It runs its SQL, prints any exception instead of throwing it, and
 * closes the database in finally. A bulk insert runs inside one transaction. Deletion removes
 * either every row or only the rows that match the given record uids and holder user id.
 */
package com.drarorel.dossier.dao;

import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.CooperationRelationship;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

/**
 * 协作关系操作类
 */
public class CooperationDao {
    /** 当前dao */
    private static CooperationDao instance;
    /** 数据库操作类 */
    private DossierBaseHelper dossierBaseHelper;
    /** 当前dao操作的表名 */
    private static String TABLE_NAME = "cooperation_relationship";

    /**
     * Returns the shared instance, building a new one on the first call or after closeDao has
     * cleared it.
     */
    public static CooperationDao getInstance() {
        if (instance == null) {
            instance = new CooperationDao();
        }
        return instance;
    }

    /**
     * Only drops the static reference; the helper is not closed here, and callers still holding
     * the old instance can keep using it.
     */
    public static void closeDao() {
        instance = null;
    }

    public CooperationDao() {
        dossierBaseHelper = DossierBaseHelper
                .getDossierBaseHelper(XSLApplicationLike.getInstance());
    }

    /**
     * 插入协作关系
     *
     * @param relationships 要插入表当中的协作关系集合
     */
    public void insertCooperationRelationships(
            ArrayList<CooperationRelationship> relationships) {
        // Locking on the shared helper object serialises this method with the other methods of
        // this class that lock the same object.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // The six placeholders are bound in column order from the six getters passed
                // below.
                String sql = "insert into " + TABLE_NAME + "(MedicalRecordUid,HolderUserId,ShareUserId,Status,ServerCreateTime,ServerUpdateTime) values (?,?,?,?,?,?)";
                // One transaction for all rows: if any execSQL throws, setTransactionSuccessful is
                // skipped and endTransaction rolls back the rows already inserted.
                database.beginTransaction();
                // An empty list commits an empty transaction and inserts nothing.
                for (int i = 0; i < relationships.size(); i++) {
                    CooperationRelationship relationship = relationships.get(i);
                    database.execSQL(sql, new String[]{
                            relationship.getMedicalRecordUid(),
                            relationship.getHolderUserId(),
                            relationship.getShareUserId(),
                            relationship.getStatus(),
                            relationship.getServerCreateTime(),
                            relationship.getServerUpdateTime()
                    });
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The inTransaction check covers the case where getWritableDatabase threw, leaving
                // database null, or beginTransaction never ran.
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    /**
     * 删除表中所有数据
     */
    public void clearData() {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // With no where clause, every row of the table is removed.
                database.execSQL("delete from " + TABLE_NAME);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }

    /**
     * 删除单个协作关系
     * @param uid 病历唯一标识
     * @param userId 用户唯一标识
     */
    public void deleteRelationship(final String uid, String userId) {
        // Wraps the single uid in a one-element list, so the list overload builds an in-clause
        // with one placeholder plus the holder id.
        deleteRelationship(new ArrayList<String>() {
            {
                add(uid);
            }
        }, userId);
    }

    /**
     * 删除指定病历的协作关系(一个或多个病历)
     *
     * @param recordUids 病历uid集合
     * @param userId 持有者用户id
     */
    public void deleteRelationship(ArrayList<String> recordUids, String userId) {
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // 病历uid占位符之后追加持有者id参数
                ArrayList<String> args = new ArrayList<String>(recordUids);
                // The holder id must come last because its placeholder follows the in-list. For
                // example, uids [u1,u2] give args [u1,u2,userId] for "in (?,?) and HolderUserId =
                // ?", so makePlaceholders must yield one placeholder per uid.
                args.add(userId);
                database.execSQL("delete from " + TABLE_NAME
                                + " where MedicalRecordUid  in (" + DatabaseUtil.makePlaceholders(recordUids.size()) + ")"
                                + " and HolderUserId = ?"
                        , args.toArray(new String[args.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
            }
        }
    }
}
