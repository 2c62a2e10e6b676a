/*
 * Opens and versions the app's SQLite file. When a user is logged in, the file is named after that
 * user's id; otherwise a shared default file is used. A process-wide helper is built lazily by
 * getDossierBaseHelper, and closeDBHelper must drop it before a different user's file can be
 * opened. A new file gets the full current schema from onCreate. An older file is brought forward
 * by onUpgrade, which fills versionAndScripts with SQL lists keyed by schema version and replays
 * every version after the stored one, in ascending order. The version-24 step rebuilds seven
 * tables with a UNIQUE key column, first deleting duplicate rows and then copying the data through
 * a renamed temporary table.
 */
package com.drarorel.dossier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库操作帮助类
 */
public class DossierBaseHelper extends SQLiteOpenHelper {
	/**
	 * 数据库名称
	 */
	public static String DB_NAME = "dossier.db";

	/**
	 * 数据库版本
	 */
	private static final int DBVERSION = 25;

	/**
	 * 低于该应用版本号时，升级到数据库版本17需要迁移模板字段值
	 */
	private static final int TEMPLATE_FIELDS_MIGRATION_VERSION = 64;

	/**
	 * 用户数据库
	 */
	public static String USER_DB_NAME = "";

	/**
	 * 病历表
	 */
	public static final String TABLE_NAME_MEDICAL_RECORD = "medicalrecord";

	/**
	 * 记录更新表
	 */
	public static String TABLE_NAME_RECORD_UPDATE = "record_update";

	/**
	 * 推送消息
	 */
	public static String TABLE_PUSH_MESSAGE = "push_message";

	private static final String FRIENDS = "Friends";// 好友表
	private static final String BUDDYMESSAGE = "BuddyMessage";// 好友消息表
	private static final String USERPHONEBOOKSTORE = "UserPhonebookStore";// 上传手机通讯录
	private static final String SHAREMESSAGE = "ShareMessage";// 个人分享表
	/**
	 * These share table names feed both the version-18 drop list and the CREATE statements in
	 * shareTables, so renaming a constant changes the dropped table and the recreated table
	 * together.
	 */
	private static final String SHAREGROUP = "ShareGroup";// 个人分享与分享接收人关系表
	private static final String BUDDYGROUP = "BuddyGroup";// 分享接收人表
	private static final String BUDDYGROUPMEMBER = "BuddyGroupMember";// 分享接收人与分享接收人成员表
	private static final String SHAREINFO = "ShareInfo";// 分享信息表
	private static final String SHAREINFODETAIL = "ShareInfoDetail";// 分享信息明细表
	private static final String SHAREINFOTAG = "ShareInfoTag";// 分享信息附加说明表
	private static final String SHARECOMMENT = "ShareComment";// 分享信息评论表
	private static final String SHAREMEDICALRECORD = "share_medicalrecord";// 收到的分享病历表
	private static final String SHAREMEDICALRECORD_AFFIX = "share_medicalrecord_affix";// 收到的分享附件表
	private static final String SHAREMEDICALRECORD_DIAGNOSE = "share_medicalrecord_diagnose";// 收到的分享诊断表
	private static final String SHARECHART_TIMELINE = "share_chart_timeline";// 收到的分享病程表
	private static final String SHARE_EVENT_ATTACH_R = "share_event_attach_r";// 病程与分享附件关系表
	/**
	 * Unlike the other share tables, ShareUser is not in the version-18 drop list; the version-25
	 * step creates it only if it is absent.
	 */
	private static final String SHAREUSER = "ShareUser";// 分享接收人 (ShareUserDao)
	private static final String LEAVEWORD = "leaveword";// cdp 留言表
	private static final String MEDICALRECORD_DIAGNOSE = "medicalrecord_diagnose";// cdp 诊断表
	/**
	 * Only the version-15 ALTER reads this constant; the other steps and CREATE statements write
	 * this table name as a literal, so changing the constant alone renames nothing else.
	 */
	private static final String MEDICALRECORD_AFFIX = "medicalrecord_affix";// cdp 附件表
	private static final String MEDICALRECORD_GROUP = "medicalrecord_group";// cdp 病历包表
	private static final String CHART_TIMELINE = "chart_timeline"; // cdp
	// 病历事件（主要是步骤事件）
	private static final String EVENT_ATTACH_R = "event_attach_r";// cdp 病历事件关系表
	// （主要是附件与步骤关系）
	private static final String USER_REMIND = "user_remind";// cdp 用户提醒
	private static final String USER_TAG = "user_tag";// cdp 用户标签
	/**
	 * Read by the template-field CREATE statements, the version-17 ALTER and
	 * MIGRATION_FIELDS_FROM_TEMPLATE.
	 */
	public static final String USER_TAMPLATEFIELDS = "user_templatefields";//用户自定义模板字段主表
	/**
	 * The version-16 step renames the table as user_templatevalues and inserts into
	 * USER_TEMPLATEVALUES; both match this value because SQLite compares table names without
	 * regard to case.
	 */
	public static final String USER_TEMPLATEVALUES = "user_templatevalues";//用户自定义模板字段值表
	public static final String MEDICALRECORD_GROUP_RELATIONSHIP = "medicalrecord_group_relationship";

	/**
	 * Shared instance handed out by getDossierBaseHelper. Its file name is fixed when it is built,
	 * so it stays on the same user's file until closeDBHelper clears it.
	 */
	private static DossierBaseHelper helper;

	/**
	 * Opens the file that getDbName picks at construction time, so the name follows whoever is
	 * logged in at that moment and does not change later.
	 */
	public DossierBaseHelper(Context context) {
		super(context, getDbName(), null, DBVERSION);
	}

	/**
	 * Opens an explicitly named file with the same schema version and the same onCreate and
	 * onUpgrade steps as the default file.
	 */
	public DossierBaseHelper(Context context, String name) {
		super(context, name, null, DBVERSION);
	}

	/**
	 * The older form, with the schema version of an earlier release: every file opens at this
	 * helper's own version, whose schema onCreate and onUpgrade build.
	 */
	public DossierBaseHelper(Context context, String name, int version) {
		this(context, name);
	}

	/**
	 * Returns the shared helper, building it on first use from XSLApplicationLike.getInstance()
	 * rather than from the context argument, so any context, even null, yields the same instance.
	 * It is synchronized on the class together with closeDBHelper, so creating and clearing the
	 * shared reference cannot interleave.
	 */
	public static synchronized DossierBaseHelper getDossierBaseHelper(Context context) {
		// null means either no helper has been built yet or closeDBHelper ran since the last call;
		// in both cases the new helper reads getDbName again.
		if (null == helper) {
			helper = new DossierBaseHelper(XSLApplicationLike.getInstance());
		}
		return helper;
	}

	/**
	 * Closes the shared helper's database and clears the reference. Call it when the logged-in
	 * user changes, so the next getDossierBaseHelper opens that user's file. It does nothing when
	 * no helper exists.
	 */
	public static synchronized void closeDBHelper() {
		if (null != helper) {
			helper.close();
			// Cleared after close so that getDossierBaseHelper never hands out the closed helper
			// again.
			helper = null;
		}
	}

	/**
	 * With a logged-in user the name is the user id, an underscore and DB_NAME, so an id of 42
	 * gives 42_dossier.db; otherwise it is plain DB_NAME. As a side effect the per-user name is
	 * stored in USER_DB_NAME. That field is left untouched when nobody is logged in, so it can
	 * still hold an earlier user's name.
	 */
	public static String getDbName() {
		if (UserSystemUtil.hasUserLogin()) {
			USER_DB_NAME = UserSystemUtil.getCurrentUserId() + "_" + DB_NAME;
			return USER_DB_NAME;
		}
		return DB_NAME;
	}

