package com.drarorel.dossier.followup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;

import java.util.List;

/**
 * The grid of the chat's "more" menu: one icon and title per item; a tap or long press reports the
 * item's position to the listener.
 */
public class FollowupChatMoreAdapter extends RecyclerView.Adapter<FollowupChatMoreAdapter.MoreItemHolder> {

    private final Context context;
    private final List<FollowupChatMoreItem> items;
    private OnItemClickListener onItemClickListener;

    public FollowupChatMoreAdapter(Context context, List<FollowupChatMoreItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreItemHolder(LayoutInflater.from(context).inflate(R.layout.followup_chat_more_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MoreItemHolder holder, int position) {
        FollowupChatMoreItem item = items.get(position);
        holder.image.setImageResource(item.getItemImage());
        holder.title.setText(item.getItemTitle());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class MoreItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        MoreItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.followup_chat_more_item_image);
            title = (TextView) itemView.findViewById(R.id.followup_chat_more_item_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
