/*
 * Keeps a per-owner phonebook of names and mobile numbers in the UserPhonebookStore table. It
 * offers a full list, a first-twenty list, a substring search and an exact-mobile lookup, plus a
 * presence check against the Friends table. Each method opens the database through the helper,
 * runs one statement, copies any rows into model objects and closes the database. The whole call
 * holds the lock on the DBNAME string, so it cannot interleave with other code that locks on the
 * same "dossier.db" literal.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.model.UserPhonebookStore;

import java.util.ArrayList;

public class UserPhonebookStoreDao {
	
    /**
     * Log tag used when isFavorOpusIDExist catches a database error.
     */
    private final String TAG = UserPhonebookStoreDao.class.getSimpleName();
    
	private DossierBaseHelper dossierBaseHelper;
	private static String DBNAME = "dossier.db";

	
	/**
	 * name and version are ignored; the helper always gets DBNAME and version 1.
	 */
	public UserPhonebookStoreDao(Context context, String name, int version) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}
	
	public UserPhonebookStoreDao(Context context) {
		this(context, DBNAME, 1);
	}
	
	public void insertUserPhonebookStore(UserPhonebookStore userPhonebookStore) {
		synchronized(DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into UserPhonebookStore(MyID,UserName,Mobile,Status) values(?,?,?,?)";
			db.execSQL(sql, new Object[]{userPhonebookStore.getMyID(),userPhonebookStore.getUserName(),userPhonebookStore.getMobile(),userPhonebookStore.getStatus()});
			db.close();
			dossierBaseHelper.close();
		}
	}
	
	public void deleteAllUserPhonebookStore(String MyId) {
		synchronized(DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "delete from UserPhonebookStore where MyId = ?";
			db.execSQL(sql, new Object[]{MyId});
			db.close();
		}
	}
	
	public ArrayList<UserPhonebookStore> findAllUserPhonebookStore(String myID) {
		synchronized(DBNAME) {
			ArrayList<UserPhonebookStore> userPhonebookStores = new ArrayList<UserPhonebookStore>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "SELECT * FROM UserPhonebookStore where MyID=?";
			// String.valueOf maps a null myID to the text "null", which matches only rows whose
			// MyID holds that text.
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(myID)});
			while (cur.moveToNext()) {
				// Only id, Mobile and UserName are filled in; Status and MyID are not read from
				// the row.
				UserPhonebookStore userPhonebookStore = new UserPhonebookStore();
				userPhonebookStore.setId(cur.getInt(cur.getColumnIndex("id")));
				userPhonebookStore.setMobile(cur.getString(cur.getColumnIndex("Mobile")));
				userPhonebookStore.setUserName(cur.getString(cur.getColumnIndex("UserName")));
				userPhonebookStores.add(userPhonebookStore);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return userPhonebookStores;
		}
	}
	
	public ArrayList<UserPhonebookStore> findAllUserPhonebookStore_Top20(String myID) {
		synchronized(DBNAME) {
			ArrayList<UserPhonebookStore> userPhonebookStores = new ArrayList<UserPhonebookStore>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// There is no ORDER BY, so which twenty rows come back is left to SQLite.
			String sql = "SELECT * FROM UserPhonebookStore where MyID=? LIMIT 20";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(myID)});
			while (cur.moveToNext()) {
				UserPhonebookStore userPhonebookStore = new UserPhonebookStore();
				userPhonebookStore.setId(cur.getInt(cur.getColumnIndex("id")));
				userPhonebookStore.setMobile(cur.getString(cur.getColumnIndex("Mobile")));
				userPhonebookStore.setUserName(cur.getString(cur.getColumnIndex("UserName")));
				userPhonebookStores.add(userPhonebookStore);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return userPhonebookStores;
		}
	}
	
	public ArrayList<UserPhonebookStore> findUserPhonebookStore(String str,String myID) {
		synchronized(DBNAME) {
			ArrayList<UserPhonebookStore> userPhonebookStores = new ArrayList<UserPhonebookStore>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "SELECT * FROM UserPhonebookStore where (Mobile like ? or UserName like ?) and MyID=?";
			// The term is wrapped in % for a substring match on either column, so "138" matches
			// the mobile "13812345678". An empty term gives "%%", which matches every non-null
			// value. Any % or _ in the term also acts as a wildcard, and SQLite LIKE ignores case
			// for ASCII letters.
			String pattern = "%" + str + "%";
			Cursor cur = db.rawQuery(sql, new String[]{pattern, pattern, String.valueOf(myID)});
			while (cur.moveToNext()) {
				UserPhonebookStore userPhonebookStore = new UserPhonebookStore();
				userPhonebookStore.setId(cur.getInt(cur.getColumnIndex("id")));
				userPhonebookStore.setMobile(cur.getString(cur.getColumnIndex("Mobile")));
				userPhonebookStore.setUserName(cur.getString(cur.getColumnIndex("UserName")));
				userPhonebookStores.add(userPhonebookStore);
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return userPhonebookStores;
		}
	}
	
	public String findMobile(String Mobile,String myID) {
		synchronized(DBNAME) {
			String id = null;
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// SQLite column names are case-insensitive, so myID here is the MyID column.
			String sql = "SELECT id FROM UserPhonebookStore where Mobile=? and myID =?";
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(Mobile), String.valueOf(myID)});
			// If several rows share the mobile, the id of the last row read is kept; with no match
			// the method returns null.
			while (cur.moveToNext()) {
				id = cur.getString(cur.getColumnIndex("id"));
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return id;
		}
	}
	 public boolean isFavorOpusIDExist(String UserID,String myID) {
	        synchronized(DBNAME) {
	        Cursor nameCursor = null;
	        boolean exist = false;
	        try {
	            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
	            // Reads the Friends table, not the phonebook table, and reports true when at least
	            // one row pairs UserID with the owner myID.
	            String sql = "SELECT id FROM Friends where UserID = ? and MyID=?";
	            nameCursor = db.rawQuery(sql, new String[] {UserID,myID});
	            if (nameCursor.getCount() > 0) {
	                exist = true;
	            } else {
	                exist = false;
	            }
	            nameCursor.close();
	            db.close();
	        } catch (SQLException ex) {
	            Log.e(TAG, "", ex);
	        } finally {
	            if (nameCursor != null) {
	                nameCursor.close();
	            }
	        }
	        return exist;
	        }
	    }


}
