/*
 * Copies images chosen elsewhere into a new note of an existing medical record, then opens the
 * note editor on that note. The record uid and image paths arrive through the fragment arguments
 * read in onCreate. A tap on the single button runs jumpToNewNotePage. Inside one subscription it
 * generates an event uid, copies each image and writes an affix row, an event-attachment link and,
 * once, a timeline row. On success it starts EditNoteActivity with that event uid and finishes the
 * host activity; onDestroyView cancels a save that is still running.
 */
package com.welveza.medchart.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;

/**
 * startActivityForResult and setArguments from HeadView are satisfied by the Fragment superclass
 * methods of the same signature.
 */
public class SaveImageToNewNoteFragment extends BaseFragment implements MedicalRecordDetailContract.HeadView {


    /**
     * Record that receives the images; hasPatientNoteModel reads this field rather than taking a
     * parameter.
     */
    private String medicalRecordUid;
    /**
     * Source paths copied in list order, one affix row per path.
     */
    private ArrayList<String> selectImages;
    @BindView(R.id.save_to_new_note)TextView saveToNewNote;
    private Unbinder unbinder;
    /**
     * Activity captured in onAttach and used for the progress dialog, Intent.setClass and
     * finish().
     */
    private Activity context;
    /**
     * Kept so onDestroyView can cancel a save still in progress.
     */
    private Subscription saveSubscription;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must supply the record uid under "uid" and the image path list under
        // "KEY_FOLLOWUP_CHAT_IMAGES".
        Bundle bundle = getArguments();
        medicalRecordUid = bundle.getString("uid");
        selectImages = bundle.getStringArrayList("KEY_FOLLOWUP_CHAT_IMAGES");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.save_image_to_new_note_layout,container, false);
        unbinder = ButterKnife.bind(this, view);
        // Each tap subscribes a fresh save with its own event uid, and saveSubscription then holds
        // only the latest one.
        saveToNewNote.setOnClickListener(v -> {
            jumpToNewNotePage();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }


    private void jumpToNewNotePage() {
        ProgressDialogWrapper.showLoading(context);
        // The event uid is generated inside the subscription, so every image in one run shares it
        // and lands in the same note.
        saveSubscription = Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                String eventUid = SystemUtils.generateUUID();
        // Each file is copied first and the copy's path is what gets stored. If copying or
        // inserting throws, the error handler dismisses the dialog and shows a toast, while rows
        // already written for earlier images stay. With an empty list no rows are written, but an
        // event uid is still emitted and the editor still opens.
        for (String path : selectImages) {
            String newPath = FileUtils.copyFileToDossierFolder(path);
            saveMedicalRecord_Affix(newPath, medicalRecordUid, eventUid);
        }

        // If the subscription was cancelled, for example by onDestroyView, nothing is emitted: the
        // editor does not open and the activity does not finish, though rows already inserted
        // remain.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(eventUid);
            subscriber.onCompleted();
        }
    }).compose(RxUtils.applySchedulers()).subscribe(eventUid -> {
        // Dismisses the dialog before navigating, then finishes the host activity so going back
        // from the editor does not return here.
        ProgressDialogWrapper.dismissLoading();
        jumpToEditNoteActivity(context, eventUid, medicalRecordUid);
        context.finish();
    }, throwable -> {
        ProgressDialogWrapper.dismissLoading();
        showToast("图片保存失败");
    });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only an unfinished save is cancelled and has its dialog dismissed here, because a
        // completed or failed save already dismissed it in its own callback.
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
            ProgressDialogWrapper.dismissLoading();
        }
        unbinder.unbind();
    }

    /**
     * Writes one image's rows: an affix with a fresh uid, a link from the event to that affix, and
     * the timeline entry for the event. A three-image save therefore writes three affix rows,
     * three links, one timeline row, and requests three version updates through DetailDataSource.
     */
    public void saveMedicalRecord_Affix(String newPath, String medicalRecordUid, String eventUid) {
        String uid = SystemUtils.generateUUID();
        insertMedicalRecord_AffixDao(uid, newPath, medicalRecordUid);
        insertEventAttachRDao(eventUid, uid, medicalRecordUid);
        insertChartTimelineDao(eventUid, medicalRecordUid);
        DetailDataSource dataSource = new DetailDataSource();
        dataSource.updateVersionByStatus(medicalRecordUid).subscribe();
    }
    /**
     * Builds an affix row for a local image. The size comes from the copied file, the stored path
     * is ImageUtil.localToServerRename of that file, and the upload status fields start at "0".
     * The owning user is looked up from the medical record, not taken from the current user.
     */
    private void insertMedicalRecord_AffixDao(String uid, String imagePath, String medicalRecordUid) {
        MedicalRecord_Affix medicalRecordAffix = new MedicalRecord_Affix();
        medicalRecordAffix.setTimetag("");
        medicalRecordAffix.setAttachtype("");
        medicalRecordAffix.setAttachtag("");
        medicalRecordAffix.setFiledescription("");
        medicalRecordAffix.setFilesize(FileUtils.getFileSize(imagePath) + "");
        medicalRecordAffix.setFilepath(ImageUtil.localToServerRename(imagePath));
        medicalRecordAffix.setFiletype("image");
        medicalRecordAffix.setTimelength("");
        medicalRecordAffix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalRecordAffix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalRecordAffix.setUploadstatus("0");
        medicalRecordAffix.setOcrType(0);
        medicalRecordAffix.setStatus("1");
        medicalRecordAffix.setMedicalrecorduid(medicalRecordUid);
        medicalRecordAffix.setUid(uid);
        medicalRecordAffix.setUserid(MedicalRecordDao.getInstance().findUserId(medicalRecordUid));
        medicalRecordAffix.setAttachmentuploadstatus("0");
        medicalRecordAffix.setUploadstatus("0");
        medicalRecordAffix.setChanged();
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(medicalRecordAffix);
    }

    /**
     * One link row per image, all sharing the same eventUid, which ties each attachment to the
     * single new note.
     */
    private void insertEventAttachRDao(String eventUid, String imageAttachUid, String medicalRecordUid) {
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(medicalRecordUid);
        eventAttachR.setEventuid(eventUid);
        eventAttachR.setAttachuid(imageAttachUid);
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);
    }

    private void insertChartTimelineDao(String eventUid, String medicalRecordUid) {
        // Looking up eventUid first means only the first image of a save creates the timeline row;
        // later images find it and skip the insert.
        if (ChartTimelineDao.getInstance().findId(eventUid) == null) {
            ChartTimeline chartTimeline = new ChartTimeline();
            chartTimeline.setUid(eventUid);
            chartTimeline.setMedicalrecorduid(medicalRecordUid);
            chartTimeline.setItemcontent("");
            chartTimeline.setItemtag("");
            // itemtype holds a localized label string, computed before this row is inserted, so
            // the new note does not count itself.
            chartTimeline.setItemtype(hasPatientNoteModel());
            chartTimeline.setItemdate(TimeUtil.getTimeYMD());
            chartTimeline.setCreator(UserSystemUtil.getCurrentUserId());
            chartTimeline.setCreatetime(TimeUtil.gettimeYMDkkms());
            chartTimeline.setUpdatetime(TimeUtil.gettimeYMDkkms());
            chartTimeline.setEditstatus("0");
            chartTimeline.setUploadstatus("0");
            chartTimeline.setStatus("1");
            chartTimeline.setChanged();
            ChartTimelineDao.getInstance().insertChartTimeline(chartTimeline);
        }
    }

    /**
     * Picks the note type rather than a yes/no answer: first_diagnosis when findAllGroupAttachType
     * returns nothing for this record, otherwise repeat_diagnosis.
     */
    private String hasPatientNoteModel(){
        if(ChartTimelineDao.getInstance().findAllGroupAttachType(medicalRecordUid,false).isEmpty()) {
            return getString(R.string.first_diagnosis);
        } else {
            return getString(R.string.repeat_diagnosis);
        }
    }

    /**
     * The context parameter only feeds Intent.setClass; the launch itself goes through the
     * fragment's startActivity with the record uid, the new event uid and isFollowupSaveContent
     * set to true.
     */
    private void jumpToEditNoteActivity(Context context, String eventUid, String medicalRecordUid){
        Intent intent = new Intent();
        intent.setClass(context, EditNoteActivity.class);
        intent.putExtra("uid",medicalRecordUid);
        intent.putExtra("event_uid", eventUid);
        intent.putExtra("isFollowupSaveContent",true);
        startActivity(intent);
    }





    /**
     * From here to the end, every HeadView callback has an empty body, so header updates sent to
     * this fragment are ignored.
     */
    @Override
    public void showEmptyBasicInformation() {

    }

    @Override
    public void showNumberClickDialog(String title) {

    }

    @Override
    public void setReverseCallback(MRDetailHeadFragment.ReverseCallback reverseCallback) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setDescBtnSelected() {

    }

    @Override
    public void setAscBtnSelected() {

    }

    @Override
    public void setSwitchBtnText(String text) {

    }

    @Override
    public void hideNoteTitle() {

    }

    @Override
    public void showNoteTitle() {

    }

    @Override
    public void setPresenter(MedicalRecordDetailPresenter presenter) {

    }

    @Override
    public void foldPatientInfoView(boolean isFold) {

    }

    @Override
    public void showDiagnose(ArrayList<String> diagnoseList) {

    }

    @Override
    public void showEmptyDiagnose() {

    }

    @Override
    public void showTags(ArrayList<String> tagList) {

    }

    @Override
    public void showEmptyTag() {

    }

    @Override
    public void showBasicInformation(String templateType, ArrayList<UserTemplateFieldValue> valueList) {

    }

    @Override
    public void showPatientInfo(MedicalRecord medicalRecord, ArrayList<UserTemplateFieldValue> fieldValues) {

    }

    /**
     * Loading feedback here goes through ProgressDialogWrapper in jumpToNewNotePage, not through
     * these hooks.
     */
    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }
}
