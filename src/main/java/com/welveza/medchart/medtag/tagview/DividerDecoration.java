package com.welveza.medchart.medtag.tagview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarorel.dossier.views.DividerItemDecoration;

/**
 * 竖直列表的分割线：每个条目下方一条浅灰色细线
 */
public class DividerDecoration extends DividerItemDecoration {

    public DividerDecoration(Context context) {
        super(context, LinearLayoutManager.VERTICAL);
    }
}