	/**
	 * Builds the complete version-25 schema in one pass, which is why a new file never runs any
	 * onUpgrade step. Tables come first and indexes last, since CREATE INDEX needs its table. Any
	 * failing statement is caught and printed and setTransactionSuccessful is skipped;
	 * endTransaction in finally then closes the transaction this method began.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Nested inside the transaction that SQLiteOpenHelper already holds around onCreate;
			// every statement below runs within it.
			db.beginTransaction();

			db.execSQL(CREATE_MEDICALRECORD);
			db.execSQL(CREATE_MEDICALRECORD_AFFIX);
			db.execSQL(CREATE_MEDICALRECORD_DIAGNOSE);
			db.execSQL(CREATE_MEDICAL_RECORD_GROUP);
			db.execSQL(CREATE_USER_TAG);
			db.execSQL(CREATE_CHART_TIMELINE);
			db.execSQL(CREATE_EVENT_ATTACH_R);
			db.execSQL(CREATE_USER_REMIND);
			db.execSQL(CREATE_BUDDYMESSAGE);
			db.execSQL(CREATE_SHAREMESSAGE);
			db.execSQL(CREATE_FRIENDS);
			db.execSQL(CREATE_USERPHONEBOOKSTORE);
			db.execSQL(CREATE_LEAVEWORD);
			// The value table created here already has the columns that the version-17 and
			// version-19 steps add by ALTER on older files.
			db.execSQL(CREATE_USER_TEMPLATE_FIELD);
			db.execSQL(CREATE_USER_TEMPLATE_FIELD_VALUE);
			db.execSQL(CREATE_MEDICALRECORD_GROUP_RELATIONSHIP);
			db.execSQL(CREATE_PUSH_MESSAGE);
			db.execSQL(CREATE_SHAREINFO_DRAFT);
			db.execSQL(CREATE_COOPERATION_RELATIONSHIP);
			// Runs after both template tables exist, because the update reads user_templatefields
			// and writes user_templatevalues. On a file just created both tables are empty, so no
			// row changes.
			db.execSQL(MIGRATION_FIELDS_FROM_TEMPLATE);
			db.execSQL(CREATE_TABLE_RECORD_UPDATE);
			// The thirteen share tables come from shareTables, the same list the version-25 step
			// runs, so new and upgraded files get the same layout.
			for (String createShareTable : shareTables()) {
				db.execSQL(createShareTable);
			}
			// Each index names columns of a table created above; if the table or a column were
			// missing, CREATE INDEX would fail.
			db.execSQL(CREATE_INDEX_MEDICALRECORD);
			db.execSQL(CREATE_INDEX_MEDICALRECORD_AFFIX);
			db.execSQL(CREATE_INDEX_MEDICALRECORD_DIAGNOSE);
			db.execSQL(CREATE_INDEX_MEDICALRECORD_GROUP);
			db.execSQL(CREATE_INDEX_MEDICALRECORD_GROUP_RELATIONSHIP);

			// Reached only when every statement succeeded; an exception jumps past it to the
			// catch.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in every case and balances the beginTransaction above.
			db.endTransaction();
		}
	}

	/**
	 * Brings a file from oldVersion to newVersion by running, in order, each version's SQL list
	 * from versionAndScripts. The map is rebuilt on every call, so an entry can depend on values
	 * read now, as the version-17 entry does. Nothing is caught here: a failing statement
	 * propagates, SQLiteOpenHelper rolls back its surrounding transaction, and the stored version
	 * stays as it was. A lower newVersion never arrives here, because this class does not override
	 * onDowngrade and SQLiteOpenHelper's default onDowngrade throws.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Keys are target versions: the list at key N moves a file from N-1 to N. The entries
		// below are put out of order, which does not matter because lookup is by key.
		versionAndScripts = new SparseArray<List<String>>();

		int preVersionCode = PhoneInfoUtils.getVersionCode();

		// If getVersionCode() is below 64, the version-17 list ends with
		// MIGRATION_FIELDS_FROM_TEMPLATE; at 64 or above it only adds the columns. The update must
		// follow the ALTERs, since it writes the new value columns and reads TemplateFieldFormat,
		// which the last ALTER adds to user_templatefields.
		if (preVersionCode < TEMPLATE_FIELDS_MIGRATION_VERSION) {
			versionAndScripts.put(17,
					columns("ALTER TABLE " + USER_TEMPLATEVALUES
									  + " ADD COLUMN TemplateFieldFormat INTEGER default 0",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldName text default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldParentId INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldSort INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldStatus INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN UserId INTEGER default null",
							"ALTER TABLE " + USER_TAMPLATEFIELDS
									+ " ADD COLUMN TemplateFieldFormat INTEGER default 0",
							MIGRATION_FIELDS_FROM_TEMPLATE));
		} else {
			//只添加字段，不执行字段值迁移
			versionAndScripts.put(17,
					columns("ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldFormat INTEGER default 0",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldName text default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldParentId INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldSort INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN TemplateFieldStatus INTEGER default null",
							"ALTER TABLE " + USER_TEMPLATEVALUES
									+ " ADD COLUMN UserId INTEGER default null",
							"ALTER TABLE " + USER_TAMPLATEFIELDS
									+ " ADD COLUMN TemplateFieldFormat INTEGER default 0"));
		}
		// Version 16 rebuilds user_templatevalues. It renames the table to temptable, creates it
		// again from CREATE_NEW_USER_TEMPLATE_FIELD_VALUE, copies the eight listed columns by
		// name, then drops temptable; any other column in temptable is not carried over. It then
		// adds isShare to medicalrecord and creates cooperation_relationship. Starting from
		// version 15 or lower, this runs before version 17, so 17's ALTERs land on the rebuilt
		// table.
		versionAndScripts.put(16,
				columns("ALTER TABLE user_templatevalues rename to temptable",
						CREATE_NEW_USER_TEMPLATE_FIELD_VALUE,
						"insert into USER_TEMPLATEVALUES (Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,"
								+ "TemplateFieldUid,MedicalRecordUid,ChartTimelineUid) "
								+ "select Id,TemplateFieldValue,CreateTime,UpdateTime,TemplateFieldId,TemplateFieldUid,MedicalRecordUid,ChartTimelineUid from temptable",
						"drop table if exists temptable",
						"ALTER TABLE " + TABLE_NAME_MEDICAL_RECORD
								+ " ADD COLUMN isShare TEXT DEFAULT NULL",
						CREATE_COOPERATION_RELATIONSHIP));
		// Version 15 appends originaluid to medicalrecord_affix, after the OCR columns that
		// version 6 appended.
		versionAndScripts.put(15,
				columns("ALTER TABLE " + MEDICALRECORD_AFFIX + " ADD COLUMN originaluid text default null"));
		// Versions 14 and 13 each create one table with CREATE IF NOT EXISTS, so a table that is
		// already present is left as it is.
		versionAndScripts.put(14, columns(CREATE_SHAREINFO_DRAFT));
		versionAndScripts.put(13, columns(CREATE_PUSH_MESSAGE));
		// Version 12 appends QuanPin and JianPin to medicalrecord_group, after status, and creates
		// the group relationship table.
		versionAndScripts.put(12,
				columns("ALTER TABLE medicalrecord_group Add column QuanPin text default null",
						"ALTER TABLE medicalrecord_group Add column JianPin text default null",
						CREATE_MEDICALRECORD_GROUP_RELATIONSHIP));
		// Version 11 creates both template tables in their older form, without TemplateFieldFormat
		// or the later value columns; versions 16, 17 and 19 bring them to the layout onCreate
		// builds. There is no version 10 list, so execSQLForVersion skips 10.
		versionAndScripts.put(11, columns(CREATE_USERTEMPLATE_FIELD_OLD, CREATE_USER_TEMPLATE_FIELD_VALUE_OLD));
		//10暂没适配变更操作
		versionAndScripts.put(9, columns("ALTER TABLE medicalrecord Add column  TransferInfo text default null"));
		versionAndScripts.put(8,
				columns("ALTER TABLE medicalrecord Add column QuanPin text default null",
						"ALTER TABLE medicalrecord Add column JianPin text default null"));
		// Version 7 appends wxOpenId and creates leaveword with the same statement onCreate uses.
		versionAndScripts.put(7,
				columns("ALTER TABLE medicalrecord Add column wxOpenId text default null", CREATE_LEAVEWORD));
		// Version 6 appends idcardnumber to medicalrecord and four OCR columns to
		// medicalrecord_affix. ocrtype comes only at version 20, after originaluid, which is why
		// the version-24 copy names the affix columns. There is no version 5 list.
		versionAndScripts.put(6,
				columns("ALTER TABLE medicalrecord Add column  idcardnumber text default null",
						"ALTER TABLE medicalrecord_affix Add column  isocr text default null",
						"ALTER TABLE medicalrecord_affix Add column  ocrstatus text default null",
						"ALTER TABLE medicalrecord_affix Add column  ocrreason text default null",
						"ALTER TABLE medicalrecord_affix Add column  ocrstatusreadtime text default null"));
//5暂没适配变更操作
		versionAndScripts.put(4,
				columns(CREATE_BUDDYMESSAGE, CREATE_SHAREMESSAGE, CREATE_FRIENDS, CREATE_USERPHONEBOOKSTORE));
		// Version 3 creates user_remind, chart_timeline and event_attach_r from the same constants
		// onCreate uses, so on upgraded files their column order matches the version-24 rebuild,
		// whose copy is positional.
		versionAndScripts.put(3,
				columns(CREATE_USER_REMIND, CREATE_CHART_TIMELINE, CREATE_EVENT_ATTACH_R));
		// Version 2 creates medicalrecord_group with nine columns and no UNIQUE on uid. QuanPin
		// and JianPin arrive at 12 and isDefault at 21, so an upgraded table ends status, QuanPin,
		// JianPin, isDefault, while the version-24 table places isDefault after priority. This
		// step also appends six columns to medicalrecord, groupid last, ahead of the columns later
		// versions append.
		versionAndScripts.put(2,
				columns("CREATE TABLE IF NOT EXISTS medicalrecord_group (id integer primary key autoincrement, uid txt default null, groupname varchar default null, userid text default null, createtime text default null, updatetime text default null, priority integer default null, uploadstatus text default null, status text default null);",
						CREATE_USER_TAG,
						"ALTER TABLE medicalrecord Add column  encountertimetag text default null",
						"ALTER TABLE medicalrecord Add column  createtimetag text default null",
						"ALTER TABLE medicalrecord Add column  updatetimetag text default null",
						"ALTER TABLE medicalrecord Add column  patientnametag text default null",
						"ALTER TABLE medicalrecord Add column  diagnosetag text default null",
						"ALTER TABLE medicalrecord Add column  groupid text default null"));
		//18
		versionAndScripts.put(18, dropTables(Arrays
				.asList(SHAREINFO, SHAREINFODETAIL, SHAREGROUP, SHARECOMMENT, SHAREINFOTAG,
                        BUDDYGROUP, BUDDYGROUPMEMBER, SHAREMEDICALRECORD,
                        SHAREMEDICALRECORD_AFFIX,
                        SHAREMEDICALRECORD_DIAGNOSE, SHARECHART_TIMELINE, SHARE_EVENT_ATTACH_R)));
		//19
		versionAndScripts.put(19, columns("ALTER TABLE user_templatevalues ADD COLUMN UploadStatus TEXT default null"));
		//20
		versionAndScripts.put(20, columns("ALTER TABLE medicalrecord_affix ADD COLUMN ocrtype  INTEGER default 0"));
		//21
		versionAndScripts.put(21, columns("ALTER TABLE medicalrecord_group ADD COLUMN isDefault  INTEGER default 0"));
		//22
		versionAndScripts.put(22, columns(CREATE_TABLE_RECORD_UPDATE));
		//23
		versionAndScripts.put(23, columns(CREATE_INDEX_MEDICALRECORD, CREATE_INDEX_MEDICALRECORD_AFFIX, CREATE_INDEX_MEDICALRECORD_DIAGNOSE,
				CREATE_INDEX_MEDICALRECORD_GROUP, CREATE_INDEX_MEDICALRECORD_GROUP_RELATIONSHIP));
		//24
		versionAndScripts.put(24, copyDataToNewTableForVersion24());
		//25
		versionAndScripts.put(25, shareTables());
		// Steps one version at a time: going from 22 to 25 runs the lists for 23, 24 and 25, in
		// that order. Each list expects the schema the lower versions left behind, so this order
		// must hold.
		while (oldVersion < newVersion) {
			// Incremented before the call, so the stored version's own list never runs again and
			// newVersion's list does run.
			oldVersion++;
			execSQLForVersion(db, oldVersion);
		}
	}

	/**
	 * Runs one version's statements in list order. It reads versionAndScripts, which only
	 * onUpgrade fills, so calling it before onUpgrade has run would find the field null.
	 */
	private void execSQLForVersion(SQLiteDatabase database, int version) {
		// 没有该版本的升级脚本时跳过
		if (versionAndScripts.indexOfKey(version) < 0) {
			// Versions 5 and 10 have no entry and pass straight through.
			return;
		}
		for (String sql : versionAndScripts.get(version)) {
			// A failing statement throws; neither the rest of this list nor any later version
			// runs.
			database.execSQL(sql);
		}
	}

