/*
 * A fragment that lists the user's collected items, with an optional grid of type tabs above the
 * list. It is the view side of UserInfoCollectContract: a presenter loads the data and calls back
 * into the show and hide methods. The presenter is created lazily, in setUserVisibleHint or in
 * onViewCreated, whichever runs first. Each time the fragment becomes visible, the presenter gets
 * the app's default history type and start() is called. initView builds a MultiTypeAdapter whose
 * linker picks one of five binders by each item's style, over a shared mainItems list that
 * showCollectList refills in place. The historyType field is shared state: tab taps change it, and
 * the drug header and refreshItemData depend on it.
 */
package com.obleren.userinfoconfig.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.obleren.base.utils.PackageUtil;
import com.obleren.kit.utils.ToastWrapper;
import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.binder.UserInfoCollectDrugBinder;
import com.obleren.userinfoconfig.binder.UserInfoLeftTextRightBookBinder;
import com.obleren.userinfoconfig.binder.UserInfoLeftTextRightImageCircleBinder;
import com.obleren.userinfoconfig.binder.UserInfoPureTextBinder;
import com.obleren.userinfoconfig.binder.UserInfoTopImageBottomTextBinder;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.model.UserInfoStyleType;
import com.obleren.userinfoconfig.model.UserInfoType;
import com.obleren.userinfoconfig.presenter.UserInfoCollectContract;
import com.obleren.userinfoconfig.presenter.UserInfoCollectPresenter;
import com.obleren.userinfoconfig.util.AnalyzerUtils;
import com.obleren.userinfoconfig.views.UserInfoHeadAdapter;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.userinfoconfig.views.recyclerview.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.drakeet.multitype.Linker;
import me.drakeet.multitype.MultiTypeAdapter;

public class UserCollectFragment extends Fragment implements UserInfoCollectContract.View{
    /**
     * These views stay null until initView runs, which is why several callbacks return early when
     * one of them is null.
     */
    private FrameLayout rootView;
    private RecyclerView typeContainer;
    private RefreshRecyclerView recyclerView;
    private LinearLayout emptyView,netErrorView;
    private RelativeLayout drugView;
    // Presenters
    private UserInfoCollectContract.Presenter mPresenter;
    /**
     * The listener comes from the constructor and is restored from the arguments in onCreateView,
     * before initView hands it to two of the binders.
     */
    private UserInfoViewListener mViewListener;
    /**
     * This same list instance is given to UserInfoHeadAdapter, so showHeadView refills it in place
     * rather than replacing it.
     */
    private List<UserInfoType> typeLists;
    private UserInfoHeadAdapter mHeadAdapter;
    /**
     * The name of the type currently shown. The value "drug" shows the drug header and makes
     * refreshItemData do nothing.
     */
    private String historyType;
    private MultiTypeAdapter adapter;
    private boolean isVisibleToUser;
    /**
     * This same list is passed to adapter.setItems, so every change to it must be followed by an
     * adapter notify call.
     */
    private LinkedList<Object> mainItems;
    /**
     * Used when the fragment is created with no arguments; it delegates with a null listener.
     */
    public UserCollectFragment() {
        this(null);
    }

