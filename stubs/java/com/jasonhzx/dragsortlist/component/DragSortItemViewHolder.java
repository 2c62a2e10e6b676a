/* STAND-IN for the dragsortlist library (com.jasonhzx.dragsortlist, not served by a registry): only the members this app calls, written from its callers: a RecyclerView list whose rows can be dragged by their sort handle and deleted (pre-delete, then delete) in edit mode. */
package com.jasonhzx.dragsortlist.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One row; the subclass names its parts, found once when the holder is made. */
public abstract class DragSortItemViewHolder extends RecyclerView.ViewHolder {
    public final DragSortItemLayout vItemLayout;
    public final View vContent;
    public final View vPreDelete;
    public final View vDelete;
    public final View vSort;

    public DragSortItemViewHolder(View itemView) {
        super(itemView);
        vItemLayout = setItemLayout(itemView);
        vContent = setContent(itemView);
        vPreDelete = setPreDelete(itemView);
        vDelete = setDelete(itemView);
        vSort = setSort(itemView);
    }

    public abstract DragSortItemLayout setItemLayout(View view);

    public abstract View setContent(View view);

    public abstract View setPreDelete(View view);

    public abstract View setDelete(View view);

    public abstract View setSort(View view);

    /** The row is being dragged. */
    public abstract void onItemSelected();

    /** The drag of the row ended. */
    public abstract void onItemClear();
}
