/*
 * Looks up diagnosis tags whose name, pinyin or pinyin abbreviation starts with a typed term, and
 * returns their id and tag name. Each call opens the database through the helper, runs one prefix
 * query and closes everything again.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DataBaseHelper;
import com.drarorel.dossier.model.Diagnose;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class DiagnoseDao {

	private DataBaseHelper helper;

	/**
	 * 数据库名字
	 */
	public static String DB_NAME = "cases_system.db";

	/**
	 * Static lock, so queries from every instance of this DAO run one at a time.
	 */
	private static final Object object = new Object();

	public DiagnoseDao(Context ctx) {
		this(ctx, DB_NAME, 1);
	}

	public DiagnoseDao(Context ctx, String bdName, int dbVersion) {
		helper = new DataBaseHelper(ctx, bdName, dbVersion);
	}

	public ArrayList<Diagnose> findTagNameByTagName(String TagName) {
		synchronized (object) {
			// Single quotes are removed because the term is spliced inside quoted SQL literals;
			// "o'b" becomes "ob".
			TagName = TagName.replaceAll("'", "");
			ArrayList<Diagnose> diagnoses = new ArrayList<Diagnose>();
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = helper.getWritableDatabase();
				// Prefix match on any of three columns: the term "gan" matches rows whose tagName,
				// pinyin or pinyinShort begins with "gan".
				String sql = "SELECT id,tagName FROM Diagnose WHERE tagName"
						+ " " + "like" + " " + "'" + TagName + "%'" + " "
						+ "or" + " " + "pinyin" + " " + "like" + " " + "'"
						+ TagName + "%'" + "or pinyinShort like '" + TagName
						+ "%'";
				cur = db.rawQuery(sql, null);
				while (cur.moveToNext()) {
					Diagnose p = new Diagnose();
					p.setTagname(cur.getString(cur.getColumnIndex("tagName")));
					p.setId(cur.getString(cur.getColumnIndex("id")));
					diagnoses.add(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each close is quiet, so all three run; the next call reopens the helper.
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(helper);
				DatabaseUtil.closeCursorQuietly(cur);
			}

			return diagnoses;
		}
	}

}
