/*
 * Feeds quick reply search results to a ListView, showing each title with the current query
 * highlighted. The activity supplies rows through refresh and the query through setSearchText.
 * Rows reuse recycled views through a holder stored as the view's tag.
 */
package com.drarorel.dossier.followup.quickreplysearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.QuickReplyItem;
import com.drarorel.dossier.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;

public class QuickReplySearchAdapter extends BaseAdapter {
    private Context context;
    private List<QuickReplyItem> searchItems = Lists.newArrayList();
    private LayoutInflater mInflater;
    private String searchText;

    public QuickReplySearchAdapter(Context context, String searchText) {
        this.context = context;
        this.searchText = searchText;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Takes effect on the next getView; it does not redraw rows by itself.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to it by the caller change
     * what the adapter reports.
     */
    public void refresh(List<QuickReplyItem> quickReplyItems) {
        this.searchItems = quickReplyItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID names a different item after a refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_quick_reply_list_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            // A recycled view already carries its holder as tag from the branch above.
            vh = (ViewHolder) convertView.getTag();
        }

        QuickReplyItem quickReplyItem = searchItems.get(position);
        String title = quickReplyItem.getTitle();
        // Only non-empty titles go through highlightOne; a null or empty title is set as it is.
        if (!TextUtils.isEmpty(title)) {
            vh.tv_search_quick_reply.setText(StringUtils.highlightOne(title, searchText));
        } else {
            vh.tv_search_quick_reply.setText(title);
        }
        return convertView;
        
    }

    class ViewHolder {
        @BindView(R.id.tv_search_quick_reply)
        TextView tv_search_quick_reply;

        /**
         * Binding fills tv_search_quick_reply from the inflated row.
         */
        private ViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
}
