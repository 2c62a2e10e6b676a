/*
 * A RecyclerView that adds pull-to-refresh and load-more. For refresh it wraps itself in an
 * RVSwipeRefreshLayout; for load-more it appends footer items to a MultiTypeAdapter's LinkedList.
 * The flow is as follows. setOnActionListener finds or creates the refresh layout. When scrolling
 * stops at the last item after an upward swipe, onBottom appends a Footer and calls onLoadMore.
 * The caller then ends the load with finishLoadingMore or showLoadingNoMore. showGoTopView adds an
 * optional back-to-top button, which onScrollStateChanged shows and hides.
 */
package com.obleren.userinfoconfig.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.userinfoconfig.R;
import com.obleren.userinfoconfig.binder.Footer;
import com.obleren.userinfoconfig.binder.FooterAnimationViewBinder;
import com.obleren.userinfoconfig.binder.NoMoreFooter;
import com.obleren.userinfoconfig.binder.NoMoreFooterViewBinder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 功能：由于这个刷新的RecyclerView主要是为了: 1.适配 SwipeRefreshLayout; 2.支持LoadMore(上拉加载更多)
 */
public class RefreshRecyclerView extends RecyclerView {
    /**
     * Stays null until showGoTopView runs; setTopImageId and setTopImageVisibile throw before
     * that.
     */
    private ImageView mTopImageView;
    private int lastVisibleItemPosition;
    private OnActionListener mActionListener;
    private boolean canLoadMore = true;
    private boolean canRefresh = true;
    /**
     * True from onBottom until finishLoadingMore or showLoadingNoMore. It stops a second Footer
     * from being appended while a load is pending.
     */
    private boolean isLoadingMore;
    /**
     * Set only by initRefreshLayout. It stays null if the view had no parent when
     * setOnActionListener ran.
     */
    private WeakReference<RVSwipeRefreshLayout> mRefreshLayout;
    //是否向上滑动
    private boolean isSlidingUpward=false;

