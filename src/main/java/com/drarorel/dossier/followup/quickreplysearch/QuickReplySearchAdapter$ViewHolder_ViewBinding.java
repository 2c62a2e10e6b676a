/*
 * Binds the single title TextView of a quick reply row to its view holder and releases it on
 * unbind; a missing or mistyped view makes the constructor throw.
 */
package com.drarorel.dossier.followup.quickreplysearch;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class QuickReplySearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    private QuickReplySearchAdapter.ViewHolder target;

    public QuickReplySearchAdapter$ViewHolder_ViewBinding(QuickReplySearchAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tv_search_quick_reply = Utils.findRequiredViewAsType(source, R.id.tv_search_quick_reply, "field 'tv_search_quick_reply'", TextView.class);
    }

    @Override
    public void unbind() {
        QuickReplySearchAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes a repeated call hit the check above.
        this.target = null;

        target.tv_search_quick_reply = null;
    }
}
