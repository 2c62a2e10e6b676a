/*
 * Base adapter for lists with sticky section headers. Subclasses mark header rows with
 * isPinnedPosition, and LoadMoreItemDecoration uses that flag and the pinned bind hook to draw the
 * floating copy.
 */
package com.obleren.xDesign.customview.loadMoreRecycleView;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 该类表示header的适配器
 *
 * @param <VH>
 */
public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public RecyclerView.ViewHolder onCreatePinnedViewHolder(@NonNull ViewGroup parent,int viewType){
        return onCreateViewHolder(parent,viewType);
    }

    /**
     * The decoration calls this for each visible child and for every position it walks back over,
     * on every frame.
     */
    public abstract boolean isPinnedPosition(int position);

    public void onBindPinnedViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position);
    }

}
