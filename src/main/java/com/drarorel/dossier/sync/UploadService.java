/*
 * IntentService that uploads templates, tags and every locally modified medical record of the
 * current user, then starts the download service. Records go up one at a time: when an upload
 * finishes or fails, the head of the shared list is removed and doUpload recurses, and a download
 * starts once the list is empty. The inherited onHandleIntent decides whether startUploading runs
 * at all; the save-data hook does nothing here.
 */
package com.drarorel.dossier.sync;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.events.RecordEvent;
import com.welveza.synchronize.UploadSingleRecordTask;
import com.welveza.synchronize.UploadTagsTask;
import com.welveza.synchronize.UploadTemplatesTask;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.List;

import okhttp3.MediaType;

import rx.functions.Action1;

public class UploadService extends NetworkStateAwareService {

    public static final String TAG = UploadService.class.getSimpleName();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public UploadService() {
        super(TAG);
    }

    public static void start() {
        Application context = XSLApplicationLike.getInstance();
        context.startService(new Intent(context, UploadService.class));
    }

    public static void stop() {
        Application context = XSLApplicationLike.getInstance();
        context.stopService(new Intent(context, UploadService.class));
    }

    /**
     * Returned handler clears the manual flag before starting the service, so isManual then
     * compares the manual label against an empty value.
     */
    public static Action1<? super RecordEvent> getUploadAction() {
        return (Action1<RecordEvent>) recordEvent -> {
            Global.setManualUP("");
            start();
        };
    }

    @Override
    protected boolean isManual() {
        // A run counts as manual only when the global flag equals the same label the base class
        // passes for manual runs.
        return "\u624b\u52a8".equals(Global.getManualUP());
    }

    @Override
    protected void onSynchronization(String type) {
        startUploading(type, false);
    }

    @Override
    protected void onSynchronizationInSaveDataMode(String type) {

    }

    /**
     * isExamine is always false from this class and is passed unchanged to every single-record
     * task.
     */
    private void startUploading(String type, boolean isExamine) {
        new UploadTemplatesTask().execute();
        final List<MedicalRecord> medicalRecords = MedicalRecordDao.getInstance()
                .loadModifiedMedicalRecords(UserSystemUtil.getCurrentUserId());

        // Record uploading is deferred into the callback handed to the tags task.
        new UploadTagsTask().execute(() -> {
            Log.d(TAG, "startUploading: medicalrecords.size:" + medicalRecords.size());
            if (medicalRecords.size() > 0) {
                doUpload(medicalRecords, isExamine);
            }
        });

        // The empty case is handled outside the callback, so a download starts right away when
        // nothing is modified.
        if (medicalRecords.isEmpty()) {
            MedChartDataAnalyzerHelper.trackPreUpload("medicalrecord",
                    "no_record_to_upload", "");
            LogUtil.i(TAG, "Nothing to upload.");
            DownloadService.start();
        }
    }

    private void doUpload(final List<MedicalRecord> medicalRecords, final boolean isExamine) {
        // Logs the first record's uid before blank-uid entries are filtered, and repeats on every
        // recursive call.
        MedChartDataAnalyzerHelper.trackPreUpload("medicalrecord",
                medicalRecords.get(0).getUid(), "");
        // Walking backwards keeps the remaining indexes valid while removing records with a blank
        // uid.
        for (int i = medicalRecords.size() - 1; i >= 0; i--) {
            if (StringUtils.isBlank(medicalRecords.get(i).getUid())) {
                medicalRecords.remove(i);
            }
        }
        if (medicalRecords.isEmpty()) {
            DownloadService.start();
            return;
        }
        // Upload the first remaining record, then continue with the rest
        UploadSingleRecordTask modifyTask = new UploadSingleRecordTask(medicalRecords.get(0).getUid(),
                isExamine);
        // Success and error handlers do the same thing, dropping the head and continuing, so one
        // failing record does not stop the rest; the list is mutated across calls.
        modifyTask.executeWithAction(result -> {
            medicalRecords.remove(0);
            if (medicalRecords.size() >
                    0) {
                doUpload(medicalRecords, isExamine);
            } else {
                DownloadService.start();
            }
        }, throwable -> {
            medicalRecords.remove(0);
            if (medicalRecords.size() >
                    0) {
                doUpload(medicalRecords, isExamine);
            } else {
                DownloadService.start();
            }
        }, null);
    }
}
