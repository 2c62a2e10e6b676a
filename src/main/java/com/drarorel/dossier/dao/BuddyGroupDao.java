/*
 * Caches permission groups in the BuddyGroup table of dossier.db and reads or edits rows of the
 * medicalrecord table, all through the one DossierBaseHelper built in the constructor. Every
 * method except getGroupCount and getNotGroupCount locks the static DBNAME string. That string is
 * the same interned literal used in BuddyGroupMemberDao, so both DAOs share one monitor. On its
 * normal path each call opens the database, runs one statement through SQLiteInstrumentation and
 * closes the database again. insertBuddyGroup calls isFavorOpusIDExist while already holding the
 * lock, which works because Java monitors are reentrant.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 缓存病历许可群组
 */
public class BuddyGroupDao
{

    private final String TAG = "BuddyGroupDao";

    /**
     * Serves both as the database file name and as the lock object. No code here reassigns it, so
     * every synchronized block in this class locks the same string.
     */
    private static String DBNAME = "dossier.db";
    private DossierBaseHelper dossierBaseHelper = null;
    
    /**
     * dbName and version are ignored: the helper is always built for DBNAME at version 1, so
     * passing another name or version has no effect.
     */
    public BuddyGroupDao(final Context context, final String dbName, final int version) 
    {
        dossierBaseHelper = new DossierBaseHelper(context,DBNAME,1);
    }

    public BuddyGroupDao(final Context context) 
    {
        this(context,DBNAME,1);
    }
    
    public void insertBuddyGroup(BuddyGroup buddyGroup) 
    {
    	synchronized (DBNAME)
    	{
    		// Rows are keyed by GroupUID plus MyID. If a row for that pair already exists, the
    		// method returns without writing, so the existing row keeps its old values.
    		boolean isFavorOpusIDExist = isFavorOpusIDExist(buddyGroup.getGroupUID(), buddyGroup.getMyID());
    		if(!isFavorOpusIDExist)
    		{
    			SQLiteDatabase db = null;
        		db = dossierBaseHelper.getWritableDatabase();
        		// The ten placeholders are bound in the order of this column list, so the array
        		// below must keep exactly the same order.
        		String sql = "insert into BuddyGroup(" +
        				"GroupUID," +
        				"GroupName," +
        				"UserID," +
        				"MyID," +
        				"MemberCount," +
        				"ServerCreateTime," +
        				"ServerUpdateTime," +
        				"UploadStatus," +
        				"Status," +
        				"GroupStatus) values(?,?,?,?,?,?,?,?,?,?)";
        		Object [] o = {buddyGroup.getGroupUID(),
        				buddyGroup.getGroupName(),
        				buddyGroup.getUserID(),
        				buddyGroup.getMyID(),
        				buddyGroup.getMemberCount(),
        				buddyGroup.getServerCreateTime(),
        				buddyGroup.getServerUpdateTime(),
        				buddyGroup.getUploadStatus(),
        				buddyGroup.getStatus(),
        				buddyGroup.getGroupStatus()
        		};
        		// db is declared as SQLiteDatabase, so for any non-null db this test is true and
        		// the statement runs through SQLiteInstrumentation.execSQL.
        		if(!(db instanceof SQLiteDatabase)){
            		db.execSQL(sql,o);
            	}else{
            		SQLiteInstrumentation.execSQL(db, sql,o);
            	}
        		// Closes both the database and the helper; the next call reopens them through
        		// getWritableDatabase.
        		db.close();
        		dossierBaseHelper.close();
    		}
    	}
    }
    
