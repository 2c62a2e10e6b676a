/*
 * Shows one follow-up patient's details: a list of contacts framed by a header with scale counts
 * and a footer with chat status, linked record, linked solution and blood sugar entries. After the
 * views are built, the patient from the intent drives loadPatientDetails. It reads cached details
 * and the family list from FollowupDao off the main thread, redraws, and when the network is up
 * fetches fresh details and blood glucose over HTTP. Fresh details pass through httpResultHandle,
 * which redraws and writes the cache back. The activity fields patientDetails, medicalRecordUID,
 * solutionInfo and linkMedicalFlag are shared with the inner footer view, which reads them
 * whenever initViewValues runs.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.customview.ProgressView;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.FollowupPatientDetails;
import com.drarorel.dossier.followup.domain.FollowupPatientScaleRecyclingInfo;
import com.drarorel.dossier.followup.domain.PatientBloodGlucoseResult;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 患者详情页面
 */
public class FollowupPatientActivity extends BaseActivity {

    /**
     * Key for the solution UID read from the result intent of
     * REQUEST_CODE_FOLLOWUP_SOLUTION_SCHEDULE.
     */
    public static final String SOLUTION_ID = "SOLUTION_ID";
    /**
     * Boolean extra; when true, initViewValues hides the chat status text and shows the
     * new-message icon.
     */
    public static final String NEED_SHOW_RED_DOT = "NEED_SHOW_RED_DOT";

    private static final String KEY_PATIENT = "PATIENT";
    /**
     * go never puts this extra, so an activity started through go begins with patientDetails null
     * until a load assigns it.
     */
    private static final String KEY_PATIENT_DETAILS = "PATIENT_DETAILS";
    /**
     * A result for this code only triggers a reload of the details.
     */
    private static final int REQUEST_CODE_DOSSIER = 1;

    /**
     * Equal to the literal 100 the footer passes to LinkRecordActivity.go.
     */
    public static final int REQUEST_CODE_LINK_RECORD = 100;
    public static final int REQUEST_CODE_FOLLOWUP_PATIENT_SET = 101;
    public static final int REQUEST_CODE_FOLLOWUP_SOLUTION_SCHEDULE = 102;
    public static final int REQUEST_CODE_FOLLOWUP_CHAT = 103;
    /**
     * Handled in its own if after the else-if chain; the codes all differ, so at most one branch
     * runs per result.
     */
    public static final int REQUEST_CODE_LINK_SOLUTION = 200;

    private ListView patientContactList;
    private ProgressView progressBar;
    private PatientDetailsHeaderView headerView;
    private PatientDetailsFooterView footerView;
    private FollowupPatientContactsAdapter contactsAdapter;
    /**
     * Starts empty and is handed to the adapter; later loads assign a new list rather than filling
     * this one.
     */
    private List<PatientContact> patientContacts = new ArrayList<PatientContact>();
    private FollowupPatient patient;
    private boolean needShowRedDot;
    /**
     * Null until a load completes or an intent carries it; the footer's initViewValues checks for
     * that.
     */
    private FollowupPatientDetails patientDetails;
    private FollowupDao followupDao;
    private LinearLayout goBack;
    private TextView patientFollowupSet;
    /**
     * Assigned by the footer view's initFooterView, not by initView, so onActivityResult can write
     * to it directly.
     */
    private TextView relevanceRecordStatus;
    private TextView relevanceSolutionStatus;
    /**
     * First taken from the patient in initData, then overwritten from each loaded details object.
     */
    private String medicalRecordUID;
    private Activity activity;
    private SolutionInfo solutionInfo;
    /**
     * While true, the footer keeps the name set from a link-record result instead of looking the
     * record up; opening the link screen resets it to false.
     */
    private boolean linkMedicalFlag;

