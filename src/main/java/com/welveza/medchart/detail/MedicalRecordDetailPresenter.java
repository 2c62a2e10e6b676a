/*
 * Drives a medical record detail screen. init reads intent extras to decide whether an existing
 * record is viewed or a draft record is created and saved. The note list (body) and the patient
 * info, template fields, tags and diagnoses (head) are then loaded from the data source through
 * RxUtils.applySchedulers and pushed to the body and head views. medicalRecordUid, medicalRecord,
 * modelList and the edit flags are shared by all of this, so start() must run before the load and
 * click handlers, and stop() must run to drop subscriptions and the EventBus registration taken in
 * the constructor. EventBus messages and onViewResume turn edits into reloads and version updates,
 * and handleGoBack uses the same flags to set the record status, notify listeners or hard-delete
 * an untouched draft. The overflow menu, the follow-up button (which uploads a never-uploaded
 * record before opening add-patient) and saving follow-up chat images as note attachments also run
 * through here.
 */
package com.welveza.medchart.detail;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.sync.MedicalRecordUploadCallback;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.SyncDataUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.utils.StringUtil;
import com.welveza.medchart.detail.component.DropDownMenu;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.detail.share.MedicalRecordDetailShareActivity;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * One instance per detail screen; its mutable fields carry screen state between the asynchronous
 * loads, user actions and handleGoBack, while the static updateRemind is shared by every instance.
 */
public class MedicalRecordDetailPresenter {

    /**
     * Intent extra key; when its value is non-blank, createNewMedicalRecord copies it into the new
     * record and sets hasEdit, so the draft is kept on back.
     */
    public static final String PATIENT_NAME = "patientName";
    /**
     * Intent extra key read in init; its value selects the branch taken in handleIntentActions.
     */
    public static final String EXTRA_KEY_CREATE_ACTION = "create_action";
    /**
     * Value of the create-action extra that routes init to handleCreateRemindAction.
     */
    public static final String CREATE_REMIND = "createRemind";

    /**
     * Notes shown in the body, in the order getCaseModelList returned or resortNoteList produced;
     * deleteNote and onSaveFollowupImageToNote index directly into it.
     */
    private ArrayList<PatientNoteModel> modelList = new ArrayList<>();
    /**
     * Subset of modelList whose note item order is "0" or empty; resortNoteList reverses only
     * these, and deleteNote removes from both lists to keep them in step.
     */
    private ArrayList<PatientNoteModel> tailModelList = new ArrayList<>();
    /**
     * Hosting activity, used to build the guide image, to set the activity result in handleGoBack
     * and to finish after saving follow-up images.
     */
    private Activity context;

    private String medicalRecordUid;
    private MedicalRecord medicalRecord;

    /**
     * hasEditHead and hasEditBody are set by events and consumed in onViewResume; hasEdit and
     * hasUploaded decide in handleGoBack whether the status is set to "1" and which notification
     * goes out, or whether a new draft is hard-deleted.
     */
    private boolean hasEdit, hasEditHead, hasEditBody, hasUploaded;
    /**
     * Replaced in init by the "action" extra, which is null when that extra is absent; a non-blank
     * value is parsed as a notification id, and handleGoBack checks it for null.
     */
    private String action = "";

    /**
     * False only when init creates a draft through the picture branch or with no uid; isCreateNew,
     * isCreatingNew, shouldShowGuide and handleGoBack all read it.
     */
    private boolean isViewMode;

    /**
     * Whether the patient info block is collapsed; handleHeadSwitch flips it and showHeadDetails
     * reapplies it after each head load.
     */
    private boolean folded = true;
    /**
     * Sort order read from preferences at construction; passed to getCaseModelList and written
     * back by resortNoteList.
     */
    private boolean sortDesc = MySharedPreferences.getMedicalAffixSort();

    /**
     * Comma-joined diagnoses without the leading comma, written by showDiagnose.
     */
    private String diagnoseString = "";

    /**
     * From the "setDefaultTag" extra, possibly null; passed unchanged to saveMedicalRecord
     * whenever a draft record is saved.
     */
    private String[] tagUIDArray;

    private Intent intent;

    /**
     * Source-page extra; added to the page-view event when non-blank and compared against a fixed
     * value in handleGoBack.
     */
    private String sdSourcePage = "";

    /**
     * Static, so it is visible outside this instance; the constructor resets it, and handleGoBack
     * sets RESULT_OK and clears it only when the source page extra is "RemindActivity".
     */
    public static boolean updateRemind = false;

    /**
     * All record, note, tag, diagnosis and remind reads and writes go through this, except the DAO
     * calls made directly in this class.
     */
    private MedicalRecordDetailContract.DataSource dataSource;
    /**
     * Holds the load subscriptions so stop() can cancel them together; in RxJava 1 anything added
     * after unsubscribe() is unsubscribed at once.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private MedicalRecordDetailContract.BodyView view;
    private MedicalRecordDetailContract.HeadView headView;
    /**
     * Created on first showMenu and reused afterwards; dismissMenu checks it for null.
     */
    private DropDownMenu dropdownMenu;
    /**
     * Non-null only while the follow-up guide image is attached to the root view;
     * hideFollowupGuide uses that to act once.
     */
    ImageView guideView;

    public MedicalRecordDetailPresenter(Activity context,
            MedicalRecordDetailContract.BodyView view,
            MedicalRecordDetailContract.HeadView headView,
            Intent intent,
            MedicalRecordDetailContract.DataSource dataSource) {
        // Only stores collaborators; nothing is read from the intent until init runs.
        this.context = context;
        this.view = view;
        this.headView = headView;
        this.intent = intent;
        this.dataSource = dataSource;
        // Registration lets onEventMainThread receive detail events; stop() must unregister, or
        // the bus keeps this presenter and the activity reachable.
        EventBus.getDefault().register(this);
        updateRemind = false;
    }

    /**
     * True when this screen created the draft it shows.
     */
    public boolean isCreateNew() {
        return !isViewMode;
    }

    /**
     * Order matters: init sets medicalRecordUid, which refreshBody uses for its query.
     */
    public void start() {
        // 初始化参数
        init();
        // 加载病程数据
        refreshBody();
    }

