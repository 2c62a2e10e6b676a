/*
 * Shows the library of follow-up solutions as a list and lets the user open a solution's detail
 * page or go to a web form to request a customized one. Data flows into one shared list,
 * solutions, which the adapter reads directly. On each resume the page first fills that list from
 * a file cache, then replaces it with the server's list and rewrites the cache. When the detail
 * page reports that a solution was put into use, the matching entry's status is updated both in
 * memory and in the cache. The list must be changed in place, never reassigned, because the
 * adapter holds the same reference.
 */
package com.drarorel.dossier.followup.solution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.WebViewActivity;
import com.drarorel.dossier.followup.solution.solutionJsonResult.FollowupSolution;
import com.drarorel.dossier.http.MedChartDefaultErrorHandler;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 随访方案库页面
 *
 */
public class FollowupSolutionStoreActivity extends BaseActivity {
    
    /** 通过startActivityForResult 打开方案详情页的请求code **/
    public static final int REQUEST_CODE = 1;
    
    /**
     * Boolean extra set by go(); when true, the page closes itself shortly after a solution has
     * been put into use from the detail page.
     */
    public static final String IS_SET_SOLUTION = "isSetSolution";
    
    /**
     * Intent extra key under which a FollowupSolution is sent to the detail page and read back
     * from its result; the detail page uses a key with the same value.
     */
    public static final String SOLUTION = "SOLUTION";
    
    private LinearLayout back;
    
    private TextView applyButton;
    
    private ListView solutionBankList;
    
    private SolutionBankListAdapter adapter;
    
    private TextView hintApply;
    
    /**
     * Backing list shared with the adapter; every update clears and refills it, so the adapter
     * sees the change after notifyDataSetChanged.
     */
    private List<FollowupSolution> solutions = new ArrayList<>();
    
    /**
     * Cache file for the serialized solution list; it is set in onCreate before onResume first
     * reads it.
     */
    private String cachePath;
    
    /**
     * Created on the main thread in onCreate, so delayed tasks posted to it run on the UI thread.
     */
    Handler handler;
    