    /**
     * 页面跳转
     *
     * @param context         上下文信息
     * @param patient         患者信息
     * @param needShowRedDot  是否需要显示红点
     */
    public static void go(Context context, FollowupPatient patient, boolean needShowRedDot) {

        Intent intent = new Intent(context, FollowupPatientActivity.class);
        intent.putExtra(KEY_PATIENT, patient);
        intent.putExtra(NEED_SHOW_RED_DOT, needShowRedDot);
        // Passes the simple class name of the calling context as the source page.
        intent.putExtra("source_page", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData, because setPatientContactsListAdapter sets the
        // adapter on the ListView found in initView; initListener needs goBack and
        // patientFollowupSet from initView too.
        setContentView(R.layout.followup_patient_view);
        activity = this;
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner on pause so it is not left showing over the screen.
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; a cancelled screen leaves the state unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (requestCode == REQUEST_CODE_DOSSIER) {
            loadPatientDetails();
        } else if (requestCode == REQUEST_CODE_FOLLOWUP_PATIENT_SET) {
            loadPatientDetails();
        } else if (requestCode == REQUEST_CODE_FOLLOWUP_CHAT) {
            loadPatientDetails();
        } else if (requestCode == REQUEST_CODE_FOLLOWUP_SOLUTION_SCHEDULE) {
            // Updates the solution UID in place without a reload; patientDetails must already be
            // loaded here.
            String solutionUid = data.getStringExtra(FollowupPatientActivity.SOLUTION_ID);
            // This local shadows the solutionInfo field, so only patientDetails is changed by this
            // branch.
            SolutionInfo solutionInfo = patientDetails.getSolutionInfo();
            if (solutionInfo == null) {
                solutionInfo = new SolutionInfo();
            }
            solutionInfo.setSolutionUID(solutionUid);
            patientDetails.setSolutionInfo(solutionInfo);
            footerView.initViewValues();
        } else if (REQUEST_CODE_LINK_RECORD == requestCode) {
            // Takes the linked patient from the result and sets the flag, so the reload's footer
            // refresh keeps this name instead of looking the record up again.
            patient = data.getParcelableExtra("patient");
            String patientName = patient.getPatientName();
            relevanceRecordStatus.setText(patientName);
            linkMedicalFlag = true;
            loadPatientDetails();
        }

        if (REQUEST_CODE_LINK_SOLUTION == requestCode) {
            // Replaces the solutionInfo field with the picked solution and shows its name before
            // the reload runs.
            solutionInfo = data.getParcelableExtra("solutionInfo");
            relevanceSolutionStatus.setText(solutionInfo.getSolutionName());
            loadPatientDetails();
        }
    }

    private void initData() {
        // Must come first: every later step reads patient.
        readIntentExtra();
        followupDao = FollowupDao.getInstance();
        setPatientContactsListAdapter();
        // Starts asynchronously, so the UID and title set below are first values that the load may
        // later replace.
        loadPatientDetails();
        medicalRecordUID = patient.getMedicalRecordUID();
        setTextViewText(R.id.back_title_title, patient.getPatientName());
    }

    private void readIntentExtra() {
        patient = getIntent().getParcelableExtra(KEY_PATIENT);
        needShowRedDot = getIntent().getBooleanExtra(NEED_SHOW_RED_DOT, false);
        patientDetails = getIntent().getParcelableExtra(KEY_PATIENT_DETAILS);
    }

    /**
     * When logged out, getPatientDetailsTask shows demo details and no cache is read. Otherwise
     * the cached details and family list are read inside an Observable, scheduled through
     * RxUtils.applySchedulers, and the views are redrawn when the single null item arrives.
     */
    private void loadPatientDetails() {

        if (!UserSystemUtil.hasUserLogin()) {
            getPatientDetailsTask();
            return;
        }

        Observable observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object sub) {
                Subscriber subscriber = (Subscriber) sub;
                patientDetails = followupDao.loadPatientDetails(patient.getId());
                patientContacts = followupDao.loadFamilyList(patient.getId());
                medicalRecordUID = patientDetails.getMedicalRecordUID();
                solutionInfo = patientDetails.getSolutionInfo();
                // Emits nothing if the subscription was already cancelled.
                if (!subscriber.isUnsubscribed()) {
                    // The null item only signals that the fields above are filled in.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        });
        addSubscription(observable.compose(RxUtils.<Object>applySchedulers())
            .subscribe(new Action1() {
                @Override
                public void call(Object result) {
                    refreshViews();
                    refreshPatientContactList(patientContacts);
                    // With the network up, the server copy replaces the cached one through
                    // getPatientDetailsTask; offline, only a toast shows and the cached data stays
                    // on screen.
                    if (NetworkUtils.isNetworkConnected()) {
                        getPatientDetailsTask();
                        getPatientBloodGlucoseValueTask(patient.getId());
                    } else {
                        ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                    }
                }
            }));
    }

    private void refreshPatientContactList(
        List<PatientContact> patientContacts) {
        // The adapter replaces its list reference with this one and redraws.
        this.contactsAdapter.refreshPatientContactList(patientContacts);
    }

    private void setPatientContactsListAdapter() {
        // The adapter keeps the list passed at this moment; later refreshes hand it new lists.
        contactsAdapter = new FollowupPatientContactsAdapter(patientContacts, patient);
        patientContactList.setAdapter(contactsAdapter);
    }

    private void initTitleBar() {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        patientFollowupSet = (TextView) findViewById(R.id.back_title_right_text);
        patientFollowupSet.setText(R.string.setting_title);
    }

    private void initView() {
        initTitleBar();
        patientContactList = (ListView) findViewById(R.id.followup_patient_contact_list);

        // The footer is added once here; the header is added and re-added by refreshViews.
        footerView = new PatientDetailsFooterView(this);
        patientContactList.addFooterView(footerView);
        headerView = new PatientDetailsHeaderView(this);
        progressBar = (ProgressView) findViewById(R.id.progressbar);
    }

    private void initListener() {
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        patientFollowupSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen only once details are loaded; otherwise the click
                // reruns initData, which starts a new load.
                if (patient != null && patientDetails != null) {
                    FollowupPatientSetActivity.go(FollowupPatientActivity.this, patient,
                              patientDetails.getMedicalRecordUID(),
                              patientDetails.getSolutionInfo());
                } else {
                    initData();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void updateCache(List<PatientContact> patientContacts, String patientId) {
        // Clears the cached list before inserting, so the cache holds exactly the server's
        // contacts without duplicates.
        followupDao.clearFamilyList(patientId);
        followupDao.insertFamilyList(patientContacts, patientId);
        followupDao.updatePatientDetails(patientDetails, patientId);
    }

    private void refreshViews() {
        // Removes the header before adding it again, so repeated refreshes show it only once.
        if (patientContactList.getHeaderViewsCount() > 0) {
            patientContactList.removeHeaderView(headerView);
        }
        // needShowRecyclingView guarantees the info is non-null whenever the header is told to
        // show it.
        headerView.initValues(patientDetails.getPatientScaleRecyclingInfo(),
                  needShowRecyclingView(patientDetails));
        patientContactList.addHeaderView(headerView);
        footerView.initViewValues();
        setTextViewText(R.id.back_title_title, getTitleName());
    }

    /**
     * Uses the first contact's name when it is not blank, else the patient's name; with contacts
     * empty, or a first contact named "  ", the title is the patient's name.
     */
    private String getTitleName() {
        if (patientDetails.getContacts().isEmpty()) {
            return patient.getPatientName();
        }
        PatientContact myContact = patientDetails.getContacts().get(0);
        String myTitleName = myContact.getPatientName();
        if (StringUtils.isBlank(myTitleName)) {
            myTitleName = patient.getPatientName();
        }
        return myTitleName;
    }

    /**
     * Shows the recycling area when either count is non-zero; should 3 and real 0 shows it, should
     * 0 and real 0 hides it.
     */
    private boolean needShowRecyclingView(FollowupPatientDetails patientDetails) {
        return patientDetails.getPatientScaleRecyclingInfo() != null && (patientDetails
                  .getPatientScaleRecyclingInfo().getShouldNumber() != 0
                  || patientDetails.getPatientScaleRecyclingInfo().getRealNumber() != 0);
    }

    private void getPatientBloodGlucoseValueTask(String patientId) {

        addSubscription(MedChartHttpClient.getServiceInstance()
                                .getBloodGlucoseValue(patientId)
                                .subscribeOn(Schedulers.io())
                                .lift(new MedChartHttpResponseOperator<PatientBloodGlucoseResult>())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // Only a non-blank link updates the footer; otherwise the link
                                    // stays "" and a tap opens the native blood glucose screen.
                                    if (StringUtils.isNotBlank(result.getLink())) {
                                        footerView.initBloodSugarValues(result);
                                    }
                                }, new MedChartDefaultErrorHandler()));
    }

    private void getPatientDetailsTask() {
        // Logged out, the demo details go through the same handling as a server reply.
        if (!UserSystemUtil.hasUserLogin()) {
            httpResultHandle(FollowupPatientDetails.forDemo());
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.start();

        addSubscription(MedChartHttpClient.getServiceInstance()
                                .getPatientDetail(patient.getId())
                                .subscribeOn(Schedulers.io())
                                .lift(new MedChartHttpResponseOperator<FollowupPatientDetails>())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // The spinner is finished and hidden before handling, so it is
                                    // gone even if the reply has no contacts.
                                    progressBar.finish();
                                    progressBar.setVisibility(View.GONE);
                                    httpResultHandle(result);
                                }, new MedChartDefaultErrorHandler(() -> {
                                    // On failure, falls back to the cached details and refreshes
                                    // only the contact list; the header and footer are not
                                    // redrawn.
                                    progressBar.setVisibility(View.GONE);
                                    patientDetails = followupDao.loadPatientDetails(patient.getId());
                                    refreshPatientContactList(patientDetails.getContacts());
                                })));
    }

    private void httpResultHandle(FollowupPatientDetails result) {
        // The fields are updated before the empty check, so they change even when the screen and
        // cache do not.
        patientDetails = result;
        medicalRecordUID = patientDetails.getMedicalRecordUID();
        solutionInfo = patientDetails.getSolutionInfo();
        List<PatientContact> patientContacts = patientDetails.getContacts();
        // With no contacts, the method returns before redrawing and before updating the cache.
        if (patientContacts.isEmpty()) {
            return;
        }
        // The first contact is taken as the patient: its name becomes the patient's name and its
        // own name field.
        PatientContact contactMe = patientContacts.get(0);
        if (contactMe != null) {
            patient.setPatientName(contactMe.getPatientName());
            contactMe.setName(contactMe.getPatientName());
        }
        // Redraws first, then writes the cache, then shows the new contact list.
        refreshViews();
        updateCache(patientContacts, patient.getId());
        refreshPatientContactList(patientContacts);
    }

    /**
     * Shows expected and actual receive counts; a tap opens the fill chart list for the patient
     * and the medical record UID from getMedicalRecordUid.
     */
    private class PatientDetailsHeaderView extends LinearLayout {

        LinearLayout recyclingArea;
        LinearLayout inspectChartDetail;
        TextView shouldReceiveCount;
        TextView realReceiveCount;

        public PatientDetailsHeaderView(Context context) {
            super(context);
            initHeaderView();
            initHeaderListener();
        }

        private void initHeaderListener() {
            inspectChartDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowupPatientFillChartListActivity
                              .go(getContext(), patient.getId(), getMedicalRecordUid());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
        }

        private void initHeaderView() {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            // Inflates with this view as parent, so the layout is attached inside the header.
            View view = inflator.inflate(R.layout.followup_patient_view_header, this);

            shouldReceiveCount = (TextView) view.findViewById(R.id.should_receive_count);
            realReceiveCount = (TextView) view.findViewById(R.id.real_receive_count);
            recyclingArea = (LinearLayout) view.findViewById(R.id.patient_recycling_area);
            inspectChartDetail = (LinearLayout) view.findViewById(R.id.inspect_chart_detail);
        }

        public void initValues(FollowupPatientScaleRecyclingInfo info, boolean needShow) {
            // When hidden, the counts are left as they were.
            if (!needShow) {
                recyclingArea.setVisibility(View.GONE);
                inspectChartDetail.setVisibility(View.GONE);
                return;
            }
            recyclingArea.setVisibility(View.VISIBLE);
            inspectChartDetail.setVisibility(View.VISIBLE);
            shouldReceiveCount.setText(String.valueOf(info.getShouldNumber()));
            realReceiveCount.setText(String.valueOf(info.getRealNumber()));
        }
    }

    /**
     * Shows chat status, linked record, linked solution and blood sugar, and opens the matching
     * screen on each tap; it reads and writes the activity's fields.
     */
    private class PatientDetailsFooterView extends LinearLayout {
        /**
         * 患者未注册
         */
        public static final String PATIENT_UNREGISTER = "0";
        private RelativeLayout relevanceRecord;
        private RelativeLayout relevanceSolution;
        private RelativeLayout viewSolutionProgressArea;
        private ImageView patientChatNewMsgIcon;
        private TextView patientChatTitle;
        private TextView patientStatus;
        private RelativeLayout bloodSugar;
        private TextView bloodSugarValue;
        /**
         * Empty means no blood glucose link yet; the blood sugar click checks for exactly "".
         */
        private String patientBloodSugarLink = "";

        public PatientDetailsFooterView(Context context) {
            super(context);
            initFooterView();
            initFooterListener();
        }

        public void initBloodSugarValues(PatientBloodGlucoseResult result) {
            patientBloodSugarLink = result.getLink();
            long timeStamp = result.getTimeStamp();
            bloodSugarValue.setText(getPatientBloodGlucoseTime(timeStamp));
        }

        private String getPatientBloodGlucoseTime(long timeStamp) {
            // A zero timestamp leaves the text empty instead of formatting time zero.
            if (timeStamp == 0) {
                return "";
            }
            return TimeUtil.timeFormat(timeStamp);
        }

        /**
         * 初始化展示信息
         */
        public void initViewValues() {
            // Nothing is shown until details exist.
            if (patientDetails == null) {
                return;
            }
            // Type 1 marks an unregistered patient and hides the message icon; type 2 changes the
            // chat title and hides the status; views are never reset, so other values keep what
            // earlier calls set.
            switch (patientDetails.getRegisterType()) {
                case 1:
                    if (PATIENT_UNREGISTER.equals(patient.getValidateStatus())) {
                        patientStatus.setText(R.string.patient_not_register);
                        patientChatNewMsgIcon.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    patientChatTitle.setText(R.string.send_msg_to_patients);
                    patientStatus.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Applied after the switch, so the red dot overrides the status set above.
            if (needShowRedDot) {
                patientStatus.setVisibility(View.GONE);
                patientChatNewMsgIcon.setVisibility(View.VISIBLE);
            }

            showPatientNameWithLinkRecord();
            showNameWithLinkSolution();
        }

        /**
         * add the pre-defined listeners
         */
        private void initFooterListener() {
            viewSolutionProgressArea.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes "" when there is no solution or its UID is empty.
                    String solutionId =
                              patientDetails.getSolutionInfo() == null || TextUtils
                                        .isEmpty(patientDetails.getSolutionInfo().getSolutionUID())
                                        ? ""
                                        : patientDetails.getSolutionInfo().getSolutionUID();
                    FollowupSolutionScheduleListActivity
                              .go(FollowupPatientActivity.this, patient.getId(), solutionId,
                                        FollowupPatientActivity.class.getSimpleName());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });

            relevanceRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UserSystemUtil.hasUserLogin()) {
                        linkMedicalFlag = false;
                        // Resets the flag so record lookups resume until a link result sets it
                        // again.
                        LinkRecordActivity.go(FollowupPatientActivity.this, patient, 100);
                        MedChartDataAnalyzerHelper.trackLinkRecordPageView("患者详情页");
                    } else {
                        UserSystemUtil.showLoginDialog(activity);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });

            relevanceSolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSystemUtil.hasUserLogin()) {
                        // The pick comes back through REQUEST_CODE_LINK_SOLUTION.
                        FollowupSolutionListActivity
                                .go(FollowupPatientActivity.this, patient.getId(), solutionInfo,
                                        FollowupChatActivity.ACTIVITY_NAME,
                                        REQUEST_CODE_LINK_SOLUTION);
                        MedChartDataAnalyzer.trackPageView("随访方案页", "患者详情页");
                    } else {
                        UserSystemUtil.showLoginDialog(activity);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            bloodSugar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no link, the native blood glucose screen opens; with a link, it loads
                    // in a web view without the session key, share, menu or close buttons.
                    if ("".equals(patientBloodSugarLink)) {
                        FollowupBloodGlucoseActivity
                                  .go(activity, activity.getClass().getSimpleName());
                    } else {
                        XSLWebViewActivity.WebViewOptions options =
                                  new XSLWebViewActivity.Builder()
                                            .setURL(patientBloodSugarLink)
                                            .setTitle(getString(R.string.blood_sugar))
                                            .shouldAddSessionKey(false)
                                            .shouldShowShareButton(false)
                                            .shouldShowMenu(false)
                                            .shouldShowCloseButton(false)
                                            .shouldShowProgressBar(true)
                                            .build();
                        XSLWebViewActivity.go(FollowupPatientActivity.this,
                                          BannerContentActivity.class, options);
                    }
                    trackBloodSugarPageView();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
        }

