/* STAND-IN for the dragsortlist library (com.jasonhzx.dragsortlist, not served by a registry): only the members this app calls, written from its callers: a RecyclerView list whose rows can be dragged by their sort handle and deleted (pre-delete, then delete) in edit mode. */
package com.jasonhzx.dragsortlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The container of one row (its content, sort handle and delete buttons). */
public class DragSortItemLayout extends FrameLayout {
    public DragSortItemLayout(Context context) {
        super(context);
    }

    public DragSortItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
