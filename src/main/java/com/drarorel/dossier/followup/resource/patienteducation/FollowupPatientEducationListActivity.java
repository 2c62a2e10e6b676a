/*
 * Shows the signed-in doctor's own patient-education resources in a ListView. When the doctor is
 * signed in and online, the list comes from the server and is then written to the FollowupDao
 * cache. When offline, it is read back from that cache. The Edit button switches every resource
 * into or out of edit mode, and the adapter's remove callback deletes an item on the server first,
 * then from the cache and the list. An ACTION_APPLY broadcast adds a resource at the top of the
 * list and to the cache. Tapping an item opens the preview screen with the operation type, patient
 * and isSelectAll extras from the launching intent.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourceListAdapter;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.http.MedChartHttpResponseWithoutDataOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 我的患教列表页
 */
public class FollowupPatientEducationListActivity extends BaseActivity implements
        FollowupResourceListAdapter.OnRemoveClickListener{

    /**
     * Request code for the "make my education" screen; onActivityResult reloads the list only when
     * that screen returns RESULT_OK.
     */
    public static final int MAKE_REQUEST_CODE = 0;

    /**
     * Broadcast action handled by the inner receiver; the sender pins the broadcast to this app's
     * package.
     */
    public static final String ACTION_APPLY = "com.drarorel.dossier.followup.resource.apply";
    /**
     * Extra key for the FollowupResource parcelable carried by the ACTION_APPLY broadcast.
     */
    public static final String RESOURCE = "resource";
    private Context mContext;
    private ListView resourceList;
    private LinearLayout guideBottomViewLayout;
    private LinearLayout guideFooterViewLayout;
    private RelativeLayout resourceStore;
    private TextView resourceStoreText;
    private TextView resourceListTitle;
    private RelativeLayout saveMyPatientEducation;
    private LinearLayout goBack;
    private TextView editButton;
    private TextView title;

    /**
     * Backing list shared with the adapter; it is only changed in place (clear, addAll, add,
     * remove), so notifyDataSetChanged is enough to refresh the rows.
     */
    private List<FollowupResource> allResources = new ArrayList<FollowupResource>();
    private FollowupResourceListAdapter adapter;
    /**
     * Read from the "OperationType" extra; item clicks use it to choose which preview overload to
     * call.
     */
    private FollowupResourcePreviewActivity.OperationType operationType;
    private FollowupResourcesBroadcastReceiver receiver;
    private View footerView;
    /**
     * Ids deleted on the server during the current edit session; cleared when the Edit button
     * leaves edit mode.
     */
    private List<Integer> deleteResourceId = new ArrayList<Integer>();
    @BindView(R.id.search_bar)
    RelativeLayout searchBar;

    /**
     * The three overloads differ only in which extras they put on the intent and which source page
     * they report to analytics.
     */
    public static void goPatientEducation(Context context,
                                          FollowupResourcePreviewActivity.OperationType operationType,
                                          FollowupPatient patient) {
        Intent intent = new Intent(context, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType", operationType);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页","医患对话页");
    }

    public static void goPatientEducation(Context context,
                                          FollowupResourcePreviewActivity.OperationType operationType) {
        Intent intent = new Intent(context, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType", operationType);
        context.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页","医生工作站");
    }

    /**
     * Readers fall back to true for a missing isSelectAll extra, so the other two overloads behave
     * as if all were selected.
     */
    public static void goPatientEducation(Context context,
                                          FollowupResourcePreviewActivity.OperationType operationType,
                                          FollowupPatient patient,
                                          boolean isSelectAll) {
        Intent intent = new Intent(context, FollowupPatientEducationListActivity.class);
        intent.putExtra("OperationType", operationType);
        intent.putExtra("patient", patient);
        intent.putExtra("isSelectAll", isSelectAll);
        context.startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患教页","群发页");
    }

    /**
     * Static entry so other screens can push a newly applied resource into an open instance of
     * this list; if no instance is registered, the broadcast has no effect here.
     */
    public static void refreshResourceListAfterUsedNew(FollowupResource resourse) {
        Intent intent = new Intent();
        intent.setAction(ACTION_APPLY);
        intent.setPackage(XSLApplicationLike.getInstance().getPackageName());
        intent.putExtra(RESOURCE, resourse);
        XSLApplicationLike.getInstance().sendBroadcast(intent);
    }


    /**
     * Order matters: ButterKnife must bind searchBar before initListener uses it, and initView
     * must find resourceList before initData sets its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_patient_education_list);
        ButterKnife.bind(this);
        mContext = this;
        initView();
        initData();
        initListener();
        registerReceiver();
    }

    /**
     * Recomputed on every resume because the list height is only known after layout; a height of 0
     * gives 0 / itemHeight - 2 = -2, which always selects the footer branch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initFooterView();
    }

    /**
     * Once a footer is added, getAdapter returns a wrapper whose count includes it, so the item
     * count is taken from allResources instead.
     */
    private void initFooterView() {
        ListAdapter adapter = resourceList.getAdapter();
        if (adapter != null && adapter.getCount() != 0) {
            int listHeight = resourceList.getHeight();
            // Treats every row as 50dp tall when estimating how many rows fit on screen.
            int itemHeight = ScreenUtil.dip2px(mContext, 50);
            int item_count = allResources.size();
            handleFooterView(listHeight, itemHeight, item_count);
        } else {
            guideBottomViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pairs with the registration done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_APPLY);
        receiver = new FollowupResourcesBroadcastReceiver();
        // From API 33 an export flag must be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void initView() {
        initTitleBar();
        resourceList = findViewById(R.id.followup_resource_my_list);
        // Inflated once and reused; handleFooterView adds it to or removes it from the list, and
        // its inner layout is the clickable guide.
        footerView = View.inflate(mContext, R.layout.followup_education_list_guide_layout, null);
        guideFooterViewLayout = footerView.findViewById(R.id.education_list_guide_layout);
        resourceStore = findViewById(R.id.followup_resource_store);
        resourceStoreText = findViewById(R.id.followup_resource_store_text);
        resourceListTitle = findViewById(R.id.followup_resource_my_list_title);
        saveMyPatientEducation = findViewById(R.id.followup_save_patient_education);
        guideBottomViewLayout = findViewById(R.id.education_list_guide_bottom_layout);

    }

    private void initTitleBar() {
        goBack = findViewById(R.id.back_title_back);
        editButton = findViewById(R.id.back_title_right_text);
        title = findViewById(R.id.back_title_title);
    }

    private void initData() {
        operationType = (FollowupResourcePreviewActivity.OperationType)getIntent().
                getSerializableExtra("OperationType");
        // The activity passes itself as the OnRemoveClickListener, so the adapter's delete taps
        // arrive in OnRemove.
        adapter = new FollowupResourceListAdapter(allResources,this,true);
        resourceList.setAdapter(adapter);
        loadResources();
        setValues();
    }

    private void setValues() {
        title.setText(R.string.followup_patient_education);
        editButton.setText(R.string.common_edit);
        resourceStoreText.setText(R.string.followup_patient_education_store);
        resourceListTitle.setText(R.string.followup_patient_education_my_list_title);
    }

    /**
     * Three cases: signed in and offline shows a toast and loads the cache; signed in and online
     * fetches from the server; signed out leaves the list empty and hides the title.
     */
    private void loadResources() {
        if(UserSystemUtil.hasUserLogin() && !NetworkUtils.isNetworkConnected()){
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            // Queries with the same 2 and 1 that updateDataSource and the receiver stamp on each
            // item, and that refreshCache clears.
            updateDataSource(FollowupDao.getInstance().loadFollowupResources(2, 1));
            setMyResourceTextVisibility();
        }else if(UserSystemUtil.hasUserLogin() && NetworkUtils.isNetworkConnected()){
            getDoctorResourceList();
        }else {
            setMyResourceTextVisibility();
        }
    }

    private void initListener() {
        resourceStore.setOnClickListener(v -> {
            FollowupFirstDepartmentListActivity.goFirstDepartmentListActivity(this);
            trackEducationStore();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        goBack.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The current mode is kept only in the button text. If the text equals common_edit, isEdit
        // is true: the button switches to the OK text and each resource enters edit mode.
        // Otherwise the deleted-id list is cleared and edit mode ends.
        editButton.setOnClickListener(v -> {
            MedChartDataAnalyzer.trackClick("患教页","编辑患教");
            if(!UserSystemUtil.hasUserLogin()){
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int currentText = R.string.common_edit;
            boolean isEdit = getString(R.string.common_edit).equals(editButton.getText());
            if (!isEdit) {
                deleteResourceId.clear();
            }
            editButton.setText(isEdit ? R.string.followup_patient_education_ok
                    : currentText);
            for(FollowupResource resource: allResources){
                resource.setEditMode(isEdit);
            }
            adapter.notifyDataSetChanged();
            setMyResourceTextVisibility();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        resourceList.setOnItemClickListener((adapterView, view, i, l)->{
            // Null when launched through the overload that puts no patient extra.
            FollowupPatient patient = getIntent().getParcelableExtra("patient");
            // Send opens the preview without isSelectAll; every other type, including a null
            // operationType, forwards isSelectAll with a default of true.
            if (operationType == FollowupResourcePreviewActivity.OperationType.Send) {
                FollowupResourcePreviewActivity.go(view.getContext(), adapter.getItem(i),
                        operationType, patient);
            }
            else {
                boolean isSelectAll = getIntent().getBooleanExtra("isSelectAll",true);
                FollowupResourcePreviewActivity.go(view.getContext(), adapter.getItem(i),
                        operationType, patient,isSelectAll);
            }
            SensorsDataAutoTrackHelper.trackListView(adapterView,view,i);
        });
        saveMyPatientEducation.setOnClickListener(v -> {
            if(!UserSystemUtil.hasUserLogin()){
                UserSystemUtil.showLoginDialog(this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            FollowupPatientEducationMade.go(this,  MAKE_REQUEST_CODE);
            MedChartDataAnalyzer.trackPageView("制作我的患教页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        guideFooterViewLayout.setOnClickListener(v -> {
            openWebView(mContext,"https://guide.example/p/education");
            MedChartDataAnalyzer.trackClick("患教页","点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        guideBottomViewLayout.setOnClickListener(v -> {
            openWebView(mContext,"https://guide.example/p/education");
            MedChartDataAnalyzer.trackClick("患教页","点击引导");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Forwards the same three extras so the search screen opens previews the same way this
        // list does.
        searchBar.setOnClickListener(v -> {
            Intent intent = new Intent(this,EducationSearchActivity.class);
            intent.putExtra("OperationType", operationType);
            intent.putExtra("isSelectAll",getIntent().getBooleanExtra("isSelectAll",true));
            intent.putExtra("patient",
                    (FollowupPatient) getIntent().getParcelableExtra("patient"));
            startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    // Show the guide as a list footer when the list fills the screen, otherwise as the bottom layout
    private void handleFooterView(int listHeight, int itemHeight, int item_count) {
        // Integer division gives the visible row count. Example: listHeight 1000px and itemHeight
        // 150px give 1000 / 150 = 6, minus 2 is 4, so 4 or more items put the guide below the last
        // row.
        if (item_count >= (listHeight / itemHeight) - 2) {
            // Skips re-adding when a footer is already attached; the remove before add keeps the
            // view from being attached twice.
            if(resourceList.getFooterViewsCount() == 1){
                return;
            }
            resourceList.removeFooterView(footerView);
            resourceList.addFooterView(footerView);
            guideBottomViewLayout.setVisibility(View.GONE);
        } else {
            // Already showing the bottom guide, so nothing to change.
            if(guideBottomViewLayout.getVisibility() == View.VISIBLE){
                return;
            }
            resourceList.removeFooterView(footerView);
            guideBottomViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the guide page without a session key, share button, menu or close button, but with a
     * progress bar.
     */
    private void openWebView(Context context,String url){
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.go(context, XSLWebViewActivity.class, builder.build());
    }

    /**
     * Exceptions from the analytics call are caught and printed, so a tracking failure does not
     * reach the click handler.
     */
    private void trackEducationStore() {
        try {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("block", "随访");
            param.put("page", "患教库页面");
            MedChartDataAnalyzerHelper.trackEducation(param);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMyResourceTextVisibility(){
        if(allResources.isEmpty()){
            resourceListTitle.setVisibility(View.GONE);
        }else {
            resourceListTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, the same thread on which
     * the Rx callbacks change allResources.
     */
    private class FollowupResourcesBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            FollowupResource followupResource = intent.getParcelableExtra(RESOURCE);
            // Stamps the same 2 and 1 as updateDataSource so the cached row matches the
            // loadFollowupResources(2, 1) query.
            followupResource.setContentType(2);
            followupResource.setStatus(1);
            if(ACTION_APPLY.equals(intent.getAction())){
                // Inserted at index 0 so the newly applied resource shows first; it is also saved
                // to the cache.
                allResources.add(0,followupResource);
                List<FollowupResource> list = new ArrayList<>();
                list.add(followupResource);
                FollowupDao.getInstance().insertFollowupResource(list);
                adapter.notifyDataSetChanged();
                setMyResourceTextVisibility();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAKE_REQUEST_CODE && resultCode == RESULT_OK) {
            loadResources();
        }
    }

    /**
     * Clears and refills the shared list in place, stamping each item first, then recomputes the
     * guide placement for the new count.
     */
    private void updateDataSource(List<FollowupResource> resources){
        allResources.clear();
        for(FollowupResource resource: resources){
            resource.setContentType(2);
            resource.setStatus(1);
        }
        allResources.addAll(resources);
        adapter.notifyDataSetChanged();
        initFooterView();
    }

    @Override
    public void OnRemove(int position) {
        if(NetworkUtils.noNetworkConnection()){
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
            return;
        }
        deleteResource(position);
    }

    ////////////////////////////// DATA //////////////////////////////

    private void getDoctorResourceList() {
        // Success dismisses the dialog, replaces the list and rewrites the cache. Failure hands
        // the error to MedChartDefaultErrorHandler and falls back to the cached list.
        ProgressDialogWrapper.showLoading(this);
        Subscription sub = MedChartHttpClient.getServiceInstance().getDoctorResourceList()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<List<FollowupResource>>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<FollowupResource>>() {
                               @Override
                               public void call(List<FollowupResource> resourceList) {
                                   ProgressDialogWrapper.dismissLoading();
                                   updateDataSource(resourceList);
                                   setMyResourceTextVisibility();
                                   refreshCache();
                               }
                           }, new MedChartDefaultErrorHandler(()->{
                           updateDataSource(FollowupDao.getInstance().loadFollowupResources(2, 1));
                           setMyResourceTextVisibility();
                       })
                );
        addSubscription(sub);
    }

    /**
     * Removes the cached rows of type 2 and status 1, then inserts the current list, so the cache
     * mirrors the last server response.
     */
    private void refreshCache() {
        FollowupDao.getInstance().removeFollowResourceByResourceType(2, 1);
        FollowupDao.getInstance().insertFollowupResource(allResources);
    }

    private void deleteResource(int position) {
        ProgressDialogWrapper.showLoading(this);
        // The id and the object are captured before the async call, so the success path removes
        // the right item even if the list has shifted, for example after a broadcast insert at
        // index 0.
        final int resourceId = allResources.get(position).getId();
        final FollowupResource removedResource = allResources.get(position);
        Subscription sub = MedChartHttpClient.getServiceInstance().removeResource(resourceId)
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseWithoutDataOperator())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               @Override
                               public void call(Object response) {
                                   ProgressDialogWrapper.dismissLoading();
                                   // After the server confirms the delete, the cache, the session
                                   // id list, the visible list and the guide placement are updated
                                   // in that order.
                                   FollowupDao.getInstance().removeFollowResourceById(resourceId);
                                   deleteResourceId.add(resourceId);
                                   allResources.remove(removedResource);
                                   adapter.notifyDataSetChanged();
                                   initFooterView();
                                   setMyResourceTextVisibility();
                               }
                           }, new MedChartDefaultErrorHandler()
                );
        addSubscription(sub);
        // Runs as soon as the request is subscribed, without waiting for the server's answer.
        trackDeleteResource(allResources.get(position));
    }

    /**
     * The id is sent as a string along with the resource's name and a fixed source page.
     */
    private void trackDeleteResource(FollowupResource resource) {
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("item_type","患教");
            param.put("item_nid",String.valueOf(resource.getId()));
            param.put("item_title", resource.getResourceName());
            param.put("source","患教页");
            MedChartDataAnalyzer.trackEvent("delete", param);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
