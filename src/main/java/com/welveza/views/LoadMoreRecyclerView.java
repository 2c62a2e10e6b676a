/*
 * Adds automatic paging to a RecyclerView by wrapping the caller's adapter in AutoLoadAdapter,
 * which appends one footer row when load-more is enabled and the inner list holds at least
 * COUNT_PER_PAGE items. An observer on the inner adapter forwards every change notice to the
 * wrapper at the same positions. A scroll listener calls onLoadMore once when the last row becomes
 * visible and turns load-more off. The caller then runs notifyMoreFinish, which turns it back on
 * or leaves it off and removes the footer row. A LinearLayoutManager is required.
 */
package com.welveza.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.welveza.medchart.index.QueryParams;

public class LoadMoreRecyclerView extends RecyclerView {
    /**
     * Because non-footer rows always report TYPE_LIST, the inner adapter is always handed viewType
     * 3, and its own getItemViewType is never consulted.
     */
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_LIST = 3;
    /**
     * Also acts as the in-flight guard: it is cleared when a load starts and set again only
     * through notifyMoreFinish or setAutoLoadMoreEnable.
     */
    private boolean mIsFooterEnable;
    private LoadMoreListener mListener;
    private AutoLoadAdapter mAutoLoadAdapter;
    /**
     * The footer's position when the load started, used by notifyMoreFinish to remove that row.
     */
    private int mLoadMorePosition;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public Adapter getAdapter() {
        // super holds the wrapper; returning the inner adapter means callers always see the
        // adapter they passed in.
        AutoLoadAdapter wrapper = (AutoLoadAdapter) super.getAdapter();
        return wrapper == null ? null : wrapper.getInternalAdapter();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter != null) {
            mAutoLoadAdapter = new AutoLoadAdapter(adapter);
            // Positions pass through unchanged, which holds because the footer is always last.
            // Each setAdapter call registers a new observer, so setting the same adapter twice
            // forwards each change twice.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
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
                    // RecyclerView has only a single-item move notice, so moves of several items
                    // fall back to a full refresh.
                    if (itemCount == 1) {
                        mAutoLoadAdapter.notifyItemMoved(fromPosition, toPosition);
                    } else {
                        mAutoLoadAdapter.notifyDataSetChanged();
                    }
                }

            });
        }
        // swapAdapter with true removes and recycles the views of the old adapter.
        super.swapAdapter(adapter == null ? null : mAutoLoadAdapter, true);
    }

    private void init() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mListener == null || !mIsFooterEnable) {
                    return;
                }

                // Only upward scrolls are ignored; dy of zero, as in a layout pass, can still
                // trigger loading.
                if (dy < 0) {
                    return;
                }

                int lastPosition = getLastVisiblePosition();
                // Example: 20 inner items and a footer give a count of 21; last visible position
                // 20 gives 20 + 1 == 21, so loading starts and 20 is stored.
                if (lastPosition + 1 == mAutoLoadAdapter.getItemCount()) {
                    mLoadMorePosition = lastPosition;
                    // Cleared before the callback so further scroll events cannot start a second
                    // load while this one runs.
                    mIsFooterEnable = false;
                    mListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    private int getLastVisiblePosition() {
        // Any other layout manager throws ClassCastException, and none set gives a
        // NullPointerException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findLastVisibleItemPosition();
    }

    public void setAutoLoadMoreEnable(boolean isEnable) {
        mIsFooterEnable = isEnable;
    }

    public void notifyMoreFinish(boolean hasMore) {
        setAutoLoadMoreEnable(hasMore);
        // getAdapter returns the inner adapter, and the observer forwards this removal to the
        // wrapper at the stored footer position.
        getAdapter().notifyItemRemoved(mLoadMorePosition);
        invalidate();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public class AutoLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Adapter mInternalAdapter;

        public AutoLoadAdapter(Adapter adapter) {
            mInternalAdapter = adapter;
        }

        public Adapter getInternalAdapter() {
            return mInternalAdapter;
        }

        @Override
        public int getItemViewType(int position) {
            // Same condition as getItemCount, so the footer type is only reported for the extra
            // row that count added.
            if (getItemCount() - 1 == position && mIsFooterEnable && getInternalAdapter().getItemCount() >= QueryParams
                    .COUNT_PER_PAGE) {
                return TYPE_FOOTER;
            } else {
                return TYPE_LIST;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_view_item_load_more, parent, false));
            }
            return mInternalAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                // The footer has no data to bind.
                return;
            }
            // Below the footer, wrapper positions equal inner positions, so they are passed
            // straight through.
            mInternalAdapter.onBindViewHolder(holder, position);
        }

        // 开启加载更多且数据满一页时多出一个底部加载项
        @Override
        public int getItemCount() {
            int count = mInternalAdapter.getItemCount();
            // Example: with load-more on and COUNT_PER_PAGE at most 20, 20 inner items give 21;
            // with it off, or with fewer items than a page, the count is just the inner count.
            return mIsFooterEnable && count >= QueryParams.COUNT_PER_PAGE ? count + 1 : count;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
