/*
 * Runs the background sync that pulls a user's medical records and their attachments from the
 * server into local storage. onHandleIntent checks login state, network state and whether the run
 * was started manually or automatically. onDownload then merges server-side OCR results into
 * existing local records, fetches the server's record list and queues the records that are new or
 * newer than the local copy. The record queue is drained first, one record per pass, with the
 * index and group info refreshed after each; only then does the attachment queue run, if it has
 * entries. Both loops share the static queues in DownloadDateUtils and the running flags
 * TxtisRunnig and FileisRunnig, and report progress or interruption through the SlidingActivity
 * index handler.
 */
package com.drarorel.dossier.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.AlvaTor.Authority.AppNetAuthority;
import com.AlvaTor.CheckInternet;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonTypepParsing;
import com.drarorel.dossier.json.OcrJson;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.JsonMedicalRecord;
import com.drarorel.dossier.model.JsonOcrMedicalRecord;
import com.drarorel.dossier.model.Jsontype;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Diagnose;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DownloadDateUtils;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UpDateUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.NameValuePair;

public class DownloadService extends NetLoadService{
	public static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Does the per-record fetch and save. It is created in onCreate, so getMedicalRecord and
	 * Savedata depend on onCreate having run first.
	 */
	private DownloadMedicalRecord downloadMedicalRecord;
	
	
	@Override	
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		downloadMedicalRecord=new DownloadMedicalRecord(context);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the UpDateUtils file-upload size counter to zero when the service is torn down.
		UpDateUtils.setFileupendsize(0);



	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Asks the sync endpoint for OCR results waiting for this user. Any exception, including one
	 * raised while building the parameters, is printed and turned into a null return, which
	 * handleOcrChanges treats as nothing to merge.
	 */
	private synchronized String downloadOcrDataByUser(Context context,String sessionkey){
		String mlwJson=null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();	  
		try {
			list.add(new NameValuePair("m","downloadOcrDataByUser"));
			list.add(new NameValuePair("sessionKey", sessionkey));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));			
			mlwJson = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC, list);					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlwJson;


	}
		
	/**
	 * Tells the server which record and which of its attachments were merged locally. Each
	 * attachment uid is added as its own repeated medicalRecordAffixUIDList pair, so an empty list
	 * sends the record uid alone. The reply is returned, but mergeOcrData ignores it.
	 */
	private synchronized String notifyOcrMerged(Context context,String sessionkey,String Uid,ArrayList<String> MdAffixUids){
		
		String mlwJson=null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();	
		try {
			list.add(new NameValuePair("m","mergeOcrData"));
			list.add(new NameValuePair("sessionKey", sessionkey));
			list.add(new NameValuePair("medicalRecordUID", Uid));
			for(String affixUid : MdAffixUids ){
				list.add(new NameValuePair("medicalRecordAffixUIDList", affixUid));
			}
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));			
			mlwJson = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC, list);					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlwJson;
	}
	
	
	
	
	
	/**
	 * Fetches the user's server record list. The method name and session key travel in the URL
	 * query, while the posted body carries only the client type and version. Returns null on any
	 * exception, which downloadMedicalRecords counts as a failed attempt.
	 */
	private synchronized String downloadRecordListFromService(Context context,String sessionkey){
		String mlwJson=null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();	  
		try {
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));			
			

			mlwJson = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_DATA+"m=GetMediaRecordList&sessionKey="+sessionkey, list);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlwJson;

	}
	

	/**
	 * Synchronized, so record fetches share the service's lock with the other network calls here.
	 */
	private synchronized String getMedicalRecord(String sessionkey,String uid,String ver){
		return downloadMedicalRecord.getMedicalRecord(sessionkey, uid, ver);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		userState = Util.getUserState(context);
		if (userState) {
			AppNetAuthority.NetAuthority netstate = CheckInternet.getInstance(context).JudgeCurrentNetState();
			if (netstate != AppNetAuthority.NetAuthority.unNetConnect) {
				// A pending manual request takes precedence over the network checks and runs on
				// any connected network. The flag is cleared first so that the next intent counts
				// as automatic. An automatic sync runs on mobile data only when the 3G limit
				// setting returns true; otherwise it runs only on Wi-Fi.
				if(Util.getManualDOWN().equals("手动")){
					Util.setManualDOWN("");
					onDownload("手动");
				}else if(AppUseStateShareService.getInstance(context).get3GNetLimitState()){
					
					onDownload("自动");
				}else{
					if(NetworkUtils.isWifiNetwork(context)){
						onDownload("自动");
					
					}
				}
			
			}

			
		
		}
		
	}
	
	private void onDownload(String aManual){
		// Order matters: the OCR merge runs before the list is fetched, and jsonData, reached
		// through downloadMedicalRecords, is what fills the record queue and sets TxtisRunnig.
		handleOcrChanges();
		downloadMedicalRecords();
		// Nothing was queued for download. If the upload side also reported nothing (isNOup), a
		// manual run shows the nothing-to-sync message, an automatic run just stops the indicator,
		// and both flags are cleared for the next run; otherwise only the indicator stops.
		if(!TxtisRunnig){
		
			Util.setNOdown(true);
          	if(Util.isNOup()){		
        		if(aManual.equals("手动")){
        			SlidingActivity.getInstance().updateSynchronousIndexHandel("没有可同步的");
        		}else{
        			SlidingActivity.getInstance().StopSynchronousIndexHandel();
        		}
        		Util.setNOup(false);
        		Util.setNOdown(false);
        		
        	}else{
        		SlidingActivity.getInstance().StopSynchronousIndexHandel();
        	}
			
		}
		// Drains the record queue one entry per pass. The loop ends when the queue empties, when a
		// record fetch fails three times and clears TxtisRunnig, or when the user is no longer
		// logged in; anything still queued stays there for a later run.
		while(TxtisRunnig&&Util.getUserState(context)){
			if(DownloadDateUtils.mddownpriorityQueue!=null && DownloadDateUtils.mddownpriorityQueue.size()>0){
				DownloadDateUtils mddownloaddateutils= DownloadDateUtils.mddownpriorityQueue.poll();
				downloadMedicalRecord(mddownloaddateutils);
			 
	        	RefreshIndexList();
				updateGroupInfo();
			}
			// The queue is empty, so work hands over to the attachment phase if files are queued.
			// Completion is shown here only when no file work follows and isupdownOK reports the
			// upload side done.
			if(DownloadDateUtils.mddownpriorityQueue.size()==0){
				RefreshIndexList();

				
				if(DownloadDateUtils.filedownpriorityQueue.size()>0){
					FileisRunnig=true;
				}
				TxtisRunnig=false;
				if(!FileisRunnig&&Util.isupdownOK()){
					if(aManual.equals("手动")){
						SlidingActivity.getInstance().updateSynchronousIndexHandel("同步完成");
					}else{
						SlidingActivity.getInstance().StopSynchronousIndexHandel();
					}
				}
			}
			
		
		}
		
		// The attachment phase runs only after the record loop, so the records are saved before
		// their files are fetched. It stops when the queue empties, when the user is no longer
		// logged in, or when downloadAttachments re-queues a failed item and clears FileisRunnig.
		while(FileisRunnig&&Util.getUserState(context)){
			 if(DownloadDateUtils.filedownpriorityQueue.size()>0){
				 downloadAttachments();
		   	 }
		     if(DownloadDateUtils.filedownpriorityQueue.size()==0){
		    	 FileisRunnig=false;
				if(!TxtisRunnig&&Util.isupdownOK()){
					if(aManual.equals("手动")){
						SlidingActivity.getInstance().updateSynchronousIndexHandel("同步完成");
					}else{
						SlidingActivity.getInstance().StopSynchronousIndexHandel();
					}
				}
		     }
			
		}
	}
	
	/**
	 * Takes the next queued attachment and builds the paths to fetch by type. "record" gives one
	 * path; "image" gives the queued path plus a c_-prefixed local path under the record
	 * directory; "vedio" gives the queued path plus the c_ and b_ variants from FileUtils. Any
	 * other type leaves the list null, so the item is dropped without a download.
	 */
	private void downloadAttachments() {
		String[] downfilepath=null;
		 DownloadDateUtils filedwonloaddateutils=  DownloadDateUtils.filedownpriorityQueue.poll();
		 if(filedwonloaddateutils.getFiletype().equals("record")){
			 downfilepath=new String[]{filedwonloaddateutils.getFiledownPath()};
		 }else if(filedwonloaddateutils.getFiletype().equals("image")){
			 String imgurl=filedwonloaddateutils.getFiledownPath();
      		 // "welveza/" is 11 characters, so everything after it becomes the local name under
      		 // the record directory with a "c_" prefix. If the marker is absent, indexOf gives -1
      		 // and the cut starts at index 10.
      		 String path=IOUtils.getExternalDirForRecord().toString()+"/c_"+imgurl.substring(imgurl.indexOf("welveza/")+11, imgurl.length());
      		 downfilepath=new String[]{imgurl,path};				
		 }else if(filedwonloaddateutils.getFiletype().equals("vedio")){
      		 String addurl=filedwonloaddateutils.getFiledownPath();
      		 String c_path=FileUtils.getFilePathImageC(addurl);
      		 String b_path=FileUtils.getFilePathImageB(addurl);
      		 downfilepath=new String[]{filedwonloaddateutils.getFiledownPath(),c_path,b_path};
		 }
		 
		 if(downfilepath!=null){
			 boolean isNeedDoUnlock = false;
			 for(String filepath : downfilepath){
				 String isSuceess=downloadFile(context,filedwonloaddateutils.getMddownuid(),filepath);
				 Log.i(TAG, "Sync result :" + isSuceess);
				//服务器无附件时重试
				 if(isSuceess.equals("服务器无附件")){
					isSuceess=downloadFile(context,filedwonloaddateutils.getMddownuid(),filepath);
					if(isSuceess.equals("服务器无附件")){
						isSuceess=downloadFile(context,filedwonloaddateutils.getMddownuid(),filepath);
					}
				 }
				 // One failed path abandons the rest of this item. The whole item goes back into
				 // the queue and the file loop stops, so every path is fetched again on a later run.
				 if(isSuceess.equals("下载失败")){
					 isNeedDoUnlock = true;
					 break;
				 }
			 }
		 if(isNeedDoUnlock){
			 // The whole item is re-queued. Clearing FileisRunnig ends the file loop in onDownload
			 // once this call returns.
			 DownloadDateUtils.filedownpriorityQueue.add(filedwonloaddateutils);
			 FileisRunnig=false;
			 SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
		 }
		 }
		
	}
	
	//更新groupid和分组的事件
		private void updateGroupInfo() {
			// Runs until it succeeds once. The Allsevese flag is set only after a non-null reply
			// without "true" in it has been applied, so a null or "true" reply leaves the work to
			// be retried after the next downloaded record.
			if(!MySharedPreferences.getAllsevese(context)){
				String response = LoadUserMedicalRecord(context,getSessionKey());
				if (null != response && !response.contains("true")) {
					ArrayList<Jsontype> list = JsonTypepParsing.getJsonGroup(response);
					for (Jsontype jsontype : list) {
						// Only group values longer than 8 characters are written as group ids, and
						// only when getGroupUid finds no match for this record and group. The time
						// tags below are updated for every entry.
						if (jsontype.getCaseGroup().length() > 8) {
							String medignoseMingCheng = medicalRecordDao
									.getGroupUid(jsontype
											.getUid(), jsontype
											.getCaseGroup());
							if (medignoseMingCheng == null) {
								medicalRecordDao
										.updateGroupId(jsontype
												.getUid(),
												jsontype
														.getCaseGroup());
							}
						}
						medicalRecordDao
								.updateTag(
										jsontype.getUid(),
										jsontype
												.getEncountertimetag(),
										jsontype.getCreatetimetag(),
										jsontype.getUpdatetimetag());
					}
					MySharedPreferences.setAllsevese(context);
				}
			}
		}
	
	
	
	/**
	 * Makes up to three attempts for one record. On the third null the record is not saved and
	 * TxtisRunnig is cleared, which ends the record loop after this pass and leaves the rest of
	 * the queue for a later run.
	 */
	private void downloadMedicalRecord(DownloadDateUtils mddownloaddateutils) {
		String downbingliJson=getMedicalRecord(getSessionKey(),mddownloaddateutils.getMddownuid(),mddownloaddateutils.getMddownver());
		if(downbingliJson==null){
			downbingliJson=getMedicalRecord(getSessionKey(),mddownloaddateutils.getMddownuid(),mddownloaddateutils.getMddownver());
			if(downbingliJson==null){
				downbingliJson=getMedicalRecord(getSessionKey(),mddownloaddateutils.getMddownuid(),mddownloaddateutils.getMddownver());
				if(downbingliJson==null){
					TxtisRunnig=false;
					SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
				}else{
					Savedata(downbingliJson);						
				}
			
			}else{
				Savedata(downbingliJson);			
			}
		}else{
			Savedata(downbingliJson);
		}
	}

	/**
	 * Makes up to three attempts at the list. If all three return null, the interruption message
	 * is shown and jsonData is skipped, so no records are queued and TxtisRunnig keeps its
	 * previous value.
	 */
	private void downloadMedicalRecords() {
    	String resultdownload= downloadRecordListFromService(context,getSessionKey());
		if(resultdownload==null){
			resultdownload= downloadRecordListFromService(context,getSessionKey());
			if(resultdownload==null){
				resultdownload= downloadRecordListFromService(context,getSessionKey());
				if(resultdownload==null){
     				
					SlidingActivity.getInstance().updateSynchronousIndexHandel("同步中断。请检查您的网络");
				}else{
					jsonData(resultdownload);
				}
			}else{
				jsonData(resultdownload);
			}
		}else{
			jsonData(resultdownload);
		}

	}
	//下载服务端的ocr数据并合并到本地
	private void handleOcrChanges() {
		String response = downloadOcrDataByUser(context,getSessionKey());
		if(null != response){
				mergeOcrData(response);
		}
	}
	
	//获取用户在服务端的病例列表
	private synchronized String LoadUserMedicalRecord(Context context,String sessionkey){
		// Fetches the group and time-tag data used by updateGroupInfo. The method name and session
		// key are sent both in the URL and in the body. Returns null on any exception.
		String mlwJson=null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			list.add(new NameValuePair("m","LoadUserMedicalRecord"));
			list.add(new NameValuePair("sessionKey", sessionkey));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			
			mlwJson = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_DATA+"m=LoadUserMedicalRecord&sessionKey="+sessionkey, list);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mlwJson;
	}
	
	
		private void Savedata(String downloaddata) {
			// Saves the record through downloadMedicalRecord, then refreshes the count via
			// RefreshMoresetCount.
			downloadMedicalRecord.Savedata(downloaddata);
			RefreshMoresetCount();
		}
	
	
	/**
	 * Applies OCR results only to records that already exist locally. Record uids that are not
	 * found locally are skipped and never reported back to the server.
	 */
	private void mergeOcrData(String response) {
		JsonOcrMedicalRecord jsonOcrMedicalRecord = OcrJson.getJsontype(response);
		for(JsonMedicalRecord jsonMedicalRecord : jsonOcrMedicalRecord.getJsonMedicalRecords()){
			String findId = medicalRecordDao.findId(jsonMedicalRecord.getMedicalRecordUID());
			if(findId!=null){
				//更新病历表ocr信息
				Map<String,String> medicalRecordEleMap = new HashMap<String,String>();
				medicalRecordEleMap.put("encountertime", jsonMedicalRecord.getMedicalRecord().getEncounterTime());
				medicalRecordEleMap.put("casecode", jsonMedicalRecord.getMedicalRecord().getCaseCode());
				medicalRecordEleMap.put("casecodetype", jsonMedicalRecord.getMedicalRecord().getCaseCodeType());
				medicalRecordEleMap.put("department", jsonMedicalRecord.getMedicalRecord().getDepartment());
				// Patient name, contact person, cell, introducer, address and tel arrive encrypted
				// and are decrypted before storage; the other fields are stored as received.
				medicalRecordEleMap.put("patientname", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getPatientName()));
				medicalRecordEleMap.put("gender", jsonMedicalRecord.getMedicalRecord().getGender());
				medicalRecordEleMap.put("age", jsonMedicalRecord.getMedicalRecord().getAge());
				medicalRecordEleMap.put("ageunit", jsonMedicalRecord.getMedicalRecord().getAgeunit());
				medicalRecordEleMap.put("birthday", jsonMedicalRecord.getMedicalRecord().getBirthday());
				medicalRecordEleMap.put("basicinformation", jsonMedicalRecord.getMedicalRecord().getBasicInformation());
				medicalRecordEleMap.put("contactpersonname", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getContactPersonName()));
				medicalRecordEleMap.put("cell", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getCell()));
				medicalRecordEleMap.put("patientoccupation", jsonMedicalRecord.getMedicalRecord().getPatientOccupation());
				medicalRecordEleMap.put("introducer", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getIntroducer()));
				medicalRecordEleMap.put("address", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getAddress()));
				medicalRecordEleMap.put("email", jsonMedicalRecord.getMedicalRecord().getEmail());
				medicalRecordEleMap.put("tel", JsonMedicalRecordParsing.decrypt(jsonMedicalRecord.getMedicalRecord().getTel()));
				medicalRecordEleMap.put("othermemo", jsonMedicalRecord.getMedicalRecord().getOtherMemo());
				medicalRecordEleMap.put("othercasecodetype", jsonMedicalRecord.getMedicalRecord().getOtherCaseCodeType());
				medicalRecordEleMap.put("othercasecode", jsonMedicalRecord.getMedicalRecord().getOtherCaseCode());
				// Only non-empty values are written, so an OCR result with a blank field never
				// clears an existing column. Each column is written by its own updateOcr call,
				// keyed by the record uid.
				for (String str : medicalRecordEleMap.keySet()) {
					if (!Util.IsNull(medicalRecordEleMap.get(str)).isEmpty()){
						medicalRecordDao.updateOcr(str, medicalRecordEleMap.get(str), jsonMedicalRecord.getMedicalRecordUID());
					}
				}
				//更新病历诊断
				for(int j=0;j< jsonMedicalRecord.getMedicalRecord_Diagnoses().size();j++){
					// A diagnosis is inserted only when the same diagnose text is not already
					// attached to this record, so running the merge again adds no duplicates. New
					// rows get a fresh uid, the current user, the current time as both create and
					// update time, edit and upload status "0", and status "1".
					if(medicalRecord_DagnoseDao.isFavorOpusIDExist(((MedicalRecord_Diagnose) jsonMedicalRecord.getMedicalRecord_Diagnoses().get(j)).getDiagnose(), jsonMedicalRecord.getMedicalRecordUID())==false){							
						MedicalRecord_Diagnose medicaldiagnose = new MedicalRecord_Diagnose();
						medicaldiagnose.setDiagnose(((MedicalRecord_Diagnose) jsonMedicalRecord.getMedicalRecord_Diagnoses().get(j)).getDiagnose());
						medicaldiagnose.setUid(SystemUtils.getUid());
						medicaldiagnose.setUserid(Util.getCurrentUserId(context)+ "");
						medicaldiagnose.setMedicalrecorduid(jsonMedicalRecord.getMedicalRecordUID());
						medicaldiagnose.setDiagnosename("");
						medicaldiagnose.setCreatetime(TimeUtil.gettimeYMDkkms());
						medicaldiagnose.setUpdatetime(TimeUtil.gettimeYMDkkms());
						medicaldiagnose.setEditstatus("0");
						medicaldiagnose.setUploadstatus("0");
						medicaldiagnose.setStatus("1");
						medicalRecord_DagnoseDao.insertMedicalRecord_Diagnose(medicaldiagnose);
					}
				}
				//更新附件 
				ArrayList<String> MdAffixUids = new ArrayList<String>();
				// Only attachments already present locally are updated with OCR data, and only
				// their uids are collected for the merge notice.
				for(int j=0;j< jsonMedicalRecord.getMedicalRecord_Affixs().size();j++){
					String findMedicalRecord_AffixID=medicalRecord_AffixDao.findId(((MedicalRecord_Affix) jsonMedicalRecord.getMedicalRecord_Affixs().get(j)).getUid());
					if(findMedicalRecord_AffixID!=null){
						MdAffixUids.add(((MedicalRecord_Affix) jsonMedicalRecord.getMedicalRecord_Affixs().get(j)).getUid());
						medicalRecord_AffixDao.updateOcrMedicalRecord_Affix((MedicalRecord_Affix) jsonMedicalRecord.getMedicalRecord_Affixs().get(j), ((MedicalRecord_Affix) jsonMedicalRecord.getMedicalRecord_Affixs().get(j)).getUid());								
					}
				}
				//更新整个病历标记
				medicalRecordDao.updateVersion(jsonMedicalRecord.getMedicalRecordUID(), Integer.parseInt(medicalRecordDao.findVer(jsonMedicalRecord.getMedicalRecordUID())) + 2 + "");
				Util.setSave(true);
				//通知服务端合并了
				notifyOcrMerged(context,getSessionKey(),jsonMedicalRecord.getMedicalRecordUID(), MdAffixUids);
				
			}
		}
	}
	
	/**
	 * Compares each server entry with the local version. With no local copy, the entry is queued
	 * unless its status is "0". With a lower local version, status "0" marks the record removed
	 * and any other status queues it. Entries whose local version is equal or higher are skipped.
	 * Example: local "3", server "5", status "1" queues one entry and sets TxtisRunnig. The
	 * entry's list position k goes into each queued item.
	 */
	private void jsonData(String json){
		ArrayList<Jsontype> jsontypes= JsonTypepParsing.getJsontype(json);
		for(int k=0;k<jsontypes.size();k++){
			String myver=medicalRecordDao.findVer(jsontypes.get(k).getUid()) ;
			if(myver==null){
				if (!jsontypes.get(k).getStatus().equals("0")) {
					DownloadDateUtils mddownloaddateutils = new DownloadDateUtils(
							jsontypes.get(k).getUid(), jsontypes.get(k)
									.getVer(), k);
					DownloadDateUtils.mddownpriorityQueue
							.add(mddownloaddateutils);
					TxtisRunnig = true;
				}
			}else{
				if(Integer.parseInt(jsontypes.get(k).getVer())>Integer.parseInt(myver)){
					if(jsontypes.get(k).getStatus().equals("0")){
						medicalRecordDao.markRemoved(jsontypes.get(k).getUid()) ;
						RefreshIndexList();
					}else{
						DownloadDateUtils mddownloaddateutils= new DownloadDateUtils(jsontypes.get(k).getUid(),jsontypes.get(k).getVer(),k);
						DownloadDateUtils.mddownpriorityQueue.add(mddownloaddateutils);
						TxtisRunnig=true;						
					}
				}
			
			
			}
		
		}
		
	}	

	
	/**
	 * Fetches one attachment and reports the outcome as a status string. A 404, or a path with a
	 * ".." segment, gives the no-attachment string; any exception gives the failure string;
	 * otherwise the result is whatever FileUtils.getFilePath says about the path.
	 */
	private synchronized String downloadFile(Context context,String uid,String filepath){
		
		
		String Fail=null;
		HttpURLConnection conn = null;
		if (containsParentSegment(filepath)) {
			Fail="服务器无附件";
			return Fail;
		}
		try {
			
			
			// The server path is the part of filepath starting 11 characters after the marker's
			// index. It is appended to the attachment base URL after the user id and record uid,
			// as base + userId + "/" + uid + "/" + tail.
			String imageurl=filepath.substring(filepath.indexOf("welveza/")+11, filepath.length());					
			URL url = new URL(AppUrls.ATTACHMENT_DOWNLOAD+ Util.getUserId(context) + "/"+ uid + "/"+imageurl);

			conn = (HttpURLConnection) url.openConnection();
			
		
			// Uses five-second connect and read timeouts. A timeout throws and is reported as a
			// failure.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			
			conn.connect();
			int code = conn.getResponseCode();
			if (code == 200) {

				File fileName=new File(filepath);
				File file=new File (fileName.toString());
			    // The file is written at filepath itself, and missing parent directories are
			    // created first.
			    if (!file.exists()) {  
			        if (!file.getParentFile().exists()){  
			            //如果文件的目录不存在  
			            //创建目录  
			            file.getParentFile().mkdirs();  
			        }  
			        file.createNewFile();  
			    }  
			    
			    FileOutputStream fs = new FileOutputStream(file);  
			    InputStream is = null;
			    try {
					// 获取到服务器返回过来的输入流
					is = conn.getInputStream();
					byte[] buffffer = new byte[4096];
					int ch = 0;
					// Copies the body in 4096-byte chunks. An IOException during the copy deletes
					// the partial file and is not rethrown, so the outcome is left to the
					// getFilePath check below.
					while ((ch = is.read(buffffer)) != -1) {  
						fs.write(buffffer, 0, ch);  
					} 
				} catch (IOException ex) {
					if (file.exists()) {
						
						file.delete();
					}
				}finally {
					fs.close(); 
					if (is != null) is.close();		
					conn.disconnect();
				
				}
			  
			  
			}
			if (code == 404) {

				Fail="服务器无附件";
				return Fail;
				
			} 
				
			 // Reached for 200 and for every code other than 404, so the result depends only on
			 // what FileUtils.getFilePath returns for the path.
			 if (FileUtils.getFilePath(filepath)){
					Fail="下载完成";
					return Fail;
				}else {
					Fail="下载失败";
					return Fail;
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			Fail="下载失败";
			return Fail;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		
	}
	
	
	
	/**
	 * Splits on both slash kinds, so a ".." segment is found in either form. A null path counts as
	 * having none.
	 */
	private static boolean containsParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}
	
	private void startRefreshTask(){
		try {
			final ScheduledExecutorService refreshService= Executors.newScheduledThreadPool(1);
			 refreshService.scheduleWithFixedDelay(new Runnable() {
						
						@Override
						public void run() {
							if(DownloadDateUtils.mddownpriorityQueue.size()==0){
								refreshService.shutdown();
								Log.d(TAG, "shutdown service!");
							}
							
								Log.d(TAG, "run service!");
							
							
						}
					}, 1000, 1000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
