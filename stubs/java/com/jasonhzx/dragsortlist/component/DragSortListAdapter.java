/* STAND-IN for the dragsortlist library (com.jasonhzx.dragsortlist, not served by a registry): only the members this app calls, written from its callers: a RecyclerView list whose rows can be dragged by their sort handle and deleted (pre-delete, then delete) in edit mode. */
package com.jasonhzx.dragsortlist.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Rows of a list. Outside edit mode a tap on a row is onItemClick. In edit mode each row shows
 * its pre-delete button and sort handle: pre-delete reveals the delete button, delete removes
 * the row, then calls onItemRemove, a tap on the content is onItemClickEdit, and dragging a row
 * by its handle moves it (swapped is called for each step, and the adapter reports isHasSorted
 * from then on).
 */
public abstract class DragSortListAdapter<T> extends RecyclerView.Adapter<DragSortItemViewHolder> {

    protected final Context mContext;
    protected final List<T> mList;
    private boolean edit;
    private boolean hasSorted;
    private int revealedPosition = RecyclerView.NO_POSITION;
    androidx.recyclerview.widget.ItemTouchHelper touchHelper;

    public DragSortListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    public abstract DragSortItemViewHolder onCreateDragSortItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDragSortItemViewHolder(DragSortItemViewHolder holder, int position);

    public abstract void onItemRemove(T item);

    public abstract void swapped(int position1, int position2);

    public abstract void onItemClick(T item);

    public abstract void onItemClickEdit(T item);

    public void setEdit(boolean edit) {
        this.edit = edit;
        revealedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public boolean isHasSorted() {
        return hasSorted;
    }

    /** Moves the row at from to to, one swap at a time. */
    void move(int from, int to) {
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            swapped(i, i + step);
            Collections.swap(mList, i, i + step);
        }
        hasSorted = true;
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public DragSortItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateDragSortItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final DragSortItemViewHolder holder, int position) {
        onBindDragSortItemViewHolder(holder, position);
        boolean revealed = edit && position == revealedPosition;
        setVisible(holder.vPreDelete, edit && !revealed);
        setVisible(holder.vDelete, revealed);
        setVisible(holder.vSort, edit);
        if (holder.vPreDelete != null) {
            holder.vPreDelete.setOnClickListener(v -> {
                int old = revealedPosition;
                revealedPosition = holder.getAdapterPosition();
                if (old != RecyclerView.NO_POSITION) {
                    notifyItemChanged(old);
                }
                notifyItemChanged(revealedPosition);
            });
        }
        if (holder.vDelete != null) {
            holder.vDelete.setOnClickListener(v -> {
                revealedPosition = RecyclerView.NO_POSITION;
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    T item = mList.remove(at);
                    notifyItemRemoved(at);
                    onItemRemove(item);
                }
            });
        }
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (edit) {
                onItemClickEdit(mList.get(at));
            } else {
                onItemClick(mList.get(at));
            }
        });
        if (holder.vSort != null) {
            holder.vSort.setOnTouchListener((v, event) -> {
                if (edit && touchHelper != null && event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
