/*
 * Renders a Footer item in a MultiType RecyclerView list. onCreateViewHolder inflates
 * item_feed_foot without attaching it to the parent. Each bind then writes the footer's loading
 * text, or its default, into the text_loading view.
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

public class FooterAnimationViewBinder extends ItemViewBinder<Footer, FooterAnimationViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_feed_foot, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Footer item) {
        holder.setData(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textLoading;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The TextView is looked up once per holder and reused on every later bind of a
            // recycled holder.
            textLoading = itemView.findViewById(R.id.text_loading);
        }

        void setData(Footer item) {
            textLoading.setText(item.getLoadingText());
        }
    }
}
