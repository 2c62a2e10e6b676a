/*
 * A RecyclerView that wraps any adapter set on it in AutoLoadAdapter, which appends a loading
 * footer row once the inner list holds at least countPerPage items and loading more is enabled. An
 * observer forwards the inner adapter's change notifications to the wrapper, while getAdapter
 * hands back the inner adapter. A scroll listener calls LoadMoreListener once when the last row
 * comes into view, then stays quiet until notifyMoreFinish or setAutoLoadMoreEnable re-arms it. It
 * also reports when a back-to-top view should show. Touches go first to a registered
 * LoadMoreItemDecoration so taps on its pinned header reach its listener.
 */
package com.obleren.xDesign.customview.loadMoreRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.xDesign.R;

public class LoadMoreRecyclerView extends RecyclerView {
    private ToTopViewShowListener toTopViewShowListener;
    /**
     * Set from findFirstVisibleItemPosition on each scroll-state change while a to-top listener is
     * set.
     */
    private int firstCompletelyVisiblePosition = -1;
    private AutoLoadAdapter mAutoLoadAdapter;
    private AdapterDataObserver mInternalObserver;
    /**
     * Whether the footer row may appear; setAutoLoadMoreEnable always sets it together with
     * isLoadMore.
     */
    private boolean mIsFooterEnable;
    /**
     * View type reserved for the footer. An inner adapter that returns -2 for its own rows would
     * get footer holders for them, and those rows would never be bound.
     */
    public static final int TYPE_FOOTER = -2;
    /**
     * Footer position remembered when a load fired, or -1 when no load is pending.
     */
    private int mLoadMorePosition = -1;
    private LoadMoreListener mListener;
    /**
     * One-shot gate: cleared as soon as onLoadMore fires.
     */
    private boolean isLoadMore;
    private LoadMoreItemDecoration mDecoration;
    //保存recyclerView总共滚动的距离
    private int mScrollY = 0;
    /**
     * Footer threshold, 0 by default. With 0 the footer shows whenever loading is enabled, even
     * for an empty inner list, since count >= 0 always holds.
     */
    private int countPerPage;

    public LoadMoreRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Positions 0 to n-1 map straight to the inner adapter's n items, and the footer, when
     * present, sits at n.
     */
    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Adapter mInternalAdapter;
        public AutoLoadAdapter(Adapter adapter) {
            this.mInternalAdapter = adapter;
        }

        public Adapter getInternalAdapter() {
            return mInternalAdapter;
        }

