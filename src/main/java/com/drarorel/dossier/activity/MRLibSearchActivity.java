/*
 * Runs a paged search screen: the query typed in the edit box is sent to a server when the
 * keyboard search action or pull-to-refresh fires, and the parsed results fill a RecyclerView.
 * doSearch is the single path for both a fresh search and a next-page load; it runs the HTTP call
 * and JSON parsing on an IO thread, then updates itemList, the adapter, the divider colour and the
 * two progress indicators on the main thread. Scrolling to the last row while idle asks for the
 * next page. Page number, current query and pending requests are fields shared by these callbacks,
 * and all pending requests are cancelled on a fresh search and in onDestroy.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.adapter.MRLibSearchAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibrarySearchModel;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.drarorel.dossier.xinshulinutil.WelvezaError;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.common.collect.Lists;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welveza.statistics.DataAnalysisManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

/**
 * 搜索界面
 */
public class MRLibSearchActivity extends BaseActivity {

    private static final String TAG = MRLibSearchActivity.class.getSimpleName();
    /**
     * Page size sent to the server; hasMoreData and startLoadMore also use it to infer how many
     * pages are already loaded.
     */
    private static final int PAGE_SIZE = 20;
    private TextView cancelButton;  //取消按钮
    private EditText searchEditText;
    private ImageView clearButton;  //清除按钮
    private String queryString;  //搜索条件
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Passed to the adapter in onCreate and afterwards only cleared and appended to, never
     * reassigned.
     */
    private ArrayList<MRLibrarySearchModel> itemList = Lists.newArrayList();
    private MRLibSearchAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DividerItemDecoration divider;

    /**
     * One-based page number sent with the next request; reset to 1 for a fresh search and
     * recomputed from the list size for a load-more.
     */
    private int pageIndex = 1;

    /**
     * Its visibility also marks a load-more request in flight: startLoadMore refuses to start
     * while it is visible.
     */
    private TextView loadMoreProgress;

