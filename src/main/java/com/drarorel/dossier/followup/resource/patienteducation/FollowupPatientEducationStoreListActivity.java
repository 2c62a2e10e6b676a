/*
 * Shows a paged list of patient-education resources for one parent and child department, lets the
 * user open a row, loads further pages on scroll, and opens a fixed web page in a web view.
 * onCreate reads the ids and title from the launching intent, finds views, attaches listeners,
 * then starts a first "normal" load if the network is up. Each load runs
 * LoadResourcesByDiseaseNameTask, which fetches page currentPage of pageSize items in the
 * background and, on the main thread, appends them to the resources list behind the adapter. A
 * "normal" load drives the top progress view, sets the adapter and may add the footer, while a
 * "more" load only changes the footer once nothing is left. A reply from the detail screen carries
 * a row position whose status is then changed.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.customview.ProgressView;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourceListAdapter;
import com.drarorel.dossier.followup.resource.FollowupResourcesJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患教知识库实现类
 *
 */
public class FollowupPatientEducationStoreListActivity extends BaseActivity
{
    /**
     * Request types decide how a load treats the UI: "normal" is the first page and drives the
     * progress view, adapter and footer; "more" appends a later page started by scrolling.
     */
    private static final String REQUEST_TYPE_NORMAL = "normal";
    private static final String REQUEST_TYPE_MORE = "more";

    /**
     * Intent extra keys read back by initDepartmentId; go() fills all three.
     */
    public static final String PARENT_ID = "PARENT_ID";
    public static final String CHILD_ID = "CHILD_ID";
    public static final String SECOND_LEVEL_DEPARTMENT_NAME = "SECOND_LEVEL_DEPARTMENT";

    //患教知识库列表
    private ListView resourceListView;
    // 进度条
    private ProgressView progressView;
    // 页面标题
    private TextView diseaseTitle;
    // 返回按钮
    private LinearLayout goBack;

    /**
     * Shown only when the first normal load returns an empty page.
     */
    private LinearLayout noEducationData;

    // 患教知识库资源列表数据存储结构
    private List<FollowupResource> resources;
    // 患教知识库列表适配器
    private FollowupResourceListAdapter adapter;

    // 制作患教按钮
    private TextView makeEducation;

    /**
     * Latest load task: onPause cancels it, onResume restarts a cancelled one with its type, and
     * the scroll listener starts no new load until its status is FINISHED.
     */
    private LoadResourcesByDiseaseNameTask loadResourcesByDiseaseNameTask;

    // 二级科室名称
    private String secondLevelDepartmentName;
    private int parentId;

    private int childId;

    private Context mContext;

    /**
     * 页码记录
     */
    private int currentPage = 1;
    /**
     * Page size sent with each request and also the footer threshold: a first page of fewer than
     * 30 items gets no footer.
     */
    private int pageSize = 30;


    /**
     * 底部加载进度view
     */
    private View footerView;
    /**
     * 底部加载进度条
     */
    private ProgressBar bottomProgress;
    /**
     * 底部加载文字
     */
    private TextView bottomProgressText;

    /**
     * Cleared once any load returns an empty page; after that scrolling never starts another load.
     */
    private boolean isNeedLoadMoreDate = true;

    /**
     * 启动患教知识库页面
     * @param from  发起启动类
     * @param parentId    一级科室id
     * @param childId    二级科室id
     * @param secondLevelDepartment  二级科室名称
     */
    public static void go(Context from, int parentId,int childId, String secondLevelDepartment)
    {
        Intent intent = new Intent(from, FollowupPatientEducationStoreListActivity.class);
        intent.putExtra(PARENT_ID, parentId);
        intent.putExtra(CHILD_ID, childId);
        intent.putExtra(SECOND_LEVEL_DEPARTMENT_NAME, secondLevelDepartment);
        // The caller's simple class name is passed as "source_page".
        intent.putExtra("source_page",from.getClass().getSimpleName());

        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.followup_patient_education_store_list);

        // Views are found before initData writes the title and initListener attaches to them; the
        // first load comes last, so the list and adapter exist when the task finishes.
        initView();
        initData();
        initListener();