	/**
	 * Builds the version-24 list in two phases. First, for each of seven tables, it deletes every
	 * row whose id is not the largest among rows sharing the same uid (attachuid for
	 * event_attach_r), so each key keeps one row. Then it rebuilds each table with that key column
	 * UNIQUE, using rename, create, copy and drop. The deletes must come first: if a duplicate key
	 * were still present, the copy into the UNIQUE table would fail and abort the whole upgrade.
	 */
	private List<String> copyDataToNewTableForVersion24() {
		List<String> scripts = new ArrayList<>();
		//大病历
		scripts.add(getRepeatRecordsSql("medicalrecord", "id", "uid"));
		//附件
		scripts.add(getRepeatRecordsSql("medicalrecord_affix", "id", "uid"));
		//诊断
		scripts.add(getRepeatRecordsSql("medicalrecord_diagnose", "id", "uid"));
		//病历包
		scripts.add(getRepeatRecordsSql("medicalrecord_group", "id", "uid"));
		//病程
		scripts.add(getRepeatRecordsSql("chart_timeline", "id", "uid"));
		//提醒
		scripts.add(getRepeatRecordsSql("user_remind", "id", "uid"));
		//病历事件与附件关系表
		scripts.add(getRepeatRecordsSql("event_attach_r", "id", "attachuid"));
		//重建表数据
		//大病历
		List<String> medicalrecordBulk = copyDataToNewTable("medicalrecord",
						"CREATE TABLE IF NOT EXISTS medicalrecord (id integer primary key autoincrement, " +
								"uid txt default null UNIQUE, userid txt default null, encountertime text default null, " +
								"casecode text default null, casecodetype text default null, department text default null, " +
								"patientname text default null, gender text default null, age text default null," +
								" ageunit text default null, birthday text default null, basicinformation text default null, " +
								"contactpersonname text default null, cell text default null, patientoccupation text default null, " +
								"introducer text default null, address text default null, email text default null, " +
								"tel text default null, othermemo text default null, othercasecodetype text default null, " +
								"othercasecode text default null, createtime text default null, updatetime text default null, " +
								"img text default null, record text default null, ver text default null, status text default null, " +
								"uploadkey text default null, clientsource text default null, editstatus text default null, " +
								"uploadstatus text default null," +
								"encountertimetag text default null, createtimetag text default null, updatetimetag text default null, " +
								"patientnametag text default null, diagnosetag text default null," +
								"idcardnumber text default null,wxOpenId text default null," +
								"QuanPin text default null,JianPin text default null,TransferInfo text default null," +
								"groupid text default null,isShare text default null);");
		// Listed by name because ALTER TABLE ADD COLUMN appends. On an upgraded file groupid sits
		// right after diagnosetag, while the new table puts it after TransferInfo, and select *
		// would pair columns by position and shift values. Every name here must exist in both the
		// old and the new table.
		String recordColumns = "id, uid, userid, encountertime, casecode, casecodetype, department, patientname, gender, age, "
				+ "ageunit, birthday, basicinformation, contactpersonname, cell, patientoccupation, introducer, address, email, "
				+ "tel, othermemo, othercasecodetype, othercasecode, createtime, updatetime, img, record, ver, status, uploadkey, "
				+ "clientsource, editstatus, uploadstatus, encountertimetag, createtimetag, updatetimetag, patientnametag, "
				+ "diagnosetag, idcardnumber, wxOpenId, QuanPin, JianPin, TransferInfo, groupid, isShare";
		// Replaces the third script, the default positional copy, and keeps rename at index 0,
		// create at 1 and drop at 3. The same name list fills both the insert side and the select
		// side.
		medicalrecordBulk.set(2, String.format("insert into medicalrecord (%s) select %s from medicalrecord_temp",
				recordColumns, recordColumns));
		scripts.addAll(medicalrecordBulk);
		//附件
		List<String> medicalrecordAffixBulk = copyDataToNewTable("medicalrecord_affix",
						"CREATE TABLE IF NOT EXISTS medicalrecord_affix " +
								"(id integer primary key autoincrement, uid txt default null UNIQUE, " +
								"userid txt default null, medicalrecorduid text default null, filesize text default null, " +
								"filetype text default null, filepath text default null, timetag text default null," +
								" filetitle text default null, filedescription text default null, filenumorder text default null, " +
								"timelength text default null, resolutionsize text default null, createtime text default null, " +
								"updatetime text default null, attachtag text default null, attachtype text default null, " +
								"editstatus text default null, uploadstatus text default null, attachmentuploadstatus text default null, " +
								"isocr  text default null, ocrstatus  text default null, ocrtype  INTEGER default 0, " +
								"ocrreason text default null, ocrstatusreadtime text default null, status text default null," +
								"originaluid text default null);");
		// On an upgraded file the columns added at versions 6, 15 and 20 sit in the order isocr,
		// ocrstatus, ocrreason, ocrstatusreadtime, originaluid, ocrtype. The new table places
		// ocrtype after ocrstatus and originaluid last, so the copy names the columns rather than
		// relying on position.
		String affixColumns = "id, uid, userid, medicalrecorduid, filesize, filetype, filepath, timetag, filetitle, "
				+ "filedescription, filenumorder, timelength, resolutionsize, createtime, updatetime, attachtag, attachtype, "
				+ "editstatus, uploadstatus, attachmentuploadstatus, isocr, ocrstatus, ocrtype, ocrreason, ocrstatusreadtime, "
				+ "status, originaluid";
		medicalrecordAffixBulk.set(2, String.format("insert into medicalrecord_affix (%s) select %s from medicalrecord_affix_temp",
				affixColumns, affixColumns));
		scripts.addAll(medicalrecordAffixBulk);
		//诊断
		List<String> medicalrecordDiagnoseBulk = copyDataToNewTable("medicalrecord_diagnose",
				"CREATE TABLE IF NOT EXISTS medicalrecord_diagnose (id integer primary key autoincrement, " +
						"uid txt default null UNIQUE, userid txt default null, medicalrecorduid text default null, " +
						"diagnose text default null, diagnosename text default null, createtime text default null, " +
						"updatetime text default null, editstatus text default null, uploadstatus text default null, " +
						"status text default null);");
		// No step in onUpgrade alters medicalrecord_diagnose, so this keeps the positional select
		// * copy, which needs the old table to have the new table's column order.
		scripts.addAll(medicalrecordDiagnoseBulk);
		//病历包
		List<String> medicalrecordGroupBulk = copyDataToNewTable("medicalrecord_group",
				"CREATE TABLE IF NOT EXISTS medicalrecord_group (id integer primary key autoincrement, uid txt default null UNIQUE," +
						" groupname varchar default null, userid text default null, createtime text default null, " +
						"updatetime text default null, priority integer default null, isDefault  INTEGER default 0, " +
						"uploadstatus text default null, status text default null," +
						"QuanPin text default null,JianPin text default null);");
		// Names the columns because an upgraded medicalrecord_group ends with isDefault, while the
		// new table has it right after priority.
		String groupColumns = "id, uid, groupname, userid, createtime, updatetime, priority, isDefault, uploadstatus, status, "
				+ "QuanPin, JianPin";
		medicalrecordGroupBulk.set(2, String.format("insert into medicalrecord_group (%s) select %s from medicalrecord_group_temp",
				groupColumns, groupColumns));
		scripts.addAll(medicalrecordGroupBulk);
		//病程
		List<String> chartTimelineBulk = copyDataToNewTable("chart_timeline",
				"CREATE TABLE IF NOT EXISTS chart_timeline (id integer primary key autoincrement, uid txt default null UNIQUE, " +
						"medicalrecorduid text default null, eventcode text default null, actioncode text default null," +
						" itemtitle text default null, itemcontent text default null, itemtag text default null, " +
						"itemtype text default null, itemnumorder text default null, itemdate text default null, " +
						"creator text default null, createtime text default null, updatetime text default null," +
						" editstatus text default null, uploadstatus text default null, status text default null);");
		// chart_timeline, user_remind and event_attach_r keep the positional copy; the version-3
		// step created them from constants whose column order matches these statements.
		scripts.addAll(chartTimelineBulk);

		//提醒
		List<String> userRemindBulk = copyDataToNewTable("user_remind",
				"CREATE TABLE IF NOT EXISTS user_remind (id integer primary key autoincrement, uid txt default null UNIQUE, " +
						"userid text default null, reminditemid text default null, remindcontent text default null, " +
						"reminddatetime text default null, remindtimes integer default null, remindinterval text default null, " +
						"createdate text default null, uploadstatus text default null, status text default null);");
		scripts.addAll(userRemindBulk);

		//病历事件与附件关系表
		List<String> eventAttachRBulk = copyDataToNewTable("event_attach_r",
				"CREATE TABLE IF NOT EXISTS event_attach_r (id integer primary key autoincrement, eventuid txt default null, " +
						"medicalrecorduid text default null, attachuid text default null UNIQUE, status text default null);");
		// Here UNIQUE sits on attachuid rather than uid, matching the duplicate delete above,
		// which grouped this table by attachuid.
		scripts.addAll(eventAttachRBulk);
		// Result order: all seven deletes first, then four scripts per table, in the order the
		// tables were added.
		return scripts;
	}

