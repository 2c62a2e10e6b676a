/*
 * Stores push messages in one SQLite table and keeps a TabStatus flag on each row.
 * insertPushMessage saves a message with TabStatus "0", and loadPushMessages returns only rows
 * still at "0". updateTabStatus moves rows to "1" for the message types that getMsgType groups
 * under a tab code. One shared instance comes from getInstance, and every database method locks
 * the helper, opens and closes its own handle, and prints any exception instead of passing it on.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecordPushMessage;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

/**
 * Function:消息中心数据库工具类
 */
public class PushMessageDao
{
    private static final String TABLE_NAME = DossierBaseHelper.TABLE_PUSH_MESSAGE;

    private DossierBaseHelper dossierBaseHelper;

    /**
     * Volatile so a thread reading it outside the lock in getInstance sees a fully built object;
     * closeDao sets it back to null.
     */
    private static volatile PushMessageDao INSTANCE;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner one stops two threads that both passed the outer test from each building an instance.
     */
    public static PushMessageDao getInstance()
    {
        if (INSTANCE == null)
        {
            synchronized (PushMessageDao.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = new PushMessageDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only drops the shared reference. The next getInstance call builds a new DAO, while callers
     * still holding the old one keep using it.
     */
    public static void closeDao()
    {
        INSTANCE = null;
    }

    public PushMessageDao()
    {
        // The helper object fetched here is also the lock that every database method below
        // synchronizes on.
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(XSLApplicationLike.getInstance());
    }

    /**
     * insert
     *
     * @param medicalRecordPushMessage
     */
    public void insertPushMessage(MedicalRecordPushMessage medicalRecordPushMessage)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = medicalRecordPushMessage.asContentValues();
                // Every new message starts with TabStatus "0", replacing any value the message put
                // there, and this is the state loadPushMessages selects.
                values.put("TabStatus", "0");
                db.insert(TABLE_NAME, null, values);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs on success and failure alike, so the handle is closed even when the insert
                // throws.
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }
    }

    /**
     * Function:获取所有TabStatus为0的pushmessage
     */
    public ArrayList<MedicalRecordPushMessage> loadPushMessages()
    {
        synchronized (dossierBaseHelper)
        {
            // Created up front so that an exception during the query still returns an empty list
            // rather than null.
            ArrayList<MedicalRecordPushMessage> messages = new ArrayList<MedicalRecordPushMessage>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();
                c = db.query(
                        TABLE_NAME,
                        new String[]{
                                "Title",
                                "Description",
                                "MsgType",
                                "Uid",
                                "MsgSubType",
                                "TabStatus"
                        },
                        "TabStatus = ?",
                        new String[]{
                                "0"
                        }, null, null, null);
                messages = MedicalRecordPushMessage.toPushMessageList(c);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(c);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return messages;
        }

    }

    /**
     * 更新状态
     */
    public void updateTabStatus(int tabCode)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            // Resolved before the try block. For example, tab code 1001 gives "('2','1')", which
            // makes the statement "update <table> set TabStatus = '1' where MsgType in ('2','1')".
            String msgType = getMsgType(tabCode);
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // The IN list goes into the SQL text through String.format instead of being bound
                // with ?, so its contents come only from getMsgType.
                db.execSQL(String.format("update " + TABLE_NAME + " set TabStatus = '1' where MsgType in %s", msgType));

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * delete
     *
     * @param msgType
     */
    public void deletePushMessage(String msgType)
    {
        synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                // Removes every row with exactly this MsgType, whatever its TabStatus.
                db.delete(TABLE_NAME, "MsgType = ?", new String[]{msgType});
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeDatabaseQuietly(db);
            }
        }

    }

    /**
     * load
     */

    public ArrayList<MedicalRecordPushMessage> loadPushMessageByMsgType(String MsgType)
    {
        synchronized (dossierBaseHelper)
        {
            ArrayList<MedicalRecordPushMessage> messages = new ArrayList<MedicalRecordPushMessage>();
            SQLiteDatabase db = null;
            Cursor c = null;
            try
            {
                db = dossierBaseHelper.getReadableDatabase();

                // Unlike loadPushMessages, this selects all columns and does not filter on
                // TabStatus.
                c = db.rawQuery("select * from " + TABLE_NAME + " where MsgType = ? ", new String[]{MsgType});
                messages = MedicalRecordPushMessage.toPushMessageList(c);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(c);
                DatabaseUtil.closeDatabaseQuietly(db);
            }
            return messages;
        }
    }

    /**
     * 转化 消息格式
     */
    private String getMsgType(int tabCode)
    {
        // Any tab code other than 1000, 1001 and 1002 returns this empty string.
        String msgType = "";
        switch (tabCode)
        {
            // Each case yields a parenthesised list of quoted types, ready to follow IN in
            // updateTabStatus.
            case 1001:
                msgType = "('2','1')";
                break;
            case 1002:
                msgType = "('4')";

                break;
            case 1000:
                msgType = "('5','6','7')";
                break;
        }
        return msgType;
    }
}