    private void handleFollowupGuide() {
        // shouldShowGuide runs inside the Observable, so its DAO counts run on the scheduler
        // applySchedulers subscribes on, and only the boolean comes back to the subscriber.
        Observable.create((Observable.OnSubscribe<Boolean>) emitter -> {
            if (!emitter.isUnsubscribed()) {
                emitter.onNext(shouldShowGuide());
                emitter.onCompleted();
            }
        }).compose(RxUtils.applySchedulers()).subscribe(showGuide -> {
            if (showGuide) {
                showFollowupGuide();
            }
        });
    }

    /**
     * Example: in create mode, with the "StartFollowup" guide not marked done, 6 records for the
     * current user and 0 follow-up patients, this returns true; with exactly 5 records it is false
     * because the check is strictly greater than 5.
     */
    private boolean shouldShowGuide() {
        return !isViewMode
                && UserGuidanceHelper.neverByUser("StartFollowup")
                && MedicalRecordDao.getInstance().getCount(UserSystemUtil.getCurrentUserId()) > 5
                && FollowupDao.getInstance().getPatientsCount() == 0;
    }

    /**
     * 事件回调
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventMessage.MedicalRecordDetailEventMessage eventMessage) {
        // greenrobot EventBus delivers onEventMainThread on the main thread. Types 60 and 61 only
        // set flags that onViewResume consumes later; 62 reloads the body, marks it uploaded and
        // clears hasEdit; 63 reloads it, clears hasUploaded and marks it edited.
        switch (eventMessage.getType()) {
            case 60:
                hasEditHead = true;
                break;
            case 61:
                hasEditBody = true;
                break;
            case 62:
                refreshBody();
                hasUploaded = true;
                hasEdit = false;
                break;
            case 63:
                refreshBody();
                hasUploaded = false;
                hasEdit = true;
                break;
            default:
                break;
        }
    }


    /**
     * Called on every resume, so each resume sends one page-view event; the head and body flags
     * are cleared once consumed, and either of them turns hasEdit on.
     */
    public void onViewResume() {
        trackPageView();
        if (hasEditHead) {
            refreshHead();
            hasEditHead = false;
            hasEdit = true;
        }
        if (hasEditBody) {
            refreshBody();
            hasEditBody = false;
            hasEdit = true;
        }

        if (hasEdit) {
            // The right button is re-enabled only in the success branch of
            // updateRecordVersionAndReloadData; its error branch does nothing.
            view.setRightButtonClickable(false);
            // Once hasEdit is set it stays set until event 62 clears it, so every later resume
            // also updates the version and posts the index message.
            updateRecordVersionAndReloadData();
            EventBus.getDefault()
                    .post(new EventMessage.IndexActivityEventMessage(9));
        }
    }

    /**
     * Fresh read of the record by uid, used after a version update so medicalRecord matches
     * storage.
     */
    private Observable<MedicalRecord> reloadRecord() {
        return dataSource.getMedicalRecordByUid(medicalRecordUid);
    }

    /**
     * 初始化参数
     */
    public void init() {
        // getStringExtra returns null when the extra is absent, so action can be null from here
        // on.
        action = intent.getStringExtra("action");
        String createAction = intent.getStringExtra(EXTRA_KEY_CREATE_ACTION);
        tagUIDArray = intent.getStringArrayExtra("setDefaultTag");
        // Null or blank here makes handleViewAction generate a new uid and a draft record.
        medicalRecordUid = intent.getStringExtra("uid");
        // Null when absent; StringUtil.isNotBlank and the equals call in handleGoBack both accept
        // that.
        sdSourcePage = intent.getStringExtra("SensorsDataSourcePage");
        handleIntentActions(createAction);
    }

    /**
     * Branches are checked in order: the picture create-action constant, then CREATE_REMIND, then
     * a non-blank notification action, else view or create depending on the uid.
     */
    private void handleIntentActions(String createAction) {
        // Picture branch: the draft is created in create mode and marked edited, so going back
        // keeps it instead of hard-deleting it.
        if ("\u62cd\u7167\u5efa\u75c5\u5386".equals(createAction)) { //拍照建病历
            handlePictureAction();

        } else if (CREATE_REMIND.equals(createAction)) {
            handleCreateRemindAction();

        } else if (StringUtils.isNotBlank(action)) {  //来自通知
            handleNotifyAction();

        } else {      // 其他情况
            handleViewAction();
        }
        // Runs after every branch, so a uid generated in handleViewAction is the one stored;
        // handleGoBack, makeNormalStatus and the follow-up upload clear it again.
        MySharedPreferences.setEditRecordId(medicalRecordUid);
    }

    /**
     * isViewMode is set true here, so handleGoBack reports an update for this draft and does not
     * hard-delete it, even though it was just created with the intent's uid.
     */
    private void handleCreateRemindAction() {
        isViewMode = true;
        medicalRecord = createNewMedicalRecord(medicalRecordUid);
        dataSource.saveMedicalRecord(medicalRecord, tagUIDArray);
    }

    /**
     * A non-blank uid means an existing record, which is loaded later by uid; otherwise a
     * UUID-backed draft with status "2" is saved immediately.
     */
    private void handleViewAction() {
        if (StringUtil.isNotBlank(medicalRecordUid)) {      //查看已有病历
            isViewMode = true;
        } else {
            isViewMode = false;
            medicalRecordUid = SystemUtils.generateUUID();
            medicalRecord = createNewMedicalRecord(medicalRecordUid);
            dataSource.saveMedicalRecord(medicalRecord, tagUIDArray);
            // Only this creation branch checks the follow-up guide.
            handleFollowupGuide();
        }
    }