	/**
	 * Returns four scripts that rebuild a table under its own name: rename it to name_temp, create
	 * the new table, copy every row with insert ... select *, then drop the temp table. Callers
	 * may replace index 2 with a named copy, so the positions must stay as they are. The create
	 * runs after the rename has freed the name, so its IF NOT EXISTS does not skip it. The default
	 * copy is positional: if the two tables differ in column count SQLite rejects it, and if they
	 * differ in order values land in the wrong columns.
	 */
	private List<String> copyDataToNewTable(String tableName, String newTableSql) {
		// For medicalrecord this gives medicalrecord_temp, the name that the named-copy strings in
		// copyDataToNewTableForVersion24 select from.
		String newTableName = tableName + "_temp";
		List<String> scripts = new ArrayList<>();
		//重命名表
		scripts.add(String.format("ALTER TABLE %s RENAME TO %s", tableName, newTableName));
		//重新创建表
		scripts.add(newTableSql);
		//还原数据到新表
		scripts.add(String.format("insert into %s select * from %s", tableName, newTableName));
		//删除旧表
		scripts.add(String.format("DROP TABLE %s", newTableName));
		return scripts;
	}

	/**
	 * Builds a delete that keeps, for each value of confitionCoulmn, only the row with the largest
	 * copyColumn. With id and uid, rows with ids 3, 7 and 9 that all share uid a leave only 9, and
	 * a row alone under its uid is kept. GROUP BY puts every NULL key into one group, so rows with
	 * a NULL uid also shrink to the one with the highest id.
	 */
	private String getRepeatRecordsSql(String tableName, String copyColumn, String confitionCoulmn) {
		return String.format("delete from %s where %s not in (select MAX(%s) from %s group by %s)", tableName, copyColumn, copyColumn, tableName, confitionCoulmn);
	}

