/*
 * Handles the HTTP outcome of uploading one medical record. A transport failure or an unsuccessful
 * JSON result is reported as a failed analytics event. Success marks the record and its related
 * rows as uploaded through each DAO, notifies listeners unless the record is deleted, and may
 * force a fresh download. Both onFailure and onResponse remove the uid from the global upload
 * list, so the record is no longer held there once the callback ends.
 */
package com.drarorel.dossier.sync;

import android.util.Log;

import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MedicalRecordUploadCallback implements Callback {

    private static final String SUCCEEDED = "succeeded";
    private static final String FAILED = "failed";
    /**
     * Record snapshot used only to choose the analytics action label and to decide whether
     * listeners are notified; the database is not re-read here.
     */
    private MedicalRecord medicalRecord;
    private final String uid;

    public MedicalRecordUploadCallback(String uid, MedicalRecord medicalRecord) {
        this.uid = uid;
        this.medicalRecord = medicalRecord;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // The full stack trace text becomes the failure reason sent with the analytics event.
        trackUpload(FAILED, medicalRecord, Log.getStackTraceString(e));
        Global.removeUidFromUploadList(uid);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Thread currentThread = Thread.currentThread();
        Log.d("callbackThread", "onResponse: " + currentThread.getName() + "," +
                currentThread.getId());
        String result;
        try {
            result = response.body().string();
            jsonUpData(result, uid);
        } finally {
            // Runs in finally so the uid is released even when reading the body or processing the
            // result throws.
            Global.removeUidFromUploadList(uid);
        }
        // Reached only when the try block finished without throwing, so result is always assigned
        // here.
        Log.d(UploadService.TAG, "onResponse: " + result);
    }

    private void jsonUpData(String result, String uid) {
        LogUtil.d(UploadService.TAG, "Medical record " + uid + " uploaded, result " + result);
        // A failed server result returns early, leaving every local upload status unchanged.
        if (!BaseJsonResult.isSuccessful(result)) {
            trackUpload(FAILED, medicalRecord, BaseJsonResult.getFailReason(result));
            return;
        }

        trackUpload(SUCCEEDED, medicalRecord, "");

        // The record and each dependent table keyed by the same uid get their upload status
        // written; attachments take two status values instead of one.
        MedicalRecordDao.getInstance().updateUploadStatus(uid, "1");
        MedicalRecord_AffixDao.getInstance().updateUploadStatus(uid,
                "21", "11");
        MedicalRecordDiagnosisDao.getInstance().updateUploadStatus(uid,
                "1");
        UserTemplateFieldValueDao.getInstance().updateUploadStatus(uid, "1");
        ChartTimelineDao.getInstance().updateUploadStatus(uid, "1");
        UserRemindsDao.getInstance().updateUploadStatus(uid, "1");

        // Deleted records are not announced as updated.
        if (!medicalRecord.isDeleted()) {
            MedicalRecordsEventBus.notifyRecordUpdated(uid, true);
        }

        // When the reply fails this check, the stored last synchronize time is cleared before the
        // download service starts.
        if (!JsonMedicalRecordParsing.checkUploadResult(result)) {
            MySharedPreferences.setLastSynchronizeTime("");
            DownloadService.start();
        }
    }

    /**
     * Chooses the action label: a deleted record is "delete"; otherwise a non-blank version other
     * than "2" is "update"; a blank version or "2" is "create". For example, ver "5" on a live
     * record gives update, and ver "2" gives create.
     */
    private void trackUpload(String result, MedicalRecord medicalRecord, String reason) {
        String action = "create";
        if (medicalRecord.isDeleted()) {
            action = "delete";
        } else if (!StringUtils.isBlank(medicalRecord.getVer()) && !"2".equals(medicalRecord.getVer
                ())) {
            action = "update";
        }
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("result", result);
            eventValue.put("action_type", "upload");
            eventValue.put("medrecord_type", "medicalrecord");

            // The reason is attached only to failures, so the empty reason passed on success is
            // never sent.
            if (FAILED.equals(result)) {
                eventValue.put("reason", reason);
            }
            // The uid comes from the callback's field, not from the record object.
            eventValue.put("uid", uid);
            eventValue.put("action", action);
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
