package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DataBaseHelper;
import com.drarorel.dossier.model.Tag;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

/**
 * The keywords of the shipped system database (table Tag of cases_system.db), as the old keyword
 * picker looks them up; the same database and form as DiagnoseDao.
 */
public class TagDao {

	public static String DB_NAME = "cases_system.db";

	private final DataBaseHelper helper;

	public TagDao(Context ctx) {
		helper = new DataBaseHelper(ctx, DB_NAME, 1);
	}

	/** Keywords that start with the term (blank ids are never returned: each has its row id). */
	public ArrayList<Tag> findTagNameByTagName(String tagName) {
		ArrayList<Tag> tags = new ArrayList<Tag>();
		SQLiteDatabase db = null;
		Cursor cur = null;
		try {
			db = helper.getWritableDatabase();
			cur = db.rawQuery("SELECT id,tagName FROM Tag WHERE tagName like ?", new String[] { tagName + "%" });
			while (cur.moveToNext()) {
				Tag tag = new Tag();
				tag.setId(cur.getString(0));
				tag.setTagname(cur.getString(1));
				tags.add(tag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeCursorQuietly(cur);
			DatabaseUtil.closeDatabaseQuietly(db);
			DatabaseUtil.closeHelperQuietly(helper);
		}
		return tags;
	}
}
