/*
 * Uploads one locally stored medical record and its attachments to the server, on a background Rx
 * chain. The record is read first, then its pending attachments are uploaded in parallel on a
 * thread pool, then the record JSON is posted. A false result at any stage stops the chain with
 * false. The record found by getMedicalRecord is kept in a field that uploadMedicalRecord and
 * trackUpload later read, so the steps must run in that order. Progress strings go out on a
 * PublishSubject while attachments finish, with "99%" sent just before the record itself is
 * posted.
 */
package com.welveza.synchronize;

import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserRemindsDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.http.OkHttpClientFactory;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.SyncDataUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.UserCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class UploadSingleRecordTask {

    /**
     * Result status for failed uploads; trackUpload compares against it to decide whether a
     * failure reason is attached to the event.
     */
    private static final String FAILED = "failed";

    private String uid;
    /**
     * Set by getMedicalRecord only when the record can be uploaded; uploadMedicalRecord depends on
     * it being set before it runs.
     */
    private MedicalRecord medicalRecord;
    /**
     * Progress events are emitted from whichever thread finishes the work, so subscribers must
     * switch threads themselves, as executeWithAction does.
     */
    private final PublishSubject<SingleRecordUploadProgress> progressBus = PublishSubject.create();

    private boolean dataSaveMode;

    /**
     * Denominator for attachment progress percentages; assigned while tasks are being submitted in
     * uploadAffixes(String).
     */
    private int affixesTotalCount;

    /**
     * Leaves dataSaveMode at its default of false.
     */
    public UploadSingleRecordTask(String uid) {
        this.uid = uid;
    }

    public UploadSingleRecordTask(String uid, boolean dataSaveMode) {
        this.uid = uid;
        this.dataSaveMode = dataSaveMode;
        Log.d("UploadService",  "UploadSingleRecordTask: uid is :" + uid);
    }

    /**
     * Fire-and-forget run: the Boolean result is ignored and errors go to the shared empty
     * handler.
     */
    public Subscription execute() {
        return upload()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean uploadResult) {
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler());
    }

    public Subscription executeWithAction(final Action1<Boolean> action, final Action1<Throwable> errorAction,
                                          final Action1<SingleRecordUploadProgress> singleRecordUploadProgressAction) {
        // Result and error callbacks are delivered on the Android main thread, while the upload
        // itself runs on the computation scheduler set in upload().
        Subscription subscription = upload()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, errorAction);
        if (null != singleRecordUploadProgressAction) {
            // A PublishSubject only delivers events emitted after this subscription, so progress
            // sent before it is made is not seen; the returned Subscription does not cover this
            // progress subscription.
            progressBus.observeOn(AndroidSchedulers.mainThread()).subscribe(singleRecordUploadProgressAction);
        }
        return subscription;
    }

    /**
     * A null record (not uploadable) or a false attachment result short-circuits to false; only
     * when both earlier stages pass is the record itself posted.
     */
    private Observable<Boolean> upload() {
        return getMedicalRecord(uid)
                .flatMap(new Func1<MedicalRecord, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(MedicalRecord medicalRecord) {
                        if (medicalRecord == null) {
                            return Observable.just(false);
                        }
                        return uploadAffixes(medicalRecord);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean affixUploadResult) {
                        if (!affixUploadResult) {
                            return Observable.just(false);
                        }
                        return uploadMedicalRecord();
                    }
                })
                .subscribeOn(Schedulers.computation());
    }

    private Observable<MedicalRecord> getMedicalRecord(final String uid) {
        return Observable.create(new Observable.OnSubscribe<MedicalRecord>() {
            @Override
            public void call(Subscriber<? super MedicalRecord> subscriber) {
                MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
                // A record that cannot be uploaded is emitted as null instead of an error, so
                // upload() can map it to a false result.
                if (medicalRecord.canUpload()) {
                    UploadSingleRecordTask.this.medicalRecord = medicalRecord;
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(medicalRecord);
                        subscriber.onCompleted();
                    }
                } else if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<Boolean> uploadAffixes(final MedicalRecord medicalRecord) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean result = true;
                try {
                    // Deleted records skip attachment upload and go straight to the record step
                    // with true.
                    if (medicalRecord.isDeleted()) {
                        subscriber.onNext(true);
                    } else {
                        result = uploadAffixes(medicalRecord.getUid());
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<Boolean> uploadMedicalRecord() {
        // Sent as soon as the attachment stage has succeeded, before the
        // deleted-and-never-uploaded check or any network call.
        progressBus.onNext(new SingleRecordUploadProgress("99%"));
        // A record deleted locally that the server never received is removed from the local
        // database, with no request sent.
        if (medicalRecord.isDeleted() && medicalRecord.neverUploaded()) {
            MedicalRecordDao.getInstance().hardDelete(uid);
            return Observable.just(true);
        }

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Log.d("UploadService",  "upload medicalrecord: " + uid);
                String uploadJson = SyncDataUtil.setMedicalRecordJson(medicalRecord);

                Response response = null;
                try {
                    // No JSON to send counts as a failed upload; the finally block still runs,
                    // with no response to close.
                    if (null == uploadJson) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                        return;
                    }
                    OkHttpClient okHttpClient = OkHttpClientFactory.getDefaultClient();
                    RequestBody body = RequestBody.create(SyncDataUtil.JSON, uploadJson);
                    Request request = new Request.Builder()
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
                    // Synchronous call; it blocks the thread this Observable was subscribed on.
                    response = okHttpClient.newCall(request).execute();

                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Log.d("UploadService",  "upload medicalrecord result : " + uid + ":" + result);
                        // An HTTP success can still carry a failure in its JSON body, so the body
                        // is checked again before any local status is changed.
                        if (BaseJsonResult.isSuccessful(result)) {
                            // On acceptance, the record and every related table keyed by this uid
                            // have their upload status updated; the affix table takes two status
                            // values.
                            MedicalRecordDao.getInstance().updateUploadStatus(uid, "1");
                            MedicalRecord_AffixDao.getInstance().updateUploadStatus(uid, "21", "11");
                            MedicalRecordDiagnosisDao.getInstance().updateUploadStatus(uid, "1");
                            UserTemplateFieldValueDao.getInstance().updateUploadStatus(uid, "1");
                            ChartTimelineDao.getInstance().updateUploadStatus(uid, "1");
                            UserRemindsDao.getInstance().updateUploadStatus(uid, "1");
                            trackUpload("succeeded", medicalRecord, "");
                            subscriber.onNext(true);
                            // Deleted records raise no update notification, because there is
                            // nothing left to show.
                            if (!medicalRecord.isDeleted()) {
                                MedicalRecordsEventBus.notifyRecordUpdated(uid, true);
                            }
                        } else {
                            // A server-side rejection is tracked with the reason parsed from the
                            // body; it returns early, and the finally block still closes the
                            // response body.
                            trackUpload(FAILED, medicalRecord, BaseJsonResult.getFailReason(result));
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                            return;
                        }
                    } else {
                        // A non-2xx status emits false, and the raw response body is recorded as
                        // the failure reason.
                        subscriber.onNext(false);
                        trackUpload(FAILED, medicalRecord, response.body().string());
                    }
                } catch (Exception e) {
                    Log.d("UploadService",  "upload medicalrecord error: " + uid
                            + ":" + Log.getStackTraceString(e));
                    subscriber.onNext(false);
                    trackUpload(FAILED, medicalRecord, Log.getStackTraceString(e));
                } finally {
                    try {
                        // Closing the body releases the connection on every path, whether it
                        // succeeded, was rejected or threw.
                        if (null != response && null != response.body()) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 实现上传attchment
     * 1.没有可以上传的直接返回true
     * 2.上传成功更新数据库删除对应的元素
     * 3.移除没有上传成功的element
     * 4.查询是否最后为空
     */
    private boolean uploadAffixes(String medicalRecordUid) {
        // A failure anywhere in this block is caught below, and the result then rests only on what
        // the database reports at the end.
        try {
            List<MedicalRecord_Affix> mras = MedicalRecord_AffixDao.getInstance()
                    .loadUnUploadedAttachments(medicalRecordUid);
            // Null means the attachment query failed, which is treated as a failed upload; an
            // empty list means nothing to send, which counts as success.
            if (mras == null) {
                MedChartDataAnalyzerHelper.trackPreUpload("affix",
                        medicalRecordUid,
                        "load_affix_failed");
                return false;
            }
            if (mras.isEmpty()) {
                MedChartDataAnalyzerHelper.trackPreUpload("affix",
                        medicalRecordUid,
                        "no_affix_to_upload");
                return true;
            }

            final List<Future<FileUploadResult>> tasks = new ArrayList<>();
            int size = mras.size();
            // Iterates backwards so that mras.remove(index) does not shift entries that have not
            // been visited yet.
            for (int index = size - 1; index >=0; index--) {
                MedicalRecord_Affix medicalRecordAffix = mras.get(index);
                if (medicalRecordAffix.noNeedToUpload()) {
                    mras.remove(index);
                }else if (medicalRecordAffix.isDeleted()) {
                    MedicalRecord_AffixDao.getInstance().updateAttachmentUploadStatus(
                            "1", medicalRecordAffix.getUid());
                    mras.remove(index);
                } else {
                    Log.d("UploadService",  "uploadAffixes: url:" + medicalRecordAffix.getFilepath());
                    // Takes the list size at this point; items at lower indexes may still be
                    // removed later in the loop, so the final count can exceed the number of
                    // tracked futures.
                    affixesTotalCount = mras.size();
                    if("vedio".equals(medicalRecordAffix.getFiletype())){
                        // For the "vedio" file type, a second file path derived by
                        // FileUtils.getFilePathImageB is uploaded as well, but only the main-file
                        // future is added to tasks.
                        Future<FileUploadResult> fileUploadResultFutureB = XslExecutors.THREAD_POOL_EXECUTOR.submit(new
                                UploadFileTask(medicalRecordUid,medicalRecordAffix, FileUtils.getFilePathImageB(medicalRecordAffix.getFilepath())));
                        Future<FileUploadResult> fileUploadResultFuture = XslExecutors.THREAD_POOL_EXECUTOR.submit(new
                                UploadFileTask(medicalRecordUid,medicalRecordAffix, medicalRecordAffix.getFilepath()));
                        tasks.add(fileUploadResultFuture);
                    }else{
                        Log.d("UploadService",  "uploadAffixes: add to tasks");
                        Future<FileUploadResult> fileUploadResultFuture = XslExecutors.THREAD_POOL_EXECUTOR.submit(new
                                UploadFileTask(medicalRecordUid,medicalRecordAffix, medicalRecordAffix.getFilepath()));
                        tasks.add(fileUploadResultFuture);
                    }
                    MedChartDataAnalyzerHelper.trackPreUpload("affix", medicalRecordUid, medicalRecordAffix.getUid());
                }
            }
            // Polls the head future and removes it once it is done, so results are handled in
            // submission order; the loop exits only after every tracked future has finished.
            while (!tasks.isEmpty()) {
                Future<FileUploadResult> futures = tasks.get(0);
                if (futures.isDone()) {
                    if (futures.get().isResult()) {
                        // Computed before the head is removed. Example: with 4 tasks and
                        // affixesTotalCount 4, successes report 0%, 25%, 50% and 75% in turn,
                        // using integer division. Failed futures are removed without sending any
                        // progress.
                        String progress = ((affixesTotalCount - tasks.size())*100/affixesTotalCount) + "%";
                        SingleRecordUploadProgress singleRecordUploadProgress = new SingleRecordUploadProgress(progress);
                        progressBus.onNext(singleRecordUploadProgress);
                        MedicalRecord_AffixDao.getInstance().updateAttachmentUploadStatusAndFilePath(
                                "1", futures.get().getAffxiUid(),futures.get().getFilePath());
                    }
                    tasks.remove(futures);
                }
            }
        } catch (Exception e) {
            Log.d("UploadService",  "uploadAffixes: catch exception:"
                    + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        // Success means the database holds no attachment still pending for this record, whatever
        // the individual task results were.
        return !MedicalRecord_AffixDao.getInstance().hasAttachmentUpload(medicalRecordUid);
    }
    /**
     * 上传统计情况
     * resultStatus 是否成功
     * for_while （建立更新删除）
     * cause 原因（上传失败会有值）
     */
    private void trackUpload(String resultStatus, MedicalRecord medicalRecord, String cause) {
        // Action label: "delete" for deleted records, "create" when the version is blank or "2",
        // and "update" otherwise. For example, a live record with version "5" is tracked as an
        // update.
        String for_while = "";
        if (medicalRecord.isDeleted()) {
            for_while = "delete";
        } else if (StringUtils.isBlank(medicalRecord.getVer()) || "2".equals(medicalRecord.getVer())) {
            for_while = "create";
        } else {
            for_while = "update";

        }

        try {
            Map<String, Object> eventMap = new HashMap<>();
            eventMap.put("result", resultStatus);
            eventMap.put("action_type", "upload");
            eventMap.put("medrecord_type",
                    "medicalrecord");
            // A reason is attached only to failed results, so success events carry no reason.
            if (FAILED.equals(resultStatus)) {
                eventMap.put("reason", cause);
            }
            eventMap.put("uid", uid);
            eventMap.put("action", for_while);

            // Sent under the analyzer's EVT_KEY_MD_DOWNLOAD key; any exception from building or
            // sending the event is swallowed so tracking cannot affect the upload result.
            MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_MD_DOWNLOAD, eventMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
