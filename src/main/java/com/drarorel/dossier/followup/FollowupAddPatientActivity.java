/*
 * Shows the add-patient screen with three fixed entry points (typing a phone number, importing
 * from contacts, showing a QR code) and a list of project entries built from a JSON array string.
 * On create, the list is first drawn from the string cached in MySharedPreferences. Then, if a
 * network is connected, HttpServese.getHuaruiInfo is read inside an Observable and reduced to the
 * "entries" array text, or to "" on failure, an empty array or any parse error. When that string
 * differs from the cache it is stored and the list is rebuilt, so an empty reply hides the project
 * section. Fixed entries require a logged-in user; project rows require a network.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.AddPatientEntry;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 随访 -- 添加患者Activity
 *
 */

public class FollowupAddPatientActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 通过手机号码添加患者
     */
    private View addPatientByPhoneNumber;

    /**
     * 通过通讯录手机号码添加患者
     */
    private View addPatientByContactsPhone;

    /**
     * 为项目添加患者
     */
    private LinearLayout addPatientForProject;
    /**
     * Entry that opens the QR code add page.
     */
    private View showQRCode;
    /**
     * Set to this activity in onCreate; the click handlers use it to start the next pages.
     */
    private Context mContext;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen in
     * the task instead of stacking another copy on top.
     */
    public static void go(Context context)
    {
        Intent intent = new Intent(context, FollowupAddPatientActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        initView();
        initListener();
        // Draws the cached entries right away, so the section appears even when offline or before
        // the reply arrives.
        setBusinessEntrance(MySharedPreferences.getBusinessPatientsEntrance());
        // Offline: the cached list stays as drawn and no refresh is attempted.
        if(!NetworkUtils.isNetworkConnected()){
            return;
        }
        addSubscription(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Any failure while reading this reply, such as null data or a missing "data" or
                // "entries" key, lands in the catch below and emits "".
                String data = HttpServese.getHuaruiInfo();
                try {
                    // getBoolean returns a Boolean, so a missing "succeed" key unboxes null and
                    // throws; the catch turns that into "".
                    boolean succeed = JSONObject.parseObject(data).getBoolean("succeed");
                    if(!succeed){
                        subscriber.onNext("");
                    } else {
                        JSONArray entries = JSONObject.parseObject(data).getJSONObject("data").getJSONArray("entries");
                        String entris = entries.toJSONString();
                        // An empty array is sent as "" rather than "[]", so it matches the cached
                        // value for failures and setBusinessEntrance takes its hide branch.
                        subscriber.onNext(entries.isEmpty() ? "" : entris);
                    }
                } catch (Exception e) {
                    subscriber.onNext("");
                }
                // onCompleted is sent only while someone is still subscribed.
                if(!subscriber.isUnsubscribed()){
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtils.<String>applySchedulers())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        // Rebuilds only on change; for example, a cached list followed by a failed
                        // reply gives "", which replaces the cache and hides the section.
                        if(!result.equals(MySharedPreferences.getBusinessPatientsEntrance())){
                            MySharedPreferences.setBusinessPatientsEntrance(result);
                            setBusinessEntrance(result);
                        }
                    }
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    /**
     * Rebuilds the project rows from a JSON array string. An empty string or an empty array hides
     * both the project_mark header and the container. If parsing throws, the exception is printed,
     * the container stays cleared by the first step and its visibility is left as it was.
     */
    private void setBusinessEntrance(String result){
        // Cleared first so that repeated calls, such as the cached draw followed by the network
        // refresh, do not duplicate rows.
        addPatientForProject.removeAllViews();
        try {
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(!TextUtils.isEmpty(result)){
                List<AddPatientEntry> bean = JSON.parseArray(result, AddPatientEntry.class);
                if(bean.isEmpty()){
                    findViewById(R.id.project_mark).setVisibility(View.GONE);
                    addPatientForProject.setVisibility(View.GONE);
                    addPatientForProject.removeAllViews();
                    return;
                }
                for(final AddPatientEntry entry: bean){
                    // One row per entry, inflated without a parent and added to the container
                    // below.
                    View view = inflater.inflate(R.layout.add_project_patients, null);
                    TextView textView = (TextView) view.findViewById(R.id.add_patient_text);
                    textView.setText(entry.getName());
                    ImageView icon = (ImageView) view.findViewById(R.id.add_patients_icon);
                    // Icon loaded from the entry's icon value with memory and disk caching turned
                    // on.
                    XSLImageLoader.getInstance().displayImage(icon, entry.getIcon(), new XSLImageDisplayOptions.Builder().cacheInMemory(true).cacheInDisk(true).build(), null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!NetworkUtils.isNetworkConnected()){
                                ToastWrapper.showText(R.string.network_error);
                            }else{
                                // The loop variable is final, so each row's listener opens the
                                // project page with its own entry's qrcode, name, qrcodePage and
                                // icon.
                                AddProjectPatientActivity.go(mContext, entry.getQrcode(), entry.getName(), entry.getQrcodePage(), entry.getIcon());
                            }
                            // The click is tracked whether or not the network check passed.
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    addPatientForProject.addView(view);
                }
                findViewById(R.id.project_mark).setVisibility(View.VISIBLE);
                addPatientForProject.setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.project_mark).setVisibility(View.GONE);
                addPatientForProject.setVisibility(View.GONE);
                addPatientForProject.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initListener and setBusinessEntrance, which use the views looked up here.
     */
    private void initView()
    {
        setContentView(R.layout.followup_add_patient);
        initTitleBar();
        addPatientByPhoneNumber = findViewById(R.id.write_phone_number_add_patient);
        addPatientByContactsPhone = findViewById(R.id.phone_number_add_patients);
        addPatientForProject = (LinearLayout) findViewById(R.id.add_patients_for_project);
        showQRCode = findViewById(R.id.show_qr_code);
    }

    private void initTitleBar()
    {
        TopBarView topBar = (TopBarView) findViewById(R.id.followup_add_patient_top_bar);
        topBar.setTitle(getString(R.string.add_patient_title));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {

            }

            @Override
            public void leftClick()
            {
                finish();
            }
        });
    }

    private void initListener()
    {
        addPatientByPhoneNumber.setOnClickListener(this);
        addPatientByContactsPhone.setOnClickListener(this);
        showQRCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Login guard for all three fixed entries: without a login only the login dialog is shown,
        // and the click is still tracked before returning.
        if(!UserSystemUtil.hasUserLogin()){
            UserSystemUtil.showLoginDialog(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        switch (id)
        {
            // 本地直接录入
            case R.id.write_phone_number_add_patient:
                // Opens the contact edit page with null, the value 2 and this class's simple name
                // as the source.
                FollowupEditPatientContactActivity.go(this, null,
                        2, FollowupAddPatientActivity.class.getSimpleName());
                MedChartDataAnalyzer.trackPageView("短信添加页", "添加患者页");
                break;
            // 二维码添加
            case R.id.show_qr_code:
                AddFollowUpPatientActivity.go(mContext, FollowupAddPatientActivity.class.getSimpleName());
                MedChartDataAnalyzer.trackPageView("二维码添加页");
                break;
            // 本地通讯录
            case R.id.phone_number_add_patients:
                FollowupAddContactListPatientActivity.go(mContext);
                MedChartDataAnalyzer.trackPageView("导入手机通讯录页");
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim)
    {
        super.overridePendingTransition(enterAnim, exitAnim);
    }
}
