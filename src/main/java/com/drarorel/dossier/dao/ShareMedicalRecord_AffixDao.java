/*
 * Keeps a per-owner copy of attachment records in the share_medicalrecord_affix table of
 * dossier.db. It inserts one row, deletes all rows of an owner, lists the rows that belong to a
 * medical record, and tests whether a given attachment uid exists. Rows are written from and read
 * into MedicalRecord_Affix objects, with the owner id bound as an extra myid column. Each call
 * opens the database from the helper, runs one parameterized statement and closes it again, all
 * inside a lock on the interned DBNAME string shared with the other DAO classes.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 附件数据表管理
 */
public class ShareMedicalRecord_AffixDao
{

	/**
	 * Log tag used when the existence check fails with an SQLException.
	 */
	private final String TAG = "ShareMedicalRecord_AffixDao";

	/**
	 * Database file name and shared lock; the interned literal is the same monitor the other DAO
	 * classes synchronize on.
	 */
	private static String DBNAME = "dossier.db";

	private DossierBaseHelper dossierBaseHelper;

	public ShareMedicalRecord_AffixDao(Context context, String name, int version)
	{
		// Builds the helper for dossier.db at version 1 regardless of the name and version
		// arguments.
		this.dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	public ShareMedicalRecord_AffixDao(Context context)
	{
		this(context, DBNAME, 1);
	}

	/**
	 * 插入MedicalRecord_Affix
	 * 
	 * @param medicalRecord_Affix
	 */
	public void insertShareMedicalRecord_Affix(
			MedicalRecord_Affix medicalRecord_Affix, String myid)
	{
		synchronized (DBNAME)
		{
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

			String stmt = "insert into share_medicalrecord_affix"
					+ "(uid,userid,medicalrecorduid,filesize,filetype,filepath,timetag,filetitle,filedescription,"
					+ "filenumorder,timelength,resolutionsize,createtime,updatetime,attachtag,"
					+ "attachtype,editstatus,uploadstatus,attachmentuploadstatus,status,myid)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// The 21 values follow the column list above in order, with myid last. Keep the two in
			// step: a count mismatch makes execSQL throw, and an order mismatch stores values in
			// the wrong columns.
			Object[] bindArgs =
			{ medicalRecord_Affix.getUid(), medicalRecord_Affix.getUserid(),
					medicalRecord_Affix.getMedicalrecorduid(),
					medicalRecord_Affix.getFilesize(),
					medicalRecord_Affix.getFiletype(),
					medicalRecord_Affix.getFilepath(),
					medicalRecord_Affix.getTimetag(),
					medicalRecord_Affix.getFiletitle(),
					medicalRecord_Affix.getFiledescription(),
					medicalRecord_Affix.getFilenumorder(),
					medicalRecord_Affix.getTimelength(),
					medicalRecord_Affix.getResolutionsize(),
					medicalRecord_Affix.getCreatetime(),
					medicalRecord_Affix.getUpdatetime(),
					medicalRecord_Affix.getAttachtag(),
					medicalRecord_Affix.getAttachtype(),
					medicalRecord_Affix.getEditstatus(),
					medicalRecord_Affix.getUploadstatus(),
					medicalRecord_Affix.getAttachmentuploadstatus(),
					medicalRecord_Affix.getStatus(), myid };

			try
			{
				if(db instanceof SQLiteDatabase)
				{
					// instanceof holds for any non-null db, so the insert is passed through
					// SQLiteInstrumentation.execSQL.
					SQLiteInstrumentation.execSQL(db, stmt, bindArgs);
				}
				else
					db.execSQL(stmt, bindArgs);
			}
			finally
			{
				// The finally block releases the connection even when the insert throws; the
				// exception still propagates.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 删除所有内容
	 */
	public void deleteAllShareMedicalRecord_Affix(String MyId)
	{
		synchronized (DBNAME)
		{
			SQLiteDatabase sqlLiteDB = dossierBaseHelper.getWritableDatabase();

			// Clears every attachment row stored for one owner id.
			String sql = "delete from share_medicalrecord_affix where myid = ?";
			Object[] bindArgs = {MyId};
			if (sqlLiteDB instanceof SQLiteDatabase)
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
	 * Lists the attachments whose medicalrecorduid equals uid for the given owner; no match gives
	 * an empty list.
	 */
	public ArrayList<MedicalRecord_Affix> findShareMedicalRecord_Affix(
			String uid, String myid)
	{
		synchronized (DBNAME)
		{

			ArrayList<MedicalRecord_Affix> medicalRecord_Affixs = new ArrayList<MedicalRecord_Affix>();
			MedicalRecord_Affix medicalRecord_Affix;
			Cursor cur;
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sqlStr = "SELECT * FROM share_medicalrecord_affix where medicalrecorduid=?"
					+ " and myid=?";
			// String.valueOf maps a null uid or myid to the text "null", which matches only rows
			// holding that literal text.
			String[] selectionArgs = { String.valueOf(uid), String.valueOf(myid) };
			if (db instanceof SQLiteDatabase)
			{
				cur = SQLiteInstrumentation.rawQuery(db,
						sqlStr, selectionArgs);
			}
			else
				cur = db.rawQuery(sqlStr, selectionArgs);

			while (cur.moveToNext())
			{
				medicalRecord_Affix = new MedicalRecord_Affix();
				medicalRecord_Affix
						.setId(cur.getInt(cur.getColumnIndex("id")));
				medicalRecord_Affix.setUid(cur.getString(cur
						.getColumnIndex("uid")));
				medicalRecord_Affix.setUserid(cur.getString(cur
						.getColumnIndex("userid")));
				medicalRecord_Affix.setMedicalrecorduid(cur.getString(cur
						.getColumnIndex("medicalrecorduid")));
				medicalRecord_Affix.setFilesize(cur.getString(cur
						.getColumnIndex("filesize")));
				medicalRecord_Affix.setFiletype(cur.getString(cur
						.getColumnIndex("filetype")));
				// A NULL or empty filepath is replaced with nofiles.txt under
				// IOUtils.getExternalDirForRecord(), so callers always get a non-empty path; for
				// example, a row with filepath "" yields that directory plus "/nofiles.txt".
				// isNull is tested first because getString on a NULL column returns null, and
				// equals would then throw.
				if (cur.isNull(cur.getColumnIndex("filepath"))
						|| cur.getString(cur.getColumnIndex("filepath")).equals(""))
				{
					medicalRecord_Affix.setFilepath(IOUtils
							.getExternalDirForRecord() + "/nofiles.txt");
				}
				else
				{
					medicalRecord_Affix.setFilepath(cur
							.getString(cur.getColumnIndex("filepath")));
				}
				medicalRecord_Affix.setTimetag(cur.getString(cur
						.getColumnIndex("timetag")));
				medicalRecord_Affix.setFiletitle(cur.getString(cur
						.getColumnIndex("filetitle")));
				medicalRecord_Affix.setFiledescription(cur.getString(cur
						.getColumnIndex("filedescription")));
				medicalRecord_Affix.setFilenumorder(cur.getString(cur
						.getColumnIndex("filenumorder")));
				medicalRecord_Affix.setTimelength(cur.getString(cur
						.getColumnIndex("timelength")));
				medicalRecord_Affix.setResolutionsize(cur.getString(cur
						.getColumnIndex("resolutionsize")));
				medicalRecord_Affix.setCreatetime(cur.getString(cur
						.getColumnIndex("createtime")));
				medicalRecord_Affix.setUpdatetime(cur.getString(cur
						.getColumnIndex("updatetime")));
				medicalRecord_Affix.setAttachtag(cur.getString(cur
						.getColumnIndex("attachtag")));
				medicalRecord_Affix.setAttachtype(cur.getString(cur
						.getColumnIndex("attachtype")));
				medicalRecord_Affix.setEditstatus(cur.getString(cur
						.getColumnIndex("editstatus")));
				medicalRecord_Affix.setUploadstatus(cur.getString(cur
						.getColumnIndex("uploadstatus")));
				medicalRecord_Affix.setAttachmentuploadstatus(cur
						.getString(cur.getColumnIndex("attachmentuploadstatus")));
				medicalRecord_Affix.setStatus(cur.getString(cur
						.getColumnIndex("status")));
				// myid filters the query but is not copied onto the returned object.
				medicalRecord_Affixs.add(medicalRecord_Affix);
			}

			cur.close();
			db.close();
			dossierBaseHelper.close();
			return medicalRecord_Affixs;

		}
	}

	/**
	 * 查询指定uid和myid的附件是否存在
	 */
	public synchronized boolean isFavorOpusIDExist(String uid, String MyId)
	{
		synchronized (DBNAME)
		{
			// Stays false when the query throws, so a database error reads the same as "not
			// present".
			boolean flag = false;
			Cursor cursor = null;
			try
			{
				SQLiteDatabase sqlLiteDB = dossierBaseHelper
						.getWritableDatabase();

				// Selects only uid, since only the row count matters.
				String sql = "SELECT uid FROM share_medicalrecord_affix where uid=? and myid = ? ";
				// Arguments are passed as given, without the String.valueOf conversion used
				// elsewhere.
				String[] bindArgs = { uid, MyId };
				if (sqlLiteDB instanceof SQLiteDatabase)
				{
					cursor = SQLiteInstrumentation.rawQuery(
							sqlLiteDB, sql, bindArgs);
				}
				else
				{
					cursor = sqlLiteDB.rawQuery(sql, bindArgs);
				}
				// Any positive count means present; two rows with the same uid and myid give a
				// count of 2 and still return true.
				if (cursor.getCount() > 0)
				{
					flag = true;
				}
				else
					flag = false;
				cursor.close();
				sqlLiteDB.close();
			}
			catch (SQLException exception)
			{
				// Only android.database.SQLException is caught; it is logged, and the method then
				// returns false.
				Log.e(TAG, "", exception);
			}
			finally
			{
				// Closing in finally releases the cursor when something after the query throws,
				// before the normal close is reached.
				if (cursor != null)
				{
					cursor.close();
				}
			}
			return flag;
		}
	}
}
