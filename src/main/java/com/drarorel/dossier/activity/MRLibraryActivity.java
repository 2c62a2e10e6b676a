/*
 * Shows a paged list of medical-record library items for one category, which the user picks in a
 * MRLibrarySelectView drop-down. When the list is empty on resume, categories come either from the
 * MySharedPreferences cache or from GetCategoryListTask. The category then selected drives
 * GetMedicalRecordListTask to load page one. Pull-to-refresh, the reload button and category picks
 * restart from page one, while settling the scroll on the last row appends the next PAGE_SIZE rows
 * if hasMoreData is set. The isLoading flag and the single getMedicalRecordListTask reference
 * coordinate requests, and the ids of opened items are persisted so their rows can be marked again
 * later.
 */
package com.drarorel.dossier.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.MRLibraryAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibCategory;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.util.CategoryImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.drarorel.dossier.views.MRLibrarySelectView;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.statistics.DataAnalysisManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**病历库列表界面
 * @ClassName: MRLibraryActivity
 */
public class MRLibraryActivity extends BaseActivity{
    private Context context;

    private RecyclerView recycleView;
    private Button reLoadButton;
    private TextView loadMoreHint;
    private RelativeLayout selectLayout;
    private RelativeLayout maskingLayout;
    private RelativeLayout emptyLayout;
    private TextView selectedItem;
    private ImageView categoryIcon;
    private MRLibrarySelectView selectView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private MRLibraryAdapter adapter;
    /**
     * The same instance is handed to MRLibraryAdapter. onPostExecute clears and appends to it in
     * place and then calls notifyDataSetChanged, so this field is never reassigned.
     */
    private List<MRLibraryItem> mrLibraryItemList=new ArrayList<MRLibraryItem>();
    private GetCategoryListTask getCategoryListTask;
    private GetMedicalRecordListTask getMedicalRecordListTask;
    private DividerItemDecoration divider;
    /**
     * Besides the request size, this drives the next page index (rows / PAGE_SIZE) and whether
     * more pages are assumed to exist (rows % PAGE_SIZE == 0).
     */
    private static final int PAGE_SIZE = 20;//每次加载的数量
    /**
     * Age threshold checked in the item click handler to decide whether the item's id is also
     * stored through insertMRLibItemById.
     */
    private static final int VALID_DAYS = 14;
    /**
     * Set when a list request is issued and cleared only in onPostExecute. Swipe refresh and
     * startLoadMore back off while it is true.
     */
    private boolean isLoading = false;
    /**
     * Decides whether reaching the bottom row calls startLoadMore or only shows the "no more"
     * toast. It is recomputed after every successful list response.
     */
    private boolean hasMoreData = false;
    /**
     * Ids of items the user opened. It is replaced from preferences in onResume, written back on
     * each click, and used by setListItemClickStatus to mark rows.
     */
    private Set<String> clickedMRItemIdSet = new HashSet<String>();
    /**
     * Category whose records are listed. A drop-down pick sets it, and refresh and load-more fill
     * it from selectView's selection when it is still null.
     */
    private MRLibCategory secondLevelCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // initView must run first because initListener attaches listeners to the views and to the
        // adapter it creates.
        initView();
        initListener();

    }

    /**
     * 初始化视图
     */
    private void initView() {
        setContentView(R.layout.activity_mr_library);

        initTopBar();

        recycleView = (RecyclerView) findViewById(R.id.mr_library_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mr_library_swipeRefreshLayout);
        reLoadButton = (Button) findViewById(R.id.btn_loader);
        selectedItem = (TextView) findViewById(R.id.mr_library_filter_select_item);
        emptyLayout = (RelativeLayout) findViewById(R.id.mr_library_network_warning);
        categoryIcon = (ImageView) findViewById(R.id.mr_library_filter_icon);
        maskingLayout = (RelativeLayout) findViewById(R.id.mr_library_mask_view);
        selectLayout = (RelativeLayout) findViewById(R.id.mr_library_filter_layout);
        loadMoreHint = (TextView) findViewById(R.id.mr_library_load_more_hint);

        // A pick updates the label, icon and current category, then reloads page one with the
        // spinner shown. When offline only a toast appears, and the old rows stay in place.
        selectView = new MRLibrarySelectView(this, new MRLibrarySelectView.OnListItemClickListener() {
            @Override
            public void onListItemClick(MRLibCategory category) {
                selectedItem.setText(category.getName());
                secondLevelCategory = category;
                categoryIcon.setBackgroundResource(
                    CategoryImageUtil.getCatalogIconId(selectView.getSelectCategoryIconId()));
                if (NetworkUtils.isNetworkConnected()) {
                    refreshMedicalRecordList(true, false, 0, secondLevelCategory.getId());
                } else {
                    ToastWrapper.showText(getString(R.string.mr_library_no_net));
                }
            }
        });
        // If selectView already has a selection when it is built, its name and icon are shown
        // right away, before any category request.
        if (selectView.getSelectCategory() != null) {
            selectedItem.setText(selectView.getSelectCategory().getName());
            categoryIcon.setBackgroundResource(
                CategoryImageUtil.getCatalogIconId(selectView.getSelectCategoryIconId()));
        }
        linearLayoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(linearLayoutManager);
        adapter = new MRLibraryAdapter(context, mrLibraryItemList);
        recycleView.setAdapter(adapter);
        divider = new DividerItemDecoration(context, 1, 0);
        recycleView.addItemDecoration(divider);
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        TopBarView topBar = (TopBarView) findViewById(R.id.mr_library_top_bar);
        topBar.setTitle(getString(R.string.mr_library));
        topBar.setRightImageBackground(R.drawable.icon_search);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                MRLibraryActivity.this.finish();
            }

            @Override
            public void rightClick() {
                Intent intent = new Intent(context, MRLibSearchActivity.class);
                intent.putExtra("source_page", MRLibraryActivity.class.getSimpleName());
                MRLibraryActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 设置监听
     */
    private void initListener() {
        // Checks run in order. Offline or already loading only stops the spinner. An empty
        // category cache fetches categories first, and that fetch then loads the list. Otherwise
        // page one of the current category is reloaded without forcing the spinner, since the
        // gesture already shows it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isNetworkConnected()) {
                    stopRefresh();
                    ToastWrapper.showText(getString(R.string.mr_library_no_net));
                } else if (isLoading) {
                    stopRefresh();
                } else if (StringUtils.isBlank(MySharedPreferences.getMRLibCategoryCache())){
                    refreshCategoryList(true);
                } else {
                    if (secondLevelCategory == null) {
                        secondLevelCategory = selectView.getSelectCategory();
                    }
                    if (secondLevelCategory != null) {
                        refreshMedicalRecordList(false, false, 0, secondLevelCategory.getId());
                    }
                }
            }
        });
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load-more fires only when scrolling settles with the last row visible. The
                    // bottomIndex >= 0 check keeps an empty list (size 0 gives -1) from matching.
                    int lastVisiblePositon = linearLayoutManager.findLastVisibleItemPosition();
                    int bottomIndex = mrLibraryItemList.size() - 1;
                    if (bottomIndex >= 0 && lastVisiblePositon == bottomIndex) {
                        if (hasMoreData) {
                            startLoadMore();
                        } else {
                            ToastWrapper.showText(getString(R.string.mr_library_no_more));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        reLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastWrapper.showText(getString(R.string.mr_library_no_net));
                } else if (TextUtils.isEmpty(selectedItem.getText())) {
                    refreshCategoryList(true);
                } else {
                    refreshMedicalRecordList(false, false, 0,
                            selectView.getSelectCategory().getId());
                }
            }
        });
        adapter.setOnItemClickListener(new MRLibraryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position that no longer matches the list, for example after it
                // was cleared by a refresh.
                if (mrLibraryItemList == null || mrLibraryItemList.isEmpty()
                        || position >= mrLibraryItemList.size()) {
                    return;
                }
                // The id is also inserted when TimeUtil.daysBetween of now and the item's creation
                // date is below VALID_DAYS (14).
                if (TimeUtil.daysBetween(new Date(), mrLibraryItemList.get(position).getCreateDate()) < VALID_DAYS) {
                    MySharedPreferences.insertMRLibItemById(mrLibraryItemList.get(position).getID());
                }
                // The id is added to the in-memory set and the whole set is persisted. The detail
                // screen then receives the item serialized under "entity_key", and the click is
                // tracked.
                clickedMRItemIdSet.add(mrLibraryItemList.get(position).getID());
                MySharedPreferences.setMRLibSelectItemSet(clickedMRItemIdSet);
                Intent detailIntent = new Intent(MRLibraryActivity.this, MRLibDetailActivity.class);
                detailIntent.putExtra("entity_key", (Serializable) mrLibraryItemList.get(position));
                detailIntent.putExtra("source_page", MRLibraryActivity.class.getSimpleName());
                MRLibraryActivity.this.startActivity(detailIntent);
                trackMrLibDetail();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The dim mask is hidden whenever the popup closes, whatever closed it, so it cannot stay
        // over the list.
        selectView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskingLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the filter bar toggles the drop-down under it and shows or hides the mask in
        // step.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectView.isShowing()) {
                    selectView.dismiss();
                    maskingLayout.setVisibility(View.GONE);
                } else {
                    selectView.showAsDropDown(v);
                    maskingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends click analytics for the selected category. For a child category, its parent's name
     * (looked up with getFirstLevelCategoryById) goes in as speciality and its own name as
     * subspeciality. For a top-level category only speciality is filled and subSpeciality stays
     * empty. Nothing is sent when no category is selected.
     */
    private void trackMrLibDetail() {
        MRLibCategory category = selectView.getSelectCategory();
        if (category == null) {
            return;
        }
        String speciality = "";
        String subSpeciality = "";
        if (category.hasParent()) {
            speciality = selectView.getFirstLevelCategoryById(category.getParentId()).getName();
            subSpeciality = category.getName();
        } else {
            speciality = category.getName();
        }
        DataAnalysisManager.getInstance().trackClick("object_id", "library_list.speciality",
            "speciality", speciality, "subspeciality", subSpeciality);
    }

    /**
     * 刷新病历库分类列表
     * @param shouldImmediately 是否立即更新
     */
    private void refreshCategoryList(boolean shouldImmediately) {
        // false rebuilds from the cache without any network call. true starts GetCategoryListTask
        // unless one is already running, so repeated triggers do not stack requests.
        if (!shouldImmediately) {
            refreshCategoryListFormCache();
        } else if (getCategoryListTask != null &&
                getCategoryListTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }else{
            getCategoryListTask = new GetCategoryListTask();
            getCategoryListTask.execute();
        }
    }

    /**
     * @return 是否需要立即刷新
     */
    private boolean shouldRefreshCategoryImmediately() {
        // Example: with a non-empty cache and a last request 30000 ms ago the result is false and
        // the cache is used. At 60000 ms or more, or with an empty cache, it is true.
        String categoryCache = MySharedPreferences.getMRLibCategoryCache();
        long lastRequestTime = MySharedPreferences.getMRLibCategoryLastRequestTime();
        return TextUtils.isEmpty(categoryCache) || (System.currentTimeMillis()
                - lastRequestTime >= 60000L);
    }

    /**
     * 从缓存中获取病历库二级目录列表
     */
    private void refreshCategoryListFormCache() {
        // selectView is told to refresh before its selection is read. With a selection, the label
        // is updated and page one is loaded with the spinner shown.
        selectView.notifyDataChange();
        if (selectView.getSelectCategory() != null) {
            selectedItem.setText(selectView.getSelectCategory().getName());
            refreshMedicalRecordList(true, false, 0, selectView.getSelectCategory().getId());
        }
    }

    /**
     * 获取病历列表(写一逻辑，控制同时只能发起一个run的请求)
     * @param delay 是否显示刷新进度
     * @param isLoadMore 是否是加载更多
     */
    private void refreshMedicalRecordList(boolean delay, boolean isLoadMore, int pageIndex, int secondCategoryId) {
        // For load-more the page is derived from the row count and the pageIndex argument is
        // overwritten. Example: 40 rows give pageIndex 2, sent as 3. With 45 rows, 45 % 20 = 5
        // shows the last page was partial, so it stops the spinner and returns without a request.
        if (isLoadMore) {
            if (mrLibraryItemList.size() % PAGE_SIZE != 0) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            pageIndex = mrLibraryItemList.size() / PAGE_SIZE;
        } else {
            // For a fresh load the spinner is forced on only when delay is true, and the
            // empty/warning layout is hidden.
            if (delay) {
                swipeRefreshLayout.setRefreshing(true);
            }
            emptyLayout.setVisibility(View.GONE);
        }
        isLoading = true;
        //若正在run，直接返回
        if (getMedicalRecordListTask != null &&
                getMedicalRecordListTask.getStatus() == AsyncTask.Status.RUNNING && isLoadMore) {
            return;
        }else{
            if (getMedicalRecordListTask != null &&
                    getMedicalRecordListTask.getStatus() == AsyncTask.Status.RUNNING) {
                getMedicalRecordListTask.cancel(true);
            }
            getMedicalRecordListTask = new GetMedicalRecordListTask(secondCategoryId, pageIndex, PAGE_SIZE, isLoadMore);
            getMedicalRecordListTask.execute();
        }
    }

    /**
     * Fetches one page for category id. isLoadMore chooses between appending to the list and
     * replacing it.
     */
    private class GetMedicalRecordListTask extends AsyncTask<Void, Void, String> {
        private int id;
        private int pageIndex;
        private int pageSize;
        private boolean isLoadMore;

        public GetMedicalRecordListTask(int id,int pageIndex,int pageSize,boolean isLoadMore) {
            this.id = id;
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The hint stays visible while the request runs and is hidden in onPostExecute.
            loadMoreHint.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The zero-based index is sent plus one, so the first page goes out as 1.
                jsonObject.put("pageIndex", pageIndex + 1);
                jsonObject.put("categoryId", this.id);
                jsonObject.put("pageSize", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw response string is handed unchanged to onPostExecute, which checks it with
            // HttpJsonResult.isSuccessful.
            return HttpServese.getMRLibraryList(jsonObject.toString());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading flag and hint are reset before the result is checked, so a failed
            // request still allows later loads.
            isLoading = false;
            loadMoreHint.setVisibility(View.GONE);
            // Load-more never turned the spinner on, so only a fresh load stops it.
            if (!isLoadMore) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (HttpJsonResult.isSuccessful(result)) {
                divider.setColor(Color.GRAY);
                // An empty page ends paging with a toast. Otherwise the new rows are marked,
                // appended and redrawn, and hasMoreData stays true only for a full page: 20 rows
                // give true, 7 give false.
                if (isLoadMore) {
                    List<MRLibraryItem> moreList =
                            JsonUtil.parseToList(result);
                    if (moreList.isEmpty()) {
                        hasMoreData = false;
                        ToastWrapper.showText(getString(R.string.mr_library_no_more));
                    } else {
                        setListItemClickStatus(clickedMRItemIdSet, moreList);
                        mrLibraryItemList.addAll(moreList);
                        hasMoreData = !moreList.isEmpty() && moreList.size() % PAGE_SIZE == 0;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A fresh load replaces all rows. hasMoreData follows the total: 20 rows give
                    // true, 13 give false.
                    mrLibraryItemList.clear();
                    List<MRLibraryItem> itemList = JsonUtil.parseToList(result);
                    if (itemList != null && itemList.size() > 0) {
                        setListItemClickStatus(clickedMRItemIdSet, itemList);
                        mrLibraryItemList.addAll(itemList);
                    }
                    hasMoreData = mrLibraryItemList.size() % PAGE_SIZE == 0;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // On failure the existing rows are left as they were and only a toast is shown.
                ToastWrapper.showText(getString(R.string.mr_lib_no_service));
            }
        }
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Calls setRefreshing(false) only when the spinner is actually running.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 标记已点击过的条目
     */
    private void setListItemClickStatus(Set<String> clickedIdSet, List<MRLibraryItem> mrLibraryItemList) {
        // Compares every stored id with every row (ids × rows checks) and sets matching rows
        // selected. Rows whose id is not in the set are not changed.
        if (clickedIdSet != null && clickedIdSet.size() > 0) {
            for (String id : clickedIdSet) {
                for (int i = 0; i < mrLibraryItemList.size(); i++) {
                    if (mrLibraryItemList.get(i).getID().equals(id)) {
                        mrLibraryItemList.get(i).setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * 加载更多
     */
    private void startLoadMore() {
        // Offline shows a toast and an active load is ignored. Fewer than PAGE_SIZE rows means the
        // first page was already short, so only "no more" is shown. Otherwise the category is
        // resolved as in swipe refresh, and the page index passed here is recomputed inside
        // refreshMedicalRecordList.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(this, R.string.mr_library_no_net, Toast.LENGTH_SHORT).show();
        } else if (isLoading) {
            return;
        } else {
            if (mrLibraryItemList.size() < PAGE_SIZE) {
                ToastWrapper.showText(getString(R.string.mr_library_no_more));
            } else {
                if (secondLevelCategory == null) {
                    secondLevelCategory = selectView.getSelectCategory();
                }
                if (secondLevelCategory != null) {
                    refreshMedicalRecordList(false, true,
                            mrLibraryItemList.size() / PAGE_SIZE, secondLevelCategory.getId());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The in-memory set is replaced from preferences on every resume. An empty list triggers a
        // first load from the cache or network, depending on shouldRefreshCategoryImmediately, or
        // shows the warning layout when offline. A filled list is only re-marked and redrawn.
        clickedMRItemIdSet = MySharedPreferences.getMRLibSelectItemSet(new HashSet<String>());
        if (mrLibraryItemList.isEmpty()) {
            if (NetworkUtils.isNetworkConnected()) {
                emptyLayout.setVisibility(View.GONE);
                refreshCategoryList(shouldRefreshCategoryImmediately());
            } else {
                adapter.notifyDataSetChanged();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            setListItemClickStatus(clickedMRItemIdSet, mrLibraryItemList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drop-down. Only when none is showing does it leave the screen.
        if (selectView.isShowing()) {
            selectView.dismiss();
        } else {
            selectView.dismiss();
            finish();
        }
    }

    /**
     * On success it stores the response and the current time, and that time feeds the 60-second
     * check in shouldRefreshCategoryImmediately. It then has selectView refresh and loads page one
     * of the selected category. With no selection, or on failure, it only stops the spinner, plus
     * a toast on failure.
     */
    private class GetCategoryListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return HttpServese.getMRLibraryCategoryList();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (HttpJsonResult.isSuccessful(result)) {
                MySharedPreferences.setMRLibCategoryLastRequestTime(System.currentTimeMillis());
                MySharedPreferences.setMRLibCategoryCache(result);
                selectView.notifyDataChange();
                MRLibCategory category = selectView.getSelectCategory();
                if (category == null) {
                    stopRefresh();
                    return;
                }
                selectedItem.setText(category.getName());
                categoryIcon.setBackgroundResource(
                    CategoryImageUtil.getCatalogIconId(selectView.getSelectCategoryIconId()));
                refreshMedicalRecordList(true, false, 0, category.getId());
            } else {
                ToastWrapper.showText(getString(R.string.mr_lib_fail_to_get_data));
                stopRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Running tasks are cancelled so their onPostExecute, which touches views and adapter,
        // does not run after the activity is destroyed.
        super.onDestroy();
        if (getCategoryListTask != null &&
                getCategoryListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getCategoryListTask.cancel(true);
            getCategoryListTask = null;
        }

        if (getMedicalRecordListTask != null &&
                getMedicalRecordListTask.getStatus() == AsyncTask.Status.RUNNING) {
            getMedicalRecordListTask.cancel(true);
            getMedicalRecordListTask = null;
        }
    }

}
