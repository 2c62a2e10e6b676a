/*
 * Moves records created while no user was logged in (userid, or creator for chart_timeline, equal
 * to -1) from the database named DB_NAME into the current user's database.
 * checkUnLoginDataToUpdateData decides whether a move is needed, changeUserDatabase closes the
 * open DAOs and the shared helper, and copyNewDatabaseData performs the move. When the user
 * database file is missing, the old file is copied over whole and its -1 rows are relabelled in
 * place; otherwise the -1 rows are inserted from the old database, attached under the alias
 * source. In both cases the old database then loses those rows and any already tagged with the
 * current user id. The synchronized static methods share the class lock, so the check and the
 * merge paths never run at the same time.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.io.File;

/**
 * 此类用于把未登录库中的数据迁移到当前用户的库里
 *
 */
public class UserDataBaseUpdateTool
{

	/**
	 * The outer select has no FROM clause, so this always yields exactly one row; sum_count adds
	 * the records and the groups whose userid is -1, so 3 records and 1 group give 4.
	 */
	private static final String SQL_SEARCHUNLOGINRECORD = "select (select count(*) from medicalrecord  where userid=-1)+(select count(*) from medicalrecord_group where userid=-1) as sum_count";

	/**
	 * Each column list is used as both the insert list and the select list in getCopyDataSql, so
	 * every name must exist in the matching table of both the user database and the attached old
	 * one.
	 */
	private static final String TABLECOLUMN_MEDICALRECORD = "uid, userid, encountertime, casecode, casecodetype, department, patientname, gender, age, ageunit, birthday, basicinformation, contactpersonname, cell, patientoccupation, introducer, address, email, tel, othermemo, othercasecodetype, othercasecode, createtime, updatetime, img, record, ver, status, uploadkey, clientsource, editstatus, uploadstatus, encountertimetag, createtimetag, updatetimetag, patientnametag, diagnosetag, idcardnumber, wxOpenId, QuanPin, JianPin, TransferInfo, groupid, isShare";

	/**历史时间轴数据表字段*/
	private static final String TABLECOLUMN_CHARTTIMELINE = "uid, medicalrecorduid, eventcode, actioncode, itemtitle, itemcontent, itemtag, itemtype, itemnumorder, itemdate, creator, createtime, updatetime, editstatus, uploadstatus, status";
	/**关联关系状态*/
	private static final String TABLECOLUMN_RELATIONSHIP = "MedicalRecordUID, ChartGroupUID, ParentGroupUID, UserID";
	/**用户-标签关联表字段*/
	private static final String TABLECOLUMN_USERTAG = "number, userid, tagname";

	/**用户-附件表字段*/
	private static final String TABLECOLUMN_MEDICALRECORDAFFIX = "uid, userid, medicalrecorduid, filesize, filetype, filepath, timetag, filetitle, filedescription, filenumorder, timelength, resolutionsize, createtime, updatetime, attachtag, attachtype, editstatus, uploadstatus, attachmentuploadstatus, isocr, ocrstatus, ocrtype, ocrreason, ocrstatusreadtime, status, originaluid";

	/**用户-诊断表字段*/
	private static final String TABLECOLUMN_MEDICALRECORDDIAGNOSE = "uid, userid, medicalrecorduid, diagnose, diagnosename, createtime, updatetime, editstatus, uploadstatus, status";

	/**用户-档案组*/
	private static final String TABLECOLUMN_MEDICALRECORDGROUP = " uid , groupname , userid , createtime , updatetime , priority , isDefault , uploadstatus , status , QuanPin , JianPin ";

	/**用户-提醒*/
	private static final String TABLECOLUMN_USERREMIND = "uid, userid, reminditemid, remindcontent, reminddatetime, remindtimes, remindinterval, createdate, uploadstatus, status";

