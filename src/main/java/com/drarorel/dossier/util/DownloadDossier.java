/*
 * Pulls the user's medical-record list from the server and compares each entry's version with the
 * local database. It then fetches, stores or marks removed the records that differ. onDownload
 * fetches the list in up to three attempts, jsonData walks it and calls getMedicalRecord (also up
 * to three attempts) for entries that need data, and Savedata writes each parsed record and its
 * child rows through the DAOs built in the constructor. A record with no local row gets its
 * attachments downloaded at once through downloadFile, while an already stored record has missing
 * attachments queued on DownloadDateUtils' shared queue. Saved reminders are also scheduled or
 * cancelled as alarms through AlarmManager, aimed at Alarmreceiver.
 */
package com.drarorel.dossier.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.User_RemindDao;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonTypepParsing;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.Jsontype;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.service.Alarmreceiver;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Holds one Context and one DAO per table, and these are shared by every sync this instance runs.
 */
public class DownloadDossier {
	/**
	 * Used for the session key, the DAOs, the user id in attachment URLs and reaching the
	 * AlarmManager.
	 */
	private Context context;
	/**
	 * Replaced on each jsonData call by the freshly parsed list, so it only reflects the latest
	 * list response.
	 */
	private ArrayList<Jsontype> jsontypes = new ArrayList<Jsontype>();
	/**
	 * Supplies a record's local version and id, and inserts, updates or marks records removed.
	 */
	private MedicalRecordDao medicalrecorddao;
	
	/**
	 * Stores reminders and supplies the stored reminder count that is used to number new ones.
	 */
	private User_RemindDao user_RemindDao;
	
	/**
	 * Rows here are keyed by the pair of attachment uid and event uid, not by a single uid.
	 */
	private Event_Attach_RDao event_Attach_RDao;
	
	private Chart_TimelineDao chart_TimelineDao;
	
	private MedicalRecord_AffixDao medicalRecord_AffixDao;
	
	private MedicalRecord_DagnoseDao medicalRecord_DagnoseDao;
	
	/**
	 * Each DAO is created once here with the same context.
	 */
	public DownloadDossier(Context context) {
		this.context = context;
		event_Attach_RDao = new Event_Attach_RDao(context);
		chart_TimelineDao = new Chart_TimelineDao(context);
		user_RemindDao = new User_RemindDao(context);
		medicalrecorddao = new MedicalRecordDao(context);
		medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(context);
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
		
	}

