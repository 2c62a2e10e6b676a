package com.drarorel.dossier.medicalrecord.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.medicalrecord.config.DBConfig;
import com.drarorel.dossier.medicalrecord.common.FileUtils;

import java.io.File;

/**
 * Puts the shipped system database (departments, diagnoses and keywords, {@link DBConfig#DBNAME_CASES_SYSTEM})
 * in place. It is copied from res/raw/cases_system when the app ships one; otherwise its tables
 * are created empty, so the lookups run and find nothing.
 */
public class DBCopyFromRaw {

    public void readDbFromRaw(Context context) {
        File dbFile = context.getDatabasePath(DBConfig.DBNAME_CASES_SYSTEM);
        dbFile.getParentFile().mkdirs();
        int rawId = context.getResources().getIdentifier("cases_system", "raw", context.getPackageName());
        if (rawId != 0 && FileUtils.write(context.getResources().openRawResource(rawId), dbFile.getPath())) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS mediacalspeciality (id INTEGER PRIMARY KEY, tagname TEXT, ParentID INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Diagnose (id INTEGER PRIMARY KEY, tagName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS Tag (id INTEGER PRIMARY KEY, tagName TEXT)");
        } finally {
            db.close();
        }
    }
}
