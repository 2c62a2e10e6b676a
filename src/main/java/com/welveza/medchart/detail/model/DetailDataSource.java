/*
 * Serves medical-record detail data from local DAOs, and most read methods first call
 * updateMedicalRecordFromRemote so the record is downloaded once before the local query runs.
 * Methods that return an Observable do their work only when subscribed: getMedicalRecordByUid,
 * getUserTemplateList and getPatientId subscribe on the io scheduler, while getCaseModelList and
 * updateVersionByStatus run on whatever thread subscribes. The sync step also clears the stored
 * "already updated" marker when an attachment path is in a form it rejects. Write and delete
 * methods pass straight through to DAOs or DBOperationUtil.
 */
package com.welveza.medchart.detail.model;

import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.DBOperationUtil;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.RecordUpdateDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecordStatus;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.drarorel.dossier.sync.DownloadMedicalRecordTask;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.medchart.detail.MedicalRecordDetailContract;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.obleren.base.utils.io.BaseIOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 病例详情数据源
 */

public class DetailDataSource implements MedicalRecordDetailContract.DataSource {

    /**
     * This flag covers the whole instance, not one uid. Once any sync succeeds or finds the marker
     * already set, no later call on this instance downloads again, for any record.
     */
    private boolean updated;

    @Override
    public Observable<MedicalRecord> getMedicalRecordByUid(String uid) {
        // The sync runs before the DAO read so the lookup sees downloaded data, and it blocks this
        // io thread until the download finishes.
        return Observable.create((Subscriber<? super MedicalRecord> subscriber) -> {
            updateMedicalRecordFromRemote(uid);
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
            // This check comes after the work, so a cancelled subscriber gets no events even
            // though the sync and the query have already run.
            if (subscriber.isUnsubscribed()) return;
            if (medicalRecord != null) {
                subscriber.onNext(medicalRecord);
                subscriber.onCompleted();
            } else {
                // A missing row ends the stream with an error that carries a message meant for the
                // user, not an empty completion.
                subscriber.onError(new Throwable("加载病历出错，请重新打开"));
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public ArrayList<MedicalRecord_Group> getTagsByUid(String uid) {
        // This method is synchronous, so calling it on the main thread blocks that thread for the
        // whole download when a sync is still needed.
        updateMedicalRecordFromRemote(uid);
        return MedicalRecord_ManageGroupDao.getInstance().findRelatedGroups(uid);
    }

    @Override
    public ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String uid) {
        updateMedicalRecordFromRemote(uid);
        // Logged-in users and guests read diagnoses through different DAO queries.
        return UserSystemUtil.hasUserLogin() ?
                MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(uid) :
                MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose(uid);
    }

    @Override
    public void saveMedicalRecord(MedicalRecord medicalRecord, String[] groupUid) {
        MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord);
        // The record is inserted in every case; a null groupUid only skips rewriting its group
        // links for the current user.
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
        // There is no subscribeOn here, so the blocking sync runs on the subscriber's thread.
        // getNoteList syncs again; if the first download returned null, updated is still false and
        // that second call repeats the download.
        return Observable.create(subscriber -> {
            updateMedicalRecordFromRemote(uid);
            ArrayList<ChartTimeline> list = getNoteList(uid, isUser);
            ArrayList<PatientNoteModel> patientNoteModels = new ArrayList<>();
            MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
            // Builds one PatientNoteModel per timeline entry, in DAO order, so an empty timeline
            // emits an empty list rather than an error.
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


            // Patient-info fields come first and the current user's record fields follow, and the
            // output keeps this order.
            templates.addAll(patientInfoTemplateFields);
            templates.addAll(medicalRecordTemplateFields);

            HashMap<String, Object> templateMap = UserTemplateFieldValueDao.getInstance().getTemplateKeyValuePairs(medicalRecordUid);
            ArrayList<UserTemplateFieldValue> userTemplateFieldValues = new ArrayList<>();

            // Each value is looked up by the field's uid. A field with no stored value gets null,
            // and a stored value that is not a String throws ClassCastException inside create.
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
        // This removes the row directly, while deleteMedicalRecord leaves the hard-or-soft choice
        // to DBOperationUtil.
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
        // The network call runs on io, and the request sends the record uid under the key
        // medicalRecordUID.
        return MedChartHttpClient.getServiceInstance().checkPatient(params).subscribeOn(Schedulers.io());
    }

    @Override
    public void updateMedicalRecordVersion(String uid, String version) {
        MedicalRecordDao.getInstance().updateVersion(uid, version);
    }

    @Override
    public boolean isMedicalRecordDeleted(String uid) {
        MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        // A record that is not found counts as deleted, so callers treat a missing row the same as
        // a soft-deleted one.
        return medicalRecord == null ? true : medicalRecord.isDeleted();
    }

    @Override
    public void deleteNote(String medicalRecordUid, String noteUid, boolean hardDel) {
        // This is fire-and-forget: it is subscribed here on io, and the caller gets neither
        // completion nor error.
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
        // Emits one null item and then completes, only as a signal that the bulk version update
        // has finished.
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
     * Synchronized on the instance so that concurrent loaders on the same source wait for one
     * download instead of starting parallel ones.
     */
    private synchronized void updateMedicalRecordFromRemote(String uid) {
        List<MedicalRecord_Affix> medicalRecord_affices = MedicalRecord_AffixDao.getInstance().loadAllAttachments(uid);
        for (MedicalRecord_Affix affix : medicalRecord_affices) {
            // An attachment path matches if it lies under the external firefly directory, or
            // contains medchart.casefolder.file with no slash, or lies under the record directory
            // but is missing on disk. The first match clears the persisted marker so a later check
            // can download again.
            if (affix.getFilepath().contains(BaseIOUtils.FIREFLY_EXT_DIR.getAbsolutePath())
                    || (affix.getFilepath().contains("medchart.casefolder.file") && !affix.getFilepath().contains("/"))
                    || (affix.getFilepath().contains(IOUtils.getExternalDirForRecord().toString() ) && !FileUtils.fileExists(affix.getFilepath()))) {
                RecordUpdateDao.getInstance().deleteRecordUpdated(uid);
                break;
            }
        }
        // A download is attempted only when this instance has not synced yet and the DAO has no
        // marker for this uid.
        if (!updated && !RecordUpdateDao.getInstance().recordUpdated(uid)) {
            DownloadMedicalRecordTask task = new DownloadMedicalRecordTask(new MedicalRecordStatus(uid), false, UserSystemUtil.getCurrentUserId());
            Future taskFuture = XslExecutors.THREAD_POOL_EXECUTOR.submit(task);
            // Spins until the task finishes, so the caller is held for the whole download and the
            // get() below returns at once.
            while (!taskFuture.isDone()) {

            }
            try {
                // Only a non-null task result counts as success, which notifies listeners, sets
                // the flag and persists the marker. A null result or a thrown exception leaves all
                // three unset, so the next call retries.
                if (taskFuture.get() != null) {
                    MedicalRecordsEventBus.notifyRecordUpdated(uid, true);
                    updated = true;
                    RecordUpdateDao.getInstance().setRecordUpdated(uid);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } else {
            // The marker already exists or this instance has synced before, so the flag is set
            // without downloading.
            updated = true;
        }
    }
}
