/*
 * Draws a sticky section header over a RecyclerView whose adapter is a PinnedHeaderAdapter, and
 * turns taps on that drawn header into listener callbacks. On each draw pass it searches back from
 * the first visible child for the nearest pinned position, builds and binds a fresh holder for it,
 * lays it out by hand, and paints it at the top. When the next pinned row reaches it, the header
 * is pushed up. The position and height recorded while drawing feed onEventDown and onEventUp,
 * which LoadMoreRecyclerView calls from its touch interception, so hit tests follow the last drawn
 * frame.
 */
package com.obleren.xDesign.customview.loadMoreRecycleView;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class LoadMoreItemDecoration extends RecyclerView.ItemDecoration {
    private RecyclerView mRecyclerView;
    /**
     * Adapter position of the header found in the last draw pass, or -1 when none was found; both
     * touch handlers ignore taps while it is -1.
     */
    private int pinnedPosition = -1;
    /**
     * Height in pixels of the last drawn header; a touch counts as on the header when its y lies
     * strictly between 0 and this value.
     */
    private int pinnedViewHeight = 0;
    private ItemDecorationClickListener onItemDecotationClickListener;

    public LoadMoreItemDecoration(ItemDecorationClickListener onClickListener) {
        this.onItemDecotationClickListener = onClickListener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(c, recyclerView, state);
        mRecyclerView = recyclerView;
        if (recyclerView.getAdapter() instanceof PinnedHeaderAdapter) {
            // 绘制header
            if (recyclerView.getChildCount() > 0) {
                PinnedHeaderAdapter adapter = ((PinnedHeaderAdapter) recyclerView.getAdapter());
                // If the first child has no adapter position (-1), the search loop never runs and
                // no header is drawn.
                int position = getPinnedHeaderViewPosition(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)), adapter);
                pinnedPosition = position;
                if (position != -1) {
                    int layoutResId = adapter.getItemViewType(position);
                    // A new holder is created and bound on every draw pass and never attached to
                    // the RecyclerView, so it has to be measured and laid out here before it can
                    // draw.
                    RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView, layoutResId);
                    adapter.onBindViewHolder(holder, position);
                    View headerView = holder.itemView;

                    // By default this binds a second time; subclasses can override it to restyle
                    // only the floating copy.
                    adapter.onBindPinnedViewHolder(holder, position);
                    ensurePinnedHeaderViewLayout(headerView, recyclerView);
                    // 处理顶部吸附头部的效果
                    int offsetTop = 0;
                    // The header slides up when a pinned row's top lies strictly between 0 and the
                    // header height, e.g. header 48px, pinned row top 20 gives offsetTop -28. If
                    // several rows match, the last one wins.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        // 判断包含PinnedHeader，移动Canvas的y坐标
                        if (adapter.isPinnedPosition(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)))){
                            int top = recyclerView.getChildAt(i).getTop();
                            int headHeight = headerView.getHeight();
                            if (top < headHeight && top > 0) {
                                offsetTop = top - headHeight;
                            }
                        }
                    }
                    int saveCount = c.save();
                    c.translate(0, offsetTop);
                    c.clipRect(0, 0, recyclerView.getWidth(), headerView.getMeasuredHeight());
                    headerView.draw(c);
                    c.restoreToCount(saveCount);
                    pinnedViewHeight = headerView.getHeight();
                }
            }
        }
    }

    /**
     * Walks down from itemPosition to the nearest pinned position: first visible 7 with pinned 3
     * checks 7, 6, 5, 4, 3 and returns 3. Returns -1 if none is found or itemPosition is negative.
     */
    private int getPinnedHeaderViewPosition(int itemPosition, PinnedHeaderAdapter adapter) {
        while (itemPosition >= 0) {
            if (adapter.isPinnedPosition(itemPosition)) {
                return itemPosition;
            }
            itemPosition--;
        }
        return -1;
    }

    /**
     * Runs only while a layout is requested, which is true of a freshly inflated view. The width
     * is the RecyclerView's measured width minus the horizontal margins, EXACTLY. The height is
     * exact for a positive layout height and unmeasured-limit otherwise. The cast needs
     * RecyclerView.LayoutParams, and null params throw.
     */
    private void ensurePinnedHeaderViewLayout(View headerView, RecyclerView recyclerView) {
        if (headerView.isLayoutRequested()) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) headerView.getLayoutParams();
            Objects.requireNonNull(params,"PinnedHeaderItemDecoration");
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth() - params.leftMargin - params.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;
            if (params.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            headerView.measure(widthSpec, heightSpec);
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
    }

    /**
     * True while the last down landed in the header band; onEventUp does nothing otherwise.
     */
    private boolean mDownInHeader;

    /**
     * Fires the listener and returns true when the down lands in the header band and a header was
     * drawn; a null event only clears the down flag.
     */
    public boolean onEventDown(MotionEvent event) {
        if (event == null) {
            mDownInHeader = false;
            return false;
        }
        mDownInHeader = event.getY() > 0 && event.getY() < pinnedViewHeight;
        if (mDownInHeader && pinnedPosition != -1) {
            onItemDecotationClickListener.onItemDecorationClickListener();
            return true;
        }
        return false;
    }

    /**
     * Fires the listener again when both the down and this release fall in the band. It does not
     * clear the down flag.
     */
    public boolean onEventUp(MotionEvent event) {
        if (mDownInHeader) {
            boolean hit = event.getY() > 0 && event.getY() < pinnedViewHeight;
            if (hit && pinnedPosition != -1) {
                onItemDecotationClickListener.onItemDecorationClickListener();
                return true;
            }
        }
        return false;
    }

    /**
     * ItemDecoration的点击事件
     *
     */
    public interface ItemDecorationClickListener {
        void onItemDecorationClickListener();
    }

}
