/*
 * Keeps share links in the ShareUser table of dossier.db, each row tying a share id and an owner
 * id (MyId) to an active or a passive user id. Writers insert one link or drop all links of an
 * owner; readers test whether an active or passive user is linked to a share, or fetch the active
 * id or the list of passive ids. Every method holds the lock on the DBNAME string, the same
 * interned object that ShareMedicalrecordDao locks, and opens and closes the database itself.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.ShareUser;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ShareUserDao {

	private final String TAG = "ShareUserDao";

	private DossierBaseHelper dossierBaseHelper;

	private static String DBNAME = "dossier.db";

	public ShareUserDao(Context context, String name, int version) {
		// The helper is built on DBNAME at version 1, whatever name and version are passed.
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME,
				1);
	}
	
	public ShareUserDao(Context context) {
		this(context, DBNAME, 1);
	}

	/**
	 * 插入共享用户
	 * 
	 */
	
	public synchronized void insertShareUserg(ShareUser shareUser, String MyId) {
		// The lock on this DAO instance is taken first and then the DBNAME lock, so calls on this
		// object and calls across both DAOs are serialized.
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into ShareUser(ShareUID,ActiveUserID,PassiveUserID,MyId) values(?,?,?,?)";
			// Order must match the column list: ShareUID, ActiveUserID, PassiveUserID, then MyId.
			Object[] obj = { shareUser.getShareUID(),
					shareUser.getActiveUserID(), shareUser.getPassiveUserID(),
					MyId };
			try {
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql, obj);
				} else {
					SQLiteInstrumentation.execSQL(db, sql, obj);
				}
			} finally {
				// Runs even when the insert throws, so database and helper are released on both
				// paths.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 作品是否存在ActiveUserID
	 * 
	 */
	public boolean isFavorOpusIDExistActiveUserID(String ShareUID,
			String myID, String ActiveUserID) {
		synchronized (DBNAME) {
		// This check runs under the DBNAME lock. It returns true when at least one row matches
		// all three ids. On SQLException it logs and returns false.
		Cursor c = null;
		boolean result = false;
		try {

			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Order matches the placeholders: share id, owner id, active user id; MyID in the
			// query is the MyId column, because SQLite column names ignore case.
			String[] obj = { ShareUID, myID,ActiveUserID };
			if (!(db instanceof SQLiteDatabase)) {
				c = db.rawQuery(
						"SELECT id FROM ShareUser where ShareUID = ? and MyID=? and ActiveUserID=?", obj);
			} else {
				c = SQLiteInstrumentation.rawQuery(db, "SELECT id FROM ShareUser where ShareUID = ? and MyID=? and ActiveUserID=?", obj);
			}
			
			// Selecting only id is enough for an existence test; duplicate links still give true.
			if (c.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
			c.close();
			db.close();
		} catch (SQLException e) {
			Log.e(TAG, "", e);
		} finally {
			// The cursor is closed here as well, which releases it when an SQLException is thrown
			// after rawQuery returns.
			if (c != null) {
				c.close();
			}
		}
		return result;
		}
	}
	/**
	 * 作品是否存在PassiveUserID
	 * 
	 */
	public boolean isFavorOpusIDExistPassiveUserID(String ShareUID,
			String myID, String PassiveUserID) {
		synchronized (DBNAME) {
		Cursor c = null;
		boolean result = false;
		try {

			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Same test as the active-user check, but matching the PassiveUserID column.
			String[] obj = { ShareUID, myID, PassiveUserID};
			if (!(db instanceof SQLiteDatabase)) {
				c = db.rawQuery(
						"SELECT id FROM ShareUser where ShareUID = ? and MyID=? and PassiveUserID=?", obj);
			} else {
				c = SQLiteInstrumentation.rawQuery(db, "SELECT id FROM ShareUser where ShareUID = ? and MyID=? and PassiveUserID=?", obj);
			}
			
			if (c.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
			c.close();
			db.close();
		} catch (SQLException e) {
			Log.e(TAG, "", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
		}
	}
	
	/**
	 * 根据共享UID ，找到ActiveUserID
	 * @param ShareUID
	 * 	共享UID
	 * @return ActiveUserID
	 */
	public String findShareUserforActiveUserID(String ShareUID, String MyId) {

		// Stays null when no row matches.
		String ActiveUserID = null;
		synchronized (DBNAME) {
		SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// The NOT NULL filter skips links that have no active user, so the result is either an
			// active id or null.
			String sql = "SELECT ActiveUserID FROM ShareUser where ShareUID = ? and MyId = ? and ActiveUserID is NOT NULL";
			String[] args = { String.valueOf(ShareUID), String.valueOf(MyId) };
			Cursor cur;
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery(sql, args);
			} else {
				cur = SQLiteInstrumentation.rawQuery(db, sql, args);
			}
		
			// With several matches the last row read wins; for example, rows with "a" and then "b"
			// return "b".
			while (cur.moveToNext()) {
				ActiveUserID = cur.getString(cur.getColumnIndex("ActiveUserID"));
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
		}
		return ActiveUserID;
	}
	
	/**
	 * 根据共享UID ，找到PassiveUserID
	 * @param ShareUID
	 * 	共享UID
	 * @return 共享用户列表
	 */
	public ArrayList<ShareUser> findAllShareUserforPassiveUserID(String ShareUID, String MyId) {
		synchronized (DBNAME) {
			// An empty list, not null, is returned when no row matches.
			ArrayList<ShareUser> shareUsers = new ArrayList<ShareUser>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "SELECT PassiveUserID FROM ShareUser where ShareUID = ? and MyId = ? and PassiveUserID is NOT NULL";
			String[] args = { String.valueOf(ShareUID), String.valueOf(MyId) };
			ShareUser shareUser;
			Cursor cur;
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery(sql, args);
			} else {
				cur = SQLiteInstrumentation.rawQuery(db, sql, args);
			}
				
			while (cur.moveToNext()) {
				// Only PassiveUserID is set on each ShareUser; because null passive ids are
				// filtered out by the query, links with "a" and null yield a list of one.
				shareUser = new ShareUser();
				shareUser.setPassiveUserID(cur.getString(cur.getColumnIndex("PassiveUserID")));
				shareUsers.add(shareUser);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return shareUsers;
		}
	}
	
	/**
	 * 删除所有的共享用户
	 */
	public synchronized void deleteAllShareUser(String MyId) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Deletes every link of this owner; afterwards only the database is closed, and the
			// helper stays open.
			String sql = "delete from ShareUser where MyId = ?";
			Object[] obj = { MyId };
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql, obj);
			} else {
				SQLiteInstrumentation.execSQL(db, sql, obj);
			}
			db.close();
		}
	}

}
