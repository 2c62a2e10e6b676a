/*
 * Shows the list of forms a follow-up patient has filled in, and opens a chosen form in a web
 * view. The static go method starts the screen with a patient ID and a medical record UID as
 * intent extras. onCreate binds the views, reads the patient ID, attaches an adapter to the shared
 * charts list, loads the data and then wires the listeners. A logged-in user with a network gets
 * the list from the server, keyed by patient ID. A logged-out user sees a list parsed from
 * built-in demo data, and every load goes through updateChartList, which refills the list object
 * the adapter holds.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.domain.FollowupPatientChart;
import com.drarorel.dossier.followup.domain.FollowupPatientChartListJsonResult;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 患者填写表单列表Activity
 */
public class FollowupPatientFillChartListActivity extends BaseActivity
{
    public static final String PATIENT_ID = "PATIENT_ID";
    /**
     * Private, so only go() writes this extra; getMedicalRecord reads it only when a form whose
     * source is not FORM_SOURCE_JINGSHUJU is opened.
     */
    private static final String MEDICAL_RECORD_UID = "MEDICAL_RECORD_UID";
    /**
     * Compared against getFormSource(); a match opens the form's own URL directly instead of
     * wrapping it in a ChatItem.
     */
    public static final int FORM_SOURCE_JINGSHUJU = 1;


    private ListView chartList;
    private LinearLayout goBack;
    private TextView exportChartList;
    private RelativeLayout noWriteHint;

    private String patientId;
    /**
     * Same list instance the adapter holds, so click handlers index it by list position and
     * updateChartList must change it in place rather than reassign it.
     */
    private List<FollowupPatientChart> charts;
    private ChartListAdapter adapter;


