/*
 * Reads and writes the user_remind table of a local SQLite database through one shared helper,
 * linking reminders to medicalrecord rows by reminditemid. Queries either map whole rows into
 * User_Remind objects through getUserReminds and getRemindByCursor, or group reminders by day into
 * MedicalRecordGroup objects. Direct writes go through remindExcuteSql, while the ForSyncData and
 * replace builders only package SQL and arguments into a SqliteCommitEntity for the caller to run.
 * Each database method locks on the helper, opens a writable database, and closes whatever cursor,
 * database and helper it used in its finally block; exceptions are printed and swallowed.
 */
package com.drarorel.dossier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 提醒信息数据操作
 * 
 */
public class UserRemindsDao
{
  /**
   * The single shared instance; volatile so that a thread seeing it non-null also sees the helper
   * assigned in the constructor.
   */
  private static volatile UserRemindsDao mInstance;

  /**
   * Every query and write synchronizes on this helper, so calls made through this object from
   * different threads run one at a time.
   */
  private DossierBaseHelper dossierBaseHelper;

  private UserRemindsDao()
  {
    // The helper is fetched once, when the singleton is first built, and kept for the life of this
    // instance.
    dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(XSLApplicationLike
        .getInstance());
  }

  public static UserRemindsDao getInstance()
  {
    // The first check skips locking once the instance exists; the second check, inside the lock,
    // stops two threads that both saw null from creating two instances.
    if (mInstance == null) {
      synchronized (UserRemindsDao.class) {
        if (mInstance == null) {
          mInstance = new UserRemindsDao();
        }
      }
    }
    return mInstance;
  }
	
  /**
   * Only drops the reference: the next getInstance builds a new dao and fetches the helper again,
   * while callers still holding the old instance keep using it.
   */
  public static void closeDao(){
	  mInstance = null;
  }
	 
  
  