	/**
	 * 是否有游客新建的档案（ @return
	 * true 有游客档案 false 没有游客档案）
	 */
	public synchronized static boolean checkUnLoginDataToUpdateData()
	{
		// With no logged-in user this reports nothing to migrate before any database file is
		// looked at.
		if(!UserSystemUtil.hasUserLogin())
		{
			return false;
		}
		Context context = XSLApplicationLike.getInstance();
		File userDossierFile = context.getDatabasePath(DossierBaseHelper.getDbName());

		if(!userDossierFile.exists())
		{
			/*用户库不存在，需要把未登陆库中的数据搬到用户的库里*/
			return true;
		}

		// The old database is checked first, and the user database is opened only when the old one
		// has no -1 rows.
		boolean isHasUnloginData = false;
		//先检查未登陆库
		DossierBaseHelper helper = new DossierBaseHelper(
				XSLApplicationLike.getInstance(), DossierBaseHelper.DB_NAME);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery(SQL_SEARCHUNLOGINRECORD, null);
		// The aggregate query gives one row, so these checks only guard against an empty cursor.
		if (c.getCount() > 0)
		{
			if (c.moveToNext())
			{
				int count = c.getInt(c.getColumnIndex("sum_count"));
				if (count > 0)
				{
					isHasUnloginData = true;
				}
			}
		}
		c.close();
		// Cursor, database and helper are all closed before the second database is opened.
		db.close();
		helper.close();
		/*未登陆库中没有，再检查用户库中的未登陆数据*/
		if(!isHasUnloginData)
		{
			DossierBaseHelper userHelper = new DossierBaseHelper(
					XSLApplicationLike.getInstance(), DossierBaseHelper.getDbName());
			SQLiteDatabase userDb = userHelper.getWritableDatabase();
			Cursor userCursor = userDb.rawQuery(SQL_SEARCHUNLOGINRECORD, null);
			if(userCursor.getCount() > 0)
			{
				if(userCursor.moveToNext())
				{
					int count = userCursor.getInt(userCursor.getColumnIndex("sum_count"));
					if(count > 0)
					{
						isHasUnloginData = true;
					}
				}
			}
			userCursor.close();
			userDb.close();
			userHelper.close();
		}
		return isHasUnloginData;
	}

	/**
	 * 关闭所有的dao
	 */
	public static void changeUserDatabase()
	{
		// Each DAO's closeDao runs first, and DossierBaseHelper.closeDBHelper runs last.
		BuddyMessageDao.closeDao();
		ChartTimelineDao.closeDao();
		CooperationDao.closeDao();
		DiagnosisDao.closeDao();
		EventAttachRDao.closeDao();
		FriendsDao.closeDao();
		GroupRelationShipDao.closeDao();
		MediacalspecialityDao.closeDao();
		MedicalRecord_AffixDao.closeDao();
		MedicalRecord_ManageGroupDao.closeDao();
		MedicalRecordDao.closeDao();
		MedicalRecordDiagnosisDao.closeDao();
		PushMessageDao.closeDao();
		User_TagDao.closeDao();
		UserRemindsDao.closeDao();
		UserTemplateFieldsDao.closeDao();
		UserTemplateFieldValueDao.closeDao();

		FollowupDao.clossDao();
		DossierBaseHelper.closeDBHelper();
	}


