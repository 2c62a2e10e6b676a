/*
 * Caches the members of permission groups in the BuddyGroupMember table of dossier.db, scoped by a
 * MyId column that callers pass in. It follows the same pattern as BuddyGroupDao. Each method
 * locks the static DBNAME string, which is the same interned literal and therefore the same
 * monitor as in that class. It then opens the database, runs one statement via
 * SQLiteInstrumentation and closes the database again.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.BuddyGroupMember;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

/**
 * 缓存群组成员信息
 */
public class BuddyGroupMemberDao
{
    

    private final String TAG = "BuddyGroupMemberDao";

    private static String DBNAME = "dossier.db";
    private DossierBaseHelper dossierBaseHelper = null;
    
    /**
     * dbName and version are ignored; the helper always opens DBNAME at version 1.
     */
    public BuddyGroupMemberDao(final Context context, final String dbName, final int version) 
    {
        dossierBaseHelper = new DossierBaseHelper(context,DBNAME,1);
    }

    public BuddyGroupMemberDao(final Context context) 
    {
        this(context,DBNAME,1);
    }
    
    /**
     * Inserts unconditionally. Unlike BuddyGroupDao.insertBuddyGroup it does not check for an
     * existing row, so two calls with the same GroupUID, UserID and MyID add two rows. The MyID
     * argument, not a field of the member, fills the MyId column.
     */
    public void insertBuddyGroupMember(BuddyGroupMember buddyGroupMember,String MyID) 
    {
    	synchronized (DBNAME)
    	{
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql = "insert into " +
    				"BuddyGroupMember(" +
    				"GroupUID," +
    				"InviterUserID," +
    				"UserID," +
    				"GroupRemarkName," +
    				"ServerCreateTime," +
    				"ServerUpdateTime," +
    				"UploadStatus," +
    				"Status," +
    				"MyId) " +
    				"values(?,?,?,?,?,?,?,?,?)";
    		Object [] o = {
    				buddyGroupMember.getGroupUID(),
    				buddyGroupMember.getInviterUserID(),
    				buddyGroupMember.getUserID(),
    				buddyGroupMember.getGroupRemarkName(),
    				buddyGroupMember.getServerCreateTime(),
    				buddyGroupMember.getServerUpdateTime(),
    				buddyGroupMember.getUploadStatus(),
    				buddyGroupMember.getStatus(),
    				MyID
    		};
    		if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql,o);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql,o);
        	}
    		db.close();
    		dossierBaseHelper.close();
    	}
    	
    }
    
    /**
     * Changes only GroupRemarkName of the row matching GroupUID, UserID and MyId; no row is
     * created when none matches.
     */
    public void updateBuddyGroupMember(BuddyGroupMember buddyGroupMember,String MyID) 
    {
    	synchronized (DBNAME)
    	{
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		String sql = "update BuddyGroupMember " +
    				"set " +
    				"GroupRemarkName=? " +
    				"WHERE " +
    				"GroupUID = ?" +
    				" and UserID = ?" +
    				" and MyId = ?";
    		Object [] o = {
    				buddyGroupMember.getGroupRemarkName(),
    				buddyGroupMember.getGroupUID(),
    				buddyGroupMember.getUserID(),
    				MyID
    		};
    		if(!(db instanceof SQLiteDatabase)){
        		db.execSQL(sql,o);
        	}else{
        		SQLiteInstrumentation.execSQL(db, sql,o);
        	}
    		db.close();
    		dossierBaseHelper.close();
    		
    	}
    	
    }
    
    /**
     * Lists the members of one group for MyID, or an empty list when there are none. Only id,
     * GroupUID, UserID and Status are copied from each row; GroupRemarkName and the other fields
     * keep their defaults.
     */
    public ArrayList<BuddyGroupMember> findAllBuddyGroupMember(String GroupUID,String MyID) 
    {
    	synchronized (DBNAME)
    	{
    		ArrayList<BuddyGroupMember> buddyGroupMembers = new ArrayList<BuddyGroupMember>();
    		
    		SQLiteDatabase db = null;
    		db = dossierBaseHelper.getWritableDatabase();
    		Cursor cur=null;
    		String sql="SELECT * FROM BuddyGroupMember where GroupUID = ? and MyId = ?";
    		String[] args = {String.valueOf(GroupUID), String.valueOf(MyID)};
    		if(!(db instanceof SQLiteDatabase)){
        		cur = db.rawQuery(sql,args);
        	}else{
        		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
        	}
    		while (cur.moveToNext()) 
    		{
    			BuddyGroupMember buddyGroupMember = new BuddyGroupMember() ;
    			buddyGroupMember.setId(cur.getInt(cur.getColumnIndex("id")));
    			buddyGroupMember.setGroupUID(cur.getString(cur.getColumnIndex("GroupUID")));
    			buddyGroupMember.setUserID(cur.getString(cur.getColumnIndex("UserID")));
    			buddyGroupMember.setStatus(cur.getString(cur.getColumnIndex("Status")));
    			buddyGroupMembers.add(buddyGroupMember);
    		}
    		cur.close();
    		db.close();
    		dossierBaseHelper.close();
    		return buddyGroupMembers;
    	}
    	
    }

    /**
     * Returns true when at least one row matches all three keys. On SQLException it logs and
     * returns false from the catch block, which skips the helper close that follows the finally
     * block.
     */
    public boolean isFavorOpusIDExist(String GroupUID,String UserID,String MyId)
    {
      synchronized (DBNAME)
      {
        Cursor cursor = null;
        int count = 0;
    	boolean isexist=false;
        try
        {
            SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            String[] args = {GroupUID,UserID,MyId};
            if(!(db instanceof SQLiteDatabase)){
        		cursor = db.rawQuery("SELECT id FROM BuddyGroupMember where GroupUID = ? and UserID=?  and MyId = ?",args);
        	}else{
        		cursor = SQLiteInstrumentation.rawQuery(db,"SELECT id FROM BuddyGroupMember where GroupUID = ? and UserID=?  and MyId = ?",args);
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
        	Log.e("BuddyGroupMemberDao", "", e);
            return isexist;
        }
        finally
        {
          if(cursor!=null)
           cursor.close();
        }
        dossierBaseHelper.close();
        return isexist;
      }
    }
    
    /**
     * Unlike the other lookups, this query does not filter by MyId, so rows of any MyId match and
     * the last row read wins. It returns an empty string, not null, when no row matches.
     */
    public String getGroupRemarkName(String GroupUID,String UserID){
    	synchronized (DBNAME)
    	{
    	String GroupRemarkName = "";
		SQLiteDatabase db = null;
		db = dossierBaseHelper.getWritableDatabase();
		Cursor cur = null;
		String sql = "SELECT GroupRemarkName FROM BuddyGroupMember where GroupUID=? and UserID =?";
		String[] args = {String.valueOf(GroupUID), String.valueOf(UserID)};
		if(!(db instanceof SQLiteDatabase)){
    		cur = db.rawQuery(sql,args);
    	}else{
    		cur = SQLiteInstrumentation.rawQuery(db,sql,args);
    	}
		while (cur.moveToNext()) 
		{
			GroupRemarkName =cur.getString(cur.getColumnIndex("GroupRemarkName"));
		}
		cur.close();
		db.close();
		dossierBaseHelper.close();
		return GroupRemarkName;
    	}
    	
    }
    
}
