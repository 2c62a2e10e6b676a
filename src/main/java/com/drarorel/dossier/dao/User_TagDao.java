/*
 * Keeps a user's personal tags in the user_tag table, with rows holding an id, a user id, a tag
 * name and a number that sets their order. One shared instance, built lazily from the application
 * context, holds the database helper. Every method locks on that helper, opens a writable
 * database, runs one statement and closes cursor, database and helper in finally, so each call
 * opens the database afresh. Errors are printed and swallowed, and the caller gets an empty list,
 * null or false instead.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.User_Tag;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;

import java.util.ArrayList;

public class User_TagDao{
	
	/**
	 * Volatile, so a thread that reads a non-null value in the unlocked first check also sees the
	 * fully built object.
	 */
	private static volatile User_TagDao instance = null;
	private DossierBaseHelper dossierBaseHelper = null;
	public User_TagDao(Context context){
		this.dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context.getApplicationContext());
	}
	/**
	 * Double-checked: the lock is taken only while no instance exists, and the second check stops
	 * two threads that both saw null from each building one.
	 */
	public static User_TagDao getInstance(){
		if(null == instance){
			synchronized (MedicalRecordDao.class) {
				if(null == instance){
					instance = new User_TagDao(XSLApplicationLike.getInstance());
				}
			}
		}
		return instance;
	}
	/**
	 * Drops the shared reference only; the next getInstance builds a new DAO.
	 */
	public static void closeDao(){
		instance = null;
	}
	/**
	 * 插入数据
	 */
	public void insertUser_Tage(User_Tag bean) {
		synchronized (dossierBaseHelper) {
			// The check runs under the same helper lock, which Java lets this thread take again,
			// so no other call on this DAO can add the same user and tag pair between the check
			// and the insert. If the check itself fails it returns false, and the insert is still
			// tried.
			boolean flag = isFavorOpusIDExist(bean.getTagname(),bean.getUserid());
			if (flag==false){
				SQLiteDatabase db = null;
				try {
					db = dossierBaseHelper.getWritableDatabase();
					db.execSQL("insert into user_tag(number,userid,tagname) values(?,?,?)",new Object[] {bean.getNumber(),bean.getUserid(),bean.getTagname()});
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					DatabaseUtil.closeDatabaseQuietly(db);
					DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
				}
			}
		}
	}
	/**
	 * 获得用户个人标签
	 */
	public ArrayList<User_Tag> findAll(String userid) {
		synchronized (dossierBaseHelper) {
			ArrayList<User_Tag> user_TagList = new ArrayList<User_Tag>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Highest number first; only tagname is read, so each returned tag has no id or
				// number set.
				String sql = "SELECT "+" tagname"+" FROM user_tag "
				+ "where userid=? ORDER BY number desc";
				cursor = db.rawQuery(sql, new String[] { userid });
				while (cursor.moveToNext()) {
					User_Tag user_Tag = new User_Tag();
					String field_TagName = cursor.getString(cursor.getColumnIndex("tagname"));
					// Blank names are dropped, e.g. rows "a", " ", "b" with numbers 3, 2, 1 give a
					// list of "a" and "b".
					if(StringUtils.isBlank(field_TagName)){
						continue;
					}
					user_Tag.setTagname(field_TagName);
					user_TagList.add(user_Tag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return user_TagList;
		}
	}
	/**
	 * 清除用户的所有个人标签
	 */
	public void clearDataByUserId(String userid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase database = null;
			try {
				database = dossierBaseHelper.getWritableDatabase();
				String sql = "delete FROM user_tag where userid=?";
				// Removes every tag of this user in one statement, whatever its number.
				database.execSQL(sql, new Object[] { userid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	/**
	 * 通过tag获取用户个人标签
	 */
	public ArrayList<User_Tag>  findTagnameBytag(String userID,String tag) {
		synchronized (this.dossierBaseHelper) {
			// The tag is a prefix, matched as insertUser_Tage stored it (quotes too), and any % or _
			// in it still act as LIKE wildcards.
			ArrayList<User_Tag> user_TagList = new ArrayList<User_Tag>();
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = this.dossierBaseHelper.getWritableDatabase();
				final String sql = "SELECT tagname FROM user_tag where userid=? and tagname like ? ORDER BY number desc";
				// Unlike findAll, blank tag names are not filtered here.
				cursor = database.rawQuery(sql, new String[] { userID, tag + "%" });
				while (cursor.moveToNext()) {
					User_Tag user_Tag = new User_Tag();
					String tagname = cursor.getString(cursor.getColumnIndex("tagname"));
					user_Tag.setTagname(tagname);
					user_TagList.add(user_Tag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(database);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return user_TagList;
		}
	}
	/**
	 * 查找个人标签的id和索引
	 */
	public User_Tag findIdorNumber(String tag,String userid) {
		synchronized (this.dossierBaseHelper) {
			// The tag is matched as insertUser_Tage stored it, quotes too.
			User_Tag user_Tag = null;
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try {
				database = this.dossierBaseHelper.getWritableDatabase();
				final String sql = "SELECT id,number FROM user_tag where userid=? and tagname = ?";
				cursor = database.rawQuery(sql, new String[] { userid, tag });
				// Each row overwrites the last, so with several matches the last row read wins,
				// and with none the result stays null.
				while (cursor.moveToNext()) {
					user_Tag = new User_Tag();
					user_Tag.setId(cursor.getString(cursor.getColumnIndex("id")));
					user_Tag.setNumber(cursor.getString(cursor.getColumnIndex("number")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(database);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return user_Tag;
		}
	}
	
	/**
	 * 更新索引
	 */
	public void updateNumber(String id,String userID,String number) {
		synchronized (this.dossierBaseHelper) {
			SQLiteDatabase database = null;
			try {
				database = this.dossierBaseHelper.getWritableDatabase();
				// Both user id and id must match, so an id belonging to another user changes no
				// row.
				String sql = "update user_tag set number=? WHERE userid=? and id = ?";
				database.execSQL(sql, new Object[] { number, userID, id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(database);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 查询标签名对应的个人标签是否存在
	 */
	 public boolean isFavorOpusIDExist(String tag,String userid) {
		synchronized (this.dossierBaseHelper) {
			boolean ret = false;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = this.dossierBaseHelper.getWritableDatabase();
				String sql = "SELECT tagname FROM user_tag where userid=? and tagname = ? ";
				cursor = db.rawQuery(sql, new String[] { userid, tag });
				// Any matching row, even one of several duplicates, counts as present.
				final int count = cursor.getCount();
				if (count > 0) {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return ret;
		}
	}
}
