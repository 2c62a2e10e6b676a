/*
 * Looks up the five views the search screen needs and assigns them to the activity's fields, then
 * clears those fields again on unbind.
 */
package com.drarorel.dossier.followup.quickreplysearch;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class QuickReplySearchActivity_ViewBinding implements Unbinder {
    private QuickReplySearchActivity target;

    /**
     * Uses the window's decor view as the root, so the content view must be set before this runs.
     */
    public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QuickReplySearchActivity_ViewBinding(QuickReplySearchActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the ID is absent from the layout or the view
        // has a different type.
        target.searchCancel = Utils.findRequiredViewAsType(source, R.id.search_top_bar_cancel, "field 'searchCancel'", TextView.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_top_bar_editText, "field 'searchEditText'", EditText.class);
        target.deleteSearchContent = Utils.findRequiredViewAsType(source, R.id.search_top_bar_clear_content, "field 'deleteSearchContent'", ImageView.class);
        target.quickReplyListView = Utils.findRequiredViewAsType(source, R.id.search_quick_reply_list, "field 'quickReplyListView'", ListView.class);
        target.searchQuickReplyDefault = Utils.findRequiredViewAsType(source, R.id.followup_search_quick_reply_default, "field 'searchQuickReplyDefault'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        QuickReplySearchActivity target = this.target;
        // A second unbind throws, because the first call nulls target below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchCancel = null;
        target.searchEditText = null;
        target.deleteSearchContent = null;
        target.quickReplyListView = null;
        target.searchQuickReplyDefault = null;
    }
}
