/*
 * Renders a NoMoreFooter in a MultiType RecyclerView list. The holder inflates item_nomore_foot
 * without attaching it to the parent and finds its text_loading view once. Each bind writes the
 * footer's hint text, or its default, into that view.
 */
package com.obleren.userinfoconfig.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.userinfoconfig.R;

import me.drakeet.multitype.ItemViewBinder;

public class NoMoreFooterViewBinder extends ItemViewBinder<NoMoreFooter, NoMoreFooterViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_nomore_foot, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NoMoreFooter item) {
        holder.setData(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textLoading;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            textLoading = itemView.findViewById(R.id.text_loading);
        }

        /**
         * Called on every bind, so a recycled holder always shows the text of the footer it is
         * currently bound to.
         */
        void setData(NoMoreFooter item) {
            textLoading.setText(item.getHintText());
        }
    }
}
