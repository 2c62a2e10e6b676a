/*
 * Stores and reads reminder rows in the user_remind table of the local SQLite database dossier.db,
 * reached through a DossierBaseHelper built on the application instance. Every public method takes
 * the same static lock, opens the database, runs one statement, and in its finally block closes
 * the cursor (when there is one), the database and the helper, so calls from different threads or
 * instances run one at a time. Failures are printed and swallowed, so callers get an empty list,
 * null, "0" or no change instead of an exception. The reads find reminders by owning user, by
 * linked item id or by uid. The writes insert, delete, update content and status, and set
 * uploadstatus, which is the flag findModifiedUser_Remind uses to find rows still to upload.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.DateUtil;

import java.util.ArrayList;

public class User_RemindDao {

	private final String TAG = "User_RemindDao";
	/**
	 * Static, so the lock is shared by every instance of this DAO, not just one, and all database
	 * work in this class is serialized.
	 */
	private static final Object object = new Object();
	private static String DB_NAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;

	/**
	 * Binds the helper to the application object rather than a caller's context, with schema
	 * version 1; each DAO instance owns its own helper, which every method closes when it
	 * finishes.
	 */
	public User_RemindDao() {
		dossierBaseHelper = new DossierBaseHelper(XSLApplication.getInstance(),
				DB_NAME, 1);
	}

	/** The older form, with the caller's context (the helper is the application's). */
	public User_RemindDao(Context context) {
		this();
	}

	/**
	 * Builds one MedicalRecordGroup per reminder date for user uid, covering reminders after mTime
	 * whose linked medical record exists with status '1'; returns an empty list if nothing matches
	 * or the query fails.
	 */
	public ArrayList<MedicalRecordGroup> findAlGroup_tag(String uid,
			String mTime) {
		synchronized (object) {
			ArrayList<MedicalRecordGroup> reList = new ArrayList<MedicalRecordGroup>();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// The inner select joins each live reminder (status not '0', non-empty uid) to the
				// medical record whose uid equals its reminditemid. The outer select groups by a
				// leading prefix of the datetime and uses GROUP_CONCAT, which joins with commas by
				// default. For example, two reminders sharing a date prefix give count "2", uid
				// "a,b" and remind_content "x,y" in one row.
				String sql = "select  substr(reminds.remind_datetime,0,11)   as mindtag,count(reminds.remind_uid) as count,GROUP_CONCAT(reminds.m_uid) as uid,GROUP_CONCAT(reminds.remind_content) as remind_content,GROUP_CONCAT(reminds.remind_interval) as remindinterval,GROUP_CONCAT(reminds.remind_datetime) as updatetime from(select re.uid as remind_uid,re.remindcontent as remind_content,re.reminddatetime as remind_datetime,re.remindtimes as remind_times,re.remindinterval as remind_interval,re.createdate as remind_createdate , m.uid as m_uid from user_remind as re , medicalrecord as m where re.status!='0' and m.status ='1' and re.uid!=''  and re.userid=?"
						+ " and  m.uid=re.reminditemid and re.reminddatetime > ?"
						+ " ORDER BY re.reminddatetime DESC ) as reminds GROUP BY substr(reminds.remind_datetime,0,11)";
				cur = db.rawQuery(sql, new String[] { String.valueOf(uid),
						String.valueOf(mTime) });
				// Each row is one date group, so the list holds as many entries as distinct date
				// prefixes.
				while (cur.moveToNext()) {
					MedicalRecordGroup mr = new MedicalRecordGroup();
					{
						String patientnametag = cur.getString(cur
								.getColumnIndex("mindtag"));
						// The date prefix is shown as a today or tomorrow label when DateUtil
						// matches it; any other date is kept as the raw prefix text.
						if (DateUtil.isToday(patientnametag)) {
							patientnametag = "今天";
						} else if (DateUtil.isTomorrow(patientnametag)) {
							patientnametag = "明天";
						}
						mr.setPatientnametag(patientnametag);
						// MedicalRecordGroup fields are reused to carry reminder data: uid holds
						// the comma-joined record uids, diagnosetag the contents, caseCodeType the
						// intervals and updateTime the full datetimes.
						mr.setUid(cur.getString(cur.getColumnIndex("uid")));
						mr.setUpdateTime(cur.getString(cur
								.getColumnIndex("updatetime")));
						mr.setCount(cur.getString(cur.getColumnIndex("count")));
						mr.setDiagnosetag(cur.getString(cur
								.getColumnIndex("remind_content")));
						mr.setCaseCodeType(cur.getString(cur
								.getColumnIndex("remindinterval")));

					}
					reList.add(mr);
				}
			} catch (Exception ex) {
				// Any groups read before the failure stay in reList and are still returned.
				ex.printStackTrace();
			} finally {
				// The helper is closed along with the database, so the next call reopens it
				// through getWritableDatabase.
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return reList;
		}
	}

	/**
	 * deletedUser_Remind(根据关联病例的ID从user_remind中删除记录)
	 * 
	 * param：rmedicaluid
	 **/
	public void deletedUser_Remind(String rmedicaluid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "DELETE FROM user_remind WHERE reminditemid = ?";
				// Removes every reminder linked to the given item, whatever its status; a null id
				// is bound as the text "null" by String.valueOf, so no rows match.
				db.execSQL(sql, new Object[] { String.valueOf(rmedicaluid) });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * insertUser_Remind(根据用户信息向user_remind中插入一条记录)
	 * 
	 * param：user_Remind
	 **/
	public void insertUser_Remind(User_Remind user_Remind) {
		synchronized (object) {

			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// The id column is not supplied and is left to the table, while status and
				// uploadstatus are stored exactly as the caller set them on the object.
				String sql = "insert into user_remind(uid,userid,reminditemid,remindcontent,reminddatetime,remindtimes,remindinterval,createdate,uploadstatus,status) values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(
						sql,
						new Object[] { user_Remind.getUid(),
								user_Remind.getUserid(),
								user_Remind.getReminditemid(),
								user_Remind.getRemindcontent(),
								user_Remind.getReminddatetime(),
								user_Remind.getRemindtimes(),
								user_Remind.getRemindinterval(),
								user_Remind.getCreatedate(),
								user_Remind.getUploadstatus(),
								user_Remind.getStatus() });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

		}
	}

	/**
	 * findAll(根据关联病例的ID检索user_Remind表中状态不为0的记录)
	 * 
	 * param：rid
	 **/
	public ArrayList<User_Remind> findAll(String rid) {
		synchronized (object) {
			ArrayList<User_Remind> listUser_Remind = new ArrayList<User_Remind>();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Here "live" means status is not '0', so any other status value, including
				// null-free values other than '1', is returned; findUserAll below instead requires
				// status exactly '1'.
				String sql = "SELECT * FROM user_remind where status !='0' and reminditemid=? ";
				cur = db.rawQuery(sql, new String[] { String.valueOf(rid) });
				while (cur.moveToNext()) {
					User_Remind user_Remind = new User_Remind();
					user_Remind.setId(cur.getInt(cur.getColumnIndex("id")));
					user_Remind.setUid(cur.getString(cur.getColumnIndex("uid")));
					user_Remind.setUserid(cur.getString(cur
							.getColumnIndex("userid")));
					user_Remind
							.setReminditemid(cur.getString(cur
									.getColumnIndex("reminditemid")));
					user_Remind.setRemindcontent(cur.getString(cur
							.getColumnIndex("remindcontent")));
					user_Remind.setReminddatetime(cur.getString(cur
							.getColumnIndex("reminddatetime")));
					user_Remind.setRemindtimes(cur.getString(cur
							.getColumnIndex("remindtimes")));
					user_Remind.setRemindinterval(cur.getString(cur
							.getColumnIndex("remindinterval")));
					user_Remind.setCreatedate(cur.getString(cur
							.getColumnIndex("createdate")));
					user_Remind.setUploadstatus(cur.getString(cur
							.getColumnIndex("uploadstatus")));
					user_Remind.setStatus(cur.getString(cur
							.getColumnIndex("status")));
					listUser_Remind.add(user_Remind);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

			return listUser_Remind;

		}
	}

	/**
	 * Returns every reminder of the given user whose status is exactly '1', mapped column by
	 * column like findAll; an empty list is returned when none match or the query fails.
	 */
	public ArrayList<User_Remind> findUserAll(String userid) {
		synchronized (object) {
			ArrayList<User_Remind> listUser_Remind = new ArrayList<User_Remind>();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "SELECT * FROM user_remind where status ='1' and userid=? ";
				cur = db.rawQuery(sql, new String[] { String.valueOf(userid) });
				while (cur.moveToNext()) {
					User_Remind user_Remind = new User_Remind();
					user_Remind.setId(cur.getInt(cur.getColumnIndex("id")));
					user_Remind.setUid(cur.getString(cur.getColumnIndex("uid")));
					user_Remind.setUserid(cur.getString(cur
							.getColumnIndex("userid")));
					user_Remind
							.setReminditemid(cur.getString(cur
									.getColumnIndex("reminditemid")));
					user_Remind.setRemindcontent(cur.getString(cur
							.getColumnIndex("remindcontent")));
					user_Remind.setReminddatetime(cur.getString(cur
							.getColumnIndex("reminddatetime")));
					user_Remind.setRemindtimes(cur.getString(cur
							.getColumnIndex("remindtimes")));
					user_Remind.setRemindinterval(cur.getString(cur
							.getColumnIndex("remindinterval")));
					user_Remind.setCreatedate(cur.getString(cur
							.getColumnIndex("createdate")));
					user_Remind.setUploadstatus(cur.getString(cur
							.getColumnIndex("uploadstatus")));
					user_Remind.setStatus(cur.getString(cur
							.getColumnIndex("status")));
					listUser_Remind.add(user_Remind);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

			return listUser_Remind;

		}
	}

	/**
	 * findModifiedUser_Remind(根据关联病例的ID号检索user_Remind表中未上传的记录)
	 * 
	 * param：rid
	 **/
	public ArrayList<User_Remind> findModifiedUser_Remind(String rid) {
		synchronized (object) {
			ArrayList<User_Remind> listUser_Remind = new ArrayList<User_Remind>();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// A row counts as not yet uploaded when uploadstatus is empty, '0' or NULL;
				// updateUser_Remind(status, uid) sets it back to '0', so a status change makes the
				// row show up here again.
				String sql = "SELECT * FROM user_remind where reminditemid=?"
						+ " and (uploadstatus = '' or uploadstatus = '0' or uploadstatus is null)";
				cur = db.rawQuery(sql, new String[] { String.valueOf(rid) });
				while (cur.moveToNext()) {
					User_Remind user_Remind = new User_Remind();
					{
						user_Remind.setId(cur.getInt(cur.getColumnIndex("id")));
						user_Remind.setUid(cur.getString(cur
								.getColumnIndex("uid")));
						user_Remind
								.setUserid(cur.getString(cur
										.getColumnIndex("userid")));
						user_Remind.setReminditemid(cur.getString(cur
								.getColumnIndex("reminditemid")));
						user_Remind.setRemindcontent(cur.getString(cur
								.getColumnIndex("remindcontent")));
						user_Remind.setReminddatetime(cur.getString(cur
								.getColumnIndex("reminddatetime")));
						user_Remind.setRemindtimes(cur.getString(cur
								.getColumnIndex("remindtimes")));
						user_Remind.setRemindinterval(cur.getString(cur
								.getColumnIndex("remindinterval")));
						user_Remind.setCreatedate(cur.getString(cur
								.getColumnIndex("createdate")));
						user_Remind.setUploadstatus(cur.getString(cur
								.getColumnIndex("uploadstatus")));
						user_Remind.setStatus(cur.getString(cur
								.getColumnIndex("status")));
					}
					listUser_Remind.add(user_Remind);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

			return listUser_Remind;
		}
	}

	/**
	 * Returns the reminder with the given uid, or null when no row matches or the query fails.
	 */
	public User_Remind findUser_Remind(String uid) {
		synchronized (object) {
			User_Remind user_Remind = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "SELECT * FROM user_remind where uid=?";
				cur = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				// If several rows shared the uid, each pass replaces the object, so the last row
				// read is the one returned.
				while (cur.moveToNext()) {
					user_Remind = new User_Remind();
					user_Remind.setId(cur.getInt(cur.getColumnIndex("id")));
					user_Remind.setUid(cur.getString(cur.getColumnIndex("uid")));
					user_Remind.setUserid(cur.getString(cur
							.getColumnIndex("userid")));
					user_Remind
							.setReminditemid(cur.getString(cur
									.getColumnIndex("reminditemid")));
					user_Remind.setRemindcontent(cur.getString(cur
							.getColumnIndex("remindcontent")));
					user_Remind.setReminddatetime(cur.getString(cur
							.getColumnIndex("reminddatetime")));
					user_Remind.setRemindtimes(cur.getString(cur
							.getColumnIndex("remindtimes")));
					user_Remind.setRemindinterval(cur.getString(cur
							.getColumnIndex("remindinterval")));
					user_Remind.setCreatedate(cur.getString(cur
							.getColumnIndex("createdate")));
					user_Remind.setUploadstatus(cur.getString(cur
							.getColumnIndex("uploadstatus")));
					user_Remind.setStatus(cur.getString(cur
							.getColumnIndex("status")));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

			return user_Remind;
		}
	}

	/**
	 * findRemindtimes user_Remind 表中该用户的最大提醒次数
	 ***/
	public String findRemindtimes(String uid) {
		synchronized (object) {
			String remindtimes = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// An aggregate with no GROUP BY yields one row even when the user has no
				// reminders; max is then NULL and getString returns null.
				String sql = "SELECT max(remindtimes) as remindtimes FROM user_remind where userid=?";
				cur = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				while (cur.moveToNext()) {

					remindtimes = cur.getString(cur
							.getColumnIndex("remindtimes"));

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}

			// So a user with no reminders, or a failed query, gives "0" rather than null.
			if (remindtimes == null) {
				remindtimes = "0";
			}
			return remindtimes;
		}
	}

	/**
	 * findId 根据uid检索user_Remind表中的id
	 ***/
	public String findId(String uid) {
		synchronized (object) {
			String id = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "SELECT id FROM user_remind where uid=?";
				cur = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				while (cur.moveToNext()) {
					// The id is read as text, and when several rows share the uid the last one
					// read wins; null means no match.
					id = cur.getString(cur.getColumnIndex("id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return id;
		}
	}

	/**
	 * updateUser_RemindUID(更新user_Remind 表中的uid和关联id)
	 * 
	 * param：User_Remind info
	 **/
	public void updateUser_ReminduID(User_Remind info, String rmedicaluid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Both the uid and the linked item id change, matched by the old uid; once this
				// runs, later lookups must use the new uid.
				String sql = "update user_remind set uid=?,reminditemid=? WHERE uid = ?";
				// String.valueOf turns a null value into the text "null", which is what would then
				// be written or matched.
				db.execSQL(sql, new Object[] {
						String.valueOf(info.getNewUID()),
						String.valueOf(rmedicaluid),
						String.valueOf(info.getUid()) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * updateUser_Remind(根据uid更新提醒的状态，并将上传状态置为0)
	 * 
	 * param：status
	 **/
	public void updateUser_Remind(String status, String uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "update user_remind set status=? , uploadstatus = ? WHERE  uid = ?";
				// Besides the new status, uploadstatus is forced to "0", marking the row as
				// changed so that findModifiedUser_Remind returns it.
				db.execSQL(sql, new String[] { status, "0", uid });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * updateUser_Remind(根据修改后的User_Remind信息更新user_remind中的一条记录)
	 * 
	 * param：user_Remind
	 **/
	public void updateUser_Remind(User_Remind user_Remind, String uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Overwrites content, datetime, interval, uploadstatus and status from the object
				// for the row with the given uid; the object's own uid, userid and reminditemid
				// are not used.
				String sql = "update user_remind set remindcontent=?,reminddatetime=?,remindinterval =?,uploadstatus=?,status = ? WHERE uid =?";
				db.execSQL(sql, new Object[] {

				user_Remind.getRemindcontent(),
						user_Remind.getReminddatetime(),
						user_Remind.getRemindinterval(),
						user_Remind.getUploadstatus(), user_Remind.getStatus(),
						uid });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * Sets uploadstatus on every reminder linked to medicaluid at once, for example "1" after
	 * those reminders were sent, which removes them from findModifiedUser_Remind results.
	 */
	public void updateUploadStatus(String medicaluid, String uploadstatus) {

		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "update user_remind set uploadstatus= ? WHERE reminditemid =?";
				// The array follows the placeholder order, status value first and item id second,
				// which is the reverse of the parameter order.
				db.execSQL(sql, new Object[] { uploadstatus, medicaluid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
}
