/*
 * RecyclerView that adds a loading footer row after the caller's adapter and asks a listener for
 * the next page once the user scrolls to the last row. setAdapter wraps the given adapter in
 * AutoLoadAdapter and relays the adapter's change notifications through an observer, while
 * getAdapter unwraps it again. The scroll listener from init sets the loading flag and calls
 * onLoadMore. The caller then calls notifyMoreFinish, which clears the flag, stores whether more
 * pages exist and notifies the footer's insertion or removal. The footer shows only while more
 * pages are expected and the inner adapter holds at least countPerPage items.
 */
package com.pribelio.notification.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.notification.R;

/**
 * 这个类是上拉加载更多列表，他是在RecyclerView的基础上开发的
 */

public class LoadMoreRecyclerView extends RecyclerView {

    /**
     * Every view type the wrapped adapter returns must differ from this value, or its rows would
     * be inflated as footers.
     */
    public static final int TYPE_FOOTER = -2;

    /**
     * Minimum inner item count before the footer is shown; it stays 0 until setCountPerPage is
     * called, so the footer then depends only on mHasMore.
     */
    private int countPerPage;
    private int mLoadMorePosition;
    /**
     * Set when onLoadMore fires and cleared only by notifyMoreFinish; while it is set, further
     * scrolls request no other page.
     */
    private boolean mIsLoading;
    /**
     * Gates both the footer row and the load trigger; it starts false, so nothing loads until
     * setAutoLoadMoreEnable(true) or notifyMoreFinish(true).
     */
    private boolean mHasMore;
    private AutoLoadAdapter mAutoLoadAdapter;
    /**
     * Kept so the next setAdapter call can unregister it from the old inner adapter.
     */
    private AdapterDataObserver mDataObserver;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mListener;

    public LoadMoreRecyclerView(final Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public Adapter getAdapter() {
        // The cast holds because setAdapter installs only AutoLoadAdapter instances or null;
        // callers get their own adapter back, not the wrapper.
        AutoLoadAdapter autoLoadAdapter = (AutoLoadAdapter) super.getAdapter();
        return autoLoadAdapter == null ? null : autoLoadAdapter.getInternalAdapter();
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        // Detaches the old observer, so later changes to the previous inner adapter no longer
        // reach the wrapper being dropped.
        if (mAutoLoadAdapter != null) {
            mAutoLoadAdapter.getInternalAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        mAutoLoadAdapter = null;
        if (adapter != null) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
            // Relays each inner change to the wrapper at the same positions; they line up because
            // the footer only ever sits after the last inner item.
            mDataObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mAutoLoadAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mAutoLoadAdapter.notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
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
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // Passing true removes and recycles the old adapter's views; a null adapter leaves the
        // wrapper null and empties the list.
        super.swapAdapter(mAutoLoadAdapter, true);
    }

    private void init() {
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load needs a listener, more pages, no load in progress and a scroll that is
                // not upward; RecyclerView also reports dy 0 after a layout, so a list that fits
                // on screen can load without a scroll.
                if (mListener != null && mHasMore) {
                    if (!mIsLoading && dy >= 0) {
                        int lastVisiblePosition = getLastVisiblePosition();
                        // Fires when the final wrapped row is visible; with 20 inner items,
                        // countPerPage 20 and mHasMore true, the count is 21, so seeing position
                        // 20 (the footer) triggers the load.
                        if (lastVisiblePosition + 1 == mAutoLoadAdapter.getItemCount()) {
                            mLoadMorePosition = lastVisiblePosition;
                            mIsLoading = true;
                            mListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    public void setCountPerPage(int scorePerPage) {
        this.countPerPage = scorePerPage;
    }

    /**
     * Needs a LinearLayoutManager or a subclass of it to be set, since the cast is unchecked.
     */
    public int getLastVisiblePosition() {
        LinearLayoutManager layoutManager;
        layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * Changes mHasMore without notifying the adapter, so the footer only appears or goes on the
     * next bind or data change.
     */
    public void setAutoLoadMoreEnable(boolean b) {
        mHasMore = b;
    }

    /**
     * Counts before and after changing mHasMore, so the only difference is the footer row. With 20
     * inner items and countPerPage 20, oldCount is 21; hasMore false gives 20 and removes position
     * 20. If the caller inserted items into the inner adapter first, the observer has already
     * relayed them.
     */
    public void notifyMoreFinish(boolean hasMore) {
        int oldCount = mAutoLoadAdapter == null ? 0 : mAutoLoadAdapter.getItemCount();
        mHasMore = hasMore;
        mIsLoading = false;
        if (mAutoLoadAdapter != null) {
            int newCount = mAutoLoadAdapter.getItemCount();
            if (newCount < oldCount) {
                mAutoLoadAdapter.notifyItemRemoved(newCount);
            } else if (newCount > oldCount) {
                mAutoLoadAdapter.notifyItemInserted(oldCount);
            }
        }
        invalidate();
    }

    /**
     * Shows the inner items at their own positions and adds at most one footer row at the end.
     */
    public class AutoLoadAdapter extends Adapter<ViewHolder> {

        private Adapter mInternalAdapter;

        public AutoLoadAdapter(Adapter internalAdapter) {
            this.mInternalAdapter = internalAdapter;
        }

        public Adapter getInternalAdapter() {
            return mInternalAdapter;
        }

        @Override
        public int getItemViewType(int position) {
            // Repeats the conditions in getItemCount, so the last position is reported as the
            // footer exactly when the footer is counted.
            if (getItemCount() > 0
                    && getItemCount() - 1 == position
                    && mHasMore
                    && getInternalAdapter().getItemCount() >= countPerPage)
                return TYPE_FOOTER;
            else
                return mInternalAdapter.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.list_view_item_load_more, parent, false);
                return new FooterViewHolder(view);
            } else {
                return mInternalAdapter.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer has nothing to bind; inner rows keep their positions because the footer
            // only comes after them.
            if (getItemViewType(position) != TYPE_FOOTER) {
                mInternalAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            int count = mInternalAdapter.getItemCount();
            // With countPerPage 10, seven inner items give 7 rows and no footer, while ten give 11
            // rows.
            return mHasMore && count >= countPerPage
                    ? count + 1
                    : count;
        }

        public class FooterViewHolder extends ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
