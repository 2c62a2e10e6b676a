/*
 * Stores and reads shared medical records in the share_medicalrecord table of dossier.db, keyed by
 * a share id and an owner id (myid). Each method gets a database from its DossierBaseHelper, runs
 * one statement while holding the lock on the DBNAME string, and then closes the database.
 * insertShareMedicalRecord writes one row, findShareMedicalRecord reads matching rows back into
 * one MedicalRecord, and deleteAllShareMedicalRecord removes every row of one owner.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

public class ShareMedicalrecordDao {
	private DossierBaseHelper dossierBaseHelper;
	
	/**
	 * Also serves as the lock object: equal string literals are interned, so ShareUserDao's DBNAME
	 * is the same object, and the two DAOs serialize their database work against each other while
	 * neither field is reassigned.
	 */
	private static String DBNAME = "dossier.db";
	
	public ShareMedicalrecordDao(Context context) {
		this(context, DBNAME, 1);
	}
	
	public ShareMedicalrecordDao(Context context, String name, int version) {
		// The helper is opened on DBNAME at version 1 whatever name and version are passed.
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME,
				1);
	}

	/**
	 * 插入Record
	 * @param ShareUID
	 * @param MyId
	 */
	public void insertShareMedicalRecord(MedicalRecord medicalRecord,
			String ShareUID, String MyId) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into share_medicalrecord(uid,shareuid,encountertime,gender,age,ageunit,basicinformation,department,status,myid,patientName,caseCode,caseCodeType,otherCaseCode,otherCaseCodeType,contactPersonName,cell,tel,email,patientOccupation,introducer,address,otherMemo,IDCardNumber) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values must follow the insert's column list, 24 in all for the 24 placeholders: slot
			// 2 is ShareUID and slot 10 is MyId.
			Object[] obj = { medicalRecord.getUid(), ShareUID,
					medicalRecord.getEncounterTime(), medicalRecord.getGender(),
					medicalRecord.getAge(), medicalRecord.getAgeunit(), medicalRecord.getBasicInformation(),
					medicalRecord.getDepartment(), medicalRecord.getStatus(), MyId,medicalRecord.getPatientName(),
					medicalRecord.getCaseCode(),medicalRecord.getCaseCodeType(),medicalRecord.getOtherCaseCode(),
					medicalRecord.getOtherCaseCodeType(),medicalRecord.getContactPersonName(),medicalRecord.getCell(),
					medicalRecord.getTel(),medicalRecord.getEmail(),medicalRecord.getPatientOccupation(),
					medicalRecord.getIntroducer(),medicalRecord.getAddress(),medicalRecord.getOtherMemo(),
					medicalRecord.getIDCardNumber()
					};
			
			try {
				// db is declared as SQLiteDatabase, so the instanceof test holds for any non-null
				// db, and the statement goes through SQLiteInstrumentation.execSQL with the same
				// sql and arguments.
				if (!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql, obj);
				} else {
					SQLiteInstrumentation.execSQL(db, sql, obj);
				}
			} finally {
				// Closing in finally releases the database and the helper even when the insert
				// throws.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}

	/**
	 * 根据共享UID ，找到医案
	 * 
	 * @param ShareUID
	 *            共享UID
	 * @return 医案
	 */
	public MedicalRecord findShareMedicalRecord(String ShareUID,String MyId) {
		synchronized (DBNAME) {
			// A fresh record is returned even when no row matches, so callers get an object with
			// unset fields rather than null.
			MedicalRecord medicalRecord = new MedicalRecord();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// SQLite matches column names regardless of case, so ShareUID here is the shareuid
			// column written by insertShareMedicalRecord.
			String sql = "SELECT * FROM share_medicalrecord where ShareUID = ? and myid = ?";
			// String.valueOf turns a null id into the text "null", which is then matched
			// literally.
			String[] args = { String.valueOf(ShareUID), String.valueOf(MyId) };

			Cursor cur;
			if (!(db instanceof SQLiteDatabase)) {
				cur = db.rawQuery(sql, args);
			} else {
				cur = SQLiteInstrumentation.rawQuery(db, sql, args);
			}
			
			// Every row overwrites the same record, so with several matches the last row read
			// wins; shareuid and myid are not copied into the record.
			while (cur.moveToNext()) {
				medicalRecord.setUid(cur.getString(cur.getColumnIndex("uid")));
				medicalRecord.setAge(cur.getString(cur.getColumnIndex("age")));
				medicalRecord.setAgeunit(cur.getString(cur.getColumnIndex("ageunit")));
				medicalRecord.setStatus(cur.getString(cur.getColumnIndex("status")));
				medicalRecord.setEncounterTime(cur.getString(cur
						.getColumnIndex("encountertime")));
				medicalRecord.setBasicInformation(cur.getString(cur.getColumnIndex("basicinformation")));
				medicalRecord.setGender(cur.getString(cur.getColumnIndex("gender")));
				medicalRecord.setDepartment(cur.getString(cur.getColumnIndex("department")));
				medicalRecord.setIDCardNumber(cur.getString(cur.getColumnIndex("IDCardNumber")));
				medicalRecord.setPatientName(cur.getString(cur.getColumnIndex("patientName")));
				medicalRecord.setCaseCode(cur.getString(cur.getColumnIndex("caseCode")));
				medicalRecord.setCaseCodeType(cur.getString(cur.getColumnIndex("caseCodeType")));
				medicalRecord.setOtherCaseCode(cur.getString(cur.getColumnIndex("otherCaseCode")));
				medicalRecord.setOtherCaseCodeType(cur.getString(cur.getColumnIndex("otherCaseCodeType")));
				medicalRecord.setContactPersonName(cur.getString(cur.getColumnIndex("contactPersonName")));
				medicalRecord.setCell(cur.getString(cur.getColumnIndex("cell")));
				medicalRecord.setTel(cur.getString(cur.getColumnIndex("tel")));
				medicalRecord.setEmail(cur.getString(cur.getColumnIndex("email")));
				medicalRecord.setPatientOccupation(cur.getString(cur.getColumnIndex("patientOccupation")));
				medicalRecord.setIntroducer(cur.getString(cur.getColumnIndex("introducer")));
				medicalRecord.setAddress(cur.getString(cur.getColumnIndex("address")));
				medicalRecord.setOtherMemo(cur.getString(cur.getColumnIndex("otherMemo")));
			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return medicalRecord;
		}
	}
	
	/**
	 * 删除所有的医案
	 */
	public void deleteAllShareMedicalRecord(String MyId) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// Removes only the rows whose myid equals MyId; other owners' rows stay.
			String sql = "delete from share_medicalrecord where myid = ?";
			Object[] obj = { MyId };
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql, obj);
			} else {
				SQLiteInstrumentation.execSQL(db, sql, obj);
			}
			// Only the database is closed here; the helper stays open.
			db.close();
		}
	}
}