  //查找提醒按天的 分组和时间前后 无结束日期
  // diagnosetag 提醒内容
  //count 提醒条数
  //patientnametag 时间转化为天
  //updatetime 提醒数的提醒时间集合 字符串转集合
  public ArrayList<MedicalRecordGroup> findAlGroup_tag(String userId, String Time)
  {
    // Locks on the shared helper so this read cannot interleave with another method of this dao
    // that closes the helper in its finally block.
    synchronized (dossierBaseHelper)
    {
      ArrayList<MedicalRecordGroup> MedicalRecords = new ArrayList<MedicalRecordGroup>();
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try
      {
        db = dossierBaseHelper.getWritableDatabase();
		// The inner query joins each reminder to its medical record, keeps reminders with status
		// other than '0' whose record has status '1', a non-empty uid, the given user and a
		// datetime after the second argument. The outer query groups them by day: SQLite counts
		// substr from 1, so start 0 with length 11 keeps the first ten characters, which is the
		// date part of a yyyy-MM-dd prefixed value. GROUP_CONCAT joins each day's values with
		// commas.
		String sql= "select  substr(reminds.remind_datetime,0,11)   as mindtag,"+
                    "count(reminds.remind_uid) as count,"+ 
                    "GROUP_CONCAT(reminds.m_uid) as uid,"+  
                    "GROUP_CONCAT(reminds.remind_content) as remind_content,"+
                    "GROUP_CONCAT(reminds.remind_interval) as remindinterval,"+
                    "GROUP_CONCAT(reminds.remind_datetime) as updatetime from("+
                    "select re.uid as remind_uid,"+ 
                    "re.remindcontent as remind_content,"+
                    "re.reminddatetime as remind_datetime,"+ 
                    "re.remindtimes as remind_times,"+
                    "re.remindinterval as remind_interval,"+ 
                    "re.createdate as remind_createdate , "+
                    "m.uid as m_uid from user_remind as re ,"+
                    " medicalrecord as m where re.status!='0'"+
                    " and m.status ='1' and re.uid!=''  and re.userid=?"+
                    " and "+
                    " m.uid=re.reminditemid"+
                    " and re.reminddatetime > ? ORDER BY re.reminddatetime asc ) as reminds GROUP BY substr(reminds.remind_datetime,0,11)";
        // Arguments bind in order: the user id to re.userid, and Time as the exclusive lower bound
        // on reminddatetime.
        cursor = db.rawQuery(sql, new String[] { userId, Time });
        // Produces one MedicalRecordGroup per day group; with no matching reminders the list stays
        // empty.
        while (cursor.moveToNext())
        {
          MedicalRecordGroup group = new MedicalRecordGroup();
          String TestDate=cursor.getString(cursor.getColumnIndex("mindtag"));
          // 今天、明天的日期显示为文字
          if(DateUtil.isToday(TestDate)){
        	  TestDate="今天";
           }else if(DateUtil.isTomorrow(TestDate)){
        	   TestDate="明天";
           }
          group.setPatientnametag(TestDate);
          // uid carries the comma-joined medical record uids of that day, not reminder uids.
          group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
          group.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
          group.setCount(cursor.getString(cursor.getColumnIndex("count")));
          group.setDiagnosetag(cursor.getString(cursor.getColumnIndex("remind_content")));
          // The comma-joined reminder intervals are stored in the caseCodeType field.
          group.setCaseCodeType(cursor.getString(cursor.getColumnIndex("remindinterval")));
          MedicalRecords.add(group);
        }
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        DatabaseUtil.closeCursorQuietly(cursor);
        DatabaseUtil.closeDatabaseQuietly(db);
        // The helper is closed after every read, so the next call reopens the database through
        // getWritableDatabase.
        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
      }
      // Returned even after an exception, so a failed query looks the same as an empty one to the
      // caller.
      return MedicalRecords;
    }
  }
	  //查找提醒按天的 分组和时间前后 有结束日期
	  // diagnosetag 提醒内容
	  //count 提醒条数
	  //patientnametag 时间转化为天
	  //updatetime 提醒数的提醒时间集合 字符串转集合
	  public ArrayList<MedicalRecordGroup> findAlGroup_tag(String userId, String startTime,int index,int limit)
	  {
	    synchronized (dossierBaseHelper)
	    {
	      ArrayList<MedicalRecordGroup> MedicalRecords = new ArrayList<MedicalRecordGroup>();
	      SQLiteDatabase db = null;
	      Cursor cursor = null;
	      try
	      {
	        db = dossierBaseHelper.getWritableDatabase();
			// Same grouping as the other overload, but keeps reminders strictly before startTime
			// and orders days newest first. LIMIT index,limit is SQLite's offset,count form: with
			// index 20 and limit 10 the first 20 day groups are skipped and the next 10 returned.
			// Both numbers are concatenated as ints into the SQL, so only the two strings are
			// bound.
			String sql= "select  substr(reminds.remind_datetime,0,11)   as mindtag,"+
	                   "count(reminds.remind_uid) as count,"+ 
	                   "GROUP_CONCAT(reminds.m_uid) as uid,"+  
	                   "GROUP_CONCAT(reminds.remind_content) as remind_content,"+
	                   "GROUP_CONCAT(reminds.remind_interval) as remindinterval,"+
	                   "GROUP_CONCAT(reminds.remind_datetime) as updatetime from("+
	                   "select re.uid as remind_uid,"+ 
	                   "re.remindcontent as remind_content,"+
	                   "re.reminddatetime as remind_datetime,"+ 
	                   "re.remindtimes as remind_times,"+
	                   "re.remindinterval as remind_interval,"+ 
	                   "re.createdate as remind_createdate , "+
	                   "m.uid as m_uid from user_remind as re ,"+
	                   " medicalrecord as m where re.status!='0'"+
	                   " and m.status ='1' and re.uid!=''  and re.userid= ?"+
	                   " and "+
	                   " m.uid=re.reminditemid"+
	                   " and re.reminddatetime < ? ORDER BY re.reminddatetime asc ) as reminds GROUP BY substr(reminds.remind_datetime,0,11) ORDER BY mindtag desc " +
	                   " limit "+index+","+limit;
	        // userId and startTime bind to the two placeholders; the paging values are already
	        // part of the SQL text.
	        cursor = db.rawQuery(sql, new String[] { userId, startTime });
	        while (cursor.moveToNext())
	        {
	          MedicalRecordGroup group = new MedicalRecordGroup();
	          String TestDate=cursor.getString(cursor.getColumnIndex("mindtag"));
	          // 今天、明天的日期显示为文字
	          if(DateUtil.isToday(TestDate)){
	        	  TestDate="今天";
	           }else if(DateUtil.isTomorrow(TestDate)){
	        	   TestDate="明天";
	           }
	          // patientnametag holds either a today or tomorrow label or the raw ten-character day
	          // string.
	          group.setPatientnametag(TestDate);
	          group.setUid(cursor.getString(cursor.getColumnIndex("uid")));
	          group.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
	          group.setCount(cursor.getString(cursor.getColumnIndex("count")));
	          group.setDiagnosetag(cursor.getString(cursor.getColumnIndex("remind_content")));
	          group.setCaseCodeType(cursor.getString(cursor.getColumnIndex("remindinterval")));
	          MedicalRecords.add(group);
	        }
	        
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
	      return MedicalRecords;
	    }
	}
	
  public void updateUploadStatus()
  {
    // Marks as status 0 every reminder whose medical record has status '0', so reminders of
    // removed records drop out of all queries that filter status != '0'.
    String sql = "" + "update user_remind "
        + "set status= 0 "
        + "WHERE reminditemid in ( select uid from medicalrecord where status='0')";
    // Null arguments make remindExcuteSql call execSQL without bindings.
    remindExcuteSql(sql, null);
  }
  
  public List<String> fingDays(String userid){
	  // Runs the status cascade first, so days belonging only to reminders of removed records are
	  // not listed.
	  updateUploadStatus();
	  // Returns each distinct day prefix once, in ascending reminddatetime order, for reminders of
	  // this user that are not status '0'.
	  String sql="select distinct substr(reminddatetime,0,11) "+" from user_remind where  userid=? and status != '0'  order by reminddatetime";
	  List<String> calendars=new ArrayList<String>();
	  synchronized (dossierBaseHelper)
	    {
	       SQLiteDatabase db = null;
	       Cursor cursor = null;
	      try
	      {
	        db = dossierBaseHelper.getWritableDatabase();
          	cursor = db.rawQuery(sql, new String[] { userid });
          	while (cursor.moveToNext())
          	{
        	  // Column 0 is the unnamed substr expression, read by position because it has no
        	  // alias.
        	  String day= cursor.getString(0);
          		calendars.add(day);
          	}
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
    }
	  return calendars;
  }

  
  public ArrayList<User_Remind> findRemindByDay(String userId, String times)
  {
    // times is used as a LIKE prefix, so passing a day string matches every reminder whose
    // datetime starts with it, at any time that day.
    String sql = "SELECT * FROM user_remind where userid=? and reminddatetime like ? and status != '0'";
    return getUserReminds(sql, new String[] { userId, times + "%" });
  }

  public void deletedUser_Remind(String remindItemId)
  {
    String sql = "DELETE FROM user_remind WHERE reminditemid = ?";
    remindExcuteSql(sql, new Object[] { remindItemId });
  }

  public void insertUser_Remind(User_Remind user_Remind)
  {
    String sql = "insert into user_remind(uid,userid,reminditemid,"
        + "remindcontent,reminddatetime,remindtimes,remindinterval,createdate,uploadstatus,status) "
        + "values(?,?,?,?,?,?,?,?,?,?)";
    // Argument order must match the column list above: uid, userid, reminditemid, content,
    // datetime, times, interval, createdate, uploadstatus, status.
    Object[] objs = new Object[] { user_Remind.getUid(), user_Remind.getUserid(),
        user_Remind.getReminditemid(), user_Remind.getRemindcontent(), user_Remind.getReminddatetime(),
        user_Remind.getRemindtimes(), user_Remind.getRemindinterval(), user_Remind.getCreatedate(),
        user_Remind.getUploadstatus(), user_Remind.getStatus() };
    remindExcuteSql(sql, objs);
  }
  
  public SqliteCommitEntity insertUser_RemindForSyncData(User_Remind user_Remind)
  {
    // Same insert as insertUser_Remind, but nothing is executed here; the caller runs the returned
    // entity, for example in a batch during sync.
    String sql = "insert into user_remind(uid,userid,reminditemid,"
        + "remindcontent,reminddatetime,remindtimes,remindinterval,createdate,uploadstatus,status) "
        + "values(?,?,?,?,?,?,?,?,?,?)";
    Object[] objs = new Object[] { user_Remind.getUid(), user_Remind.getUserid(),
        user_Remind.getReminditemid(), user_Remind.getRemindcontent(), user_Remind.getReminddatetime(),
        user_Remind.getRemindtimes(), user_Remind.getRemindinterval(), user_Remind.getCreatedate(),
        user_Remind.getUploadstatus(), user_Remind.getStatus() };
    SqliteCommitEntity sce = new SqliteCommitEntity(sql, objs);
    return sce;
  }

  /**
   * This builds a replace, so an existing row with the same uid is overwritten. Nothing runs until the
   * caller executes the returned entity.
   */
  public SqliteCommitEntity replaceUser_Remind(User_Remind user_Remind)
  {
    String sql = "replace into user_remind(uid,userid,reminditemid,"
        + "remindcontent,reminddatetime,remindtimes,remindinterval,createdate,uploadstatus,status) "
        + "values(?,?,?,?,?,?,?,?,?,?)";
    Object[] objs = new Object[] { user_Remind.getUid(), user_Remind.getUserid(),
        user_Remind.getReminditemid(), user_Remind.getRemindcontent(), user_Remind.getReminddatetime(),
        user_Remind.getRemindtimes(), user_Remind.getRemindinterval(), user_Remind.getCreatedate(),
        user_Remind.getUploadstatus(), user_Remind.getStatus() };
    SqliteCommitEntity sce = new SqliteCommitEntity(sql, objs);
    return sce;
  }

  // 根据病历id查询提醒列表
  public ArrayList<User_Remind> findAllByMedicalIds(ArrayList<String> medicalIds)
  {
    // One placeholder is generated per id so the array from toArray binds position by position;
    // rows with status '0' are excluded.
    String sql = "SELECT * FROM user_remind where  reminditemid"
        + " in (" + DatabaseUtil.makePlaceholders(medicalIds.size()) + ") and  status != '0'";
    String[] selectionArgs = medicalIds.toArray(new String[medicalIds.size()]);

    return getUserReminds(sql, selectionArgs);
  }

  /**
   * Shared reader for full-row queries: each result row becomes one User_Remind, and any failure
   * yields the rows read so far or an empty list.
   */
  private ArrayList<User_Remind> getUserReminds(String sql, String[] selectionArgs)
  {
    synchronized (dossierBaseHelper)
    {
      ArrayList<User_Remind> reminds = new ArrayList<>();
      SQLiteDatabase db = null;
      Cursor cursor = null;
      try
      {
        db = dossierBaseHelper.getWritableDatabase();
        cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext())
        {
          // getRemindByCursor reads columns by name, so the sql passed here must select every
          // user_remind column, as the SELECT * queries do.
          reminds.add(getRemindByCursor(cursor));
        }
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
      return reminds;
    }
  }

  public ArrayList<User_Remind> findAllByMedicalId(String remindItemId)
  {
    // Wraps the single id in a one-element list so the IN query gets exactly one placeholder.
    return findAllByMedicalIds(new ArrayList<String>()
    {
      {
        add(remindItemId);
      }
    });
  }

  // 由病历，查找没有删除的提醒信息
  public ArrayList<User_Remind> findUnDeletedRemind(String remindItemId)
  {
    String sql = "SELECT * FROM user_remind where  reminditemid"
        + " = ? and status != '0'";
    String[] selectionArgs = new String[] { remindItemId };

    return getUserReminds(sql, selectionArgs);
  }

  public ArrayList<User_Remind> findUserAll(String userid)
  {
    // Unlike the status != '0' queries, this keeps only rows with status exactly '1'.
    String sql = "SELECT * FROM user_remind where status ='1' and userid=? ";
    return getUserReminds(sql, new String[] { userid });
  }
  
  public HashMap<String, User_Remind> findUserAllForSyncData(String userid)
  {
    String sql = "SELECT * FROM user_remind where status ='1' and userid=? ";
    List<User_Remind> reminders = getUserReminds(sql, new String[] { userid });

    HashMap<String, User_Remind> hReminders = new HashMap<String, User_Remind>();

    // Keys by reminder uid; if two rows share a uid the later one read replaces the earlier in the
    // map.
    for (int i = 0; i < reminders.size(); i++)
    {
      hReminders.put(reminders.get(i).getUid(), reminders.get(i));
    }
    return hReminders;
  }

  private User_Remind getRemindByCursor(Cursor cursor)
  {
    User_Remind userRemind = new User_Remind();
    // id is read as an int; all other fields are kept as strings, including remindtimes,
    // uploadstatus and status.
    userRemind.setId(cursor.getInt(cursor.getColumnIndex("id")));
    userRemind.setUid(cursor.getString(cursor.getColumnIndex("uid")));
    userRemind.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
    userRemind.setReminditemid(cursor.getString(cursor.getColumnIndex("reminditemid")));
    userRemind.setRemindcontent(cursor.getString(cursor.getColumnIndex("remindcontent")));
    userRemind.setReminddatetime(cursor.getString(cursor.getColumnIndex("reminddatetime")));
    userRemind.setRemindtimes(cursor.getString(cursor.getColumnIndex("remindtimes")));
    userRemind.setRemindinterval((cursor.getString(cursor.getColumnIndex("remindinterval"))));
    userRemind.setCreatedate(cursor.getString(cursor.getColumnIndex("createdate")));
    userRemind.setUploadstatus((cursor.getString(cursor.getColumnIndex("uploadstatus"))));
    userRemind.setStatus((cursor.getString(cursor.getColumnIndex("status"))));
    return userRemind;
  }

  public ArrayList<User_Remind> findModifiedUser_Remind(String reminditemid)
  {
    // Keeps reminders of this record whose uploadstatus is neither 1 nor 21.
    String sql = "SELECT * FROM user_remind where reminditemid=?"
        + " and uploadstatus not in (1,21)";
    return getUserReminds(sql, new String[] { reminditemid });
  }

  public User_Remind findUserRemind(String remdid)
  {
    String sql = "SELECT * FROM user_remind where uid=?";
    List<User_Remind> list = getUserReminds(sql, new String[] { remdid });
    // Returns the first match, or null when no reminder has this uid.
    if (list.size() > 0)
    {
      return list.get(0);
    }
    return null;
  }
  
  public Set<String> findUserRemindAllForSyncData()
  {
    Set<String> set=new HashSet<String>();
    synchronized (dossierBaseHelper)
    {
       SQLiteDatabase db = null;
       Cursor cursor = null;
      try
      {
        db = dossierBaseHelper.getWritableDatabase();
        // Collects every uid in the table regardless of user or status, so a sync step can test
        // whether a uid already exists locally.
        String sql = "SELECT uid FROM user_remind";
        cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext())
        {
          String uidStr= cursor.getString(cursor.getColumnIndex("uid"));
          set.add(uidStr);
        }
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
    }
    return set;
  }

  public String findRemindTimes(String userId)
  {
    synchronized (dossierBaseHelper)
    {
      SQLiteDatabase db = null;
      Cursor cursor = null;
      String remindTime = null;
      try
      {
        db = dossierBaseHelper.getWritableDatabase();
        // max over the user's rows always yields one row; with no rows it is NULL, getString
        // returns null and the method answers "0".
        String sql = "SELECT max(remindtimes) as remindtimes FROM user_remind where userid=?";
        cursor = db.rawQuery(sql, new String[] { userId });
        while (cursor.moveToNext())
        {
          remindTime = cursor.getString(cursor.getColumnIndex("remindtimes"));
        }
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
      // Example: rows with remindtimes 2 and 5 give "5"; no rows for the user give "0".
      if (remindTime != null)
      {
        return remindTime;
      }
      else
      {
        return "0";
      }
    }
  }

  public String findId(String remdid)
  {
    User_Remind findUserRemind = findUserRemind(remdid);
    if (findUserRemind != null)
    {
      // Returns the local integer id as a string, or null when no row has this uid.
      return String.valueOf(findUserRemind.getId());
    }
    return null;
  }

  public void updateUserRemind(String updatetime, String remid)
  {
    String sql = "update user_remind set "
        + "status=? , uploadstatus = ?"
        + " WHERE  uid = ?";
    // The first parameter is bound into the status column and uploadstatus is set to "0" for the
    // reminder with uid remid.
    remindExcuteSql(sql, new String[] { updatetime, "0", remid });
  }

  private void remindExcuteSql(String sql, Object[] objs)
  {
    synchronized (dossierBaseHelper)
    {
      SQLiteDatabase db = null;
      try
      {
        db = dossierBaseHelper.getWritableDatabase();
        // execSQL with an argument array binds values; the no-argument form runs the SQL text as
        // given.
        if (objs != null)
        {
          db.execSQL(sql, objs);
        }
        else
        {
          db.execSQL(sql);
        }
      }
      catch (Exception e)
      {
        // Exceptions are only printed, so callers cannot tell whether the write happened.
        e.printStackTrace();
      }
      finally
      {
        DatabaseUtil.closeDatabaseQuietly(db);
        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
      }
    }
  }

  public void updateUserRemind(User_Remind temp_UserRemind, String remid)
  {
    String sql = "update user_remind set "
        + "remindcontent=?,reminddatetime=?,"
        + "remindinterval =?,uploadstatus=?,status = ? WHERE uid =?";

    // Only content, datetime, interval, uploadstatus and status change; uid, userid, reminditemid,
    // remindtimes and createdate keep their stored values.
    Object[] objs = new Object[] { temp_UserRemind.getRemindcontent(), temp_UserRemind.getReminddatetime(),
        temp_UserRemind.getRemindinterval(), temp_UserRemind.getUploadstatus(), temp_UserRemind.getStatus(), remid };

    remindExcuteSql(sql, objs);
  }

  public SqliteCommitEntity updateUserRemindForSyncData(User_Remind temp_UserRemind)
  {
    String sql = "update user_remind set "
        + "remindcontent=?,reminddatetime=?,"
        + "remindinterval =?,uploadstatus=?,status = ? WHERE uid =?";

    // Same update as updateUserRemind, keyed by the reminder's own uid, returned for the caller to
    // execute.
    Object[] objs = new Object[] { temp_UserRemind.getRemindcontent(), temp_UserRemind.getReminddatetime(),
        temp_UserRemind.getRemindinterval(), temp_UserRemind.getUploadstatus(), temp_UserRemind.getStatus(),
        temp_UserRemind.getUid() };

    SqliteCommitEntity sce = new SqliteCommitEntity(sql, objs);
    return sce;
  }

  public void updateUploadStatus(String reminditemid, String status)
  {
    String sql = "update user_remind set "
        + "uploadstatus= ? "
        + "WHERE reminditemid =?";
    // Sets uploadstatus on every reminder of the given medical record, not on one reminder.
    remindExcuteSql(sql,
        new Object[] { status, reminditemid });
  }

  public void deleteByUids(ArrayList<String> uids)
  {
	  synchronized (dossierBaseHelper)
	    {
	      SQLiteDatabase db = null;
	      try
	      {
	        db = dossierBaseHelper.getWritableDatabase();
	        // The ids are matched against reminditemid, so this removes all reminders belonging to
	        // the listed medical records, one placeholder per id.
	        db.delete("user_remind",
	            "reminditemid in (" + DatabaseUtil.makePlaceholders(uids.size()) + ")",
	            uids.toArray(new String[uids.size()]));
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	      }
	      finally
	      {
	        DatabaseUtil.closeDatabaseQuietly(db);
	        DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
	      }
	    }
  }
}
