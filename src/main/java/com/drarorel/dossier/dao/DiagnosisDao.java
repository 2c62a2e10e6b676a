/*
 * Looks up diagnoses by prefix in the Diagnose table of a separate "cases_system.db" database,
 * opened through DataBaseHelper. A double-checked singleton is built with the application context,
 * and closeDao clears it so that the next getInstance creates a fresh helper. The lookup locks on
 * the helper, matches the text against the tag name and both pinyin columns, and returns the rows
 * it read.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DataBaseHelper;
import com.drarorel.dossier.model.Diagnosis;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class DiagnosisDao {

    private DataBaseHelper dossierBaseHelper;

    /**
     * Volatile, so the double-checked lock in getInstance never exposes a partly built instance to
     * another thread.
     */
    private static volatile DiagnosisDao INSTANCE;
    private static final String TABLE_NAME = "Diagnose";

    private DiagnosisDao(Context context) {
        // The database name and version 1 are fixed here, so the helper is separate from
        // DossierBaseHelper.
        dossierBaseHelper = new DataBaseHelper(context,"cases_system.db",1);
    }

    public static DiagnosisDao getInstance() {
        if (INSTANCE == null) {
            synchronized (DiagnosisDao.class) {
                if ( INSTANCE == null ) {
                    INSTANCE = new DiagnosisDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    public static void closeDao() {
        INSTANCE = null;
    }

    /**
     * 按tagname查询
     *
     * @param name 诊断名称
     * @return 匹配的诊断列表
     */
    public ArrayList<Diagnosis> findTagNameByTagName(String name) {
        synchronized (dossierBaseHelper) {
            // Single quotes are removed before the patterns are built; for example, "ab'c" becomes
            // "abc". A null name throws NullPointerException here, outside the try.
            String n = name.replaceAll("'","");
            ArrayList<Diagnosis> list = new ArrayList<Diagnosis>();
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = dossierBaseHelper.getWritableDatabase();
                // Each column gets the pattern n + "%", so "wei" matches rows whose tagName,
                // pinyin or pinyinShort starts with "wei".
                cursor = database.query(TABLE_NAME,
                        new String[]{"id", "tagName"},
                        "tagName like ? or pinyin like ? or pinyinShort like ?",
                        new String[]{n + "%", n + "%", n + "%"}, null, null, null);
                while (cursor.moveToNext()) {
                    list.add(new Diagnosis(
                            cursor.getString(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("tagName")),
                            false));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(database);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            // Returns whatever rows were read before any exception, or an empty list if the query
            // itself failed.
            return list;
        }
    }
}