	/**
	 * Wraps the arguments with Arrays.asList, which gives a fixed-size list: set works, but add
	 * and remove throw UnsupportedOperationException. Lists that need to grow are built as
	 * ArrayList instead.
	 */
	private List<String> columns(String... sqls) {
		return Arrays.asList(sqls);
	}

	/**
	 * Joins the column definitions with a comma and a space inside CREATE TABLE IF NOT EXISTS name
	 * (...). A single element that already holds commas passes through unchanged, so
	 * shareinfo_draft becomes CREATE TABLE IF NOT EXISTS shareinfo_draft (ShareUid TEXT PRIMARY
	 * KEY,MyId TEXT DEFAULT NULL,Draft TEXT DEFAULT NULL).
	 */
	private String createTable(String tableName, List<String> columns) {
		return String.format("CREATE TABLE IF NOT EXISTS %s (%s)", tableName, Joiner.on(", ").join(columns));
	}

	/**
	 * Produces one DROP TABLE IF EXISTS per name, in the given order. IF EXISTS lets the
	 * version-18 list run on files where some of those tables were never created.
	 */
	private ArrayList<String> dropTables(List<String> tableNames) {
		ArrayList<String> scripts = new ArrayList<>();
		for (String tableName : tableNames) {
			scripts.add(String.format("DROP TABLE IF EXISTS %s", tableName));
		}
		return scripts;
	}

	/**
	 * Instance state shared by onUpgrade, which replaces it on every call, and execSQLForVersion,
	 * which reads it. It is null on a helper whose onUpgrade has not run.
	 */
	private SparseArray<List<String>> versionAndScripts;


