/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) test database used by OneAPMTest: a
 * table of users in its own SQLite file.
 */
package com.blueware.agent.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDao extends SQLiteOpenHelper {

    public UserDao(Context context) {
        super(context, "oneapm_test.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, pwd TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long addUser(User user) {
        ContentValues values = new ContentValues();
        values.put("name", user.getName());
        values.put("pwd", user.getPwd());
        return getWritableDatabase().insert("user", null, values);
    }

    public int delete(User user) {
        return getWritableDatabase().delete("user", "name = ?", new String[]{user.getName()});
    }
}