    private Activity mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_solution_store);
        handler = new Handler();
        mContext = this;
        // Example: with a files dir of /data/.../files this yields
        // /data/.../files/FollowupSolutionStoreActivity, one cache file per activity class.
        cachePath = mContext.getFilesDir() + File.separator + getClass().getSimpleName();
        // Views must be found before initData attaches the adapter to the list, and listeners are
        // set last because they use both the views and the adapter.
        initView();
        initData();
        initListener();
    }
    
    /** 先显示缓存数据，再从服务器刷新方案库 **/
    @Override
    protected void onResume() {
        super.onResume();
        loadCachData();
        getSolutionLibrary();
    }
    
    /**
     * Entry point for other screens; isSetSolution decides whether the page closes itself after a
     * solution is applied.
     */
    public static void go(Context context, boolean isSetSolution) {
        Intent intent = new Intent(context, FollowupSolutionStoreActivity.class);
        intent.putExtra(IS_SET_SOLUTION, isSetSolution);
        context.startActivity(intent);
    }
    
    /**
     * 初始化listener
     * 
     */
    private void initListener() {
        back.setOnClickListener(view -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The title-bar button and the hint text behave the same, each with its own listener
        // instance.
        applyButton.setOnClickListener(new ApplySolutionOnClickListener());
        hintApply.setOnClickListener(new ApplySolutionOnClickListener());
        // Opens the detail page for the tapped row and expects a result back under REQUEST_CODE,
        // which onActivityResult handles.
        solutionBankList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(mContext, FollowupSolutionStoreItemDetails.class);
            intent.putExtra(SOLUTION, adapter.getItem(position));
            mContext.startActivityForResult(intent, REQUEST_CODE);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the detail page is handled; leaving it with back does not
        // change the list.
        if (resultCode == RESULT_OK&&requestCode == REQUEST_CODE) {
            FollowupSolution solution = (FollowupSolution) data.getParcelableExtra(SOLUTION);
            // The returned solution is rebuilt from the parcel rather than being the list entry
            // itself, so the match relies on FollowupSolution's equals.
            int index = solutions.indexOf(solution);
            if (index != -1) {
                // Marks the local entry as in use and saves the whole list, so a later cache load
                // in onResume shows the new status before the server reply arrives.
                solutions.get(index).setSolutionLibraryStatus(FollowupSolutionStoreItemDetails.APPLY_TYPE_USE);
                adapter.notifyDataSetChanged();
                Util.writeObjectToPath(cachePath, solutions);
                if (getIntent().getBooleanExtra(IS_SET_SOLUTION, false)) {
                    // Closes after half a second, which leaves the updated row briefly on screen.
                    handler.postDelayed(()->finish(), 500);
                }
            }
        }
    };
    /**
     * Requires a logged-in user: without one it shows the login dialog and stops; otherwise it
     * opens the request form for a customized solution in an in-app web page.
     */
    private class ApplySolutionOnClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View view) {
            if (!UserSystemUtil.hasUserLogin()) {
                UserSystemUtil.showLoginDialog(mContext);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
            openApplyForCustomizedSolutionPage(view.getContext());
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
    /**
     * 初始化页面数据
     * 
     */
    private void initData() {
        initSolutionListAdapter();
    }
    
    /**
     * 初始化适配器
     * 
     */
    private void initSolutionListAdapter() {
        adapter = new SolutionBankListAdapter(solutions);
        solutionBankList.setAdapter(adapter);
    }
    
    /**
     * 初始化界面控件
     * 
     */
    private void initView() {
        initTitleBar();
        hintApply = (TextView) findViewById(R.id.followup_solution_bank_hint2);
        solutionBankList = (ListView) findViewById(R.id.followup_solution_bank_list);
    }
    
    /**
     * 初始化标题栏
     * 
     */
    private void initTitleBar() {
        back = (LinearLayout) findViewById(R.id.back_title_back);
        ((TextView) findViewById(R.id.back_title_title)).setText(R.string.follow_up_database);
        applyButton = (TextView) findViewById(R.id.back_title_right_text);
        applyButton.setText(R.string.apply);
    }
    
    /**
     * 定制随访方案申请表单页面
     * 
     */
    private void openApplyForCustomizedSolutionPage(Context context) {
        WebViewOptions webViewOptions = new WebViewOptions();
        webViewOptions.setTitle(context.getString(R.string.followup_solution_apply));
        webViewOptions.setURL("https://forms.example/f/apply");
        WebViewActivity.openInternal(context, webViewOptions);
    }
    
    /**
     * item view adapter 适配器
     * 
     *
     */
    private class SolutionBankListAdapter extends BaseAdapter {
        private List<FollowupSolution> solutionList;
        
        public SolutionBankListAdapter(List<FollowupSolution> solutions) {
            solutionList = solutions;
        }
        
        @Override
        public int getCount() {
            return solutionList.size();
        }
        
        @Override
        public FollowupSolution getItem(int position) {
            return solutionList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowupSolutionStoreItemView itemView;
            // The ListView reuses rows; the cast is valid because this adapter only ever creates
            // FollowupSolutionStoreItemView rows.
            if (convertView == null) {
                itemView = new FollowupSolutionStoreItemView(parent.getContext());
            } else {
                itemView = (FollowupSolutionStoreItemView) convertView;
            }
            // Every field is set on each bind, so a recycled row never keeps values from its
            // previous solution.
            itemView.SetSolutionBankItem(getItem(position));
            return itemView;
        }
    }
    
    /**
     * 随访方案列表item
     * 
     *
     */
    private class FollowupSolutionStoreItemView extends RelativeLayout {
        private TextView solutionName, source, status;
        
        private Context context;
        
        /**
         * Height and gravity of the name as inflated from the layout, kept so that a recycled row
         * can be restored after it was centered for a blank source.
         */
        private int nameHeight, nameGravity;
        
        public FollowupSolutionStoreItemView(Context context) {
            super(context);
            this.context = context;
            initUI();
            initStatusList();
        }
        
        private void initStatusList() {
            // Labels indexed by the solution's status code.
            statusList = context.getResources().getStringArray(R.array.followup_solution_bank_item_status);
        }
        
        private void initUI() {
            View view = LayoutInflater.from(context).inflate(R.layout.followup_solution_store_list_item, this);
            solutionName = (TextView) view.findViewById(R.id.followup_solution_bank_item_solution_name);
            nameHeight = solutionName.getLayoutParams().height;
            nameGravity = solutionName.getGravity();
            source = (TextView) view.findViewById(R.id.followup_solution_bank_item_source);
            status = (TextView) view.findViewById(R.id.followup_solution_bank_item_status);
        }
        
        /**
         * 随访方案库列表item
         * 
         */
        public void SetSolutionBankItem(FollowupSolution bankItem) {
            solutionName.setText(bankItem.getName());
            // Rows without a source hide it and let the name fill the row height, centered
            // vertically; rows with a source restore the layout's original height and gravity.
            if (StringUtils.isBlank(bankItem.getSource())) {
                hideSource();
                makeResourceNameCenter();
            } else {
                source.setVisibility(View.VISIBLE);
                source.setText(bankItem.getSource());
                LayoutParams params = (LayoutParams) solutionName.getLayoutParams();
                params.height = nameHeight;
                solutionName.setLayoutParams(params);
                solutionName.setGravity(nameGravity);
            }
            int applyType = bankItem.getSolutionLibraryStatus();
            // The status code is used directly as an index, so every code the server sends must
            // have an entry in the array; for example, code 1 (in use) shows the second label.
            status.setText(statusList[applyType]);
        }
        
        /**
         * 使方案名称垂直居中
         * 
         */
        private void makeResourceNameCenter() {
            LayoutParams params = (LayoutParams) solutionName.getLayoutParams();
            params.height = LayoutParams.MATCH_PARENT;
            solutionName.setLayoutParams(params);
            solutionName.setGravity(Gravity.CENTER_VERTICAL);
        }
        
        private void hideSource() {
            source.setVisibility(View.GONE);
        }
        
        private String[] statusList;
    }
    
    /**
     * Replaces the contents rather than the reference, which keeps the adapter's list in sync.
     */
    private void updateDataSource(List<FollowupSolution> result) {
        solutions.clear();
        solutions.addAll(result);
    }
    
    private void getSolutionLibrary() {
        // The loading dialog appears only when no cache exists; when cached rows are already
        // shown, the refresh runs quietly.
        if (!Util.isCacheExist(cachePath)) {
            ProgressDialogWrapper.showLoading(this);
        }
        // The request runs on an IO thread, the response operator unwraps it into the solution
        // list, and the result is handled on the main thread; failures go to the default error
        // handler.
        addSubscription(MedChartHttpClient.getServiceInstance()
                .getSolutionLibrary()
                .subscribeOn(Schedulers.io())
                .lift(new MedChartHttpResponseOperator<List<FollowupSolution>>())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                    ProgressDialogWrapper.dismissLoading();
                    // Server data replaces the cached list and is written back to the cache before
                    // the list is redrawn.
                    updateDataSource(result);
                    Util.writeObjectToPath(cachePath, result);
                    adapter.notifyDataSetChanged();
                }, new MedChartDefaultErrorHandler()));
    }
    
    @SuppressWarnings("unchecked")
    private void loadCachData() {
        // A null result means nothing could be read, and the list is then left as it is.
        Object data = Util.readObejctFromPath(cachePath);
        if (data != null) {
            // The cast holds because both places that write the cache store a List of
            // FollowupSolution.
            updateDataSource((List<FollowupSolution>) data);
            runOnUiThread(() -> {
                adapter.notifyDataSetChanged();
            });
        }
    }
}
