/*
 * Shows the team follow-up invitation page for the contacts passed in the launching intent, and
 * sends the invitation to the server. go packs a FollowupSelectedContact as a parcelable extra.
 * onCreate reads that extra and renders a highlighted tip, a sample SMS built from the user's
 * hospital and name, and the joined patient names with their count. Tapping the send button turns
 * the contacts into JSON and posts them from a background AsyncTask; the result then drives the
 * button state and either a return to the main tab or an error dialog. Tapping the sample SMS
 * fetches a URL for the current user and opens it in a web view.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.customview.SendRequestButton;
import com.drarorel.dossier.followup.domain.Contacts;
import com.drarorel.dossier.followup.domain.FollowupSelectedContact;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 团队随访设置页
 */
public class MultiFollowupSettingActivity extends BaseActivity {

    /**
     * Extra key shared by go and initData; if the extra is missing under this key, initData closes
     * the page with a load error.
     */
    public static final String CONTACT_LIST = "contactList";
    private TopBarView topBarView;
    private TextView topTips;
    private TextView smsDemo;
    private TextView contactContainer;
    private SendRequestButton send;
    private TextView contactsNum;
    /**
     * Patients read from the intent. This may be null or empty: initData then shows that none are
     * selected, and initFollowupPatientsSet refuses to send.
     */
    private List<Contacts> contacts;

    /**
     * Created on the main thread, so the delayed navigation after a successful send runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private Context context;
    /**
     * Kept so that a second tap while a request is still RUNNING is ignored instead of sending the
     * invitation twice.
     */
    private InitFollowupPatientsSetTask initFollowupPatientsSetTask;

