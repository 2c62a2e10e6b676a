/*
 * Edits a doctor's visiting hours as a list of per-weekday rows, then saves them to the server and
 * to SharedPreferences. On start it shows the cached JSON, or seven empty default days, and then
 * replaces them with the server copy if that is not empty. The adapter's static listData is the
 * shared state, with a type-1 header item at index 0 ahead of the day rows. On save, the request
 * code from go, the login and network state and whether any patients exist decide what happens
 * next. The result is either returned to the caller as a list or as notice text, or a dialog asks
 * whether to notify patients, which sets groupsSend to "1" or "0".
 */
package com.drarorel.dossier.followup.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.VisitsTime;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.CommonDialogEnum;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 出诊时间Activity
 *
 */

public class VisitsTimeActivity extends BaseActivity {
    private LinearLayout back;
    private TextView save;

    /**
     * True when nothing was cached locally and the server returned no rows; it chooses the
     * first-save dialog over the update dialog.
     */
    private boolean isFirstUse;

    private Context mContext;

    private com.drarorel.dossier.followup.manage.VisitsTimeAdapter visitsTimeAdapter;

    public static final String VISITS_TIME_TEXT = "visitsTimeText";
    /**
     * Request codes 2 and this one make save return a notice text instead of showing a dialog.
     */
    public static final int REQUEST_CODE_GROUP_NOTIFICATION = 3;
    public static final String VISIT_TIME = "VISIT_TIME";
    public static final String REQUEST_CODE = "requestCode";
    /**
     * getRequestCode returns this when the extra is missing, and it matches none of the request
     * codes checked on save.
     */
    public static final int DEFAULT_VALUE = -1000;
    public static boolean hasChange;

