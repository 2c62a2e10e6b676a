/*
 * Shows a paged list of medical records with sticky section headers, a banner, a sync progress bar
 * and a guide popup, and acts as the view side of a presenter pair. onCreateView creates the
 * presenter, binds the views, sets up the list and wires the header, search and banner click
 * streams to presenter actions. onActivityCreated then asks the presenter for the first page. The
 * presenter calls back through the Viewer methods to fill, extend or edit the list, show sync
 * progress and run the banner. onDestroyView undoes the binding, the broadcast receiver and the
 * event bus registration made at creation.
 */
package com.welveza.medchart.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SortView;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DensityUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DividerItemDecoration;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.jakewharton.rxbinding.view.RxView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.ad.model.BannerInfo;
import com.welveza.medchart.index.banner.BannerViewHolder;
import com.welveza.medchart.index.components.MedicalRecordsHeader;
import com.welveza.medchart.trial.OperatorCheckTrialCapacity;
import com.welveza.medchart.views.load.AVLoadingIndicatorView;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.views.LoadMoreRecyclerView;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.welveza.views.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.List;

public class MedicalRecordsFragment extends Fragment implements MedicalRecordsPresenter.Viewer {

    /**
     * Created with the fragment rather than the view, so it survives view recreation. It feeds
     * both the RecyclerView and the sticky-header decoration, and its item count drives the empty
     * view and the load-more offset.
     */
    private MedicalRecordsAdapter adapter = new MedicalRecordsAdapter();

    @BindView(R.id.medical_records_header)
    protected MedicalRecordsHeader header;

    @BindView(com.obleren.R.id.search_bar)
    protected ViewGroup searchBar;

    @BindView(R.id.medical_records_banner)
    protected ConvenientBanner<BannerInfo> banner;

    @BindView(R.id.banner_close)
    protected View bannerClose;

    @BindView(R.id.banner_container)
    protected View bannerContainer;

    @BindView(R.id.sync_title)
    TextView syncTitle;

