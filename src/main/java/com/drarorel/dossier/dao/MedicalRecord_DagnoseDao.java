/*
 * Reads and writes diagnosis rows linked to a medical record in the medicalrecord_diagnose table
 * of dossier.db. Rows carry a status flag, where queries treat '1' as active, '-1' as a separate
 * set and '0' as soft-deleted, plus an uploadstatus flag that marks rows still to be sent. Edits
 * and soft deletes reset uploadstatus to '0', so findModifiedDiagnose picks those rows up again,
 * and updateUploadStatus sets the flag for a whole record. Every method holds one static lock,
 * opens the database, and closes the cursor, database and helper before it returns. Errors are
 * printed and swallowed, so callers get an empty list, null, "" or false instead.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;

public class MedicalRecord_DagnoseDao {

    private DossierBaseHelper dossierBaseHelper;

    /**
     * 数据库名字
     */
    private static String BD_Name = "dossier.db";
    /**
     * Shared by all instances, so getInstance users and directly constructed DAOs still never run
     * queries at the same time.
     */
    private static final Object object = new Object();

    /**
     * Lazily created by getInstance; volatile so other threads see a fully built instance after
     * the unlocked null check.
     */
    private static volatile MedicalRecord_DagnoseDao instance = null;
    

    public MedicalRecord_DagnoseDao(Context context) {
		this(context, BD_Name, 1);
	}

    

	public MedicalRecord_DagnoseDao(Context context,  String bdName, int dbVersion) {
        // Built from the application context, so the helper is tied to the application rather than
        // to the caller's context.
        dossierBaseHelper = new DossierBaseHelper(
        		context.getApplicationContext(), BD_Name, 1);
	}

	/**
	 * Double-checked locking: only the first call creates the instance, and later calls ignore
	 * their context argument.
	 */
	public static MedicalRecord_DagnoseDao getInstance(Context context) {
        if (instance == null) {
            synchronized (MedicalRecord_DagnoseDao.class) {
                if (instance == null) {
                    instance = new MedicalRecord_DagnoseDao(context);
                }
            }

        }

        return instance;
    }
	/**
	 * 插入诊断
	 * @param medicalRecord_Diagnose
	 */
	public void insertMedicalRecord_Diagnose(MedicalRecord_Diagnose medicalRecord_Diagnose) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String sql = "insert into medicalrecord_diagnose(uid" + "," + "userid" + "," + "medicalrecorduid"
						                        + "," + "diagnose" + "," + "diagnosename" + "," + "createtime"
        						+ "," + "updatetime" + "," + "editstatus" + "," + "uploadstatus" + "," + "status"
        						+ ") values(?,?,?,?,?,?,?,?,?,?)";
				// Values are bound by position, so this getter order must match the ten columns
				// listed above.
				db.execSQL(sql, new Object[] { medicalRecord_Diagnose.getUid(), medicalRecord_Diagnose.getUserid(), medicalRecord_Diagnose.getMedicalrecorduid(), medicalRecord_Diagnose.getDiagnose(),
						medicalRecord_Diagnose.getDiagnosename(), medicalRecord_Diagnose.getCreatetime(), medicalRecord_Diagnose.getUpdatetime(), medicalRecord_Diagnose.getEditstatus(), medicalRecord_Diagnose.getUploadstatus(), medicalRecord_Diagnose.getStatus() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				// The helper is closed after every call; the next call's getWritableDatabase opens
				// it again.
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 删除诊断
	 * @param medicalRecordUid
	 */
	public void deletedMedicalRecord_DiagnoseTest(String medicalRecordUid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Removes every row of the record outright, unlike deleteMedicalRecordDiagnose,
				// which only sets status '0'.
				String sql = "DELETE FROM medicalrecord_diagnose WHERE medicalrecorduid = ?";
				db.execSQL(sql, new Object[] { medicalRecordUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * 获取需要上传的诊断
	 */
	public ArrayList<MedicalRecord_Diagnose> findModifiedDiagnose(String uid) {
		synchronized (object) {

			ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();
			Cursor cur = null;
			SQLiteDatabase db = null;

			try {
				db = dossierBaseHelper.getReadableDatabase();
				// Pending upload means a non-empty diagnose plus uploadstatus '0', '' or NULL; a
				// row with uploadstatus '1' is skipped. Status is not filtered, so soft-deleted
				// rows are included.
				String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid = ?" + " and diagnose != '' and " + "(uploadstatus = '0'" + " " + "or " + "uploadstatus = '' " + "or " + "uploadstatus is null)";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					MedicalRecord_Diagnose medicalRecord_Diagnose = new MedicalRecord_Diagnose();
					medicalRecord_Diagnose.setId(cur.getInt(cur.getColumnIndex("id")));
					medicalRecord_Diagnose.setUid(cur.getString(cur.getColumnIndex("uid")));
					medicalRecord_Diagnose.setUserid(cur.getString(cur.getColumnIndex("userid")));
					medicalRecord_Diagnose.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));

					medicalRecord_Diagnose.setDiagnose(cur.getString(cur.getColumnIndex("diagnose")));
					medicalRecord_Diagnose.setDiagnosename(cur.getString(cur.getColumnIndex("diagnosename")));
					medicalRecord_Diagnose.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));

					medicalRecord_Diagnose.setUpdatetime(cur.getString(cur.getColumnIndex("updatetime")));

					medicalRecord_Diagnose.setEditstatus(cur.getString(cur.getColumnIndex("editstatus")));

					medicalRecord_Diagnose.setUploadstatus(cur.getString(cur.getColumnIndex("uploadstatus")));

					medicalRecord_Diagnose.setStatus(cur.getString(cur.getColumnIndex("status")));
					medicalRecord_Diagnoses.add(medicalRecord_Diagnose);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed before the database that produced it.
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return medicalRecord_Diagnoses;
		}
	}
	/**
	 * 获取诊断检查结果
	 */
	public ArrayList<MedicalRecord_Diagnose> findMedicalRecord_Diagnose(String uid) {
		synchronized (object) {
			ArrayList<MedicalRecord_Diagnose> medicalRecordDiagnoses = new ArrayList<MedicalRecord_Diagnose>();
			Cursor cur = null;
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				// Only active rows with text, oldest createtime first.
				String sql = "SELECT * FROM medicalrecord_diagnose where status ='1' and diagnose!=''" + " " + "and medicalrecorduid=?" + " " + "ORDER BY createtime";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					MedicalRecord_Diagnose medicalRecord_Diagnose = new MedicalRecord_Diagnose();
					medicalRecord_Diagnose.setId(cur.getInt(cur.getColumnIndex("id")));
					medicalRecord_Diagnose.setUid(cur.getString(cur.getColumnIndex("uid")));
					medicalRecord_Diagnose.setUserid(cur.getString(cur.getColumnIndex("userid")));
					medicalRecord_Diagnose.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));

					medicalRecord_Diagnose.setDiagnose(cur.getString(cur.getColumnIndex("diagnose")));

					medicalRecord_Diagnose.setDiagnosename(cur.getString(cur.getColumnIndex("diagnosename")));

					medicalRecord_Diagnose.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));

					medicalRecord_Diagnose.setUpdatetime(cur.getString(cur.getColumnIndex("updatetime")));

					medicalRecord_Diagnose.setEditstatus(cur.getString(cur.getColumnIndex("editstatus")));
					medicalRecord_Diagnose.setUploadstatus(cur.getString(cur.getColumnIndex("uploadstatus")));
					medicalRecord_Diagnose.setStatus(cur.getString(cur.getColumnIndex("status")));
					medicalRecordDiagnoses.add(medicalRecord_Diagnose);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return medicalRecordDiagnoses;
		}
	}
	/**
	 * 获取诊断（首个）
	 */
	public String findLinMedicalRecord_Diagnose(String uid) {
		synchronized (object) {
			String diagnose = null;
			Cursor cur = null;
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// LIMIT 1 ordered by id gives the earliest-inserted active row, so the loop runs
				// at most once.
				String sql = "SELECT diagnose FROM medicalrecord_diagnose where status ='1'" + " " + "and medicalrecorduid=?" + " " + "order by id limit 1" + " " + "offset 0 ";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					// A NULL diagnose becomes "".
					if (cur.getString(cur.getColumnIndex("diagnose")) == null) {
						diagnose = "";
					} else {
						diagnose = cur.getString(cur.getColumnIndex("diagnose"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			// No matching row also gives "", so callers never receive null.
			if (diagnose == null) {
				diagnose = "";
			}
			return diagnose;
		}
	}

	/**
	 * 获取诊断（首个）
	 */
	public String noUseridfindLinMedicalRecord_Diagnose(String uid) {
		synchronized (object) {
			String diagnose = null;
			Cursor cur = null;
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Same as findLinMedicalRecord_Diagnose but reads rows with status '-1'.
				String sql = "SELECT diagnose FROM medicalrecord_diagnose where status ='-1'" + " " + "and medicalrecorduid=?" + " " + "order by id limit 1" + " " + "offset 0 ";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					if (cur.getString(cur.getColumnIndex("diagnose")) == null) {
						diagnose = "";
					} else {
						diagnose = cur.getString(cur.getColumnIndex("diagnose"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);

			}
			if (diagnose == null) {
				diagnose = "";
			}
			return diagnose;
		}
	}

	/**
	 * 未登录获取诊断检查结果
	 */
	public ArrayList<MedicalRecord_Diagnose> noUserfindMedicalRecord_Diagnose(String uid) {
		synchronized (object) {
			ArrayList<MedicalRecord_Diagnose> medicalRecordDiagnoses = new ArrayList<MedicalRecord_Diagnose>();
			Cursor cur = null;
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				// Unlike findMedicalRecord_Diagnose, an empty diagnose is kept and no order is
				// applied.
				String sql = "SELECT * FROM medicalrecord_diagnose where medicalrecorduid=? and status ='1'";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					MedicalRecord_Diagnose medicalRecord_Diagnose = new MedicalRecord_Diagnose();
					medicalRecord_Diagnose.setId(cur.getInt(cur.getColumnIndex("id")));
					medicalRecord_Diagnose.setUid(cur.getString(cur.getColumnIndex("uid")));
					medicalRecord_Diagnose.setUserid(cur.getString(cur.getColumnIndex("userid")));
					medicalRecord_Diagnose.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));

					medicalRecord_Diagnose.setDiagnose(cur.getString(cur.getColumnIndex("diagnose")));

					medicalRecord_Diagnose.setDiagnosename(cur.getString(cur.getColumnIndex("diagnosename")));

					medicalRecord_Diagnose.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));

					medicalRecord_Diagnose.setUpdatetime(cur.getString(cur.getColumnIndex("updatetime")));

					medicalRecord_Diagnose.setEditstatus(cur.getString(cur.getColumnIndex("editstatus")));
					medicalRecord_Diagnose.setUploadstatus(cur.getString(cur.getColumnIndex("uploadstatus")));
					medicalRecord_Diagnose.setStatus(cur.getString(cur.getColumnIndex("status")));
					medicalRecordDiagnoses.add(medicalRecord_Diagnose);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cur);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return medicalRecordDiagnoses;
		}
	}
	/**
	 * 更新诊断ID
	 */
	public void updateMedicalRecord_DiagnoseuID(MedicalRecord_Diagnose medicalRecordDiagnose, String medicalrecorduid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Matches the row by its current uid, then gives it the new uid and moves it under
				// the given record uid.
				String sql = "update medicalrecord_diagnose" + " " + "set" + " " + "uid=?,medicalrecorduid=?" + " WHERE uid = ?";
				db.execSQL(sql, new Object[] { medicalRecordDiagnose.getNewUID(), medicalrecorduid, medicalRecordDiagnose.getUid() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 获取诊断id
	 */
	public String findId(String uid) {
		synchronized (object) {
			String id = null;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				String sql = "SELECT id FROM medicalrecord_diagnose where uid=?";
				cur = db.rawQuery(sql, new String[] { uid });
				while (cur.moveToNext()) {
					// If several rows share the uid, the last one read wins; no row leaves id
					// null.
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
	 * 编辑诊断
	 */
	public void updateDiagnose(String diagnose, String uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Marks the edit as pending upload ('0'), active ('1') and editstatus '0', stamped
				// with the current time from TimeUtil.
				String sql = "update medicalrecord_diagnose" + " " + "set" + " " + "diagnose=" + "?," + " " + "uploadstatus = '0',status = '1', editstatus = '0', updatetime" + "=? where uid" + "=?";
				db.execSQL(sql, new Object[] { diagnose, TimeUtil.gettimeYMDkkms(), uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 删除诊断
	 */
	public void deleteMedicalRecordDiagnose(String uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Soft delete: status '0' drops the row from the status '1' queries, while
				// uploadstatus '0' keeps it in findModifiedDiagnose when its diagnose is not
				// empty. The timestamp is written into the SQL text, not bound.
				String sql = "update medicalrecord_diagnose" + " " + "set status" + "=" + "'" + "0" + "'" + ", uploadstatus = '0', editstatus = '0',updatetime" + "=" + "'" + TimeUtil.gettimeYMDkkms() + "'" + " "
						+ "where uid" + "=?";
				db.execSQL(sql, new Object[] { uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 更新诊断
	 */
	public void updateMedicalRecord_Diagnose(MedicalRecord_Diagnose medicalRecordDiagnose, String uid) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Only these four columns change; uploadstatus and editstatus keep their values,
				// so the row's upload state is left as it was.
				String sql = "update medicalrecord_diagnose" + " " + "set" + " " + "diagnose=?,diagnosename=?,updatetime=?,status=?"
						+ " WHERE uid" + " " + "=" + " " + "?";
				db.execSQL(sql, new Object[] { medicalRecordDiagnose.getDiagnose(), medicalRecordDiagnose.getDiagnosename(),
						medicalRecordDiagnose.getUpdatetime(), medicalRecordDiagnose.getStatus(), uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	/**
	 * 查询是否存在该诊断
	 */
	public boolean diagnosesExists(String diagnose, String medicalRecordUid) {
		synchronized (object) {
			Cursor cursor = null;
			boolean exist = false;
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getReadableDatabase();
				// An exact match among active rows of this record; on an exception the method
				// returns false.
				cursor = db.rawQuery("SELECT diagnose FROM medicalrecord_diagnose where diagnose = ? and status='1' and medicalrecorduid = ?", new String[] { diagnose, medicalRecordUid });
				if (cursor.getCount() > 0) {
					exist = true;
				} else {
					exist = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);

			}
			return exist;
		}
	}
	/**
	 * 修改uploadstatus
	 */
	public void updateUploadStatus(String medicalRecordUid, String uploadStatus) {
		synchronized (object) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Applies to every row of the record; setting '0', '' or NULL makes the rows
				// pending again for findModifiedDiagnose.
				String sql = "update medicalrecord_diagnose set uploadstatus= ? WHERE medicalrecorduid = ?";
				db.execSQL(sql, new String[] { uploadStatus, medicalRecordUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);

			}
		}
	}
}
