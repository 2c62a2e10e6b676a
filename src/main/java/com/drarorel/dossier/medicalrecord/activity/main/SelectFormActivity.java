/*
 * Lists forms fetched from the server and opens the one the user taps. updateFormList fetches and
 * parses the list inside an Rx observable, builds the adapter there, and attaches it only when the
 * response is not blank. A tap takes one of three paths: in follow-up mode (started through go)
 * the form is sent on as a follow-up resource; a URL containing "uformfe" first needs the record's
 * patient id; any other form opens in FormWebViewActivity for result, and the uid and event_uid it
 * returns are handed back to this screen's caller with RESULT_OK. compositeSubscription holds the
 * patient-id requests; onStop unsubscribes it and onRestart replaces it.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FormSendWebViewActivity;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.http.MedChartHttpJsonResult;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Form;
import com.drarorel.dossier.model.JsonForm;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.dossier.webview.plus.UmbrellaWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.detail.MedicalRecordDetailContract;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.XToast;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 
 * 选择量表列表界面
 * 
 */
public class SelectFormActivity
    extends BaseActivity
{
    private ListView listView;
    private TypeAdapter adapter;
    private Context context;
    private LinearLayout backLayout;
    /**
     * Request code for FormWebViewActivity; only results under this code are forwarded to the
     * caller.
     */
    public final static int CHOOSE_FORM_REQUEST_CODE = 4;
    /**
     * Medical record uid from the launching intent, or a generated UUID when it is blank.
     */
    private String uid;
    private String event_uid;
    private FollowupPatient patient;
    /**
     * True only when started through go(), which switches item taps to the follow-up path.
     */
    private boolean isNotFromMedicalRecord;
    /**
     * Time of the previous list tap, used to ignore taps less than a second apart.
     */
    long lastClickTime = 0;
    /**
     * Holds the patient-id requests so onStop can cancel them; replaced once it has been
     * unsubscribed.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private View footerView;
    /**
     * Lives inside footerView and carries the same guide action as bottomGuideLayout.
     */
    private LinearLayout guideLayout;
    private LinearLayout bottomGuideLayout;
    /**
     * Starts the screen in follow-up mode with a patient; no uid is passed, so initData generates
     * one.
     */
    public static void go(Context context, FollowupPatient patient)
    {
        Intent intent = new Intent(context, SelectFormActivity.class);
        intent.putExtra("NOT_FROM_MEDICAL_RECORD", true);
        intent.putExtra("PATIENT", patient);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        context = this;
        setContentView(R.layout.activity_select_form);
        initView();
        initData();
        initListener();
    }
    
    private void initListener()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View currentView, final int position, long id)
            {
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastClickTime;
                lastClickTime = currentTime;
                // lastClickTime is updated even for ignored taps, so only a gap of one second or
                // more gets through. For example, taps at 0 ms, 600 ms and 1700 ms: the tap at 600
                // is ignored and the tap at 1700 (1100 ms later) proceeds.
                if (timeDiff < 1000)
                {
                    SensorsDataAutoTrackHelper.trackListView(parent, currentView, position);

                    return;
                }
                // Positions at or past the adapter count have no Form behind them, so they are
                // ignored.
                if(position >= adapter.getCount()) {
                    SensorsDataAutoTrackHelper.trackListView(parent, currentView, position);
                    return;
                }
                Form item = adapter.getItem(position);
                if(isNotFromMedicalRecord) {
                    FollowupResource resource = new FollowupResource();
                    resource.setLink(item.getFormUrl());
                    resource.setResourceName(item.getFormName());
                    resource.setContentType(1);
                    resource.setFormType("apricot");
                    // The form identity is attached only for forms of type 1.
                    if(item.getFormType() == 1) {
                        resource.setFormId(item.getFormIdentity());

                    }
                    FormSendWebViewActivity.start(SelectFormActivity.this, resource, "FollowupChat", patient);
                    SensorsDataAutoTrackHelper.trackListView(parent, currentView, position);

                    return;
                }
                String responseUrl = item.getFormUrl();
                // The "qa-uformfe" check is already covered by "uformfe", so any URL containing
                // that text takes this path.
                if(responseUrl.contains("uformfe") || responseUrl.contains("qa-uformfe")){
                    MedicalRecordDetailContract.DataSource source = new DetailDataSource();
                    compositeSubscription.add(
                        source.getPatientId(uid)
                            .compose(RxUtils.<MedChartHttpJsonResult<String>>applySchedulers())
                            .subscribe(new Action1<MedChartHttpJsonResult<String>>() {
                                @Override
                                public void call(MedChartHttpJsonResult<String> result) {
                                    String patientId = result.getObj();
                                    // A blank or "0" patient id is treated as having no follow-up
                                    // binding, so a warning is shown and nothing opens.
                                    if(StringUtils.isBlank(patientId) || "0".equals(patientId)) {
                                        XToast.makeWarn(context, "请先绑定随访关系！");
                                    }else {
                                        // The patient id is appended to the form URL as a query
                                        // parameter, and the record uid and event uid are passed
                                        // along.
                                        UmbrellaWebViewActivity.start(SelectFormActivity.this, 2, responseUrl + "?patientId=" + patientId, uid, event_uid);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // The result callback is not reached on failure, so only the
                                    // toast is shown.
                                    ToastWrapper.showText("获取患者信息失败，请稍后重试");
                                }
                            })
                    );
                    SensorsDataAutoTrackHelper.trackListView(parent, currentView, position);

                    return;
                }
                Intent intent = new Intent(context,FormWebViewActivity.class);
                // New-style URLs are used unchanged; others get a query string built from the
                // record. For example, ".../form" becomes
                // ".../form?submitPersonType=2&submitPersonID=<user id looked up for
                // uid>&medicalRecordUID=<uid>".
                String formUrl = item.isNewFormUrl()?item.getFormUrl():item.getFormUrl() +
                        "?submitPersonType=2" +
                        "&submitPersonID="
                        + MedicalRecordDao.getInstance()
                                          .findUserId(uid) +
                        "&medicalRecordUID="
                        + uid;
                intent.putExtra("URL", formUrl);
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", event_uid);
                intent.putExtra("TITLE", item.getFormName());
                intent.putExtra("formIdentity", item.getFormIdentity());
                startActivityForResult(intent,CHOOSE_FORM_REQUEST_CODE);
                // 神策埋点：量表列表页
                MedChartDataAnalyzer.trackPageView("量表详情页", "量表列表页");
                SensorsDataAutoTrackHelper.trackListView(parent, currentView, position);

            }
        });
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView(context, "https://link.example/p/MeKaP");
                MedChartDataAnalyzer.trackClick("量表列表页", "点击引导");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        bottomGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebView(context, "https://link.example/p/MeKaP");
                // 神策埋点： 点击引导
                MedChartDataAnalyzer.trackClick("量表列表页", "点击引导");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
    }

    /**
     * Opens the guide page without a session key, share button, menu or close button, but with a
     * progress bar.
     */
    private void openWebView(Context context, String url) {
        XSLWebViewActivity.Builder builderActivity = new XSLWebViewActivity.Builder();
        builderActivity.setURL(url).shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.go(context, XSLWebViewActivity.class, builderActivity.build());
    }
    
    private void initView()
    {
        // set title
        initTitleBar();
        listView = (ListView)findViewById(R.id.select_form_list);
        bottomGuideLayout = (LinearLayout) findViewById(R.id.form_list_guide_bottom_layout);
        // Inflated with no parent; guideLayout is looked up inside it.
        footerView = LayoutInflater.from(context).inflate(R.layout.followup_form_list_guide_layout, null);
        guideLayout = (LinearLayout) footerView.findViewById(R.id.form_list_guide_layout);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // 取消选中并返回
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                cancelAndReturn();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
    }
    
    private void initTitleBar()
    {
        // back Layout
        backLayout = (LinearLayout)findViewById(R.id.back_title_back);
        TextView titleTextView = (TextView)findViewById(R.id.back_title_title);
        titleTextView.setText(getResources().getString(R.string.select_form_title));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key cancels first, and the key is then still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            cancelAndReturn();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancelAndReturn()
    {
        // RESULT_CANCELED tells the caller that no form was filled and saved.
        setResult(RESULT_CANCELED);
        finish();
    }

    
    private void initData()
    {  
        // get uid
        uid = getIntent().getStringExtra("uid");
        // A blank uid is replaced so the form URL and the result always carry a record id.
        if (StringUtils.isBlank(uid))
        {
            uid = SystemUtils.generateUUID();
        }
        event_uid = getIntent().getStringExtra("event_uid");
        patient = getIntent().getParcelableExtra("PATIENT");
        isNotFromMedicalRecord = getIntent().getBooleanExtra("NOT_FROM_MEDICAL_RECORD", false);
        updateFormList(); // 更新量表列表
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // if form filled and save, get the uid
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data intent are ignored. Any result carrying data under the form request
        // code is forwarded whatever its result code.
        if (data != null)
        {
            switch (requestCode)
            {
                case CHOOSE_FORM_REQUEST_CODE:
                    // The uid and event_uid returned by the form screen replace the current ones
                    // and are passed back to this screen's caller.
                    uid = data.getStringExtra("uid");
                    event_uid = data.getStringExtra("event_uid");
                    // return result
                    Intent intent = new Intent();
                    intent.putExtra("uid", uid);
                    intent.putExtra("event_uid", event_uid);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A loading dialog is shown first; it is dismissed in the completion callback or in the error
     * callback.
     */
    private void updateFormList()
    {
        // show dialog
        ProgressDialogWrapper.showLoading(SelectFormActivity.this);
        
        // get form list from server
        Observable.create(new Observable.OnSubscribe<String>()
        {
            
            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                String formstr = HttpServese.getFormList();
                List<Form> forms = JsonForm.getFormList(formstr);
                // The adapter is built before onNext is emitted, so the success callback can
                // attach it; the raw response string is what gets emitted.
                adapter = new TypeAdapter(context, forms);
                // Nothing is emitted once the subscriber has unsubscribed.
                if (!subscriber.isUnsubscribed()){
                    subscriber.onNext(formstr);
                    subscriber.onCompleted();
                }

            }
        })
            .compose(RxUtils.<String>applySchedulers())
            .subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    // A blank response counts as a failure, and the adapter is not attached.
                    if (StringUtils.isBlank(s))
                    {
                        ToastWrapper.showText("获取量表失败，请稍后重试");
                    }else {
                        listView.setAdapter(adapter);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ProgressDialogWrapper.dismissLoading();
                    ToastWrapper.showText("获取量表失败，请稍后重试");
                }
            }, new Action0(){
                @Override
                public void call() {
                    ProgressDialogWrapper.dismissLoading();
                }
            });
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // A CompositeSubscription cannot be reused after unsubscribe, because anything added to it
        // later is unsubscribed at once, so a fresh one is created.
        if(compositeSubscription.isUnsubscribed()){
            compositeSubscription = new CompositeSubscription();
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels pending patient-id requests when the screen is no longer visible.
        compositeSubscription.unsubscribe();
    }
    
    /**
     * Backs the list with the fetched forms; item ids are just positions.
     */
    private class TypeAdapter
        extends BaseAdapter
    {
        // Data
        private List<Form> formList;
        private Context context;
        
        public TypeAdapter(Context context, List<Form> formList)
        {
            this.formList = formList;
            this.context = context;
        }
        
        @Override
        public int getCount()
        {
            return formList.size();
        }
        
        @Override
        public Form getItem(int position)
        {
            return formList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        private class ViewHolder
        {
            TextView title;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The ViewHolder is stored as the row's tag, so a recycled convertView reuses its
            // title view instead of looking it up again.
            ViewHolder holder = null;
            Form curr = getItem(position);
            
            if (convertView == null)
            {
                holder = new ViewHolder();
                
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.select_form_listitem, null);
                
                // setting components into holder
                holder.title = (TextView)convertView.findViewById(R.id.select_form_item_title);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // setting components
            holder.title.setText(curr.getFormName());
            return convertView;
        }
        
    }
    
}