    public static void go(Activity activity, int requestCode) {
        Intent intent = new Intent();
        // The request code is also put in the extras, because the started activity reads it back
        // through getIntent rather than from startActivityForResult.
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.setClass(activity, VisitsTimeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    private void returnStringResult() {
        // Uploads with groupsSend "0" and returns the formatted notice text to the caller as
        // VISITS_TIME_TEXT.
        uploadData("0");
        ArrayList<VisitsTime> visitsTimes = getSelectedVisitsTimes();
        Intent intent = new Intent();
        intent.putExtra(VISITS_TIME_TEXT, getVisitsTimeText(visitsTimes));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        initView();
        initListener();
        // getVisitsTimeTask shows cached data first, so the list is filled before the network
        // reply arrives.
        getVisitsTimeTask();
    }

    private void loadLocalData() {
        String visitsTimeJson = MySharedPreferences.getVisitsTime();
        if (StringUtils.isBlank(visitsTimeJson)) {
            // Nothing was cached, so seven all-zero days are shown and the first-save dialog is
            // used later.
            isFirstUse = true;
            ArrayList<VisitsTime> visitsTimes = getDefaultItems();
            refresh(visitsTimes);
        } else {
            ArrayList<VisitsTime> visitsTimeArray = (ArrayList<VisitsTime>) JSON.parseArray(visitsTimeJson, VisitsTime.class);
            refresh(visitsTimeArray);
        }
    }

    private void initView() {
        setContentView(R.layout.followup_visits_time);
        initTitleBar();

        ListView listView = (ListView) findViewById(R.id.visits_time_list);
        visitsTimeAdapter = new VisitsTimeAdapter();
        listView.setAdapter(visitsTimeAdapter);
    }

    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText("出诊时间");
        save = (TextView) findViewById(R.id.back_title_right_text);
        save.setText(getString(R.string.common_ok));
    }

    private void initListener() {
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The checks run in order: login, no patients with no change (just close), network, then a
        // cache write. After that, request code 103 returns the list. Having no patients saves
        // quietly. Request codes 2 and 3 return text. Anything else opens a dialog.
        save.setOnClickListener(view -> {
            if(!UserSystemUtil.hasUserLogin()){
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if(patentsIsEmpty() && !hasChange){
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            if(!NetworkUtil.isNetworkAvailable(mContext)){
                ToastWrapper.showText("网络异常，请稍候重试");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            cache(getSelectedVisitsTimes());

            // 从患者搜索进入聊天时打开
            if (103 == getRequestCode()) {
                returnResult();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }

            if (patentsIsEmpty()) {
                uploadData("0");
                ToastWrapper.showText(getString(R.string.common_save_success), Gravity.CENTER);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }


            if (isReturnResultToChat()) {
                returnStringResult();
            } else {
                if (isFirstUse) {
                    showGroupsSendDialog(CommonDialogEnum.VISITS_TIME_SAVE_SUCCESS);
                } else {
                    // patentsIsEmpty was already false above, so this branch shows the update
                    // dialog.
                    if(!patentsIsEmpty()) {
                        showGroupsSendDialog(CommonDialogEnum.VISITS_TIME_UPDATE);
                    }else{
                        uploadData("0");
                        finish();
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void returnResult() {
        uploadData("0");
        ToastWrapper.showText(getResources().getString(R.string.common_save_success));
        Intent intent = new Intent();
        // Returns the day rows without the header item.
        intent.putExtra(VISIT_TIME, getSelectedVisitsTimes());
        setResult(RESULT_OK, intent);
        finish();
    }

    // 2：从聊天页打开
    private boolean isReturnResultToChat() {
        return 2 == getRequestCode() ||
                REQUEST_CODE_GROUP_NOTIFICATION == getRequestCode();
    }

    /**
     * Queries the local database each time it is called.
     */
    private boolean patentsIsEmpty(){
        return FollowupDao.getInstance().loadNormalPatients().isEmpty();
    }

    private int getRequestCode() {
        return getIntent().getIntExtra(REQUEST_CODE, DEFAULT_VALUE);
    }

    private void showGroupsSendDialog(CommonDialogEnum commonDialogEnum) {
        DialogUtil.showCommonDialog(this, getString(commonDialogEnum.getTitle()),
                getString(commonDialogEnum.getContent()), getString(commonDialogEnum.getCancelText()),
                getString(commonDialogEnum.getOKText()), new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        // Only this choice uploads with groupsSend "1"; cancelling still saves,
                        // with "0".
                        uploadData("1");
                        ToastWrapper.showText(getString(R.string.groups_send_success), Gravity.CENTER);
                        finish();
                    }

                    @Override
                    public void onCancelButtonClick() {
                        uploadData("0");
                        finish();
                    }
                });
    }

    private void getVisitsTimeTask(){
        loadLocalData();

        addSubscription(MedChartHttpClient.getServiceInstance().getVisitsTime()
                .subscribeOn(Schedulers.io()).lift(new MedChartHttpResponseOperator<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visitsTimes -> {
                    // An empty server list keeps the local or default rows and leaves isFirstUse
                    // unchanged.
                    if (!visitsTimes.isEmpty()) {
                        isFirstUse = false;
                        cache(visitsTimes);
                        refresh(visitsTimes);
                    }
                }, new MedChartDefaultErrorHandler()));
    }

    /**
     * Copies the adapter's static list and drops index 0, the header item that getListItems
     * prepends. This requires the list to have been filled by refresh first, or remove(0) throws.
     */
    private ArrayList<VisitsTime> getSelectedVisitsTimes() {
        ArrayList<VisitsTime> result = Lists.newArrayList();
        result.addAll(VisitsTimeAdapter.listData);
        result.remove(0);
        return result;
    }

    private void refresh(ArrayList<VisitsTime> visitsTimeArray) {
        ArrayList<VisitsTime> listItems = getListItems(visitsTimeArray);
        visitsTimeAdapter.refresh(listItems);
    }

    private void cache(ArrayList<VisitsTime> data) {
        // Empty lists are not written, so an earlier cache is kept.
        if (data.isEmpty()) {
            return;
        }
        MySharedPreferences.saveVisitsTime(JSON.toJSONString(data));
    }

    private void uploadData(String groupsSend) {
        // Serializes the adapter's list as it stands, including the header item at index 0.
        String visitsTime = JSON.toJSONString(VisitsTimeAdapter.listData);
        saveVisitsTimeTask(groupsSend, visitsTime);
    }

    private void saveVisitsTimeTask(String groupsSend, String visitsTime) {
        // Runs on the IO scheduler. A successful reply is ignored and errors go to the default
        // handler, so a failure does not stop the activity from finishing.
        addSubscription(MedChartHttpClient.getServiceInstance().saveVisitsTime(getSaveVisitsTimeBody(groupsSend, visitsTime))
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                        },
                        new MedChartDefaultErrorHandler()));
    }

    private HashMap<String, String> getSaveVisitsTimeBody(String groupsSend, String visitsTime) {
        HashMap<String, String> body = new HashMap<>();
        body.put("groupsSend", groupsSend);
        body.put("visitsTime", visitsTime);
        return body;
    }

    private ArrayList<VisitsTime> getDefaultItems() {
        ArrayList<VisitsTime> result = Lists.newArrayList();
        // Weeks 1 to 7 give seven rows, each with morning, afternoon and night set to 0.
        for (int i = 1; i < 8; i++) {
            VisitsTime visitsTime = new VisitsTime();
            visitsTime.type = 0;
            visitsTime.setWeek(i);
            visitsTime.setAm(0);
            visitsTime.setPm(0);
            visitsTime.setNight(0);
            result.add(visitsTime);
        }

        return result;
    }

    private ArrayList<VisitsTime> getListItems(ArrayList<VisitsTime> visitsTimeArray) {
        ArrayList<VisitsTime> result = Lists.newArrayList();
        VisitsTime categoryItem = getCategoryItem();
        result.add(categoryItem);
        result.addAll(visitsTimeArray);
        return result;
    }

    private VisitsTime getCategoryItem() {
        VisitsTime visitsTime = new VisitsTime();
        // Type 1 marks the header row, while day rows use type 0.
        visitsTime.type = 1;
        return visitsTime;
    }

    private String getVisitsTimeText(ArrayList<VisitsTime> visitsTimes) {
        String doctorName = getDoctorName();
        String selectedVisitsTimeText = getSelectedVisitsTimeText(visitsTimes);
        // An empty schedule gives the stop-visits notice with the doctor's name; otherwise the
        // visits notice is followed by the day text.
        if (StringUtils.isBlank(selectedVisitsTimeText)) {
            return String.format(getString(R.string.notice_stop_visits), doctorName);
        } else {
            return String.format(getString(R.string.notice_visits_time), doctorName) + selectedVisitsTimeText;
        }
    }

    private String getDoctorName() {
        return UserSystemUtil.getFullName();
    }

    private String getSelectedVisitsTimeText(ArrayList<VisitsTime> visitsTimes) {
        StringBuilder visitsTimeStr = new StringBuilder();
        for (VisitsTime visitsTime : visitsTimes) {
            visitsTimeStr.append(visitsTime.getDayVisitsTime());
        }
        String textTime = visitsTimeStr.toString();
        // The last character of the joined day texts is removed, for example "abcd" becomes "abc".
        // The blank check keeps substring from getting an end index of -1 on an empty string.
        if(StringUtils.isNotBlank(textTime)){
            textTime = visitsTimeStr.substring(0, visitsTimeStr.length() -1);
        }

        return textTime;
    }
}
