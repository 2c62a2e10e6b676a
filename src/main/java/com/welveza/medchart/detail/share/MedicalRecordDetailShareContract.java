/*
 * Defines the contracts between the share presenter, its two views and its data source. HeadView
 * covers the header fragment showing patient info, diagnoses and section checkboxes. BodyView is
 * implemented by the activity for the note list, loading state and share navigation. DataSource
 * mixes blocking lookups with rx Observables for records, notes, patient ids and template fields.
 */
package com.welveza.medchart.detail.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.model.User_Remind;
import com.welveza.medchart.detail.model.PatientNoteModel;

import java.util.ArrayList;

import rx.Observable;

public class MedicalRecordDetailShareContract {
    /**
     * setArguments and startActivityForResult match Fragment signatures, so a Fragment
     * implementation satisfies them by inheritance. The activity calls setPresenter right after
     * constructing the presenter.
     */
    public interface HeadView extends BaseView {
        void refresh();

        void setPresenter(MedicalRecordDetailSharePresenter presenter);

        void showPatientInfo(MedicalRecord medicalRecord, ArrayList<UserTemplateFieldValue> templateFieldList);

        void showEmptyDiagnose();

        void showDiagnose(ArrayList<String> currentDiagnosisList);

        void setCBBasicInfoCheck(boolean isCheck);

        void setCBDiagnoseCheck(boolean isCheck);

        void setCBProvityCheck(boolean isCheck);

        void showProvityInfo(MedicalRecord medicalRecord);

        void showEmptyBasicInformation();

        void showLoading();

        void hideLoading();

        void showNoteTitle();

        void hideNoteTitle();

        /**
         * Reports the state of the header's own select-all checkbox.
         */
        boolean getCBAllCheck();

        boolean checkAllClick();

        void setArguments(Bundle args);

        void showBasicInformation(String patientId, ArrayList<UserTemplateFieldValue> userTemplateFieldValueArrayList);

        void startActivityForResult(Intent intent, int requestCode, Bundle bundle);
    }

    public interface BodyView extends BaseView {
        /**
         * The activity treats this flag as whether the select-all box is clickable, not whether it
         * is checked.
         */
        void setAllCheck(boolean isCheckAllEnable);

        void refreshBodyView(ArrayList<PatientNoteModel> caseModelArrayList);

        void checkIsAll();

        void refreshHeadView();

        /**
         * Counts adapter items only. Header views are reported separately by getHeaderCount.
         */
        int getCommonItemCount();

        int getHeaderCount();

        void showLoading();

        void hideLoading();

        void showNoteTitle();

        void hideNoteTitle();

        void finishActivity();

        void setRightButtonClickable(boolean isClickable);

        /**
         * The activity puts the first argument under the "uid" extra and the last two under
         * "shareJson" and "diagnose".
         */
        void goShare(String uid, MedicalRecord medicalRecord, String relatedCase, String diagnose);

        void showLoginDialog();

        ViewGroup getRootView();
    }

    /**
     * The activity supplies DetailShareDataSource as the implementation. List-returning methods
     * answer synchronously, and Observable ones deliver results asynchronously.
     */
    public interface DataSource {
        ArrayList<MedicalRecord_Group> getTagsByUid(String uid);

        ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String uid);

        void deleteMedicalRecord(String uid, boolean actively);

        void hardDeleteMedicalRecord(String uid);

        ArrayList<User_Remind> getRemindList(String uid);

        ArrayList<ChartTimeline> getNoteList(String uid, boolean needHeader);

        Observable<ArrayList<PatientNoteModel>> getCaseModelList(String uid, boolean needHeader);

        void updateMedicalRecordVersion(String uid, String version);

        void deleteNote(String caseUid, String noteUid, boolean actively);

        void updateMedicalRecordStatus(String uid, String status);

        void saveMedicalRecord(MedicalRecord medicalRecord, String[] groupArray);

        Observable<MedicalRecord> getMedicalRecordByUid(String uid);

        /**
         * The patient id comes wrapped in MedChartHttpJsonResult, and it is later passed to
         * getUserTemplateList.
         */
        Observable<MedChartHttpJsonResult<String>> getPatientId(String uid);

        Observable<ArrayList<UserTemplateFieldValue>> getUserTemplateList(String patientId, String uid);

        boolean isMedicalRecordDeleted(String uid);

        Observable<Object> updateVersionByStatus(String caseUid);
    }

}
