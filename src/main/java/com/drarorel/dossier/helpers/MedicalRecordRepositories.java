/*
 * Applies one server payload for a medical record to the local SQLite tables and keeps the
 * device's reminder alarms in step with it. There are also a few direct write helpers for
 * attachments, timelines and the edit flag. saveAndParse parses the JSON and picks a first-insert
 * path or an existing-record path. Each path asks the DAOs and the two record builders for
 * SqliteCommitEntity statements and queues them in one list. The list runs in a single transaction
 * only if the account has not changed. After the commit, the diagnosis cache, the diagnosis tag
 * and the alarms are refreshed. The alarm helpers build broadcast PendingIntents whose request
 * code is the reminder's count, so a later cancel can rebuild and match them.
 */
package com.drarorel.dossier.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.SqliteCommitEntity;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 病例相关的业务逻辑处理
 *
 */
public class MedicalRecordRepositories
{
    private final static String TAG = MedicalRecordRepositories.class.getSimpleName();

    /**
     * Application context taken when the singleton is built; every alarm helper below uses it to
     * build intents and to reach the AlarmManager service.
     */
    private Context context = XSLApplicationLike.getInstance();

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches this
     * class, and class initialisation makes that creation thread-safe without explicit locking.
     */
    private static class RepositoriesHolder
    {
        public final static MedicalRecordRepositories medicalRecordRepositories =
                new MedicalRecordRepositories();
    }

    /**
     * Returns the one shared instance; saveAndParse is synchronized on it, so sync calls through
     * this object run one at a time.
     */
    public static MedicalRecordRepositories getInstance()
    {
        return RepositoriesHolder.medicalRecordRepositories;
    }

    /**
     * Private so that getInstance is the only way to obtain the repository.
     */
    private MedicalRecordRepositories()
    {
    }


