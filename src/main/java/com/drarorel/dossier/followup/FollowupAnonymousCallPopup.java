/*
 * Shows a dialog for calling a follow-up contact, or dials the phone directly when the stored call
 * mode is the system mode. Each stage is a separate layout placed into one FrameLayout container,
 * so at any moment only the mode chooser, the free-call details view, the calling view or the
 * error view is visible. Opening the dialog runs initView, then initData, then initListener.
 * initData picks the first stage from the stored mode, and the details view then reports back
 * through onCallSuccess or onCallFailed. Analytics events are sent through CountlyAgent at each
 * stage.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.xinshulinutil.LoadSysSoft;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访匿名电话的对话框界面
 */
public class FollowupAnonymousCallPopup extends Dialog implements
        FollowupAnonymousCallDetailsView.OnAnonymousCallListener {
    //活动
    private Activity activity;
    //区域
    private RelativeLayout closeButtonArea;
    //窗体
    private FrameLayout container;
    //随访人信息
    private PatientContact patientContact;
    //随访联系人
    private FollowupPatient patientInfo;
    //打点的key
    public final static String KEY_UMC_ERROR = "UMc-error";
    /**
     * The same key tags both direct dialing in call() and the start of a free call in
     * showFreeCallView; the two events differ only by their value.
     */
    private final static String KEY_UMC_PRECALL = "UMc-precall";
    public final static String KEY_UMC_WAITING = "UMc-waiting";
    //选择一个被叫
    public static final String KEY_UMC_CHOOSEAPERSON = "UMc-chooseaperson";
    private final static String VALUE_UMC_PRECALL = "准备发起通话";
    public static final String VALUE_UMC_ERROR = "通话异常";
    public static final String VALUE_UMC_WAITING = "等待来电";
    public static final String VALUE_UMC_CHOOSEAPERSON = "选择一个被叫";
    private List<PatientContact> patientContacts = new ArrayList<PatientContact>();
    //直接拨打电话
    public final static String CALL_MODE_SYSTEM = "systemCall";
    //免费拨打电话
    public final static String CALL_MODE_FREE = "freeCall";
    //选中不在提示
    private boolean selectedNotHint = false;
    //标题名称
    public static String TITLE_NAME = "产品反馈";

    /**
     * 构造函数
     *
     * @param activity 活动
     * @param theme 主题
     * @param patientInfo 随访人信息
     */
    public FollowupAnonymousCallPopup(Activity activity, int theme,
            FollowupPatient patientInfo) {
        // This constructor leaves patientContact null, so initData shows no stage and the
        // container keeps whatever the layout itself defines.
        super(activity, theme);
        this.patientInfo = patientInfo;
        this.activity = activity;
    }

    /**
     * 构造函数
     *
     * @param activity 活动
     * @param theme 主题
     * @param patientInfo 随访人和患者关联的信息
     * @param patientContact 随访人信息
     */
    public FollowupAnonymousCallPopup(Activity activity, int theme,
            FollowupPatient patientInfo, PatientContact patientContact) {
        super(activity, theme);
        this.patientInfo = patientInfo;
        this.activity = activity;
        this.patientContact = patientContact;
    }


    /**
     * 直接使用系统拨打电话或者电话代打
     *
     * @param context 活动
     * @param patientContact 随访人信息
     * @param followupPatient 随访人与患者信息
     */
    public static void call(Activity context, PatientContact patientContact, FollowupPatient followupPatient) {
        // equals is called on the constant, so a null mode simply falls through to the dialog. For
        // example, null or "freeCall" opens the dialog, and only "systemCall" dials right away.
        String callMode = MySharedPreferences.getCallMode();
        if (CALL_MODE_SYSTEM.equals(callMode)) {
            CountlyAgent.onEvent(KEY_UMC_PRECALL, "直接呼叫");
            LoadSysSoft.callPhone(patientContact.getMobile());
        } else {
            FollowupAnonymousCallPopup patientWindow =
                    new FollowupAnonymousCallPopup(context,
                            R.style.followup_date_dialog_without_dim,
                            followupPatient,
                            patientContact);
            // onCallFailed uses getOwnerActivity() to finish the activity and start the next one,
            // so the owner must be set before show().
            patientWindow.setOwnerActivity(context);
            patientWindow.setCancelable(true);
            patientWindow.show();
        }
    }

    /**
     * 弹出拨打的对话框
     *
     * @param activity 活动
     * @param patientInfo 随访人信息
     */
    public static void showCallDialog(Activity activity, FollowupPatient patientInfo) {
        FollowupAnonymousCallPopup patientWindow =
                new FollowupAnonymousCallPopup(activity,
                        R.style.followup_date_dialog_without_dim,
                        patientInfo);
        patientWindow.setOwnerActivity(activity);
        patientWindow.setCancelable(true);
        patientWindow.show();
        activity.findViewById(R.id.followup_settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_anonymous_call_popup);
        // The order matters: initView must run first, because initData can call showNewView, which
        // uses container, and initListener uses closeButtonArea.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LayoutInflater callingInflater = LayoutInflater.from(getContext());
        View callingView = callingInflater
                .inflate(R.layout.followup_anonymous_call_calling, null);
        container.removeView(callingView);
    }

    private void initView() {
        closeButtonArea = (RelativeLayout) this
                .findViewById(R.id.followup_anonymous_call_close);
        container = (FrameLayout) this
                .findViewById(R.id.followup_anonymous_call_container);
    }

    private void initData() {
        // The missing-network toast is only a warning; the dialog still goes on to choose a stage.
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(
                    getContext().getString(R.string.tipinfo_network_notfound),
                    Toast.LENGTH_SHORT);
        }
        if (patientContact != null) {
            // With a contact present, a blank stored mode shows the chooser. Any non-blank stored
            // mode, including the system one, shows the free-call view here.
            selectCallMode();
        }
    }

   private void selectCallMode() {
        String callMode = MySharedPreferences.getCallMode();
        if (StringUtils.isBlank(callMode)) {
            showCallModeView();
        } else {
            // patientInfo must be non-null at this point, because its id is read unconditionally.
            showFreeCallView(patientContact, patientInfo.getId());
        }
    }

    private void showCallModeView() {
        LayoutInflater ModeInflater = LayoutInflater.from(getContext());
        View call_mode = ModeInflater
                .inflate(R.layout.followup_anonymous_call_mode, null);
        View system_call = call_mode.findViewById(R.id.system_call);
        View free_call = call_mode.findViewById(R.id.free_call);
        View not_hint = call_mode.findViewById(R.id.not_hint);
        system_call.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The choice is saved only while the checkbox is ticked. Otherwise it applies to
                // this call only, and the stored mode stays blank, so the chooser appears again
                // next time.
                if (selectedNotHint == true) {
                    MySharedPreferences.saveCallMode(CALL_MODE_SYSTEM);
                }
                useSystemCall();
            }
        });
        free_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedNotHint == true) {
                    MySharedPreferences.saveCallMode(CALL_MODE_FREE);
                }
                showFreeCallView(patientContact, patientInfo.getId());
            }
        });
        not_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the flag, and the icon is swapped to match so the UI and the
                // flag stay in step.
                selectedNotHint = !selectedNotHint;
                if (selectedNotHint == true) {
                    // view is the clicked not_hint view, so chooseButton is looked up inside it,
                    // not in the whole dialog.
                    view.findViewById(R.id.chooseButton)
                            .setBackgroundResource(R.drawable.add_choose_check_grey);
                } else {
                    view.findViewById(R.id.chooseButton).setBackgroundResource(
                            R.drawable.add_choose_uncheck_grey);
                }
            }
        });
        showNewView(call_mode);
    }

    private void useSystemCall() {
        LoadSysSoft.callPhone(patientContact.getMobile());
        // Dismissing after dialing keeps the dialog from staying open over the call.
        dismiss();
    }

    private void initListener() {
        closeButtonArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showNewView(View view) {
        // Removing the old view first is what keeps the container to a single stage; without it,
        // layouts would stack in the FrameLayout.
        container.removeAllViews();
        container.addView(view);
    }


    /**
     * 拨打电话成功的回调函数
     */
    @Override public void onCallSuccess() {
        // This is reached once the details view reports success. The details view is replaced by
        // the calling layout.
        CountlyAgent.onEvent(getContext(), KEY_UMC_WAITING, VALUE_UMC_WAITING);
        LayoutInflater callingInflater = LayoutInflater.from(getContext());
        View callingView = callingInflater
                .inflate(R.layout.followup_anonymous_call_calling, null);
        showNewView(callingView);
    }

    /**
     * 拨打电话失败的回调函数
     */
    @Override public void onCallFailed() {
        // The error layout replaces the details view, and its feedback button leads away from the
        // current activity.
        CountlyAgent.onEvent(getContext(), KEY_UMC_ERROR, VALUE_UMC_ERROR);
        LayoutInflater errorInflater = LayoutInflater.from(getContext());
        View errorView = errorInflater
                .inflate(R.layout.followup_anonymous_call_error, null);
        View feedback = errorView
                .findViewById(R.id.followup_anonymous_call_error_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // finish() only requests that the activity end, so getOwnerActivity() can still
                // start the next activity on the following lines.
                dismiss();
                getOwnerActivity().finish();
                // The shared static title is reset to its initial value before the main tab is
                // opened, undoing any change made to it elsewhere.
                TITLE_NAME = "产品反馈";
                Intent mainTabActivityIntent = new Intent(getOwnerActivity(), MainTabActivity.class);
                getOwnerActivity().startActivity(mainTabActivityIntent);
                // The event is posted after the start request; the one MainTabActivity (singleTask),
                // which that start brings forward, switches the tab.
                EventBus.getDefault().post(new EventMessage.MainTabEventMessage(
                        22, 3));
            }
        });
        showNewView(errorView);
    }

    /**
     * 免费拨打电话
     *
     * @param patientContact 随访人信息
     * @param patientId 患者ID
     */
    private void showFreeCallView(PatientContact patientContact, String patientId) {
        CountlyAgent.onEvent(getContext(), KEY_UMC_PRECALL, VALUE_UMC_PRECALL);
        // The details view is built with the owning activity, not with the dialog's context.
        // Registering this dialog as its listener is what routes the outcome of the call to
        // onCallSuccess or onCallFailed.
        FollowupAnonymousCallDetailsView callDetailsView = new FollowupAnonymousCallDetailsView(
                activity, patientContact, patientId);
        callDetailsView.setAnonymousCallListener(this);
        showNewView(callDetailsView);
    }
}
