package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.BuddyMessage;
import com.drarorel.dossier.util.DatabaseUtil;

public class BuddyMessageDao {

    /**
     * Shared with the other DAOs through getDossierBaseHelper; both methods lock on this object so
     * their opens and closes do not interleave.
     */
    private DossierBaseHelper dossierBaseHelper;

    private static volatile BuddyMessageDao INSTANCE;
    private static String TABLE_NAME = "BuddyMessage";

    /**
     * The next getInstance call builds a new instance and fetches the helper again.
     */
    public static void closeDao(){
         INSTANCE = null;
    }

    private static String DB_NAME = "dossier.db";

    public static BuddyMessageDao getInstance() {
        if (INSTANCE == null) {
            synchronized (BuddyMessageDao.class) {
                if ( INSTANCE == null ) {
                    INSTANCE = new BuddyMessageDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public BuddyMessageDao(Context context) {
        dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }
    /**
     * 插入buddyMessage到数据库中
     * @param record
     */
    public void insertBuddyMessage(BuddyMessage record,String myId) {
        // isFavorOpusIDExist also locks this helper; Java locks are reentrant, so the nested call
        // does not block.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase database = null;
            // A record whose BuddyMessageUID is already stored is skipped, so repeated inserts of
            // one message keep a single row.
            if (!isFavorOpusIDExist(record.getBuddyMessageUID())){
                try {
                    database = dossierBaseHelper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("BuddyMessageUID", record.getBuddyMessageUID());
                    contentValues.put("Message", record.getMessage());
                    contentValues.put("ActiveUserID", record.getActiveUserID());
                    contentValues.put("MyId", myId);
                    database.insert(TABLE_NAME, null, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseUtil.closeDatabaseQuietly(database);
                    // The helper is closed after every call; the next getWritableDatabase opens it
                    // again.
                    DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                }
            }
        }
    }

    /**
     * Returns true when at least one row has this BuddyMessageUID. It also returns false when the
     * query throws, so an insert then goes ahead.
     */
    public boolean isFavorOpusIDExist(String opusDoctorUID) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        synchronized (dossierBaseHelper) {
            try {
                boolean isExisted = false;
                database = dossierBaseHelper.getWritableDatabase();
                cursor = database.query(TABLE_NAME, new String[]{"id"}, "BuddyMessageUID = ?",
                        new String[]{opusDoctorUID}, null, null, null);
                if (cursor.getCount() > 0) {
                    isExisted = true;
                }

                return isExisted;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return false;
        }
    }

}
