/*
 * Shows one category of notifications in a pull-to-refresh, paged list and hands all loading to a
 * NotificationPresenter, which answers through the Viewer methods. The category id, title and
 * shadow choice arrive as arguments, are read in onCreate and are applied when the view is
 * inflated. addListener starts the presenter and wires the refresh, retry, load-more and scroll
 * listeners. The scroll listener keeps lastPosition, the furthest row seen. In onDestroyView the
 * presenter is stopped with the ids at lastPosition and at position 0, then dropped, so the next
 * view gets a new one.
 */
package com.pribelio.notification;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.pribelio.notification.bean.NotificationBean;
import com.pribelio.notification.component.LoadMoreRecyclerView;
import com.pribelio.notification.component.NotificationAdapter;
import com.pribelio.notification.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationPresenter.Viewer {
    /**
     * Bundle keys written by newInstance and read back in onCreate; the title value ends up passed
     * to the adapter.
     */
    public static final String NOTIFICATION_TYPE = "notificationType";
    public static final String NOTIFICATION_TITLE = "notificationTitle";
    private static final String IS_HIDE_SHADOW = "isHideShadow";
    private long notificationType;
    private String notificationTagName;
    private boolean isHideShadow;
    /**
     * Page size: only a result of this many items leaves further loading possible, and the
     * load-more listener makes no request while the list holds fewer.
     */
    public static final int PAGE_LIMIT = 20;
    private NotificationPresenter notificationPresenter;
    private LoadMoreRecyclerView recyclerView;
    private NotificationAdapter adapter;
    private TextView emptyView;
    private LinearLayout networkLayout;
    /**
     * Furthest adapter position seen, maintained by setLastPosition; it stays -1 until the first
     * measurement.
     */
    private int lastPosition = -1;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The values go into the arguments Bundle rather than fields because the framework keeps
     * arguments when it re-creates the fragment.
     */
    public static NotificationFragment newInstance(long notificationType, String notificationTitle, boolean isHideShadow) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putLong(NOTIFICATION_TYPE, notificationType);
        args.putString(NOTIFICATION_TITLE, notificationTitle);
        args.putBoolean(IS_HIDE_SHADOW, isHideShadow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: type 0, a null title and a visible
        // shadow.
        if (getArguments() != null) {
            this.notificationType = getArguments().getLong(NOTIFICATION_TYPE);
            this.notificationTagName = getArguments().getString(NOTIFICATION_TITLE);
            this.isHideShadow = getArguments().getBoolean(IS_HIDE_SHADOW);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_notification, container, false);
        recyclerView = (LoadMoreRecyclerView) contentView.findViewById(R.id.notification_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        emptyView = (TextView) contentView.findViewById(R.id.empty_view);
        networkLayout = (LinearLayout) contentView.findViewById(R.id.network_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.xsl_main));
        if (isHideShadow) {
            contentView.findViewById(R.id.shadow).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        }
        // Each inflate builds a new, empty adapter; rows arrive only through refresh, loadMore and
        // addNotification.
        adapter = new NotificationAdapter(new ArrayList<NotificationBean>(), notificationTagName);
        recyclerView.setAdapter(adapter);
        recyclerView.setCountPerPage(PAGE_LIMIT);
        addListener();
        return contentView;
    }

    private void addListener() {
        // The presenter is built and started once per view, since onDestroyView stops and drops
        // it. The listeners below are attached each time, because every inflate creates new views.
        if (notificationPresenter == null) {
            notificationPresenter = new NotificationPresenter(getContext(), this, notificationType);
            notificationPresenter.start();
        }
        recyclerView.setLoadMoreListener(() -> {
            // Fewer than one page of rows means the first request already returned everything, so
            // loading is closed with false and nothing is fetched. Otherwise the id the adapter
            // reports for the last row becomes the cursor; with 20 rows, that is the id at
            // position 19.
            if (adapter.getDatasource() == null || adapter.getDatasource().size() < PAGE_LIMIT) {
                recyclerView.notifyMoreFinish(false);
            } else {
                notificationPresenter.loadMore(adapter.getItemId(adapter.getItemCount() - 1));
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notificationPresenter.refresh();
            }
        });
        // Tapping the error panel hides it before retrying; if the retry fails again while the
        // list is empty, showNetworkView shows it again.
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkLayout.setVisibility(View.GONE);
                notificationPresenter.refresh();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    setLastPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updates here only while lastPosition is 0 or -1, so a first range is recorded
                // even if the list never settles; after that, updates come from the idle state
                // above.
                if (lastPosition <= 0) {
                    setLastPosition();
                }
            }
        });
    }

    @Override
    public void refresh(List<NotificationBean> data) {
        if (data != null && data.size() != 0) {
            // Automatic loading stays on only for a full page: 20 items enables it, 7 disables it.
            recyclerView.setAutoLoadMoreEnable(data.size() == PAGE_LIMIT);
            if (View.GONE != emptyView.getVisibility()) {
                emptyView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            setNoNotification();
            recyclerView.setAutoLoadMoreEnable(false);
        }
        // Reached on both branches, including an empty or null result, after the visibility
        // changes; the spinner is stopped last.
        adapter.refresh(data);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Keeps the largest last-visible position seen, capped at the last adapter index. With
     * lastPosition 5 and 20 items, a last visible position of 12 raises it to 12, 3 leaves it at
     * 5, and 22 sets it to 19. The cap is checked first, so it can also lower lastPosition after
     * the list shrinks.
     */
    private void setLastPosition() {
        int lastVisiblePosition = recyclerView.getLastVisiblePosition();
        if (lastVisiblePosition > adapter.getItemCount() - 1) {
            lastPosition = adapter.getItemCount() - 1;
        } else if (lastPosition < lastVisiblePosition) {
            lastPosition = lastVisiblePosition;
        }
    }

    @Override
    public void loadMore(List<NotificationBean> data) {
        adapter.loadMore(data);
        // True only for a full page, such as 20 items; a short page or null ends loading with
        // false.
        recyclerView.notifyMoreFinish(data != null && data.size() >= PAGE_LIMIT);
    }

    @Override
    public void loadMoreError() {
        // Passes true, the same value a full page passes, so a failed page is not treated as the
        // end of the list.
        recyclerView.notifyMoreFinish(true);
    }

    @Override
    public void addNotification(NotificationBean notificationBean) {
        // The top check is taken before the insert shifts positions.
        boolean isAtTheFirst = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
        // The single & still calls adapter.addNotification when the list is not at the top, so the
        // row is always offered to the adapter; the scroll happens only when that call returns
        // true and the first row was fully visible.
        if (adapter.addNotification(notificationBean) & isAtTheFirst) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void setNoNotification() {
        // Also reached from refresh on an empty result; the network panel is hidden so only the
        // empty view shows.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (View.GONE != networkLayout.getVisibility()) {
            networkLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNoNetWork() {
        showNetworkView(R.string.notification_no_network, com.obleren.xDesign.R.drawable.xsl_pic_no_net, false);
    }

    @Override
    public void setNetworkError() {
        showNetworkView(R.string.notification_network_error, com.obleren.xDesign.R.drawable.xsl_pic_net_error, true);
    }

    /**
     * Changes the screen only when the list is empty; with rows already shown it just stops the
     * spinner, and those rows stay visible.
     */
    public void showNetworkView(int tipText, int drawableId, boolean hideDescribeText) {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (adapter.getDatasource() == null || adapter.getDatasource().size() == 0) {
            if (View.GONE != recyclerView.getVisibility()) {
                recyclerView.setVisibility(View.GONE);
            }
            // Checked after the list is hidden: loading the drawable below needs a context, which
            // is null once the fragment is detached.
            if (networkLayout == null || getContext() == null) {
                return;
            }
            // A true hideDescribeText shows refresh_text and false hides it; setNetworkError
            // passes true and setNoNetWork passes false.
            if (hideDescribeText) {
                networkLayout.findViewById(R.id.refresh_text).setVisibility(View.VISIBLE);
            } else {
                networkLayout.findViewById(R.id.refresh_text).setVisibility(View.GONE);
            }
            TextView networkTextView = (TextView) networkLayout.findViewById(R.id.network_text);
            networkTextView.setText(tipText);
            Drawable noNetDrawable = getContext().getResources().getDrawable(drawableId);
            networkTextView.setCompoundDrawablesWithIntrinsicBounds(null, noNetDrawable, null, null);
            if (networkLayout.getVisibility() != View.VISIBLE) {
                networkLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (notificationPresenter != null) {
            // The ids at lastPosition and position 0 bound the range handed to stop, which reports
            // it only when both ids are positive.
            notificationPresenter.stop(adapter.getItemId(lastPosition), adapter.getItemId(0));
            // Nulling the field makes addListener create and start a fresh presenter on the next
            // onCreateView, because a stopped one has cancelled its subscriptions.
            notificationPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle overrides call super first and then report the event to the analytics
        // tracker.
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
