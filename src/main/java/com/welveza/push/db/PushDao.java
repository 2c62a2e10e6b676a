/*
 * Stores push messages in a local SQLite table through one process-wide helper instance.
 * insertPushMessage adds a row built by PushMessage.asContentValues. loadPushMessages reads every
 * stored Title, Description and Content and then deletes all rows, so each message is returned
 * once. Both methods lock on the class object and close the database at the end, so one call
 * cannot close the database while the other is using it.
 */
package com.welveza.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welveza.push.model.PushMessage;

import java.util.ArrayList;

public class PushDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "push.db";
    private static final int DB_VERSION = 1;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PushDao instance = null;

    public static String TABLE_PUSH_MESSAGE = "push_message";
    private String CREATE_TABLE_PUSH_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_MESSAGE + "(Id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "Title TEXT DEFAULT NULL"
            + ",Description TEXT DEFAULT NULL"
            + ",Content TEXT DEFAULT NULL"
            + ");";

    public static PushDao getInstance(Context context) {
        if (instance == null) {
            synchronized (PushDao.class) {
                if (instance == null) {
                    // Keeps the application context so the singleton does not hold an Activity
                    // alive.
                    instance = new PushDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private PushDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If execSQL throws, the exception is printed and the transaction ends without being
            // marked successful, so nothing is committed.
            db.beginTransaction();
            db.execSQL(CREATE_TABLE_PUSH_MESSAGE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertPushMessage(PushMessage pushMessage) {
        synchronized (PushDao.class) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            try {
                ContentValues contentValues = pushMessage.asContentValues();
                writableDatabase.insert(TABLE_PUSH_MESSAGE, null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabaseQuietly(writableDatabase);
            }
        }
    }

    public ArrayList<PushMessage> loadPushMessages() {
        synchronized (PushDao.class) {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            ArrayList<PushMessage> pushMessages = new ArrayList<>();
            Cursor cursor = null;
            try {
                // The empty selection matches all rows, and the delete below uses the same empty
                // clause to remove them all. Because the delete runs only after the list is built,
                // a failure while reading leaves the rows in place.
                cursor = readableDatabase.query(TABLE_PUSH_MESSAGE, new String[]{"Title", "Description", "Content"}, "", null, null, null, null);
                pushMessages = PushMessage.toPushMessageList(cursor);
                readableDatabase.delete(TABLE_PUSH_MESSAGE, "", null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorQuietly(cursor);
                closeDatabaseQuietly(readableDatabase);
            }
            return pushMessages;
        }
    }

    private void closeDatabaseQuietly(SQLiteDatabase database) {
        try {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
        } catch (Exception ignore) {
        }
    }

    private void closeCursorQuietly(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ignore) {
        }
    }
}