	/**
	 * Read from shared preferences on every call, so each retry uses whatever key is stored at
	 * that moment.
	 */
	private String getSessionKey() {
		return UserInfoShareprefrence.getInstance(context).getLocalSessionKey();
	}
	/**
	 * A null result counts as a failed attempt, and the list download is tried up to three times.
	 * The first non-null response goes to jsonData. If all three attempts fail, the sliding screen
	 * is told through updateSynchronousIndexHandel, and nothing is parsed.
	 */
	public void onDownload(){
		String resultdownload = downloadProductListFromService(context,getSessionKey());
		if(resultdownload==null){
			resultdownload = downloadProductListFromService(context,getSessionKey());
			if(resultdownload==null){
				resultdownload = downloadProductListFromService(context,getSessionKey());
				if(resultdownload==null)
				SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
				else jsonData(resultdownload);
			}else jsonData(resultdownload);
		}else jsonData(resultdownload);
		
	}
	/**
	 * The method name and session key ride in the URL query, while client type and app version go
	 * as form fields. Any exception, including one from reading the version, is printed and
	 * becomes a null return, which onDownload counts as a failed attempt. Because the method is
	 * synchronized, calls on one instance run one at a time.
	 */
	private synchronized String downloadProductListFromService(Context context,String sessionKey) {
		String data = null;
		
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		
		try {
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			data = NetDataFromService.getInstance(context).PostFileByHttp(
				AppUrls.MEDICAL_RECORDS_DATA+"m=GetMediaRecordList&sessionKey="+ sessionKey,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * The local version of each listed entry decides the action. With no local row, entries with
	 * status "0" are skipped and all others are fetched. With a local row, something happens only
	 * when the server version is numerically greater. For example, server "5" against local "3"
	 * leads to markRemoved when the status is "0", and to a fresh fetch otherwise. Versions go
	 * through Integer.parseInt, so a non-numeric version throws out of the loop and ends the sync
	 * there.
	 */
	private void jsonData(String resultdownload){
		jsontypes = JsonTypepParsing.getJsontype(resultdownload);
		// An empty list leaves the database untouched.
		if (jsontypes.size() > 0) {

			for (int k = 0; k < jsontypes.size(); k++) {
				String myver = medicalrecorddao.findVer(jsontypes.get(k)
						.getUid());
				// A null version means the uid has no local row.
				if (myver == null) {
					if (jsontypes.get(k).getStatus().equals("0") == false) {
						// 下载去存储
						String result = getMedicalRecord(context,
								getSessionKey(), jsontypes.get(k)
										.getUid(), jsontypes.get(k).getVer());

						// If all three attempts return null, this record is skipped and the loop
						// goes on with the next entry.
						if(result==null){
							result = getMedicalRecord(context,
									getSessionKey(), jsontypes.get(k)
											.getUid(), jsontypes.get(k).getVer());
							if(result==null){
								result = getMedicalRecord(context,
										getSessionKey(), jsontypes.get(k)
												.getUid(), jsontypes.get(k).getVer());
								if(result!=null){
									Savedata(result);
								}
							}else{
								Savedata(result);
							}
						}else{
							Savedata(result);
						}
					}
				} else {
					// An equal or lower server version falls through with no change.
					if (Integer.parseInt(jsontypes.get(k).getVer()) > Integer
							.parseInt(myver)) {
						if (jsontypes.get(k).getStatus().equals("0") == true) {

							// A newer version with status "0" marks the local record removed
							// instead of downloading it.
							medicalrecorddao.markRemoved(jsontypes.get(k)
									.getUid());

						} else {

							String result = getMedicalRecord(context,
									getSessionKey(), jsontypes.get(k)
											.getUid(), jsontypes.get(k).getVer());
							System.out.println(myver + "============================"
									+ result);
							// Same three-attempt pattern as for records that are new locally.
							if(result==null){
								result = getMedicalRecord(context,
										getSessionKey(), jsontypes.get(k)
												.getUid(), jsontypes.get(k).getVer());
								if(result==null){
									result = getMedicalRecord(context,
											getSessionKey(), jsontypes.get(k)
													.getUid(), jsontypes.get(k).getVer());
									if(result!=null){
										Savedata(result);
									}
								}else{
									Savedata(result);
								}
							}else{
								Savedata(result);
							}
						}
					}
				}

			}
		}
	}
	/**
	 * Every request field, including the method name and session key, goes in the form body to the
	 * sync URL. Any exception is printed and returns null, which jsonData treats as a failed
	 * attempt.
	 */
	private synchronized String getMedicalRecord(Context context,String sessionKey,String uid,String ver) {
		String data = null;
		
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		
		try {
			list.add(new NameValuePair("m", "getMedicalRecord"));
			list.add(new NameValuePair("sessionKey", sessionKey));
			list.add(new NameValuePair("uid", uid));
			list.add(new NameValuePair("ver", ver));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			data = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC,list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Parses one record response and writes it. If the record uid has no local row, the record and
	 * all its child rows are inserted and its attachments are downloaded here. Otherwise the
	 * record is updated, each child row is inserted or updated by its own key, and missing
	 * attachments go to the download queue. Only the first diagnosis feeds the record's diagnosis
	 * tag. The parsed result must hold a record and non-null child lists, because size() is called
	 * on each of them.
	 */
	private void Savedata(String result){
		JsonMedicalRecord jsonMedicalRecord = new JsonMedicalRecord();
		jsonMedicalRecord = JsonMedicalRecordParsing.getJsontype(result);
		
		
		// 当从服务器下载的数据库中没有该病例时，则往数据库插入该病例
		if (medicalrecorddao.findId(jsonMedicalRecord.getMedicalRecord()
				.getUid()) == null) {
			// With no diagnoses the record is inserted with a null diagnosis, which gives an empty
			// diagnosis tag.
			if (jsonMedicalRecord.getMedicalRecord_Diagnoses().size() > 0) {

				insertMedicalRecord(jsonMedicalRecord.getMedicalRecord(),
						jsonMedicalRecord.getMedicalRecord_Diagnoses().get(0)
								.getDiagnose());
			} else
				insertMedicalRecord(jsonMedicalRecord.getMedicalRecord(), null);
			// 将附件插入到数据库
			if (jsonMedicalRecord.getMedicalRecord_Affixs().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getMedicalRecord_Affixs()
						.size(); i++) {
					// Downloading is skipped when FileUtils reports the attachment as present at
					// its path. The affix row below is inserted either way.
					if (!FileUtils.getFilePath(jsonMedicalRecord
							.getMedicalRecord_Affixs().get(i).getFilepath())) {
						String[] str = null;

						// The file type picks which paths are fetched. "record" fetches its single
						// path, "image" fetches the original and a "c_" copy, and "vedio" fetches
						// the original plus a "c_" and a "b_" copy. Any other type downloads
						// nothing.
						if (jsonMedicalRecord.getMedicalRecord_Affixs().get(i)
								.getFiletype().equals("record")) {

							str = new String[] { jsonMedicalRecord
									.getMedicalRecord_Affixs().get(i)
									.getFilepath() };
						} else if (jsonMedicalRecord

						.getMedicalRecord_Affixs().get(i).getFiletype()
								.equals("image")) {
							// Both the original path and the derived c_ path go through
							// downloadFile, which builds each server URL from the path text after
							// the marker.
							String imgurl = jsonMedicalRecord
									.getMedicalRecord_Affixs().get(i)
									.getFilepath();
							// The local copy is the record directory plus "/c_" plus the part
							// after "welveza/": ".../welveza/a/b.jpg" becomes "<record
							// dir>/c_a/b.jpg".
							String filePath = IOUtils
									.getExternalDirForRecord().toString()
									+ "/c_"
									+ jsonMedicalRecord
											.getMedicalRecord_Affixs()
											.get(i)
											.getFilepath()
											.substring(
													jsonMedicalRecord
															.getMedicalRecord_Affixs()
															.get(i)
															.getFilepath()
															.indexOf(
																	"welveza/") + 11,
													imgurl.length());
							str = new String[] { imgurl, filePath };

						} else if (jsonMedicalRecord

						.getMedicalRecord_Affixs().get(i).getFiletype()
								.equals("vedio")) {
							// The preview paths start from the video path with every "mp4"
							// replaced by "jpeg", so the c_ and b_ files get jpeg names while the
							// first entry keeps the original name.
							String imgurl = jsonMedicalRecord
									.getMedicalRecord_Affixs().get(i)
									.getFilepath().replace("mp4", "jpeg");
							String c_filePath = IOUtils
									.getExternalDirForRecord().toString()
									+ "/c_"
									+ imgurl.substring(
											imgurl.indexOf("welveza/") + 11,
											imgurl.length());
							String b_filePath = IOUtils
									.getExternalDirForRecord().toString()
									+ "/b_"
									+ imgurl.substring(
											imgurl.indexOf("welveza/") + 11,
											imgurl.length());
							str = new String[] {
									jsonMedicalRecord
											.getMedicalRecord_Affixs().get(i)
											.getFilepath(), c_filePath,
									b_filePath };
						}

						// Each path is downloaded in turn with the record uid. A failure is only
						// printed and stops neither the other paths nor the row insert.
						if (str != null) {
							for (int k = 0; k < str.length; k++) {
								String value = downloadFile(
										context,
										jsonMedicalRecord
												.getMedicalRecord_Affixs()
												.get(i).getMedicalrecorduid(),
										str[k]);
								if(value.equals("下载失败")){
									System.out.println("===下载失败");
								}
							}
						}
					}
					// The affix row is stored whether or not its files were fetched.
					medicalRecord_AffixDao
							.insertMedicalRecord_Affix(jsonMedicalRecord
									.getMedicalRecord_Affixs().get(i));
				}
			}

			// In this branch child rows are inserted without any check for existing uids.
			if (jsonMedicalRecord.getMedicalRecord_Diagnoses().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord
						.getMedicalRecord_Diagnoses().size(); i++) {
					medicalRecord_DagnoseDao
							.insertMedicalRecord_Diagnose(jsonMedicalRecord
									.getMedicalRecord_Diagnoses().get(i));
				}
			}
			if (jsonMedicalRecord.getChart_Timelines().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getChart_Timelines()
						.size(); i++) {
					chart_TimelineDao
							.insertChart_Timeline(jsonMedicalRecord
									.getChart_Timelines().get(i));
				}
			}
			if (jsonMedicalRecord.getEvent_Attach_Rs().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getEvent_Attach_Rs()
						.size(); i++) {
					event_Attach_RDao
							.insertEvent_Attach_R(jsonMedicalRecord
									.getEvent_Attach_Rs().get(i));
				}
			}

			// 提醒

			if (jsonMedicalRecord.getUser_Reminds().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getUser_Reminds().size(); i++) {
					// 如果提醒次数为0则为新增，需要把提醒次数增1。
					if (jsonMedicalRecord.getUser_Reminds().get(i)
							.getRemindtimes().equals("0")) {
						// The new count is the stored count for the current user plus one; for
						// example, stored "4" gives "5". This number later serves as the alarm's
						// request code and begins its action string, so distinct counts keep
						// reminders' alarms apart. findRemindtimes must return a numeric string,
						// or parseInt throws.
						int remindtimes = Integer.parseInt(user_RemindDao
								.findRemindtimes(Util.getUserId(context) + "")) + 1;
						jsonMedicalRecord.getUser_Reminds().get(i)
								.setRemindtimes(remindtimes + "");
					}

					// The row is stored with the replaced count before its alarm is set, so the
					// row and the alarm use the same number.
					user_RemindDao.insertUser_Remind(jsonMedicalRecord
							.getUser_Reminds().get(i));
					setRemind(jsonMedicalRecord.getUser_Reminds().get(i));

				}
			}
		} else {
			// Rewrites the record row by uid with the same field mapping that the insert path
			// uses.
			if (jsonMedicalRecord.getMedicalRecord_Diagnoses().size() > 0) {

				Update(jsonMedicalRecord.getMedicalRecord(),
						jsonMedicalRecord.getMedicalRecord().getUid(),
						jsonMedicalRecord.getMedicalRecord_Diagnoses().get(0)
								.getDiagnose());
			} else  Update(jsonMedicalRecord.getMedicalRecord(),
					jsonMedicalRecord.getMedicalRecord().getUid(),null);
			if (jsonMedicalRecord.getMedicalRecord_Affixs().size() > 0) {
				// Starting number for the queue entries created in this loop.
				int fildownendsize = DownloadDateUtils.getFildownendsize();
				for (int i = 0; i < jsonMedicalRecord.getMedicalRecord_Affixs()
						.size(); i++) {
					// Inserting or updating by affix uid lets a resent record add new attachments
					// and refresh the ones already stored.
					if(medicalRecord_AffixDao.findId(jsonMedicalRecord
							.getMedicalRecord_Affixs().get(i).getUid())==null){
						medicalRecord_AffixDao
						.insertMedicalRecord_Affix(jsonMedicalRecord
								.getMedicalRecord_Affixs().get(i));
					}else{
						medicalRecord_AffixDao
						.updateMedicalRecord_Affix(jsonMedicalRecord
								.getMedicalRecord_Affixs().get(i),jsonMedicalRecord
								.getMedicalRecord_Affixs().get(i).getUid());
					}
					// A missing file is not fetched here. It is queued with its record uid, path,
					// type and sequence number for a later download.
					if (!FileUtils.getFilePath(jsonMedicalRecord
							.getMedicalRecord_Affixs().get(i).getFilepath())) {
						DownloadDateUtils downloadDateUtils = new DownloadDateUtils(
								jsonMedicalRecord.getMedicalRecord_Affixs()
										.get(i).getMedicalrecorduid(),
								jsonMedicalRecord.getMedicalRecord_Affixs()
										.get(i).getFilepath(),
								jsonMedicalRecord.getMedicalRecord_Affixs()
										.get(i).getFiletype(), fildownendsize);
						DownloadDateUtils.filedownpriorityQueue
								.add(downloadDateUtils);
						// After each add, the raised count is stored back as the
						// download count, so the next file continues the sequence.
						fildownendsize++;
						DownloadDateUtils.setFildownendsize(fildownendsize);
					}

				}
			}

			// Diagnoses, timeline entries and reminders follow the same insert-or-update rule by
			// their own uid.
			if (jsonMedicalRecord.getMedicalRecord_Diagnoses().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord
						.getMedicalRecord_Diagnoses().size(); i++) {
					if(medicalRecord_DagnoseDao.findId(jsonMedicalRecord
							.getMedicalRecord_Diagnoses().get(i).getUid())==null){
						medicalRecord_DagnoseDao
						.insertMedicalRecord_Diagnose(jsonMedicalRecord
								.getMedicalRecord_Diagnoses().get(i));
					}else{
						medicalRecord_DagnoseDao
						.updateMedicalRecord_Diagnose(jsonMedicalRecord
								.getMedicalRecord_Diagnoses().get(i),jsonMedicalRecord
								.getMedicalRecord_Diagnoses().get(i).getUid());
					}
				}
			}
			if (jsonMedicalRecord.getChart_Timelines().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getChart_Timelines()
						.size(); i++) {
					if(chart_TimelineDao.findId(jsonMedicalRecord
							.getChart_Timelines().get(i).getUid())==null){
						
						chart_TimelineDao
						.insertChart_Timeline(jsonMedicalRecord
								.getChart_Timelines().get(i));
					}else{
						chart_TimelineDao
						.updateChart_Timeline(jsonMedicalRecord
								.getChart_Timelines().get(i),jsonMedicalRecord
								.getChart_Timelines().get(i).getUid());
					}
				}
			}
			if (jsonMedicalRecord.getEvent_Attach_Rs().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getEvent_Attach_Rs()
						.size(); i++) {
					// Event links are matched on the attachment-uid and event-uid pair, and on a
					// match only their status is updated.
					if(event_Attach_RDao.findId(jsonMedicalRecord
							.getEvent_Attach_Rs().get(i).getAttachuid(), jsonMedicalRecord
							.getEvent_Attach_Rs().get(i).getEventuid())==null){
						event_Attach_RDao
						.insertEvent_Attach_R(jsonMedicalRecord
								.getEvent_Attach_Rs().get(i));
					}else{
						event_Attach_RDao
						.updateEvent_Attach_R(jsonMedicalRecord
								.getEvent_Attach_Rs().get(i).getStatus(),jsonMedicalRecord.getEvent_Attach_Rs().get(i).getEventuid(),
								jsonMedicalRecord
										.getEvent_Attach_Rs().get(i).getAttachuid());
					}
				}
			}
			if (jsonMedicalRecord.getUser_Reminds().size() > 0) {
				for (int i = 0; i < jsonMedicalRecord.getUser_Reminds().size(); i++) {
					// A count of "0" is replaced by the stored count plus one for both new and
					// existing reminders before saving, and the alarm is set again after each
					// save.
					if (user_RemindDao.findId(jsonMedicalRecord
							.getUser_Reminds().get(i).getUid()) == null) {
						if (jsonMedicalRecord.getUser_Reminds().get(i)
								.getRemindtimes().equals("0")) {
							int remindtimes = Integer
									.parseInt(user_RemindDao
											.findRemindtimes(Util
													.getUserId(context) + "")) + 1;
							jsonMedicalRecord.getUser_Reminds().get(i)
									.setRemindtimes(remindtimes + "");
						}

						user_RemindDao.insertUser_Remind(jsonMedicalRecord
								.getUser_Reminds().get(i));
						setRemind(jsonMedicalRecord.getUser_Reminds().get(i));
					} else {
						if (jsonMedicalRecord.getUser_Reminds().get(i)
								.getRemindtimes().equals("0")) {
							int remindtimes = Integer
									.parseInt(user_RemindDao
											.findRemindtimes(Util
													.getUserId(context) + "")) + 1;
							jsonMedicalRecord.getUser_Reminds().get(i)
									.setRemindtimes(remindtimes + "");
						}
						user_RemindDao.updateUser_Remind(jsonMedicalRecord
								.getUser_Reminds().get(i),jsonMedicalRecord.getUser_Reminds().get(i).getUid());
						// Calling setRemind after each update applies a changed time, interval or
						// status to the alarm.
						setRemind(jsonMedicalRecord.getUser_Reminds().get(i));
					}
				}
			}

		}
		
	}
	/**
	 * 方法作用：设置闹钟
	 */
	private void setRemind(User_Remind user_Remind) {
		// The first 16 characters of the date-time are read by fixed position as yyyy-MM-dd HH:mm:
		// year from 0 to 4, month 5 to 7, day 8 to 10, hour 11 to 13 and minute 14 to 16. A
		// shorter string throws. The month is lowered by one because Calendar months start at 0,
		// and seconds and milliseconds are zeroed so the alarm falls exactly on the minute.
		String RemindInterval = user_Remind.getRemindinterval();
		// 格里高利历
		String remindstr = user_Remind.getReminddatetime().substring(0, 16);
		String year = remindstr.substring(0, 4);
		String month = remindstr.substring(5, 7);
		String day = remindstr.substring(8, 10);
		String hour = remindstr.substring(11, 13);
		String minute = remindstr.substring(14, 16);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
		calendar.set(Calendar.DATE, Integer.parseInt(day));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long firstime = calendar.getTimeInMillis();

		// The interval string picks the schedule, and a value matching none of these sets no
		// alarm. "Never" cancels the alarm built from the same count, item id and content.
		if (RemindInterval.equals("Once")) {
			setOnce(firstime, Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());

		} else if (RemindInterval.equals("Day"))
			setDay(firstime, Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		else if (RemindInterval.equals("Week"))
			setWeek(firstime, Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		else if (RemindInterval.equals("Month"))
			setMonth(firstime, Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		else if (RemindInterval.equals("Year"))
			setYear(firstime, Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		else if (RemindInterval.equals("Never"))
			setNever(Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		// Status "2" cancels after any scheduling above, so such a reminder ends with no alarm for
		// that count, item and content.
		if (user_Remind.getStatus().equals("2")) {
			setNever(Integer.parseInt(user_Remind.getRemindtimes()),
					user_Remind.getReminditemid(),user_Remind.getRemindcontent());
		}
	}

	/**
	 * 方法作用：响一次
	 */
	private void setOnce(long firstime, int remind_times, String ReminditemId, String RemindContent) {
		// A time already past sets nothing. The request code is the reminder count, and the action
		// joins count, item id and content with commas; for example, 5, "a" and "b" give "5,a,b".
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with this
		// intent's.
		if (firstime >= System.currentTimeMillis()) {

			Intent intent = new Intent(context, Alarmreceiver.class);

			intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remind_times, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);// 单次触发

		}
	}

	/**
	 * 方法作用：每天提醒
	 */
	private void setDay(long firstime, int remind_times, String ReminditemId, String RemindContent) {
		// The alarm repeats every AlarmManager.INTERVAL_DAY, 86,400,000 ms, from the first time. A
		// first time already past sets nothing.
		if (firstime >= System.currentTimeMillis()) {

			Intent intent = new Intent(context, Alarmreceiver.class);

			intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remind_times, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);// 单次触发
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime,
					AlarmManager.INTERVAL_DAY, sender);
		}
	}

	/**
	 * 方法作用：每周
	 */
	private void setWeek(long firstime, int remind_times, String ReminditemId, String RemindContent) {
		// The repeat interval is seven days: 7 × 86,400,000 = 604,800,000 ms.
		if (firstime >= System.currentTimeMillis()) {

			Intent intent = new Intent(context, Alarmreceiver.class);

			intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remind_times, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);// 单次触发
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime,
					AlarmManager.INTERVAL_DAY * 7, sender);

		}
	}

	/**
	 * 方法作用：每月（按30天）
	 */
	private void setMonth(long firstime, int remind_times, String ReminditemId, String RemindContent) {
		// 2,592,000,000 ms is 30 × 86,400,000, so repeats fall 30 days apart rather than on the
		// same day of each calendar month.
		if (firstime >= System.currentTimeMillis()) {

			Intent intent = new Intent(context, Alarmreceiver.class);

			intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remind_times, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);// 单次触发
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 2592000000L,
					sender);

		}
	}

	/**
	 * 方法作用：每年（按365天）
	 */
	private void setYear(long firstime, int remind_times, String ReminditemId, String RemindContent) {
		// 31,536,000,000 ms is 365 × 86,400,000, so in a leap year the repeat lands one calendar
		// day earlier.
		if (firstime >= System.currentTimeMillis()) {

			Intent intent = new Intent(context, Alarmreceiver.class);

			intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					remind_times, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, firstime, sender);// 单次触发
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 31536000000L,
					sender);

		}
	}

	/**
	 * 方法作用：取消闹钟
	 */
	private void setNever(int remind_times, String ReminditemId, String RemindContent) {
		// To cancel, the PendingIntent must match the one used when scheduling: same target class,
		// action string and request code. That is why all three values are rebuilt here from the
		// reminder.
		Intent intent = new Intent(context, Alarmreceiver.class);

		intent.setAction(remind_times + "," + ReminditemId+","+RemindContent);
		PendingIntent sender = PendingIntent.getBroadcast(context,
				remind_times, intent, 0);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);// 取消警报
	}

	
	/**
	 * Copies the server record field by field into a new row, fills the three timestamps with
	 * fallbacks, derives the sort tags and inserts the row. Each time falls back in a fixed order;
	 * for example, an empty encounter time takes the create time, then the update time, then the
	 * current time from TimeUtil. Each time tag is the first seven characters of the chosen time,
	 * such as "yyyy-MM" from "yyyy-MM-dd ...", so a non-empty time shorter than seven characters
	 * throws.
	 */
	private void insertMedicalRecord(MedicalRecord md, String diagnose) {

		MedicalRecord medicalRecord = new MedicalRecord();

		medicalRecord.setUid(md.getUid());
		medicalRecord.setUserID(md.getUserID());
		medicalRecord.setCaseCode(md.getCaseCode());
		medicalRecord.setCaseCodeType(md.getCaseCodeType());
		medicalRecord.setDepartment(md.getDepartment());
		medicalRecord.setPatientName(md.getPatientName());
		medicalRecord.setGender(md.getGender());
		medicalRecord.setAge(md.getAge());
		medicalRecord.setAgeunit(md.getAgeunit());
		medicalRecord.setBirthday(md.getBirthday());
		medicalRecord.setBasicInformation(md.getBasicInformation());
		medicalRecord.setOtherCaseCodeType(md.getOtherCaseCodeType());
		medicalRecord.setOtherCaseCode(md.getOtherCaseCode());
		medicalRecord.setContactPersonName(md.getContactPersonName());
		medicalRecord.setCell(md.getCell());
		medicalRecord.setPatientOccupation(md.getPatientOccupation());
		medicalRecord.setIntroducer(md.getIntroducer());
		medicalRecord.setAddress(md.getAddress());
		medicalRecord.setEmail(md.getEmail());
		medicalRecord.setTel(md.getTel());
		medicalRecord.setOtherMemo(md.getOtherMemo());
		if (md.getEncounterTime() != null && !md.getEncounterTime().equals("")) {
			medicalRecord.setEncounterTime(md.getEncounterTime());
			medicalRecord.setEncountertimetag(md.getEncounterTime().substring(
					0, 7));
		} else if (md.getCreateTime() != null
				&& !md.getCreateTime().equals("")) {
			medicalRecord.setEncounterTime(md.getCreateTime());
			medicalRecord.setEncountertimetag(md.getCreateTime()
					.substring(0, 7));
		} else if (md.getUpdateTime() != null
				&& !md.getUpdateTime().equals("")) {
			medicalRecord.setEncounterTime(md.getUpdateTime());
			medicalRecord.setEncountertimetag(md.getUpdateTime()
					.substring(0, 7));
		} else {
			medicalRecord.setEncounterTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setEncountertimetag(TimeUtil.gettimeYMDkkms()
					.substring(0, 7));
		}
		if (md.getCreateTime() != null && !md.getCreateTime().equals("")) {
			medicalRecord.setCreateTime(md.getCreateTime());
			medicalRecord.setCreatetimetag(md.getCreateTime().substring(0, 7));
		} else if (md.getUpdateTime() != null
				&& !md.getUpdateTime().equals("")) {
			medicalRecord.setCreateTime(md.getUpdateTime());
			medicalRecord.setCreatetimetag(md.getUpdateTime().substring(0, 7));
		} else if (md.getEncounterTime() != null
				&& !md.getEncounterTime().equals("")) {
			medicalRecord.setCreateTime(md.getEncounterTime());
			medicalRecord.setCreatetimetag(md.getEncounterTime().substring(0,
					7));
		} else {
			medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setCreatetimetag(TimeUtil.gettimeYMDkkms().substring(
					0, 7));
		}
		if (md.getUpdateTime() != null && !md.getUpdateTime().equals("")) {
			medicalRecord.setUpdateTime(md.getUpdateTime());
			medicalRecord.setUpdatetimetag(md.getUpdateTime().substring(0, 7));
		} else if (md.getCreateTime() != null
				&& !md.getCreateTime().equals("")) {
			medicalRecord.setUpdateTime(md.getCreateTime());
			medicalRecord.setUpdatetimetag(md.getCreateTime().substring(0, 7));
		} else if (md.getEncounterTime() != null
				&& !md.getEncounterTime().equals("")) {
			medicalRecord.setUpdateTime(md.getEncounterTime());
			medicalRecord.setUpdatetimetag(md.getEncounterTime().substring(0,
					7));
		} else {
			medicalRecord.setUpdateTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setUpdatetimetag(TimeUtil.gettimeYMDkkms()
					.substring(0, 7));
		}
		// This changes md itself: a null or empty patient name becomes "", so the trim below never
		// meets null.
		if (md.getPatientName() != null && !md.getPatientName().equals(""))
			md.setPatientName(md.getPatientName());

		else
			md.setPatientName("");
		String patientname = md.getPatientName().toString().trim();
		if (patientname != null && !patientname.equals("")) {
			
			// A name made only of the marker becomes empty and gets an empty tag below.
			if (patientname.startsWith("[重复]")) {

				// This drops the leading marker "[重复]", four characters long.
				patientname = patientname.substring(4, patientname.length());

			}
			// When Util.checkCh accepts the first character, the tag is its Util.getPinYinHeadChar
			// result. Otherwise the character itself is used. Every tag is upper-cased.
			if (patientname != null && !patientname.equals(""))
				if (Util.checkCh(patientname.substring(0, 1))) {
					medicalRecord.setPatientnametag(Util.getPinYinHeadChar(
							patientname.substring(0, 1)).toUpperCase());
				} else if (Util.checkEn(patientname.substring(0, 1))) {
					medicalRecord.setPatientnametag(patientname.substring(0, 1)
							.toUpperCase());
				} else
					medicalRecord.setPatientnametag(patientname.substring(0, 1)
							.toUpperCase());
			else
				medicalRecord.setPatientnametag("");
		} else {
			medicalRecord.setPatientnametag("");

		}
		// The diagnosis tag follows the same first-character rule, and a null or empty diagnosis
		// gives "".
		if (diagnose != null && !diagnose.equals("")) {
			if (Util.checkCh(diagnose.substring(0, 1))) {
				medicalRecord.setDiagnosetag(Util.getPinYinHeadChar(
						diagnose.substring(0, 1)).toUpperCase());
			} else if (Util.checkEn(diagnose.substring(0, 1))) {
				medicalRecord.setDiagnosetag(diagnose.substring(0, 1)
						.toUpperCase());
			} else
				medicalRecord.setDiagnosetag(diagnose.substring(0, 1)
						.toUpperCase());
		} else {
			medicalRecord.setDiagnosetag("");

		}
		// The version is copied as sent, so the next jsonData comparison sees the local version
		// equal to the server's and makes no change.
		medicalRecord.setGroupid(md.getGroupid());
		medicalRecord.setVer(md.getVer());
		medicalRecord.setStatus(md.getStatus());

		medicalRecord.setUploadKey(md.getUploadKey());
		medicalRecord.setClientSource(md.getClientSource());
		medicalRecord.setEditStatus(md.getEditStatus());
		medicalRecord.setUploadStatus(md.getUploadStatus());
		medicalrecorddao.insertMedicalRecord(medicalRecord);

	}

	/**
	 * This is the same mapping as insertMedicalRecord, written by uid through update. A null patient
	 * name on md counts as empty.
	 */
	private void Update(MedicalRecord md, String uid,String diagnose) {
		// The uid argument, not md's own uid, is the key passed to the DAO update. Savedata passes
		// the record's own uid.
		MedicalRecord medicalRecord = new MedicalRecord();

		medicalRecord.setUid(md.getUid());
		medicalRecord.setUserID(md.getUserID());
		medicalRecord.setCaseCode(md.getCaseCode());
		medicalRecord.setCaseCodeType(md.getCaseCodeType());
		medicalRecord.setDepartment(md.getDepartment());
		medicalRecord.setPatientName(md.getPatientName());
		medicalRecord.setGender(md.getGender());
		medicalRecord.setAge(md.getAge());
		medicalRecord.setAgeunit(md.getAgeunit());
		medicalRecord.setBirthday(md.getBirthday());
		medicalRecord.setBasicInformation(md.getBasicInformation());
		medicalRecord.setOtherCaseCodeType(md.getOtherCaseCodeType());
		medicalRecord.setOtherCaseCode(md.getOtherCaseCode());
		medicalRecord.setContactPersonName(md.getContactPersonName());
		medicalRecord.setCell(md.getCell());
		medicalRecord.setPatientOccupation(md.getPatientOccupation());
		medicalRecord.setIntroducer(md.getIntroducer());
		medicalRecord.setAddress(md.getAddress());
		medicalRecord.setEmail(md.getEmail());
		medicalRecord.setTel(md.getTel());
		medicalRecord.setOtherMemo(md.getOtherMemo());
		if (md.getEncounterTime() != null && !md.getEncounterTime().equals("")) {
			medicalRecord.setEncounterTime(md.getEncounterTime());
			medicalRecord.setEncountertimetag(md.getEncounterTime().substring(
					0, 7));
		} else if (md.getCreateTime() != null
				&& !md.getCreateTime().equals("")) {
			medicalRecord.setEncounterTime(md.getCreateTime());
			medicalRecord.setEncountertimetag(md.getCreateTime()
					.substring(0, 7));
		} else if (md.getUpdateTime() != null
				&& !md.getUpdateTime().equals("")) {
			medicalRecord.setEncounterTime(md.getUpdateTime());
			medicalRecord.setEncountertimetag(md.getUpdateTime()
					.substring(0, 7));
		} else {
			medicalRecord.setEncounterTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setEncountertimetag(TimeUtil.gettimeYMDkkms()
					.substring(0, 7));
		}
		if (md.getCreateTime() != null && !md.getCreateTime().equals("")) {
			medicalRecord.setCreateTime(md.getCreateTime());
			medicalRecord.setCreatetimetag(md.getCreateTime().substring(0, 7));
		} else if (md.getUpdateTime() != null
				&& !md.getUpdateTime().equals("")) {
			medicalRecord.setCreateTime(md.getUpdateTime());
			medicalRecord.setCreatetimetag(md.getUpdateTime().substring(0, 7));
		} else if (md.getEncounterTime() != null
				&& !md.getEncounterTime().equals("")) {
			medicalRecord.setCreateTime(md.getEncounterTime());
			medicalRecord.setCreatetimetag(md.getEncounterTime().substring(0,
					7));
		} else {
			medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setCreatetimetag(TimeUtil.gettimeYMDkkms().substring(
					0, 7));
		}
		if (md.getUpdateTime() != null && !md.getUpdateTime().equals("")) {
			medicalRecord.setUpdateTime(md.getUpdateTime());
			medicalRecord.setUpdatetimetag(md.getUpdateTime().substring(0, 7));
		} else if (md.getCreateTime() != null
				&& !md.getCreateTime().equals("")) {
			medicalRecord.setUpdateTime(md.getCreateTime());
			medicalRecord.setUpdatetimetag(md.getCreateTime().substring(0, 7));
		} else if (md.getEncounterTime() != null
				&& !md.getEncounterTime().equals("")) {
			medicalRecord.setUpdateTime(md.getEncounterTime());
			medicalRecord.setUpdatetimetag(md.getEncounterTime().substring(0,
					7));
		} else {
			medicalRecord.setUpdateTime(TimeUtil.gettimeYMDkkms());
			medicalRecord.setUpdatetimetag(TimeUtil.gettimeYMDkkms()
					.substring(0, 7));
		}
		String patientname = md.getPatientName() == null ? "" : md.getPatientName().toString().trim();
		if (patientname != null && !patientname.equals("")) {
			
			if (patientname.startsWith("[重复]")) {

				patientname = patientname.substring(4, patientname.length());

			}
			if (patientname != null && !patientname.equals(""))
				if (Util.checkCh(patientname.substring(0, 1))) {
					medicalRecord.setPatientnametag(Util.getPinYinHeadChar(patientname.substring(0,1)).toUpperCase());
				} else if (Util.checkEn(patientname.substring(0, 1))) {
					medicalRecord.setPatientnametag(patientname.substring(0, 1)
							.toUpperCase());
				} else
					medicalRecord.setPatientnametag(patientname.substring(0, 1)
							.toUpperCase());
			else
				medicalRecord.setPatientnametag("");
		} else {
			medicalRecord.setPatientnametag("");

		}
		if (diagnose != null && !diagnose.equals("")) {
			if (Util.checkCh(diagnose.substring(0, 1))) {
				medicalRecord.setDiagnosetag(Util.getPinYinHeadChar(
						diagnose.substring(0, 1)).toUpperCase());
			} else if (Util.checkEn(diagnose.substring(0, 1))) {
				medicalRecord.setDiagnosetag(diagnose.substring(0, 1)
						.toUpperCase());
			} else
				medicalRecord.setDiagnosetag(diagnose.substring(0, 1)
						.toUpperCase());
		} else {
			medicalRecord.setDiagnosetag("");

		}
		medicalRecord.setGroupid(md.getGroupid());
		medicalRecord.setVer(md.getVer());
		medicalRecord.setStatus(md.getStatus());

		medicalRecord.setUploadKey(md.getUploadKey());
		medicalRecord.setClientSource(md.getClientSource());
		medicalRecord.setEditStatus(md.getEditStatus());
		medicalRecord.setUploadStatus(md.getUploadStatus());
		medicalrecorddao.update(medicalRecord, uid);
	}
	/**
	 * 方法作用：把附件下载到本地路径 filepath，返回下载结果
	 */
	private synchronized String downloadFile(Context context,
			String medicalrecorduid, String filepath) {
		// Returns one of three strings: "下载完成" when the file exists afterwards, "服务器无附件" on HTTP
		// 404, and "下载失败" otherwise, including on any exception. Savedata compares only against
		// the failure string. Because the method is synchronized, downloads on one instance run
		// one at a time.
		String value = "";
		String recordurl = "";
		try {
			// A path that resolves outside the record directory returns failure before any network
			// access or file creation.
			if (!isInRecordDir(new File(filepath))) {
				return "下载失败";
			}
			
			// Drops everything up to and including "welveza/", which is 11 characters:
			// ".../welveza/a/b.jpg" gives "a/b.jpg". If the marker is absent, indexOf is -1 and
			// the cut starts at index 10.
			recordurl = filepath.substring(
					filepath.indexOf("welveza/") + 11, filepath.length());
			// 地址格式：ATTACHMENT_DOWNLOAD + 医生ID/病例Guid/文件名
			URL url = new URL(AppUrls.ATTACHMENT_DOWNLOAD
					+ Util.getUserId(context) + "/"
					+ medicalrecorduid + "/" + recordurl);

			
			// HttpURLConnection sends GET unless told otherwise, and the connect timeout below is
			// 15,000 ms.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = null;
			FileOutputStream fs = null;
			// Assigned inside the try and read after the finally block, which is only reached when
			// no exception was thrown.
			int code;
			try {
			//用Get方式向服务器请求连接
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.connect();
			
			code = conn.getResponseCode();
			// Only 200 writes the file. For any other code the existence check below decides the
			// result; for example, a 500 with an older file already at the path still reports
			// completion.
			if (code == 200) {
				
				inputStream = conn.getInputStream();
				
				File fileName = new File(filepath);
				File file = new File(fileName.toString());

				// Missing parent folders and the file are created first so the stream can open it.
				// FileOutputStream then truncates any existing content.
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
				}
				fs = new FileOutputStream(file);

				// 写入文件：通过FileOutputStream把数据流写进刚才创建的文件
				byte[] buffer = new byte[4 * 1024];
				int bytes = 0;

				// Copies in 4,096-byte chunks until read returns -1 at the end of the stream.
				while ((bytes = inputStream.read(buffer)) != -1) {
					fs.write(buffer, 0, bytes);
					
				}
			}
			} finally {
				// Closing in finally frees the file, the stream and the connection even when the
				// copy throws.
				if (fs != null) fs.close();
				if (inputStream != null) inputStream.close();
				conn.disconnect();
			}
			// 404 is checked before the file check, so a stale local file cannot turn a missing
			// server file into a success.
			if (code == 404) {
				value = ("服务器无附件");
			} else {
					// 判断是否下载完成
					if (FileUtils.getFilePath(filepath)) {

						value = "下载完成";
					} else
						value = "下载失败";
				}
		} catch (Exception e) {
			e.printStackTrace();
			value = "下载失败";		}
		return value;
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, against the record
	 * directory plus a trailing separator. The separator keeps "<dir>2/x" from matching a base of
	 * "<dir>". A failure to resolve throws IOException, which downloadFile reports as a download
	 * failure.
	 */
	private boolean isInRecordDir(File file) throws IOException {
		String base = new File(IOUtils.getExternalDirForRecord().toString())
				.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
