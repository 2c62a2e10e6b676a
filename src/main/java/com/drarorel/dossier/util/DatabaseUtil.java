package com.drarorel.dossier.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Small helpers of the DAOs: closing quietly, reading columns by name, building values. */
public class DatabaseUtil {

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeDatabaseQuietly(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeHelperQuietly(SQLiteOpenHelper helper) {
        if (helper != null) {
            try {
                helper.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor, SQLiteDatabase db, SQLiteOpenHelper helper) {
        closeCursorQuietly(cursor);
        closeDatabaseQuietly(db);
        closeHelperQuietly(helper);
    }

    /** The column's text, or null where the cursor has no such column. */
    public static String stringValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /** The column's number, or 0 where the cursor has no such column. */
    public static int intValue(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    /** Key/value pairs in turn: ("editstatus", "0", "updatetime", time ...). */
    public static ContentValues getContentValues(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    /** "?,?,?" for an IN clause of the given size. */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }
}
