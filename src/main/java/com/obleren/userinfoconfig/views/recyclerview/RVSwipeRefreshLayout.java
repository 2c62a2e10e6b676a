package com.obleren.userinfoconfig.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh wrapper that RefreshRecyclerView puts around itself (or finds as its parent).
 */
public class RVSwipeRefreshLayout extends SwipeRefreshLayout {

    public RVSwipeRefreshLayout(Context context) {
        super(context);
    }

    public RVSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
