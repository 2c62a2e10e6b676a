/*
 * Reads and writes the medicalrecord_affix table, whose rows are attachment files of medical
 * records, and maps each row onto a MedicalRecord_Affix. The direct methods lock on the shared
 * DossierBaseHelper, open a writable database, run one statement, and close the database and the
 * helper in finally. The ForSyncData methods and insertAffixs only package SQL text and bound
 * values into SqliteCommitEntity objects and never open the database. Row reads pass through
 * queryByCondition or an inline cursor into getMedAffixsByCursor. Status '1' marks a live
 * attachment and '0' a removed one; many lookups filter on it, and deleteMedicalRecord_Affix sets
 * '0' instead of removing the row.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MedicalRecord_AffixDao {

	/**
	 * The helper is both the source of databases and the lock object: every direct database method
	 * synchronizes on it, so their statements do not interleave. Each method closes it through
	 * DatabaseUtil in finally, and the next call reopens it through getWritableDatabase.
	 */
	private DossierBaseHelper dossierBaseHelper;// 数据库操作
	/**
	 * Volatile is required for the double-checked locking in getInstance, so that a thread
	 * skipping the synchronized block never sees a partly built object.
	 */
	private static volatile MedicalRecord_AffixDao instance;

	/**
	 * The constructor is public, so instances besides the cached singleton can exist. Each
	 * instance takes its helper from the given context.
	 */
	public MedicalRecord_AffixDao(Context context) {
		dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
	}

	/**
	 * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
	 * test inside the lock stops two threads that both saw null from each building an instance.
	 * The application object from XSLApplicationLike serves as the context.
	 */
	public static MedicalRecord_AffixDao getInstance() {
		if (instance == null) {
			synchronized (MedicalRecord_AffixDao.class) {
				if (instance == null) {
					instance = new MedicalRecord_AffixDao(XSLApplicationLike.getInstance());
				}
			}
		}
		return instance;
	}

	/**
	 * Only clears the cached reference, so the next getInstance builds a fresh DAO. Callers still
	 * holding the old instance can keep using it.
	 */
	public static void closeDao() {
		instance = null;
	}

	/**
	 * 添加一条病历附件table
	 * @param _affix
	 */
	public void insertMedicalRecord_Affix(MedicalRecord_Affix _affix) {
		synchronized (dossierBaseHelper) {
			// Runs inside the lock before the insert and writes a user id back into the caller's
			// object whenever userid is blank.
			checkUserId(_affix);
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// All 26 columns and 26 placeholders must stay in the same order as the getters in
				// the array; id is not listed.
				db.execSQL("insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { _affix.getUid(), _affix.getUserid(), _affix.getMedicalrecorduid(), _affix.getFilesize(), _affix.getFiletype(), _affix.getFilepath(), _affix.getTimetag(), _affix.getFiletitle(), _affix.getFiledescription(), _affix.getFilenumorder(), _affix.getTimelength(),
								_affix.getResolutionsize(), _affix.getCreatetime(), _affix.getUpdatetime(), _affix.getAttachtag(), _affix.getAttachtype(), _affix.getEditstatus(), _affix.getUploadstatus(), _affix.getAttachmentuploadstatus(), _affix.getIsocr(), _affix.getOcrstatus(),
								_affix.getOcrType(), _affix.getOcrreason(), _affix.getOcrstatusreadtime(), _affix.getStatus(), _affix.getOriginalUid() });
			} catch (Exception e) {
				// The exception is only printed and never rethrown, so the caller gets no signal
				// that the row was not written.
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * 添加一条病历附件table
	 * @param _affix
	 */
	public SqliteCommitEntity insertMedicalRecord_AffixForSyncData(MedicalRecord_Affix _affix) {
		// Builds the same 26-column insert as insertMedicalRecord_Affix but skips checkUserId, so
		// userid is stored exactly as the object holds it, blank included. Nothing runs here; the
		// statement is only packaged.
		return new SqliteCommitEntity(
				"insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus," 
						+ "uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[] { _affix.getUid(), _affix.getUserid(), _affix.getMedicalrecorduid(), _affix.getFilesize(), _affix.getFiletype(), _affix.getFilepath(), _affix.getTimetag(), _affix.getFiletitle(), _affix.getFiledescription(), _affix.getFilenumorder(), _affix.getTimelength(), _affix.getResolutionsize(),
						_affix.getCreatetime(), _affix.getUpdatetime(), _affix.getAttachtag(), _affix.getAttachtype(), _affix.getEditstatus(), _affix.getUploadstatus(), _affix.getAttachmentuploadstatus(), _affix.getIsocr(),
						_affix.getOcrstatus(), _affix.getOcrType(), _affix.getOcrreason(), _affix.getOcrstatusreadtime(), _affix.getStatus(), _affix.getOriginalUid() });
	}

	/**
	 * 添加或替换一条病历附件的记录用于云同步
	 * @param _affix 病历附件实体
	 */
	public SqliteCommitEntity replaceMedicalRecord_AffixForSyncData(MedicalRecord_Affix _affix) {
		// SQLite REPLACE first deletes any existing row whose values would break a uniqueness
		// constraint and then inserts this one, so an attachment already present is overwritten
		// whole instead of raising a conflict.
		return new SqliteCommitEntity(
				"replace into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus," 
						+ "uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{_affix.getUid(), _affix.getUserid(), _affix.getMedicalrecorduid(), _affix.getFilesize(), _affix.getFiletype(), _affix.getFilepath(),
						_affix.getTimetag(), _affix.getFiletitle(), _affix.getFiledescription(), _affix.getFilenumorder(), _affix.getTimelength(), _affix.getResolutionsize(),
						_affix.getCreatetime(), _affix.getUpdatetime(), _affix.getAttachtag(), _affix.getAttachtype(), _affix.getEditstatus(), _affix.getUploadstatus(), 
						_affix.getAttachmentuploadstatus(), _affix.getIsocr(), _affix.getOcrstatus(), _affix.getOcrType(), _affix.getOcrreason(), 
						_affix.getOcrstatusreadtime(), _affix.getStatus(), _affix.getOriginalUid()});
	}
	
	/**
	 * Fills a blank userid in two stages: first from the owning medical record through
	 * MedicalRecordDao.findUserId, then from the current user. A userid that is already set is
	 * never changed.
	 */
	private void checkUserId(MedicalRecord_Affix medicalRecord_Affix) {
		if (StringUtils.isBlank(medicalRecord_Affix.getUserid())) {
			MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();
			medicalRecord_Affix.setUserid(medicalRecordDao.findUserId(medicalRecord_Affix.getMedicalrecorduid()));
		}
		// Tested again because the record lookup can itself return a blank value.
		if (StringUtils.isBlank(medicalRecord_Affix.getUserid())) {
			medicalRecord_Affix.setUserid(UserSystemUtil.getCurrentUserId());
		}
	}

	/**
	 * 彻底删除指定病历的所有附件记录
	 * @param medicalrecorduid
	 */
	public void deletedMedicalRecord_AffixTest(String medicalrecorduid) {
		// Unlike deleteMedicalRecord_Affix, which keeps rows with status '0', this physically
		// deletes every row of the record, live or removed.
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				String hhhh = "DELETE FROM medicalrecord_affix WHERE medicalrecorduid = ?";
				db.execSQL(hhhh, new String[] { medicalrecorduid });

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return;
		}
	}

	/**
	 * 查出符合条件的附件路径（已删除的附件，或病历的修改时间在某个时间前、并且附件状态为上传成功的）
	 * @param updatetime
	 * @return
	 */
	public ArrayList<String> findAffixPathAfterTime(String updatetime) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			ArrayList<String> returnList = new ArrayList<String>();
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// AND binds tighter than OR, so the status='0' branch stands alone. Every removed
				// attachment is returned whatever its user, record time or file type. Example: a
				// row with status '0' whose record was updated after the given time still matches,
				// while a live row needs all four conditions at once: record older than the time,
				// record owned by the current user, attachmentuploadstatus '1', and a type other
				// than form.
				cursor = db.rawQuery("SELECT filepath FROM medicalrecord_affix WHERE status ='0' or (medicalrecorduid in (select uid  FROM medicalrecord where updatetime< ? and userid =? ) and attachmentuploadstatus ='1'  and filetype !='form' )", new String[] { updatetime,
						UserSystemUtil.getCurrentUserId() });
				while (cursor.moveToNext()) {
					// isNull is tested first because getString gives null for a NULL cell, and
					// calling equals on it would throw.
					if (cursor.isNull(cursor.getColumnIndex("filepath"))
						|| cursor.getString(cursor.getColumnIndex("filepath")).equals("")) {
						// A missing path becomes a fixed placeholder file under the record
						// directory, so the list holds one entry per matching row and never holds
						// a null or empty string.
						returnList.add(IOUtils.getExternalDirForRecord() + "/nofiles.txt");
					} else {
						returnList.add(cursor.getString(cursor.getColumnIndex("filepath")));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return returnList;
		}
	}

	/**
	 * 查出符合更新时间的附件
	 * @param updatetime
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> findAffixInUpdateTime(String updatetime) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			ArrayList<MedicalRecord_Affix> returnList = new ArrayList<MedicalRecord_Affix>();
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Returns uploaded, live, non-form attachments whose live parent record belongs to
				// the current user and was updated strictly after the given time. The time is
				// matched against medicalrecord.updatetime, not against the attachment's own
				// updatetime.
				cursor = db.rawQuery("SELECT * FROM medicalrecord_affix WHERE medicalrecorduid in (select uid  FROM medicalrecord where  status='1' and updatetime > ? and userid =?) and attachmentuploadstatus ='1' and status='1' and filetype !='form' ", new String[] { updatetime,
						UserSystemUtil.getCurrentUserId() });
				// No event uid applies here, so chartTimelineUid stays null on every result.
				returnList = getMedAffixsByCursor(cursor, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return returnList;
		}
	}

	/**
	 * 从cursor里得到objects
	 * @param cursor
	 * @param eveUid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> getMedAffixsByCursor(Cursor cursor, String eveUid) {
		// Reads from the cursor's current position to its end and leaves the cursor open; the
		// caller positions it and closes it. A fresh query cursor starts before the first row, so
		// every row is read.
		ArrayList<MedicalRecord_Affix> returnList = new ArrayList<MedicalRecord_Affix>();
		MedicalRecord_Affix affix;
		while (cursor.moveToNext()) {
			affix = new MedicalRecord_Affix();
			// The same eveUid is copied onto every object, which tags the whole batch with the
			// event it was loaded for.
			affix.setChartTimelineUid(eveUid);
			// Columns are looked up by name, so the query must return every column read here. All
			// callers in this class use SELECT *. getColumnIndex gives -1 for a missing column,
			// and the read that follows then fails.
			affix.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			affix.setId(cursor.getInt(cursor.getColumnIndex("id")));
			affix.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			affix.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
			affix.setMedicalrecorduid(cursor.getString(cursor.getColumnIndex("medicalrecorduid")));
			affix.setFilesize(cursor.getString(cursor.getColumnIndex("filesize")));
			affix.setFiletype(cursor.getString(cursor.getColumnIndex("filetype")));
			// Same placeholder rule as findAffixPathAfterTime, so an object built here never
			// carries an empty file path.
			if (cursor.isNull(cursor.getColumnIndex("filepath"))
					|| cursor.getString(cursor.getColumnIndex("filepath")).equals("")) {
				affix.setFilepath(IOUtils.getExternalDirForRecord() + "/nofiles.txt");
			} else {
				affix.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
			}
			affix.setTimetag(cursor.getString(cursor.getColumnIndex("timetag")));
			affix.setFiletitle(cursor.getString(cursor.getColumnIndex("filetitle")));
			affix.setFiledescription(cursor.getString(cursor.getColumnIndex("filedescription")));
			affix.setFilenumorder(cursor.getString(cursor.getColumnIndex("filenumorder")));
			affix.setTimelength(cursor.getString(cursor.getColumnIndex("timelength")));
			affix.setResolutionsize(cursor.getString(cursor.getColumnIndex("resolutionsize")));
			affix.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
			affix.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
			affix.setAttachtag(cursor.getString(cursor.getColumnIndex("attachtag")));
			affix.setAttachtype(cursor.getString(cursor.getColumnIndex("attachtype")));
			affix.setEditstatus(cursor.getString(cursor.getColumnIndex("editstatus")));
			affix.setUploadstatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
			affix.setAttachmentuploadstatus(cursor.getString(cursor.getColumnIndex("attachmentuploadstatus")));
			affix.setIsocr(cursor.getString(cursor.getColumnIndex("isocr")));
			affix.setOcrstatus(cursor.getString(cursor.getColumnIndex("ocrstatus")));
			// ocrtype is read as an int, unlike the other string columns, and matches the int
			// passed to setOcrType.
			affix.setOcrType(cursor.getInt(cursor.getColumnIndex("ocrtype")));
			affix.setOcrreason(cursor.getString(cursor.getColumnIndex("ocrreason")));
			affix.setOcrstatusreadtime(cursor.getString(cursor.getColumnIndex("ocrstatusreadtime")));
			affix.setOriginalUid(cursor.getString(cursor.getColumnIndex("originaluid")));
			returnList.add(affix);
		}
		return returnList;
	}

	/**
	 * 由EventAttachUid找到所有附件(排除文本的)
	 * @param eveAtta_Uid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> findAllAffixInEa(String eveAtta_Uid,String eveuid) {
		// The first argument fills eventuid and the second fills medicalrecorduid in
		// event_attach_r. Both the link row and the attachment must have status '1'. Ordering by
		// createtime and then id keeps attachments created in the same instant in insertion order.
		String sql = "SELECT * FROM medicalrecord_affix "
						+ "WHERE uid IN( SELECT attachuid FROM event_attach_r "
						+ "WHERE eventuid=? AND medicalrecorduid=? AND status='1') "
						+ "AND status='1' and fileType !='text'  ORDER BY createtime,id ";
		// The event uid is also passed as the tag written into chartTimelineUid on each result.
		return queryByCondition(sql, new String[]{eveAtta_Uid,eveuid}, eveAtta_Uid);
	}
	
	/**
	 * 由EventAttachUid找到所有附件（非文本，非表格，非文档）
	 * @param eveAtta_Uid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> findAllWithNoForm_in_Ea(String eveAtta_Uid,String eveuid)
	{
		// Same lookup as findAllAffixInEa but leaves out six types: text, form, pdf, word, txt and
		// excel. Only other types, for example images, come back.
		String sql ="SELECT * FROM medicalrecord_affix "
                + "WHERE uid IN( SELECT attachuid FROM event_attach_r "
                + "WHERE eventuid=? AND medicalrecorduid=? AND status='1') "
                + "AND status='1' and fileType not in ('text' ,'form' , 'pdf' , 'word' , 'txt' , 'excel') ORDER BY createtime,id ";
		return queryByCondition(sql, new String[]{eveAtta_Uid,eveuid}, eveAtta_Uid);
	}

	/**
	 * 根据附件类型获取某一种类型的附件
	 * @return
	 */
	public List<MedicalRecord_Affix> findAttachmentsByType(String eventUid,String eveuid,String type)
	{
	    // Repeats the queryByCondition steps inline with one more filter on the exact file type. A
	    // failure here is only printed and not tracked, and an empty list comes back.
	    synchronized (dossierBaseHelper)
        {
            SQLiteDatabase db = null;
            ArrayList<MedicalRecord_Affix> returnList = new ArrayList<>();
            Cursor cursor = null;
            try
            {
                db = dossierBaseHelper.getWritableDatabase();
                cursor =
                    db.rawQuery("SELECT * FROM medicalrecord_affix "
                                    + "WHERE uid IN( SELECT attachuid FROM event_attach_r "
                                    + "WHERE eventuid=? AND medicalrecorduid=? AND status='1') "
                                    + "AND status='1' "
                                    + "and fileType = ? "
                                    + " ORDER BY createtime,id  ",
                                new String[]
                                    {eventUid, eveuid, type});
                // eventUid tags every result, as in findAllAffixInEa.
                returnList = getMedAffixsByCursor(cursor, eventUid);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
            return returnList;
        }
	}
	/**
	 * 获得一个附件
	 * @param affixUid
	 * @return
	 */
	public MedicalRecord_Affix findMedicalRecord_Affix(String affixUid) {
		// Matches live rows only, so a removed attachment gives null. If several live rows share
		// the uid, the first row the query returns wins.
		ArrayList<MedicalRecord_Affix> list = queryByCondition("SELECT * FROM medicalrecord_affix where status ='1' and uid=?", new String[] { affixUid }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 获得所有有效附件的uid
	 * @return
	 */
	public Set<String> findAllAffixUidForSyncData() {
		// The set is built outside the lock and returned even when the query fails, in which case
		// it is empty. As a set, it collapses repeated uids.
		Set<String> set = new HashSet<String>();
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				cursor = db.rawQuery("SELECT uid FROM medicalrecord_affix where status ='1'", null);
				while (cursor.moveToNext()) {
					// Column 0 is uid because it is the only selected column.
					String affixUid = cursor.getString(0);
					set.add(affixUid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
		return set;
	}

	/**
	 * 得到ID
	 * @param affixUid
	 * @return
	 */
	public String findId(String affixUid) {
		// Delegates to the live-only lookup, so a removed or unknown uid gives null. Otherwise the
		// integer id comes back as its decimal string.
		MedicalRecord_Affix medicalRecord_Affix = findMedicalRecord_Affix(affixUid);
		return medicalRecord_Affix != null ? String.valueOf(medicalRecord_Affix.getId()) : null;
	}

	/**
	 * 编辑附件
	 * @param newaffix
	 * @param affixUid
	 */
	public void updateMedicalRecord_Affix(MedicalRecord_Affix newaffix, String affixUid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Overwrites 13 columns on the row with the given uid, and a null getter stores
				// NULL. uid, userid, medicalrecorduid, filesize, filetype, filetitle,
				// filenumorder, timelength, resolutionsize, createtime, editstatus,
				// attachmentuploadstatus and originaluid are left unchanged.
				db.execSQL("update medicalrecord_affix set timetag=?,attachtype=?,attachtag=?,filedescription=?,uploadstatus=?,updatetime=?,status=?,isocr=?,ocrstatus=?,ocrtype=?,ocrreason=?,ocrstatusreadtime=?,filepath=? WHERE uid =?"
						, new Object[] { newaffix.getTimetag(), newaffix.getAttachtype(), newaffix.getAttachtag(), newaffix.getFiledescription(), newaffix.getUploadstatus(), newaffix.getUpdatetime(), newaffix.getStatus(), newaffix.getIsocr(), newaffix.getOcrstatus(),
								newaffix.getOcrType(), newaffix.getOcrreason(), newaffix.getOcrstatusreadtime(), newaffix.getFilepath(), affixUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}

	}
	
	/**
	 * 编辑附件
	 * @param affix
	 */
	public SqliteCommitEntity updateMedicalRecord_AffixForSyncData(MedicalRecord_Affix affix) {
		// Same 13-column update as updateMedicalRecord_Affix, but the row is chosen by the
		// object's own uid instead of a separate argument.
		return new SqliteCommitEntity("update medicalrecord_affix set timetag=?,attachtype=?,attachtag=?,filedescription=?,uploadstatus=?,updatetime=?,status=?,isocr=?,ocrstatus=?,ocrtype=?,ocrreason=?,ocrstatusreadtime=?,filepath=? WHERE uid =?"
				, new Object[] { affix.getTimetag(), affix.getAttachtype(), affix.getAttachtag(), affix.getFiledescription(), affix.getUploadstatus(), affix.getUpdatetime(), affix.getStatus(), 
				affix.getIsocr(), affix.getOcrstatus(), affix.getOcrType(), affix.getOcrreason(), affix.getOcrstatusreadtime(), affix.getFilepath(), affix.getUid() });
	}

	/**
	 * 编辑识别后的文字
	 * @param  newfiledescription
	 * @param  uid
	 */
	public void updateOcrfiledescription(String newfiledescription, String uid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Writes the same editstatus value "12" that deleteMedicalRecord_Affix and
				// updateMedicalRecord_AffiIsOcr write.
				db.execSQL("update medicalrecord_affix set filedescription= ? ,editstatus = ? WHERE uid = ?", new String[] { newfiledescription, "12", uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * 删除附件
	 * @param uid
	 */
	public void deleteMedicalRecord_Affix(String uid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// A soft delete: the row stays with status '0' and uploadstatus '0', so
				// findDeletedMedicalRecord_Affix and findAffixPathAfterTime can still find it.
				db.execSQL("update medicalrecord_affix set status='0',editstatus=?,uploadstatus='0' WHERE uid = ?", new String[] { "12", uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	/**
	 * 删除附件
	 * @param uid
	 */
	public SqliteCommitEntity deleteMedicalRecord_AffixForSyncData(String uid) {
		return new SqliteCommitEntity("update medicalrecord_affix set status='0',editstatus=?,uploadstatus='0' WHERE uid = ?", new String[] { "12", uid });
	}

	/**
	 * 添加一条病历附件后，自动修改附件ocr
	 * @param affixUid
	 */
	public void updateMedicalRecord_AffiIsOcr(String affixUid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// ocrtype is bound as the integer 1 while the other values are strings, in line
				// with the int read in getMedAffixsByCursor. Resetting uploadStatus to "0" puts
				// the row back among those whose record still has to be uploaded in
				// loadModifiedAttachments.
				db.execSQL("update medicalrecord_affix set isocr= ?, ocrstatus= ?, ocrtype= ?, editstatus = ? , uploadStatus = ? WHERE uid = ?"
						, new Object[] { "1", "1", 1, "12", "0", affixUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}

	}

	
	/**
	 * 更新附件上传状态
	 * @param status
	 * @param uid
	 */
	public void updateAttachmentUploadStatus(String status,String uid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Also stamps the attachment's updatetime with the current time from
				// TimeUtil.gettimeYMDkkms.
				db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ? WHERE uid = ?"
						, new Object[] { status,TimeUtil.gettimeYMDkkms(),uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	/**
	 * 更新附件文件路径
	 * @param uid
	 * @param path
	 */
	public void updateAttachmentFilePath(String uid,String path) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// The argument order is uid and then path, the reverse of
				// updateAttachMentFilePath, which also matches rows by path instead of uid.
				db.execSQL("update medicalrecord_affix set updatetime = ?, filepath=? WHERE uid = ?"
						, new Object[] { TimeUtil.gettimeYMDkkms(),path,uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	/**
	 * 更新附件上传状态和文件路径
	 * @param status
	 * @param uid
	 * @param path
	 */
	public void updateAttachmentUploadStatusAndFilePath(String status,String uid,String path) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Combines the two single-field updates above into one statement with one
				// updatetime stamp.
				db.execSQL("update medicalrecord_affix set attachmentuploadstatus=?, updatetime = ?, filepath=? WHERE uid = ?"
						, new Object[] { status,TimeUtil.gettimeYMDkkms(),path,uid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}
	
	
	//看看有没有未上传的附件
	public boolean hasAttachmentUpload(String medicalrecorduid)
	{
		synchronized (dossierBaseHelper) {
		SQLiteDatabase db = null;
		boolean returnBoolean = false;
		Cursor cursor = null;
		try {
			db = dossierBaseHelper.getWritableDatabase();
			// Only attachmentuploadstatus exactly '0' counts, and status is not checked, so
			// removed attachments count as well. Rows with other non-uploaded values or NULL are
			// not counted, unlike loadUnUploadedAttachments, which treats every value outside 1
			// and 21 as not uploaded.
			cursor = db.rawQuery("SELECT id FROM medicalrecord_affix where attachmentuploadstatus='0' and medicalrecorduid = ?", new String[] { medicalrecorduid });
		    if (cursor.getCount()>0) returnBoolean= true;
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseUtil.closeCursorQuietly(cursor);
			DatabaseUtil.closeDatabaseQuietly(db);
			DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
		}
		return returnBoolean;
		}
	}
	/**
	 * 根据条件查询
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	private ArrayList<MedicalRecord_Affix> queryByCondition(String sql, String[] selectionArgs, String eveUid) {
		// Shared read path: it runs any query whose rows hold all attachment columns and tags each
		// result with eveUid.
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			ArrayList<MedicalRecord_Affix> returnList = new ArrayList<MedicalRecord_Affix>();
			Cursor cursor = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				cursor = db.rawQuery(sql, selectionArgs);
				returnList = getMedAffixsByCursor(cursor, eveUid);
			} catch (Exception e) {
				// A failure is reported to the statistics helper under "load_affix" with its stack
				// trace, and the empty list is returned. The caller cannot tell a failed query
				// from no matches.
				MedChartDataAnalyzerHelper.trackPreUpload("load_affix", "", Log.getStackTraceString(e));
			} finally {
				DatabaseUtil.closeCursorQuietly(cursor);
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
			return returnList;
		}
	}
	/**
	 * 获取所有附件
	 * 
	 * @param medicalrecorduid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> loadAllAttachments(String medicalrecorduid) {
		// No status filter, so removed attachments are included.
		return queryByCondition("SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=?", new String[] { medicalrecorduid },null);
	}

	/**
	 * 所有附件
	 * 
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> loadAllAttachments() {
		// Returns the whole table: every record, every user, every status.
		String sql = "SELECT * FROM medicalrecord_affix";
		return queryByCondition(sql,null,null);
	}

	/**
	 * 获取文件已上传但记录需要上传的附件
	 * 
	 * @param medicalrecorduid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> loadModifiedAttachments(String medicalrecorduid) {
		// Selects rows whose file is uploaded but whose record data is not. Example:
		// attachmentuploadstatus 1 with uploadstatus 0 is returned, while uploadstatus 21 is not.
		// A NULL uploadstatus also drops out, because NOT IN with NULL is never true.
		String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=? " + "AND attachmentuploadstatus in (1,21) " + "AND (uploadstatus not in (1,21))";
		return queryByCondition(sql, new String[] { medicalrecorduid },null);
	}

	/**
	 * 获取所有文件未上传的附件
	 * 
	 * @param medicalrecorduid
	 * @return
	 */
	public ArrayList<MedicalRecord_Affix> loadUnUploadedAttachments(String medicalrecorduid) {
		// Any value other than 1 or 21 counts as not uploaded, but a NULL attachmentuploadstatus
		// drops out for the same NOT IN reason.
		String sql = "SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=? " + "AND attachmentuploadstatus not in (1,21) ";
		return queryByCondition(sql, new String[] { medicalrecorduid },null);
	}

	/**
	 * 全部修改附件数据，按原始uid定位记录
	 * @param newDocument
	 * @param originalUid
	 */
	public void fullUpdateAffix(MedicalRecord_Affix newDocument, String originalUid) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// All 26 columns are set, uid included, so this can re-key a row. Example: the row
				// with uid A gets newDocument's uid B when called with originalUid A, and later
				// lookups must use B.
				String sql = "update medicalrecord_affix set uid = ?,userid = ?,medicalrecorduid = ?,filesize = ?,filetype = ?,filepath = ?,timetag = ?,filetitle = ?,filedescription = ?,filenumorder = ?,timelength = ?,resolutionsize = ?," +
						"createtime = ?,updatetime = ?,attachtag = ?,attachtype = ?,editstatus = ?,uploadstatus = ?,attachmentuploadstatus = ?,isocr = ?,ocrstatus = ?,ocrtype = ?,ocrreason = ?,ocrstatusreadtime = ?," +
						"status = ?,originaluid = ? where uid = ?";
				// The originalUid argument is used only in the WHERE clause; the originaluid
				// column receives newDocument.getOriginalUid().
				db.execSQL(sql, new Object[] {newDocument.getUid(),newDocument.getUserid(),newDocument.getMedicalrecorduid(),
						newDocument.getFilesize(),newDocument.getFiletype(),newDocument.getFilepath(),newDocument.getTimetag(),
						newDocument.getFiletitle(),newDocument.getFiledescription(),newDocument.getFilenumorder(),newDocument.getTimelength(),
						newDocument.getResolutionsize(),newDocument.getCreatetime(),newDocument.getUpdatetime(),newDocument.getAttachtag(),newDocument.getAttachtype(),
						newDocument.getEditstatus(), newDocument.getUploadstatus(),newDocument.getAttachmentuploadstatus(), newDocument.getIsocr(),
						newDocument.getOcrstatus(), newDocument.getOcrType(), newDocument.getOcrreason(), newDocument.getOcrstatusreadtime(),
						newDocument.getStatus(),newDocument.getOriginalUid(),originalUid});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}
	}

	/**
	 * 得到被删除的附件
	 * 
	 * @param affixUid
	 * @return
	 */
	public MedicalRecord_Affix findDeletedMedicalRecord_Affix(String affixUid) {
		// The mirror of findMedicalRecord_Affix: it matches only rows with status '0'.
		ArrayList<MedicalRecord_Affix> list = queryByCondition("SELECT * FROM medicalrecord_affix where status ='0' and uid=?", new String[] { affixUid }, null);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 批量修改上传状态的
	 * @param medicalRecordUid
	 * @param uploatStatus
	 * @param editStatus
	 */
	public void updateUploadStatus(String medicalRecordUid, String uploatStatus, String editStatus) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Updates every attachment row of the record, removed ones included, with the same
				// two values.
				db.execSQL("update medicalrecord_affix set uploadstatus= ? , editstatus = ? WHERE medicalrecorduid = ?", new Object[] { uploatStatus, editStatus, medicalRecordUid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}

	}

	/**
	 * 更新文件名的路径
	 * 
	 * @param filePathOld
	 * @param filePathNew
	 */
	public void updateAttachMentFilePath(String filePathOld, String filePathNew) {
		synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try {
				db = dossierBaseHelper.getWritableDatabase();
				// Rows are matched by path, so every row sharing the old path moves to the new
				// one. Unlike updateAttachmentFilePath, updatetime is not stamped.
				db.execSQL("update medicalrecord_affix set filepath= ? WHERE filepath = ?", new Object[] { filePathNew, filePathOld });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DatabaseUtil.closeDatabaseQuietly(db);
				DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
			}
		}

	}

	/**
	 * Builds insert statements without running them. Attachments reporting isDeleted are skipped,
	 * userid is not filled in as checkUserId would do, and an empty input gives an empty list.
	 */
	public List<SqliteCommitEntity> insertAffixs(ArrayList<MedicalRecord_Affix> affixList) 
	{
		List<SqliteCommitEntity> entities = new ArrayList<SqliteCommitEntity>();
		for (MedicalRecord_Affix affix : affixList)
		{
		    // 跳过已删除的附件
		    if (affix.isDeleted()) continue;
		    
			entities.add((new SqliteCommitEntity("insert into medicalrecord_affix(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,attachtype,editstatus,uploadstatus,attachmentuploadstatus,isocr,ocrstatus,ocrtype,ocrreason,ocrstatusreadtime,status,originaluid) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { affix.getUid(), affix.getUserid(), affix.getMedicalrecorduid(), affix.getFilesize(), 
							affix.getFiletype(), affix.getFilepath(), affix.getTimetag(), affix.getFiletitle(), affix.getFiledescription(), affix.getFilenumorder(), affix.getTimelength(),
								affix.getResolutionsize(), affix.getCreatetime(), affix.getUpdatetime(), affix.getAttachtag(), affix.getAttachtype(), affix.getEditstatus(),affix.getUploadstatus(), affix.getAttachmentuploadstatus(), affix.getIsocr(), affix.getOcrstatus(),
								affix.getOcrType(), affix.getOcrreason(), affix.getOcrstatusreadtime(), affix.getStatus(), affix.getOriginalUid()})));
		}
		
		return entities;
	}

	public String findAffixByPath(String filepath) 
	{
		// Matches rows of any status. Without ORDER BY, the first of several rows sharing a path
		// is whichever the database returns first.
		ArrayList<MedicalRecord_Affix> list = queryByCondition("SELECT * FROM medicalrecord_affix WHERE filepath=?", new String[] { filepath }, null);
		// With no matching row, including when the query fails, the current user is assumed to own
		// the file.
		if (list.isEmpty())
			return UserSystemUtil.getCurrentUserId();
		String uid = list.get(0).getUserid();
		// A row with an empty userid also falls back to the current user, so the result is never
		// an empty string from the row.
		if (TextUtils.isEmpty(uid))
			return UserSystemUtil.getCurrentUserId();
		return uid;
	}
   

	/** The live attachments of a record, whose file types the old list shows. */
	public ArrayList<MedicalRecord_Affix> findFiletypeMedicalRecord_Affix(String medicalrecorduid) {
		return queryByCondition("SELECT * FROM medicalrecord_affix WHERE medicalrecorduid=? and status='1'", new String[] { medicalrecorduid }, null);
	}

	/** The older names: one attachment by uid, and its deletion. */
	public MedicalRecord_Affix noUserfindMedicalRecord_Affix(String affixUid) {
		// Same live-only lookup, so removed attachments give null.
		return findMedicalRecord_Affix(affixUid);
	}

	public void updateMedicalRecord_AffixStatus(String uid) {
		// Performs the soft delete: status becomes '0', editstatus "12" and uploadstatus '0'.
		deleteMedicalRecord_Affix(uid);
	}
}
