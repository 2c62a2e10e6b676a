/*
 * Sends all of the current user's tags to the server on the io scheduler, then applies the
 * server's reply to the local tag and relationship tables. Before sending, tags with blank UIDs
 * get fresh ones, and the user's tag rows are rewritten so local and uploaded UIDs match. The
 * reply is split into created, deleted, modified, repeat and conflict lists, each handled in turn,
 * after which every tag that was sent is marked uploaded. On the main thread, a record-list
 * refresh follows if the server reported any change, and then the optional callback runs.
 */
package com.welveza.synchronize;

import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.google.common.collect.Lists;
import com.welveza.medchart.index.MedicalRecordsEventBus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadTagsTask {

    public interface OnTagUploadCallback{
        void onTagUploaded();
    }

    /**
     * Same upload with no completion callback.
     */
    public void execute() {
        execute(null);
    }

    public void execute(final OnTagUploadCallback onTagUploaded) {
        Observable<Boolean> observable = Observable.create(subscriber -> {
            boolean result = false;
            ArrayList<MedicalRecord_Group> list = MedicalRecord_ManageGroupDao.getInstance().loadAllTags(UserSystemUtil.getCurrentUserId());
            boolean uidChanged = false;
            // Blank UIDs are filled in before the upload so each tag the server sees has an
            // identifier.
            for (MedicalRecord_Group group : list) {
                if (StringUtils.isBlank(group.getUid())) {
                    group.setUid(SystemUtils.generateUUID());
                    uidChanged = true;
                }
            }

            if (uidChanged) {
                // All of the user's rows are deleted and reinserted from the list, because rows
                // with blank UIDs cannot be matched one by one.
                MedicalRecord_ManageGroupDao.getInstance().deleteByUser(UserSystemUtil.getCurrentUserId());
                for (MedicalRecord_Group group : list) {
                    MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);
                }
            }

            try {
                String json = JsonUtil.getJsonGroup(list);
                String string = HttpServese.UploadMedicalGroup(UserSystemUtil.getUserToken(), json);
                if (BaseJsonResult.isValid(string)) {
                    HashMap<String, ArrayList<MedicalRecord_Group>> result_map = JsonMedicalRecordParsing.getUpdateTagLists(string);
                    handleNewTags(result_map);
                    handleDeletedTags(result_map);
                    handleModifiedTags(result_map);
                    handleRepeatTags(result_map);
                    handleConflictTags(result_map);
                    // Runs after the handlers and uses the UIDs that were sent; tags renamed by
                    // the repeat or conflict handlers have already been stored under their new
                    // UIDs.
                    setTagsUploaded(list);

                    int updateCount = 0;
                    // Sums every list in the reply. Example: 1 created and 2 deleted give 3, so
                    // result is true and the UI refresh is triggered.
                    for (Map.Entry<String, ArrayList<MedicalRecord_Group>> entry : result_map.entrySet()) {
                        updateCount += entry.getValue().size();
                    }
                    result = updateCount > 0;
                }
                // First-login cleanup runs after the upload attempt whether the reply was valid or
                // not, but an exception earlier in the try skips it; the flag is cleared so it
                // runs only once.
                if (MySharedPreferences.getCurrentUserFirstLogin()) {
                    GroupRelationShipDao.getInstance().handleRepeatTags();
                    MedicalRecord_ManageGroupDao.getInstance().updateUserId();
                    MySharedPreferences.setCurrentUserFirstLogin(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception anywhere above still leads here with result false, so the callback runs
            // even when the upload fails.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result) {
                MedicalRecordsEventBus.notifyRecordShowDefault();
            }
            // Called after the refresh notice, on the main thread.
            if (onTagUploaded != null) {
                onTagUploaded.onTagUploaded();
            }
        });

    }

    private void setTagsUploaded(ArrayList<MedicalRecord_Group> groups) {

        for (MedicalRecord_Group group : groups) {
            MedicalRecord_ManageGroupDao.getInstance().setGroupUploaded(group.getUid());
        }
    }

    /**
     * The server has replaced a local tag's UID with its own. The old name is read before the row
     * is deleted, then the row is reinserted under the server UID with status "1" and its
     * relationships are repointed. Each record linked to the new UID has its version updated, and
     * the tag name is replaced. Expects the "conflict" key to be present; otherwise the exception
     * ends this step in the caller's catch.
     */
    private void handleConflictTags(HashMap<String, ArrayList<MedicalRecord_Group>> result_map) {
        ArrayList<MedicalRecord_Group> conflictTags = result_map.get("conflict");
        for (MedicalRecord_Group group : conflictTags) {
            String oldTagUid = group.getUid();
            String serverGeneratedTagUid = group.getNewUID();

            String oldTagName = MedicalRecord_ManageGroupDao.getInstance().findGroupName(oldTagUid);
            String newTagName = group.getGroupname();

            MedicalRecord_ManageGroupDao.getInstance().deleteGroup(oldTagUid);
            group.setStatus("1");
            group.setUid(serverGeneratedTagUid);
            MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);
            GroupRelationShipDao.getInstance().updateChartGroupUID(oldTagUid, serverGeneratedTagUid);
            ArrayList<String> uidList = GroupRelationShipDao.getInstance().findMedicalRecordUIDs(Lists.newArrayList(serverGeneratedTagUid), UserSystemUtil.getCurrentUserId());
            for (int index = 0; index < uidList.size(); index++) {
                String uid = uidList.get(index);
                MedicalRecordRepositories.getInstance().updateVersion(uid);
            }
            Util.replaceTagName(oldTagName, newTagName);
        }
    }

    /**
     * Updates the row stored under the old UID so that it carries the server's UID and status "1",
     * then points the record relationships at the new UID.
     */
    private void handleRepeatTags(HashMap<String, ArrayList<MedicalRecord_Group>> result_map) {
        ArrayList<MedicalRecord_Group> repeatTags = result_map.get("repeat");
        for (MedicalRecord_Group group : repeatTags) {
            String oldUid = group.getUid();
            String newUid = group.getNewUID();
            group.setUid(newUid);
            MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(group, oldUid, "1");
            GroupRelationShipDao.getInstance().updateChartGroupUID(oldUid, newUid);
        }
    }

    /**
     * Applies server-side edits: the tag name is updated, a type-5 index message is posted, and
     * then the local row is overwritten under the same UID.
     */
    private void handleModifiedTags(HashMap<String, ArrayList<MedicalRecord_Group>> result_map) {
        ArrayList<MedicalRecord_Group> modifiedTags = result_map.get("modified");
        for (MedicalRecord_Group group : modifiedTags) {
            Util.updateTagName(group);
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(5));
            MedicalRecord_ManageGroupDao.getInstance().updateMedicalRecord_Group(group, group.getUid(), "1");
        }
    }

    private void handleDeletedTags(HashMap<String, ArrayList<MedicalRecord_Group>> result_map) {
        // 处理服务器删除的tag
        ArrayList<MedicalRecord_Group> deletedTags = result_map.get("deleted");
        // For each deleted tag, the name, the tag row and all record relationships that reference
        // it are removed.
        for (MedicalRecord_Group group : deletedTags) {
            Util.deleteTagName(group.getGroupname());
            EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(5));
            MedicalRecord_ManageGroupDao.getInstance().deleteGroup(group.getUid());
            GroupRelationShipDao.getInstance().deleteRelationshipByGroupUid(group.getUid());
        }
    }

    /**
     * Inserts tags created on the server that do not yet exist locally.
     */
    private void handleNewTags(HashMap<String, ArrayList<MedicalRecord_Group>> result_map) {
        ArrayList<MedicalRecord_Group> newTags = result_map.get("created");
        for (MedicalRecord_Group group : newTags) {
            MedicalRecord_ManageGroupDao.getInstance().insertMedicalRecord_Group(group);
        }
    }

}