    /**
     * patientId later becomes the formSubmitterId request parameter, and medicalRecordUid becomes
     * the lookup key in getMedicalRecord.
     */
    public static void go(Context context, String patientId,String medicalRecordUid) {
        Intent intent = new Intent(context, FollowupPatientFillChartListActivity.class);
        intent.putExtra(PATIENT_ID, patientId);
        intent.putExtra(MEDICAL_RECORD_UID,medicalRecordUid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_patient_fill_chart_list);
        // Order matters: initData sets the adapter on chartList, which initView must bind first,
        // and the listeners need the views bound.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void initListener(){
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        chartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logged-out users get a fixed template page under the follow-up base URL,
                // whatever the chart's own URL is; tracking still fires before the early return.
                if (!UserSystemUtil.hasUserLogin()) {
                    FormWebViewActivity.go(charts.get(position).getTemplateName(),
                            MedclipsPropertyUtil.getInstance().getFollowupUrl() + "/new-cloudfollowup-service/jsp/temp.html",
                            view.getContext());
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                if (charts.get(position).getFormSource() == FORM_SOURCE_JINGSHUJU) {
                    FormWebViewActivity.go(charts.get(position).getTemplateName(), charts.get(position).getFormUrl(), view.getContext());
                } else {
                    // Other sources are packed into a ChatItem, so the form opens together with
                    // the medical record looked up from the intent's UID.
                    ChatItem item = new ChatItem();
                    item.setLink(charts.get(position).getFormUrl());
                    item.setText(charts.get(position).getTemplateName());
                    // 表单类型的消息
                    item.setType(10);
                    FormWebViewActivity.go(item,getMedicalRecord(),view.getContext(),false);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        exportChartList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the batch export page at a fixed URL with no session key, share button,
                // menu or close button, but with a progress bar.
                XSLWebViewActivity.go(FollowupPatientFillChartListActivity.this,
                        BannerContentActivity.class,
                        new XSLWebViewActivity.Builder().setURL(AppUrls.EXPORTBASEURL)
                                .setTitle(getString(R.string.batch_export))
                                .shouldAddSessionKey(false)
                                .shouldShowShareButton(false)
                                .shouldShowMenu(false)
                                .shouldShowCloseButton(false)
                                .shouldShowProgressBar(true).build());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initData()
    {
        // Must run before loadChartList, which sends patientId in the request.
        readIntentExtra();
        initAdapter();
        loadChartList();
    }
    private MedicalRecord getMedicalRecord(){
        // Looked up on each click rather than cached, so the record reflects the store at click
        // time.
        String medicalRecordUid = getIntent().getStringExtra(MEDICAL_RECORD_UID);
        return MedicalRecordDao.getInstance().findMedicalRecord(medicalRecordUid);
    }
    private void readIntentExtra()
    {
        patientId = getIntent().getStringExtra(PATIENT_ID);
    }

    private void loadChartList()
    {
        //如果已登录并且网络错误，不继续请求数据，登录看表单要有网络
        if (UserSystemUtil.hasUserLogin()&&!NetworkUtils.isNetworkConnected()){
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        }
        // After the guard above, this branch is taken only when logged in with a network, so the
        // else branch runs only for logged-out users, online or not.
        if (UserSystemUtil.hasUserLogin()&&NetworkUtils.isNetworkConnected()){
            fetchAndShowPatientFormList();
        }else {
            patientListForUnLogin();
        }

        // Runs after either branch, so a no-network toast can appear even though the demo list has
        // just been shown.
        if (NetworkUtils.noNetworkConnection())
        {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
    }

    private void initAdapter()
    {
        // Created once; the adapter keeps this reference, so later updates change its contents
        // instead of replacing it.
        charts = new ArrayList<>();
        adapter = new ChartListAdapter(charts);
        chartList.setAdapter(adapter);
    }

    private void initView()
    {
        chartList = (ListView) findViewById(R.id.patient_fill_chart_list);
        noWriteHint = (RelativeLayout) findViewById(R.id.patient_no_write_form_hint_layout);
        goBack = (LinearLayout)findViewById(R.id.back_title_back);
        exportChartList = (TextView)findViewById(R.id.back_title_right_text);
        exportChartList.setText(R.string.batch_export);
        setTextViewText(R.id.back_title_title,getString(R.string.patient_write_form));

    }

    private void updateChartList(List<FollowupPatientChart> cs){
        // A null result leaves the current rows and the empty hint as they were.
        if (cs==null)
            return;
        // Only hides the empty-state hint; an empty list leaves its visibility unchanged.
        if (cs.size()>0) {
            noWriteHint.setVisibility(View.GONE);
        }
        // Clearing and refilling keeps the adapter's reference valid, and notifyDataSetChanged
        // then redraws the rows.
        charts.clear();
        charts.addAll(cs);
        adapter.notifyDataSetChanged();
    }

    private void fetchAndShowPatientFormList()
    {
        HashMap<String,String> parameter = new HashMap<>();
        parameter.put("formSubmitterId",patientId);

        // On success the list is replaced through updateChartList; any error only shows a failure
        // toast and keeps the rows already shown. The subscription is handed to addSubscription
        // from BaseActivity.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getPatientFormListV2(parameter)
                .compose(RxUtils.applySchedulers())
                .lift(new MedChartHttpResponseOperator<List<FollowupPatientChart>>())
                .subscribe(followupPatientCharts -> updateChartList(followupPatientCharts),
                        throwable -> ToastWrapper.showText(getString(R.string.task_failed_tip))));
    }

    private void patientListForUnLogin(){
        // Demo data from forDemo() is parsed like a server response, so the logged-out path uses
        // the same model and update path as the logged-in one.
        FollowupPatientChartListJsonResult result = FollowupPatientChartListJsonResult.parse(FollowupPatientChartListJsonResult.forDemo());
        updateChartList(result.getObj().getForm());
    }


    /**
     * Row view that inflates its layout into itself when constructed, so a recycled instance only
     * needs initItemValues.
     */
    private class ChartItemView extends LinearLayout{

        private TextView title;
        private TextView time;

        public ChartItemView(Context context)
        {
            super(context);
            initItemView();
        }

        private void initItemView(){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.followup_patient_fill_chart_item,this);
            title = (TextView) view.findViewById(R.id.patient_fill_chart_item_title);
            time = (TextView) view.findViewById(R.id.patient_fill_chart_item_time);

        }

        public void initItemValues(FollowupPatientChart chart){
            title.setText(chart.getTemplateName());
            time.setText(TimeUtil.getTimeYMDHMS(chart.getCreateTime()));
        }
    }

    private class ChartListAdapter extends BaseAdapter{
        private List<FollowupPatientChart> patientCharts;

        public ChartListAdapter(List<FollowupPatientChart> patientCharts){
            this.patientCharts = patientCharts;
        }

        @Override
        public int getCount()
        {
            return patientCharts.size();
        }

        @Override
        public FollowupPatientChart getItem(int position)
        {
            return patientCharts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the ID, so IDs change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ChartItemView itemView;
            if (convertView == null)
            {
                itemView = new ChartItemView(parent.getContext());
            }
            else
            {
                // The cast holds because this adapter only ever returns ChartItemView rows.
                itemView = (ChartItemView) convertView;
            }
            itemView.initItemValues(getItem(position));
            return itemView;
        }
    }
}
