/*
 * Settings screen for one follow-up patient, with an accept-consult switch, a do-not-disturb
 * switch and a delete entry. onCreate inflates the views, reads the patient from the intent,
 * restores both switches from values saved per patient id, and only then attaches listeners.
 * Changing a switch requires a logged-in user. It saves the value locally and marks that switch as
 * changed, and onPause uploads each changed switch to the server. Deletion goes through a confirm
 * dialog whose callback runs the delete task and then calls goToFollowupPatientList and finish
 * here. Leaving by the title back button or the system back sets RESULT_OK.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.SolutionInfo;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 患者设置页：患者咨询开关、消息免打扰及删除患者
 *
 */
public class FollowupPatientSetActivity extends BaseActivity {

    private Context mContext;
    private RelativeLayout deletePatient;
    private TextView notDisturbTips;
    private TextView patientConsultTips;
    private View consultConfigLayout;
    private View showQRCode;

    private CheckBox notDisturbOnOff;
    private CheckBox patientConsultOnOff;

    /**
     * Package-private so FollowupPatientDeleteCallback can pass it to analytics. It stays null
     * only on the path where initData finishes the screen.
     */
    FollowupPatient patient;
    public static final String VALIDATE_STATUS = "0";

    public static final int REQUEST_CODE_LINK_SOLUTION = 200;

    /**
     * Set to true only by a logged-in user's change of the consult switch and never cleared, so
     * every later onPause uploads the current state again.
     */
    private boolean hasSettingPatientConsultOnOff;
    /**
     * Same rule as the consult flag, for the do-not-disturb switch.
     */
    private boolean hasSettingNotDisturbOnOff;

    /**
     * The patient extra is required: initData reads it under the key "patient" and closes the
     * screen without it. The caller gets the result under request code 101.
     */
    public static void go(Activity activity, FollowupPatient p, String uid, SolutionInfo solutionInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, FollowupPatientSetActivity.class);
        intent.putExtra("patient", p);
        intent.putExtra("uid", uid);
        intent.putExtra("solutionInfo", solutionInfo);
        activity.startActivityForResult(intent, 101);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initView must run first, because initData sets the checked state of the views it looks
        // up.
        initView();
        initData();
        // 无患者数据时页面已关闭
        if (patient == null) {
            return;
        }
        // Listeners are attached after initData has restored the switches, so restoring them does
        // not fire the change handlers, which would save the values again and mark them for
        // upload.
        initListeners();