    /**
     * Updates only MemberCount of the row matching GroupUID and MyID. The other fields of
     * buddyGroup are not written, and no row is created when none matches.
     */
    public void updateBuddyGroup(BuddyGroup buddyGroup) 
    {
    	synchronized (DBNAME)
    	{
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql = "update BuddyGroup " +
    				"set " +
    				"MemberCount=?" +
    				" WHERE " +
    				"GroupUID = ?" +
    				" and MyID = ?";
    		Object[] args = {String.valueOf(buddyGroup.getMemberCount()),
    				String.valueOf(buddyGroup.getGroupUID()),
    				String.valueOf(buddyGroup.getMyID())};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql,args);
        	}
    		db.close();
    		dossierBaseHelper.close();
    	}
    	
    }
    
    /**
     * Returns every group of MyID whose GroupStatus equals the given value, or an empty list when
     * none match. Only id, GroupName, GroupUID, MemberCount, UserID and Status are copied; MyID,
     * the server times, UploadStatus and GroupStatus keep BuddyGroup's defaults.
     */
    public ArrayList<BuddyGroup> findAllBuddyGroup(String GroupStatus,String MyID) 
    {
    	synchronized (DBNAME)
    	{
    		
    		ArrayList<BuddyGroup> buddyGroups = new ArrayList<BuddyGroup>();
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT * FROM BuddyGroup where MyID=? and GroupStatus = ?";
    		// String.valueOf turns a null String argument into the text "null", so a null MyID
    		// matches only rows that store that text, not rows holding SQL NULL.
    		String[] args = {String.valueOf(MyID), String.valueOf(GroupStatus)};
        	if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		
    		while (cur.moveToNext()) 
    		{
    			BuddyGroup buddyGroup = new BuddyGroup() ;
    			buddyGroup.setId(cur.getInt(cur.getColumnIndex("id")));
    			buddyGroup.setGroupName(cur.getString(cur.getColumnIndex("GroupName")));
    			buddyGroup.setGroupUID(cur.getString(cur.getColumnIndex("GroupUID")));
    			buddyGroup.setMemberCount(cur.getString(cur.getColumnIndex("MemberCount")));
    			buddyGroup.setUserID(cur.getString(cur.getColumnIndex("UserID")));
    			buddyGroup.setStatus(cur.getString(cur.getColumnIndex("Status")));
    			buddyGroups.add(buddyGroup);
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return buddyGroups;
    		
    	}
    	
    }
    
    /**
     * Returns the row for GroupUID and MyID, or null when none exists. If several rows match, each
     * pass of the loop replaces the object, so the last row read is returned. Fields are filled as
     * in findAllBuddyGroup.
     */
    public BuddyGroup findBuddyGroup(String GroupUID,String MyID)
    {
    	synchronized (DBNAME)
    	{
    		
    		BuddyGroup buddyGroup = null ;
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT * FROM BuddyGroup where MyID=?" +
    				" and GroupUID = ?";
    		String[] args = {String.valueOf(MyID), String.valueOf(GroupUID)};
    		if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		while (cur.moveToNext()) 
    		{
    			buddyGroup = new BuddyGroup() ;
    			buddyGroup.setId(cur.getInt(cur.getColumnIndex("id")));
    			buddyGroup.setGroupName(cur.getString(cur.getColumnIndex("GroupName")));
    			buddyGroup.setGroupUID(cur.getString(cur.getColumnIndex("GroupUID")));
    			buddyGroup.setMemberCount(cur.getString(cur.getColumnIndex("MemberCount")));
    			buddyGroup.setUserID(cur.getString(cur.getColumnIndex("UserID")));
    			buddyGroup.setStatus(cur.getString(cur.getColumnIndex("Status")));
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return buddyGroup;
    	}
    }
    
    /**
     * Reads the medicalrecord table, not BuddyGroup. Returns the id of the record with the given
     * uid as text, or null when no record has that uid; with several matches the last row read
     * wins.
     */
    public String findId(String uid){
    	synchronized (DBNAME)
    	{
    		
    		String id = null ;
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT id FROM medicalrecord where uid=?";
    		String[] args = {String.valueOf(uid)};
    		if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		while (cur.moveToNext()) 
    		{
    			id =cur.getString(cur.getColumnIndex("id"));
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return id;
    	}
    }
    
    /**
     * Same lookup as findId, but for the ver column.
     */
    public String findVer(String uid){
    	synchronized (DBNAME)
    	{
    		
    		String ver = null ;
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT ver FROM medicalrecord where uid=?";
    		String[] args = {String.valueOf(uid)};
    		if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		while (cur.moveToNext()) 
    		{
    			ver = cur.getString(cur.getColumnIndex("ver"));
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return ver;
    	}
    }
    
    /**
     * Stores a new ver for the record and marks it for upload again: a fresh uploadkey, editstatus
     * and uploadstatus set to 0, and updatetime set to the current time. It closes only the
     * database, not the helper.
     */
    public void updateMedicalRecordVer(String uid, String version)
    {
    	synchronized (DBNAME)
    	{
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		// The UUID and the timestamp are concatenated into the SQL text as quoted literals,
    		// while ver and uid are bound, so args holds just two values in placeholder order.
    		String sql1 = "update medicalrecord " +
    				"set " +
    				"ver=?" +
    				",uploadkey = '"+SystemUtils.generateUUID()+"'" +
    				",editstatus=0" +
    				",uploadstatus=0" +
    				",updatetime = '"+TimeUtil.gettimeYMDkkms().toString()+"'" +
    				" WHERE " +
    				"uid = ?";
    		Object[] args = {version, String.valueOf(uid)};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql1,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql1,args);
        	}
    		db.close();
    	}
    }
    
    /**
     * Same lookup as findId, but for patientname.
     */
    public String  findPatientname(String uid){
    	synchronized (DBNAME)
    	{
    		
    		String patientname = null ;
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT patientname FROM medicalrecord where uid=?";
    		String[] args = {String.valueOf(uid)};
    		if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		while (cur.moveToNext()) 
    		{
    			patientname =cur.getString(cur.getColumnIndex("patientname"));
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return patientname;
    	}
    }
    
    /**
     * Writes status '0' together with the given ver, a fresh uploadkey, and editstatus and
     * uploadstatus '0'. Unlike updateMedicalRecordVer it leaves updatetime unchanged.
     */
    public void  updateMedicalRecordStatus(String uid, String version){
    	synchronized (DBNAME)
    	{
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql = "update medicalrecord " +
    				"set " +
    				"status='0'" +
    				",ver=?" +
    				",uploadkey = '"+SystemUtils.generateUUID()+"'" +
    				",editstatus='0'" +
    				",uploadstatus='0' " +
    				" WHERE " +
    				"uid = ?";
    		Object[] args = {version, String.valueOf(uid)};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql,args);
        	}
    		db.close();
    	}
    }
    
    /**
     * Sets only uploadstatus of the record with the given uid; a uid with no record changes
     * nothing.
     */
    public void  updateMedicalRecorduploadstatus(String uid, String uploadstatus){
    	synchronized (DBNAME)
    	{
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql = "update medicalrecord " +
    				"set " +
    				"uploadstatus=? " +
    				" WHERE " +
    				" uid = ?";
    		Object[] args = {String.valueOf(uploadstatus), String.valueOf(uid)};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql,args);
        	}
    		db.close();
    	}
    }
    
    /**
     * Counts the user's records with status 1 from the cursor's row count, so no row data is read.
     * On SQLException it logs and returns 0, because the count is assigned only after the query
     * succeeds.
     */
    public int getCount(String userid){
    	synchronized (DBNAME)
    	{
    	Cursor cursor = null;
    	int numMedicalRecords = 0;
        try {
 
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
 
            String sGetCount = "SELECT id FROM medicalrecord where status =1 and userid=?";
            String[] args = {String.valueOf(userid)};
            if(!(db instanceof SQLiteDatabase)){
        		cursor = db.rawQuery(sGetCount,args);
        	}else{
        		cursor = SQLiteInstrumentation.rawQuery(db,sGetCount,args);
        	}
            numMedicalRecords  = cursor.getCount();
            cursor.close();
            db.close();
        }
 
        catch (SQLException e) {
        	Log.e("BuddyGroupDao", "", e);
        }
        finally
        {
          // Closes the cursor when an exception is thrown after it opened but before the close
          // inside the try block.
          if(cursor!=null)
           cursor.close();
        }
 
        return numMedicalRecords;
    	}
    }
    
    /**
     * Same count as getCount, limited to one groupid and returned as text; for example, three
     * matching records give "3". This method does not take the DBNAME lock.
     */
    public String getGroupCount(String userid,String groupid){
    	Cursor cursor = null;
    	int numMedicalRecords = 0;
        try {
 
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
 
            String sGetCount = "SELECT id FROM medicalrecord where status =1  and userid=? and groupid =?";
            String[] args = {String.valueOf(userid), String.valueOf(groupid)};
            if(!(db instanceof SQLiteDatabase)){
        		cursor = db.rawQuery(sGetCount,args);
        	}else{
        		cursor = SQLiteInstrumentation.rawQuery(db,sGetCount,args);
        	}
            numMedicalRecords  = cursor.getCount();
            cursor.close();
            db.close();
        }
 
        catch (SQLException e) {
        	Log.e("BuddyGroupDao", "", e);
        }
        finally
        {
          if(cursor!=null)
           cursor.close();
        }
 
        return numMedicalRecords+"";
    }
    
    /**
     * Returns groupid only when a status-1 record with that uid is already in that group, so the
     * result is the stored groupid or null. For example, uid u1 stored with groupid g1 yields "g1"
     * when asked for g1 and null when asked for g2.
     */
    public String getGroupUid(String uid,String groupid){
    	synchronized (DBNAME)
    	{
    	String groupuid = null;
		SQLiteDatabase db = null;
		db = dossierBaseHelper.getWritableDatabase();
		Cursor cur=null;
		String sql="SELECT groupid FROM medicalrecord where status =1  and uid=? and groupid =?";
		String[] args = {String.valueOf(uid), String.valueOf(groupid)};
		if(!(db instanceof SQLiteDatabase)){
    		cur = db.rawQuery(sql,args);
    	}else{
    		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
    	}
		while (cur.moveToNext()) 
		{
			groupuid =cur.getString(cur.getColumnIndex("groupid"));
		}
		cur.close();
		db.close();
		dossierBaseHelper.close();
		return groupuid;
    	}
    }
    /**
     * Moves the record with the given uid into groupuid by overwriting its groupid.
     */
    public void updateMedicalRecordGroupUid(String uid, String groupuid)
    {
    	synchronized (DBNAME)
    	{
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql1 = "update medicalrecord " +
    				"set " +
    				"groupid=?" +
    				" WHERE " +
    				"uid = ?";
    		Object[] args = {String.valueOf(groupuid), String.valueOf(uid)};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql1,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql1,args);
        	}
    		db.close();
    	}
    }
    
    /**
     * Overwrites the three time-tag columns of one record; args follows the SET list, with uid
     * last.
     */
    public void updateMedicalRecordTag(String uid,String encounterTimetag,String createTimetag,String updateTimetag)
    {
    	synchronized (DBNAME)
    	{
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql1 = "update medicalrecord " +
    				"set " +
    				"encountertimetag=?," +
    				"createtimetag=?, " +
    				"updatetimetag=? " +
    				" WHERE " +
    				"uid = ?";
    		Object[] args = {String.valueOf(encounterTimetag), String.valueOf(createTimetag),
    				String.valueOf(updateTimetag), String.valueOf(uid)};
        	if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql1,args);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql1,args);
        	}
    		db.close();
    	}
    }
    
    /**
     * Counts the user's status-1 records that sit in no active group: groupid is null, or not the
     * uid of any status-1 medicalrecord_group row of that user. For example, with group A active
     * and group B deleted, records with groupid null, A and B give "2". userid is bound twice,
     * once per placeholder.
     */
    public String getNotGroupCount(String userid){
    	Cursor cursor = null;
    	int numMedicalRecords = 0;
        try {
 
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
 
            String sGetCount = "SELECT id FROM medicalrecord where status =1 and userid=? and( groupid ISNULL OR groupid NOT IN (SELECT uid FROM medicalrecord_group WHERE status =1 and userid=?))";
            String[] args = {String.valueOf(userid), String.valueOf(userid)};
            if(!(db instanceof SQLiteDatabase)){
        		cursor = db.rawQuery(sGetCount,args);
        	}else{
        		cursor = SQLiteInstrumentation.rawQuery(db,sGetCount,args);
        	}
            numMedicalRecords  = cursor.getCount();
            cursor.close();
            db.close();
        }
 
        catch (SQLException e) {
        	Log.e("BuddyGroupDao", "", e);
        }
        finally
        {
          if(cursor!=null)
           cursor.close();
        }
 
        return numMedicalRecords+"";
    }
    
    /**
     * Reports whether a BuddyGroup row exists for GroupUID and MyID, using the cursor's row count.
     * If the query throws SQLException, it logs the error and returns false. Unlike the other
     * methods, it leaves the helper open.
     */
    public boolean isFavorOpusIDExist(String GroupUID,String MyID)
    {
      synchronized (DBNAME)
      {
    	Cursor cursor = null;
        int count = 0;
    	boolean isexist=false;
        try
        {
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            // These arguments are not passed through String.valueOf, so they reach rawQuery
            // exactly as given.
            String[] args = {GroupUID,MyID};
            if(!(db instanceof SQLiteDatabase)){
        		cursor = db.rawQuery("SELECT id FROM BuddyGroup where GroupUID = ? and MyID=?",args);
        	}else{
        		cursor = SQLiteInstrumentation.rawQuery(db,"SELECT id FROM BuddyGroup where GroupUID = ? and MyID=?",args);
        	}
            count = cursor.getCount();
            if(count >0)
            {
                isexist=true;
            }else{
                isexist=false;
            }
            cursor.close();
            db.close();
        }
        catch (SQLException e)
        {
        	Log.e("BuddyGroupDao", "", e);
            return isexist;
        }
        finally
        {
          if(cursor!=null)
           cursor.close();
        }
        return isexist;
      }
    }
    
}
