/*
 * Drives a screen for choosing which parts of one medical record to share. It reads the record uid
 * and other extras from the launching Intent, then loads the record head (record, template values,
 * diagnoses) and the note list through the DataSource on RxJava schedulers and pushes the results
 * to a body view and a head view. Checkbox state is split between the head view and the
 * PatientNoteModel list, while the flags isPrivate, isBasicInformation and diagnosis come from the
 * setters and are cleared when their section has no data. goShare turns the checked note uids and
 * these flags into a JSON string for the view. init must run before any loader, since each load
 * keys off medicalRecordUid.
 */
package com.welveza.medchart.detail.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.utils.StringUtil;
import com.welveza.medchart.detail.component.DropDownMenu;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class MedicalRecordDetailSharePresenter {

    public static final String EXTRA_KEY_CREATE_ACTION = "create_action";
    public static final String CREATE_REMIND = "createRemind";

    public static final String PATIENT_NAME = "patientName";
    private static final int NOTE_IS_EMPTY = 0;
    private static final int NOTE_IS_NOT_EMPTY = 1;
    /**
     * Set from the Intent's "uid" extra in init; every DataSource load and the share JSON use it,
     * so it is null until init has run.
     */
    private String medicalRecordUid;
    /**
     * Assigned inside the combineLatest combiner of showHeadDetails, so it stays null until the
     * head has loaded once; isSelectAll checks for null before using it.
     */
    private MedicalRecord medicalRecord;

    private boolean isViewMode;
    private String[] tagUIDArray;
    private String action;
    ImageView guideView;
    /**
     * Notes on screen with their checked state; showNoteList replaces its contents in place and
     * carries each note's checked flag over by uid.
     */
    private ArrayList<PatientNoteModel> modelList;
    /**
     * Subset of modelList rebuilt by refreshTailModelList after each successful note load.
     */
    private ArrayList<PatientNoteModel> tailModelList;
    private DropDownMenu dropdownMenu;
    private boolean folded;
    private Intent intent;
    private Activity context;
    /**
     * Diagnoses joined by commas without a leading comma; assigned only when diagnoses exist,
     * otherwise it keeps its previous value.
     */
    private String diagnoseString;
    private boolean hasEdit;
    private MedicalRecordDetailShareContract.BodyView view;
    private MedicalRecordDetailShareContract.HeadView headView;
    private String sdSourcePage;
    private MedicalRecordDetailShareContract.DataSource dataSource;
    /**
     * Holds every Rx subscription started here so stop can cancel them together; once
     * unsubscribed, a CompositeSubscription unsubscribes anything added later right away.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * True only after the head loaded at least one diagnosis; isSelectAll uses it to decide
     * whether to touch the diagnosis checkbox.
     */
    private boolean isDiagnosisShow = false;
    /**
     * True only when the basic information section is shown; isSelectAll checks it before toggling
     * that checkbox.
     */
    private boolean isBasicInformationShow = false;
    /**
     * Share flags written into the JSON; the head loaders force isPrivate, isBasicInformation and
     * diagnosis to false when the matching section has no data.
     */
    private boolean isPrivate;
    private boolean isBasicInformation;
    private boolean diagnosis;

    /**
     * Only stores collaborators and sets defaults; nothing is loaded until init and the refresh
     * methods run. timelineUID is created here so goShare can add to it.
     */
    public MedicalRecordDetailSharePresenter(Activity context, MedicalRecordDetailShareContract.BodyView view, MedicalRecordDetailShareContract.HeadView headView, Intent intent, MedicalRecordDetailShareContract.DataSource dataSource) {
        modelList = new ArrayList<>();
        compositeSubscription = new CompositeSubscription();
        tailModelList = new ArrayList<>();
        diagnoseString = "";
        action = "";
        sdSourcePage = "";
        timelineUID = new ArrayList<>();
        folded = true;
        this.context = context;
        this.view = view;
        this.headView = headView;
        this.intent = intent;
        this.dataSource = dataSource;
    }

    public void start() {
        init();
    }

    /**
     * All four conditions must hold: not in view mode, the "StartFollowup" guide not yet marked
     * done, more than five records for the current user, and zero follow-up patients. For example,
     * six records and no follow-up patients pass the count checks.
     */
    private boolean shouldShowGuide() {
        return !isViewMode
                && UserGuidanceHelper.neverByUser("StartFollowup")
                && MedicalRecordDao.getInstance().getCount(
                UserSystemUtil.getCurrentUserId()) > 5
                && FollowupDao.getInstance().getPatientsCount() == 0;
    }

    /**
     * Each resume logs a page view, asks the body view to refresh the head, and reloads the note
     * list.
     */
    public void onViewResume() {
        trackPageView();
        refreshHead();
        refreshBody();
    }

    /**
     * Reads the launch extras; medicalRecordUid must be set here before showHeadDetails or
     * showNoteList query the DataSource.
     */
    public void init() {
        action = intent.getStringExtra("action");
        intent.getStringExtra(EXTRA_KEY_CREATE_ACTION);
        tagUIDArray = intent.getStringArrayExtra("setDefaultTag");
        medicalRecordUid = intent.getStringExtra("uid");
        sdSourcePage = intent.getStringExtra("SensorsDataSourcePage");
    }

    /**
     * This setter and the two below feed the flags read by checkShare and getJsonResult.
     */
    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public void setBasicInformation(boolean basicInformation) {
        isBasicInformation = basicInformation;
    }

    public void setDiagnosis(boolean diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Cancels pending loads so no callback reaches the views later; the composite stays
     * unsubscribed, so loads started after this are cancelled at once.
     */
    public void stop() {
        compositeSubscription.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows loading and clears the list on screen first, then loads the notes for this record; the
     * boolean argument is passed to the DataSource unchanged.
     */
    private void showNoteList() {
        view.showLoading();

        view.refreshBodyView(new ArrayList<PatientNoteModel>());
        compositeSubscription.add(dataSource.getCaseModelList(medicalRecordUid,true)
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<ArrayList<PatientNoteModel>>() {
                    @Override
                    public void call(ArrayList<PatientNoteModel> list) {
                        view.hideLoading();

                        // Carries checked state across reloads: for each old note, the new note
                        // with the same uid takes its flag. With 3 old and 5 new notes this is at
                        // most 15 uid comparisons; new notes without a match keep the flag the
                        // DataSource gave them.
                        for (PatientNoteModel patientNoteModel : modelList) {
                            for (PatientNoteModel patientNoteModel2 : list) {
                                if (patientNoteModel.getNote().getUid().equals(patientNoteModel2.getNote().getUid())) {
                                    patientNoteModel2.setCheck(patientNoteModel.isCheck());
                                    break;
                                }
                            }
                        }
                        // Contents are replaced rather than the reference, because the other
                        // methods iterate this same list.
                        modelList.clear();
                        modelList.addAll(list);
                        handleNoteTitle();
                        view.refreshBodyView(modelList);
                        // The tail list and the select-all state derive from modelList, so they
                        // must run after it has been replaced.
                        refreshTailModelList();
                        checkAllClick();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the previous notes are shown again, so earlier selections are
                        // kept.
                        view.hideLoading();
                        view.refreshBodyView(modelList);
                        view.showToast(XSLApplicationLike.getInstance().getString(R.string.load_detail_failed));
                    }
                }));


    }

    private void refreshTailModelList() {
        tailModelList.clear();
        for (PatientNoteModel patientNoteModel : modelList) {
            // A null item order also matches, since TextUtils.isEmpty treats null as empty; "0" is
            // compared with equals so a null value cannot throw here.
            if ("0".equals(patientNoteModel.getNote().getItemnumorder()) || TextUtils.isEmpty(patientNoteModel.getNote().getItemnumorder())) {
                tailModelList.add(patientNoteModel);
            }
        }

    }

    private void handleNoteTitle() {
        if (!modelList.isEmpty()) {
            view.showNoteTitle();
        } else {
            view.hideNoteTitle();
        }
    }

    private void refreshBody() {
        showNoteList();
    }

    private void refreshHead() {
        view.refreshHeadView();
    }

    /**
     * Carries the result of the combineLatest combiner to the subscriber: the record plus its
     * non-blank template values split into two lists.
     */
    private static class PatientInfo {
        private MedicalRecord medicalRecord;
        ArrayList<UserTemplateFieldValue> basicInfoTemplateList;
        ArrayList<UserTemplateFieldValue> patientInfoTemplateList;



        public MedicalRecord getMedicalRecord() {
            return medicalRecord;
        }

        public void setMedicalRecord(MedicalRecord medicalRecord) {
            this.medicalRecord = medicalRecord;
        }


        ArrayList<UserTemplateFieldValue> getPatientInfoTemplateList() {
            return patientInfoTemplateList;
        }

        void setPatientInfoTemplateList(ArrayList<UserTemplateFieldValue> patientInfoTemplateList) {
            this.patientInfoTemplateList = patientInfoTemplateList;
        }

        ArrayList<UserTemplateFieldValue> getBasicInfoTemplateList() {
            return basicInfoTemplateList;
        }

        void setBasicInfoTemplateList(ArrayList<UserTemplateFieldValue> basicInfoTemplateList) {
            this.basicInfoTemplateList = basicInfoTemplateList;
        }
    }

    /**
     * Disables the right button while loading; only the success callback enables it again.
     */
    void showHeadDetails() {
        view.setRightButtonClickable(false);

        // combineLatest emits once both sources have emitted and again whenever either emits, so
        // the head is rebuilt for each new record or template list.
        compositeSubscription.add(Observable.combineLatest(
                dataSource.getMedicalRecordByUid(medicalRecordUid),
                dataSource.getUserTemplateList(UserSystemUtil.getCurrentUserId(), medicalRecordUid),
                new Func2<MedicalRecord, ArrayList<UserTemplateFieldValue>, PatientInfo>() {
                    @Override
                    public PatientInfo call(MedicalRecord medicalRecord, ArrayList<UserTemplateFieldValue> userTemplateFieldValues) {
                        PatientInfo patientInfo = new PatientInfo();
                        // Stores the record on the presenter from inside the combiner; the
                        // subscriber and the checkShow methods read this field, not patientInfo.
                        MedicalRecordDetailSharePresenter.this.medicalRecord = medicalRecord;

                        patientInfo.setMedicalRecord(medicalRecord);

                        ArrayList<UserTemplateFieldValue> keyInfoTemplateList = new ArrayList<>();
                        ArrayList<UserTemplateFieldValue> patientTemplateList = new ArrayList<>();

                        // Own records use the template values from the DataSource; records
                        // collaborated on by others ignore them and read values from
                        // UserTemplateFieldValueDao under the id returned by getUserIdForSearch.
                        if (!medicalRecord.isCollaboratedByOthers()) {
                            for (UserTemplateFieldValue value : userTemplateFieldValues) {
                                if (StringUtils.isBlank(value.getTemplateFieldValue())) {
                                    continue;
                                }
                                // Parent id 2 goes to the key-info list shown with basic
                                // information and parent id 1 to the patient-info list; blank
                                // values and other ids are dropped.
                                if (value.getTemplateFieldParentId() == 2) {
                                    keyInfoTemplateList.add(value);
                                } else if (value.getTemplateFieldParentId() == 1) {
                                    patientTemplateList.add(value);
                                }
                            }
                        } else {
                            /** 获得搜索时的userId*/
                            int userID = MedicalRecordDetailSharePresenter.this.getUserIdForSearch(medicalRecord);

                            /** 使用病历id获得数据*/
                            ArrayList<UserTemplateFieldValue> sharedTemplateValueList =
                                    UserTemplateFieldValueDao.getInstance().getTemplateValues(medicalRecordUid, userID);
                            for (int i = 0; i < sharedTemplateValueList.size(); i++) {
                                UserTemplateFieldValue sharedTemplateValue = sharedTemplateValueList.get(i);
                                if (StringUtils.isBlank(sharedTemplateValue.getTemplateFieldValue())) {
                                    continue;
                                }

                                // Same split as the branch above, written as two separate checks;
                                // a value has one parent id, so it lands in at most one list.
                                if (sharedTemplateValue.getTemplateFieldParentId() == 1) {
                                    patientTemplateList.add(sharedTemplateValue);
                                }
                                if (sharedTemplateValue.getTemplateFieldParentId() == 2) {

                                    keyInfoTemplateList.add(sharedTemplateValue);
                                }
                            }
                        }
                        patientInfo.setBasicInfoTemplateList(keyInfoTemplateList);
                        patientInfo.setPatientInfoTemplateList(patientTemplateList);

                        return patientInfo;
                    }
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(new Action1<PatientInfo>() {
                    @Override
                    public void call(PatientInfo patientInfo) {
                        view.setRightButtonClickable(true);

                        // A deleted record closes the screen before any head section is drawn.
                        if (medicalRecord.isDeleted()) {
                            //病历已被删除，提示并关闭页面
                            view.showToast(XSLApplicationLike.getInstance().getString(R.string.recordview_deleted));
                            view.finishActivity();
                            return;
                        }

                        // Patient info, identity info and diagnosis are handled in turn;
                        // showDiagnose starts its own asynchronous load, so the diagnosis section
                        // may appear after basic information.
                        checkShowPatientInfo(patientInfo);

                        checkShowProvityInfo();


                        showDiagnose();

                        String basicInformation = medicalRecord.getBasicInformation();
                        // Basic information counts as empty only when the record text is blank and
                        // no parent-id-2 values exist; then its share flag is cleared as well.
                        if (StringUtil.isBlank(basicInformation) && patientInfo.getBasicInfoTemplateList().isEmpty()) {
                            isBasicInformationShow = false;
                            isBasicInformation = false;
                            headView.showEmptyBasicInformation();
                        } else {
                            isBasicInformationShow = true;
                            headView.showBasicInformation(basicInformation, patientInfo.getBasicInfoTemplateList());
                        }

                        // Recomputes the select-all state now that the head sections are known.
                        checkAllClick();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failure only shows a toast; the right button stays disabled.
                        if (view != null) {
                            view.showToast(XSLApplicationLike.getInstance().getString(R.string.load_detail_failed));

                        }

                    }
                }));
    }

    /**
     * Returns true and shows the identity section when any of the six fields is not blank; when
     * all six are blank, clears isPrivate so the share cannot request it. Each test negates
     * isNotBlank, so the first branch means all blank.
     */
    private boolean checkShowProvityInfo() {
        String patientName = medicalRecord.getPatientName();
        String cell = medicalRecord.getCell();
        String birthday = medicalRecord.getBirthday();
        String caseCode = medicalRecord.getCaseCode();
        String otherCaseCode = medicalRecord.getOtherCaseCode();
        String idCardNumber = medicalRecord.getIDCardNumber();

        if (!StringUtil.isNotBlank(patientName) && !StringUtil.isNotBlank(cell) && !StringUtil.isNotBlank(birthday) && !StringUtil.isNotBlank(caseCode) && !StringUtil.isNotBlank(otherCaseCode) && !StringUtil.isNotBlank(idCardNumber)) {
            isPrivate = false;
            return false;
        } else {
            headView.showProvityInfo(medicalRecord);
            return true;
        }
    }

    /**
     * Shows patient info when gender, age, encounter time or the department name looked up from
     * the department id is not blank; otherwise the head view is left unchanged.
     */
    private void checkShowPatientInfo(PatientInfo patientInfo) {
        String sex = medicalRecord.getGender();
        String age = medicalRecord.getAge();
        String encounterTime = medicalRecord.getEncounterTime();
        String department = medicalRecord.getDepartment();

        if (StringUtil.isNotBlank(sex) || StringUtil.isNotBlank(age) || StringUtil.isNotBlank(encounterTime) || StringUtil.isNotBlank(MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(department))) {


            headView.showPatientInfo(medicalRecord, patientInfo.getPatientInfoTemplateList());


        }

    }



    /**
     * Runs the DataSource call inside Observable.create so it executes on the scheduler chosen by
     * applySchedulers. It caches the joined text per record through Util.PutDagnoseCache and emits
     * null when there are none, which the subscriber turns into the empty state.
     */
    private void showDiagnose() {
        compositeSubscription.add(Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                ArrayList<MedicalRecordDiagnosis> diagnose = dataSource
                        .getDiagnoseByUid(medicalRecordUid);
                if (null == diagnose || diagnose.isEmpty()) {
                    Util.PutDagnoseCache(medicalRecord.getUid(), ",诊断无");
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                } else {
                    ArrayList<String> list = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < diagnose.size(); i++) {
                        // For diagnoses A and B the builder holds ",A,B"; the cache stores that
                        // text, and diagnoseString drops the first character to give "A,B".
                        sb.append(",").append(diagnose.get(i).getDiagnose());
                        list.add(diagnose.get(i).getDiagnose());
                    }
                    Util.PutDagnoseCache(medicalRecord.getUid(), sb.toString());
                    diagnoseString = sb.toString().substring(1, sb.toString().length());
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(list);
                    }

                }
                // Exactly one value is emitted before completion, so the subscriber runs once per
                // call.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }



        }).compose(RxUtils.applySchedulers())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> list) {
                        if (list == null) {
                            diagnosis = false;
                            isDiagnosisShow = false;
                            headView.showEmptyDiagnose();
                        } else {
                            isDiagnosisShow = true;
                            headView.showDiagnose(list);
                        }
                    }
                }));

    }

    /**
     * Enables select-all when the head reports a checkable section or at least one note exists. &&
     * binds tighter than ||, so the null check guards only the size test.
     */
    public boolean checkAllClick() {
        if (headView.checkAllClick() || modelList != null && modelList.size() > 0 ) {

            view.setAllCheck(true);
            return true;
        } else {
            view.setAllCheck(false);
            return false;
        }
    }

    /**
     * Applies one checked state to every visible section: identity info only when the record is
     * loaded and has identity data, basic info and diagnosis only when shown, and every note.
     * checkShowProvityInfo also redraws the identity section as a side effect.
     */
    public void isSelectAll(boolean isCheck) {
        boolean b = medicalRecord != null && checkShowProvityInfo();
        if (b) {
            headView.setCBProvityCheck(isCheck);

        }
        if (isBasicInformationShow) {
            headView.setCBBasicInfoCheck(isCheck);

        }
        if (isDiagnosisShow) {
            headView.setCBDiagnoseCheck(isCheck);

        }
        for (PatientNoteModel patientNoteModel : modelList) {
            patientNoteModel.setCheck(isCheck);
        }
        view.refreshBodyView(modelList);
        view.checkIsAll();
    }

    /**
     * True only when the head's all-check getter is true and every note is checked; with no notes,
     * the head alone decides.
     */
    public boolean checkIsAll() {

        boolean basicSelect = headView.getCBAllCheck();


        if (!basicSelect) {
            return false;
        } else {
            for (PatientNoteModel patientNoteModel : modelList) {
                if (!patientNoteModel.isCheck()) {
                    return false;
                }
            }
            return true;
        }
    }

    // 判断是否选择病历
    private boolean checkModel() {
        // Stops at the first checked note.
        for (PatientNoteModel patientNoteModel : modelList) {
            if (patientNoteModel.isCheck()) {
                return true;
            }
        }
        return false;
    }

    public void checkAll() {
        view.checkIsAll();
    }

    /**
     * Uses the record's owner id when present, else the current user's id. convertToInt is given 0
     * as its fallback, while parseInt throws NumberFormatException for a non-numeric current user
     * id.
     */
    private int getUserIdForSearch(MedicalRecord medicalRecord) {
        int userID;
        String userIDStr = medicalRecord.getUserID();
        if (TextUtils.isEmpty(userIDStr)) {
            userID = Integer.parseInt(UserSystemUtil.getCurrentUserId());
        } else {
            userID = StringUtils.convertToInt(userIDStr, 0);
        }
        return userID;
    }

    public String getMedicalRecordUid() {
        return medicalRecordUid;
    }

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }


    /**
     * Clears the stored edit record id, then sets this record's status to "1" through the
     * DataSource.
     */
    void makeNormalStatus() {
        /** 置空id*/
        MySharedPreferences.setEditRecordId(null);
        /** 更新状态*/
        dataSource.updateMedicalRecordStatus(medicalRecordUid, "1");
    }

    /**
     * Uids of checked notes, rebuilt by goShare just before the share JSON is built.
     */
    private List<String> timelineUID;

    /**
     * Acts only while a guide image is attached: marks the "StartFollowup" guide done so
     * shouldShowGuide returns false afterwards, then removes the image and drops the reference so
     * a second call does nothing.
     */
    void hideFollowupGuide() {
        if (guideView != null) {
            UserGuidanceHelper.markAsDoneByUser("StartFollowup");
            view.getRootView().removeView(guideView);
            guideView = null;
        }
    }

    /**
     * Sharing is allowed when any head flag is set or at least one note is checked.
     */
    boolean checkShare() {
        return isPrivate || diagnosis || isBasicInformation || checkModel();
    }

    /**
     * Logs the click first, then requires login and a network connection; only then collects
     * checked note uids in modelList order and hands the record, JSON and diagnosis text to the
     * view.
     */
    void goShare() {
        trackShareClick("右下角确定按钮");
        if (!UserSystemUtil.hasUserLogin()) {
            view.showLoginDialog();
        } else {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastWrapper.showText(R.string.check_net_toast_failed);
            } else {
                if (timelineUID != null) {
                    timelineUID.clear();
                }
                for (PatientNoteModel patientNoteModel : modelList) {
                    if (patientNoteModel.isCheck()) {
                        timelineUID.add(patientNoteModel.getNote().getUid());
                    }
                }
                view.goShare(medicalRecordUid, medicalRecord, getJsonResult(), diagnoseString);

            }
        }
    }

    /**
     * For record "r1" with only private set and notes n1 and n2 checked, the result holds
     * medicalRecordUID "r1", private true, basicInformation and diagnosis false, and timelineUID
     * ["n1","n2"]. On a JSONException the keys put so far are returned.
     */
    private String getJsonResult() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("medicalRecordUID", medicalRecordUid);
            jsonObject.put("private", isPrivate);
            jsonObject.put("basicInformation", isBasicInformation);
            jsonObject.put("diagnosis", diagnosis);
            JSONArray timelineUidJsonArray = new JSONArray();
            if (timelineUID != null) {
                for (String s : timelineUID) {
                    timelineUidJsonArray.put(s);
                }
            }
            jsonObject.put("timelineUID", timelineUidJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Closes the drop-down only when one exists and is showing.
     */
    void dismissMenu() {
        if (dropdownMenu != null && dropdownMenu.isShowing()) {
            dropdownMenu.dismissMenu();
        }
    }
    /**
     * Analytics errors are caught and printed so tracking cannot break a resume; the source key is
     * added only when that launch extra is not blank.
     */
    private void trackPageView() {
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("page", "病历详情页");
            data.put("item_nid", medicalRecordUid);
            data.put("item_type", "病历");
            if (StringUtil.isNotBlank(sdSourcePage)) {
                data.put("source", sdSourcePage);
            }
            MedChartDataAnalyzer.trackPageView(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Click event carrying only the page and the description.
     */
    public void trackClick(String desc) {
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("page", "选择分享内容页");
            data.put("description", desc);
            MedChartDataAnalyzer.trackClick(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same event as trackClick plus the item type and this record's uid.
     */
    public void trackShareClick(String desc) {
        try {
            HashMap<String, Object> data = new HashMap<>();
            data.put("page", "选择分享内容页");
            data.put("description", desc);
            data.put("item_type", "病历");
            data.put("item_nid", medicalRecordUid);
            MedChartDataAnalyzer.trackClick(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