    @BindView(R.id.sync_progress_layout)
    RelativeLayout syncProgressLayout;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.medical_records_list2)
    LoadMoreRecyclerView medicalRecordsList;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    @BindView(com.obleren.R.id.root_view)
    LinearLayout rootView;

    /**
     * Built from the same adapter, it caches header views, so every data change must invalidate
     * it; the data observer and clearHeaderCache do that.
     */
    StickyRecyclerHeadersDecoration headersDecoration;

    private MedicalRecordsPresenter presenter;
    private Unbinder unbinder;
    private PopupWindow popupWindow;
    /**
     * True only when the last page returned exactly a full page.
     */
    private boolean hasMoreData;
    private LoginRegisterReceiver loginRegisterReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_medical_records, container, false);
        // The presenter must exist and the views must be bound before configMedicalRecordListView
        // and bindListeners run, because both use presenter actions and bound views.
        presenter = new MedicalRecordsPresenter(getActivity(), this);
        unbinder = ButterKnife.bind(this, fragmentView);
        configMedicalRecordListView();
        bindListeners();
        // Runs after binding because the guide popup shown by addGuideView anchors on rootView.
        presenter.addGuideView();
        registerLoginReceiver();
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds a focusable guide popup with a finger image and a loading indicator. The two
     * alternate: when the twinkle animation ends, the indicator shows for 2500 ms, then hides and
     * the twinkle restarts.
     */
    @Override
    public void addGuideView() {
        final View popupwindowView = getActivity().getLayoutInflater().inflate(R.layout.guide_create_medicalrecord, null);
        final ImageView imageView = popupwindowView.findViewById(R.id.finger);
        final AVLoadingIndicatorView avi = popupwindowView.findViewById(R.id.avi);
        // Hidden at first so only the finger twinkle plays in the first cycle.
        avi.hide();
        final Animation animalTwinkle = AnimationUtils.loadAnimation(getActivity(), R.anim.guide_twinkle);
        animalTwinkle.setFillAfter(true);
        animalTwinkle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avi.show();
                // Each cycle re-arms itself from onAnimationEnd, so the loop has no count limit of
                // its own.
                avi.postDelayed(() -> {
                    avi.hide();
                    imageView.startAnimation(animalTwinkle);
                }, 2500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The popup is 120 by 103 dp, converted to pixels for the current screen density.
        popupWindow = new PopupWindow(popupwindowView, Util.dip2px(getActivity(), 120),
                Util.dip2px(getActivity(), 103), true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background is what lets an outside touch dismiss the popup on older platform
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(() -> {

        });
        popupwindowView.setOnClickListener(v -> {
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Posting to rootView delays the show until the view is attached and has a window token;
        // showing earlier would throw. The popup sits at the top-end corner, 28 dp down.
        rootView.post(() -> {
            popupWindow.showAtLocation(rootView , Gravity.END|Gravity.TOP ,0 , DensityUtil.dip2px(getActivity(),28));
            imageView.startAnimation(animalTwinkle);
        });
    }

    @Override
    public int listItemCount() {
        return adapter.getItemCount();
    }

    private void configMedicalRecordListView() {

        // Item clicks are routed to the presenter's detail navigation.
        adapter.subscribe(presenter.gotoDetails());

        medicalRecordsList.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        medicalRecordsList.setLayoutManager(layoutManager);
        // With no item animator, inserts and removals redraw at once together with the invalidated
        // headers.
        medicalRecordsList.setItemAnimator(null);
        headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(medicalRecordsList, headersDecoration);
        touchListener.setOnHeaderClickListener(presenter.getHeaderClickListener());
        medicalRecordsList.addOnItemTouchListener(touchListener);
        medicalRecordsList.addItemDecoration(headersDecoration);
        // Removals, inserts, moves and full changes each drop the cached header views, so headers
        // are rebuilt for the new positions instead of showing the old grouping.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                headersDecoration.invalidateHeaders();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                headersDecoration.invalidateHeaders();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                headersDecoration.invalidateHeaders();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                headersDecoration.invalidateHeaders();
            }
        });
        final int dividerColor = Color.parseColor("#f3f4f5");
        medicalRecordsList.addItemDecoration(new DividerItemDecoration(getContext(),
            LinearLayoutManager.VERTICAL, dividerColor));
        // After a 200 ms delay the swipe spinner is stopped, and the next page is requested with
        // the current item count as the offset; with 40 items loaded this calls loadMore(40). The
        // null check covers the view being unbound before the delayed call runs.
        medicalRecordsList.setLoadMoreListener(() -> medicalRecordsList.postDelayed(() -> {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            presenter.loadMore(adapter.getItemCount());
        }, 200));

        swipeRefresh.setColorSchemeResources(com.obleren.R.color.top_bar_text_pressed);
        // The spinner is always cleared after 2000 ms. A pull while sync progress is visible does
        // not start a refresh.
        swipeRefresh.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> { // stop the refresh indicator after a delay
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }, 2000);
            if (syncProgressLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            presenter.refresh();
        });
    }

    /**
     * Each header control is a click stream that records an analytics label before reaching its
     * presenter action. The add and camera streams first pass through a trial-capacity operator,
     * so tracking and navigation happen only for events that operator lets through.
     * registerEventBus pairs with unregisterEventBus in onDestroyView.
     */
    private void bindListeners() {
        header.tagsClick()
            .doOnNext(MedChartDataAnalyzer.trackClickAction("病历列表页", "点击标签"))
            .subscribe(presenter.gotoTagList());
        header.addButton()
            .lift(OperatorCheckTrialCapacity.checkMaxRecordsCreated(getActivity()))
            .doOnNext(MedChartDataAnalyzer.trackClickAction("病历列表页", "新建病历"))
            .subscribe(presenter.gotoAddRecord());
        header.cameraButton()
            .lift(OperatorCheckTrialCapacity.checkMaxRecordsCreated(getActivity()))
            .doOnNext(MedChartDataAnalyzer.trackClickAction("病历列表页", "拍照建病历"))
            .subscribe(presenter.gotoCapture());
        RxView.clicks(searchBar)
            .doOnNext(MedChartDataAnalyzer.trackPageViewAction("搜索页", "病历列表页"))
            .subscribe(presenter.gotoSearch());
        RxView.clicks(bannerClose).subscribe(presenter.closeBanner());
        presenter.registerEventBus();
    }

    /**
     * The list and the empty view are never shown together.
     */
    private void showEmptyView(boolean shouldShow) {
        emptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        medicalRecordsList.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Auto load-more stays off until showList delivers the first page and turns it on, so a
        // second page is never requested before the first.
        medicalRecordsList.setAutoLoadMoreEnable(false);
        presenter.loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // Clears the spinner so it is not left running while the page is paused.
        swipeRefresh.setRefreshing(false);
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        MedChartDataAnalyzer.trackPageView("病历列表页");
        FragmentTrackHelper.trackFragmentResume(this);
    }

    /**
     * Records a page view whenever the fragment becomes visible this way, covering visibility
     * changes that do not pass through onResume.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            MedChartDataAnalyzer.trackPageView("病历列表页");
        }
    }

    /**
     * The popup is dismissed before the views are unbound. Unbinding nulls the view fields, which
     * the delayed list callbacks check before use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        unbinder.unbind();
        unRegisterLoginReceiver();
        presenter.unregisterEventBus();
    }

    @Override
    public void showHeaderTitle(CharSequence title) {
        header.showTitle(title);
    }

    @Override
    public void showList(final List<MedicalRecord> records, final QueryParams queryParams) {
        adapter.set(records, queryParams);
        showEmptyView(adapter.getItemCount() == 0);
        medicalRecordsList.setAutoLoadMoreEnable(true);
    }

    @Override
    public void showMore(final List<MedicalRecord> records) {
        hasMoreData = records.size() == QueryParams.COUNT_PER_PAGE;
        medicalRecordsList.notifyMoreFinish(hasMoreData);
        adapter.add(records);
    }

    @Override
    public void updateListItem(MedicalRecord record) {
        adapter.update(record);
    }

    @Override
    public boolean deleteListItem(String lid) {
        showEmptyView(adapter.getItemCount() == 1);
        return adapter.delete(lid);
    }

    @Override
    public void showSortView(String condition, SortView.OnSorterChangedListener changedListener) {
        SortView.show(getContext(), condition, changedListener);
    }

    @Override
    public void showBanner(final List<BannerInfo> bannerInfos) {
        banner.setPages(BannerViewHolder.creator, bannerInfos);
        setBannerTurning(bannerInfos);
        bannerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The banner scrolls every 3000 ms only when it has more than one page; with one page or none
     * it stays still.
     */
    @Override
    public void setBannerTurning(List<BannerInfo> bannerInfos) {
        if (bannerInfos.size() > 1) {
            banner.startTurning(3000);
        } else {
            banner.stopTurning();
        }
    }

    /**
     * Hides the whole container and stops scrolling, so a hidden banner does not keep turning.
     */
    @Override
    public void hideBanner() {
        bannerContainer.setVisibility(View.GONE);
        if (banner.isTurning()) {
            banner.stopTurning();
        }
    }

    @Override
    public void stopBanner() {
        if (banner.isTurning()) {
            banner.stopTurning();
        }
    }

    @Override
    public void hideSyncProgress() {
        syncProgressLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        showEmptyView(adapter.getItemCount() == 0);
    }

    @Override
    public void insertMedicalRecord(MedicalRecord record) {
        adapter.insertItem(record);
        showEmptyView(false);
    }

    /**
     * Unlike clearHeaderCacheAndReset, this also asks the list to redraw; postInvalidate can be
     * called from any thread.
     */
    @Override
    public void clearHeaderCache() {
        Log.d("clearHeaderCache", "clearHeaderCache: ");
        headersDecoration.invalidateHeaders();
        medicalRecordsList.postInvalidate();
    }

    @Override
    public void clearHeaderCacheAndReset() {
        headersDecoration.invalidateHeaders();
    }

    @Override
    public boolean hasLoadItem(String lid) {
        int index = adapter.getPositionOf(lid);
        if (index >= 0) { return true;}
        return false;
    }

    @Override
    public void updateSyncProgress(int syncedCount, int totalCount) {
        int rate = syncedCount * 100 / totalCount;
        syncProgressLayout.setVisibility(View.VISIBLE);
        String pageLoadTitle = getContext().getString(R.string.synchronizing_mdr, rate + "%");
        syncTitle.setText(pageLoadTitle);
        // Once sync progress passes zero while the guide popup is showing, the popup is dismissed,
        // cleared and MySharedPreferences.closeCompleteRecord is called.
        if(rate > 0 && popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
            MySharedPreferences.closeCompleteRecord();
        }
    }

    /**
     * Listens on the local broadcast manager only, for two actions; either one triggers a list
     * refresh through the receiver.
     */
    private void registerLoginReceiver(){
        loginRegisterReceiver = new LoginRegisterReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xsl.usercenter.login.DONE");
        intentFilter.addAction("com.TeldeRex.logoutRegister");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                loginRegisterReceiver, intentFilter);
    }

    /**
     * The null check lets this run even if registration never happened.
     */
    private void unRegisterLoginReceiver(){
        if(loginRegisterReceiver != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginRegisterReceiver);
    }

    /**
     * Refreshes the list through the fragment's presenter on either registered action, after
     * forwarding the broadcast to the push tracking helper.
     */
    class LoginRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            presenter.refresh();
        }
    }

    /**
     * This override and the two that follow only forward lifecycle and visibility changes to the
     * fragment tracking helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
