/*
 * Stores and reads tag rows of the ShareInfoTag table in the dossier.db SQLite database, each
 * scoped by an owner id passed as MyId, and also looks up a single active medicalrecord row by
 * uid. Each method opens a database from the DossierBaseHelper, runs one parameterized statement
 * through SQLiteInstrumentation, and closes the database afterwards, so no connection stays open
 * between calls. All methods lock on the DBNAME string. As an interned literal it is the same
 * object the other DAO classes here lock on, so their database work runs one call at a time.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.ShareInfoTag;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * share info tag数据表管理
 */
public class ShareInfoTagDao
{

	/**
	 * Database file name, also used as the lock object. String literals are interned, so every
	 * class holding the literal "dossier.db" synchronizes on the same monitor, as long as this
	 * field is not reassigned.
	 */
	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;

	public ShareInfoTagDao(Context context)
	{
		// Delegates with the default file name and schema version 1.
		this(context, DBNAME, 1);
	}

	public ShareInfoTagDao(Context context, String name, int version)
	{
		// The helper is always built for dossier.db at version 1, whatever name and version are
		// passed in.
		this.dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	/**
	 * 插入share info tag
	 * 
	 * @param shareInfoTag
	 */
	public void insertShareInfoTag(ShareInfoTag shareInfoTag, String MyId)
	{
		// Holding the shared lock keeps this open, execute and close sequence from overlapping
		// another locked call on the same helper, whose close would end this call's connection.
		synchronized (DBNAME)
		{
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String stmt = "insert into ShareInfoTag"
					+ "(ShareInfoTagUID,ShareUID,Tag,MyId) values(?,?,?,?)";
			// Arguments are bound in the order of the column list, with MyId filling the MyId
			// column; a null getter value is stored as SQL NULL.
			Object[] bindArgs = { shareInfoTag.getShareInfoTagUID(),
					shareInfoTag.getShareUID(), shareInfoTag.getTag(), MyId };
			try
			{
				if(db instanceof SQLiteDatabase)
				{
					// instanceof is true for any non-null db, so the insert goes through
					// SQLiteInstrumentation.execSQL with the same statement and arguments.
					SQLiteInstrumentation.execSQL(db, stmt,
							bindArgs);
				}
				else
					db.execSQL(stmt,
							bindArgs);
			}
			finally
			{
				// Closing in finally releases the connection even when the insert throws, for
				// example on a constraint violation; the exception still reaches the caller.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 根据ShareUID查找所有的标签
	 * 
	 * @param ShareUID 个案唯一标识
	 * @return 标签列表
	 */
	public ArrayList<ShareInfoTag> findAllShareInfoTag(String ShareUID, String MyId)
	{
		synchronized (DBNAME)
		{
			ArrayList<ShareInfoTag> shareInfoTags = new ArrayList<ShareInfoTag>();

			ShareInfoTag shareInfoTag;
			Cursor cur;
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sqlStr = "SELECT * FROM ShareInfoTag where ShareUID = ? and MyId = ?";
			// String.valueOf turns a null argument into the text "null", so a null ShareUID
			// matches only rows whose ShareUID is literally that text, which usually yields an
			// empty list.
			String[] selectionArgs = { String.valueOf(ShareUID), String.valueOf(MyId) };
			if(db instanceof SQLiteDatabase)
			{
				cur = SQLiteInstrumentation.rawQuery(db,
						sqlStr, selectionArgs);
			}
			else
				cur = db.rawQuery(sqlStr, selectionArgs);

			// Each row becomes a fresh ShareInfoTag with only the three named columns copied, so
			// MyId filters the rows but is not set on the result. getColumnIndex returns -1 for a
			// missing column, which makes getString fail, so the table must have these columns.
			while (cur.moveToNext())
			{
				shareInfoTag = new ShareInfoTag();
				shareInfoTag.setShareInfoTagUID(cur.getString(cur
						.getColumnIndex("ShareInfoTagUID")));
				shareInfoTag.setShareUID(cur.getString(cur
						.getColumnIndex("ShareUID")));
				shareInfoTag.setTag(cur.getString(cur.getColumnIndex("Tag")));
				shareInfoTags.add(shareInfoTag);
			}
			// No match gives an empty list, never null.
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return shareInfoTags;
		}
	}

	/**
	 * 删除所有内容
	 */
	public void deleteAllShareInfo(String MyId)
	{
		synchronized (DBNAME)
		{
			SQLiteDatabase sqlLiteDB = dossierBaseHelper.getWritableDatabase();
			// Removes every tag row of one owner and leaves other owners' rows in place.
			String sql = "delete from ShareInfoTag where MyId = ?";
			Object[] bindArgs = { MyId };

			if(sqlLiteDB instanceof SQLiteDatabase)
			{
				SQLiteInstrumentation.execSQL(sqlLiteDB, sql,
						bindArgs);
			}
			else
				sqlLiteDB.execSQL(sql, bindArgs);
			sqlLiteDB.close();
		}
	}
	
	/**
	 * 根据UID查找个案
	 */
	public MedicalRecord findMedicalRecord(
			String uid)
	{
		synchronized (DBNAME)
		{
			MedicalRecord medicalrecord = null;
			Cursor cur;
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Only rows with status 1 are read, so a record with any other status yields null.
			String sqlStr = "SELECT * FROM medicalrecord where status =1  and uid=?";
			String[] selectionArgs = { String.valueOf(uid) };
			if(db instanceof SQLiteDatabase)
			{
				cur = SQLiteInstrumentation.rawQuery(db,
						sqlStr, selectionArgs);
			}
			else
				cur = db.rawQuery(sqlStr, selectionArgs);
			// If several active rows share the uid, each pass replaces the object, and the last
			// row read is returned; with no row the method returns null.
			while (cur.moveToNext())
			{
				medicalrecord = new MedicalRecord();
				medicalrecord.setId(cur.getInt(cur.getColumnIndex("id")));
				medicalrecord.setUid(cur.getString(cur.getColumnIndex("uid")));
				medicalrecord.setUserID(cur.getString(cur
						.getColumnIndex("userid")));
				medicalrecord.setCaseCodeType(cur.getString(cur
						.getColumnIndex("casecodetype")));
				medicalrecord.setAge(cur.getString(cur.getColumnIndex("age")));
				medicalrecord.setAgeunit(cur.getString(cur
						.getColumnIndex("ageunit")));
				medicalrecord.setUpdateTime(cur.getString(cur
						.getColumnIndex("updatetime")));
				medicalrecord.setStatus(cur.getString(cur
						.getColumnIndex("status")));
				medicalrecord.setUploadKey(cur.getString(cur
						.getColumnIndex("uploadkey")));
				medicalrecord.setClientSource(cur.getString(cur
						.getColumnIndex("clientsource")));
				medicalrecord.setEditStatus(cur.getString(cur
						.getColumnIndex("editstatus")));
				medicalrecord.setUploadStatus(cur.getString(cur
						.getColumnIndex("uploadstatus")));
				medicalrecord.setEncounterTime(cur.getString(cur
						.getColumnIndex("encountertime")));
				medicalrecord.setCaseCode(cur.getString(cur
						.getColumnIndex("casecode")));
				medicalrecord.setBasicInformation(cur.getString(cur
						.getColumnIndex("basicinformation")));
				medicalrecord.setCaseCodeType(cur.getString(cur
						.getColumnIndex("casecodetype")));
				medicalrecord.setPatientName(cur.getString(cur
										.getColumnIndex("patientname")));
				medicalrecord.setContactPersonName(cur.getString(cur
										.getColumnIndex("contactpersonname")));
				medicalrecord.setCell(cur.getString(cur
						.getColumnIndex("cell")));
				medicalrecord.setGroupid(cur.getString(cur
						.getColumnIndex("groupid")));
				medicalrecord.setEmail(cur.getString(cur
						.getColumnIndex("email")));
				medicalrecord.setTel(cur.getString(cur
						.getColumnIndex("tel")));
				medicalrecord.setPatientOccupation(cur.getString(cur
										.getColumnIndex("patientoccupation")));
				medicalrecord.setIntroducer(cur.getString(cur
										.getColumnIndex("introducer")));
				medicalrecord.setAddress(cur.getString(cur
						.getColumnIndex("address")));
				medicalrecord.setVer(cur.getString(cur
						.getColumnIndex("ver")));
				medicalrecord.setCreateTime(cur.getString(cur
						.getColumnIndex("createtime")));
				medicalrecord.setGender(cur.getString(cur
						.getColumnIndex("gender")));
				medicalrecord.setOtherCaseCode(cur.getString(cur
						.getColumnIndex("othercasecode")));
				medicalrecord.setOtherCaseCodeType(cur.getString(cur
								.getColumnIndex("othercasecodetype")));
				medicalrecord.setOtherMemo(cur.getString(cur
								.getColumnIndex("othermemo")));
				medicalrecord.setDepartment(cur.getString(cur
						.getColumnIndex("department")));
				medicalrecord.setBirthday(cur.getString(cur
						.getColumnIndex("birthday")));
				medicalrecord.setAge(cur.getString(cur
						.getColumnIndex("age")));
			}

			cur.close();
			db.close();
			dossierBaseHelper.close();
			return medicalrecord;
		}
	}


}