        /**
         * Example: countPerPage 20, footer enabled, inner 20 items gives 21 rows, and position 20
         * is TYPE_FOOTER. With 15 inner items there are 15 rows and no footer.
         */
        @Override
        public int getItemViewType(int position) {
            // 获取最后一个状态实例、footer布局类型
            if (getItemCount() > 0 && getItemCount() - 1 == position && mIsFooterEnable && getInternalAdapter().getItemCount() >= countPerPage) {
                return TYPE_FOOTER;
            }
            return this.mInternalAdapter.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //自动为footer寻找对应的holder。找不到的情况下，会以mInternalAdapter提供的默认值兜底
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cl_list_view_item_load_more, parent, false));
            }
            return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer rows carry no data, so only inner rows are bound.
            int itemViewType = getItemViewType(position);
            if (itemViewType != TYPE_FOOTER) {
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }


        @Override
        public int getItemCount() {
            int count = mInternalAdapter.getItemCount();
            if (mIsFooterEnable && count >= countPerPage) {
                ++count;
            }
            return count;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Callers get their own adapter back, not the wrapper, so notifications they send go through
     * the observer.
     */
    @Override
    public Adapter getAdapter() {
        AutoLoadAdapter wrapper = (AutoLoadAdapter) super.getAdapter();
        return wrapper == null ? null : wrapper.getInternalAdapter();
    }

    /**
     * Unregisters the old observer first so the previous adapter stops driving the wrapper, then
     * builds a new wrapper and observer; a null adapter clears both.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mAutoLoadAdapter != null && mInternalObserver != null) {
            mAutoLoadAdapter.getInternalAdapter().unregisterAdapterDataObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (adapter != null) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
            mInternalObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mAutoLoadAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    mAutoLoadAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    mAutoLoadAdapter.notifyItemMoved(fromPosition, toPosition);
                }
            };
            adapter.registerAdapterDataObserver(mInternalObserver);
        } else {
            mAutoLoadAdapter = null;
        }
        // Passing true removes and recycles the views of the previous adapter, so holders of the
        // old and new adapters are never mixed.
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    /**
     * The listener is added in every constructor and casts the layout manager to
     * LinearLayoutManager, so another manager type fails on scroll.
     */
    private void init() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(toTopViewShowListener != null) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstCompletelyVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // Evaluated only when scrolling stops: a last fully visible position of 11
                    // shows the to-top view, and 10 or less hides it.
                    if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (lastPosition > 10) {
                            toTopViewShowListener.TopViewShow(true);
                        } else {
                            toTopViewShowListener.TopViewShow(false);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollY += dy;
                if (mListener != null && isLoadMore) {
                    // dy of 0 also passes. RecyclerView reports 0,0 after a layout, so a list
                    // whose footer is visible at once triggers a load without any scroll.
                    if (dy >= 0) { // 滑动方向为向下
                        // 最后一个可见的item的位置
                        int lastItemPosition = getLastVisiblePosition();
                        // 判断lastItemPosition是不是最后一个item的position
                        if (lastItemPosition + 1 == mAutoLoadAdapter.getItemCount()) {
                            // Remembered so that notifyMoreFinish can remove that row.
                            mLoadMorePosition = lastItemPosition;
                            // Fires when the last row of the wrapper, footer included, is visible,
                            // e.g. 21 rows with last visible 20.
                            mListener.onLoadMore();
                            // Cleared so later scroll events don't call the listener again before
                            // it is re-armed.
                            isLoadMore = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取最后一个可见的item的position
     */
    private int getLastVisiblePosition() {
        // Needs a LinearLayoutManager, or the cast throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findLastVisibleItemPosition();
    }

    //设置loadmore监听
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mListener = listener;
    }
    public void setToTopViewShowListener(ToTopViewShowListener listener) {
        this.toTopViewShowListener = listener;
    }

    /**
     * 设置每页数量
     */
    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    /**
     * 更多加载事件回调
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * 是否回到顶部
     */
    public interface ToTopViewShowListener {
        void TopViewShow(boolean show);
    }

    /**
     * 设置当前是否需要更多
     *
     * @param isLoadMore
     */
    public void setAutoLoadMoreEnable(boolean isLoadMore) {
        // Passing false both hides the footer and stops load callbacks.
        this.isLoadMore = isLoadMore;
        mIsFooterEnable = isLoadMore;
    }

    /**
     * 通知加载更多数据完毕
     *
     * @param isLoadMore
     */
    public void notifyMoreFinish(boolean isLoadMore) {
        // Re-arms or disables loading, then reports the remembered footer row removed through the
        // inner adapter, which the observer forwards to the wrapper, and redraws.
        setAutoLoadMoreEnable(isLoadMore);
        if (-1 != mLoadMorePosition) {
            getAdapter().notifyItemRemoved(mLoadMorePosition);
            mLoadMorePosition = -1;
        }
        invalidate();
    }

    /**
     * 是否还有更多
     */
    public boolean hasMore() {
        return mIsFooterEnable;
    }

    @Override
    public void addItemDecoration(@NonNull ItemDecoration decor) {
        // Only the most recently added LoadMoreItemDecoration receives touch events.
        if (decor != null && decor instanceof LoadMoreItemDecoration) {
            mDecoration = (LoadMoreItemDecoration) decor;
        }
        super.addItemDecoration(decor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a down is intercepted, the rest of that gesture goes to onTouchEvent. So onEventUp
        // runs only for gestures whose down was not taken here, and ACTION_CANCEL is handled like
        // ACTION_UP.
        if (mDecoration != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean isDown = mDecoration.onEventDown(event);
                    if (isDown) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDecoration.onEventUp(event)) {
                        return true;
                    }
                    break;
            }

        }
        return super.onInterceptTouchEvent(event);
    }
}
