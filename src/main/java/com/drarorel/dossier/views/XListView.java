package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more: pulling the top of the list down by more than
 * the header's height and letting go calls onRefresh(); the footer row (tapped, or reached by
 * scrolling to the end) calls onLoadMore(). The listener ends each with stopRefresh() /
 * stopLoadMore().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Called when the user asks for fresh data or for the next page. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that is also told while the list scrolls. */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /** Footer states for setFooterStatus: ready, loading, no network / failed. */
    public static final int FOOTER_NORMAL = 0;
    public static final int FOOTER_LOADING = 1;
    public static final int FOOTER_FAILED = 2;

    private static final float PULL_RATIO = 0.5f;

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;
    private final TextView headerView;
    private final TextView footerView;
    private final int triggerHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean footerShown;
    private float lastY = -1;
    private int pullHeight;
    private String refreshTime;
    private String refreshHint;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        triggerHeight = (int) (60 * density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, 0, 0, 0);
        headerView.setHeight(0);
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight((int) (48 * density));
        footerView.setOnClickListener(v -> startLoadMore());
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            showFooter();
            setFooterStatus(FOOTER_NORMAL);
        } else {
            closeFooter();
        }
    }

    public void showFooter() {
        if (!footerShown) {
            addFooterView(footerView, null, false);
            footerShown = true;
        }
    }

    public void closeFooter() {
        if (footerShown) {
            removeFooterView(footerView);
            footerShown = false;
        }
    }

    public void setFooterStatus(int status) {
        switch (status) {
            case FOOTER_LOADING:
                footerView.setText("正在加载…");
                break;
            case FOOTER_FAILED:
                footerView.setText("加载失败，点击重试");
                loading = false;
                break;
            default:
                footerView.setText("点击加载更多");
                loading = false;
                break;
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        if (loading) {
            setFooterStatus(FOOTER_NORMAL);
        }
    }

    /** The time of the last refresh, shown in the pulled header. */
    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeaderText();
    }

    /** A line shown in the pulled header instead of the pull prompt, e.g. no network. */
    public void setRefreshHint(String hint) {
        refreshHint = hint;
        updateHeaderText();
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || listener == null) {
            return;
        }
        loading = true;
        setFooterStatus(FOOTER_LOADING);
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        pullHeight = Math.max(0, height);
        headerView.setHeight(pullHeight);
        updateHeaderText();
    }

    private void updateHeaderText() {
        String text;
        if (refreshing) {
            text = "正在刷新…";
        } else if (refreshHint != null) {
            text = refreshHint;
        } else {
            text = pullHeight > triggerHeight ? "松开刷新" : "下拉刷新";
        }
        if (refreshTime != null) {
            text = text + "\n" + refreshTime;
        }
        headerView.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (pullHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(pullHeight + (int) (deltaY * PULL_RATIO));
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullHeight > 0 && !refreshing) {
                    if (pullHeight > triggerHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(triggerHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && footerShown && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