    /**
     * Because putSerializable accepts the listener, UserInfoViewListener is Serializable. Storing
     * it in the arguments lets a restored fragment get it back.
     */
    public UserCollectFragment(UserInfoViewListener listener){
        historyType = "";
        typeLists = new ArrayList<>();
        isVisibleToUser = false;
        // The APP_EPOCKET app starts on "all" and every other app starts on "medicalCircle".
        if (PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)) {
            historyType = "all";
        } else {
            historyType = "medicalCircle";
        }
        mViewListener = listener;
        Bundle args = new Bundle();
        args.putSerializable("listener", listener);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system restores is built without a listener; it comes back from the
        // arguments.
        mViewListener = (UserInfoViewListener) getArguments().getSerializable("listener");
        // Inflating with a null root ignores the layout_ attributes of the layout's root view.
        return inflater.inflate(R.layout.fragment_usercollect,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter may already exist, because setUserVisibleHint can run before the view is
        // created.
        if (mPresenter == null) {
            initData();
        }
        // initView runs on every view creation, which builds a new adapter and a new, empty item
        // list.
        initView(view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The presenter is created here as well, because this hint can arrive before
        // onViewCreated.
        if (mPresenter == null) mPresenter = new UserInfoCollectPresenter(this);
        mPresenter.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible resets the type to the app default, as the constructor chose it:
            // "all" in APP_EPOCKET, "medicalCircle" otherwise.
            historyType = PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "all" : "medicalCircle";
            mPresenter.setHistoryType(historyType);
            mPresenter.start();
            // recyclerView is null if the hint arrives before the view exists.
            if (recyclerView != null) {
                recyclerView.setTopImageVisibile(false);
            }
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    private void initView(View view){
        rootView = (FrameLayout)view.findViewById(R.id.ll_collect);
        typeContainer = (RecyclerView)view.findViewById(R.id.type_container);
        drugView = (RelativeLayout)view.findViewById(R.id.drug_View);
        recyclerView = (RefreshRecyclerView)view.findViewById(R.id.userInfo_recycler_view);
        emptyView = (LinearLayout)view.findViewById(R.id.layout_empty);
        netErrorView = (LinearLayout)view.findViewById(R.id.layout_net_error);

        adapter = new MultiTypeAdapter();
        // The order of the binders below sets the indexes the linker returns: 0 pure text, 1 book,
        // 2 image circle, 3 top image, 4 drug.
        adapter.register(UserInfoResultViewModel.class)
                .to(new UserInfoPureTextBinder(mViewListener),
                    new UserInfoLeftTextRightBookBinder(),
                    new UserInfoLeftTextRightImageCircleBinder(mViewListener),
                    new UserInfoTopImageBottomTextBinder(),
                    new UserInfoCollectDrugBinder(mPresenter)
                )
                .withLinker(new Linker<UserInfoResultViewModel>() {
                    @Override
                    public int index(int position, UserInfoResultViewModel model) {
                        // Each style id maps to a binder index; for example, a model whose style
                        // equals BOOK's id returns 1, the book binder. Any unmatched style falls
                        // back to 0, the pure text binder.
                        if (model.getStyle() == UserInfoStyleType.BOOK.getStyleId()) return 1;
                        else if (model.getStyle() == UserInfoStyleType.LEFT_CONTENT_RIGHT_IMAGE.getStyleId()) return 2;
                        else if (model.getStyle() == UserInfoStyleType.TOP_IMAGE_BOTTOM_CONTENT.getStyleId()) return 3;
                        else if (model.getStyle() == UserInfoStyleType.LEFT_TITLE_RIGHT_COUNT.getStyleId()) return 4;
                        else
                            return 0;
                    }
                });
        // The new list starts empty, so rows appear only after the presenter calls
        // showCollectList.
        mainItems = new LinkedList<>();
        adapter.setItems(mainItems);
        recyclerView.setAdapter(adapter);
        // Load-more asks the presenter for the next page. Refresh in APP_EPOCKET calls start()
        // when the tab grid is hidden and otherwise reloads the first page of the current type.
        recyclerView.setOnActionListener(new RefreshRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadHistoryNextPage();
            }
            @Override
            public void onRefresh() {
                if (PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)) {
                    if (typeContainer.getVisibility() == View.GONE) {
                        mPresenter.start();
                    } else {
                        mPresenter.loadHistoryFirstPage();
                    }
                } else {
                    mPresenter.loadHistoryFirstPage();
                }
            }
        });
        recyclerView.showGoTopView(rootView);

