/*
 * Shows a user's browsing history as a refreshable, paged list, with a five-column row of type
 * tags above it for filtering. A presenter does the loading and calls back through the view
 * methods, which either fill the list or switch between list, empty and network-error panes. The
 * presenter is created lazily in setUserVisibleHint and restarted each time the page becomes
 * visible. historyType is shared with the presenter: it picks which tag is marked selected and
 * whether the time header shows. mainItems is the one list the adapter holds, refilled in place on
 * each result.
 */
package com.obleren.userinfoconfig.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.obleren.base.utils.PackageUtil;
import com.obleren.kit.utils.ToastWrapper;
import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.binder.UserInfoLeftTextRightBookBinder;
import com.obleren.userinfoconfig.binder.UserInfoLeftTextRightImageCircleBinder;
import com.obleren.userinfoconfig.binder.UserInfoPureTextBinder;
import com.obleren.userinfoconfig.binder.UserInfoTopImageBottomTextBinder;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.model.UserInfoResultViewModel;
import com.obleren.userinfoconfig.model.UserInfoStyleType;
import com.obleren.userinfoconfig.model.UserInfoType;
import com.obleren.userinfoconfig.presenter.UserInfoHistoryContract;
import com.obleren.userinfoconfig.presenter.UserInfoHistoryPresenter;
import com.obleren.userinfoconfig.util.AnalyzerUtils;
import com.obleren.userinfoconfig.views.UserInfoHeadAdapter;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.userinfoconfig.views.recyclerview.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.drakeet.multitype.Linker;
import me.drakeet.multitype.MultiTypeAdapter;

public class UserHistoryFragment extends Fragment implements UserInfoHistoryContract.View {

    /**
     * These views are null until initView runs, which is why most view callbacks return early when
     * their view is null.
     */
    RelativeLayout historyRoot;
    RecyclerView typeContainer;
    TextView timeView;
    RefreshRecyclerView recyclerView;
    LinearLayout emptyView;
    LinearLayout netErrorView;

    private MultiTypeAdapter adapter;
    /**
     * The adapter keeps this exact list, so results are copied in with clear and addAll rather
     * than by assigning a new list.
     */
    private LinkedList<Object> mainItems;
    private UserInfoHistoryContract.Presenter mPresenter;
    /**
     * Defaults to "all" when the host app name equals HistoryLibUtil.APP_EPOCKET, otherwise to
     * "medicalCircle"; only "all" shows the time header.
     */
    private String historyType = PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "all" : "medicalCircle";
    /**
     * Handed to UserInfoHeadAdapter by reference, so showHeadView refills it in place.
     */
    private List<UserInfoType> typeLists = new ArrayList<>();
    private UserInfoHeadAdapter mHeadAdapter;
    private boolean isVisibleToUser = false;
    private UserInfoViewListener mViewListener;
    /**
     * Delegates with a null listener, so the arguments still carry a "listener" entry, holding
     * null.
     */
    public UserHistoryFragment() {
        this(null);
    }

    /**
     * The listener is stored in the arguments as a Serializable so onCreateView can read it back,
     * which means any listener passed here must be serializable.
     */
    public UserHistoryFragment(UserInfoViewListener listener) {
        this.mViewListener = listener;
        Bundle args = new Bundle();
        args.putSerializable("listener", listener);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment that the system restores is built without a listener; it comes back from the
        // arguments.
        mViewListener = (UserInfoViewListener) getArguments().getSerializable("listener");
        return inflater.inflate(R.layout.fragment_userhistory, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds views and adapters before the tracker is notified of the new view.
        initView(view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * This hint can arrive before the view exists, so the presenter is created here and
     * recyclerView is checked for null. Each time the page becomes visible, historyType goes back
     * to the app default before start(), so a tag picked earlier is dropped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mPresenter == null) {
            setPresenter(new UserInfoHistoryPresenter(this));
        }
        this.isVisibleToUser = isVisibleToUser;
        mPresenter.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            String typeName = PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? "all" : "medicalCircle";
            historyType = typeName;
            mPresenter.setHistoryType(typeName);
            mPresenter.start();
            if (null != recyclerView) {
                recyclerView.setTopImageVisibile(false);
            }
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    private void initView(View view) {
        historyRoot = (RelativeLayout) view.findViewById(R.id.rl_history);
        typeContainer = (RecyclerView) view.findViewById(R.id.type_container);
        timeView = (TextView) view.findViewById(R.id.tv_time_view);
        recyclerView = (RefreshRecyclerView) view.findViewById(R.id.userInfo_recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty);
        netErrorView = (LinearLayout) view.findViewById(R.id.layout_net_error);
        adapter = new MultiTypeAdapter();
        // All four binders render UserInfoResultViewModel; the linker returns an index into the
        // binders in the order given to to().
        adapter.register(UserInfoResultViewModel.class)
                .to(new UserInfoPureTextBinder(mViewListener),
                        new UserInfoLeftTextRightBookBinder(),
                        new UserInfoLeftTextRightImageCircleBinder(mViewListener),
                        new UserInfoTopImageBottomTextBinder())
                .withLinker(new Linker<UserInfoResultViewModel>() {
                    @Override
                    public int index(int position, @NonNull UserInfoResultViewModel model) {
                        // For example, a style equal to BOOK's id gives 1, which selects
                        // UserInfoLeftTextRightBookBinder. Any style not matched gives 0, the
                        // pure-text binder.
                        int style = model.getStyle();
                        int type;
                        if (style == UserInfoStyleType.BOOK.getStyleId()) {
                            type = 1;
                        } else if (style == UserInfoStyleType.LEFT_CONTENT_RIGHT_IMAGE.getStyleId()) {
                            type = 2;
                        } else if (style == UserInfoStyleType.TOP_IMAGE_BOTTOM_CONTENT.getStyleId()) {
                            type = 3;
                        } else {
                            type = 0;
                        }
                        return type;
                    }
                });

        mainItems = new LinkedList<>();
        adapter.setItems(mainItems);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and reaching the bottom are forwarded to the presenter, which answers
        // through showHistoryList and setCanLoadMore.
        recyclerView.setOnActionListener(new RefreshRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadHistoryNextPage();
            }

            @Override
            public void onRefresh() {
                // In the APP_EPOCKET app a hidden tag row means the types were never shown
                // (hidHeadView, error or empty state), so start() reloads everything; otherwise
                // only the first page of the current type is fetched.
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
        recyclerView.showGoTopView(historyRoot);

        initTypeView();
    }

    private void initTypeView() {
        // Five tags per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mHeadAdapter = new UserInfoHeadAdapter(typeLists, new UserInfoHeadAdapter.onTagClickLister() {
            @Override
            public void itemOnClick(UserInfoType bean) {
                if (PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET)) {
                    AnalyzerUtils.trackClickPageType("内容列表页", "点击" + bean.getDesc(), "浏览历史");
                }
                // historyType is set before loading so the next showHistoryList decides the time
                // header from the clicked type.
                historyType = bean.getName();
                mPresenter.setHistoryType(bean.getName());
                mPresenter.loadHistoryFirstPage();
                recyclerView.setTopImageVisibile(false);
            }
        });
        typeContainer.setAdapter(mHeadAdapter);
        typeContainer.setLayoutManager(layoutManager);
    }

