package com.obleren.xDesign.alert;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Rows of an XAlert menu; a tap reports the row's index and closes the alert.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemHolder> {

    private final ArrayList<CharSequence> items;
    private final InternalListCallback callback;
    private final XAlert alert;

    public MenuAdapter(ArrayList<CharSequence> items, InternalListCallback callback, XAlert alert) {
        this.items = items;
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.text.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            alert.dismiss();
            if (callback != null) {
                callback.onItemSelected(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
