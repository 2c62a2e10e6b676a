/*
 * Lets the doctor enter a patient's name and an 11-digit mobile number, either the patient's own
 * or a family member's, and send an SMS invitation that registers the patient for follow-up. The
 * page is opened through go with an optional MedicalRecord and a source code; initData prefills
 * fields from that record, and the name field drives a live SMS preview. On send, changed name and
 * phone are written back to the record, getData rebuilds contacts from the selected tab,
 * checkContactData validates them, and CheckStatusAndAddPatientTask posts them in the background.
 * Its result either posts a delayed message to the Handler, whose navigateToFollowupChat opens the
 * next page and finishes this one, or shows a dialog. A local broadcast can also close the page.
 */
package com.drarorel.dossier.followup;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.AddPatientResult;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.medchart.index.MedicalRecordsEventBus;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.UserGuidanceHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加/编辑联系电话页面
 */
public class FollowupEditPatientContactActivity extends BaseActivity {

    /**
     * Passed as the caller tag when opening the no-record patient page.
     */
    public static final String TAG = FollowupEditPatientContactActivity.class
            .getSimpleName();
    /**
     * 从在病历详情页进入
     */
    public static final int FROM_BROWSE = 1;

    /**
     * 从随访患者列表进入
     */
    public static final int FROM_ADD = 2;

    /**
     * Patient-group id the server returns when the patient already belongs to another doctor;
     * compared as a string in the add task.
     */
    private static final String PATIENT_EXIST_OTHER_DOCTOR = "0";
    /**
     * Serves two roles, both compared against 1: the Handler message code for a successful add,
     * and the hasMedical value meaning the existing patient has a record.
     */
    public static final int PATIENT_EXIST_RECORD = 1;

    /**
     * Action of the local broadcast that FinishSelf listens for; sending it closes this page.
     */
    public static final String FINISH_DOSSIER_FOLLOWUP_ACTIVITY_ACTION =
            "com.drarorel.dossier.medicalrecord.activity.main.DossierFollowupActivity.finishself";

    /**
     * 姓名输入框
     */
    private EditText firstName;

    /**
     * 手机号码输入框
     */
    private EditText importPhone;

    /**
     * 已存在的患者是否有病历
     */
    private int hasMedicalRecord;

    /**
     * 患者手机号tab
     */
    private TextView tabPatientPhone;

    /**
     * 家属手机tab
     */
    private TextView tabFamilyPhone;


    /**
     * 保存并发起邀请按钮/重新发送邀请按钮
     */
    private Button send;

    /**
     * 短信样例
     */
    private TextView smsDemo;

    /**
     * Set to this in onCreate before initViewById, because initTitleBar passes it to the top bar.
     */
    private Activity mContext;

    /**
     * 患者联系人数据
     */
    private ArrayList<PatientContact> contacts;

    /**
     * 真实的病历对象
     */
    private MedicalRecord medicalRecord;


    /**
     * 跟踪测量患者id
     */
    private String patientId;

    /**
     * Values of patientType: 1 means the patient's own phone tab is selected, 0 the family phone
     * tab; getData builds one contact for 1 and two for 0.
     */
    public static final int TAB_PATIENT_NO_SELECTED = 0;
    public static final int TAB_PATIENT_SELECTED = 1;

    /**
     * 默认光标在患者之上
     */
    private int patientType = TAB_PATIENT_SELECTED;

    /**
     * Intent extra carrying FROM_BROWSE or FROM_ADD; initData reads it into sourcePage.
     */
    public static final String FROM_WHICH_ACTIVITY = "fromWhichActivity";

    /**
     * 0 when the extra is missing, in which case neither the record-page field locking nor the
     * record-page navigation branch applies.
     */
    private int sourcePage;

    /**
     * Intent extra key for the parcelable MedicalRecord.
     */
    private final static String INTENT_MEDICAL = "medical";

    /**
     * Kept so onDestroy can cancel a running request; each accepted send replaces it with a new
     * task.
     */
    private CheckStatusAndAddPatientTask checkStatusAndAddPatientTask;

    /**
     * Receives the delayed message codes 1 or 2 posted by the add task, so navigation runs 300 ms
     * later on the main thread.
     */
    private Handler handler;

