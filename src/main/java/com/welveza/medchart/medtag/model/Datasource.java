/*
 * Supplies the data behind tag selection. getAllTags reads the tag list at once, using the
 * logged-out query or the current user's query. getMedCountsOfTags returns a lazy Observable that
 * counts records per tag plus two fixed keys, and it does the work only when subscribed.
 */
package com.welveza.medchart.medtag.model;

import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

public class Datasource {

    public static ArrayList<MedicalRecord_Group> getAllTags() {
        if (!UserSystemUtil.hasUserLogin()) {
            return MedicalRecord_ManageGroupDao.getInstance().findAllNotLogin();
        } else {
            return MedicalRecord_ManageGroupDao.getInstance().findAll(UserSystemUtil.getCurrentUserId());
        }
    }

    /**
     * Nothing runs until subscription, so the caller picks the thread for the database work.
     */
    public static Observable<HashMap<String, Integer>> getMedCountsOfTags(ArrayList<MedicalRecord_Group> allTag) {
        return Observable.create(
                new Observable.OnSubscribe<HashMap<String, Integer>>() {
                    @Override
                    public void call(Subscriber<? super HashMap<String, Integer>> subscriber) {
                        // Skips the database queries when the subscriber has already left.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        // 先求出每个Tag下病历数目
                        HashMap<String, Integer> tagCountMap = GroupRelationShipDao.getInstance().getTagCountMap(allTag);
                        // 再把"未贴标签的病历"和"全部病历"的count数目加入
                        tagCountMap.put("未贴标签的病历", MedicalRecordDao.getInstance().findAllUnRelatedUID().size());
                        // These fixed keys go in after the per-tag counts, so a tag with the same
                        // name would have its count overwritten.
                        tagCountMap.put("全部病历", MedicalRecordDao.getInstance().getCount(UserSystemUtil.getCurrentUserId()));
                        // Emits a single map and completes, but only if the subscriber is still
                        // there.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(tagCountMap);
                            subscriber.onCompleted();
                        }
                    }
                }
        );
    }
}