        trackPageView();
    }

    private void trackPageView() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("patient_id", patient.getId());
        map.put("page", "患者设置页");
        MedChartDataAnalyzer.trackPageView(map);
    }

    /**
     * Each switch starts from the value stored locally under the patient id. The tip text and
     * consult views are then updated to match.
     */
    private void initData() {
        Intent intent = getIntent();
        patient = intent.getParcelableExtra("patient");

        if (patient == null) {
            showToast(getString(R.string.load_error));
            finish();
            return;
        }

        boolean onOffWithPatientConsult = MySharedPreferences.getOnOffWithPatientConsult(patient.getId());
        patientConsultOnOff.setChecked(onOffWithPatientConsult);

        boolean onOffWithMsgNotDisturb = MySharedPreferences.getOnOffWithMsgNotDisturb(patient.getId());
        notDisturbOnOff.setChecked(onOffWithMsgNotDisturb);

        setConsultConfigLayout();
        setNotDisturbTips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns. Nothing on this screen is retried when the connection returns.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getResources().getString(R.string.tipinfo_network_notfound));
        }
    }

    /**
     * Used by the delete callback. It needs a non-null patient, which holds once onCreate has
     * passed its null check.
     */
    final String getPatientId() {
        return patient.getId();
    }

    private void initView() {
        setContentView(R.layout.followup_patient_set);

        initTitleBar();
        deletePatient = (RelativeLayout) findViewById(R.id.delete_patient);
        consultConfigLayout = findViewById(R.id.consult_config_layout);
        showQRCode = findViewById(R.id.show_qr_code);
        notDisturbOnOff = findViewById(R.id.messages_do_not_disturb);
        patientConsultOnOff = findViewById(R.id.patient_consult_on_off);
        notDisturbTips = findViewById(R.id.messages_do_not_disturb_tips);
        patientConsultTips = findViewById(R.id.patient_consult_tips);
    }

    private void initTitleBar() {
        // The result is set before finish so the caller receives RESULT_OK.
        findViewById(R.id.back_title_back).setOnClickListener(v -> {
            setActivityResult();
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        ((TextView) findViewById(R.id.back_title_title)).setText("设置");
    }

    @Override
    public void onBackPressed() {
        // Mirrors the title back button so both exits report the same result.
        setActivityResult();
        super.onBackPressed();
    }

    private void initListeners() {
        deletePatientClickListener();

        showQRCode.setOnClickListener(view -> {
            // A logged-out user gets the login prompt instead of the add-patient screen.
            if (!UserSystemUtil.hasUserLogin()) {
                new UserCenterDialog().showLoginDialog(FollowupPatientSetActivity.this, mContext.getResources().getString(R.string.solution_solutionschedule_progress_tips));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            AddFollowUpPatientActivity.go(FollowupPatientSetActivity.this, FollowupPatientSetActivity.class.getSimpleName());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        patientConsultTips.setOnClickListener(view -> {
            WebViewOptions webViewOptions = new WebViewOptions.Builder()
                .setUrl(AppUrls.ACCEPT_CONSULT_HTML)
                .setTitle("是否接受患者咨询？").build();

            WebViewActivity.openInternalWithAnimation(
                FollowupPatientSetActivity.this,
                webViewOptions);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        patientConsultOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the user is not logged in, the toggle is undone. The listener is removed
                // while the old value is restored so the restore does not re-enter this handler
                // and show the prompt again. It is then reattached as this. For example,
                // unchecking while logged out gives isChecked false, and the box is set back to
                // true.
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupPatientSetActivity.this, mContext.getResources().getString(R.string.solution_solutionschedule_progress_tips));
                    patientConsultOnOff.setOnCheckedChangeListener(null);
                    patientConsultOnOff.setChecked(!isChecked);
                    patientConsultOnOff.setOnCheckedChangeListener(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }

                // Marks the consult switch for upload in onPause; the server is not called here.
                hasSettingPatientConsultOnOff = true;

                MySharedPreferences.saveOnOffWithPatientConsult(patient.getId(), isChecked);
                trackConsultSwitch(isChecked);

                setConsultConfigLayout();

                // Turning consultation off also shows a dialog built from the patient's name and
                // the user's full name.
                if (!isChecked) {
                    DialogUtil.showClosePatientConsultDialog(FollowupPatientSetActivity.this, patient.getPatientName(), UserSystemUtil.getFullName());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        notDisturbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same undo pattern as the consult switch, but with the login prompt that takes no
                // message.
                if (!UserSystemUtil.hasUserLogin()) {
                    UserSystemUtil.showLoginDialog(FollowupPatientSetActivity.this);
                    notDisturbOnOff.setOnCheckedChangeListener(null);
                    notDisturbOnOff.setChecked(!isChecked);
                    notDisturbOnOff.setOnCheckedChangeListener(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    return;
                }

                hasSettingNotDisturbOnOff = true;
                // The value is saved first and the tip is refreshed after, because
                // setNotDisturbTips reads the box's checked state, not the saved value.
                MySharedPreferences.saveOnOffWithMsgNotDisturb(patient.getId(), isChecked);
                setNotDisturbTips();
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void trackConsultSwitch(boolean isOpen) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("patient_id", patient.getId());
        map.put("page", "患者设置页");
        map.put("description", isOpen ? "开启接受患者咨询" : "关闭接受患者咨询");
        MedChartDataAnalyzer.trackClick(map);
    }

    private void setActivityResult() {
        // The result intent carries no extras. The caller only learns that the screen returned
        // with RESULT_OK.
        setResult(RESULT_OK, new Intent(this, FollowupPatientActivity.class));
    }

    /**
     * Picks the tip text from the box's current checked state.
     */
    private void setNotDisturbTips() {
        if (notDisturbOnOff.isChecked()) {
            notDisturbTips.setText(getResources().getString(
                    R.string.message_not_remind_open_tips));
        } else {
            notDisturbTips.setText(getResources().getString(
                    R.string.message_not_remind_tips));
        }
    }

    /**
     * Both branches hide the QR entry and the config layout. Only the tip text changes, and its
     * last four characters are drawn in blue.
     */
    private void setConsultConfigLayout() {
        if (patientConsultOnOff.isChecked()) {
            showQRCode.setVisibility(View.GONE);
            consultConfigLayout.setVisibility(View.GONE);
            patientConsultTips.setText(getBlueText(
                    getResources().getString(R.string.followup_setting_open_tips)));
        } else {
            showQRCode.setVisibility(View.GONE);
            consultConfigLayout.setVisibility(View.GONE);
            patientConsultTips.setText(getBlueText(
                    getResources().getString(R.string.followup_setting_close_tips)));
        }
    }

    private void deletePatientClickListener() {
        deletePatient.setOnClickListener(view -> {
            // A logged-out user sees a message that the example patient cannot be deleted. With no
            // network a toast is shown. Either way the dialog does not open.
            if (!UserSystemUtil.hasUserLogin()) {
                DialogUtil.showMsgTips(mContext, getString(R.string.example_patient_cannot_delete));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if (NetworkUtils.noNetworkConnection()) {
                ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            // Cancel and OK labels are passed in that order. FollowupPatientDeleteCallback
            // receives the button clicks.
            DialogUtil.showCommonDialog(FollowupPatientSetActivity.this,
                    XSLApplicationLike.getInstance().getString(R.string.common_title_of_tips),
                    getResources().getString(R.string.delete_patient_hint), getString(R.string.common_cancel),
                    getString(R.string.common_ok), new FollowupPatientDeleteCallback(FollowupPatientSetActivity.this));
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    final void goToFollowupPatientList() {
        // Opens the main tab screen with segment id 1 in the extra EXTRA_KEY_SEGMENT_ID.
        Intent intent = new Intent(FollowupPatientSetActivity.this, MainTabActivity.class);
        intent.putExtra("EXTRA_KEY_SEGMENT_ID", 1);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when another screen or dialog comes to the front, so
        // changed switches are sent as soon as the user leaves the screen.
        uploadOnOffStatus();
    }

    /**
     * Each changed switch is sent as its own request to the same endpoint, told apart by the type
     * "patientConsult" or "messagesDoNotDisturb". The status is 1 when the box is checked and 0
     * when it is not.
     */
    private void uploadOnOffStatus() {
        if (hasSettingPatientConsultOnOff) {
            setPatientConsultOnOffTask(toOnOffStatus(patientConsultOnOff.isChecked()), "patientConsult");
        }

        if (hasSettingNotDisturbOnOff) {
            setPatientConsultOnOffTask(toOnOffStatus(notDisturbOnOff.isChecked()), "messagesDoNotDisturb");
        }
    }

    private void setPatientConsultOnOffTask(int status, String type) {
        // The request runs on the io scheduler and results come back on the main thread. A success
        // response is ignored and errors go to MedChartDefaultErrorHandler. The subscription is
        // registered through addSubscription.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .setPatientFollowupOnOff(getSetSwitchRequestBody(status, type)).subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                        },
                        new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, Object> getSetSwitchRequestBody(int status, String type) {
        HashMap<String, Object> body = new HashMap<>();
        // The server field patientGroupId takes the patient's id.
        body.put("patientGroupId", patient.getId());
        body.put("status", status);
        body.put("type", type);
        return body;
    }


    public SpannableString getBlueText(CharSequence text) {
        // Colors the last four characters. For example, a 10-character text gets the blue span
        // over indexes 6 to 10. A text shorter than four characters gives a negative start, and
        // setSpan throws IndexOutOfBoundsException.
        SpannableString builder = new SpannableString(text);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_more)), text.length() - 4, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Maps a switch state to the server's status code: checked gives 1, unchecked gives 0.
     */
    public static int toOnOffStatus(boolean isOpen) {
        if (isOpen) {
            return 1;
        } else {
            return 0;
        }
    }
}