    /**
     * 保存影像信息
     *
     */
    public void saveAttachmentInfo(MedicalRecord_Affix medicalRecord_Affix, String chartuid)
    {
        // Both writes go straight through their DAOs as two separate calls, outside the queued
        // transaction that saveAndParse uses. The attachment row is written first, so its uid
        // exists before the relation row that points to it.
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecord_Affix);
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid((medicalRecord_Affix.getMedicalrecorduid()));
        eventAttachR.setEventuid(chartuid);
        // The relation ties this attachment uid to the timeline event given as chartuid and to the
        // attachment's own record uid.
        eventAttachR.setAttachuid(medicalRecord_Affix.getUid());
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }


    /**
     * 如果不存在,Chart_Timeline新插入,如果已经存在,什么也不做
     *
     */

    public void updateChart_Timeline(String chartuid, String medicalrecorduid, String pastdiagnose)
    {
        // Looks up by chartuid only. An existing row is left exactly as it is, even when
        // pastdiagnose would now give a different item type.
        ChartTimeline temp = ChartTimelineDao.getInstance().findId(chartuid);
        if (temp == null)
        {
            ChartTimeline ct = ChartTimeline.createChart_Timeline();
            ct.setUid(chartuid);
            ct.setMedicalrecorduid(medicalrecorduid);

            /*既往诊断为空为首诊，否则为复诊*/
            if(StringUtils.nullSafeTrim(pastdiagnose).isEmpty()){
                ct.setItemtype("首诊");
            }else{
                ct.setItemtype("复诊");
            }
            ChartTimelineDao.getInstance().insertChartTimeline(ct);
        }
    }

    /**
     * Parses one server record payload and applies it to the local tables. Returns null when the
     * record is deleted, when unsent local edits exist, when the account changed meanwhile, or
     * when the commit fails.
     */
    public synchronized JsonMedicalRecord saveAndParse(String json)
    {
    	// Captured before any parsing or queuing. The check just before the transaction compares
    	// against it, and reminder numbering below reads counts for this same user.
    	String previousUserId = UserSystemUtil.getCurrentUserId();
    	
		// The helper serves as the lock around the write and is closed in the finally block after
		// every attempt.
		DossierBaseHelper dossierBaseHelper =  DossierBaseHelper.getDossierBaseHelper(XSLApplicationLike
		.getInstance());

        /** 1、同步全部病例*/
        /**1、解析病历主表和子表*/
    	JsonMedicalRecord medicalRecordInJs = JsonMedicalRecordParsing.getJsontype(json);
    	// The main record decides everything that follows: whether it is deleted, whether it
    	// already exists locally, and under which uid all child rows are matched.
    	MedicalRecord medicalRecord = medicalRecordInJs.getMedicalRecord();
    	/**如果deleted为1是删除*/
        if(medicalRecord.isDeleted())
        {
           // A deleted record is removed at once through DBOperationUtil rather than queued. None
           // of its children, reminders or template values are applied, and the caller gets null.
           DBOperationUtil.delRecord(medicalRecord.getUid(), false);
           return null;
        }
        ArrayList<MedicalRecordDiagnosis> medicalRecord_diagnoses =
        		medicalRecordInJs.getMedicalRecord_Diagnosises();
        ArrayList<MedicalRecord_Affix> medicalRecord_affixs =
        		medicalRecordInJs.getMedicalRecord_Affixs();
        ArrayList<ChartTimeline> chartTimelines = medicalRecordInJs.getChart_Timelines();
        ArrayList<EventAttachR> eventAttachRs = medicalRecordInJs.getEvent_Attach_Rs();

        /*对提醒事项相关表格进行操作*/
        ArrayList<User_Remind> userReminds=medicalRecordInJs.getUser_Reminds();
        
        /**病历*/
        Set<String> allDiagnosisUid = MedicalRecordDiagnosisDao.getInstance().getUidsForSyncData();
        // Statements are executed later in exactly the order they are added here, so the order of
        // the blocks below is also the order of the SQL.
        List<SqliteCommitEntity> arrayCommitEnties = new ArrayList<SqliteCommitEntity>();
        // Alarms are only changed once the queued statements have been committed.
        List<User_Remind> remindsToSet = new ArrayList<User_Remind>();
        List<User_Remind> remindsToCancel = new ArrayList<User_Remind>();
        // No local row with this uid means the record is new to this device and takes the
        // first-insert path; otherwise the existing-record path in the else branch runs.
        if(MedicalRecordDao.getInstance().findId(medicalRecord.getUid()) == null)
        {
        	// The first diagnosis's full text is passed on and stored as the record's diagnosis
        	// tag. It is replaced by the tag statement queued after both paths and again after the
        	// commit.
        	if(medicalRecord_diagnoses.size() > 0)
        	{
        		arrayCommitEnties.add(MedicalRecordDao.getInstance().insertMedicalRecordForSyncData(
        				insertMedicalRecord(medicalRecord, medicalRecord_diagnoses.get(0).getDiagnose
								())));
        	}
        	else
        	{
        		arrayCommitEnties.add(MedicalRecordDao.getInstance().insertMedicalRecordForSyncData(
        				insertMedicalRecord(medicalRecord, null)));
        	}

        

        /**附件*/
            arrayCommitEnties.addAll(MedicalRecord_AffixDao.getInstance().insertAffixs(medicalRecord_affixs));
        


        /**诊断*/
        
            for(MedicalRecordDiagnosis diagnosi : medicalRecord_diagnoses)
            {
            	// The uid set was read before the branch, so the choice between update and insert
            	// reflects the table as it stood before anything in this payload runs.
            	if(allDiagnosisUid.contains(diagnosi.getUid()))
            	{
            		arrayCommitEnties.add(MedicalRecordDiagnosisDao.getInstance()
									.updateMedicalRecordDiagnosisForSyncData(
            				diagnosi));
            	}
            	else
            	{
            		arrayCommitEnties.add(MedicalRecordDiagnosisDao.getInstance()
									.insertForSyncData(diagnosi));
            	}

            }
       

        /**时间轴*/
        
            arrayCommitEnties.addAll(ChartTimelineDao.getInstance().insertTimelines(chartTimelines));
        

        /**时间轴和附件关系表*/
        
	            HashMap<String, String> hm = EventAttachRDao.getInstance().findAllId();
	            // The existing relations are keyed by attachment uid. A known attachment only has
	            // its status and event uid updated, so each attachment is linked to at most one
	            // event through this path.
	            for(EventAttachR eventAttachR : eventAttachRs)
	            {
	            	String existItem = hm.get(eventAttachR.getAttachuid());
	            	// 存在更新状态。否则，插入附件和时间轴关系
	            	if (existItem == null) {
						arrayCommitEnties.add(EventAttachRDao.getInstance().
									insertEventAttachRForSyncData(eventAttachR));
					}else{
						arrayCommitEnties.add(EventAttachRDao.getInstance().
									updateEventAttachRForSyncData(eventAttachR.getStatus()
                                            , eventAttachR.getEventuid(), eventAttachR
											.getAttachuid()));
					}

	            }	        	
        
        /**同步用户提醒表*/
              for (User_Remind remind : userReminds)
              {
                // On this first-insert path deleted reminders are skipped, so they are neither
                // stored nor scheduled.
                if (remind.isDeleted()) {
                    continue;
                }

                // A count of "0" gets a new number: the stored count for the previous user, parsed
                // as an int, plus one. For example, "7" gives "8". The value later becomes the
                // alarm's request code, so it must parse as an int.
                if(remind.getRemindtimes().equals("0")){
                    String times=UserRemindsDao.getInstance().findRemindTimes(previousUserId);
                    remind.setRemindtimes(String.valueOf(Integer.parseInt(times)+1));
                }
                /*直接添加*/
              arrayCommitEnties.add(UserRemindsDao.getInstance()
                  .insertUser_RemindForSyncData(remind));
                // Kept for scheduling only after a successful commit; if the sync is abandoned, no
                // alarm is set.
                remindsToSet.add(remind);
            }
        }
      	        //本地数据
        else
        {
        	// Nothing has been queued yet on this path, so returning here leaves every local table
        	// and alarm untouched.
        	String isUpload = MedicalRecordDao.getInstance().findUploadStatus(medicalRecord.getUid());
        	if("0".equals(isUpload))
        	{
        		return null;
        	}
			else
			{
				// Update builds the record with a derived first-letter diagnosis tag from the
				// first diagnosis, or an empty tag when the payload has none.
				arrayCommitEnties.add(Update(medicalRecord, medicalRecord.getUid(),
						medicalRecord_diagnoses.size() > 0 ?
						medicalRecord_diagnoses.get(0).getDiagnose() : null));
			}

        	/**附件*/

        	Set<String> affixUid =
        			MedicalRecord_AffixDao.getInstance().findAllAffixUidForSyncData();
        	// Each attachment is matched against the uids already stored, so known uids are
        	// updated, new ones inserted and deleted ones removed.
        	for(MedicalRecord_Affix affix : medicalRecord_affixs)
        	{
        		// A deleted attachment drops its row and its relation status. Its file path is
        		// handed to FileUtils only if the file exists, and this happens while statements
        		// are still being queued, before the account check and the commit.
        		if (affix.isDeleted())
        		{
                  arrayCommitEnties.add(MedicalRecord_AffixDao.getInstance()
                                            .deleteMedicalRecord_AffixForSyncData(affix.getUid()));
                  arrayCommitEnties.add(EventAttachRDao.getInstance()
                                            .delEARStatusForSyncData(affix.getUid()));
                  if (FileUtils.fileExists(affix.getFilepath()))
                  {
                	  FileUtils.setDeleteFilePath(affix.getFilepath());
                  }
              }
              else
              {
                  // The stored uid set fetched just above decides between update and insert, as
                  // for diagnoses.
                  if(affixUid.contains(affix.getUid()))
        		  {
                	  arrayCommitEnties.add(MedicalRecord_AffixDao.getInstance()
                                                .updateMedicalRecord_AffixForSyncData(affix));
        		  }
                  else
                  {
                	  arrayCommitEnties.add(MedicalRecord_AffixDao.getInstance()
                                                .insertMedicalRecord_AffixForSyncData(affix));
                  }
        	  }
        	}

        	/**诊断*/
        	for(MedicalRecordDiagnosis diagnosi : medicalRecord_diagnoses)
        	{
        		// Same update-or-insert rule as on the first-insert path, using the uid set read
        		// before the branch.
        		if(allDiagnosisUid.contains(diagnosi.getUid()))
        		{
					//update
					arrayCommitEnties.add(MedicalRecordDiagnosisDao.getInstance()
									      .updateMedicalRecordDiagnosisForSyncData(diagnosi));
        		}
        		else
        		{
        			//insert
        			arrayCommitEnties.add(MedicalRecordDiagnosisDao.getInstance()
									       .insertForSyncData(diagnosi));
        		}
        	}
          
 		    /**时间轴和附件关系表*/
            HashMap<String, String> hm = EventAttachRDao.getInstance().findAllId();
            // Same attachment-uid keyed rule as on the first-insert path: a known attachment
            // updates its status and event uid, and an unknown one inserts a new relation.
            for(EventAttachR eventAttachR : eventAttachRs)
            {
            	String existItem = hm.get(eventAttachR.getAttachuid());
            	// 存在更新状态。否则，插入附件和时间轴关系
            	if (existItem == null) 
            	{
					
            		arrayCommitEnties.add(EventAttachRDao.getInstance().
									insertEventAttachRForSyncData(eventAttachR));
				}
            	else 
            	{
					arrayCommitEnties.add(EventAttachRDao.getInstance().
							updateEventAttachRForSyncData(eventAttachR.getStatus()
                                                              , eventAttachR.getEventuid(),
                                    eventAttachR.getAttachuid()));
				}
            }

            /**时间轴*/
            HashMap<String, String> resp = ChartTimelineDao.getInstance().findAllId();
            // The existing timelines map is keyed by timeline uid. It separates known timelines
            // (update or delete) from new ones (insert).
            for(ChartTimeline chartTimeline : chartTimelines)
            {
            	/**要执行删除影像的逻辑*/
            	if(chartTimeline.isDeleted())
            	{
            		// A deleted timeline that is not stored locally needs nothing, so no statement
            		// is queued for it.
            		if (resp.get(chartTimeline.getUid()) == null) 
            		{
            			continue;
    				}
            		else
            		{
            			arrayCommitEnties.add(ChartTimelineDao.getInstance()
                                                  .deleteChartTimelineForSyncData(
                                                                               chartTimeline.getUid
                                                                               ()));
            			// This query runs immediately against the current tables, while the
            			// relation delete below is only queued. The attachments linked to the
            			// timeline are therefore still found, even though the delete line comes
            			// after it.
            			ArrayList<MedicalRecord_Affix> listAffix =
            					MedicalRecord_AffixDao.getInstance().findAllAffixInEa(chartTimeline.getUid(),
            																	  medicalRecord.getUid());
            			// Removes every relation row for this record and timeline pair; the loop
            			// then deletes each linked attachment and marks its file the same way a
            			// deleted attachment is handled.
            			arrayCommitEnties.add(EventAttachRDao.getInstance().deletedEARForSyncData(medicalRecord.getUid(), chartTimeline.getUid()));
            			for (MedicalRecord_Affix aff : listAffix)
            			{
            				arrayCommitEnties.add(MedicalRecord_AffixDao.getInstance()
            						.deleteMedicalRecord_AffixForSyncData(aff.getUid()));
            				arrayCommitEnties.add(EventAttachRDao.getInstance()
            						.delEARStatusForSyncData(aff.getUid()));
            				if (FileUtils.fileExists(aff.getFilepath()))
            				{
                                FileUtils.setDeleteFilePath(aff.getFilepath());
            				}
						}
            		}
				}
            	else
            	{
            		// Known timelines are updated in place and unknown ones inserted.
            		if(resp.get(chartTimeline.getUid()) == null)
            		{
            			//insert
            			arrayCommitEnties.add(ChartTimelineDao.getInstance()
                                                  .insertChartTimelineForSyncData(chartTimeline));
            		}
            		else
            		{
            			//update
            			arrayCommitEnties.add(ChartTimelineDao.getInstance()
                                                  .updateChartTimelineForSyncData(chartTimeline));
            		}

            	}
            }
        
            /**同步用户提醒表*/
            Set<String> userRemindAll=UserRemindsDao.getInstance().findUserRemindAllForSyncData();
            // The set holds the uids of every stored reminder and decides between update and
            // insert for reminders that are not deleted.
            for (User_Remind remind : userReminds)
            {
                if (remind.isDeleted()) {
                    // A stored reminder is marked deleted and its alarm, as stored, is cancelled.
                    User_Remind stored = UserRemindsDao.getInstance().findUserRemind(remind.getUid());
                    // A deleted reminder that was never stored locally is ignored: no statement is
                    // queued and no alarm is cancelled.
                    if (stored != null) {
                        arrayCommitEnties.add(UserRemindsDao.getInstance().updateUserRemindForSyncData
                                                  (remind));
                        // The stored copy is kept because its count, item id and content rebuild
                        // the same action string and request code that were used when its alarm
                        // was scheduled.
                        remindsToCancel.add(stored);
                    }
                    continue;
                }
                // Same numbering rule as on the first-insert path: the previous user's count plus
                // one.
                if(remind.getRemindtimes().equals("0")){
                  String times=UserRemindsDao.getInstance().findRemindTimes(previousUserId);
                  remind.setRemindtimes(String.valueOf(Integer.parseInt(times)+1));
                }
            if (userRemindAll.contains(remind.getUid()))
            {
          	  arrayCommitEnties.add(UserRemindsDao.getInstance().updateUserRemindForSyncData
                                        (remind));
            }
            else
            {
                arrayCommitEnties.add(UserRemindsDao.getInstance().insertUser_RemindForSyncData
                                          (remind));
            }
            // Every reminder that is not deleted is rescheduled after the commit, including those
            // that only changed; setRemind decides from interval and status whether an alarm is
            // actually set.
            remindsToSet.add(remind);
          }
        
 
        }
     
    	// Queued after both paths, so it runs after every diagnosis statement above within the
    	// same transaction.
    	arrayCommitEnties.add(MedicalRecordDiagnosis.
    			updateMedRecordDiagnoseTagForSyncData(medicalRecord.getUid()));
      
      //自定义模板
        ArrayList<UserTemplateFieldValue> userTemplateFieldValues = medicalRecordInJs
				.getUserTemplateFieldValues();
        // A non-empty list goes to updateAllFieldValues. An empty list queues a delete of all this
        // record's template values, so a payload without values clears them locally.
        if(!userTemplateFieldValues.isEmpty()){
        	arrayCommitEnties.addAll(UserTemplateFieldValueDao.getInstance()
					.updateAllFieldValues(medicalRecord.getUid(), userTemplateFieldValues));
        	}else{
        		arrayCommitEnties.add(UserTemplateFieldValueDao.getInstance()
						.deleteAllFieldValues(medicalRecord.getUid()));
        	}
     
        //关联标签
        String[] groupUIDs = medicalRecord.getTagUIDs();
        // A null tag array leaves the record's group relationships as they are. Otherwise they are
        // replaced using the current user id, which the next check requires to equal the previous
        // one.
        if(groupUIDs != null)
       {
            arrayCommitEnties.addAll(GroupRelationShipDao.getInstance().updateRelationshipForSyncData
              (medicalRecord.getUid(), groupUIDs,UserSystemUtil.getCurrentUserId()));
        }
        //下载完成后如果此时账号已切换，舍弃此次同步。
        if(!UserSystemUtil.getCurrentUserId().equals(previousUserId)){
        	// Abandons the sync without running any queued statement. Alarms are untouched, file
        	// paths already handed to FileUtils stay handed over, and the last sync time is not
        	// reset.
        	return null;
        }
        // Locks on the helper so this write is serialised with any other code that locks the same
        // helper; the method's own lock only covers callers of this singleton.
        synchronized (dossierBaseHelper) {
			SQLiteDatabase db = null;
			try
			{
				db = dossierBaseHelper.getWritableDatabase();
				db.beginTransaction();
                // Each entity supplies its SQL and bound arguments; they run in list order inside
                // the one transaction.
                for (int i = 0; i < arrayCommitEnties.size(); i++) {
                    db.execSQL(arrayCommitEnties.get(i).getSql(),arrayCommitEnties.get(i).getArgs());
                }
                // Marks the transaction as successful. endTransaction in the finally block then
                // commits, while an exception before this point makes it roll back every
                // statement.
                db.setTransactionSuccessful();
            	
			}catch(Exception e){
				// A failure here is logged and nothing parsed is handed back; clearing the sync time
				// has the record fetched again on the next sync.
				e.printStackTrace();
				Global.setLastSynchronizeTime("");
				return null;
        } finally
        {
            // db stays null if getWritableDatabase throws, and inTransaction guards against ending
            // a transaction that was never begun.
            if (db != null && db.inTransaction())
            {
                db.endTransaction();
            }
            // The database and the helper are both closed on every call, whether the batch
            // succeeded, failed or returned early from the catch.
            DatabaseUtil.closeDatabaseQuietly(db);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);

		}		
		}
        // Reached only after a successful commit, so the cache matches what was written; deleted
        // diagnoses are filtered out there.
        updateDiagnoseCache(medicalRecord_diagnoses,medicalRecord.getUid());
        // SQL has no pinyin: the tag statement above keeps a Chinese head character as it is, so
        // the committed tag is set again here as the diagnosis screen sets it.
        MedicalRecordDiagnosis.updateMedRecordDiagnoseTag(medicalRecord.getUid());
        // Scheduling runs before cancelling, so for any reminder in both lists the cancel is
        // applied last.
        for (User_Remind remind : remindsToSet) {
            setRemind(remind);
        }
        // Rebuilds each alarm from the stored reminder's values so the cancel matches the
        // PendingIntent that was originally scheduled.
        for (User_Remind remind : remindsToCancel) {
            setNever(Integer.parseInt(remind.getRemindtimes()),remind.getReminditemid(),remind.getRemindcontent());
        }
        // The parsed payload is returned only on this path, that is, after a committed write for a
        // record that is not deleted.
        return medicalRecordInJs;
    }


    /**
     * 更新病例的诊断缓存
     */
    private void updateDiagnoseCache(
			ArrayList<MedicalRecordDiagnosis> medicalRecord_diagnoses, String uid) {
		 // A null or empty list stores ",诊断无" for the record.
		 if(medicalRecord_diagnoses != null && !medicalRecord_diagnoses.isEmpty())
		      {
		          StringBuilder diagnoseBuilder = new StringBuilder();
		          for(int i=0 ;i < medicalRecord_diagnoses.size();i++)
		          {
		        	  MedicalRecordDiagnosis mrd = medicalRecord_diagnoses.get(i);
		          	// Each diagnosis that is not deleted adds a comma and then its text, so
		          	// diagnoses A and B give ",A,B". If B is deleted, the result is ",A".
		          	if( !mrd.isDeleted())
		          	{
		          		diagnoseBuilder.append(",");
		          		diagnoseBuilder.append(mrd.getDiagnose());
		          	}
		          }
		          // When every entry was deleted, the builder stays empty and the same ",诊断无"
		          // value as for an empty list is stored.
		          if(StringUtils.isBlank(diagnoseBuilder.toString()))
		          {
		          	Util.PutDagnoseCache(uid, ",诊断无");
		          	}else{
		              Util.PutDagnoseCache(uid, diagnoseBuilder.toString());
		          }
		      }else
		      {
		    	  Util.PutDagnoseCache(uid, ",诊断无");
		    	  }
	}


	/**
	 * Builds a fresh MedicalRecord from the parsed one for the first insert. It copies the plain
	 * fields, fills missing times from fallbacks, derives each time tag from its time's first
	 * seven characters, and derives the patient-name tag.
	 */
	private MedicalRecord insertMedicalRecord(MedicalRecord mainRecord, String diag)
    {
        MedicalRecord record = new MedicalRecord();

        //基本信息
        record.setUid(mainRecord.getUid());
        record.setUserID(mainRecord.getUserID());
        record.setCaseCode(mainRecord.getCaseCode());
        record.setCaseCodeType(mainRecord.getCaseCodeType());
        record.setDepartment(mainRecord.getDepartment());
        record.setPatientName(mainRecord.getPatientName());
        record.setGender(mainRecord.getGender());
        record.setAge(mainRecord.getAge());
        record.setAgeunit(mainRecord.getAgeunit());
        record.setBirthday(mainRecord.getBirthday());
        record.setIDCardNumber(mainRecord.getIDCardNumber());
        record.setBasicInformation(mainRecord.getBasicInformation());
        record.setOtherCaseCodeType(mainRecord.getOtherCaseCodeType());
        record.setOtherCaseCode(mainRecord.getOtherCaseCode());
        record.setContactPersonName(mainRecord.getContactPersonName());
        record.setCell(mainRecord.getCell());
        record.setPatientOccupation(mainRecord.getPatientOccupation());
        record.setIntroducer(mainRecord.getIntroducer());
        record.setAddress(mainRecord.getAddress());
        record.setEmail(mainRecord.getEmail());
        record.setTel(mainRecord.getTel());
        record.setOtherMemo(mainRecord.getOtherMemo());
        record.setIsShare(mainRecord.getIsShare());

        //就诊时间
        if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals(""))
        {
            record.setEncounterTime(mainRecord.getEncounterTime());
            // The tag is the first seven characters of the time. A value that starts with a
            // four-digit year, a separator and a two-digit month gives that year and month. A
            // shorter non-empty value would make substring throw.
            record.setEncountertimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            // Without an encounter time, the record uses the current time from TimeUtil for both
            // the value and its tag.
            record.setEncounterTime(TimeUtil.getTimeYMD());
            record.setEncountertimetag(TimeUtil.getTimeYMD().substring(0, 7));
        }

        //创建时间
        if (mainRecord.getCreateTime() != null && !mainRecord.getCreateTime().equals(""))
        {
            // Creation time falls back in turn to the update time, the encounter time and finally
            // the current time, so the record always has one.
            record.setCreateTime(mainRecord.getCreateTime());
            record.setCreatetimetag(mainRecord.getCreateTime().substring(0, 7));
        }
        else if (mainRecord.getUpdateTime() != null && !mainRecord.getUpdateTime().equals(""))
        {
            record.setCreateTime(mainRecord.getUpdateTime());
            record.setCreatetimetag(mainRecord.getUpdateTime().substring(0, 7));
        }
        else if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals
        		(""))
        {
            record.setCreateTime(mainRecord.getEncounterTime());
            record.setCreatetimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            record.setCreateTime(TimeUtil.gettimeYMDkkms());
            record.setCreatetimetag(TimeUtil.gettimeYMDkkms().substring(0, 7));
        }

        //修改时间
        if (mainRecord.getUpdateTime() != null && !mainRecord.getUpdateTime().equals(""))
        {
            // Update time uses the opposite order: it falls back to the creation time, then the
            // encounter time, then the current time.
            record.setUpdateTime(mainRecord.getUpdateTime());
            record.setUpdatetimetag(mainRecord.getUpdateTime().substring(0, 7));
        }
        else if (mainRecord.getCreateTime() != null && !mainRecord.getCreateTime().equals(""))
        {
            record.setUpdateTime(mainRecord.getCreateTime());
            record.setUpdatetimetag(mainRecord.getCreateTime().substring(0, 7));
        }
        else if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals
        (""))
        {
            record.setUpdateTime(mainRecord.getEncounterTime());
            record.setUpdatetimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            record.setUpdateTime(TimeUtil.gettimeYMDkkms());
            record.setUpdatetimetag(TimeUtil.gettimeYMDkkms().substring(0, 7));
        }

        //患者首字母
        if(mainRecord.getPatientName() != null && !mainRecord.getPatientName().equals(""))
        {
        	// A null name is turned into "" on the parsed record itself, so the trim below cannot
        	// fail. The caller's object is changed as a side effect.
        	mainRecord.setPatientName(mainRecord.getPatientName());
        }else
        {
        	mainRecord.setPatientName("");
        }
        String firstWord = mainRecord.getPatientName().trim();  //添加的第一个字符除去空格
        if (firstWord != null && !firstWord.equals(""))
        {
            if (firstWord.startsWith("[重复]"))
            {
                // The "[重复]" prefix is four characters, so substring(4) leaves the real name. If
                // the name is only that prefix, the result is empty and the tag becomes "".
                firstWord = firstWord.substring(4, firstWord.length());
            }
            if (firstWord != null && !firstWord.equals(""))
            {
                // A Chinese first character is tagged with the upper-cased pinyin head letter from
                // Util.
                if (Util.checkCh(firstWord.substring(0, 1)))
                {
	                    String pinyinup = Util.getPinYinHeadChar(firstWord.substring(0, 1));
	                    String pinyinheadup = pinyinup.toUpperCase();
	                    record.setPatientnametag(pinyinheadup);                    	
                }
                else if (Util.checkEn(firstWord.substring(0, 1)))
                {
		                String up = firstWord.substring(0, 1);
		                String head = up.toUpperCase();
		                record.setPatientnametag(head);
               }  
                else
                {
                      // Characters that are neither Chinese nor English keep their own upper-cased
                      // form; a digit such as "3" stays "3".
                      String temp = firstWord.substring(0, 1).toUpperCase();
                      record.setPatientnametag(temp);
                }
            }
            else
            {
                record.setPatientnametag("");
            }
        }
        else
        {
            record.setPatientnametag("");
        }
        // The diagnosis text is stored as given, the whole string or null, rather than reduced to
        // a first letter as Update does.
        record.setDiagnosetag(diag);

        //管理者
        record.setGroupid(mainRecord.getGroupid());
        record.setVer(mainRecord.getVer());
        record.setStatus(mainRecord.getStatus());
        record.setUploadKey(mainRecord.getUploadKey());
        record.setClientSource(mainRecord.getClientSource());
        //未保存状态
        record.setEditStatus(mainRecord.getEditStatus());
        record.setUploadStatus(mainRecord.getUploadStatus());
        // Transfer info is only copied on this insert path; Update does not set it.
        record.setTransferInfo(mainRecord.getTransferInfo());
        return record;
    }
    /**
     * Builds the record like insertMedicalRecord but returns the update statement from
     * updateForSyncData. It derives a first-letter diagnosis tag and leaves the patient name as
     * given, without turning null into "".
     */
    private  SqliteCommitEntity Update(MedicalRecord mainRecord, String medicalrecorduid, String
      diag)
    {

        MedicalRecord mr = new MedicalRecord();
        //基本信息
        mr.setUid(mainRecord.getUid());
        mr.setUserID(mainRecord.getUserID());
        mr.setCaseCode(mainRecord.getCaseCode());
        mr.setCaseCodeType(mainRecord.getCaseCodeType());
        mr.setDepartment(mainRecord.getDepartment());
        mr.setPatientName(mainRecord.getPatientName());
        mr.setGender(mainRecord.getGender());
        mr.setAge(mainRecord.getAge());
        mr.setAgeunit(mainRecord.getAgeunit());
        mr.setBirthday(mainRecord.getBirthday());
        mr.setIDCardNumber(mainRecord.getIDCardNumber());
        mr.setBasicInformation(mainRecord.getBasicInformation());
        mr.setOtherCaseCodeType(mainRecord.getOtherCaseCodeType());
        mr.setOtherCaseCode(mainRecord.getOtherCaseCode());
        mr.setContactPersonName(mainRecord.getContactPersonName());
        mr.setCell(mainRecord.getCell());
        mr.setPatientOccupation(mainRecord.getPatientOccupation());
        mr.setIntroducer(mainRecord.getIntroducer());
        mr.setAddress(mainRecord.getAddress());
        mr.setEmail(mainRecord.getEmail());
        mr.setTel(mainRecord.getTel());
        mr.setOtherMemo(mainRecord.getOtherMemo());
        mr.setIsShare(mainRecord.getIsShare());

        if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals(""))
        {
            mr.setEncounterTime(mainRecord.getEncounterTime());
            mr.setEncountertimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            mr.setEncounterTime(TimeUtil.getTimeYMD());
            mr.setEncountertimetag(TimeUtil.getTimeYMD().substring(0, 7));
        }

        //创建时间
        if (mainRecord.getCreateTime() != null && !mainRecord.getCreateTime().equals(""))
        {
            mr.setCreateTime(mainRecord.getCreateTime());
            mr.setCreatetimetag(mainRecord.getCreateTime().substring(0, 7));
        }
        else if (mainRecord.getUpdateTime() != null && !mainRecord.getUpdateTime().equals(""))
        {
            mr.setCreateTime(mainRecord.getUpdateTime());
            mr.setCreatetimetag(mainRecord.getUpdateTime().substring(0, 7));
        }
        else if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals
        (""))
        {
            mr.setCreateTime(mainRecord.getEncounterTime());
            mr.setCreatetimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            mr.setCreateTime(TimeUtil.gettimeYMDkkms());
            mr.setCreatetimetag(TimeUtil.gettimeYMDkkms().substring(0, 7));
        }

        //修改时间
        if (mainRecord.getUpdateTime() != null && !mainRecord.getUpdateTime().equals(""))
        {
            mr.setUpdateTime(mainRecord.getUpdateTime());
            mr.setUpdatetimetag(mainRecord.getUpdateTime().substring(0, 7));
        }
        else if (mainRecord.getCreateTime() != null && !mainRecord.getCreateTime().equals(""))
        {
            mr.setUpdateTime(mainRecord.getCreateTime());
            mr.setUpdatetimetag(mainRecord.getCreateTime().substring(0, 7));
        }
        else if (mainRecord.getEncounterTime() != null && !mainRecord.getEncounterTime().equals
        (""))
        {
            mr.setUpdateTime(mainRecord.getEncounterTime());
            mr.setUpdatetimetag(mainRecord.getEncounterTime().substring(0, 7));
        }
        else
        {
            mr.setUpdateTime(TimeUtil.gettimeYMDkkms());
            mr.setUpdatetimetag(TimeUtil.gettimeYMDkkms().substring(0, 7));
        }

        //患者首字母
        String firstWord = mainRecord.getPatientName().trim();  //添加的第一个字符除去空格
        if (firstWord != null && !firstWord.equals(""))
        {
            if (firstWord.startsWith("[重复]"))
            {
                firstWord = firstWord.substring(4, firstWord.length());
            }
            if (firstWord != null && !firstWord.equals(""))
            {
                if (Util.checkCh(firstWord.substring(0, 1)))
                {
		                    // The character is upper-cased before the pinyin lookup as well as
		                    // after it, which leaves Chinese characters unchanged.
		                    String pinyinup = Util.getPinYinHeadChar(firstWord.substring(0, 1).toUpperCase());
		                    String pinyinheadup = pinyinup.toUpperCase();
		                    mr.setPatientnametag(pinyinheadup);                    	
                }
                else if (Util.checkEn(firstWord.substring(0, 1)))
                {
		                String up = firstWord.substring(0, 1).toUpperCase();
		                String head = up.toUpperCase();
		                mr.setPatientnametag(head);

                }
                else
                {
                      mr.setPatientnametag(firstWord.substring(0, 1).toUpperCase());
                }
            }
            else
            {
                mr.setPatientnametag("");
            }
        }
        else
        {
            mr.setPatientnametag("");
        }

        //诊断首字母
        if (diag != null && !diag.equals(""))
        {
            // The diagnosis tag follows the same three cases as the name tag: the pinyin head
            // letter for Chinese, an upper-cased letter for English, and otherwise the upper-cased
            // character itself.
            if (Util.checkCh(diag.substring(0, 1)))
            {
              		String pinyin = Util.getPinYinHeadChar(diag.substring(0, 1));
			        String pinyinhead = pinyin.toUpperCase();
			        mr.setDiagnosetag(pinyinhead);                        
			    }
            else if (Util.checkEn(diag.substring(0, 1)))
             {
                String up = diag.substring(0, 1);
                String head = up.toUpperCase();
                mr.setDiagnosetag(head);
             }  
            else
             {
                mr.setDiagnosetag(diag.substring(0, 1).toUpperCase());
             }
         }
         else
         {
            // A null or empty diagnosis, which is what the caller passes when the payload has no
            // diagnoses, gives an empty tag.
            mr.setDiagnosetag("");
          }

        //管理者
        mr.setGroupid(mainRecord.getGroupid());
        mr.setStatus(mainRecord.getStatus());
        mr.setVer(mainRecord.getVer());

        mr.setUploadKey(mainRecord.getUploadKey());
        mr.setClientSource(mainRecord.getClientSource());
        //未保存状态
        mr.setEditStatus(mainRecord.getEditStatus());
        mr.setUploadStatus(mainRecord.getUploadStatus());
        // Only the statement is returned; nothing is written until saveAndParse runs its batch.
        return MedicalRecordDao.getInstance().updateForSyncData(mr);
    }

    /**
     * 更新病历
     *
     */

    public void updateVersion(String uid)
    {
        // Loads the record, marks it edited with setEdited and writes it back by uid. Each call
        // goes directly to the DAO and is outside any sync transaction.
        MedicalRecord medical = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        medical.setEdited();
        MedicalRecordDao.getInstance().update(medical, uid);
    }

    /**
     * 根据条件设置提醒事项
     *
     */
    private void setRemind(User_Remind user_Remind){
        String remindinterval=user_Remind.getRemindinterval();
        // Uses the first 16 characters, laid out as four year digits, separator, month, separator,
        // day, space, hour, colon and minute; the substrings below read those fixed positions.
        String datetime=user_Remind.getReminddatetime().substring(0,16);
        String year = datetime.substring(0, 4);
        String month = datetime.substring(5, 7);
        String day = datetime.substring(8, 10);
        String hour = datetime.substring(11, 13);
        String minute = datetime.substring(14,16);
        Calendar c = Calendar.getInstance();
        // Starts from now and then overwrites every field down to the minute. Seconds and
        // milliseconds are zeroed so the alarm fires on the minute boundary.
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.YEAR,Integer.parseInt(year));
        // Calendar months are zero-based, so the stored month is reduced by one.
        c.set(Calendar.MONTH,Integer.parseInt(month)-1);
        c.set(Calendar.DAY_OF_MONTH,Integer.parseInt(day));
        c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
        c.set(Calendar.MINUTE,Integer.parseInt(minute));
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        long datetimeInterval = c.getTimeInMillis();
        // Picks the scheduler by interval name, ignoring case. An interval that matches none of
        // the six names schedules nothing, and "Never" only cancels.
        if (remindinterval.equalsIgnoreCase("Once"))
            setOnce(datetimeInterval,Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
        else if (remindinterval.equalsIgnoreCase("Day"))
            setDay(datetimeInterval,Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
        else if (remindinterval.equalsIgnoreCase("Week"))
            setWeek(datetimeInterval,Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
        else if (remindinterval.equalsIgnoreCase("Month"))
            setMonth(datetimeInterval,Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
        else if (remindinterval.equalsIgnoreCase("Year"))
            setYear(datetimeInterval,Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
        else if (remindinterval.equalsIgnoreCase("Never"))
            setNever(Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());

        // Status "2" cancels the alarm even after one of the branches above has just scheduled it,
        // because it reuses the same request code and action.
        if (user_Remind.getStatus().equals("2")) {
        	setNever(Integer.parseInt(user_Remind.getRemindtimes()),user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		}
    }

    /**
     * 设置一次性提醒事项
     *
     */
    private void setOnce(long remindtime,int remindid,String id,String content){
        // A reminder time already in the past schedules nothing.
        if (remindtime >= System.currentTimeMillis()){
            Intent intent = new Intent(context, Alarmreceiver.class);
            // The action string joins count, item id and content with commas. Together with the
            // request code and receiver class, it decides which PendingIntent later matches for an
            // update or a cancel.
            intent.setAction(remindid+","+id+","+content);
            // The analytics SDK hooks are called before and after creating the PendingIntent and
            // receive the same arguments.
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Uses setExactAndAllowWhileIdle from API 23, which can fire in doze mode; setExact
            // from API 19; and the plain set call below that.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,remindtime,pi);
            else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
                am.setExact(AlarmManager.RTC_WAKEUP,remindtime,pi);
            else
                am.set(AlarmManager.RTC_WAKEUP,remindtime,pi);
        }
    }

    /**
     * 设置一日一次的提醒事项
     *
     */
    private void setDay(long remindtime,int remindid,String id,String content){
        if (remindtime >= System.currentTimeMillis()){
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindid+","+id+","+content);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,remindtime,pi);
            // Repeats every 24 hours from the first time. The same PendingIntent is used, so this
            // call replaces the one-shot alarm set just before it.
            am.setRepeating(AlarmManager.RTC_WAKEUP,remindtime,AlarmManager.INTERVAL_DAY,pi);
        }
    }

    /**
     * 设置一周一次的提醒事项
     *
     */
    private void setWeek(long remindtime,int remindid,String id,String content){
        if (remindtime >= System.currentTimeMillis()){
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindid+","+id+","+content);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,remindtime,pi);
            // Seven times the daily interval gives a weekly repeat from the first reminder time.
            am.setRepeating(AlarmManager.RTC_WAKEUP,remindtime,AlarmManager.INTERVAL_DAY*7,pi);
        }
    }
    /**
     * 设置一月一次的提醒事项
     *
     */
    private void setMonth(long remindtime,int remindid,String id,String content){
        if (remindtime >= System.currentTimeMillis()){
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindid+","+id+","+content);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,remindtime,pi);
            // A month is taken as 30 days, so the reminder drifts away from the same day of the
            // month across months of other lengths.
            am.setRepeating(AlarmManager.RTC_WAKEUP,remindtime,AlarmManager.INTERVAL_DAY*30,pi);
        }
    }
    /**
     * 设置一年一次的提醒事项
     *
     */
    private void setYear(long remindtime,int remindid,String id,String content){
        if (remindtime >= System.currentTimeMillis()){
            Intent intent = new Intent(context, Alarmreceiver.class);
            intent.setAction(remindid+","+id+","+content);
            PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP,remindtime,pi);
            // A year is taken as 365 days; across a leap year the reminder moves one calendar day
            // earlier.
            am.setRepeating(AlarmManager.RTC_WAKEUP,remindtime,AlarmManager.INTERVAL_DAY*365,pi);
        }
    }
    /**
     * 设置提醒事项不再提醒
     *
     */
    private void setNever(int remindid,String id,String content){
        // Rebuilds the intent with the same action and request code as when it was scheduled.
        // Flags 0 make getBroadcast return a PendingIntent that matches the scheduled one, and
        // cancel then removes its alarm.
        Intent intent = new Intent(context, Alarmreceiver.class);
        intent.setAction(remindid+","+id+","+content);
        PushAutoTrackHelper.hookIntentGetBroadcast(context, remindid, intent, 0);
        PendingIntent pi = PendingIntent.getBroadcast(context, remindid,intent, 0);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pi, context, remindid, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);

    }
}