        loadResourceData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A load cancelled here is started again in onResume.
        Util.cancelTask(loadResourcesByDiseaseNameTask);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only a cancelled task is restarted, with its own type; currentPage advances only on a
        // non-empty result, so the same page is asked for again.
        if (loadResourcesByDiseaseNameTask != null && loadResourcesByDiseaseNameTask.isCancelled())
        {
            loadNetData(loadResourcesByDiseaseNameTask.type);
        }
    }

    private void loadResourceData()
    {
        if(NetworkUtils.isNetworkConnected())
        {
            loadNetData(REQUEST_TYPE_NORMAL);
        }
        else
        {
            ToastWrapper.showText(getString(R.string.tipinfo_network_notfound));
        }
    }

    /**
     * 加载网络数据
     * @param type 加载类型
     */
    private void loadNetData(String type){
        loadResourcesByDiseaseNameTask = new LoadResourcesByDiseaseNameTask(type);
        loadResourcesByDiseaseNameTask.execute();
    }

    /**
     * 初始化控件事件监听
     */
    private void initListener()
    {
        //点击事件监听
        this.goBack.setOnClickListener(v -> {
            FollowupPatientEducationStoreListActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        this.resourceListView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's count excludes the footer, so a tap on the footer has position equal
            // to the count and is ignored; with 30 items the footer is position 30.
            if (position >= adapter.getCount()) {
                return;
            }
            //调用详情页面
            FollowupPatientEducationDetailsActivity.go(FollowupPatientEducationStoreListActivity.this,
                    adapter.getItem(position), position);
            trackEducationDetail();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        //滚动事件监听
        this.resourceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(! isNeedLoadMoreDate){
                    return;
                }

                // A load still pending or running blocks a new one, so one scroll cannot ask for
                // the same page twice.
                if(loadResourcesByDiseaseNameTask != null
                        && loadResourcesByDiseaseNameTask.getStatus() != AsyncTask.Status.FINISHED){
                    return;
                }

                // view.getCount() includes the footer, so this fires when scrolling stops with the
                // very last row, footer included, in view.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() -1){
                    loadNetData(REQUEST_TYPE_MORE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        this.makeEducation.setOnClickListener(v -> {
            //创建自己的患教页面
            openMadeEducationWebView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Runs after the detail screen is started, and any exception is caught and printed, so
     * tracking cannot stop the click from completing.
     */
    private void trackEducationDetail() {
        try {
            Map<String,Object> args = new HashMap<>();
            args.put("block","随访");
            args.put("page","患教详情");
            MedChartDataAnalyzerHelper.trackEducation(args);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 数据初始化
     */
    private void initData()
    {
        initDepartmentId();

        //获取数据
        resources = new ArrayList<>();
        // The resources list is given to the adapter and later appended to in place, each time
        // followed by notifyDataSetChanged.
        adapter = new FollowupResourceListAdapter(resources, null, false);

        // A blank name keeps the default title set in initTitleBar.
        if (StringUtils.isNotBlank(secondLevelDepartmentName))
        {
            diseaseTitle.setText(secondLevelDepartmentName);
        }
    }

    private void initDepartmentId() {
        Intent intent = getIntent();
        parentId = intent.getIntExtra(PARENT_ID, 0);
        childId = intent.getIntExtra(CHILD_ID, 0);

        String departmentName = intent.getStringExtra(SECOND_LEVEL_DEPARTMENT_NAME);
        // A missing name becomes empty, so the check in initData keeps the default title.
        secondLevelDepartmentName = departmentName == null ? "" :departmentName;
    }

    private void initTitleBar()
    {
        goBack = (LinearLayout) findViewById(R.id.back_title_back);
        this.diseaseTitle = (TextView) findViewById(R.id.back_title_title);
        diseaseTitle.setText(R.string.followup_patient_education);
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        initTitleBar();
        progressView = (ProgressView) findViewById(R.id.back_title_progressView);

        resourceListView = (ListView) findViewById(R.id.followup_patient_education_store_list);

        makeEducation = (TextView) findViewById(R.id.followup_patient_education_make);
        noEducationData = (LinearLayout) findViewById(R.id.followup_patient_education_no_data);

        // Inflated here but attached to the list only by listViewSetAdapterAndAddFooter.
        footerView = View.inflate(mContext, R.layout.followup_education_list_foot_view, null);
        bottomProgressText = (TextView) footerView.findViewById(R.id.followup_education_list_foot_content);
        bottomProgress = (ProgressBar) footerView.findViewById(R.id.followup_education_list_foot_progress);
    }

    /**
     * 设置进度条的显示的隐藏
     * @param type
     */
    private void setProgressViewVisibility(String type){
        // Only a normal load touches the progress view: finish() is called at once and the view is
        // hidden 800 ms later.
        if(REQUEST_TYPE_NORMAL.equals(type)){
            //当请求为正常加载请求时进行进度条
            progressView.finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                }
            },800);
        }
    }

    /**
     * 更新显示资源列表的数据源（跟新的是resources）
     * @param educations
     */
    private void updateListDataSource(List<FollowupResource> educations) {
        resources.addAll(educations);
        adapter.notifyDataSetChanged();
    }

    /**
     * listView 设置适配器，还有判断是否添加底部加载view
     * @param type
     * @param educations
     */
    private void listViewSetAdapterAndAddFooter(String type,List<FollowupResource> educations){
        // Runs only for a normal load: the footer is added only when the first page is full, e.g.
        // 30 of 30, and before setAdapter, an order older ListView versions require.
        if(REQUEST_TYPE_NORMAL.equals(type)){
            if(educations.size() >= pageSize){
                resourceListView.addFooterView(footerView);
            }
            resourceListView.setAdapter(adapter);
        }
    }

    /**
     * 按科室分页加载患教资源
     */
    private class LoadResourcesByDiseaseNameTask extends AsyncTask<Void, Void, String>
    {
        private String type;
        public LoadResourcesByDiseaseNameTask(String type){
            this.type = type;
        }
        @Override
        protected String doInBackground(Void... params)
        {
            String result = null;
            if (UserSystemUtil.hasUserLogin())
            {
                // Reads currentPage and pageSize as the background work runs; with no logged-in
                // user no request is made and null is returned.
                result = HttpServese.getPatientEducationList(parentId,childId,currentPage,pageSize);
            }

            return result;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(REQUEST_TYPE_NORMAL.equals(type)){
                progressView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            setProgressViewVisibility(type);

            List<FollowupResource> educations;
            // An invalid result leaves currentPage and isNeedLoadMoreDate unchanged, so the next
            // scroll to the end asks for the same page again.
            if(BaseJsonResult.isValid(result))
            {
                educations = FollowupResourcesJsonResult.parse(result).getObj();

                // A non-empty page advances currentPage, so after page 1 the next load asks for
                // page 2; the adapter and footer are set before the rows are appended.
                if(educations.size() > 0){ // 判断是否有数据
                    currentPage ++;
                    listViewSetAdapterAndAddFooter(type, educations);
                    updateListDataSource(educations);
                }else{
                    if(REQUEST_TYPE_NORMAL.equals(type)){ //打开页面没有数据，显示暂无患教知识
                        noEducationData.setVisibility(View.VISIBLE);
                    }else{
                        bottomProgressText.setText(R.string.followup_patient_education_no_more_data);
                        bottomProgress.setVisibility(View.GONE);


                    }
                    // Any empty page, first or later, ends paging.
                    isNeedLoadMoreDate = false;
                }
            }
            else
            {
                ToastWrapper.showText(R.string.followup_get_education_failure);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 100 is handled; the position defaults to 0 if the
        // extra is missing.
        if( RESULT_OK == resultCode && 100 == requestCode)
        {
            int position = data.getIntExtra("FOLLOWUP_RESOURCE_LIST_POSITION", 0);
            updateEducationListData(position);
        }
    }

    /**
     * 更新患教列表中指定位置资源的状态
     * @param position
     */
    private void updateEducationListData(int position)
    {
        // The position indexes resources, the list the adapter shows, so it must be a row
        // position; the adapter is told to redraw so the new status shows.
        resources.get(position).setStatus(1);
        adapter.notifyDataSetChanged();
    }


    /**
     * 打开制作患教的webview页面
     */
    private void openMadeEducationWebView()
    {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        // Opens AppUrls.MAKE_EDUCATION without a session key, with share button, menu and close
        // button hidden and the page progress bar shown.
        builder.setURL(AppUrls.MAKE_EDUCATION)
                .setTitle(mContext.getString(R.string.make_my_patient_education))
                .shouldAddSessionKey(false).shouldShowShareButton(false)
                .shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true);

        XSLWebViewActivity.WebViewOptions options = builder.build();
        XSLWebViewActivity.go(mContext, XSLWebViewActivity.class, options);

    }
}