    private FinishSelf finishSelf;

    public LocalBroadcastManager localBroadcastManager;

    /**
     * 打开添加患者联系电话页面
     */
    public static void go(Context context, MedicalRecord medicalRecord, int from, String sourcePage) {
        Intent intent = new Intent(context, FollowupEditPatientContactActivity.class);

        // With no record, initData reads null and the page starts empty; callers passing
        // FROM_BROWSE must supply a record, since initData reads its name in that case.
        if (medicalRecord != null) {
            intent.putExtra(INTENT_MEDICAL, medicalRecord);
        }
        intent.putExtra(FROM_WHICH_ACTIVITY, from);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    /**
     * Order matters: views are bound before initListener and initData use them, and the Handler
     * exists before any send can post to it.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dossier_followup_layout);
        contacts = new ArrayList<PatientContact>();
        mContext = this;
        // Every message, whatever its code, is forwarded to navigateToFollowupChat.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                FollowupEditPatientContactActivity.this.navigateToFollowupChat(msg);
            }
        };

        initViewById();
        initListener();
        initData();
        // 注册关闭本页面的广播
        finishSelf = new FinishSelf();
        // Registered on the application-wide local broadcast manager and unregistered in
        // onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance());
        IntentFilter filter = new IntentFilter();
        filter.addAction(FINISH_DOSSIER_FOLLOWUP_ACTIVITY_ACTION);
        localBroadcastManager.registerReceiver(finishSelf, filter);
        // Runs after initData so sourcePage is known for the guide's tracking label.
        showGuide();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null && finishSelf != null) {
            localBroadcastManager.unregisterReceiver(finishSelf);
        }
        // Stops the pending add-patient task when the page is destroyed.
        Util.cancelTask(checkStatusAndAddPatientTask);
        // Marks the SMS guide as seen even when it was never shown, so it does not appear on a
        // later visit.
        UserGuidanceHelper.markAsDoneByUser("AddPatientBySMS");
        super.onDestroy();
    }

    public class FinishSelf extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Finishes the page only for the finish action; other actions are ignored.
            if (intent != null && intent.getAction()
                    .equals(FINISH_DOSSIER_FOLLOWUP_ACTIVITY_ACTION)) {
                finish();
            }
        }
    }

    /**
     * Code 1 (successful add) opens the chat when coming from the record page and otherwise the
     * main tab at index 1. Code 2 (existing patient, user confirmed) opens the chat if
     * hasMedicalRecord is 1 and otherwise the no-record page. The page finishes for any code,
     * including unknown ones.
     */
    private void navigateToFollowupChat(Message msg) {
        switch (msg.what) {
            case PATIENT_EXIST_RECORD:
                if (FROM_BROWSE == sourcePage) {
                    goFollowupChatActivity();
                } else {
                    MainTabActivity.navigateToMainTab(mContext, 1, new JSONObject());
                }
                break;
            case FollowupEditPatientContactActivity.FROM_ADD:
                if (PATIENT_EXIST_RECORD == hasMedicalRecord) {
                    goFollowupChatActivity();
                } else {
                    FollowupNoRecordPatientActivity.goNoRecordPatientActivity(
                            mContext,
                            FollowupEditPatientContactActivity.TAG);
                }
                break;
        }
        finish();
    }

    /**
     * Builds a minimal FollowupPatient from patientId, which the add task has just set, the
     * current patient name and validate status "1". The record UID is attached only when a record
     * exists, and a page view is logged after opening the chat.
     */
    private void goFollowupChatActivity() {
        final FollowupPatient followupPatient = new FollowupPatient();
        followupPatient.setId(patientId);
        followupPatient.setPatientName(getPatientName());
        followupPatient.setValidateStatus("1");
        if (medicalRecord != null) {
            followupPatient.setMedicalRecordUID(medicalRecord.getUid());
        }
        FollowupChatActivity.go(mContext, followupPatient,
                FollowupEditPatientContactActivity.class.getSimpleName());
        // Double-brace initialization: an anonymous HashMap subclass fills the tracking map in its
        // instance initializer.
        MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>() {
            {
                put("page", "医患对话页");
                put("source", "添加患者页");
                put("patient_id", followupPatient.getId());
            }
        });
    }