        private void initFooterView() {
            LayoutInflater inflator = LayoutInflater.from(getContext());
            View inflaterView = inflator.inflate(R.layout.followup_patient_view_footer, this);
            viewSolutionProgressArea = (RelativeLayout) inflaterView
                      .findViewById(R.id.followup_patient_view_solution_progress);

            // Searches this view, which holds the layout inflated just above.
            patientChatTitle = (TextView) findViewById(R.id.followup_patient_chat_text);
            patientStatus = (TextView) findViewById(R.id.followup_patient_chat_status);
            patientChatNewMsgIcon =
                      (ImageView) findViewById(R.id.followup_patient_chat_new_message_icon);
            relevanceRecord = (RelativeLayout) findViewById(R.id.followup_patient_view_select_record);
            relevanceSolution = (RelativeLayout) findViewById(R.id.followup_patient_view_select_solution);

            // These assign activity fields, not footer fields.
            relevanceRecordStatus = (TextView) findViewById(
                      R.id.followup_patient_view_select_record_status);
            relevanceSolutionStatus = (TextView) findViewById(
                      R.id.followup_patient_view_select_solution_status);

            bloodSugar = (RelativeLayout) findViewById(R.id.followup_patient_view_blood_sugar);
            bloodSugarValue = (TextView) findViewById(R.id.followup_patient_view_blood_sugar_status);

        }

