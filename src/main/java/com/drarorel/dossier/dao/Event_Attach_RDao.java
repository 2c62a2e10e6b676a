/*
 * Reads and writes rows of the event_attach_r table, which links a medical record uid and an event
 * uid to an attachment uid, along with a text status. Some methods mark links as removed by
 * setting status '0', and others delete rows outright. Callers take the shared object from
 * getInstance. Every method holds the class-wide lock, opens a writable database from the one
 * helper, runs its SQL, and closes both the database and the helper in finally, so no connection
 * stays open between calls. Failures are caught: most methods only print the stack trace, and the
 * list lookup reports the error and returns null.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.util.DatabaseUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;

/**
 * 与附件有关的dao
 * 
 */
public class Event_Attach_RDao
{
	/**
     * 数据库打开对象
     */
    private DossierBaseHelper dossierBaseHelper;
    
    /**
     * 保持相互排斥的同步锁对象
     */
    private static final Object object = new Object();
    
    /**
     * Event_Attach_RDao对象
     */
    private static volatile Event_Attach_RDao instance = null;
    
    /**
     * 私有构造函数，避免反复创建Event_Attach_RDao对象
     * 
     * @param context Context对象
     */
    public Event_Attach_RDao(Context context)
    {
        // The helper is built once per instance and reused by every method. Each method closes it
        // in finally, and the next getWritableDatabase call opens it again.
        this.dossierBaseHelper = new DossierBaseHelper(context);
    }
    
