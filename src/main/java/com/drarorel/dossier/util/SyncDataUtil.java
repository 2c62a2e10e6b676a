/*
 * Serializes a MedicalRecord to JSON and posts it to the medical-record sync endpoint with OkHttp;
 * the class holds no state beyond two constants. uploadMedicalRecord serializes the record with
 * empty related lists and hands the string to sendRequest. sendRequest builds an authenticated
 * POST and enqueues it, reporting through a MedicalRecordUploadCallback. setMedicalRecordJson is a
 * separate path that sends nothing. It gathers the record's modified attachments, diagnoses,
 * timelines, attachment relations, reminders, template values and group tags from the DAOs, then
 * returns the full JSON, or null when a required lookup yields null.
 */
package com.drarorel.dossier.util;

import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.http.OkHttpClientFactory;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.sync.MedicalRecordUploadCallback;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Description: 同步数据工具类
 */
@Deprecated
public class SyncDataUtil {
	public static final String TAG = "SyncDataUtil";
    /**
     * Media type for the request body built in sendRequest; the explicit UTF-8 charset makes
     * OkHttp encode the JSON string as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    
    /**
	 * 
	 * 上传病历
	 * 
	 */
	public static void uploadMedicalRecord(MedicalRecord medicalRecord, MedicalRecordUploadCallback callback){
		// A null record is dropped silently, without calling the callback.
		if(medicalRecord == null){
			return;
		}
		// Only records whose canUpload() is true are sent, and every related list is passed empty
		// here, so none of the record's DAO data is read on this path.
		if(medicalRecord.canUpload()){
			String uid = medicalRecord.getUid();
			String medicalRecordJson = JsonUtil.getMedicalRecordJsonStr(
					medicalRecord, new ArrayList<MedicalRecord_Affix>(),
					new ArrayList<MedicalRecordDiagnosis>(),
					new ArrayList<ChartTimeline>(),
					new ArrayList<EventAttachR>(), new ArrayList<User_Remind>(),
					new ArrayList<UserTemplateFieldValue>());
			
			sendRequest(uid, medicalRecordJson, medicalRecord,callback);
		}else if(callback != null){
			callback.onFailure(null, null);
		}
	}

	public static String setMedicalRecordJson(MedicalRecord medicalRecord) {
        String uid = medicalRecord.getUid();
        String medicalRecordJson;
        // Deleted records skip every DAO lookup and get only the deleted-record JSON.
        if (medicalRecord.isDeleted()) {
            medicalRecordJson = JsonUtil.getJsonStrOfDeletedRecord(medicalRecord);
        } else {
            ArrayList<MedicalRecord_Affix> modifiedAffixs = MedicalRecord_AffixDao.getInstance()
                    .loadModifiedAttachments(uid);
            // Each checked lookup aborts the whole build with null when its DAO returns null, so a
            // caller can tell "no JSON" from an empty change set; an empty list is still
            // serialized.
            if (modifiedAffixs == null){
                return null;
            }
            ArrayList<MedicalRecordDiagnosis> modifiedDiagnosis = MedicalRecordDiagnosisDao
                    .getInstance().findModifiedDiagnoses(uid);
            if (modifiedDiagnosis == null) {
                return null;
            }
            ArrayList<ChartTimeline> modifiedTimelines = ChartTimelineDao.getInstance()
                    .findModifiedChartTimeline(uid);
            if (modifiedTimelines == null) {
                return null;
            }
            // Relations come back null when no attachment has any, which is accepted only when
            // there are no modified attachments; e.g. two modified attachments whose relation
            // lookups both return null give null here, and the method returns null.
            ArrayList<EventAttachR> affixRelations = getEventAffixRelationShip(modifiedAffixs);
            if (!modifiedAffixs.isEmpty() && affixRelations == null) {
                return null;
            }
            ArrayList<User_Remind> modifiedReminds = UserRemindsDao.getInstance()
                    .findModifiedUser_Remind(uid);
            ArrayList<UserTemplateFieldValue> templateValues = getUserTemplateFieldValues(
                    medicalRecord, uid);
            if (templateValues == null) {
                return null;
            }

            String[] tagUids = GroupRelationShipDao.getInstance()
                    .getMedicalRecordGroupUIDs(uid);
            if (tagUids == null) {
                return null;
            }
            // The group UIDs are written onto the caller's record object before serialization, so
            // the record keeps them after this call.
            medicalRecord.setTagUIDs(tagUids);
			
			medicalRecordJson = JsonUtil.getMedicalRecordJsonStr(
					medicalRecord, modifiedAffixs,
					modifiedDiagnosis,
					modifiedTimelines,
					affixRelations, modifiedReminds,
					templateValues);
		}
        // Logs the full JSON at info level, for deleted and normal records alike.
        LogUtil.i("uploadMedicalRecord", medicalRecordJson);
		return medicalRecordJson;
	}