    /**
     * The action string is the notification id; Integer.parseInt throws NumberFormatException for
     * a non-numeric value, and nothing here catches it.
     */
    private void handleNotifyAction() {
        NotificationManager notificationManager = (NotificationManager) XSLApplicationLike.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(action));
        isViewMode = true;
    }

    /**
     * hasEdit is set so handleGoBack finalizes this draft rather than deleting it, even if the
     * user changes nothing.
     */
    private void handlePictureAction() {
        isViewMode = false;
        medicalRecord = createNewMedicalRecord(medicalRecordUid);
        dataSource.saveMedicalRecord(medicalRecord, tagUIDArray);
        hasEdit = true;
    }


    /**
     * New records start with status "2", which makeNormalStatus, handleGoBack and the follow-up
     * upload change to "1".
     */
    private MedicalRecord createNewMedicalRecord(String aMedicalRecordUid) {
        MedicalRecord medicalRecord = MedicalRecord.newMedicalRecordWithUid(aMedicalRecordUid);
        medicalRecord.setStatus("2");
        // A non-blank patient name extra counts as an edit, so such a draft survives back even
        // when opened through handleViewAction.
        if (StringUtils.isNotBlank(intent.getStringExtra(PATIENT_NAME))) {
            medicalRecord.setPatientName(intent.getStringExtra(PATIENT_NAME));
            hasEdit = true;
        }
        return medicalRecord;
    }

    /**
     * 界面消失时
     */
    public void stop() {
        // Cancels only the subscriptions added to compositeSubscription; the unsubscribe also runs
        // before the EventBus unregister.
        compositeSubscription.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ------------------------------MedicalRecordDetailActivity Body View Operate Start------------------------------
     */
    /**
     * 刷新填充病历中的笔记列表
     */
    private void showNoteList() {
        // The body is emptied and the spinner shown before the query, so on error the list stays
        // empty with the spinner hidden.
        view.showLoading();
        view.refreshBodyView(new ArrayList<>());

        compositeSubscription.add(
                dataSource.getCaseModelList(medicalRecordUid, sortDesc)
                        .compose(RxUtils.applySchedulers())
                        .subscribe(modelList -> {
                            view.hideLoading();
                            this.modelList.clear();
                            this.modelList.addAll(modelList);
                            handleNoteTitle();
                            view.refreshBodyView(this.modelList);
                            // Must follow the modelList update, because the tail list is derived
                            // from it.
                            refreshTailModelList();
                        }, throwable -> view.hideLoading())
        );
    }

    /**
     * Example: notes with item orders "3", "0" and "" give a tail list holding the second and
     * third, in modelList order.
     */
    private void refreshTailModelList() {
        tailModelList.clear();
        for (PatientNoteModel model : modelList) {
            // A note with a null item order also counts, because TextUtils.isEmpty returns true
            // for null.
            if ("0".equals(model.getNote().getItemnumorder()) || TextUtils.isEmpty(
                    model.getNote().getItemnumorder())) {
                tailModelList.add(model);
            }
        }
    }

    /**
     * The note title is visible only while modelList has entries; deleteNote calls this again
     * after removals.
     */
    private void handleNoteTitle() {
        if (!modelList.isEmpty()) {
            view.showNoteTitle();
        } else {
            view.hideNoteTitle();
        }
    }

    /**
     * position is the adapter view's position, which counts header rows; it is passed on
     * unadjusted to goAttachmentActivity.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //判断当前是否是列表点击
        if (isNotEffectiveListItem(position)) {
            return;
        }
        this.view.goAttachmentActivity(medicalRecordUid, position);
    }

    /**
     * Example: with 1 header and 4 common items, positions 1 to 4 are accepted; 0 (the header) and
     * 5 (past the last item, such as a footer) are rejected.
     */
    private boolean isNotEffectiveListItem(int position) {
        return position < view.getHeaderCount()
                || position > view.getCommonItemCount() + view.getHeaderCount() - 1;
    }

    /**
     * Returns true on both paths, so the long click is always consumed and no ordinary click
     * follows.
     */
    public boolean onItemLongClick(int position) {
        //判断当前是否是列表点击
        if (isNotEffectiveListItem(position)) {
            return true;
        }
        // With one header row, list position 1 becomes modelList index 0 for the dialog, which
        // passes it back to deleteNote.
        view.showDeleteDialog(position - 1);
        return true;
    }

    /**
     * position is a modelList index. The note is removed locally and from tailModelList (first uid
     * match, scanning from the end) before the data source delete, so the UI updates without
     * waiting for storage.
     */
    void deleteNote(int position) {
        ChartTimeline note = modelList.get(position).getNote();
        String noteUid = note.getUid();
        modelList.remove(position);
        for (int i = tailModelList.size() - 1; i >= 0; i--) {
            if (noteUid.equals(tailModelList.get(i).getNote().getUid())) {
                tailModelList.remove(i);
                break;
            }
        }
        view.refreshBodyView(modelList);
        handleNoteTitle();
        // Marks the record edited, so handleGoBack sets status "1" and notifies listeners.
        hasEdit = true;
        dataSource.deleteNote(note.getMedicalrecorduid(),
                noteUid,
                true);
    }

    /**
     * ------------------------------MedicalRecordDetailActivity Body View Operate End------------------------------
     */
    private void refreshBody() {
        // Body reload always refetches the whole note list with the current sort order.
        showNoteList();
    }

    private void refreshHead() {
        // Head refresh is delegated to the body view's refreshHeadView.
        view.refreshHeadView();
    }

    /**
     * Bumps the stored version by status, then rereads the record into medicalRecord; errors are
     * swallowed, and the subscription is not added to compositeSubscription.
     */
    private void updateRecordVersionAndReloadData() {
        dataSource.updateVersionByStatus(medicalRecordUid)
                .flatMap(oo -> reloadRecord())
                .compose(RxUtils.applySchedulers())
                .subscribe(record -> {
                    medicalRecord = record;
                    view.setRightButtonClickable(true);
                }, e -> {
                });
    }

    /**
     * combineLatest pairs the record with the template values, and the combiner splits non-blank
     * values by parent id: 2 to basic info, 1 to patient info; other ids are dropped. Example:
     * values {2,"A"}, {1,""}, {1,"B"}, {3,"C"} give basic [A] and patient [B].
     */
    void showHeadDetails() {
        view.setRightButtonClickable(false);
        compositeSubscription.add(
                Observable.combineLatest(dataSource.getMedicalRecordByUid(medicalRecordUid),
                        dataSource.getUserTemplateList(UserSystemUtil.getCurrentUserId(), medicalRecordUid),
                        (recordBean, templateValue) -> {
                            PatientInfo patientInfo = new PatientInfo();
                            // medicalRecord is assigned in the combiner, so the subscriber below
                            // and later callers see the freshly loaded record.
                            medicalRecord = recordBean;
                            patientInfo.setMedicalRecord(recordBean);
                            ArrayList<UserTemplateFieldValue> patientInfoTemplateList = new ArrayList<>();
                            ArrayList<UserTemplateFieldValue> basicInfoTemplateList = new ArrayList<>();

                            if (!recordBean.isCollaboratedByOthers()) {
                                for (UserTemplateFieldValue templateFieldValue : templateValue) {
                                    if (StringUtils.isBlank(templateFieldValue.getTemplateFieldValue())) {
                                        continue;
                                    }
                                    if (templateFieldValue.getTemplateFieldParentId() == 2) {
                                        basicInfoTemplateList.add(templateFieldValue);  //基本信息
                                    } else if (templateFieldValue.getTemplateFieldParentId() == 1) {
                                        patientInfoTemplateList.add(templateFieldValue);  //患者信息
                                    }
                                }
                            } else {
                                // For a record collaborated by others, the combined template list
                                // is ignored and values are read straight from the DAO for the
                                // record owner's user id.
                                int userId = getUserIdForSearch(recordBean);
                                ArrayList<UserTemplateFieldValue> thisUserTemplateList =
                                        UserTemplateFieldValueDao.getInstance()
                                                .getTemplateValues(medicalRecordUid, userId);
                                for (int i = 0; i < thisUserTemplateList.size(); i++) {
                                    UserTemplateFieldValue templateFieldValue = thisUserTemplateList.get(i);
                                    if (StringUtils.isBlank(templateFieldValue.getTemplateFieldValue())) {
                                        continue;
                                    }
                                    if (templateFieldValue.getTemplateFieldParentId() == 1) {
                                        patientInfoTemplateList.add(templateFieldValue);  //患者信息
                                    }
                                    if (templateFieldValue.getTemplateFieldParentId() == 2) {
                                        basicInfoTemplateList.add(templateFieldValue);  //基本信息
                                    }
                                }
                            }
                            patientInfo.setBasicInfoTemplateList(basicInfoTemplateList);
                            patientInfo.setPatientInfoTemplateList(patientInfoTemplateList);
                            return patientInfo;
                        })
                        .compose(RxUtils.applySchedulers())
                        .subscribe(headInfo -> {
                            view.setRightButtonClickable(true);
                            // A deleted record is reported and the screen closed before any head
                            // content is rendered.
                            if (medicalRecord.isDeleted()) {
                                view.showToast(XSLApplicationLike.getInstance()
                                        .getString(R.string.recordview_deleted));
                                view.finishActivity();
                                return;
                            }
                            headView.showPatientInfo(medicalRecord,
                                    headInfo.getPatientInfoTemplateList());
                            // Reapplies the current fold state, since showPatientInfo redraws the
                            // block.
                            headView.foldPatientInfoView(folded);

                            // Tags and diagnoses load in their own subscriptions, started only
                            // after the record is known; showDiagnose needs medicalRecord to be
                            // set.
                            showTags();
                            showDiagnose();

                            String basicInformation = medicalRecord.getBasicInformation();
                            // The empty state is shown only when the free-text basic information
                            // is blank and no basic-info template value exists.
                            if (StringUtil.isBlank(basicInformation)
                                    && headInfo.getBasicInfoTemplateList().isEmpty()) {
                                headView.showEmptyBasicInformation();
                            } else {
                                headView.showBasicInformation(basicInformation, headInfo.getBasicInfoTemplateList());
                            }
                        }, e -> {
                            // Failed head loads only show a toast; the right button stays
                            // disabled.
                            if (null != view) {
                                view.showToast(XSLApplicationLike.getInstance()
                                        .getString(R.string.load_detail_failed));
                            }
                        })
        );
        // Runs right away, before the asynchronous head load finishes.
        showSortBtn(sortDesc);
    }

    /**
     * Builds a comma-prefixed string and strips the first character. Example: diagnoses "A" and
     * "B" give ",A,B" in the cache, "A,B" in diagnoseString and [A, B] for the view. No diagnoses
     * caches a fixed placeholder and emits null, which shows the empty diagnosis state.
     */
    private void showDiagnose() {
        compositeSubscription.add(
                Observable.create(subscriber -> {
                    ArrayList<MedicalRecordDiagnosis> diagnosisBeanList = dataSource.getDiagnoseByUid(medicalRecordUid);
                    if (diagnosisBeanList != null && !diagnosisBeanList.isEmpty()) {
                        ArrayList<String> diagnoseList = new ArrayList<>();
                        StringBuilder sBuilder = new StringBuilder();
                        for (int i = 0; i < diagnosisBeanList.size(); i++) {
                            sBuilder.append(",");
                            sBuilder.append(diagnosisBeanList.get(i).getDiagnose());
                            diagnoseList.add(diagnosisBeanList.get(i).getDiagnose());
                        }
                        // Uses medicalRecord.getUid(), so medicalRecord must already be loaded,
                        // which showHeadDetails ensures before calling this.
                        Util.PutDagnoseCache(medicalRecord.getUid(), sBuilder.toString());
                        diagnoseString = sBuilder.toString()
                                .substring(1, sBuilder.toString()
                                        .length());
                        if (!subscriber.isUnsubscribed()){
                            subscriber.onNext(diagnoseList);
                        }
                    } else {
                        Util.PutDagnoseCache(medicalRecord.getUid(), ",诊断无");
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }).compose(RxUtils.applySchedulers())
                        .subscribe(diagnoseList -> {
                            if( null == diagnoseList){
                                headView.showEmptyDiagnose();
                            }else{
                                headView.showDiagnose((ArrayList<String>) diagnoseList);
                            }
                        })
        );
    }

    /**
     * Emits group names, or null when there are no tags, so the subscriber can choose between
     * showTags and showEmptyTag.
     */
    private void showTags() {
        compositeSubscription.add(
                Observable.create(subscriber -> {

                    ArrayList<MedicalRecord_Group> tagList = dataSource.getTagsByUid(medicalRecordUid);
                    if (tagList != null && !tagList.isEmpty()) {
                        ArrayList<String> tags = new ArrayList<>();
                        for (MedicalRecord_Group tag : tagList) {
                            tags.add(tag.getGroupname());
                        }
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(tags);
                        }
                    } else {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }).compose(RxUtils.applySchedulers())
                        .subscribe(s -> {
                            if (null == s) {
                                headView.showEmptyTag();
                            } else {
                                headView.showTags((ArrayList<String>) s);
                            }
                        })
        );
    }

    /**
     * Reflects the given order on the head view's ascending and descending buttons only; it does
     * not reorder anything.
     */
    private void showSortBtn(boolean sortDesc) {
        if (sortDesc) {
            headView.setDescBtnSelected();
        } else {
            headView.setAscBtnSelected();
        }
    }


    /**
     * An empty record user id falls back to the current user id, parsed with Integer.parseInt,
     * which throws on a non-numeric id; otherwise StringUtils.convertToInt is used with 0 as its
     * default.
     */
    private int getUserIdForSearch(MedicalRecord record) {
        String userId = record.getUserID();
        if (TextUtils.isEmpty(userId)) {
            userId = UserSystemUtil.getCurrentUserId();
            return Integer.parseInt(userId);
        } else {
            return StringUtils.convertToInt(userId, 0);
        }
    }

    /**
     * Toggles the fold state; a folded block shows the show_more label and an unfolded one shows
     * close_more.
     */
    void handleHeadSwitch() {
        folded = !folded;
        headView.foldPatientInfoView(folded);
        headView.setSwitchBtnText(folded ? XSLApplicationLike.getInstance()
                .getString(R.string.show_more) : XSLApplicationLike.getInstance()
                .getString(R.string.close_more));
    }

    public String getMedicalRecordUid() {
        return medicalRecordUid;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    /**
     * Read from the intent each time; onFollowupBtnClick closes the screen instead of starting
     * follow-up when it is true.
     */
    boolean isFromChat() {
        return intent.getBooleanExtra("isFromChat", false);
    }

    /**
     * Sets status "1" now and marks the record edited, so handleGoBack also notifies listeners of
     * it.
     */
    void makeNormalStatus() {
        hasEdit = true;
        MySharedPreferences.setEditRecordId(null);
        dataSource.updateMedicalRecordStatus(medicalRecordUid, "1");
    }

    /**
     * The uploaded flag wins over the edited flag; with neither, a draft created here is
     * hard-deleted and, when an action extra was present, the main tab is opened before finishing.
     */
    void handleGoBack() {
        MySharedPreferences.setEditRecordId(null);
        if (hasUploaded) {
            dataSource.updateMedicalRecordStatus(medicalRecordUid, "1");
            if (isViewMode) {
                // The uploaded branch uses the notify overloads that take true, while the edited
                // branch uses the plain overloads; a created record is passed by object there.
                MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordUid, true);
            } else {
                MedicalRecordsEventBus.notifyRecordCreated(medicalRecordUid, true);
            }
        } else if (hasEdit) {
            dataSource.updateMedicalRecordStatus(medicalRecordUid, "1");
            if (isViewMode) {
                MedicalRecordsEventBus.notifyRecordUpdated(medicalRecordUid);
            } else {
                MedicalRecordsEventBus.notifyRecordCreated(medicalRecord);
            }
        } else {
            if (!isViewMode) {
                dataSource.hardDeleteMedicalRecord(medicalRecordUid);
            }
            if (action != null) {
                view.goMainTabActivity();
            }
        }
        // Checked independently of the branches above, so it can open the main tab even when the
        // no-edit branch already did.
        if ("\u534f\u4f5c\u75c5\u5386\u66f4\u65b0\u901a\u77e5".equals(sdSourcePage)) {
            view.goMainTabActivity();
        }
        // Reads the source page from the activity's current intent, not from the stored intent
        // field.
        if (updateRemind && "RemindActivity"
                .equals(context.getIntent()
                        .getStringExtra("SensorsDataSourcePage"))) {
            context.setResult(Activity.RESULT_OK);
            updateRemind = false;
        }
        // The screen is finished on every path through this method.
        view.finishActivity();
    }

    /**
     * Same result as isCreateNew; passed to the drop-down menu.
     */
    private boolean isCreatingNew() {
        return !isViewMode;
    }

    /**
     * Queries the data source synchronously on the calling thread, here the menu callback.
     */
    private boolean hasRemind() {
        return !dataSource.getRemindList(medicalRecordUid)
                .isEmpty();
    }

    /**
     * The delete goes to the data source with true, then listeners are told by uid; closing the
     * screen is left to the caller.
     */
    void deleteMedicalRecord() {
        dataSource.deleteMedicalRecord(medicalRecordUid, true);
        MedicalRecordsEventBus.notifyRecordDeleted(medicalRecordUid);
    }

    /**
     * Only tail notes are reordered: they are removed, reversed and appended, while the others
     * keep their order at the front. Example: [A, T1, B, T2] with tail [T1, T2] becomes [A, B, T2,
     * T1]. Calling with the current order does nothing.
     */
    void resortNoteList(boolean sortDesc) {
        if (sortDesc == this.sortDesc) {return;}
        showSortBtn(sortDesc);
        modelList.removeAll(tailModelList);
        Collections.reverse(tailModelList);
        modelList.addAll(tailModelList);
        this.sortDesc = sortDesc;
        // Persisting the order means the next getCaseModelList query on any detail screen uses it.
        MySharedPreferences.setMedicalAffixSort(sortDesc);
        view.refreshBodyView(modelList);
    }

    void showFollowupGuide() {
        // The image is kept in guideView so hideFollowupGuide can remove it and mark the guide as
        // done.
        guideView = new ImageView(context);
        guideView.setImageResource(R.drawable.followup_guide);
        RelativeLayout.LayoutParams
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed above the footer view; RelativeLayout params are used, so the root view is
        // expected to be a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.footer);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.footer);
        view.getRootView()
                .addView(guideView, layoutParams);
    }

    /**
     * The guide counts as done only if it was actually shown, which makes shouldShowGuide false
     * from then on.
     */
    void hideFollowupGuide() {
        if (guideView != null) {
            UserGuidanceHelper.markAsDoneByUser("StartFollowup");
            view.getRootView()
                    .removeView(guideView);
            guideView = null;
        }
    }

    void showMenu(Context context,
            ImageView anchorView) {
        // Does nothing until a record is loaded or created, because every menu action reads
        // medicalRecord.
        if (medicalRecord == null) {
            return;
        }
        trackClick("\u53f3\u4e0a\u89d2\u8bbe\u7f6e\u6309\u94ae");
        // Disabled while the menu is open; onDismiss turns it back on after a 200 ms delay.
        view.setRightButtonClickable(false);
        if (dropdownMenu == null) {
            dropdownMenu = new DropDownMenu();
        }
        dropdownMenu.showMenu(context, anchorView, new DropDownMenu.MenuCallback() {
            @Override
            public void onShare() {
                trackClick("\u53f3\u4e0a\u89d2\u8bbe\u7f6e\u6309\u94ae\u4e2d\u5206\u4eab");
                // Share checks run in order: network first, then the system-record check, then
                // login.
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.showText(R.string.check_net_toast_failed);
                    return;
                }
                if (medicalRecord.getUserID()
                        .equals("0")) {//System id , so it is system medical cases
                    ToastWrapper.showText(R.string.medical_record_model);
                    return;
                }
                if (!UserSystemUtil.hasUserLogin()) {
                    view.showLoginDialog();
                    return;
                }
                MedicalRecordDetailShareActivity.go(context,
                        medicalRecord.getUid(),
                        false,
                        "\u5fae\u4fe1\u597d\u53cb/QQ/\u8bca\u7597\u5708");
            }

            @Override
            public void onCooperate() {
                trackClick("\u53f3\u4e0a\u89d2\u8bbe\u7f6e\u6309\u94ae\u4e2d\u534f\u4f5c");
                if (!UserSystemUtil.hasUserLogin()) {
                    view.showLoginDialog();
                    return;
                }
                view.goCooperate(medicalRecordUid);
            }

            @Override
            public void onRemind() {
                trackClick("\u53f3\u4e0a\u89d2\u8bbe\u7f6e\u6309\u94ae\u4e2d\u63d0\u9192");
                // Opens the remind list when reminders exist; otherwise opens add-remind and
                // tracks a create-remind click event.
                if (hasRemind()) {
                   view.goRemindList(medicalRecordUid);
                } else {
                    view.goAddRemind(medicalRecordUid);
                    Map<String, Object> params = new HashMap<>();
                    params.put("action", "click");
                    params.put("page", "病历详情页");
                    MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_CREATE_REMIND, params);
                }
            }

            @Override
            public void onDelete() {
                trackClick("\u53f3\u4e0a\u89d2\u8bbe\u7f6e\u6309\u94ae\u4e2d\u5220\u9664");
                String msg;
                String confirmText;
                // Sample records cannot be deleted; collaboration records get their own prompt and
                // confirm text, and the delete itself waits for the dialog.
                if (medicalRecord.isSampleRecord()) {
                    view.showToast(XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.demo_record_not_del_msg));
                    return;
                }
                if (medicalRecord.isFromCollaboration()) {
                    msg = XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.recordremove_cooperating_dlg_ask);
                    confirmText = XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.recordremove_cooperating_dlg_confirm);
                } else {
                    msg = XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.recordremove_dlg_ask);
                    confirmText = XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.common_ok);
                }
                view.showDeleteMedicalRecordDialog(msg, confirmText);
            }

            @Override
            public void onDismiss() {
                // The delay keeps the right button disabled briefly after the menu closes.
                view.getRootView()
                        .postDelayed(() -> view.setRightButtonClickable(true), 200);
            }
        }, isCreatingNew());
    }

    void dismissMenu() {
        // Safe to call before the menu was ever created.
        if (dropdownMenu != null && dropdownMenu.isShowing()) {
            dropdownMenu.dismissMenu();
        }
    }

    /**
     * Checks run in this order: chat origin closes the screen; a sample record opens a fixed
     * patient id without login or network checks; then login, user status, network and
     * collaboration are checked before loading the patient.
     */
    void onFollowupBtnClick() {
        if (isFromChat()) {
            view.finishActivity();
            return;
        }
        if (medicalRecord.isSampleRecord()) {
            FollowupPatient patient = getFollowupPatient("12576");
            view.goToPatientDetailsActivity(patient);
            return;
        }
        if (!UserSystemUtil.hasUserLogin()) {
            view.showLoginDialog();
            return;
        }
        // view is cast to Activity, so the body view must be an Activity here or the cast throws
        // ClassCastException.
        if (!UserSystemUtil.checkUserStatus((Activity) view)) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            view.showToast(XSLApplicationLike.getInstance()
                    .getString(R.string.check_net_toast_failed));
            return;
        }

        // Records collaborated by others only get a notice dialog and cannot start follow-up.
        if (medicalRecord.isCollaboratedByOthers()) {
            view.showDialog(XSLApplicationLike.getInstance()
                            .getString(R.string.more_notice_titile),
                    XSLApplicationLike.getInstance()
                            .getResources()
                            .getString(R.string.medicalrecord_is_share),
                    "",
                    XSLApplicationLike.getInstance()
                            .getString(R.string.common_ok),
                    null);
            return;
        }

        loadPatientInfo();
        trackClick("\u968f\u8bbf");
    }

    /**
     * With no loaded record only the id is set, and the patient name and record uid stay unset.
     */
    private FollowupPatient getFollowupPatient(String patientId) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        if (medicalRecord != null) {
            patient.setPatientName(medicalRecord.getPatientName());
            patient.setMedicalRecordUID(medicalRecord.getUid());
        }
        return patient;
    }

    /**
     * The progress indicator stays up on the add-patient path until getSolutionsAndGoAddPatient
     * hides it; errors hide it and show a network toast.
     */
    private void loadPatientInfo() {
        view.showProgress("");
        compositeSubscription.add(dataSource
                .getPatientId(medicalRecordUid)
                .compose(RxUtils.applySchedulers())
                .subscribe(s -> {
                    String patientId = s.getObj();
                    // Example: an obj of null, "" or "0" means no patient is linked yet and goes
                    // to the add-patient path; any other id opens that patient's details.
                    if (StringUtils.isBlank(patientId) || "0".equals(patientId)) {
                        getSolutionsAndGoAddPatient();
                    } else if (StringUtils.isBlank(patientId) || "0".equalsIgnoreCase(patientId)) {
                        getSolutionsAndGoAddPatient();
                    } else {
                        view.hideProgress();
                        // show patient
                        FollowupPatient patient = getFollowupPatient(patientId);
                        view.goToPatientDetailsActivity(patient);
                    }
                }, e -> {
                    view.hideProgress();
                    view.showToast(XSLApplicationLike.getInstance()
                            .getString(R.string.check_net_toast_failed));
                }));
    }

    /**
     * A record that was never uploaded gets status "1" both locally and in storage and is uploaded
     * first, and add-patient opens only after a successful upload; an uploaded record goes
     * straight to add-patient.
     */
    private void getSolutionsAndGoAddPatient() {
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            // The neverUploaded check runs inside the Observable, on the scheduler applySchedulers
            // selects.
            boolean neverUploaded = medicalRecord.neverUploaded();
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(neverUploaded);
                subscriber.onCompleted();
            }
        })
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean neverUploaded) {
                        if (neverUploaded) {
                            // Clearing the edit id and setting status "1" happen before the
                            // upload, so they remain even when the upload fails.
                            MySharedPreferences.setEditRecordId(null);
                            dataSource.updateMedicalRecordStatus(medicalRecord.getUid(),"1");
                            medicalRecord.setStatus("1");
                            try {
                                SyncDataUtil.uploadMedicalRecord(medicalRecord, new MedicalRecordUploadCallback (medicalRecordUid, medicalRecord) {

                                    @Override
                                    public void onResponse(Call call,
                                            Response response) throws IOException {
                                        // Only after a successful response is the version bumped,
                                        // the uid removed from the pending upload list and the
                                        // add-patient screen opened.
                                        // The service also refuses with result false in the body.
                                        if (!response.isSuccessful()
                                                || !BaseJsonResult.isSuccessful(response.body().string())) {
                                            // Refusals reuse the failure path, so progress is
                                            // hidden and the same dialog shown; that path does not
                                            // display the exception message.
                                            onFailure(call, new IOException("Upload refused, code " + response.code()));
                                            return;
                                        }
                                        medicalRecord.setNewVer();
                                        // The version bump and its storage update follow the
                                        // removal from the upload list and happen only after a
                                        // successful response.
                                        Global.removeUidFromUploadList(medicalRecord.getUid());
                                        dataSource.updateMedicalRecordVersion(medicalRecord.getUid(),
                                                medicalRecord.getVer());
                                        view.hideProgress();
                                        view.goAddPatientActivity(medicalRecord);
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        view.hideProgress();
                                        // The dialog is posted to the root view so it runs on the
                                        // UI thread whichever thread delivers the callback.
                                        view.getRootView().post(() -> {
                                            view.showDialog(XSLApplicationLike.getInstance()
                                                            .getString(R.string.more_notice_titile),
                                                    XSLApplicationLike.getInstance()
                                                            .getResources()
                                                            .getString(R.string.more_notice_add_patient),
                                                    "",
                                                    XSLApplicationLike.getInstance()
                                                            .getString(R.string.common_ok),
                                                    null);
                                        });
                                        return;
                                    }
                                });
                            } catch (Exception e) {
                                // Covers exceptions thrown while starting the upload, before any
                                // callback runs.
                                view.hideProgress();
                                view.showDialog(XSLApplicationLike.getInstance()
                                                .getString(R.string.more_notice_titile),
                                        XSLApplicationLike.getInstance()
                                                .getResources()
                                                .getString(R.string.more_notice_add_patient),
                                        "",
                                        XSLApplicationLike.getInstance()
                                                .getString(R.string.common_ok),
                                        null);
                                return;
                            }
                        } else {
                            view.hideProgress();
                            view.goAddPatientActivity(medicalRecord);
                        }
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler());
    }

    /**
     * Expects JSON like {"obj":{"patientid":"12"}}, which gives "12"; a missing key or invalid
     * JSON throws JSONException and returns the empty string.
     */
    private String getPatientId(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            return jsonObj.getJSONObject("obj")
                    .getString("patientid");
        } catch (JSONException e) {
            e.printStackTrace();
            return StringUtils.EMPTY_STRING;
        }
    }


    // 0代表当前病历没有病程
    private static final int NOTE_IS_EMPTY = 0;
    // 1代表当前病历有病程
    private static final int NOTE_IS_NOT_EMPTY = 1;

    /**
     * Example: two loaded notes give NOTE_IS_NOT_EMPTY (1); an empty list gives NOTE_IS_EMPTY (0).
     */
    private int getNoteFlag() {
        if (modelList != null && !modelList.isEmpty()) {
            return NOTE_IS_NOT_EMPTY;
        } else {
            return NOTE_IS_EMPTY;
        }
    }

    /**
     * Null or whitespace-only numbers are ignored, and only a number with some non-space text
     * opens the dialog.
     */
    void handlePhoneNumberClick() {
        String phoneNumber = medicalRecord.getCell();
        if (phoneNumber == null || phoneNumber.trim()
                .length() < 1) {
            return;
        }
        headView.showNumberClickDialog(phoneNumber);
    }


    /**
     * Carries one combineLatest result: the record plus its patient-info and basic-info template
     * values.
     */
    private static class PatientInfo {
        MedicalRecord medicalRecord;
        ArrayList<UserTemplateFieldValue> patientInfoTemplateList;
        ArrayList<UserTemplateFieldValue> basicInfoTemplateList;

        public MedicalRecord getMedicalRecord() {
            return medicalRecord;
        }

        public void setMedicalRecord(MedicalRecord medicalRecord) {
            this.medicalRecord = medicalRecord;
        }

        ArrayList<UserTemplateFieldValue> getPatientInfoTemplateList() {
            return patientInfoTemplateList;
        }

        void setPatientInfoTemplateList(
                ArrayList<UserTemplateFieldValue> patientInfoTemplateList) {
            this.patientInfoTemplateList = patientInfoTemplateList;
        }

        ArrayList<UserTemplateFieldValue> getBasicInfoTemplateList() {
            return basicInfoTemplateList;
        }

        void setBasicInfoTemplateList(
                ArrayList<UserTemplateFieldValue> basicInfoTemplateList) {
            this.basicInfoTemplateList = basicInfoTemplateList;
        }
    }

    private void trackPageView() {
        //统计查看病历详情页
        try {
            HashMap<String, Object> evt = new HashMap<>();
            evt.put("page", "\u75c5\u5386\u8be6\u60c5\u9875");
            evt.put("item_nid", medicalRecordUid);
            evt.put("item_type", "\u75c5\u5386");
            // The source key is added only when a source page was passed in the intent.
            if (StringUtil.isNotBlank(sdSourcePage)) {
                evt.put("source", sdSourcePage);
            }
            MedChartDataAnalyzer.trackPageView(evt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void trackClick(String description) {
        // Same error handling as trackPageView; every click event carries the detail page name and
        // the given description.
        try {
            HashMap<String, Object> evt = new HashMap<>();
            evt.put("page", "\u75c5\u5386\u8be6\u60c5\u9875");
            evt.put("description", description);
            MedChartDataAnalyzer.trackClick(evt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //新建病程
    void addNote(Activity context) {
        // The local intent shadows the field; the editor gets the record uid, an empty event uid
        // for a new note, this activity's simple name as source page, and the getNoteFlag value.
        trackClick("\u65b0\u5efa\u75c5\u7a0b");
        Intent intent = new Intent(context, EditNoteActivity.class);
        intent.putExtra("uid", getMedicalRecordUid());
        intent.putExtra("event_uid", "");
        intent
                .putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        // 标记当前病历是否已有病程
        intent.putExtra("flag", getNoteFlag());

        context.startActivity(intent);
    }

    public void addGuideView() {
        // The preference is closed before counting, so this guide check runs at most once even if
        // the view is not shown.
        if (MySharedPreferences.isCompleteGuideFirstIn() && isCreateNew()) {
            MySharedPreferences.closeCompleteRecord();
            Observable.fromCallable(() -> MedicalRecordDao.getInstance()
                    .getCount(UserSystemUtil.getCurrentUserId()))
                    .compose(RxUtils.applySchedulers())
                    .subscribe(integer -> {
                        // Example: a logged-in user with 1 record sees the guide and with 2 does
                        // not; a user who is not logged in sees it with up to 2 records.
                        if (integer <= (UserSystemUtil.hasUserLogin() ? 1 : 2)) {
                            view.addGuideView();
                        }
                    });
        }
    }

    // 将随访聊天中的图片保存到所选病程
    public void onSaveFollowupImageToNote(int position) {
        // Position 0 is the header row; position n maps to modelList index n - 1.
        if (position == 0) {
            return;
        }
        ProgressDialogWrapper.showLoading(context);
        // eventUid and pathList are read on the calling thread; only the copying and inserts run
        // inside the Observable.
        String eventUid = modelList.get(position - 1)
                .getNote()
                .getUid();
        ArrayList<String> pathList = intent.getExtras()
                .getStringArrayList("KEY_FOLLOWUP_CHAT_IMAGES");
        Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            // Each image is copied into the app's folder first, and the copy's path is what gets
            // stored as the attachment.
            for (String originalPath : pathList) {
                String path = FileUtils.copyFileToDossierFolder(originalPath);
                saveMedicalRecordAffix(path, medicalRecordUid, eventUid);
            }
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers())
                .subscribe(o -> {
                    // Success and failure both open the note editor and finish this screen; a
                    // failure only adds a toast.
                    ProgressDialogWrapper.dismissLoading();
                    jumpToEditNoteActivity(context, eventUid, medicalRecordUid);
                    context.finish();
                }, throwable -> {
                    throwable.printStackTrace();
                    ProgressDialogWrapper.dismissLoading();
                    view.showToast("图片保存失败");
                    jumpToEditNoteActivity(context, eventUid, medicalRecordUid);
                    context.finish();
                });
    }

    /**
     * Opens the note editor on an existing note, flagged so it knows the content came from a
     * follow-up save.
     */
    private void jumpToEditNoteActivity(Context context,
            String eventUid,
            String medicalRecordUid) {
        Intent intent = new Intent();
        intent.setClass(context, EditNoteActivity.class);
        intent.putExtra("uid", medicalRecordUid);
        intent.putExtra("event_uid", eventUid);
        intent.putExtra("isFollowupSaveContent", true);
        context.startActivity(intent);
    }

    /**
     * Each image gets a fresh UUID that links the attachment row to the note row; the version
     * update then goes through a new DetailDataSource, not the injected one.
     */
    public void saveMedicalRecordAffix(String imageUrl,
            String medicalRecordUid,
            String eventUid) {
        String fileUid = SystemUtils.generateUUID();

        // The attachment row is inserted before the link row that refers to its uid.
        insertMedicalRecordAffixDao(fileUid, imageUrl, medicalRecordUid);
        insertEventAttachRDao(eventUid, fileUid, medicalRecordUid);
        new DetailDataSource().updateVersionByStatus(medicalRecordUid)
                .subscribe();
    }

    private void insertMedicalRecordAffixDao(String fileUid,
            String imageUrl,
            String medicalRecordUid) {
        // New attachments start with upload status "0" and status "1", so they are treated as not
        // yet uploaded.
        MedicalRecord_Affix modifyRecord = new MedicalRecord_Affix();
        modifyRecord.setTimetag("");
        modifyRecord.setAttachtype("");
        modifyRecord.setAttachtag("");
        modifyRecord.setFiledescription("");
        // The size is stored as a string by concatenating the file size with an empty string.
        modifyRecord.setFilesize(FileUtils.getFileSize(imageUrl) + "");
        // The stored path is the server-style name from localToServerRename, not the local copy
        // path.
        modifyRecord.setFilepath(ImageUtil.localToServerRename(imageUrl));
        modifyRecord.setFiletype("image");
        modifyRecord.setTimelength("");
        modifyRecord.setCreatetime(TimeUtil.gettimeYMDkkms());
        modifyRecord.setUpdatetime(TimeUtil.gettimeYMDkkms());
        modifyRecord.setUploadstatus("0");
        modifyRecord.setOcrType(0);
        modifyRecord.setStatus("1");
        modifyRecord.setMedicalrecorduid(medicalRecordUid);
        modifyRecord.setUid(fileUid);
        // The owner is taken from the record's stored user id, not from the current user.
        modifyRecord.setUserid(MedicalRecordDao.getInstance()
                .findUserId(medicalRecordUid));
        modifyRecord.setAttachmentuploadstatus("0");
        modifyRecord.setUploadstatus("0");
        // Marks the row as changed before the insert.
        modifyRecord.setChanged();
        MedicalRecord_AffixDao.getInstance()
                .insertMedicalRecord_Affix(modifyRecord);
    }

    private void insertEventAttachRDao(String eventUid,
            String fileUid,
            String medicalRecordUid) {
        // Link row tying the attachment uid to the note (event) uid within the record; setChanged
        // marks it before the insert.
        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(medicalRecordUid);
        eventAttachR.setEventuid(eventUid);
        eventAttachR.setAttachuid(fileUid);
        eventAttachR.setChanged();
        EventAttachRDao.getInstance()
                .insertEventAttachR(eventAttachR);
    }
}