	/**
	 * 当出现老数据库时，执行此方法，把老数据库的数据复制新库中,<br/>
	 * 并把所有未登录状态下的数据update userId
	 */
	public synchronized static void copyNewDatabaseData(Context context) throws Exception
	{
		// Start time, used only for the elapsed-milliseconds log at the end.
		long curTime = System.currentTimeMillis();
		//老数据库
		File adviserFile = context.getDatabasePath(DossierBaseHelper.DB_NAME);
		//新用户库
		File userAdviserFile = context.getDatabasePath(DossierBaseHelper.getDbName());
		//老数据库的followup
		File followupFile = context.getDatabasePath("followup.db");
		//新的用户followup
		File userFollowUpFile = context.getDatabasePath(FollowupDao.getDbName());


		/*老数据库不存在，不用合并*/
		if(!adviserFile.exists())
		{
			// Returning here also skips the followup copy below.
			return;
		}
		//新用户库不存在，直接拷贝老库
		if(!userAdviserFile.exists())
		{
			//把老库的数据 copy 到新的用户数据库里
			FileUtils.copyFile(adviserFile, userAdviserFile);
			// The rollback journal is copied next to the database file; its target name is built
			// from USER_DB_NAME.
			FileUtils.copyFile(context.getDatabasePath(DossierBaseHelper.DB_NAME+"-journal"), context.getDatabasePath(DossierBaseHelper.USER_DB_NAME+"-journal"));
			String userId = UserSystemUtil.getCurrentUserId();
			// The copied file still holds the old database's -1 rows, so they are relabelled in
			// place instead of inserted.
			updateDataCopyFile(context,userId);
			//若新用户库存在，则进行合并操作
		}else {
			String userId = UserSystemUtil.getCurrentUserId();
			// The user database already has its own rows, so only the -1 rows are inserted from
			// the old database.
			insertNewData(context,userId);
		}
		//用户followup
		if(!userFollowUpFile.exists() && followupFile.exists())
		{
			// Followup data is copied only when the user has no followup database yet and an old
			// one exists; it is never merged row by row.
			FileUtils.copyFile(followupFile, userFollowUpFile);
			FileUtils.copyFile(new File(followupFile.getPath() + "-journal"), new File(userFollowUpFile.getPath() + "-journal"));
		}

		LogUtil.d("test time",""+(System.currentTimeMillis()-curTime));
	}

	/**
	 * 把拷贝过来的用户库中未登录数据的userId更新为当前用户，<br/>
	 * 并删除老库中对应的数据
	 * 
	 * @param userId
	 */
	private synchronized static void updateDataCopyFile(Context context, String userId)
	{
		DossierBaseHelper helper = new DossierBaseHelper(
				XSLApplicationLike.getInstance(), DossierBaseHelper.USER_DB_NAME);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Attaching the old file as source lets one connection read and delete its rows, while
		// unqualified table names still mean the user database.
		db.execSQL(String.format("attach database '%s' as source",
				context.getDatabasePath(DossierBaseHelper.DB_NAME).getAbsolutePath()));
		// With userId 42 this runs update medicalrecord set userid = 42 where userid = -1, then
		// delete from source.medicalrecord where userid = -1 or userid = 42.
		updataFirstUserData(db, "medicalrecord", userId, "userid");
		updataFirstUserData(db, "medicalrecord_group", userId, "userid");
		updataFirstUserData(db, "medicalrecord_affix", userId, "userid");
		updataFirstUserData(db, "medicalrecord_diagnose", userId, "userid");
		
		// chart_timeline records ownership in creator rather than userid, so that column is
		// matched and rewritten.
		updataFirstUserData(db, "chart_timeline", userId, "creator");
		updataFirstUserData(db, "user_remind", userId, "userid");
		
		updataFirstUserData(db, "medicalrecord_group_relationship", userId, "userid");
		updataFirstUserData(db, "user_tag", userId, "userid");
		db.close();
		helper.close();
	}

	/**
	 * 把老库中未登录的数据拷贝到新的库，然后把userId设为当前用户，再删除老库中的数据<br/>
	 * 
	 * @param userId
	 */
	private synchronized static void insertNewData(Context context, String userId) throws Exception
	{
		DossierBaseHelper helper = new DossierBaseHelper(
				XSLApplicationLike.getInstance(), DossierBaseHelper.USER_DB_NAME);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(String.format("attach database '%s' as source",
				context.getDatabasePath(DossierBaseHelper.DB_NAME).getAbsolutePath()));
		//把未登录档案的事件附件关联搬到用户库，再从老库删除
		String deleteDossier_Eventattachr = "insert into event_attach_r ( eventuid, medicalrecorduid, attachuid, status) select eventuid,medicalrecorduid,attachuid,status from source.event_attach_r where medicalrecorduid in (select uid from source.medicalrecord where source.medicalrecord.userid=-1)";
		// The event-attachment links must move before medicalrecord, because both statements find
		// them through source.medicalrecord rows with userid -1, and the later updataUserData call
		// for medicalrecord deletes those rows.
		db.execSQL(deleteDossier_Eventattachr);		
		deleteDossier_Eventattachr = "delete from source.event_attach_r where medicalrecorduid in (select uid from source.medicalrecord where source.medicalrecord.userid=-1)";
		
		db.execSQL(deleteDossier_Eventattachr);
		//拷贝档案表信息至新数据库			
		updataUserData(db, "medicalrecord", TABLECOLUMN_MEDICALRECORD, userId, "userid");
		//拷贝档案组信息至新数据库
		updataUserData(db, "medicalrecord_group", TABLECOLUMN_MEDICALRECORDGROUP, userId, "userid");
		updataUserData(db, "medicalrecord_affix", TABLECOLUMN_MEDICALRECORDAFFIX, userId, "userid");
		updataUserData(db, "medicalrecord_diagnose", TABLECOLUMN_MEDICALRECORDDIAGNOSE, userId, "userid");
		updataUserData(db, "chart_timeline", TABLECOLUMN_CHARTTIMELINE, userId, "creator");
		updataUserData(db, "user_remind", TABLECOLUMN_USERREMIND, userId, "userid");
		updataUserData(db, "user_tag", TABLECOLUMN_USERTAG, userId, "userid");
		updataUserData(db, "medicalrecord_group_relationship", TABLECOLUMN_RELATIONSHIP, userId, "userid");
		db.close();

		helper.close();
	}

