/*
 * Groups the contract for a follow-up patient list. A data source supplies patients as RxJava
 * Observables, from a cache or from the network, and accepts a list to cache. A view shows the
 * list, controls the swipe-refresh indicator, shows or hides a no-patients layout, and shows a
 * guide.
 */
package com.welveza.followup.conversationlist;

import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.welveza.followup.conversationlist.events.NoMedPatientsCount;

import java.util.List;

import rx.Observable;

public class PatientsContract {

    public interface PatientsDataSource {

        Observable<List<FollowupPatient>> getPatientsByCache();

        Observable<List<FollowupPatient>> getPatientsByNetWork();

        void cachePatients(List<FollowupPatient> patients);
    }

    public interface PatientsView extends BaseView {

        void showPatientList(List<FollowupPatient> patients);

        void stopSwipeRefresh();

        void showSwipeRefresh();

        void hideNoMedPatientLayout();

        boolean getVisibility();

        void showNoMedPatientLayout(NoMedPatientsCount patientCount);

        void showGuide();
    }
}
