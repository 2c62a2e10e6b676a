/*
 * Keeps tracking event strings in a local SQLite table so they can be read back in batches and
 * deleted once handled. One lazily created instance serves all callers. cacheTrackEvents inserts
 * rows, getCachedTrackEvents turns up to 100 of the newest rows into Event objects carrying the
 * row Id and Content, and removeTrackEvent deletes rows by those Ids. The three operations lock on
 * the same DB_NAME string, so they run one at a time. Each one closes the database in its finally
 * block, and failures are printed rather than thrown.
 */
package com.welveza.statistics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welveza.statistics.models.Event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackEventDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "events.db";
    /**
     * Created by the first getInstance call, using the Context passed at that time.
     */
    private static TrackEventDao dao;
    private static final int DB_VERSION = 1;
    private static final String TAG = "TrackDao";

    public static String TABLE_EVENTS = "track_events";

    /**
     * Id autoincrements, so rows added later get larger Ids; the DESC sort in getCachedTrackEvents
     * depends on this. Content holds one event string per row.
     */
    private String CREATE_TABLE_EVENTS = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENTS + "(Id " +
            "INTEGER PRIMARY KEY AUTOINCREMENT, " + "Content TEXT DEFAULT NULL);";

    private TrackEventDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Later calls return the first instance and ignore their Context argument.
     */
    public static TrackEventDao getInstance(Context context) {
        if (dao == null) {
            dao = new TrackEventDao(context);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
        // table creation back and the exception is only printed.
        try {
            db.beginTransaction();
            db.execSQL(CREATE_TABLE_EVENTS);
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

    public void cacheTrackEvents(List<String> events) {
        // A null or empty list returns before the database is opened.
        if (events == null || events.size() == 0) {
            return;
        }

        // All three operations lock on this same String object, so inserts, reads and deletes
        // never overlap.
        synchronized (DB_NAME) {
            SQLiteDatabase database = null;
            try {
                database = getWritableDatabase();
                // Every row goes into one transaction. If an exception breaks the loop,
                // closeDatabaseQuietly ends the transaction without it being marked successful, so
                // none of the rows are kept.
                database.beginTransaction();

                for (String event : events) {
                    ContentValues values = new ContentValues();
                    values.put("Content", event);
                    database.insert(TABLE_EVENTS, null, values);
                }

                database.setTransactionSuccessful();
                Log.d(TAG, "Cache event, count: " + events.size());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabaseQuietly(database);
            }
        }
    }

    public List<Event> getCachedTrackEvents() {
        synchronized (DB_NAME) {
            List<Event> events = new ArrayList<>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = getReadableDatabase();
                // Takes the 100 rows with the highest Ids, newest first. With 250 cached rows, the
                // oldest 150 come back only after later batches delete the newer ones.
                String q = "select Id,Content from " + TABLE_EVENTS + " order by Id DESC limit 100 " +
                        "offset 0";

                cursor = database.rawQuery(q, null);

                // Column 0 is Id and column 1 is Content, matching the order of the select list.
                while(cursor.moveToNext()) {
                    Event event = new Event();
                    event.setId(cursor.getInt(0));
                    event.setDetails(cursor.getString(1));

                    events.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeCursorQuietly(cursor);
                closeDatabaseQuietly(database);
            }

            // After an exception, the rows read so far are returned, possibly none; the result is
            // never null.
            return events;
        }
    }

    public void removeTrackEvent(List<Event> events) {
        synchronized (DB_NAME) {
            SQLiteDatabase database = null;
            try {
                database = getWritableDatabase();
                Log.d(TAG, "Remove cached event.");

                // Builds a statement such as "delete from track_events where id in ('3','7')" from
                // the Ids of the given Events.
                String q = "delete from " + TABLE_EVENTS + " where id in (";
                Iterator<Event> iterator = events.iterator();
                while (iterator.hasNext()) {
                    q = q + "'" + iterator.next().getId() + "',";
                }
                // Strips the comma after the last Id. An empty list leaves no comma to strip and
                // produces an empty id list.
                if (q.endsWith(",")) {
                    q = q.substring(0, q.length() - 1);
                }
                q = q + ")";

                database.execSQL(q);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabaseQuietly(database);
            }
        }
    }

    /**
     * An open transaction is ended before close: committed if it was marked successful, rolled
     * back otherwise. Errors here are discarded so cleanup cannot replace the caller's outcome.
     */
    private void closeDatabaseQuietly(SQLiteDatabase database) {
        if (database == null) {
            return;
        }

        try {
            if (database.inTransaction()) {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            //ignored;
        }
    }

    /**
     * Close errors are ignored for the same reason as in closeDatabaseQuietly.
     */
    private void closeCursorQuietly(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        try {
            cursor.close();
        } catch (Exception e) {
            //ignored
        }
    }
}
