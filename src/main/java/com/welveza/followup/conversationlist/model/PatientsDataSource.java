/*
 * Supplies follow-up patients from the network or the local database, and rewrites the stored
 * copy. The two read methods return cold Observables whose work starts only when subscribed.
 * cachePatients subscribes by itself, replaces every stored patient, then empties the list it was
 * given.
 */
package com.welveza.followup.conversationlist.model;

import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.welveza.followup.conversationlist.PatientsContract;
import com.welveza.utils.RxUtils;

import java.util.List;

import rx.Observable;

public class PatientsDataSource implements PatientsContract.PatientsDataSource {

    @Override
    public Observable<List<FollowupPatient>> getPatientsByNetWork() {
        return MedChartHttpClient.getServiceInstance()
                .getFollowupPatientList()
                .lift(new MedChartHttpResponseOperator<List<FollowupPatient>>());
    }

    @Override
    public Observable<List<FollowupPatient>> getPatientsByCache() {
        // The DAO load runs on whichever thread subscribes, and the list is emitted once before
        // completion.
        return Observable.create(subscriber -> {
            List<FollowupPatient> patients = FollowupDao.getInstance().loadAllPatients();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(patients);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public void cachePatients(List<FollowupPatient> patients) {
        // Callers must not reuse the list passed in, because it is cleared once the write
        // finishes.
        Observable.create(subscriber -> {
            // Removing all rows before inserting means old patients are replaced rather than
            // merged with the new ones.
            FollowupDao.getInstance().removeAllFollowupPatient();
            FollowupDao.getInstance().insertPatients(patients);
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
                .subscribe(o -> patients.clear());
    }
}
