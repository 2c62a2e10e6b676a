/*
 * Shows the user's published posts as a refreshable, paged list in which year header items sit
 * between the posts. A presenter does the loading and calls back through the view methods. It is
 * created lazily in setUserVisibleHint and restarted each time the page becomes visible. Results
 * replace mainItems in place, and that list stays the adapter's data. The remaining callbacks
 * switch between the list, the empty pane and the network-error pane.
 */
package com.obleren.userinfoconfig.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.obleren.kit.utils.ToastWrapper;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.binder.UserInfoPublishPostBinder;
import com.obleren.userinfoconfig.binder.UserInfoPublishYearBinder;
import com.obleren.userinfoconfig.model.UserInfoPublishItem;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.presenter.UserInfoPublishContract;
import com.obleren.userinfoconfig.presenter.UserInfoPublishPresenter;
import com.obleren.userinfoconfig.views.UserInfoViewListener;
import com.obleren.userinfoconfig.views.recyclerview.RefreshRecyclerView;

import java.util.LinkedList;

import me.drakeet.multitype.MultiTypeAdapter;

public class UserPublishFragment extends Fragment implements UserInfoPublishContract.View {
    /**
     * Null until initView runs; some callbacks check for that before touching them.
     */
    RelativeLayout rootView;
    RefreshRecyclerView publishRecyclerView;
    LinearLayout emptyView;
    LinearLayout netErrorView;

    private MultiTypeAdapter mAdapter;
    private LinkedList<Object> mainItems;
    private UserInfoPublishContract.Presenter mPresenter;
    private boolean isVisibleToUser = false;
    private UserInfoViewListener mViewListener;

    public UserPublishFragment() {
        this(null);
    }

    /**
     * The listener is stored in the arguments as a Serializable and read back in onCreateView, so
     * a listener passed here must be serializable.
     */
    public UserPublishFragment(UserInfoViewListener listener) {
        mViewListener = listener;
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
        return inflater.inflate(R.layout.fragment_userpublish, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Can run before the view exists, so the presenter is made here if none was set and
     * publishRecyclerView is checked for null. Each time the page becomes visible, start() reloads
     * from scratch.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (mPresenter == null) {
            mPresenter = new UserInfoPublishPresenter(this);
        }
        mPresenter.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            mPresenter.start();
            if (null != publishRecyclerView) {
                publishRecyclerView.setTopImageVisibile(false);
            }
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


    private void initView(View view) {
        rootView = (RelativeLayout) view.findViewById(R.id.publish_root_view);
        publishRecyclerView = (RefreshRecyclerView) view.findViewById(R.id.userPublish_recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.layout_empty);
        netErrorView = (LinearLayout) view.findViewById(R.id.layout_net_error);
        mainItems = new LinkedList<>();
        mAdapter = new MultiTypeAdapter();
        // Lists from the presenter may hold only these two classes: UserInfoPublishItem as a year
        // header and UserInfoResultBean as a post, the post binder also getting the listener.
        mAdapter.register(UserInfoPublishItem.class, new UserInfoPublishYearBinder());
        mAdapter.register(UserInfoResultBean.class, new UserInfoPublishPostBinder(mViewListener));
        mAdapter.setItems(mainItems);
        publishRecyclerView.setAdapter(mAdapter);
        // Reaching the bottom asks for the next page and pull-to-refresh asks for the first;
        // results come back through showPostList.
        publishRecyclerView.setOnActionListener(new RefreshRecyclerView.OnActionListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadPostNextPage();
            }

            @Override
            public void onRefresh() {
                mPresenter.loadPostFirstPage();
            }
        });
        publishRecyclerView.showGoTopView(rootView);
    }

    @Override
    public Context context() {
        return getContext();
    }

    /**
     * The adapter's list is cleared and refilled rather than replaced, so the adapter keeps its
     * reference. A type of 2 also scrolls back to the top.
     */
    @Override
    public void showPostList(LinkedList<Object> itemList, int type) {
        if (mainItems != null) {
            mainItems.clear();
            mainItems.addAll(itemList);
        }
        mAdapter.notifyDataSetChanged();
        if (type == 2) {
            publishRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * True ends the load-more footer so paging can continue; false shows the no-more footer.
     */
    @Override
    public void setCanLoadMore(boolean isCanLoadMore) {
        if (isCanLoadMore) {
            publishRecyclerView.finishLoadingMore();
        } else {
            publishRecyclerView.showLoadingNoMore();
        }
    }

    @Override
    public void showLoading() {
        if (publishRecyclerView == null) {
            return;
        }
        publishRecyclerView.showRefreshing();
    }

    @Override
    public void hideLoading() {
        if (publishRecyclerView == null) {
            return;
        }
        publishRecyclerView.finishRefreshing();
    }

    /**
     * The error, empty and list panes are shown one at a time; each show or hide method sets all
     * three.
     */
    @Override
    public void showNetworkErrorView() {
        if (netErrorView == null) {
            return;
        }
        netErrorView.setVisibility(View.VISIBLE);
        publishRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideNetworkErrorView() {
        if (netErrorView == null) {
            return;
        }
        netErrorView.setVisibility(View.GONE);
        publishRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        publishRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        publishRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(UserInfoPublishContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastWrapper.showText(getContext(), msg);
    }

    /**
     * Skipped while the fragment is detached, since getContext() is then null.
     */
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
