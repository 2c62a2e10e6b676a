/*
 * Defines the contract between the medical record detail screen's views and its data. BodyView
 * receives PatientNoteModel lists and navigation requests, and HeadView shows patient info,
 * diagnoses, tags and sort-order buttons. DataSource reads and changes records, notes, reminders,
 * diagnoses and tags. Both views extend BaseView, and HeadView is handed a
 * MedicalRecordDetailPresenter through setPresenter. DataSource mixes methods that return an
 * Observable, whose results arrive through a subscription, with methods that return or write
 * directly.
 */
package com.welveza.medchart.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.drarorel.dossier.common.BaseView;
import com.drarorel.dossier.followup.domain.FollowupPatient;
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

/**
 * Holds no state or code of its own; it only groups the three nested interfaces, which are
 * referenced as MedicalRecordDetailContract.BodyView, HeadView and DataSource.
 */
public class MedicalRecordDetailContract {

    /**
     * Besides rendering, it carries navigation calls that take the record uid as a plain String,
     * plus layout queries (getRootView, getHeaderCount, getCommonItemCount) that the caller reads
     * back from the screen.
     */
    public interface BodyView extends BaseView {
        void refreshBodyView(ArrayList<PatientNoteModel> caseList);

        void refreshHeadView();

        void goAddRemind(String uid);

        void showLoginDialog();

        void goRemindList(String uid);

        void goAttachmentActivity(String uid, int viewType);

        void goCooperate(String uid);

        void goShare(String medicalRecordUid, MedicalRecord medicalRecord, String webShareBrief);

        void goAddPatientActivity(MedicalRecord medicalRecord);
        void showDeleteDialog(int position);

        void goMainTabActivity();

        void showDeleteMedicalRecordDialog(String patientId, String doctorName);

        void setRightButtonClickable(boolean isClickable);

        ViewGroup getRootView();

        int getHeaderCount();

        void finishActivity();

        void goToPatientDetailsActivity(FollowupPatient followupPatient);

        void addGuideView();

        int getCommonItemCount();

        void showNoteTitle();

        void hideNoteTitle();

        void showLoading();

        void hideLoading();
    }


    /**
     * showDiagnose, showTags and showBasicInformation each pair with an empty-state call, so an
     * implementor has to handle both branches.
     */
    public interface HeadView extends BaseView {

        void showEmptyBasicInformation();

        void showNumberClickDialog(String title);

        void setReverseCallback(MRDetailHeadFragment.ReverseCallback reverseCallback);

        void refresh();

        void setDescBtnSelected();

        void setAscBtnSelected();

        void setSwitchBtnText(String text);

        void hideNoteTitle();

        void showNoteTitle();

        void setPresenter(MedicalRecordDetailPresenter presenter);

        void foldPatientInfoView(boolean isFold);

        void showDiagnose(ArrayList<String> diagnoseList);

        void showEmptyDiagnose();

        void showTags(ArrayList<String> tagList);

        void showEmptyTag();

        void showBasicInformation(String templateType, ArrayList<UserTemplateFieldValue> valueList);

        void showPatientInfo(MedicalRecord medicalRecord, ArrayList<UserTemplateFieldValue> fieldValues);

        /**
         * Matches the signature of Fragment.startActivityForResult(Intent, int, Bundle), just as
         * setArguments matches Fragment.setArguments(Bundle), so a Fragment implementor inherits
         * both instead of declaring them.
         */
        void startActivityForResult(Intent intent, int requestCode, Bundle arguments);

        void hideLoading();

        void showLoading();

        void setArguments(Bundle savedInstanceState);
    }

    /**
     * Every method is keyed by the medical record uid except getUserTemplateList (template type
     * and id), saveMedicalRecord (a whole record plus attachment uids) and getPatientId.
     */
    public interface DataSource {
        /**
         * Delivers built PatientNoteModel items through an Observable, while getNoteList returns
         * ChartTimeline rows directly; both take the same isDescending ordering flag.
         */
        Observable<ArrayList<PatientNoteModel>> getCaseModelList(String medicalRecordUid, boolean isDescending);

        ArrayList<ChartTimeline> getNoteList(String medicalRecordUid, boolean isDescending);

        ArrayList<User_Remind> getRemindList(String medicalRecordUid);

        Observable<MedicalRecord> getMedicalRecordByUid(String medicalRecordUid);

        Observable<Object> updateVersionByStatus(String medicalRecordUid);

        ArrayList<MedicalRecordDiagnosis> getDiagnoseByUid(String medicalRecordUid);

        ArrayList<MedicalRecord_Group> getTagsByUid(String medicalRecordUid);

        Observable<ArrayList<UserTemplateFieldValue>> getUserTemplateList(String templateType, String templateId);

        void updateMedicalRecordVersion(String medicalRecordUid, String medicalRecordVersion);

        void updateMedicalRecordStatus(String medicalRecordUid, String status);

        void deleteMedicalRecord(String medicalRecordUid, boolean isRequest);

        void hardDeleteMedicalRecord(String medicalRecordUid);

        void deleteNote(String medicalRecordUid, String timelineUid, boolean isRequest);

        boolean isMedicalRecordDeleted(String medicalRecordUid);

        void saveMedicalRecord(MedicalRecord medicalRecord, String[] attacthUids);

        /**
         * The only method whose result is wrapped in an HTTP result envelope,
         * MedChartHttpJsonResult, rather than a model or local value.
         */
        Observable<MedChartHttpJsonResult<String>> getPatientId(String usDate);
    }

}
