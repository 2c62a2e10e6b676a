/* STAND-IN for the dragsortlist library (com.jasonhzx.dragsortlist, not served by a registry): only the members this app calls, written from its callers: a RecyclerView list whose rows can be dragged by their sort handle and deleted (pre-delete, then delete) in edit mode. */
package com.jasonhzx.dragsortlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list of a DragSortListAdapter's rows, reordered by dragging their sort handles. */
public class DragSortListLayout extends FrameLayout {

    private final RecyclerView recyclerView;

    public DragSortListLayout(Context context) {
        this(context, null);
    }

    public DragSortListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(final DragSortListAdapter<?> adapter) {
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from,
                                  @NonNull RecyclerView.ViewHolder to) {
                adapter.move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder instanceof DragSortItemViewHolder) {
                    ((DragSortItemViewHolder) holder).onItemSelected();
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                if (holder instanceof DragSortItemViewHolder) {
                    ((DragSortItemViewHolder) holder).onItemClear();
                }
            }
        });
        adapter.touchHelper = helper;
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }
}