    /**
     * 返回Event_Attach_RDao的单例对象
     * 
     * @return Event_Attach_RDao的单例对象
     */
    public static Event_Attach_RDao getInstance()
    {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists.
        // The second test inside the lock stops two threads that both saw null from each creating
        // an object. Volatile on the field makes the fully built object visible to other threads.
        if (instance == null)
        {
            synchronized (Event_Attach_RDao.class)
            {
                if (instance == null)
                {
                    // The Context comes from XSLApplicationLike.getInstance(), so callers of
                    // getInstance need not supply one.
                    instance = new Event_Attach_RDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return instance;
    }
    
    /**
     * 向数据库的event_attach_r表中插入数据
     * 
     * @param event_attach_r 要插入的Event_Attach_R对象
     */
    public void insertEvent_Attach_R(Event_Attach_R event_attach_r)
    {
        // The lock is static and shared by all instances, so only one DAO method runs SQL at a
        // time, even across threads. This also keeps one method from closing the shared helper
        // while another is still using it.
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // Values are bound by position in the order medicalrecorduid, eventuid, attachuid,
                // status. The id is left out of the column list, so its value comes from the
                // table's definition.
                String sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status)"
                                + " values(?,?,?,?)";
                db.execSQL(sql, new Object[] { event_attach_r.getMedicalrecorduid(), event_attach_r
                                .getEventuid(), event_attach_r.getAttachuid(), event_attach_r.getStatus() });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Both closes run even when execSQL throws, so a failed insert leaves nothing
                // open.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * 将病例和历程对应的附件关系标记为删除（status置为0）
     * 
     * @param medicalrecorduid 病例uid
     * @param eventuid 历程uid
     */
    public void deletedEAR(String medicalrecorduid, String eventuid)
    {
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // This is a soft delete: rows matching both the record and the event stay in the
                // table with status '0'. If either uid is null, "= ?" compares with NULL and never
                // matches, so no row changes.
                String sql = "update event_attach_r set status='0' WHERE medicalrecorduid = ?"
                                + " and eventuid = ?";
                db.execSQL(sql, new Object[] { medicalrecorduid, eventuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * 删除数据
     * 
     * @param medicalrecorduid 病例uid
     */
    public void deletedEvent_Attach_RTest(String medicalrecorduid)
    {
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // Unlike deletedEAR, this removes every row of the record from the table, across
                // all of its events and attachments.
                String sql = "DELETE FROM event_attach_r WHERE medicalrecorduid = ?";
                db.execSQL(sql, new Object[] { medicalrecorduid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * 通过文件ID,查询文件相关关系
     * 
     * @param attachuid 文件ID
     * @return 附件关系，出错时返回null
     */
    public ArrayList<Event_Attach_R> findEventAttachRelationByAffixUid(String attachuid)
    {
        synchronized (object)
        {
            SQLiteDatabase db = null;
            Cursor cur = null;
            ArrayList<Event_Attach_R> list;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT * FROM event_attach_r where attachuid=?";
                // String.valueOf turns a null attachuid into the four-letter text "null", which is
                // then bound as an ordinary string rather than as SQL NULL.
                cur = db.rawQuery(sql, new String[] { String.valueOf(attachuid) });
                list = new ArrayList<Event_Attach_R>();
                // Each row becomes one Event_Attach_R. No match gives an empty list, so a null
                // return means the query failed, not that nothing was found.
                while (cur.moveToNext())
                {
                    Event_Attach_R ear = new Event_Attach_R();
                    ear.setId(cur.getInt(cur.getColumnIndex("id")));
                    ear.setEventuid(cur.getString(cur.getColumnIndex("eventuid")));
                    ear.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));
                    ear.setAttachuid(cur.getString(cur.getColumnIndex("attachuid")));
                    ear.setStatus(cur.getString(cur.getColumnIndex("status")));
                    list.add(ear);
                }
                
                return list;
            }
            catch (Exception e)
            {
                // Errors are reported through the analytics helper under the key
                // load_relationship, with the full stack trace as text, before returning null.
                MedChartDataAnalyzerHelper.trackPreUpload(
                                "load_relationship",
                                "", Log.getStackTraceString(e));
                return null;
            }
            finally
            {
                // These closes run after the list is fully built, so they do not change what is
                // returned.
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
        }
    }
    
    /**
     * 根据文件id ， 和历程id查询关系id
     * 
     * @param attachuid 文件id
     * @param eventuid 历程id
     * @return 关系id
     */
    public String findId(String attachuid, String eventuid)
    {
        synchronized (object)
        {
            // Starts as null and stays null when no row matches or the query fails, so callers
            // must handle null.
            String id = null;
            SQLiteDatabase db = null;
            Cursor cur = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "SELECT id FROM event_attach_r where attachuid=? and eventuid=?";
                cur = db.rawQuery(sql, new String[] { String.valueOf(attachuid), String.valueOf(eventuid) });
                // If several rows share this attachment and event, each pass overwrites id, so the
                // last row read wins. For example, rows with ids 4 then 9 yield "9". getString
                // returns the integer id as decimal text.
                while (cur.moveToNext())
                {
                    id = cur.getString(cur.getColumnIndex("id"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cur);
            }
            return id;
        }
    }
    
    /**
     * 根据历程ID和附件ID修改关系的状态
     * 
     * @param status 状态
     * @param eventuid 历程ID
     * @param attachuid 附件ID
     */
    public void updateEvent_Attach_R(String status, String eventuid, String attachuid)
    {
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
            	db = dossierBaseHelper.getWritableDatabase();
            	// Sets the given status on the links of one event and attachment pair, across all
            	// records. Passing "0" gives the same soft delete as delEARStatus, but limited to
            	// that one event.
            	String sql = "update event_attach_r set status=? WHERE eventuid=? and attachuid = ?";
            	db.execSQL(sql, new Object[] { status, eventuid, attachuid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }
    
    /**
     * 根据附件ID将附件关系标记为删除
     * 
     * @param uid 附件ID
     */
    public void delEARStatus(String uid)
    {
        synchronized (object)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // Soft-deletes every link of the attachment, whatever record or event it belongs
                // to.
                String sql = "update event_attach_r set status='0' WHERE attachuid = ?";
                db.execSQL(sql, new Object[] { uid });
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    /**
     * 批量添加附件关系
     * @param eas 附件关系
     */
    public void insertEARs(ArrayList<Event_Attach_R> eas) {
        synchronized (object) {
            SQLiteDatabase db = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                String sql = "insert into event_attach_r(medicalrecorduid,eventuid,attachuid,status)"
                                + " values(?,?,?,?)";
    
                // All inserts share one transaction. If, say, the second of three rows throws,
                // setTransactionSuccessful is never reached, and none of the three rows is kept.
                db.beginTransaction();
                // An empty list commits an empty transaction. A null list throws here inside the
                // try, is caught, and the transaction is rolled back.
                for (Event_Attach_R ea : eas) {
                    db.execSQL(sql, new Object[] { ea.getMedicalrecorduid(), ea.getEventuid(), ea.getAttachuid(), ea.getStatus()});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The null check covers a failed getWritableDatabase. endTransaction commits only
                // if setTransactionSuccessful ran, and otherwise rolls back every insert made in
                // this call.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }

    }
    
    /**
     * 删除绑定的附件的关系
     * @param eventUids 要删除的uid
     */
    public void deletedEARByEventIds(ArrayList<String> eventUids){
        synchronized (object){
            SQLiteDatabase db = null;
            try {
               db = dossierBaseHelper.getWritableDatabase();
               
               // delete binds the array by position, so the count given to makePlaceholders must
               // equal the number of uids. With three event uids, both are 3.
               String whereSql = "eventuid in (" + DatabaseUtil.makePlaceholders(eventUids.size()) + ")";
               // These rows are removed outright rather than marked with status '0'.
               db.delete("event_attach_r", whereSql,
                       eventUids.toArray(new String[eventUids.size()]));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                dossierBaseHelper.close();
            }
        }
    }
    

    /** The older name of {@link #delEARStatus(String)}. */
    public void updateEvent_Attach_RStatus(String attachuid)
    {
        // Behaves exactly like delEARStatus, including taking the same lock inside it.
        delEARStatus(attachuid);
    }
}