    public static void go(Context context, FollowupSelectedContact contact) {
        Intent intent = new Intent(context, MultiFollowupSettingActivity.class);
        Bundle bundle = new Bundle();
        // The contact object travels as a parcelable extra under CONTACT_LIST and is read back
        // with getParcelableExtra.
        intent.putExtra(CONTACT_LIST, contact);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mutifollowup_setting_layout);
        context = this;
        // initView must run first, because initData and initListener both use the views it looks
        // up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        initTitleBar();
        topTips = (TextView) findViewById(R.id.multifollowup_setting_top_tips);
        smsDemo = (TextView) findViewById(R.id.multifollowup_sms_demo);
        contactContainer = (TextView) findViewById(R.id.multifollowupsetting_contact_container);
        send = (SendRequestButton) findViewById(R.id.multifollowup_setting_confirm);
        contactsNum = (TextView) findViewById(R.id.multifollowupsetting_contact_num);
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.contact_list_add_patient_top_bar);
        topBarView.setTitle(getString(R.string.send_invitation));
    }

    private void initData() {
        // Without this extra the page has nothing to show, so it toasts and finishes; the return
        // keeps the rest of setup from reading null data.
        FollowupSelectedContact contactFromIntent = getIntent().getParcelableExtra(CONTACT_LIST);
        if (contactFromIntent == null){
            showToast(getString(R.string.load_error));
            finish();
            return;
        }
        contacts = contactFromIntent.getContactsList();
        SpannableString ss = new SpannableString(getString(R.string.followup_setting_top_tips));
        // Colours the characters at positions 10 and 11 of the tip. The resource text must be at
        // least 12 characters long, or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#30A952")), 10, 12, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        topTips.setText(ss);
        String demo = getString(R.string.smsdemo);
        String hospitalName = UserSystemUtil.getHospitalName();
        String userName = UserSystemUtil.getFullName();
        String hospitalAndName = hospitalName + userName;
        // Fills the template's three placeholders with two spaces, then the hospital name joined
        // to the doctor's name, then the doctor's name alone. For example, hospital "A" and name
        // "B" give "AB" as the second value.
        demo = String.format(demo, "  ",hospitalAndName,userName);
        // The highlight covers the three characters starting at the first occurrence of the
        // keyword. The formatted template therefore has to contain the keyword, because indexOf
        // returns -1 when it is absent.
        int start = demo.indexOf("云病房");
        SpannableString spDemo = new SpannableString(demo);
        spDemo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tab_checked)), start, start + 3, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        smsDemo.setText(spDemo);
        StringBuilder stringBuilder = new StringBuilder();
        if (contacts == null || contacts.isEmpty()) {
            contactContainer.setText("没有选择联系人");
            contactsNum.setText("等0人");
        } else {
            // Joins the names with the Chinese enumeration comma. For example, patients X, Y and Z
            // give "X、Y、Z" and a count of "3人".
            for (int i = 0; i < contacts.size(); i++) {
                if (i != 0) {
                    stringBuilder.append("、");
                }
                stringBuilder.append(contacts.get(i).getPatientName());
            }
            contactContainer.setText(stringBuilder);
            contactsNum.setText(contacts.size() + "人");
        }
    }

    private void initListener() {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
        send.setOnClickListener(v -> {
            // initFollowupPatientsSet does its own network, empty-list and in-flight checks, so
            // the tap handler needs none.
            initFollowupPatientsSet();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        smsDemo.setOnClickListener(v -> {
            if(NetworkUtils.noNetworkConnection()){
                showToast(getString(R.string.no_network));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ProgressDialogWrapper.showLoading(context, getString(R.string.data_loading));
            // The response operator turns the server reply into the URL handed to the success
            // callback. The loading dialog shown above is closed only in the error and completion
            // callbacks.
            addSubscription(MedChartHttpClient.getServiceInstance().getQrCodeViewUrl(UserSystemUtil.getCurrentUserId())
                    .compose(RxUtils.applySchedulers())
                    .lift(new MedChartHttpResponseOperator<>())
                    .subscribe(url -> {
                        WebViewActivity.openInternalWithAnimation(MultiFollowupSettingActivity.this,
                                new WebViewOptions.Builder()
                                        .setUrl(url)
                                        .setTitle("云病房")
                                        .build());
                    }, throwable -> {
                        ProgressDialogWrapper.dismissLoading();
                        showToast(getString(R.string.load_error));
                    }, () -> {
                        ProgressDialogWrapper.dismissLoading();
                    }));

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 发送隨訪邀请
     */
    public void initFollowupPatientsSet() {
        if (NetworkUtils.noNetworkConnection()) {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        }

        if(contacts == null || contacts.isEmpty()){
            ToastWrapper.showText("邀请的联系人不能为空");
            return;
        }

        // An AsyncTask instance runs only once, so each send builds a new task; this check only
        // blocks a new send while the previous one is still running.
        if (initFollowupPatientsSetTask != null
                && initFollowupPatientsSetTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        MedChartDataAnalyzer.trackClick("通讯录发送邀请页", "确认发送");

        initFollowupPatientsSetTask = new InitFollowupPatientsSetTask();
        // Only the fields of Contacts marked @Expose are written into the JSON, so a field added
        // without that annotation is not sent.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(contacts);
        initFollowupPatientsSetTask.execute(json);
    }

    class InitFollowupPatientsSetTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the raw response string is passed unchanged to
            // onPostExecute.
            return HttpServese.initFollowupPatientSet(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Switches the send button into its sending state on the UI thread before the request
            // starts.
            send.send();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The empty braces create an anonymous subclass of HttpJsonResult around the raw
            // string. isResult picks the branch below, and getRawReason supplies the failure text.
            final HttpJsonResult handerResult = new HttpJsonResult(result) {
            };

            if (handerResult.isResult()) {
                send.success();
                // The 600 ms delay leaves the button's success state on screen. After it, the main
                // tab opens with segment extra 1 and this page closes.
                handler.postDelayed(() -> {
                    Intent intent = new Intent(context, MainTabActivity.class);
                    intent.putExtra("EXTRA_KEY_SEGMENT_ID", 1);
                    startActivity(intent);
                    finish();
                }, 600);
            } else {
                send.failed();
                // Passes an empty cancel label and an OK label; confirming the dialog closes this
                // page.
                DialogUtil.showCommonDialog(context, getString(R.string.more_notice_titile),
                        handerResult.getRawReason(), "",
                        getString(R.string.common_ok), new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                                finish();
                            }

                            @Override
                            public void onCancelButtonClick() {

                            }
                        });
            }

            // Posted after both success and failure, so subscribers hear that a send attempt
            // finished whatever its outcome.
            EventMessage.FollowupAddContactListPatientEventMessage eventMessage
                    = new EventMessage.FollowupAddContactListPatientEventMessage(33);
            EventBus.getDefault().post(eventMessage);
        }
    }
}