	/**
	 * 把未登录数据从老库里拷贝到新用户的库里
	 * @param db
	 * @param table
	 * @param tempColumn
	 * @param userId
	 * @param userIdColumn
	 */
	private static void updataUserData(SQLiteDatabase db, String table, String tempColumn,
			String userId, String userIdColumn)
	{
		//拷贝未登录数据至新数据库	
		db.execSQL(getCopyDataSql(table, tempColumn,userIdColumn));
		//把新的数据库里未登录数据的 userid 更新成正确的数据
		db.execSQL(getUpdateDataSql(table, userId, userIdColumn));
		//删除老库中未登录及该用户的数据			
		db.execSQL(getDeleteDataSql(table, userId, userIdColumn));
	}

	/**
	 * Same steps as updataUserData without the copy, for a user database that is a file copy of
	 * the old one and so already holds the -1 rows.
	 */
	private static void updataFirstUserData(SQLiteDatabase db, String table, String userId,
			String userIdColumn)
	{
		//把新的数据库里未登录数据的 userid 更新成正确的数据
		db.execSQL(getUpdateDataSql(table, userId, userIdColumn));
		//删除老库中未登录及该用户的数据			
		db.execSQL(getDeleteDataSql(table, userId, userIdColumn));
	}

	/**
	 * 把老的数据库里未登录的数据拷贝到新的数据库里
	 * @param table table name
	 * @param tempColumn sql已经查询了的列
	 * @param userIdColumn 哪个字段是userId
	 */
	private static String getCopyDataSql(String table, String tempColumn, String userIdColumn)
	{
		// For user_tag this gives insert into user_tag(number, userid, tagname) select number,
		// userid, tagname from source.user_tag where userid = -1; naming columns on both sides
		// keeps values aligned even if the two tables order their columns differently.
		String sql = String
				.format("insert into %s(%s) select %s from source.%s where %s = -1",
						table, tempColumn, tempColumn ,table ,userIdColumn );
		return sql;
	}

	
	private static String getUpdateDataSql(String table, String userId, String userIdColumn)
	{
		// userId goes into the statement unquoted, so it is written as a literal; the table is
		// unqualified, so only the user database is changed, including any -1 rows it held before
		// the copy.
		String sql = String.format("update %s set %s = %s where %s = -1",
				table, userIdColumn, userId, userIdColumn);
		return sql;
	}

	private static String getDeleteDataSql(String table, String userId, String userIdCloumn)
	{
		// For chart_timeline and userId 42 the condition becomes creator = -1 or creator = 42,
		// clearing both the migrated rows and any the old database already tagged with this user.
		String sql = String.format("delete from source.%s where %s = -1 or %s = "+userId,
				table, userIdCloumn, userIdCloumn);
		return sql;
	}

	/**
	 * Callback with a single method, for code that must run once the data move has finished.
	 */
	public interface onUpdatedDataListener
	{
		/**
		 * 数据转移完成后的回调
		 */
		void onUpdatedData();
	}

}
