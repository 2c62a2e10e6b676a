/*
 * Provides the data operations for the shared medical-record detail screen: reads first make sure
 * the record has been pulled from the server, then query local DAOs. Whether to download depends
 * only on the instance-wide updated flag and the per-record marker kept by RecordUpdateDao.
 * Observables from getMedicalRecordByUid, getUserTemplateList and getPatientId run on io, while
 * getCaseModelList and updateVersionByStatus run on the subscribing thread. Saves and deletes go
 * directly to the DAOs.
 */
package com.welveza.medchart.detail.model;

import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.RecordUpdateDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.sync.DownloadMedicalRecordTask;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.detail.share.MedicalRecordDetailShareContract;
import com.welveza.medchart.index.MedicalRecordsEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 病例详情 数据源
 */

public class DetailShareDataSource implements MedicalRecordDetailShareContract.DataSource {

    /**
     * Set after the first successful or already-marked sync. It is not keyed by uid, so afterwards
     * no call on this instance downloads for any record.
     */
    private boolean updated;

    @Override
    public Observable<MedicalRecord> getMedicalRecordByUid(String uid) {
        // Downloading before the lookup lets a record not yet stored locally be found; the io
        // thread stays blocked until the task ends.
        return Observable.create((Subscriber<? super MedicalRecord> subscriber) -> {
            updateMedicalRecordFromRemote(uid);
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
            // If the subscriber has already left, nothing is emitted, although the sync and the
            // query have still run.
            if (subscriber.isUnsubscribed()) return;
            if (medicalRecord != null) {
                subscriber.onNext(medicalRecord);
                subscriber.onCompleted();
            } else {
                // A null record is reported through onError with a message for the user, never as
                // an empty completion.
                subscriber.onError(new Throwable("加载病历出错，请重新打开"));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public ArrayList<MedicalRecord_Group> getTagsByUid(String uid) {
        // Runs the sync on the calling thread, so this blocks while a download is pending.
        updateMedicalRecordFromRemote(uid);
        return MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(uid);
    }

    @Override
    public ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String uid) {
        updateMedicalRecordFromRemote(uid);
        // The query depends on whether a user is logged in.
        return UserSystemUtil.hasUserLogin() ?
                MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(uid) :
                MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid);
    }

    @Override
    public void saveMedicalRecord(MedicalRecord medicalRecord, String[] groupUid) {
        MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord);
        // The record row is always inserted; group links are rewritten only when groupUid is
        // non-null.
        if (groupUid != null) {
            GroupRelationShipDao.getInstance().updateRelationship(medicalRecord.getUid(), groupUid, UserSystemUtil.getCurrentUserId());
        }
    }

    @Override
    public ArrayList<ChartTimeline> getNoteList(String uid, boolean isShow) {
        updateMedicalRecordFromRemote(uid);
        return ChartTimelineDao.getInstance().findAllGroupAttachType(uid, isShow);
    }

    @Override
    public Observable<ArrayList<PatientNoteModel>> getCaseModelList(String uid, boolean isUser) {
        // Without subscribeOn, the sync and the queries run on whichever thread subscribes. The
        // nested getNoteList calls the sync again, which downloads a second time if the first
        // attempt produced no result.
        return Observable.create(subscriber -> {
            updateMedicalRecordFromRemote(uid);
            ArrayList<ChartTimeline> list = getNoteList(uid, isUser);
            ArrayList<PatientNoteModel> patientNoteModels = new ArrayList<>();
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
            // Each timeline entry becomes one model built with the same record, and an empty
            // timeline yields an empty list.
            for (ChartTimeline chartTimeline : list) {
                PatientNoteModel noteListModel = PatientNoteModel.init(chartTimeline, medicalRecord);
                patientNoteModels.add(noteListModel);
            }
            if (subscriber.isUnsubscribed()) return;

            subscriber.onNext(patientNoteModels);
            subscriber.onCompleted();
        });
    }

    @Override
    public Observable<ArrayList<UserTemplateFieldValue>> getUserTemplateList(String patientUid, String medicalRecordUid) {
        return Observable.create((Subscriber<? super ArrayList<UserTemplateFieldValue>> subscriber) -> {
            updateMedicalRecordFromRemote(medicalRecordUid);
            ArrayList<UserTemplateField> patientInfoTemplateFields = new ArrayList<>();
            ArrayList<UserTemplateField> medicalRecordTemplateFields = new ArrayList<>();

            ArrayList<UserTemplateField> templates = new ArrayList<>();
            patientInfoTemplateFields.addAll(UserTemplateFieldsDao.getInstance().getPatientInfoTemplateFields(StringUtils.convertToInt(patientUid, 0)));
            medicalRecordTemplateFields.addAll(UserTemplateFieldsDao.getInstance().getMedicalRecordTemplateFields(StringUtils.convertToInt(UserSystemUtil.getCurrentUserId(), 0)));


            // Output order is patient-info fields followed by the current user's record-template
            // fields.
            templates.addAll(patientInfoTemplateFields);
            templates.addAll(medicalRecordTemplateFields);

            HashMap<String, Object> templateMap = UserTemplateFieldValueDao.getInstance().getTemplateKeyValuePairs(medicalRecordUid);
            ArrayList<UserTemplateFieldValue> userTemplateFieldValues = new ArrayList<>();

            // A field whose uid has no entry in templateMap gets a null value, and a non-String
            // stored value throws ClassCastException.
            for (int i = 0; i < templates.size(); i++) {
                UserTemplateFieldValue userTemplateFieldValue = new UserTemplateFieldValue();
                userTemplateFieldValue.setTemplateFieldName(templates.get(i).getTemplateFieldName());
                userTemplateFieldValue.setTemplateFieldValue((String) templateMap.get(templates.get(i).getTemplateFieldUid()));
                userTemplateFieldValue.setTemplateFieldParentId(templates.get(i).getTemplateFieldParentID());
                userTemplateFieldValues.add(userTemplateFieldValue);

            }
            if (subscriber.isUnsubscribed()) return;
            subscriber.onNext(userTemplateFieldValues);
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void hardDeleteMedicalRecord(String medicalRecordUid) {
        // Removes the row outright through the DAO, with no hard-or-soft flag.
        MedicalRecordDao.getInstance().hardDelete(medicalRecordUid);
    }

    @Override
    public ArrayList<User_Remind> getRemindList(String uid) {
        updateMedicalRecordFromRemote(uid);
        return RemindManager.getRemindTimes(uid);
    }

    @Override
    public void deleteMedicalRecord(String uid, boolean hardDel) {
        DBOperationUtil.delRecord(uid, hardDel);
    }

    @Override
    public Observable<MedChartHttpJsonResult<String>> getPatientId(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("medicalRecordUID", uid);
        // The lookup is sent under medicalRecordUID and subscribed on io.
        return MedChartHttpClient.getServiceInstance().checkPatient(params).subscribeOn(Schedulers.io());
    }

    @Override
    public void updateMedicalRecordVersion(String uid, String version) {
        MedicalRecordDao.getInstance().updateVersion(uid, version);
    }

    @Override
    public boolean isMedicalRecordDeleted(String uid) {
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        // A missing row is treated as deleted.
        return medicalRecord == null ? true : medicalRecord.isDeleted();
    }

    @Override
    public void deleteNote(String medicalRecordUid, String noteUid, boolean hardDel) {
        // Subscribed immediately on io without observers, so the caller cannot learn when the
        // delete finishes or whether it failed.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                DBOperationUtil.delTimeLine(medicalRecordUid, noteUid, true);
                if (subscriber.isUnsubscribed()) return;
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();

    }

    @Override
    public Observable<Object> updateVersionByStatus(String status) {
        // The single null item only marks that the DAO update has finished.
        return Observable.create(subscriber -> {
            MedicalRecordDao.getInstance().updateVersionByStatus(status);
            if (subscriber.isUnsubscribed()) return;
            subscriber.onNext(null);
            subscriber.onCompleted();
        });
    }

    @Override
    public void updateMedicalRecordStatus(String medicalRecordUid, String status) {
        MedicalRecordDao.getInstance().updateMedicalRecordStatus(medicalRecordUid,status);
    }

    /**
     * Synchronized so that two readers on this instance cannot start two downloads at once. Unlike
     * the attachment check elsewhere, a marker stored earlier is trusted here as it stands.
     */
    private synchronized void updateMedicalRecordFromRemote(String uid) {
        if (!updated && !RecordUpdateDao.getInstance().recordUpdated(uid)) {
            DownloadMedicalRecordTask task = new DownloadMedicalRecordTask(new MedicalRecordStatus(uid), false, UserSystemUtil.getCurrentUserId());
            Future taskFuture = XslExecutors.THREAD_POOL_EXECUTOR.submit(task);
            // Busy-waits until the future is done, holding the calling thread for the whole
            // download.
            while (!taskFuture.isDone()) {

            }
            try {
                // A non-null result is the only success: it notifies listeners, sets the flag and
                // stores the marker. A null result or an exception leaves them unset, so a later
                // call tries again.
                if (taskFuture.get() != null) {
                    MedicalRecordsEventBus.notifyRecordUpdated(uid, true);
                    updated = true;
                    RecordUpdateDao.getInstance().setRecordUpdated(uid);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // Reached when the flag is already true or the DAO marker exists, so no download is
            // started.
            updated = true;
        }
    }
}