	/**
	 * The current medicalrecord layout, used only by onCreate. The version-24 rebuild repeats it
	 * inline, so a column change must be made there and in recordColumns as well, plus an ALTER
	 * step for older files.
	 */
	private static final String CREATE_MEDICALRECORD = "CREATE TABLE IF NOT EXISTS medicalrecord (id integer primary key autoincrement, uid txt default null UNIQUE, userid txt default null, encountertime text default null, casecode text default null, casecodetype text default null, department text default null, patientname text default null, gender text default null, age text default null, ageunit text default null, birthday text default null, basicinformation text default null, contactpersonname text default null, cell text default null, patientoccupation text default null, introducer text default null, address text default null, email text default null, tel text default null, othermemo text default null, othercasecodetype text default null, othercasecode text default null, createtime text default null, updatetime text default null, img text default null, record text default null, ver text default null, status text default null, uploadkey text default null, clientsource text default null, editstatus text default null, uploadstatus text default null,encountertimetag text default null, createtimetag text default null, updatetimetag text default null, patientnametag text default null, diagnosetag text default null,idcardnumber text default null,wxOpenId text default null,QuanPin text default null,JianPin text default null,TransferInfo text default null,groupid text default null,isShare text default null);";
	/**
	 * Must match the inline affix statement and affixColumns in the version-24 rebuild. uid is
	 * UNIQUE, so inserting a second row with an existing uid fails.
	 */
	private static final String CREATE_MEDICALRECORD_AFFIX = "CREATE TABLE IF NOT EXISTS medicalrecord_affix (id integer primary key autoincrement, uid txt default null UNIQUE, userid txt default null, medicalrecorduid text default null, filesize text default null, filetype text default null, filepath text default null, timetag text default null, filetitle text default null, filedescription text default null, filenumorder text default null, timelength text default null, resolutionsize text default null, createtime text default null, updatetime text default null, attachtag text default null, attachtype text default null, editstatus text default null, uploadstatus text default null, attachmentuploadstatus text default null, isocr  text default null, ocrstatus  text default null, ocrtype  INTEGER default 0, ocrreason text default null, ocrstatusreadtime text default null, status text default null,originaluid text default null);";
	/**
	 * Column order must equal the version-24 inline statement, because that rebuild copies this
	 * table by position.
	 */
	private static final String CREATE_MEDICALRECORD_DIAGNOSE = "CREATE TABLE IF NOT EXISTS medicalrecord_diagnose (id integer primary key autoincrement, uid txt default null UNIQUE, userid txt default null, medicalrecorduid text default null, diagnose text default null, diagnosename text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null);";
	/**
	 * Repeated inline in the version-24 rebuild together with groupColumns; the three must change
	 * together.
	 */
	private static final String CREATE_MEDICAL_RECORD_GROUP = "CREATE TABLE IF NOT EXISTS medicalrecord_group (id integer primary key autoincrement, uid txt default null UNIQUE, groupname varchar default null, userid text default null, createtime text default null, updatetime text default null, priority integer default null, isDefault  INTEGER default 0, uploadstatus text default null, status text default null,QuanPin text default null,JianPin text default null);";
	/**
	 * user_tag has no UNIQUE column and is not rebuilt at version 24; version 2 creates it with
	 * this same statement.
	 */
	private static final String CREATE_USER_TAG = "CREATE TABLE IF NOT EXISTS user_tag (id integer primary key autoincrement, number txt default null , userid txt default null , tagname txt default null);";
	private static final String CREATE_CHART_TIMELINE = "CREATE TABLE IF NOT EXISTS chart_timeline (id integer primary key autoincrement, uid txt default null UNIQUE, medicalrecorduid text default null, eventcode text default null, actioncode text default null, itemtitle text default null, itemcontent text default null, itemtag text default null, itemtype text default null, itemnumorder text default null, itemdate text default null, creator text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null);";
	/**
	 * attachuid is UNIQUE, so each attachuid appears in at most one row, while eventuid may repeat
	 * across rows.
	 */
	private static final String CREATE_EVENT_ATTACH_R = "CREATE TABLE IF NOT EXISTS event_attach_r (id integer primary key autoincrement, eventuid txt default null, medicalrecorduid text default null, attachuid text default null UNIQUE, status text default null);";
	private static final String CREATE_USER_REMIND = "CREATE TABLE IF NOT EXISTS user_remind (id integer primary key autoincrement, uid txt default null UNIQUE, userid text default null, reminditemid text default null, remindcontent text default null, reminddatetime text default null, remindtimes integer default null, remindinterval text default null, createdate text default null, uploadstatus text default null, status text default null);";
	/**
	 * The version-4 step runs this statement together with CREATE_SHAREMESSAGE, CREATE_FRIENDS and
	 * CREATE_USERPHONEBOOKSTORE, so new and upgraded files share these four layouts.
	 */
	private static final String CREATE_BUDDYMESSAGE = "CREATE TABLE IF NOT EXISTS BuddyMessage (id integer primary key autoincrement, MyId txt default null, BuddyMessageUID text default null, ActiveUserID text default null, PassiveUserID text default null, Message text default null, MessageType text default null, ReadTime text default null, ServerCreateTime text default null, ServerUpdateTime text default null, ServerCreateTimestame text default null, ServerUpdateTimestame text default null, UploadStatus text default null, Status text default null);";
	private static final String CREATE_SHAREMESSAGE = "CREATE TABLE IF NOT EXISTS ShareMessage (id integer primary key autoincrement, MyId txt default null, ShareUID text default null, ActiveUserID text default null, CommentCount text default null, ImagePath text default null, MedicalRecordUID text default null, ShareMessageUID text default null, ServerCreateTime text default null, Status text default null);";
	private static final String CREATE_FRIENDS = "CREATE TABLE IF NOT EXISTS Friends (id integer primary key autoincrement, UserID text default null, MyID text default null, RemarkName text default null, Truename text default null, FriendMobile text default null, FriendPic text default null, FriendStatus text default null, University text default null, UniversitySpeciality text default null, Hospital text default null, Username text default null, MediacalSpeciality text default null, GroupUID text default null, BuddyMessageUID text default null, MessageType text default null, CreateTime text default null, UpdateTime text default null, Status text default null);";
	private static final String CREATE_USERPHONEBOOKSTORE = "CREATE TABLE IF NOT EXISTS UserPhonebookStore (id integer primary key autoincrement, MyID text default null, UserName text default null, Mobile text default null, Status text default null);";
	/**
	 * Also run by the version-7 step.
	 */
	private static final String CREATE_LEAVEWORD = "CREATE TABLE IF NOT EXISTS leaveword (id integer primary key autoincrement, fromuser txt default null, fromusername txt default null, fromusertype text default null, createtime text default null, content text default null, status text default null, fromsource text default null, medicalrecorduid text default null, uploadstatus text default null, uid text default null);";

