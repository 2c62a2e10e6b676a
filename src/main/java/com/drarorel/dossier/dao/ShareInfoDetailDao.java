/*
 * Stores and reads ShareInfoDetail rows, the file entries with path and size that belong to a
 * share through the same ShareUID column that keys ShareInfo rows, and also looks up one active
 * record in the medicalrecord table by uid. Detail rows carry a MyId, so listing needs both a
 * ShareUID and that MyId, and the bulk delete clears one MyId at a time. Each method opens
 * dossier.db through the instance's DossierBaseHelper, runs one parameterised statement, closes
 * the database when it completes, and holds the lock on the interned "dossier.db" string
 * throughout, the same monitor ShareInfoDao and ShareInfoDraftDao lock on.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * ShareInfoDetail 数据库操作
 * 
 */

public class ShareInfoDetailDao
{
    /**
     * One helper per DAO instance; every method opens a database through it and closes it again
     * after its single statement.
     */
    private DossierBaseHelper dossierBaseHelper;

    /**
     * Also the lock object; its literal value is what makes the lock shared with the other DAOs on
     * dossier.db.
     */
    private static String DBNAME = "dossier.db";

    public ShareInfoDetailDao(Context context)
    {
        // Delegates with the default file name and version 1.
        this(context, DBNAME, 1);
    }

    public ShareInfoDetailDao(Context context, String name, int version)
    {
        // Always opens dossier.db at version 1, whatever name and version are passed in.
        dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
    }

    /**
     * 保存
     * 
     * @param shareInfoDetail shareInfoDetail
     */
    public void insertShareInfoDetail(ShareInfoDetail shareInfoDetail, String MyId)
    {
        // Keeps open, write and close under one lock so a concurrent call cannot close the
        // database mid-insert.
        synchronized (DBNAME)
        {
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "insert into ShareInfoDetail(ShareInfoDetailUID,ShareUID,FilePath,FileSize,MyId) values(?,?,?,?,?)";
            // Values bind in the order of the column list above: detail UID, owning ShareUID, file
            // path, file size, then MyId.
            Object[] bindArgs =
                    {shareInfoDetail.getShareInfoDetailUID(), shareInfoDetail.getShareUID(), shareInfoDetail.getFilePath(), shareInfoDetail.getFileSize(), MyId};
            try
            {
                if (!(database instanceof SQLiteDatabase))
                {
                    database.execSQL(sql, bindArgs);
                }
                else
                {
                    // For any non-null SQLiteDatabase the insert is routed through
                    // SQLiteInstrumentation, which takes the database plus the same SQL and
                    // arguments.
                    SQLiteInstrumentation.execSQL(database,
                                                  sql,
                                                  bindArgs);
                }
            }
            finally
            {
                // Runs even when the insert throws, so database and helper are closed before the
                // exception propagates.
                database.close();
                dossierBaseHelper.close();
            }
        }
    }