    public RefreshRecyclerView(Context context) {
        super(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置监听事件
     */
    public void setOnActionListener(OnActionListener listener) {
        this.mActionListener = listener;
        if (!canRefresh) {
            return;
        }
        if (mRefreshLayout == null || mRefreshLayout.get() == null) {
            initRefreshLayout();
        }
        mRefreshLayout.get().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mActionListener == null) {
                    return;
                }
                mActionListener.onRefresh();
            }
        });
    }

    /**
     * 请求结束时，主动调用隐藏loading
     */
    public void finishRefreshing() {
        // Unlike showRefreshing, this has no null check. The refresh layout must already exist.
        mRefreshLayout.get().setRefreshing(false);
    }

    /**
     * 请求结束时，主动调用取消loadMore
     */
    public void finishLoadingMore() {
        if (!canLoadMore) return;
        if (!isLoadingMore) return;
        isLoadingMore = false;
        MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
        List items = adapter.getItems();
        if (items == null || items.size() == 0) return;
        // Removes the last item, assuming it is the Footer that onBottom appended. For example, 20
        // items plus the footer give index 20. Items appended before this call would make it
        // remove the wrong one.
        int footerIndex = items.size() - 1;
        items.remove(footerIndex);
        adapter.notifyItemRemoved(footerIndex);
    }

    /**
     * 已经加载到所有数据
     */
    public void showLoadingNoMore() {
        if (canLoadMore && isLoadingMore) {
            isLoadingMore = false;
            MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
            LinkedList<Object> items = (LinkedList<Object>) adapter.getItems();
            if (items == null || items.size() == 0) return;
            // The Footer is swapped for a NoMoreFooter. While that stays last, onBottom returns
            // early, so no further load starts.
            if (items.getLast() instanceof Footer) {
                int footerIndex = items.size() - 1;
                items.remove(footerIndex);
                adapter.notifyItemRemoved(footerIndex);
            }
            NoMoreFooter footer = new NoMoreFooter();
            items.add(footer);
            adapter.notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * 设置回到顶部View的资源
     */
    public void setTopImageId(int resId) {
        mTopImageView.setImageResource(resId);
    }

    /**
     * 顶部顶部View的可见性
     */
    public void setTopImageVisibile(boolean visibile) {
        mTopImageView.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a hidden button and places it bottom-right in rootView, with margins from
     * ScreenUtil.dip2px(16). A rootView that is neither RelativeLayout nor FrameLayout gets no
     * button, but the click handler is still set. Each call creates a new button.
     */
    public void showGoTopView(View rootView) {
        int padding = ScreenUtil.dip2px(getContext(), 16);
        mTopImageView = new ImageView(getContext());
        mTopImageView.setImageResource(R.drawable.top);
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParam.setMargins(padding, padding, padding, padding);
            mTopImageView.setLayoutParams(layoutParam);
            mTopImageView.setVisibility(GONE);
            ((RelativeLayout) rootView).addView(mTopImageView);
        } else if (rootView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            layoutParam.setMargins(padding, padding, padding, padding);
            mTopImageView.setLayoutParams(layoutParam);
            mTopImageView.setVisibility(GONE);
            ((FrameLayout) rootView).addView(mTopImageView);
        }
        mTopImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first item without animation and hides the button straight away,
                // without waiting for a scroll event.
                RefreshRecyclerView.this.scrollToPosition(0);
                mTopImageView.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 请求开始时，主动调用loading
     */
    public void showRefreshing() {
        if (mRefreshLayout == null || mRefreshLayout.get() == null) return;
        mRefreshLayout.get().setRefreshing(true);
    }

    /**
     * 将RefreshRecyclerView添加进RefreshLayout
     */
    private void initRefreshLayout() {
        //只支持SwipeRefreshLayout(RvSwipeRefreshLayout)
        if (getParent()!=null){
            if (getParent() instanceof RVSwipeRefreshLayout) {
                mRefreshLayout = new WeakReference<RVSwipeRefreshLayout>((RVSwipeRefreshLayout) getParent());

            } else if (getParent() instanceof ViewGroup) {
                RVSwipeRefreshLayout newRvRefreshLayout = new RVSwipeRefreshLayout(getContext());
                newRvRefreshLayout.setColorSchemeResources(R.color.main_orange_color);
                // The spinner offsets and the 192 trigger distance are in pixels.
                newRvRefreshLayout.setProgressViewOffset(false, 0, 100);
                newRvRefreshLayout.setDistanceToTriggerSync(192);
                // The wrapper takes over the recycler's layout params, so it fills the slot the
                // recycler had.
                if (getLayoutParams() != null) {
                    newRvRefreshLayout.setLayoutParams(getLayoutParams());
                }
                ViewGroup parent = (ViewGroup) getParent();
                int indexowRV = 0;
                // The recycler's index is found so the wrapper goes back at the same position and
                // sibling order is kept.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View childAt = parent.getChildAt(i);
                    if (childAt == this) {
                        indexowRV = i;
                        break;
                    }
                }
                // The view is removed before being added to the wrapper, because a View can have
                // only one parent; addView would throw otherwise.
                parent.removeViewAt(indexowRV);
                newRvRefreshLayout.addView(this);
                parent.addView(newRvRefreshLayout, indexowRV);
                mRefreshLayout = new WeakReference<RVSwipeRefreshLayout>(newRvRefreshLayout);
            } else {
                throw new RuntimeException("You must attach this RecyclerView to a ViewGroup!!");
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // A positive dy means the content scrolled toward the end. onScrollStateChanged uses this
        // to start a load only on an upward swipe.
        isSlidingUpward=dy>0?true:false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The cast requires a LinearLayoutManager or a subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
//上次可见最后一条，找到了判断是否是刷新页面非触底
        lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

        //判断是否滑到顶部
        if (mTopImageView != null && state == SCROLL_STATE_IDLE) {
            if (firstItemPosition == 0) {
                mTopImageView.setVisibility(GONE);
            } else if (getAdapter() != null && getAdapter().getItemCount() != 0) {
                mTopImageView.setVisibility(VISIBLE);
            }
        }
//触底加载
        if (visibleItemCount > 0 && state == SCROLL_STATE_IDLE && (lastVisibleItemPosition == (totalItemCount - 1))&&isSlidingUpward) {
            onBottom();
        }
    }


    @Override
    public void setAdapter(Adapter adapter) {

        // The footer binders are registered here, so Footer and NoMoreFooter items can render.
        // Other adapters are accepted but only logged; the footer methods later cast to
        // MultiTypeAdapter and would throw.
        if (adapter instanceof MultiTypeAdapter) {
            MultiTypeAdapter multiTypeAdapter = (MultiTypeAdapter) adapter;
            multiTypeAdapter.register(Footer.class, new FooterAnimationViewBinder());
            multiTypeAdapter.register(NoMoreFooter.class, new NoMoreFooterViewBinder());
        } else {
            Log.e(RefreshRecyclerView.class.getSimpleName(), "The EPocketRecyclerView only support MultiTypeAdapter");
        }
        super.setAdapter(adapter);
    }

    public void onBottom() {
        if (!canLoadMore) return;
        if (isLoadingMore) return;
        Footer footer = new Footer();
        MultiTypeAdapter adapter = (MultiTypeAdapter) getAdapter();
        LinkedList<Object> items = (LinkedList<Object>) adapter.getItems();
        // Reads the last item, so an empty LinkedList throws NoSuchElementException here, before
        // the empty check below.
        if (items.getLast() instanceof NoMoreFooter) return;
        if (items == null || items.size() == 0) return;
        items.add(footer);
        adapter.notifyItemInserted(items.size() - 1);
        // The flag is set before onLoadMore, so a listener that calls finishLoadingMore
        // synchronously still removes the footer. mActionListener must be set before the first
        // load.
        isLoadingMore = true;
        mActionListener.onLoadMore();
    }

    public void enableLoadingMore() {
        canLoadMore = true;
    }

    /**
     * Disabling during a pending load makes finishLoadingMore and showLoadingNoMore return early,
     * so the footer and isLoadingMore stay as they are.
     */
    public void disableLoadingMore() {
        canLoadMore = false;
    }

    public void enableRefresh() {
        canRefresh = true;
    }

    /**
     * Only read in setOnActionListener. A refresh listener that is already installed stays active.
     */
    public void disableRefresh() {
        canRefresh = false;
    }

    /**
     * onRefresh comes from the swipe gesture and onLoadMore from onBottom.
     */
    public interface OnActionListener {
        // 刷新
        void onRefresh();

        // 上拉加载更多
        void onLoadMore();
    }
}