        initTypeView();
    }

    private void initData(){
        setPresenter(new UserInfoCollectPresenter(this));
    }

    private void initTypeView(){
        // The tab grid lays out five tabs per row.
        GridLayoutManager sTagManager = new GridLayoutManager(getContext(), 5);
        mHeadAdapter = new UserInfoHeadAdapter(typeLists, new UserInfoHeadAdapter.onTagClickLister() {
            @Override
            public void itemOnClick(UserInfoType item) {
                // Logs the tab click with the tab's description before it switches the type.
                AnalyzerUtils.trackClickPageType("内容列表页", "点击" + item.getDesc(), "我的收藏");
                // A tap makes the tab's name the current type, tells the presenter, reloads from
                // the first page and hides the list's top image.
                historyType = item.getName();
                mPresenter.setHistoryType(historyType);
                mPresenter.loadHistoryFirstPage();
                recyclerView.setTopImageVisibile(false);
            }
        });
        typeContainer.setAdapter(mHeadAdapter);
        typeContainer.setLayoutManager(sTagManager);
    }

    /**
     * For the "drug" type nothing happens. For any other type, the row at position is cast to
     * UserInfoResultBean, its statistics (if present) get commentCount as the view count, and the
     * row is redrawn; the presenter is then asked for that item's collect status.
     */
    public void refreshItemData(String myId, String type, int position, int commentCount) {
            if (historyType.equals("drug")) {

            } else {
                if (mainItems != null) {
                    // Only the upper bound is checked; the position must also be zero or more.
                    if (position < mainItems.size()) {
                        if (mainItems.get(position) != null) {
                            UserInfoResultBean hisItem = (UserInfoResultBean) mainItems.get(position);
                            if (hisItem.getStatistics() != null) {
                                hisItem.getStatistics().setViewCount(commentCount);
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
                if (mPresenter != null)
                    mPresenter.getCollectStatus(myId, type, position);
            }
    }

    @Override
    public Context context() {
        return getContext();
    }

    @Override
    public void showHeadView(List<UserInfoType> typeLists) {
        // The shared list is cleared and refilled, so the head adapter keeps seeing the same
        // instance.
        if (this.typeLists != null){
            this.typeLists.clear();
        }
        this.typeLists.addAll(typeLists);
        for(int i=0;i<typeLists.size();i++){
            // Every tab whose name equals historyType is marked selected; the other tabs keep
            // whatever select flag they came with.
            if (this.typeLists.get(i).getName().equals(historyType))
                this.typeLists.get(i).setSelect(true);
        }
        if (mHeadAdapter != null)
            mHeadAdapter.notifyDataSetChanged();
    }

    @Override
    public void hidHeadView() {
        if (typeContainer == null) return;

        typeContainer.setVisibility(View.GONE);
    }

    @Override
    public void showCollectList(LinkedList<Object> items, int page) {
        // Results that arrive before the view exists are dropped.
        if (recyclerView == null) return;
        // The drug header shows only for the "drug" type with a non-empty list.
        if (historyType.equals("drug") && items != null && items.size() > 0) {
            drugView.setVisibility(View.VISIBLE);
        } else {
            drugView.setVisibility(View.GONE);
        }
            // The list is refilled in place because the adapter holds this same instance.
            if (mainItems != null) {
                mainItems.clear();
                mainItems.addAll(items);
            }
            adapter.notifyDataSetChanged();
            // Only page 1 scrolls back to the top; later pages keep the user's scroll position.
            if (page > 0 && page == 1) {
                recyclerView.scrollToPosition(0);
            }
    }

    @Override
    public void hidTimeView() {

    }

    @Override
    public void showTimeView() {

    }

    @Override
    public void setCanLoadMore(boolean canLoadMore) {
        // If more pages can load, the load-more spinner is ended; otherwise the no-more footer is
        // shown.
        if (canLoadMore) recyclerView.finishLoadingMore();
        else recyclerView.showLoadingNoMore();
    }

    @Override
    public void showLoading() {
        if (recyclerView == null) return;
        recyclerView.showRefreshing();
    }
    @Override
    public void hideLoading() {
        if (recyclerView == null) return;
        recyclerView.finishRefreshing();
    }

    @Override
    public void showNetworkErrorView() {
        // Returns early while netErrorView is null; initView sets it together with the other views
        // used here.
        if (netErrorView == null) return;

        typeContainer.setVisibility(View.GONE);
        drugView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkErrorView() {
        if (netErrorView == null) return;
        recyclerView.setVisibility(View.VISIBLE);
        // The tab grid comes back only in APP_EPOCKET; in other apps it stays hidden.
        typeContainer.setVisibility(PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ?
                View.VISIBLE : View.GONE);
        drugView.setVisibility(historyType.equals("drug") ? View.VISIBLE : View.GONE);
        netErrorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        if (emptyView == null) return;

        typeContainer.setVisibility(View.GONE);
        drugView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        if (emptyView == null) return;
        typeContainer.setVisibility(PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ?
                View.VISIBLE : View.GONE);
        drugView.setVisibility(historyType.equals("drug") ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }

    @Override
    public void refreshListItem(UserInfoResultViewModel his, int currentPosition) {
        if (mainItems != null) {
            if (currentPosition < mainItems.size()) {
                if (mainItems.get(currentPosition) != null) {
                    if (!his.isCollectStatus()) {
                        mainItems.remove(currentPosition);
                        adapter.notifyItemRemoved(currentPosition);
                        if (currentPosition != adapter.getItemCount()) {
                            adapter.notifyItemRangeChanged(currentPosition, adapter.getItemCount() - currentPosition);//截取部分item刷新数据
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void refreshDrugFavoriteItem(int index, String name) {
        if (mainItems != null) {
            if (mainItems.get(index) != null) {
                ((UserInfoResultBean) mainItems.get(index)).setName(name);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void setPresenter(UserInfoCollectContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showToast(int id) {
        // A toast is shown only while the fragment is attached to an activity.
        if (getActivity() == null) return;
                ToastWrapper.showText(getActivity(),id);
    }

    @Override
    public void showToast(String message) {
        if (getActivity() == null) return;
                ToastWrapper.showText(getActivity(),message);
    }

    /**
     * Each of these lifecycle overrides calls super and then forwards the event to
     * FragmentTrackHelper.
     */
    public void onHiddenChanged(boolean hidden){
            super.onHiddenChanged(hidden);
            FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    public void onPause() {
            super.onPause();
            FragmentTrackHelper.trackFragmentPause(this);
            }

    public void onResume() {
            super.onResume();
            FragmentTrackHelper.trackFragmentResume(this);
            }
}
