/*
 * Keeps a per-owner copy of diagnosis records in the share_medicalrecord_diagnose table of
 * dossier.db, mapped to and from MedicalRecord_Diagnose with the owner id bound as an extra myid
 * column. It inserts one row, deletes all rows of an owner, and lists the rows of one medical
 * record for an owner. Each call opens the database from the helper, runs one parameterized
 * statement and closes it, inside a lock on the interned DBNAME string shared with the other DAO
 * classes.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 病症数据表管理
 */
public class ShareMedicalRecord_DagnoseDao
{

	/**
	 * File name and lock object; the interned literal is the same monitor the other DAO classes
	 * use.
	 */
	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;
	public ShareMedicalRecord_DagnoseDao(Context context)
	{
		this(context, DBNAME, 1);
	}

	public ShareMedicalRecord_DagnoseDao(Context context, String name, int version)
	{
		// Always opens dossier.db at version 1; the name and version parameters are not read.
		this.dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	/**
	 * 插入ShareMedicalRecord_Diagnose
	 * 
	 * @param medicalRecord_Diagnose
	 */
	public void insertShareMedicalRecord_Diagnose(
			MedicalRecord_Diagnose medicalRecord_Diagnose, String myid)
	{
		synchronized (DBNAME)
		{
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

			String stmt = "insert into share_medicalrecord_diagnose"
					+ "(uid,userid,medicalrecorduid,diagnose,diagnosename,createtime,updatetime,editstatus,uploadstatus,status,myid)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?)";

			// Eleven values in the order of the column list, with myid last; null getter values
			// are stored as SQL NULL.
			Object[] bindArgs = {medicalRecord_Diagnose.getUid(),medicalRecord_Diagnose.getUserid(),medicalRecord_Diagnose.getMedicalrecorduid(),
					medicalRecord_Diagnose.getDiagnose(),medicalRecord_Diagnose.getDiagnosename(),medicalRecord_Diagnose.getCreatetime(),
					medicalRecord_Diagnose.getUpdatetime(),medicalRecord_Diagnose.getEditstatus(),medicalRecord_Diagnose.getUploadstatus(),medicalRecord_Diagnose.getStatus(),myid};

			try
			{
				if (db instanceof SQLiteDatabase)
				{
					// For any non-null db the insert goes through SQLiteInstrumentation.execSQL.
					SQLiteInstrumentation.execSQL(db, stmt, bindArgs);
				}
				else
					db.execSQL(stmt, bindArgs);
			}
			finally
			{
				// Runs even if the insert throws, so the connection is released before the
				// exception reaches the caller.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 删除所有内容
	 */
	public void deleteAllShareMedicalRecord_Diagnose(String MyId)
	{
		synchronized (DBNAME)
		{
			SQLiteDatabase sqlLiteDB = dossierBaseHelper.getWritableDatabase();
			// Deletes every diagnosis row of one owner and leaves other owners' rows.
			String sql = "delete from share_medicalrecord_diagnose where myid = ?";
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

	public ArrayList<MedicalRecord_Diagnose> findShareMedicalRecord_Diagnose(
			String uid, String myid)
	{
		synchronized (DBNAME)
		{

			ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses = new ArrayList<MedicalRecord_Diagnose>();
			MedicalRecord_Diagnose medicalRecord_Diagnose;
			Cursor cur;
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sqlStr = "SELECT * FROM share_medicalrecord_diagnose where medicalrecorduid=? and myid=?";
			// A null uid or myid becomes the text "null" through String.valueOf, which matches
			// only rows holding that text.
			String[] selectionArgs = { String.valueOf(uid), String.valueOf(myid) };
			if (db instanceof SQLiteDatabase)
			{
				cur = SQLiteInstrumentation.rawQuery(db,
						sqlStr, selectionArgs);
			}
			else
				cur = db.rawQuery(sqlStr, selectionArgs);
			// Each row maps to a new MedicalRecord_Diagnose. myid filters the query but is not
			// copied back, and a missing column would make getColumnIndex return -1, which makes
			// getString fail.
			while (cur.moveToNext())
			{
				medicalRecord_Diagnose = new MedicalRecord_Diagnose();
				medicalRecord_Diagnose.setId(cur.getInt(cur.getColumnIndex("id")));
				medicalRecord_Diagnose.setUid(cur.getString(cur
						.getColumnIndex("uid")));
				medicalRecord_Diagnose.setUserid(cur
						.getString(cur.getColumnIndex("userid")));
				medicalRecord_Diagnose.setMedicalrecorduid(cur.getString(cur
						.getColumnIndex("medicalrecorduid")));
				medicalRecord_Diagnose.setDiagnose(cur.getString(cur
						.getColumnIndex("diagnose")));
				medicalRecord_Diagnose.setDiagnosename(cur.getString(cur
						.getColumnIndex("diagnosename")));
				medicalRecord_Diagnose.setCreatetime(cur.getString(cur
						.getColumnIndex("createtime")));
				medicalRecord_Diagnose.setUpdatetime(cur.getString(cur
						.getColumnIndex("updatetime")));
				medicalRecord_Diagnose.setEditstatus(cur.getString(cur
						.getColumnIndex("editstatus")));
				medicalRecord_Diagnose.setUploadstatus(cur
						.getString(cur.getColumnIndex("uploadstatus")));
				medicalRecord_Diagnose.setStatus(cur.getString(cur
						.getColumnIndex("status")));
				medicalRecord_Diagnoses.add(medicalRecord_Diagnose);
			}
			// An empty result gives an empty list. The cursor, database and helper are all closed
			// before returning.
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return medicalRecord_Diagnoses;
		}
	}

}