    /**
     * 设置事件监听
     */
    public void initListener() {
        // Switches only when the other tab is currently selected, so repeated taps on the active
        // tab do nothing; patientType later decides how getData arranges the contacts.
        tabFamilyPhone.setOnClickListener(v -> {
            if (patientType == TAB_PATIENT_SELECTED) {
                initTab(TAB_PATIENT_NO_SELECTED);
                patientType = TAB_PATIENT_NO_SELECTED;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Mirror of the family tab handler, returning to the patient's own phone.
        tabPatientPhone.setOnClickListener(v -> {
            if (patientType == TAB_PATIENT_NO_SELECTED) {
                initTab(TAB_PATIENT_SELECTED);
                patientType = TAB_PATIENT_SELECTED;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Fetches a URL for the current user and opens it in the internal web view titled with the
        // cloudy_ward text; without a network connection it only shows a toast.
        smsDemo.setOnClickListener(v -> {
            if (NetworkUtils.noNetworkConnection()) {
                showToast(getString(R.string.no_network));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            ProgressDialogWrapper.showLoading(mContext, getString(R.string.data_loading));
            // The loading dialog is dismissed in the completion or error callback.
            addSubscription(MedChartHttpClient.getServiceInstance()
                    .getQrCodeViewUrl(UserSystemUtil.getCurrentUserId())
                    .compose(RxUtils.applySchedulers())
                    .lift(new MedChartHttpResponseOperator<>())
                    .subscribe(url -> {
                                WebViewActivity.openInternalWithAnimation(this,
                                        new WebViewOptions.Builder().setUrl(url)
                                                .setTitle(getString(R.string.cloudy_ward))
                                                .build());
                            }, throwable -> ProgressDialogWrapper.dismissLoading(),
                            () -> ProgressDialogWrapper.dismissLoading())
            );
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Rebuilds the preview after each edit; when a record is present, getPatientName reads the
        // record rather than the field, so the preview follows the record's name.
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                initSmsDemo();
            }
        });

        // Flow: require a non-blank name, write changes back to the record, rebuild and validate
        // the contacts, then start the add task only while the button shows the send-invitation
        // text. During sending and after success the button shows different text, so further taps
        // start no second request.
        send.setOnClickListener(v -> {
            String patientName = firstName.getText().toString();

            if (TextUtils.isEmpty(patientName.trim())) {
                ToastWrapper.showText(R.string.add_patient_import_name_hint);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            String phone = importPhone.getText().toString();
            //有属性再改
            if (medicalRecord != null &&
                    !(medicalRecord.getPatientName().equals(patientName) && medicalRecord.getCell().equals(phone))) {
                // Runs only when a record exists and the name or phone differs; both fields are
                // copied, the record is marked changed and saved by UID, and listeners are told
                // through both event buses.
                medicalRecord.setPatientName(patientName);
                medicalRecord.setCell(phone);
                medicalRecord.setChanged();
                MedicalRecordDao.getInstance()
                        .update(medicalRecord, medicalRecord.getUid());
                MedicalRecordDao.getInstance()
                        .update(medicalRecord, medicalRecord.getUid());
                MedicalRecordsEventBus.notifyRecordUpdated(medicalRecord.getUid());
                EventBus.getDefault()
                        .post(new EventMessage.MedicalRecordDetailEventMessage(60));
            }

            // Runs after the write-back, so getPatientName already returns the newly typed name
            // for the contacts.
            getData();

            if (!checkContactData()) {
                ToastWrapper.showText(getString(R.string.complete_phone_num));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String sendInvitation = getResources().getString(R.string.send_invitation);
            // The button text doubles as the send state: it is the send-invitation text before
            // sending and after a failure, and other text while sending or after success.
            if (send.getText().equals(sendInvitation)) {
                trackSMSAddPatient();
                checkPatientStatus();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 切换标签样式
     */
    private void initTab(int tab) {
        // Gives the chosen tab white text and the selected background and greys the other; the
        // caller updates patientType.
        if (tab == TAB_PATIENT_SELECTED) {
            tabPatientPhone.setTextColor(getResources().getColor(R.color.white));
            tabFamilyPhone.setTextColor(getResources().getColor(R.color.button_bg_disable));
            tabPatientPhone.setBackgroundResource(R.drawable.identity_type_selected);
            tabFamilyPhone.setBackgroundResource(R.drawable.identity_type_no_selected);
        } else {
            tabFamilyPhone.setTextColor(getResources().getColor(R.color.white));
            tabPatientPhone.setTextColor(getResources().getColor(R.color.button_bg_disable));
            tabPatientPhone.setBackgroundResource(R.drawable.identity_type_no_selected);
            tabFamilyPhone.setBackgroundResource(R.drawable.identity_type_selected);
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The first preview is built before the record is read and uses the field's current text;
        // the setText on the name field below fires the watcher, which rebuilds the preview from
        // the record.
        initSmsDemo();
        medicalRecord = getIntent().getParcelableExtra(INTENT_MEDICAL);
        sourcePage = getIntent().getIntExtra(FROM_WHICH_ACTIVITY, 0);
        // The name field locks only if the record already has a name, while both fields are greyed
        // in either case.
        if (FROM_BROWSE == sourcePage) {
            // 已有患者姓名时不能修改姓名
            if (!TextUtils.isEmpty(medicalRecord.getPatientName())) {
                firstName.setEnabled(false);
            }
            firstName.setTextColor(getResources().getColor(R.color.gray));
            importPhone.setTextColor(getResources().getColor(R.color.gray));
        }
        // Filling the fields from the record lets a send with unchanged values skip the
        // write-back.
        if (medicalRecord != null) {
            firstName.setText(medicalRecord.getPatientName());
            importPhone.setText(medicalRecord.getCell());
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition transition = new LayoutTransition();
            transition.setAnimator(LayoutTransition.APPEARING,
                    ObjectAnimator.ofFloat(this, "x", ScreenUtil.getScreenWidth(this), 0f));
            transition.setAnimator(LayoutTransition.DISAPPEARING,
                    ObjectAnimator.ofFloat(this, "x", 0f, -ScreenUtil.getScreenWidth(this)));
        }
    }

    /**
     * Fills the template with the patient name, the hospital name joined directly to the doctor
     * name, and the doctor name. It then colors the first occurrence of the cloudy_ward text, so
     * the formatted text must contain it. For example, a 4-character match at index 10 colors 10
     * to 14, start inclusive and end exclusive.
     */
    private void initSmsDemo() {
        String demoTemplate = getString(R.string.smsdemo);
        String patientName = getPatientName();
        String sendHospital = UserSystemUtil.getHospitalName();
        String doctorName = UserSystemUtil.getFullName();
        String demo = String.format(demoTemplate, patientName, sendHospital + doctorName, doctorName);

        String colorStr = getString(R.string.cloudy_ward);
        int offset = demo.indexOf(colorStr);
        int endOffset = offset + colorStr.length();
        SpannableString demoStyle = new SpannableString(demo);
        demoStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_checked)),
                offset, endOffset, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        smsDemo.setText(demoStyle);
    }

    /**
     * Prefers the record's name over the field; the send handler keeps the two equal by copying
     * the typed name into the record first.
     */
    private String getPatientName() {
        if (medicalRecord == null) {
            return firstName.getText().toString();
        } else {
            return medicalRecord.getPatientName();
        }
    }

    /**
     * 初始化界面控件
     */
    public void initViewById() {
        // Called first so the top bar is set up before the input views are bound.
        initTitleBar();
        firstName = (EditText) findViewById(R.id.dossier_followup_import_name);
        importPhone = (EditText) findViewById(R.id.dossier_followup_import_phone);

        tabFamilyPhone = (TextView) findViewById(R.id.dossier_followup_family_phone);
        tabPatientPhone = (TextView) findViewById(R.id.dossier_followup_patient_phone);

        smsDemo = (TextView) findViewById(R.id.dossier_followup_sms_demo);
        send = (Button) findViewById(R.id.followup_setting_confirm);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ScreenUtil.dip2px(this, 7f), 0,
                ScreenUtil.dip2px(this, 7f));
    }

    /**
     * 顶部标题栏
     */
    private TopBarView topBar;

    /**
     * 初始化标题
     */
    private void initTitleBar() {
        // Left click finishes the page and right click does nothing.
        topBar = findViewById(R.id.contact_add_patient_top_bar);
        topBar.setTitle(getString(R.string.add_patient_title));
        topBar.setLeftIConInvisible(true, mContext);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void rightClick() {

            }

            @Override
            public void leftClick() {
                FollowupEditPatientContactActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishing leads to onDestroy, which cancels a running add task and unregisters the
        // receiver.
        finish();
    }

    /**
     * 验证电话是否有效
     */
    public boolean checkContactData() {
        // Uses index 0 on the patient tab and index 1 on the family tab, matching the order
        // getData adds them, so getData must run first or the list lookup fails. The mobile must
        // be non-blank and exactly 11 characters; for example "138 0000 0000" becomes 11 digits
        // after getData strips spaces and passes.
        PatientContact contact;
        if (patientType == TAB_PATIENT_SELECTED) {
            contact = contacts.get(0);
        } else {
            contact = contacts.get(1);
        }

        if (StringUtils.isBlank(contact.getMobile())) {
            ToastWrapper.showText("请补全手机号码");
            return false;
        }

        if (contact.getMobile().length() != 11) {
            ToastWrapper.showText("请补全11位手机号码");
            return false;
        }
        return true;
    }

    /**
     * 获取联系人信息
     */
    public void getData() {
        // Index 0 is always the self contact. In family mode that contact carries no mobile, and
        // the typed number goes to a second relative contact at index 1. Outer whitespace is
        // trimmed and inner spaces are removed from the number.
        contacts.clear();
        PatientContact patientContact = new PatientContact();
        patientContact.setName(getPatientName());
        patientContact.setRelationship("本人");
        if (patientType == TAB_PATIENT_NO_SELECTED) {
            PatientContact familyContact = new PatientContact();

            familyContact.setName(getPatientName());
            familyContact.setRelationship("亲友");
            familyContact.setMobile(importPhone
                    .getText().toString().trim()
                    .replace(" ", ""));
            contacts.add(patientContact);
            contacts.add(familyContact);
        } else {
            patientContact.setMobile(importPhone
                    .getText().toString().trim()
                    .replace(" ", ""));
            contacts.add(patientContact);
        }

    }

    /**
     * 设置所有子view是否可点击
     *
     * @param isEnabled 是否可点击
     */
    private void setViewEnabled(boolean isEnabled) {
        // Disables the top bar and the send button together while a request runs.
        topBar.setEnabled(isEnabled);
        send.setEnabled(isEnabled);
    }

    /**
     * 检查患者状态并添加患者
     */
    private void checkPatientStatus() {
        // A new task is created each time because an AsyncTask can execute only once.
        checkStatusAndAddPatientTask = new CheckStatusAndAddPatientTask(this);
        checkStatusAndAddPatientTask.execute();
    }

    /**
     * Resolves the weak reference once in the constructor into mActivity, which every callback
     * then uses.
     */
    private static class CheckStatusAndAddPatientTask extends
            AsyncTask<Void, Void, String> {

        private WeakReference<FollowupEditPatientContactActivity> weakReference;
        private FollowupEditPatientContactActivity mActivity;

        public CheckStatusAndAddPatientTask(FollowupEditPatientContactActivity mContext) {
            this.weakReference = new WeakReference<FollowupEditPatientContactActivity>(mContext);
            mActivity = weakReference.get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the sending state: controls disabled, sending text and a grey background.
            mActivity.setViewEnabled(false);
            mActivity.send.setText(R.string.sending);
            mActivity.send
                    .setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends all contacts, an empty string, true, and the record UID, or an empty string
            // when there is no record.
            return HttpServese.checkStatusAndAddPatientStatus(mActivity.contacts,
                    "", true, mActivity.medicalRecord == null ? "" : mActivity.medicalRecord.getUid());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Controls and the button color are restored before branching, so every outcome leaves
            // the button usable.
            mActivity.setViewEnabled(true);
            mActivity.send
                    .setBackgroundColor(mActivity.getResources().getColor(
                            R.color.tab_checked));

            // A response that is unsuccessful or invalid restores the send text so another tap can
            // retry. The toast shows the server reason, or a generic failure text when the reason
            // is empty.
            if (!HttpJsonResult.isSuccessful(result) || !HttpJsonResult.isValid(result)) {
                mActivity.send.setText(R.string.send_invitation);

                String reason = HttpJsonResult.getReason(result);
                ToastWrapper.showText(TextUtils.isEmpty(reason)
                        ? mActivity.getResources().getString(R.string.add_patient_fail) : reason);
                return;
            }

            // Index 0 is the self contact, which has a blank mobile in family mode, so then the
            // record's cell stays as set on send.
            if (mActivity.medicalRecord != null) {
                //手机号修改后,病历对应的手机号需要修改
                if (StringUtils.isNotBlank(mActivity.contacts.get(0).getMobile())) {
                    mActivity.medicalRecord.setCell(mActivity.contacts.get(0).getMobile());
                }
            }

            HttpJsonResult<AddPatientResult> data = new HttpJsonResult<AddPatientResult>(result) {
            };
            AddPatientResult addPatientResult = data.getObj();
            // On success the button shows the success text, and a non-blank group id becomes
            // patientId and turns on the consult flag for that patient. Message 1 is posted after
            // 300 ms, which navigates and finishes.
            if (addPatientResult.isResult()) {
                mActivity.send.setText(R.string.add_patient_success);
                if (StringUtils.isNotBlank(addPatientResult.getPatientGroupId())) {
                    mActivity.patientId = addPatientResult.getPatientGroupId();
                    MySharedPreferences.saveOnOffWithPatientConsult(addPatientResult.getPatientGroupId(), true);
                }

                mActivity.handler.sendEmptyMessageDelayed(PATIENT_EXIST_RECORD, 300);
            } else {
                mActivity.send.setText(R.string.send_invitation);
                // The dialog has no callback, so the page stays open with the send text restored.
                if (PATIENT_EXIST_OTHER_DOCTOR.equals(addPatientResult.getPatientGroupId())) { //患者已被其它医生添加
                    DialogUtil.showCommonDialog(mActivity,
                            XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips),
                            addPatientResult.getRawReason(),
                            "",
                            XSLApplicationLike.getInstance().getString(R.string.common_ensure),
                            null);
                } else { //患者已存在
                    // Stores the id and hasMedical so that confirming the dialog posts message 2,
                    // which navigateToFollowupChat routes by hasMedicalRecord; cancelling leaves
                    // the page open.
                    mActivity.patientId = addPatientResult.getPatientGroupId();
                    mActivity.hasMedicalRecord = addPatientResult.getHasMedical();
                    DialogUtil.showCommonDialog(mActivity,
                            XSLApplicationLike.getInstance()
                                    .getString(R.string.common_title_of_tips),
                            mActivity.getString(R.string.followup_add_patient_repeat),
                            mActivity.getString(R.string.common_cancel),
                            mActivity.getString(R.string.followup_add_patient_go_patient_chat),
                            new CommonDialogCallback() {
                                @Override
                                public void onCancelButtonClick() {
                                }

                                @Override
                                public void onOKButtonClick() {
                                    mActivity.handler.sendEmptyMessageDelayed(FROM_ADD, 300);
                                }
                            }
                    );
                }

            }
        }
    }

    /**
     * Any sourcePage other than FROM_BROWSE, including 0, is reported as the add-patient page.
     */
    private void trackSMSAddPatient() {
        if (FROM_BROWSE == sourcePage) {
            MedChartDataAnalyzer.trackClick("短信添加页",
                    "发送短信邀请", "病历详情页");
        } else {
            MedChartDataAnalyzer.trackClick("短信添加页",
                    "发送短信邀请", "添加患者页");
        }
    }

    /**
     * Shown at most once: neverByUser gates it and it is marked done right away. Here only
     * FROM_ADD reports the list page, so 0 reports the record page, the reverse default of
     * trackSMSAddPatient.
     */
    private void showGuide() {
        if (UserGuidanceHelper.neverByUser("AddPatientBySMS")) {
            DialogUtil.showAddPatientGuide(mContext);
            UserGuidanceHelper.markAsDoneByUser("AddPatientBySMS");

            final HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("page", "浮层引导页");
            map.put("item_type", "短信添加页");
            map.put("source",
                    sourcePage == FROM_ADD ? "随访患者列表页" : "病历详情页");
            MedChartDataAnalyzer.trackPageView(map);
        }
    }
}