	/**
	 * Instance fields built by calling createTable and columns while the helper is constructed,
	 * after the SQLiteOpenHelper constructor returns, so they are ready before onCreate or
	 * onUpgrade can run. This one is the version-11 field table, which lacks the
	 * TemplateFieldFormat column that version 17 adds.
	 */
	final String CREATE_USERTEMPLATE_FIELD_OLD = createTable(USER_TAMPLATEFIELDS,
	                                                         columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
	                                                                 "TemplateFieldUid TEXT ",
	                                                                 "TemplateFieldName TEXT",
	                                                                 "TemplateFieldParentId TEXT",
	                                                                 "CreateTime TEXT",
	                                                                 "UpdateTime TEXT",
	                                                                 "TemplateFieldSort INTEGER",
	                                                                 "TemplateFieldUseableStatus INTEGER",
	                                                                 "TemplateFieldContent TEXT",
			                                                         "UserId INTEGER"
	                                                                 ));

	/**
	 * The version-11 value table; its eight columns are the ones version 16 copies across.
	 */
	final String CREATE_USER_TEMPLATE_FIELD_VALUE_OLD = createTable(USER_TEMPLATEVALUES,
	                                                            columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
	                                                                    "TemplateFieldValue TEXT",
	                                                                    "CreateTime TEXT",
	                                                                    "UpdateTime TEXT",
	                                                                    "TemplateFieldId INTEGER",
	                                                                    "TemplateFieldUid TEXT",
	                                                                    "MedicalRecordUid TEXT",
	                                                                    "ChartTimelineUid TEXT"
	                                                                    ));
	/**
	 * Same columns as CREATE_USER_TEMPLATE_FIELD_VALUE_OLD. Version 16 uses it for the rebuilt
	 * value table, and versions 17 and 19 then append the remaining columns.
	 */
	final String CREATE_NEW_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES,
	                                                                columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
	                                                                        "TemplateFieldValue TEXT",
	                                                                        "CreateTime TEXT",
	                                                                        "UpdateTime TEXT",
	                                                                        "TemplateFieldId INTEGER",
	                                                                        "TemplateFieldUid TEXT",
	                                                                        "MedicalRecordUid TEXT",
	                                                                        "ChartTimelineUid TEXT"
	                                                                        ));

	/**
	 * The field table for onCreate: the version-11 columns plus TemplateFieldFormat, matching what
	 * version 17 adds by ALTER on older files.
	 */
	final String CREATE_USER_TEMPLATE_FIELD = createTable(USER_TAMPLATEFIELDS,
	                                                      columns("Id INTEGER PRIMARY KEY AUTOINCREMENT",
	                                                              "TemplateFieldUid TEXT ",
	                                                              "TemplateFieldName TEXT",
	                                                              "TemplateFieldParentId TEXT",
	                                                              "CreateTime TEXT",
	                                                              "UpdateTime TEXT",
	                                                              "TemplateFieldSort INTEGER",
	                                                              "TemplateFieldUseableStatus INTEGER",
	                                                              "TemplateFieldContent TEXT",
			                                                      "UserId INTEGER",
			                                                      "TemplateFieldFormat INTEGER default 0"));
	/**
	 * The value table for onCreate: the version-16 columns, then the six that version 17 appends
	 * and UploadStatus from version 19, in the order those ALTERs leave them.
	 */
	final String CREATE_USER_TEMPLATE_FIELD_VALUE = createTable(USER_TEMPLATEVALUES,
	                                                            columns(
			                                                    "Id INTEGER PRIMARY KEY AUTOINCREMENT",
			                                                    "TemplateFieldValue TEXT",
			                                                    "CreateTime TEXT",
			                                                    "UpdateTime TEXT",
			                                                    "TemplateFieldId INTEGER",
			                                                    "TemplateFieldUid TEXT",
			                                                    "MedicalRecordUid TEXT",
			                                                    "ChartTimelineUid TEXT",
			                                                    "TemplateFieldFormat INTEGER default 0",
			                                                    "TemplateFieldName text",
			                                                    "TemplateFieldParentId INTEGER",
			                                                    "TemplateFieldSort INTEGER",
			                                                    "TemplateFieldStatus INTEGER",
			                                                    "UserId INTEGER",
			                                                    "UploadStatus Text"
	                                                            ));

	/**
	 * Passes one comma-joined string to columns, so createTable adds nothing between the
	 * definitions. MedicalRecordUID, ChartGroupUID and UserID are NOT NULL, so every insert must
	 * supply them.
	 */
	final String CREATE_MEDICALRECORD_GROUP_RELATIONSHIP = createTable(MEDICALRECORD_GROUP_RELATIONSHIP,
	                                                                   columns("Id INTEGER PRIMARY KEY AUTOINCREMENT,"
	                                                                           + "MedicalRecordUID TEXT NOT NULL, "
	                                                                           + "ChartGroupUID TEXT NOT NULL, "
	                                                                           + "ParentGroupUID TEXT, "
			                                                                   + "UserID INTEGER NOT NULL"));

	/**
	 * TABLE_PUSH_MESSAGE is a non-final static read when this field is built, so a value assigned
	 * to it later does not reach the statement held by an existing helper.
	 */
	final String CREATE_PUSH_MESSAGE = createTable(TABLE_PUSH_MESSAGE,
	                                               columns("Id INTEGER PRIMARY KEY AUTOINCREMENT, "
	                                                       + "Title TEXT DEFAULT NULL, "
	                                                       + "Description TEXT DEFAULT NULL,"
	                                                       + "MsgType TEXT DEFAULT NULL,"
			                                               + "Uid TEXT DEFAULT NULL,"
			                                               + "TabStatus TEXT DEFAULT NULL,"
			                                               + "MsgSubType TEXT DEFAULT NULL"));

	/**
	 * ShareUid is the primary key, so a plain insert of an existing ShareUid fails, leaving one
	 * draft row per ShareUid.
	 */
	final String CREATE_SHAREINFO_DRAFT = createTable("shareinfo_draft",
	                                                  columns("ShareUid TEXT PRIMARY KEY,"
	                                                          + "MyId TEXT DEFAULT NULL,"
			                                                  + "Draft TEXT DEFAULT NULL"));


	/** The tables of the older share-to-peers screens (their DAOs' columns), created again from version 25. */
	final String CREATE_BUDDYGROUP = createTable(BUDDYGROUP, columns("id integer primary key autoincrement, GroupUID text default null, GroupName text default null, UserID text default null, MyID text default null, MemberCount text default null, ServerCreateTime text default null, ServerUpdateTime text default null, UploadStatus text default null, Status text default null, GroupStatus text default null"));
	final String CREATE_BUDDYGROUPMEMBER = createTable(BUDDYGROUPMEMBER, columns("id integer primary key autoincrement, GroupUID text default null, InviterUserID text default null, UserID text default null, GroupRemarkName text default null, ServerCreateTime text default null, ServerUpdateTime text default null, UploadStatus text default null, Status text default null, MyId text default null"));
	final String CREATE_SHAREINFO = createTable(SHAREINFO, columns("id integer primary key autoincrement, ShareType text default null, ShareUID text default null, UserID text default null, CommentCount text default null, ShareUserCount text default null, ServerCreateTime text default null, ServerUpdateTime text default null, UploadStatus text default null, Status text default null, MyId text default null"));
	final String CREATE_SHARECOMMENT = createTable(SHARECOMMENT, columns("id integer primary key autoincrement, CommentUID text default null, ShareUID text default null, CommentType text default null, Comment text default null, TimeLength text default null, FileSize text default null, UserID text default null, ReplyUserID text default null, MyId text default null"));
	final String CREATE_SHAREGROUP = createTable(SHAREGROUP, columns("id integer primary key autoincrement, ShareUID text default null, GroupUID text default null, GroupName text default null, MyId text default null"));
	final String CREATE_SHAREUSER = createTable(SHAREUSER, columns("id integer primary key autoincrement, ShareUID text default null, ActiveUserID text default null, PassiveUserID text default null, MyId text default null"));
	final String CREATE_SHAREINFODETAIL = createTable(SHAREINFODETAIL, columns("id integer primary key autoincrement, ShareInfoDetailUID text default null, ShareUID text default null, FilePath text default null, FileSize text default null, MyId text default null"));
	final String CREATE_SHAREINFOTAG = createTable(SHAREINFOTAG, columns("id integer primary key autoincrement, ShareInfoTagUID text default null, ShareUID text default null, Tag text default null, MyId text default null"));
	/**
	 * Unlike medicalrecord, this table has no UNIQUE on uid, so the same uid can appear on several
	 * rows.
	 */
	final String CREATE_SHAREMEDICALRECORD = createTable(SHAREMEDICALRECORD, columns("id integer primary key autoincrement, uid text default null, shareuid text default null, encountertime text default null, gender text default null, age text default null, ageunit text default null, basicinformation text default null, department text default null, status text default null, myid text default null, patientName text default null, caseCode text default null, caseCodeType text default null, otherCaseCode text default null, otherCaseCodeType text default null, contactPersonName text default null, cell text default null, tel text default null, email text default null, patientOccupation text default null, introducer text default null, address text default null, otherMemo text default null, IDCardNumber text default null"));
	final String CREATE_SHAREMEDICALRECORD_AFFIX = createTable(SHAREMEDICALRECORD_AFFIX, columns("id integer primary key autoincrement, uid text default null, userid text default null, medicalrecorduid text default null, filesize text default null, filetype text default null, filepath text default null, timetag text default null, filetitle text default null, filedescription text default null, filenumorder text default null, timelength text default null, resolutionsize text default null, createtime text default null, updatetime text default null, attachtag text default null, attachtype text default null, editstatus text default null, uploadstatus text default null, attachmentuploadstatus text default null, status text default null, myid text default null"));
	final String CREATE_SHAREMEDICALRECORD_DIAGNOSE = createTable(SHAREMEDICALRECORD_DIAGNOSE, columns("id integer primary key autoincrement, uid text default null, userid text default null, medicalrecorduid text default null, diagnose text default null, diagnosename text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null, myid text default null"));
	final String CREATE_SHARECHART_TIMELINE = createTable(SHARECHART_TIMELINE, columns("id integer primary key autoincrement, uid text default null, medicalrecorduid text default null, itemcontent text default null, itemtag text default null, itemtype text default null, itemdate text default null, creator text default null, createtime text default null, updatetime text default null, editstatus text default null, uploadstatus text default null, status text default null, myid text default null"));
	final String CREATE_SHARE_EVENT_ATTACH_R = createTable(SHARE_EVENT_ATTACH_R, columns("id integer primary key autoincrement, medicalrecorduid text default null, eventuid text default null, attachuid text default null, status text default null, myid text default null"));

	/**
	 * The thirteen share-table statements, run by onCreate and as the whole version-25 list.
	 * Version 18 drops twelve of these tables, all but ShareUser, so an upgrade that spans both
	 * versions recreates those twelve empty. On a file that still holds one of the tables, IF NOT
	 * EXISTS leaves it and its rows as they are.
	 */
	private List<String> shareTables() {
		return columns(CREATE_BUDDYGROUP, CREATE_BUDDYGROUPMEMBER, CREATE_SHAREINFO, CREATE_SHARECOMMENT, CREATE_SHAREGROUP, CREATE_SHAREUSER, CREATE_SHAREINFODETAIL, CREATE_SHAREINFOTAG, CREATE_SHAREMEDICALRECORD, CREATE_SHAREMEDICALRECORD_AFFIX, CREATE_SHAREMEDICALRECORD_DIAGNOSE, CREATE_SHARECHART_TIMELINE, CREATE_SHARE_EVENT_ATTACH_R);
	}

	/**
	 * Run by onCreate and by the version-16 step.
	 */
	final String CREATE_COOPERATION_RELATIONSHIP = createTable("cooperation_relationship",
	                                                           columns("Id INTEGER PRIMARY KEY AUTOINCREMENT,"
	                                                                   + "MedicalRecordUid TEXT DEFAULT NULL,"
	                                                                   + "HolderUserId TEXT DEFAULT NULL,"
	                                                                   + "ShareUserId TEXT DEFAULT NULL,"
	                                                                   + "Status TEXT DEFAULT NULL,"
	                                                                   + "ServerCreateTime TEXT DEFAULT NULL,"
			                                                           + "ServerUpdateTime TEXT DEFAULT NULL"));

	/**
	 * For each value row whose TemplateFieldUid matches a row in user_templatefields, sets several
	 * columns through correlated subqueries keyed on that uid. The outer WHERE limits the update
	 * to matched rows; without it, value rows with no field row would have every SET column
	 * replaced by NULL. When several field rows share a uid, each scalar subquery takes the first
	 * row SQLite returns.
	 */
	final String MIGRATION_FIELDS_FROM_TEMPLATE = "update "
			+ USER_TEMPLATEVALUES + " set  "
			+ "TemplateFieldFormat = " + "(select TemplateFieldFormat from " + USER_TAMPLATEFIELDS
			+ " where "+USER_TAMPLATEFIELDS
			+ ".TemplateFieldUid = "+ USER_TEMPLATEVALUES + ".TemplateFieldUid), "
			+ "TemplateFieldName = " + "(select TemplateFieldName from " + USER_TAMPLATEFIELDS + " where "
			+ USER_TAMPLATEFIELDS+ ".TemplateFieldUid = "+ USER_TEMPLATEVALUES + ".TemplateFieldUid), "
			+ "TemplateFieldParentId = " + "(select TemplateFieldParentId from "
			+ USER_TAMPLATEFIELDS + " where " + USER_TAMPLATEFIELDS
			+ ".TemplateFieldUid = "+ USER_TEMPLATEVALUES + ".TemplateFieldUid), "
			+ "TemplateFieldSort = " + "(select TemplateFieldSort from "
			+ USER_TAMPLATEFIELDS + " where "+USER_TAMPLATEFIELDS+ ".TemplateFieldUid = "
			+ USER_TEMPLATEVALUES + ".TemplateFieldUid), "
			+ "TemplateFieldStatus = " + "(select TemplateFieldStatus from " + USER_TAMPLATEFIELDS
			+ " where "+USER_TAMPLATEFIELDS
			+ ".TemplateFieldUid = "+ USER_TEMPLATEVALUES + ".TemplateFieldUid), "
			+ "UserId = " + "(select UserId from " + USER_TAMPLATEFIELDS + " where "
			+ USER_TAMPLATEFIELDS+ ".TemplateFieldUid = "+ USER_TEMPLATEVALUES + ".TemplateFieldUid) "
			+ "where " + USER_TEMPLATEVALUES+ ".TemplateFieldUid = "
			+ "(select TemplateFieldUid from " + USER_TAMPLATEFIELDS
			+ " where " + USER_TAMPLATEFIELDS + ".TemplateFieldUid = " + USER_TEMPLATEVALUES
			+ ".TemplateFieldUid)";

	/**
	 * CreateTime defaults to datetime('now','localtime'), so an insert that omits it stores the
	 * device's local time as a YYYY-MM-DD HH:MM:SS string. Created by onCreate and the version-22
	 * step.
	 */
	final String CREATE_TABLE_RECORD_UPDATE = createTable(TABLE_NAME_RECORD_UPDATE,
														  columns("Id INTEGER PRIMARY KEY AUTOINCREMENT,"
																  + "Uid TEXT DEFAULT NULL,"
																  + "CreateTime TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"));

	/**
	 * A composite index led by uid, created by onCreate and by the version-23 step. IF NOT EXISTS
	 * makes a second run have no effect.
	 */
	final String CREATE_INDEX_MEDICALRECORD = "CREATE INDEX if not exists index_medicalrecord ON medicalrecord"
			+ "(uid,patientname,status)";

	final String CREATE_INDEX_MEDICALRECORD_AFFIX = "CREATE INDEX if not exists index_medicalrecord_affix ON medicalrecord_affix"
			+ "(uid,medicalrecorduid,status)";

	/**
	 * After uid and medicalrecorduid, the index also covers the diagnosis text columns and status.
	 */
	final String CREATE_INDEX_MEDICALRECORD_DIAGNOSE = "CREATE INDEX if not exists index_medicalrecord_diagnose ON medicalrecord_diagnose"
			+ "(uid,medicalrecorduid,diagnose,diagnosename,status)";

	final String CREATE_INDEX_MEDICALRECORD_GROUP = "CREATE INDEX if not exists index_medicalrecord_group ON medicalrecord_group"
			+ "(uid,groupname,status)";

	/**
	 * Uses the relationship table's column names as declared; SQLite matches column names without
	 * regard to case.
	 */
	final String CREATE_INDEX_MEDICALRECORD_GROUP_RELATIONSHIP = "CREATE INDEX if not exists index_medicalrecord_group_relationship ON medicalrecord_group_relationship"
			+ "(MedicalRecordUID,ChartGroupUID,ParentGroupUID)";




	final String COPY_DATA_TO_NEW_TABLE_WITH_UNIQUE_STEP1 = "delete from %s where %s not in " +
			"(select MAX(%s) from %s group by %s)";

	final String COPY_DATA_TO_NEW_TABLE_WITH_UNIQUE_STEP2 = "ALTER TABLE %s RENAME TO %s";

	final String COPY_DATA_TO_NEW_TABLE_WITH_UNIQUE_STEP3 =
			"CREATE TABLE IF NOT EXISTS medicalrecord (id integer primary key autoincrement, " +
					"uid txt default null UNIQUE, userid txt default null, encountertime text default null, casecode text default null," +
					" casecodetype text default null, department text default null, patientname text default null, " +
					"gender text default null, age text default null, ageunit text default null," +
					" birthday text default null, basicinformation text default null, contactpersonname text default null, " +
					"cell text default null, patientoccupation text default null, introducer text default null," +
					" address text default null, email text default null, tel text default null, othermemo text default null, " +
					"othercasecodetype text default null, othercasecode text default null, createtime text default null, " +
					"updatetime text default null, img text default null, record text default null, ver text default null, " +
					"status text default null, uploadkey text default null, clientsource text default null, " +
					"editstatus text default null, uploadstatus text default null," +
					"encountertimetag text default null, createtimetag text default null, updatetimetag text default null, " +
					"patientnametag text default null, diagnosetag text default null,idcardnumber text default null," +
					"wxOpenId text default null,QuanPin text default null,JianPin text default null,TransferInfo text default null," +
					"groupid text default null,isShare text default null);";

	final String COPY_DATA_TO_NEW_TABLE_WITH_UNIQUE_STEP4 = "insert into %s select * from %s";

	final String COPY_DATA_TO_NEW_TABLE_WITH_UNIQUE_STEP5 = "DROP TABLE %s";

}
