/*
 * Uploads the signed-in user's pending medical records, and their attachment files, to the sync
 * endpoint. onHandleIntent checks login and the network policy, then onUp queues pending record
 * uids in the static record queue of UpDateUtils and drains it. A record whose attachments still
 * need uploading has its files queued, and everything else goes through upServer, which compresses
 * the record JSON and posts it. The file loop then posts each queued file, and UpFile sends the
 * owning record once isAttachmentUpload reports false for it. jsonUpData applies the server's
 * verdict, and the TxtisRunnig and FileisRunnig flags link the two loops.
 */
package com.drarorel.dossier.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.AlvaTor.Authority.AppNetAuthority;
import com.AlvaTor.CheckInternet;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.json.ResultUpJson;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.model.UploadResult;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UpDateUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;

/**
 * The work runs in onHandleIntent. Of the lifecycle overrides, only onDestroy adds anything beyond
 * delegating to the parent.
 */
public class UploadService extends NetLoadService{
	private static final String TAG = UploadService.class.getSimpleName();
	/**
	 * Holds the last parsed record-upload result; each jsonUpData call overwrites it.
	 */
	private  UploadResult uploadTxtResult;
	/**
	 * Records that onUp found pending. Its size is checked again later, so completion is only
	 * reported when this run had something to send.
	 */
	private ArrayList<MedicalRecord> medicalRecords= new ArrayList<MedicalRecord>();
	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	//上传病历json
	private  synchronized String saveMedicalRecord(Context context,String sessionKey,String zipJsonHexStr) {
		String data = null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NetDataFromService netDataFormService =null;
		try {
			list.add(new NameValuePair("m", "saveMedicalRecord"));
			list.add(new NameValuePair("sessionKey", sessionKey));
			list.add(new NameValuePair("json", zipJsonHexStr));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer",XSLApplication.appVersionInfo().versionName));
			
			netDataFormService = NetDataFromService
					.getInstance(context);
			data = netDataFormService.PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC,
					list);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	//单个文件上传
	private  synchronized String uploadMedicalRecordAffixFile(Context context,String sessionKey,String medicalrecorduid,String filePath,String uploadFiles) {
		String data = null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		NetDataFromService netDataFormService =null;
		try {
			list.add(new NameValuePair("m", "uploadMedicalRecordAffixFile"));
			list.add(new NameValuePair("sessionKey", sessionKey));
			list.add(new NameValuePair("uid", medicalrecorduid));
			list.add(new NameValuePair("filePath", filePath));
			list.add(new NameValuePair("uploadFile", uploadFiles));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer",XSLApplication.appVersionInfo().versionName));
			netDataFormService = NetDataFromService
					.getInstance(context);
			data = netDataFormService.PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC,
					list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Marks the record uploaded by setting status "1", then asks the main screen to refresh its
	 * index so the new state shows.
	 */
	private synchronized void  RefreshIndexList(String uid){
		
		//更新状态
		medicalRecordDao.updateUploadStatus(uid, "1");	
		 SlidingActivity   slidingActivity=SlidingActivity.getInstance();
		 slidingActivity.updateIndexHandel();	
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Resets both loop flags and the shared file counter, so a later run numbers its queued
		// files from zero again.
		TxtisRunnig=false;
		FileisRunnig=false;
		UpDateUtils.setFileupendsize(0);
	}
	@Override
	public boolean onUnbind(Intent intent) {		
		return super.onUnbind(intent);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// Re-reads the login state on every intent; a signed-out user gets no upload.
		userState = Util.getUserState(context);
		if (userState) {
			 
			AppNetAuthority.NetAuthority netState = CheckInternet.getInstance(context).JudgeCurrentNetState();
			if (netState != AppNetAuthority.NetAuthority.unNetConnect) {//网络连接  
				// A manual request uploads on any connection and then clears the flag, so the next
				// intent counts as automatic. Automatic runs need the 3G-allowed setting or Wi-Fi.
				// For example, an automatic run on mobile data with that setting off sends
				// nothing.
				if (Util.getManualUP().equals("手动")) {//手动
					onUp("手动");
					Util.setManualUP("");
				} else {
					if (AppUseStateShareService.getInstance(context).get3GNetLimitState())//3g
						onUp("自动");
					else if (NetworkUtils.isWifiNetwork(context))//wifi
						onUp("自动");
				}
			}
		}
	}
	private void onUp(String downType){
		// Each pending record is wrapped with its list index i and added to the shared record
		// queue. TxtisRunnig is set only when at least one record exists.
		medicalRecords=medicalRecordDao.findUplod_uid(""+Util.getUserId(context));
		if (medicalRecords.size()>0) {
			TxtisRunnig=true;
			for (int i = 0; i < medicalRecords.size(); i++) {
				UpDateUtils  upDateUtils= new UpDateUtils(medicalRecords.get(i).getUid(),i);
				UpDateUtils.mduppriorityQueue.add(upDateUtils);
			}
			
		}
		// When nothing is pending, the no-upload flag is set. If the download side has also
		// flagged nothing, a manual run shows the "nothing to sync" text and an automatic run just
		// stops the indicator. Both flags are then cleared.
		if (!TxtisRunnig) {//没有需要同步的
			Util.setNOup(true);
			if(Util.isNOdown()){
				if (downType.equals("手动")) {
					SlidingActivity.getInstance()
							.updateSynchronousIndexHandel("没有可同步的");
				}else {
					 SlidingActivity.getInstance().StopSynchronousIndexHandel();	
				}
				Util.setNOup(false);	
				Util.setNOdown(false);			
			}
		}
		
		// Each pass takes at most one uid. The loop also ends if the user signs out.
		while (TxtisRunnig&&Util.getUserState(context)) {
			if (UpDateUtils.mduppriorityQueue!=null&&UpDateUtils.mduppriorityQueue.size()>0) {
				UpDateUtils	upDateUtils=UpDateUtils.mduppriorityQueue.poll();
				
				String uid=upDateUtils.getMdupuid();
				ArrayList<MedicalRecord_Affix> medicalRecord_Affixs=medicalRecord_AffixDao.findJsonMedicalRecord_Affix(uid);
				//需要上传图片
				if (medicalRecord_Affixs.size()>0&&medicalRecord_AffixDao.isAttachmentUpload(uid)) {
					FileisRunnig=true;
					// Numbering continues from the shared counter across records. For example,
					// with the counter at 3, an image then a video give image 3, video 4 and its
					// companion 5, and the counter ends at 6.
					int  fileupendsize=UpDateUtils.getFileupendsize();	
					
					for (int j = 0; j < medicalRecord_Affixs.size(); j++) {
						if (medicalRecord_Affixs.get(j).getAttachmentuploadstatus().equals("0")) {
							String filePath=medicalRecord_Affixs.get(j).getFilepath();						
							UpDateUtils  upDateUtil= new UpDateUtils(medicalRecord_Affixs.get(j).getMedicalrecorduid(), medicalRecord_Affixs.get(j).getUid(), filePath,fileupendsize);
							UpDateUtils.fileuppriorityQueue.add(upDateUtil);
							fileupendsize++;	
							UpDateUtils.setFileupendsize(fileupendsize);
							// A video also queues a second path derived by
							// FileUtils.getFilePathImageB, under the same record and attachment
							// uids.
							if (medicalRecord_Affixs.get(j).getFiletype().equals("vedio")) {							
								 int fileupendsizeB=UpDateUtils.getFileupendsize();	
								 String filePathB=FileUtils.getFilePathImageB(medicalRecord_Affixs.get(j).getFilepath());						
								 UpDateUtils  upDateUtilb= new UpDateUtils(medicalRecord_Affixs.get(j).getMedicalrecorduid(), medicalRecord_Affixs.get(j).getUid(), filePathB,fileupendsizeB);
								 UpDateUtils.fileuppriorityQueue.add(upDateUtilb);
								 UpDateUtils.setFileupendsize(++fileupendsize);	
							}
						}
					}

				}else {
					upServer(uid);		
				}
				
			}
			// An empty queue ends this loop. Completion is shown only when both flags are clear,
			// records were pending and Util.isupdownOK() holds. Returning on a null activity
			// leaves onUp, so the file loop is not entered in that case.
			if (UpDateUtils.mduppriorityQueue==null||UpDateUtils.mduppriorityQueue.size()==0) {
				TxtisRunnig =false;
				if (!TxtisRunnig && !FileisRunnig&&medicalRecords.size()>0&&Util.isupdownOK()) {
					SlidingActivity   slidingActivity=SlidingActivity.getInstance();
					if (null==slidingActivity) {
						return;
					}
					if (downType.equals("手动"))
						slidingActivity.updateSynchronousIndexHandel("同步完成");
					else 
						slidingActivity.StopSynchronousIndexHandel();	
				}				
			
			}		
		}
		
		// Drains the file queue that the record loop filled. UpFile may add entries back, which
		// keeps this loop running.
		while (FileisRunnig&&Util.getUserState(context)) {			
			if (UpDateUtils.fileuppriorityQueue!=null&&UpDateUtils.fileuppriorityQueue.size()>0) {
				UpDateUtils	upDateUtils=UpDateUtils.fileuppriorityQueue.poll();				
				// The upload path is the part after "welveza/", whose 11 characters are
				// skipped: "/sdcard/welveza/img/a.jpg" becomes "img/a.jpg".
				String filename=upDateUtils.getFileupPath().substring(upDateUtils.getFileupPath().indexOf("welveza/")+11,upDateUtils.getFileupPath().length());			
				// Up to three attempts are made. A third null stops the loop and shows the
				// network-interruption message, and the remaining queued files are not processed
				// in this run.
				String json=uploadMedicalRecordAffixFile(context,getSessionKey(),upDateUtils.getMdupuid(),filename,upDateUtils.getFileupPath());
				if (json==null) {
					json=uploadMedicalRecordAffixFile(context,getSessionKey(),upDateUtils.getMdupuid(),filename,upDateUtils.getFileupPath());
					if (json==null) {
						json=uploadMedicalRecordAffixFile(context,getSessionKey(),upDateUtils.getMdupuid(),filename,upDateUtils.getFileupPath());
						if (json==null) {
							FileisRunnig =false;
							SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
						}else {
							UpFile(json,upDateUtils);	
						}
					}else {
						UpFile(json,upDateUtils);	
					}
					
				}else {
					UpFile(json,upDateUtils);	
				}	
			
			}
			if (UpDateUtils.fileuppriorityQueue==null||UpDateUtils.fileuppriorityQueue.size()==0) {
				// Mirrors the completion check of the record loop, but calls
				// SlidingActivity.getInstance() without the null test used there.
				FileisRunnig= false;
				if (!TxtisRunnig && !FileisRunnig&&medicalRecords.size()>0&&Util.isupdownOK()) {
					
					if (downType.equals("手动"))
					SlidingActivity.getInstance().updateSynchronousIndexHandel("同步完成");
					else 
						SlidingActivity.getInstance().StopSynchronousIndexHandel();	
				}
			}	
			
		}
		
	
		
	}
	
	/**
	 * Gathers the record and its affixes, diagnoses, timelines, event links and reminds. It also
	 * attaches template field values to each timeline and to the record itself before building one
	 * JSON string.
	 */
	private void upServer(String uid){			
		
		ArrayList<MedicalRecord_Affix> medicalRecord_Affixs=medicalRecord_AffixDao.findJsonMedicalRecord_Affix(uid);
		ArrayList<MedicalRecord_Diagnose> medicalRecord_Diagnoses=medicalRecord_DagnoseDao.findJsonMedicalRecord_Diagnose(uid);
		ArrayList<Chart_Timeline> chart_Timelines=chart_TimelineDao.findJsonChart_Timeline(uid);
		ArrayList<Event_Attach_R> event_Attach_Rs=event_Attach_RDao.findJsonEvent_Attach_R(uid);
		ArrayList<User_Remind> user_Reminds=user_RemindDao.findJsonUser_Remind(uid);			
		MedicalRecord  medicalRecord_up=medicalRecordDao.findMedicalRecord_Up(uid);
		
		for (int i = 0; i < chart_Timelines.size(); i++) {
			ArrayList<UserTemplateFieldValue> userTemplateFieldValues =userTemplateFieldValueDao.getChartTimelineTemplateValues(chart_Timelines.get(i).getUid());
			chart_Timelines.get(i).setFields(userTemplateFieldValues);
		}
		ArrayList<UserTemplateFieldValue> userTemplateFieldValues = userTemplateFieldValueDao.getMedicalRecordTemplateValues(uid);
		medicalRecord_up.setFields(userTemplateFieldValues);
		String jsonstr=JsonUtil.getJsonStr(medicalRecord_up, medicalRecord_Affixs, medicalRecord_Diagnoses, chart_Timelines, event_Attach_Rs, user_Reminds);					
		try {
			// The UTF-8 bytes are compressed with IOUtils.compress and hex-encoded, so the payload
			// travels as a text form field. The same string is reused for every retry.
			byte[] zipJsonByte = jsonstr.getBytes("utf-8");
			String zipJsonHexStr = IOUtils.parseByte2HexStr(
					IOUtils.compress(zipJsonByte));
			
			String json=saveMedicalRecord(context,getSessionKey(), zipJsonHexStr);
			
			if (json==null) {
				json=saveMedicalRecord(context,getSessionKey(),zipJsonHexStr);
				if (json==null) {
					json=saveMedicalRecord(context,getSessionKey(),zipJsonHexStr);
					// After three null replies the record loop is stopped and the user is told the
					// sync was interrupted. jsonUpData is not called, so the record is not marked
					// uploaded.
					if (json==null) {
						TxtisRunnig=false;   
						SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
						
					}else {
						jsonUpData(json,uid,medicalRecord_Affixs);			
					}
				}else {
					jsonUpData(json,uid,medicalRecord_Affixs);				
				}
				
			}else {
				jsonUpData(json,uid,medicalRecord_Affixs);			
			}
				
		} catch (Exception e1) {
			e1.printStackTrace();
		}
					
				
	}
	/**
	 * Acts only when result is "true". "Repeated" changes nothing locally, "Success" marks the uid
	 * uploaded, and any other type is handled as a version conflict.
	 */
	private void jsonUpData(String json,String uid,ArrayList<MedicalRecord_Affix> medicalRecord_Affixs){
		uploadTxtResult=JsonMedicalRecordParsing.getJsonUploadTxtResult(json);			
		if (uploadTxtResult.getResult().equals("true")) {		
			if (uploadTxtResult.getResutltype().equals("Repeated")) {//重复上传
				System.out.println("重复上传");
			}else if (uploadTxtResult.getResutltype().equals("Success")) {//上传成功				
				System.out.println("上传成功");
				RefreshIndexList(uid);
			}else{//版本冲突
				// On a conflict, the server's record carries a new uid. The local record is marked
				// duplicated, and its affixes, timelines, event links, diagnoses, reminds and
				// template values are moved to the new uid.
				JsonMedicalRecord jsonMedicalRecord=new JsonMedicalRecord();
				jsonMedicalRecord=ResultUpJson.getJsontype(json);	
				System.out.println("版本冲突");
				// Appending "" turns a null name lookup into the text "null" instead of throwing,
				// so the prefix is always added.
				String patientname =medicalRecordDao.findPatientname(jsonMedicalRecord.getMedicalRecord().getUid())+"";
				patientname="[重复]"+patientname;	
				MedicalRecord medicalRecord = jsonMedicalRecord.getMedicalRecord();
				medicalRecordDao.markDuplicated(medicalRecord,patientname);
				//--更新uid-----
				if (jsonMedicalRecord.getMedicalRecord_Affixs().size()>0) {
					for (int j = 0; j < jsonMedicalRecord.getMedicalRecord_Affixs().size(); j++) {
						medicalRecord_AffixDao.updateMedicalRecord_AffixuID(jsonMedicalRecord.getMedicalRecord_Affixs().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
						event_Attach_RDao.updateEvent_Attach_RuID(jsonMedicalRecord.getMedicalRecord_Affixs().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
					}
				}
				if (jsonMedicalRecord.getChart_Timelines().size()>0) {
					for (int j = 0; j < jsonMedicalRecord.getChart_Timelines().size(); j++) {
						chart_TimelineDao.updateChart_TimelineuID(jsonMedicalRecord.getChart_Timelines().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
						event_Attach_RDao.updateEvent_Attach_RuID(jsonMedicalRecord.getChart_Timelines().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
					}
				}
				if (jsonMedicalRecord.getMedicalRecord_Diagnoses().size()>0) {
					for (int j = 0; j < jsonMedicalRecord.getMedicalRecord_Diagnoses().size(); j++) {
						medicalRecord_DagnoseDao.updateMedicalRecord_DiagnoseuID(jsonMedicalRecord.getMedicalRecord_Diagnoses().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
					}
				}
				if (jsonMedicalRecord.getUser_Reminds().size()>0) {
					for (int j = 0; j < jsonMedicalRecord.getUser_Reminds().size(); j++) {
						user_RemindDao.updateUser_ReminduID(jsonMedicalRecord.getUser_Reminds().get(j), jsonMedicalRecord.getMedicalRecord().getNewUID());
					}
				}
				// Updates the upload status of each attachment that was gathered for this send, by
				// row id.
				for (int j = 0; j < medicalRecord_Affixs.size(); j++) {
					medicalRecord_AffixDao.updateMedicalRecord_AffixAttachmentuploadstatus(medicalRecord_Affixs.get(j).getId());					
				}
				//更新自定义属性表中的uid
				userTemplateFieldValueDao.updateTemplateFieldUid(jsonMedicalRecord.getMedicalRecord());
				// Refreshes under the new uid, not the one that was sent, and then starts the
				// download service.
				RefreshIndexList(jsonMedicalRecord.getMedicalRecord().getNewUID());					
				Util.startDownService(context);
			}				
		}
	}
	/**
	 * A blank server result puts the entry back in the queue, so the file loop tries it again; a
	 * rejected file stays not uploaded, and the next sync sends it again.
	 */
	private void UpFile(String json,UpDateUtils	upDateUtils){
		// On success, marks the attachment by its uid. It then checks the record uid returned by
		// the server, not the queued one, to decide whether the record JSON can now be sent.
		UploadResult	uploadfileResult=JsonMedicalRecordParsing.getJsonUploadFileResult(json);
		if (StringUtils.isNotBlank(uploadfileResult.getResult())
				&& uploadfileResult.getResult().equals("true")) {
			medicalRecord_AffixDao.updateMedicalRecord_AffixAttachmentuploadstatusToUid(upDateUtils.getFileupuid());
			//判断所有图片是否都同步过了，如果都上传过了，直接上传txt
			if (!medicalRecord_AffixDao.isAttachmentUpload(uploadfileResult.getMedicalRecordUID())) {
				upServer(uploadfileResult.getMedicalRecordUID());
			}
				
		}else if (StringUtils.isBlank(uploadfileResult.getResult())) {
			//服务器异常 重新放入队列
			UpDateUtils.fileuppriorityQueue.add(upDateUtils);
			
		}
		
	}
}
