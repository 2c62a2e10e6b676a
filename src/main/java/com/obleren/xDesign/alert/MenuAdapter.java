package com.obleren.xDesign.alert;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The rows of an XAlert in menu mode. A tap reports the row's index to the callback and closes
 * the alert.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private final ArrayList<CharSequence> items;
    private final InternalListCallback callback;
    private final XAlert xAlert;

    public MenuAdapter(ArrayList<CharSequence> items, InternalListCallback callback, XAlert xAlert) {
        this.items = items;
        this.callback = callback;
        this.xAlert = xAlert;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        float density = parent.getResources().getDisplayMetrics().density;
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new MenuViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        holder.textView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (callback != null) {
                callback.onItemSelected(index);
            }
            xAlert.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        MenuViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