    /**
     * Holds the pending search requests so that a fresh search or onDestroy can cancel them.
     */
    private SubscriptionList subscriptionList;

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        subscriptionList = new SubscriptionList();
        // The adapter is built before initView because initView attaches it to the RecyclerView.
        adapter = new MRLibSearchAdapter(context, itemList);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_mr_lib_search);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        recyclerView = (RecyclerView) findViewById(R.id.mr_library_search_recycle_view);
        loadMoreProgress = (TextView) findViewById(R.id.mr_library_search_load_more_hint);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, 0);
        recyclerView.addItemDecoration(divider);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mr_library_search_swipeRefreshLayout);
        initListener();
    }

    private void initListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                hideClearButton();
                Util.showKeyboard(context);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only shows the clear button; it is hidden again only by the clear button, so
                // erasing the text by hand leaves it visible.
                String queryString = s.toString();
                if (StringUtils.isNotBlank(queryString)) {
                    showClearButton();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is closed even when the query is blank, and the action is still
                    // reported as handled.
                    Util.closeKeyboard(context, cancelButton);
                    if (StringUtils.isBlank(getQueryString())) {
                        return true;
                    }
                    // Without a network only a toast is shown; the search still runs and will end
                    // in the error callback if the request fails.
                    if (!NetworkUtil.isNetworkAvailable(XSLApplication.getInstance())) {
                        ToastWrapper.showText(getResources().getString(R.string.mr_library_no_net));
                    }
                    doSearch(false);
                    return true;
                }
                return false;
            }
        });

        adapter.setOnItemClickListener(new MRLibSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a stale position after the list has been cleared by a newer
                // search.
                if (null == itemList || itemList.isEmpty() || position >= itemList.size()) {
                    return;
                }
                Intent intent = new Intent(context, MRLibDetailActivity.class);
                intent.putExtra("id_key", itemList.get(position).getId());
                intent.putExtra("source_page", MRLibSearchActivity.class.getSimpleName());
                startActivity(intent);
                trackSearchClick(position);
            }
        });

        /*
         * 设置下拉刷新
         */
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Util.closeKeyboard(context, cancelButton);
                // A blank query stops the refresh spinner straight away, because doSearch, which
                // would clear it, is not called.
                if (StringUtils.isBlank(getQueryString())) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable(XSLApplication.getInstance())) {
                    ToastWrapper.showText(getResources().getString(R.string.mr_library_no_net));
                }
                doSearch(false);
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading is paused only while the user's finger drags the list and resumes
                // on fling or idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ImageLoader.getInstance().pause();
                } else {
                    ImageLoader.getInstance().resume();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // This is the index of the last item, not the count: with 20 items it is 19,
                    // matched against the last visible position.
                    int totalItemCount = itemList.size() - 1;
                    if (totalItemCount >= 0 && lastVisibleItem == (totalItemCount)) {
                        // When pages remain but a refresh is running, this falls through to the
                        // "no more" toast as well.
                        if (hasMoreData() && !swipeRefreshLayout.isRefreshing()) {
                            startLoadMore();
                        } else {
                            ToastWrapper.showText(getString(R.string.mr_library_no_more));
                        }
                    }
                }
            }
        });
    }

    private void trackSearchClick(int position) {
        MRLibrarySearchModel searchModel = itemList.get(position);
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("object_id", "library_list.search");
            properties.put("keyvalue", queryString);
            properties.put("index", position);
            // A non-numeric id makes parseInt throw; the catch below then drops this tracking
            // event without affecting navigation.
            properties.put("mr_id", Integer.parseInt(searchModel.getId()));
            properties.put("title", searchModel.getMedicalName());
            DataAnalysisManager.getInstance().track("medchart$search", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackSearch(int count) {
        try {
            Map<String, Object> properties = new HashMap<>();
            properties.put("object_id", "library_list.search");
            properties.put("keyvalue", queryString);
            // Called only for a fresh search, so count is the size of the first page, at most
            // PAGE_SIZE.
            properties.put("return_count", count);
            DataAnalysisManager.getInstance().track("medchart$search", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLoadMore() {
        if (loadMoreProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        // Pages are inferred from the list size: 40 items gives 40/20 + 1 = 3, the next page to
        // fetch.
        pageIndex = itemList.size()/PAGE_SIZE + 1;
        doSearch(true);
    }

    private boolean hasMoreData(){
        // More pages are assumed only when every loaded page was full: 20 or 40 items gives true,
        // 35 gives false (a short last page), and 0 gives false.
        return itemList != null && !itemList.isEmpty() && itemList.size() >= PAGE_SIZE && itemList.size() % PAGE_SIZE == 0;
    }

    /**
     * 搜索
     */
    private void doSearch(final boolean isLoadMore) {
        // A fresh search cancels older requests so their late results cannot be mixed into the new
        // list.
        if(!isLoadMore){
            subscriptionList.unsubscribe();
            // A SubscriptionList cannot be reused once unsubscribed; anything added to it later
            // would be unsubscribed at once, so a new list is made.
            subscriptionList = new SubscriptionList();
            // Clears the in-flight marker, as any earlier load-more request has just been
            // cancelled.
            hideLoadMoreProgress();
            // The query is captured only on a fresh search; a load-more reuses it even if the edit
            // box has changed since.
            queryString = getQueryString();
            resetPageIndex();
            swipeRefreshLayout.setRefreshing(true);
        } else {
            showLoadMoreProgress();
        }
        // Copied into finals so the background request uses the values at call time, unaffected by
        // later changes to the fields.
        final String requestQuery = queryString;
        final int requestPage = pageIndex;
        Subscription searchSubscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String jsonContent = HttpServese.searchMRLibrary(requestQuery, requestPage, PAGE_SIZE);
                // The HTTP call blocks; if the search was cancelled meanwhile, its result is
                // dropped and nothing is emitted.
                if(subscriber.isUnsubscribed()){
                    return;
                }
                if(HttpJsonResult.isSuccessful(jsonContent)){
                    subscriber.onNext(jsonContent);
                }else {
                    subscriber.onError(new WelvezaError());
                }
            }
        }).subscribeOn(Schedulers.io())
            .map(new Func1<String, ArrayList<MRLibrarySearchModel>>() {
                @Override
                public ArrayList<MRLibrarySearchModel> call(String content) {
                    return JsonUtil.parseJsonToMRLibSearchItemList(content);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ArrayList<MRLibrarySearchModel>>() {
                @Override
                public void onCompleted() {

                }
                @Override
                public void onError(Throwable e) {
                    // Reached for an unsuccessful response or an exception during the request or
                    // parsing; both indicators are stopped so the user can retry.
                    ToastWrapper.showText(getString(R.string.mr_search_error));
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoadMoreProgress();
                }
                @Override
                public void onNext(ArrayList<MRLibrarySearchModel> mrList) {
                    if(!isLoadMore){
                        // The old results are kept until the new page arrives, and replaced only
                        // on a fresh search.
                        itemList.clear();
                        trackSearch(mrList.size());
                    }
                    if(mrList.isEmpty()){
                        // Runs before addAll, so on a fresh search the list has already been
                        // cleared while on a load-more the earlier pages are still there.
                        handleEmptyResult();
                    }else{
                        divider.setColor(Color.GRAY);
                    }
                    itemList.addAll(mrList);
                    adapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoadMoreProgress();
                }
            });
        subscriptionList.add(searchSubscription);
    }

    private void handleEmptyResult() {
        // With rows already on screen an empty page means the end of the results; otherwise the
        // query found nothing, and the divider is made transparent.
        if(adapter.getItemCount()>0){
            ToastWrapper.showText(getString(R.string.mr_library_no_more));
            divider.setColor(Color.GRAY);
        } else {
            divider.setColor(Color.TRANSPARENT);
            // The resource string is a format that takes the query as its argument.
            ToastWrapper.showText(String.format(getString(R.string.mr_library_no_search_result), queryString));
        }
    }

    private void showLoadMoreProgress(){
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoadMoreProgress(){
        loadMoreProgress.setVisibility(View.GONE);
    }

    private void resetPageIndex(){
        pageIndex = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so its callbacks do not update views of a destroyed
        // activity.
        subscriptionList.unsubscribe();
        subscriptionList = null;
    }

    private String getQueryString() {
        return searchEditText.getText().toString();
    }

    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        clearButton.setVisibility(View.GONE);
    }
}