    @Override
    public Context context() {
        return getContext();
    }

    /**
     * Copies the types into the adapter's list and marks each entry whose name equals historyType
     * as selected; entries that do not match keep whatever select flag they already carry. The
     * adapter may not exist yet if this arrives before the view.
     */
    @Override
    public void showHeadView(List<UserInfoType> typeList) {
        if (typeLists != null) typeLists.clear();
        typeLists.addAll(typeList);
        for (int i = 0; i <  typeList.size(); i++) {
            if (typeLists.get(i).getName().equals(historyType)) {
                typeLists.get(i).setSelect(true);
            }
        }
        if (null != mHeadAdapter) {
            mHeadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hidHeadView() {
        if (typeContainer == null) {
            return;
        }
        typeContainer.setVisibility(View.GONE);
    }

    /**
     * Does nothing before the view is created. The list is replaced as a whole, and it scrolls to
     * the top only when type is 1.
     */
    @Override
    public void showHistoryList(LinkedList<Object> listItems, int type) {
        if (timeView == null) {
            return;
        }
        timeView.setVisibility(historyType.equals("all") ? View.VISIBLE : View.GONE);
        if (mainItems != null) {
            mainItems.clear();
            mainItems.addAll(listItems);
        }
        adapter.notifyDataSetChanged();
        if (type > 0 && type == 1) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * True only ends the current load-more footer; false shows the no-more footer instead.
     */
    @Override
    public void setCanLoadMore(boolean isCanLoadMore) {
        if (recyclerView == null) {
            return;
        }
        if (isCanLoadMore) {
            recyclerView.finishLoadingMore();
        } else {
            recyclerView.showLoadingNoMore();
        }
    }

    @Override
    public void showLoading() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.showRefreshing();
    }

    @Override
    public void hideLoading() {
        if (recyclerView == null) {
            return;
        }
        recyclerView.finishRefreshing();
    }

    /**
     * Hides every other pane, including the tag row and time header, so only the error layout is
     * left.
     */
    @Override
    public void showNetworkErrorView() {
        if (netErrorView == null) {
            return;
        }
        timeView.setVisibility(View.GONE);
        typeContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the list pane; the tag row comes back only in the APP_EPOCKET app and the time
     * header only for "all".
     */
    @Override
    public void hideNetworkErrorView() {
        if (netErrorView == null) {
            return;
        }
        timeView.setVisibility(historyType.equals("all") ? View.VISIBLE : View.GONE);
        typeContainer.setVisibility(PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Hides the list, the tag row and the time header; hideEmptyView restores them under the same
     * rules as hideNetworkErrorView.
     */
    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.GONE);
        typeContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        timeView.setVisibility(historyType.equals("all") ? View.VISIBLE : View.GONE);
        typeContainer.setVisibility(PackageUtil.getAppName(HistoryLibUtil.getInstance().getApplicationContext()).equals(HistoryLibUtil.APP_EPOCKET) ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }

    /**
     * Updates the view count in place and redraws only that row. It assumes the item at pos is a
     * UserInfoResultBean; a pos past the end or an item without statistics is ignored.
     */
    @Override
    public void refreshListItemData(int readCount, int pos) {
        if (mainItems != null && pos < mainItems.size() && ((UserInfoResultBean) mainItems.get(pos)) != null && ((UserInfoResultBean) mainItems.get(pos)).getStatistics() != null) {
            ((UserInfoResultBean) mainItems.get(pos)).getStatistics().setViewCount(readCount);
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * Also called from setUserVisibleHint when no presenter has been set yet.
     */
    @Override
    public void setPresenter(UserInfoHistoryContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Skipped while the fragment is detached, as getContext() then returns null.
     */
    @Override
    public void showToast(String msg) {
        if (getContext() == null) {
            return;
        }
        ToastWrapper.showText(getContext(), msg);
    }

    @Override
    public void showToast(int resId) {
        if (getContext() == null) {
            return;
        }
        ToastWrapper.showText(getContext(), resId);
    }

    /**
     * These lifecycle overrides only forward the events to the analytics helper after the
     * framework call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }
}
