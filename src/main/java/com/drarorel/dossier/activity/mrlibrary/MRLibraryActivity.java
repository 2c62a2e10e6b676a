/*
 * Shows a paged list of library items filtered by a category picked from a drop-down. A presenter
 * does the loading and calls back through the view-contract methods to toggle progress, fill the
 * list and update the category label and icon. On resume, the activity either asks the presenter
 * for categories (when its list is empty and the network is up) or re-marks items already opened
 * and redraws the list. Pull-to-refresh, scrolling to the last item, the reload button and picking
 * a category each hand work to the presenter. Opening an item saves its id in shared preferences
 * and starts the detail screen.
 */
package com.drarorel.dossier.activity.mrlibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.MRLibraryAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MRLibCategory;
import com.drarorel.dossier.model.MRLibraryItem;
import com.drarorel.dossier.presenters.MRLibraryListPresenter;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.viewcontracts.MRLibraryListContract;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.drarorel.dossier.views.MRLibrarySelectView;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MRLibraryActivity extends BaseActivity implements MRLibraryListContract.View
{
    private TextView selectedItem;
    private RelativeLayout emptyLayout;
    private TextView loadMoreHint;
    private RecyclerView recycleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private Button reLoadButton;
    private ImageView categoryIcon;
    private RelativeLayout selectLayout;
    /**
     * Set only by the drop-down's selection callback; its id is what that callback passes to the
     * presenter for the first page of the new category.
     */
    private MRLibCategory secondLevelCategory;

    private Context context;
    private MRLibrarySelectView selectView;
    
    private DividerItemDecoration divider;
    private MRLibraryAdapter adapter;

    /**
     * Built with this activity as its view in onCreate and stopped in onDestroy, so all contract
     * callbacks arrive between those two points.
     */
    private MRLibraryListContract.Presenter presenter;

    /**
     * The adapter is built on this same list object, so it must be changed in place and never
     * reassigned, or the adapter would keep showing stale rows.
     */
    private List<MRLibraryItem> mrLibraryItemList = new ArrayList<>();
    /**
     * Replaced on every resume by the set read from shared preferences; clicks add to it, and the
     * whole set is saved back after each click.
     */
    private Set<String> clickedMRItemIdSet = new HashSet<>();

    /**
     * Age limit in days; items younger than this are also stored one by one via
     * insertMRLibItemById when opened.
     */
    private static final int VALID_DAYS = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = MRLibraryActivity.this;
        presenter = new MRLibraryListPresenter(this);

        initView();
        initListener();
    }

    private void initView()
    {
        setContentView(R.layout.activity_mr_library);
        initTopBar();
        recycleView = (RecyclerView) findViewById(R.id.mr_library_recycle_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mr_library_swipeRefreshLayout);
        reLoadButton = (Button) findViewById(R.id.btn_loader);
        selectedItem = (TextView) findViewById(R.id.mr_library_filter_select_item);
        emptyLayout = (RelativeLayout) findViewById(R.id.mr_library_network_warning);
        categoryIcon = (ImageView) findViewById(R.id.mr_library_filter_icon);
        selectLayout = (RelativeLayout) findViewById(R.id.mr_library_filter_layout);
        loadMoreHint = (TextView) findViewById(R.id.mr_library_load_more_hint);

        // On a pick, the label, stored category and icon are updated even when offline; only the
        // list reload is skipped, with a toast shown instead.
        selectView = new MRLibrarySelectView(this, mrLibImageUrl -> {
            setSelectItemName(mrLibImageUrl.getName());
            secondLevelCategory = mrLibImageUrl;
            setCategoryIcon();
            if(NetworkUtils.isNetworkConnected())
                presenter.refreshMedicalRecordList(true, false,0, secondLevelCategory.getId());
            else
                showToast(getString(R.string.mr_library_no_net));
        });

        selectView.setBackgroundDrawable(null);
        // If the drop-down already holds a selection when it is built, its name and icon are shown
        // at once rather than waiting for a pick.
        if (this.getSelectCategory() != null)
        {
            setSelectItemName(getSelectCategory().getName());
            setCategoryIcon();
        }

        linearLayoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(linearLayoutManager);
        // Created here but attached to the RecyclerView only when the adapter is first built, so a
        // setDividerColor call before the first list load still takes effect.
        divider = new DividerItemDecoration(context, 1, 0);
    }

    private void initTopBar()
    {
        TopBarView topBar = (TopBarView) findViewById(R.id.mr_library_top_bar);
        topBar.setTitle(getString(R.string.mr_library));
        topBar.setRightImageBackground(R.drawable.title_bar_user_center_mrlibrary_search_btn);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick(){
                Intent intent = new Intent(context, MRLibSearchActivity.class);
                // The extra is the simple class name, "MRLibraryActivity", which lets the search
                // screen tell where it was opened from.
                intent.putExtra("source_page", MRLibraryActivity.class.getSimpleName());
                startActivity(intent);
            }
        });
    }

    private void initListener()
    {
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.onRefresh());

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Loads the next page once scrolling stops on the last item
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    // Despite its name, this holds the last visible position, which is compared
                    // with the last index below.
                    int firstVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                    // Index of the last item, e.g. 20 items give 19, so more are loaded only when
                    // position 19 is visible at rest; an empty list gives -1 and returns early.
                    int totalItemCount = mrLibraryItemList.size() - 1;

                    if (totalItemCount < 0)
                        return;

                    if (firstVisibleItemPosition == totalItemCount)
                        presenter.onLoadMore();
                }
            }
        });

        reLoadButton.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkConnected()) {
                showToast(getString(R.string.mr_library_no_net));
                } else {
                // A non-empty label means a category was already picked, so only that category's
                // records are reloaded from page 0; otherwise the category list itself is fetched
                // again.
                if (!TextUtils.isEmpty(selectedItem.getText())) {
                    presenter.refreshMedicalRecordList(false, false, 0,
                            selectView.getSelectCategory().getId());
                }else {
                    presenter.refreshCategoryList(true);
                }
            }
            // Runs after either branch, so offline taps are tracked too.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);

        });

        selectLayout.setOnClickListener(view -> {
            if (selectView.isShowing())
                selectView.dismiss();
            else selectView.showAsDropDown(view);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    /**
     * Sends one analytics click for the selected category, with no effect if nothing is selected.
     * A subcategory reports its parent's name, looked up in the drop-down, as speciality and its
     * own name as subspeciality; a top-level category reports itself as speciality with an empty
     * subspeciality.
     */
    private void trackMrLibDetail() {
        MRLibCategory category = getSelectCategory();
        if (null == category) {
            return;
        }
        String selectedSpeciality = "";
        String selectedSubspeciality = "";
        if (category.hasParent()) {
            selectedSpeciality = selectView.getFirstLevelCategoryById(category.getParentId())
                    .getName();
            selectedSubspeciality = category.getName();
        } else {
            selectedSpeciality = category.getName();
            selectedSubspeciality = "";
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("object_id", "library_list.speciality");
        properties.put("speciality", selectedSpeciality);
        properties.put("subspeciality", selectedSubspeciality);
        MedChartDataAnalyzer.trackClick(properties);
    }

    // Refresh when there is no cached category list or the last request is at least a minute old
    private boolean shouldRefreshCategoryImmediately() {
        String cacheString = MySharedPreferences.getMRLibCategoryCache();
        long lastRequestTime = MySharedPreferences.getMRLibCategoryLastRequestTime();
        // 60000 ms is one minute: with a non-empty cache and a last request 30 s ago this returns
        // false, while 60 s or more returns true.
        return TextUtils.isEmpty(cacheString)
                || System.currentTimeMillis() - lastRequestTime >= 60000L;
    }

    @Override
    public void showLoadingProgress() 
    {
        swipeRefreshLayout.setRefreshing(true);

    }

    @Override
    public void showLoadMoreProgress() 
    {
        loadMoreHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress()
    {
        // Only clears the spinner when it is running, so calling this twice does no harm.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }
    
    @Override
    public void hideLoadMoreProgress() 
    {
        loadMoreHint.setVisibility(View.GONE);
    }

    @Override
    public void setDividerColor(int color) 
    {
        divider.setColor(color);
    }

    @Override
    public void refreshListView(List<MRLibraryItem> entity)
    {
    	// The field list keeps its identity and new data is copied into it. The adapter is built
    	// on it on the first call, and later calls just notify it.
    	if (entity != this.mrLibraryItemList)
    	{
    		this.mrLibraryItemList.clear();
    		this.mrLibraryItemList.addAll(entity);
    	}
        // addAll copies references, so marking the objects in entity also marks the same objects
        // in the field list the adapter shows.
        this.setListItemClickStatus(clickedMRItemIdSet, entity);

        if (adapter == null)
        {
        	adapter = new MRLibraryAdapter(this, this.mrLibraryItemList);
            recycleView.setAdapter(adapter);
            recycleView.addItemDecoration(divider);

            adapter.setOnItemClickListener(new MRLibraryAdapter.OnItemClickListener() 
            {
                @Override
                public void onItemClick(int position)
                {

                    // Guards against a position past the end if the list shrank between the tap
                    // and this callback.
                    if(isItemClickable(position))
                    {
                        int days = TimeUtil.daysBetween(new Date(), mrLibraryItemList.get(position).getCreateDate());

                        if(days < VALID_DAYS)
                            MySharedPreferences.insertMRLibItemById(mrLibraryItemList.get(position).getID());
                        // The id is kept in the in-memory set whatever the item's age, and the
                        // full set is then saved so the mark survives the next onResume reload.
                        clickedMRItemIdSet.add(mrLibraryItemList.get(position).getID());

                        MySharedPreferences.setMRLibSelectItemSet(clickedMRItemIdSet);

                        Intent intent = new Intent(MRLibraryActivity.this, MRLibDetailActivity.class);
                        // The item is cast to Parcelable, so every MRLibraryItem must implement it
                        // or this throws ClassCastException at click time.
                        intent.putExtra("entity_key", (Parcelable) mrLibraryItemList.get(position));
                        intent.putExtra("source_page", MRLibraryActivity.class.getSimpleName());
                        startActivity(intent);
                        // Runs after startActivity, using whatever category is selected when the
                        // item is tapped.
                        trackMrLibDetail();
                    }
                }

                @Override
                public void onItemLongClick()
                {}
            });
        }
        else
        {
        	adapter.notifyDataSetChanged();
        }
    }

    private boolean isItemClickable(int position)
    {
        // True only for a non-empty list and a position below its size, e.g. position 5 in a
        // 5-item list is rejected.
        return mrLibraryItemList != null && !mrLibraryItemList.isEmpty() && position < mrLibraryItemList.size();
    }
    @Override
    public void hideEmptyLayout() 
    {
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public MRLibCategory getSelectCategory() 
    {
        return selectView.getSelectCategory();
    }

    @Override
    public void refreshSelectView()
    {
        selectView.notifyDataChange();
    }

    @Override
    public void setSelectItemName(String name) 
    {
        selectedItem.setText(name);
    }

    @Override
    public void setCategoryIcon()
    {
        // Reads the drop-down's current selection rather than the stored field, so it needs a
        // selected category; both image caches are on, so a repeated icon is not fetched again.
        XSLImageLoader.getInstance().displayImage(categoryIcon, getSelectCategory().getCategoryImage(),
                new XSLImageDisplayOptions.Builder().cacheInMemory(true).cacheInDisk(true).build(), null);
    }

    @Override
    public void showToast(String text)
    {
        ToastWrapper.showText(text);
    }

    @Override
    public void setListItemClickStatus(Set<String> clickedItemIdSet, List<MRLibraryItem> itemList)
    {
        if(clickedItemIdSet != null && clickedItemIdSet.size() > 0)
        {
            for (String item : clickedItemIdSet)
            {
                for(int i = 0; i < itemList.size(); ++i)
                {
                    if(itemList.get(i).getID().equals(item))
                    {
                        itemList.get(i).setSelected(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // The empty set is the default when nothing has been saved yet.
        clickedMRItemIdSet = MySharedPreferences.getMRLibSelectItemSet(new HashSet<String>());

        if(mrLibraryItemList.isEmpty())
        {
            if(NetworkUtils.isNetworkConnected())
            {
                emptyLayout.setVisibility(View.GONE);
                // The flag tells the presenter whether the category cache is missing or at least a
                // minute old.
                presenter.refreshCategoryList(shouldRefreshCategoryImmediately());
            }
            else
            {
                // Passing the field list itself skips the copy but still builds the adapter on the
                // first call, so the warning layout shows above an empty, ready list.
                refreshListView(mrLibraryItemList);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Re-marks items that may have been opened since the list was last drawn before the
            // adapter is notified.
            setListItemClickStatus(clickedMRItemIdSet, mrLibraryItemList);
            refreshListView(mrLibraryItemList);
        }
    }

    @Override
    public void onBackPressed()
    {
        // A back press first closes an open drop-down; only a press with it closed leaves the
        // screen.
        if(selectView.isShowing())
            selectView.dismiss();
        else
        {
            selectView.dismiss();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped after super.onDestroy so the presenter stops calling back into a destroyed
        // activity.
        presenter.stop();
    }
}