    /**
     * Returns every file row of one share for one MyId; both keys must match.
     */
    public ArrayList<ShareInfoDetail> findAllShareInfoDetail(String ShareUID, String MyId)
    {
        synchronized (DBNAME)
        {
            ArrayList<ShareInfoDetail> arrayList =  new ArrayList<ShareInfoDetail>();
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "SELECT * FROM ShareInfoDetail where ShareUID = ? and MyId = ?";
            // String.valueOf maps a null argument to the text "null", so a null ShareUID or MyId
            // matches only rows storing that literal text, never SQL NULL.
            String[] selectionArgs = {String.valueOf(ShareUID), String.valueOf(MyId)};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase))
            {
                cursor = database.rawQuery(sql, selectionArgs);
            }
            else
            {
                cursor = SQLiteInstrumentation.rawQuery(database,
                                                     sql,
                                                     selectionArgs);
            }
            // Four columns are mapped per row; MyId is filtered on but not copied into the result.
            while (cursor.moveToNext())
            {
                ShareInfoDetail shareInfoDetail = new ShareInfoDetail();
                shareInfoDetail.setShareInfoDetailUID(cursor.getString(cursor.getColumnIndex("ShareInfoDetailUID")));
                shareInfoDetail.setShareUID(cursor.getString(cursor.getColumnIndex("ShareUID")));
                shareInfoDetail.setFilePath(cursor.getString(cursor.getColumnIndex("FilePath")));
                shareInfoDetail.setFileSize(cursor.getString(cursor.getColumnIndex("FileSize")));
                arrayList.add(shareInfoDetail);
            }
            // The cursor is closed before its database, then the helper.
            cursor.close();
            database.close();
            dossierBaseHelper.close();
            // An empty list, not null, comes back when the share has no file rows.
            return arrayList;  
        }
    }

    
    /**
     * Despite its name this clears the ShareInfoDetail table: every detail row for this MyId,
     * whatever its ShareUID.
     */
    public void deleteAllShareInfo(String MyId){
        synchronized (DBNAME)
        {
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            String sql = "delete from ShareInfoDetail where MyId = ?";
            Object[] bindArgs =
                    {MyId};
            if (!(database instanceof SQLiteDatabase))
            {
                database.execSQL(sql, bindArgs);
            }
            else
            {
                SQLiteInstrumentation.execSQL(database,
                                              sql,
                                              bindArgs);
            }
            // Closes the database opened above once the delete has run.
            database.close();
        }
    }

    /**
     * 按uid查找有效的病历
     * 
     * @return 病历信息，未找到时为null
     */
    public MedicalRecord findMedicalRecord(String uid )
    {
        // Takes the same shared lock even though this query reads medicalrecord, so it cannot
        // overlap any write made through these DAOs.
        synchronized (DBNAME)
        {
            MedicalRecord medicalRecord = null;
            SQLiteDatabase database = dossierBaseHelper.getWritableDatabase();
            // Only rows with status 1 qualify, and the match is on uid alone, with no MyId filter,
            // unlike the share queries above.
            String sql = "SELECT * FROM medicalrecord where status =1  and uid=?";
            String[] selectionArgs = {String.valueOf(uid)};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase))
            {
                cursor = database.rawQuery(sql, selectionArgs);
            }
            else
            {
                cursor = SQLiteInstrumentation.rawQuery(database,
                                                     sql,
                                                     selectionArgs);
            }
            // Each matching row replaces medicalRecord, so the last one read is returned; with no
            // match the method returns null.
            while (cursor.moveToNext())
            {
                medicalRecord = new MedicalRecord();
                // id is the only column read as an int; every other field, status included, is
                // copied as text.
                medicalRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
                medicalRecord.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                medicalRecord.setUserID(cursor.getString(cursor.getColumnIndex("userid")));
                medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
                medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
                medicalRecord.setAgeunit(cursor.getString(cursor.getColumnIndex("ageunit")));
                medicalRecord.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
                medicalRecord.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                medicalRecord.setUploadKey(cursor.getString(cursor.getColumnIndex("uploadkey")));
                medicalRecord.setClientSource(cursor.getString(cursor.getColumnIndex("clientsource")));
                medicalRecord.setEditStatus(cursor.getString(cursor.getColumnIndex("editstatus")));
                medicalRecord.setUploadStatus(cursor.getString(cursor.getColumnIndex("uploadstatus")));
                medicalRecord.setEncounterTime(cursor.getString(cursor.getColumnIndex("encountertime")));
                medicalRecord.setCaseCode(cursor.getString(cursor.getColumnIndex("casecode")));
                medicalRecord.setBasicInformation(cursor.getString(cursor.getColumnIndex("basicinformation")));
                medicalRecord.setCaseCodeType(cursor.getString(cursor.getColumnIndex("casecodetype")));
                medicalRecord.setPatientName(cursor.getString(cursor.getColumnIndex("patientname")));
                medicalRecord.setContactPersonName(cursor.getString(cursor.getColumnIndex("contactpersonname")));
                medicalRecord.setCell(cursor.getString(cursor.getColumnIndex("cell")));
                medicalRecord.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
                medicalRecord.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                medicalRecord.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                medicalRecord.setPatientOccupation(cursor.getString(cursor.getColumnIndex("patientoccupation")));
                medicalRecord.setIntroducer(cursor.getString(cursor.getColumnIndex("introducer")));
                medicalRecord.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                medicalRecord.setVer(cursor.getString(cursor.getColumnIndex("ver")));
                medicalRecord.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
                medicalRecord.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                medicalRecord.setOtherCaseCode(cursor.getString(cursor.getColumnIndex("othercasecode")));
                medicalRecord.setOtherCaseCodeType(cursor.getString(cursor.getColumnIndex("othercasecodetype")));
                medicalRecord.setOtherMemo(cursor.getString(cursor.getColumnIndex("othermemo")));
                medicalRecord.setDepartment(cursor.getString(cursor.getColumnIndex("department")));
                medicalRecord.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                medicalRecord.setAge(cursor.getString(cursor.getColumnIndex("age")));
            }
            cursor.close();
            database.close();
            dossierBaseHelper.close();
            // The cursor, database and helper are all closed by this point, so the record is a
            // detached copy of the row.
            return medicalRecord;
        }
    }
}