        private void showPatientNameWithLinkRecord() {
            // Keeps the name set by the link-record result.
            if (linkMedicalFlag) {
                return;
            }

            if (StringUtils.isBlank(medicalRecordUID)) {
                relevanceRecordStatus.setText(getResources().getString(R.string.no_choice));
                return;
            }

            MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();
            MedicalRecord mMedicalRecord = medicalRecordDao.findMedicalRecord(medicalRecordUID);
            // A record missing from the local store, or one with status "0", shows as not chosen.
            if (mMedicalRecord == null || "0".equals(mMedicalRecord.getStatus())) {
                relevanceRecordStatus.setText(getResources().getString(R.string.no_choice));
            } else {
                relevanceRecordStatus.setText(
                          StringUtils.nullSafeTrim(mMedicalRecord.getPatientName()));
            }
        }

        private void showNameWithLinkSolution() {
            // With no solution, the progress entry is hidden and the status text is left as it
            // was.
            if (solutionInfo == null) {
                viewSolutionProgressArea.setVisibility(View.GONE);
                return;
            }

            String solutionName = solutionInfo.getSolutionName();
            // A blank name is looked up from the local solution by UID, and the first match is
            // used.
            if (StringUtils.isBlank(solutionName)) {
                FollowupDao followupDao = FollowupDao.getInstance();
                List<FollowupSolution> followupSolution = followupDao
                          .getFollowupSolutionById(solutionInfo.getSolutionUID());
                // No local match returns early, leaving the earlier text and visibility.
                if (followupSolution.size() == 0) {
                    return;
                }
                solutionName = followupSolution.get(0).getName();
            }

            // A blank name leaves the progress entry's visibility unchanged.
            if (StringUtils.isNotBlank(solutionName)) {
                viewSolutionProgressArea.setVisibility(View.VISIBLE);
            }
            relevanceSolutionStatus.setText(StringUtils.nullSafeTrim(solutionName));
        }
    }

    private void trackBloodSugarPageView() {

        HashMap<String, Object> properties = new HashMap<String, Object>();
        //item_nid 埋点
        properties.put("item_nid", patient.getId());
        properties.put("page", "血糖页");
        MedChartDataAnalyzer.trackPageView(properties);
    }

    /**
     * Returns the record UID only when it is not blank and a stored record exists that is not
     * deleted; otherwise returns "".
     */
    private String getMedicalRecordUid() {

        String medicalRecordUid = "";

        if (!StringUtils.isNotBlank(medicalRecordUID)) {
            return medicalRecordUid;
        }

        MedicalRecordDao medicalRecordDao = MedicalRecordDao.getInstance();

        MedicalRecord medicalRecord = medicalRecordDao.findMedicalRecord(medicalRecordUID);

        if (medicalRecord == null || medicalRecord.isDeleted()) {
            return medicalRecordUid;
        }

        return medicalRecordUID;
    }
}
