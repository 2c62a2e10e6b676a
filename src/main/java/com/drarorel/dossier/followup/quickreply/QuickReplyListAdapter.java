/*
 * Adapts quick-reply items to a drag-sortable, swipe-deletable list. ViewHolder tells the base
 * class which views in item_list serve as content, pre-delete, delete and sort handles, and
 * binding shows each item's title, or its content when the title is empty. Order numbers are kept
 * in step with the list: binding stamps each item with its row position, and a swap exchanges the
 * two items' numbers. Remove, click and edit callbacks from the base class are passed on to one
 * OnEditItemListener, and they are dropped while none is set.
 */
package com.drarorel.dossier.followup.quickreply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.jasonhzx.dragsortlist.component.DragSortItemLayout;
import com.jasonhzx.dragsortlist.component.DragSortItemViewHolder;
import com.jasonhzx.dragsortlist.component.DragSortListAdapter;
import com.obleren.base.utils.StringUtil;

import java.util.List;

public class QuickReplyListAdapter extends DragSortListAdapter<QuickReplyItem> {

    /**
     * Single receiver for the three forwarded callbacks. It stays null until setOnEditItemListener
     * is called, and until then those callbacks return without doing anything.
     */
    private OnEditItemListener itemListener;

    QuickReplyListAdapter(Context context, List<QuickReplyItem> items) {
        super(context, items);
    }

    @Override
    public DragSortItemViewHolder onCreateDragSortItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindDragSortItemViewHolder(DragSortItemViewHolder holder, final int position) {
        TextView textView = (TextView) holder.vContent;
        QuickReplyItem item = mList.get(position);
        // Every bind overwrites the stored order number with the current row, so the item shown at
        // row 2 gets order 2 whatever it held before. The visible order therefore wins over any
        // number loaded from the server or cache.
        item.setOrderNum(position);
        textView.setText(getName(item));
    }

    @Override
    public void onItemRemove(QuickReplyItem quickReplyItem) {
        if (itemListener == null) {
            return;
        }
        itemListener.onItemRemove(quickReplyItem);
    }

    @Override
    public void swapped(int position1, int position2) {
        QuickReplyItem quickReplyItem1 = mList.get(position1);
        QuickReplyItem quickReplyItem2 = mList.get(position2);
        // Only the order numbers are exchanged here; moving the entries themselves is left to the
        // base class. For example, if the items at rows 1 and 3 hold orders 1 and 3, they hold 3
        // and 1 afterwards.
        int order1 = quickReplyItem1.getOrderNum();
        int order2 = quickReplyItem2.getOrderNum();
        quickReplyItem1.setOrderNum(order2);
        quickReplyItem2.setOrderNum(order1);
    }

    @Override
    public void onItemClick(QuickReplyItem quickReplyItem) {
        if (itemListener == null) {
            return;
        }
        itemListener.onItemClick(quickReplyItem);
    }

    @Override
    public void onItemClickEdit(QuickReplyItem quickReplyItem) {
        if (itemListener == null) {
            return;
        }
        itemListener.onItemClickEdit(quickReplyItem);
    }

    /**
     * Maps ids in item_list to the roles the drag-sort base class needs: whole row, text content,
     * delete-reveal, delete and sort handle.
     */
    private static class ViewHolder extends DragSortItemViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public DragSortItemLayout setItemLayout(View view) {
            return view.findViewById(R.id.item_layout);
        }

        @Override
        public View setContent(View view) {
            return view.findViewById(R.id.tv_name);
        }

        @Override
        public View setPreDelete(View view) {
            return view.findViewById(R.id.fl_pre_delete);
        }

        @Override
        public View setDelete(View view) {
            return view.findViewById(R.id.fl_delete);
        }

        @Override
        public View setSort(View view) {
            return view.findViewById(R.id.fl_sort);
        }

        /**
         * Shows the mask overlay while the row is picked up. onItemClear hides it with GONE, so it
         * takes no space once the drag ends.
         */
        @Override
        public void onItemSelected() {
            itemView.findViewById(R.id.mask).setVisibility(View.VISIBLE);
        }

        @Override
        public void onItemClear() {
            itemView.findViewById(R.id.mask).setVisibility(View.GONE);
        }
    }

    public interface OnEditItemListener {
        void onItemRemove(QuickReplyItem item);
        void onItemClick(QuickReplyItem item);
        void onItemClickEdit(QuickReplyItem item);
    }

    public void setOnEditItemListener(OnEditItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Falls back to the content when StringUtil.isNotEmpty rejects the title. For example, a title
     * of "" with content "On my way" displays "On my way".
     */
    private String getName(QuickReplyItem item) {
        String showTile = item.getTitle();
        if (StringUtil.isNotEmpty(showTile)) {
            return showTile;
        } else {
            return item.getContent();
        }
    }
}