	/**
     * 
     * 获取修改后的病历模板字段
     * 
     */
    private static ArrayList<UserTemplateFieldValue> getUserTemplateFieldValues(
        MedicalRecord medicalRecord, String uid) {
        // An empty user ID falls back to the logged-in user's ID; either string is parsed with
        // Integer.valueOf, so it must be decimal text.
        String userId = medicalRecord.getUserID();
        int userIdInt = TextUtils.isEmpty(userId) ? Integer.valueOf(UserSystemUtil.getCurrentUserId()) :
                Integer.valueOf(userId);
        return UserTemplateFieldValueDao.getInstance().getModifiedTemplateValues(userIdInt, uid);
    }

    /**
	 * 
	 * 获取附件关系
	 * 
	 */
	private static ArrayList<EventAttachR> getEventAffixRelationShip(
			ArrayList<MedicalRecord_Affix> affixs) {
		// Stays null until some attachment yields a non-null relation list, so an empty input, or
		// one with no relations, returns null rather than an empty list.
		ArrayList<EventAttachR> result = null;
		if (!affixs.isEmpty()) {
			for (MedicalRecord_Affix medicalRecord_Affix : affixs) {
				ArrayList<EventAttachR> relationShips = EventAttachRDao
						.getInstance().findEventAttachRelationByAffixUid(
								medicalRecord_Affix.getUid());
				if (relationShips != null) {
					if (result == null) {
						result = new ArrayList<EventAttachR>();
					}
					result.addAll(relationShips);
				}
			}
		}

		return result;
	}

	private static void sendRequest(final String medicalRecordUid,
			String medicalRecordJson, final MedicalRecord medicalRecord,MedicalRecordUploadCallback Callback) {
		// An exception while building or enqueuing the request is caught here, and the callback's
		// onFailure is invoked.
		try {
			OkHttpClient okHttpClient = OkHttpClientFactory.getDefaultClient();

			RequestBody body = RequestBody.create(JSON, medicalRecordJson);

			// The sessionKey and X-User-Token headers carry the same getUserToken value; the other
			// X- headers come from UserCenterUtil for the application instance.
			Request medicalRecordRequest = new Request.Builder()
					.url(AppUrls.MEDICAL_RECORDS_SYNC_UPLOAD)
					.post(body)
					.addHeader("sessionKey", UserSystemUtil.getUserToken())
					.addHeader("clientVer", XSLApplicationLike.appVersionInfo().versionName)
					.addHeader("clientType", "android")
					.addHeader("Content-Type", "application/json")
					.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()))
					.addHeader("X-Trace-Id", UserCenterUtil.getTraceId())
					.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()))
					.addHeader("X-User-Token", UserSystemUtil.getUserToken())
					.build();
			
			// Without a caller callback, a MedicalRecordUploadCallback built for this record's uid
			// handles the response.
			if(Callback==null){
				Callback=new MedicalRecordUploadCallback(
						medicalRecordUid, medicalRecord);
			}
			// enqueue returns at once; the callback runs later on OkHttp's dispatcher thread, not
			// the caller's.
			okHttpClient.newCall(medicalRecordRequest).enqueue(Callback);

		} catch (Exception e) {
			LogUtil.i(TAG, "uploadMedicalRecord request failed: " + e);
			if(Callback==null){
				Callback=new MedicalRecordUploadCallback(
						medicalRecordUid, medicalRecord);
			}
			// The exception is wrapped in IOException to fit the onFailure signature, and the Call
			// argument is null.
			Callback.onFailure(null, new IOException(e));
		}
	}
}
