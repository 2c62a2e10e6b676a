/*
 * Wraps a vertical RecyclerView of strings, fed by EditNoteTypeListAdapter, inside a
 * RelativeLayout and caps its height at half the screen. The screen height is read once during
 * construction. Every measure pass replaces the incoming height spec with an AT_MOST limit derived
 * from that height, so long lists scroll inside the cap instead of growing. Callers supply the
 * strings through setDataSource and receive taps through setItemClickListener, and both are passed
 * straight to the adapter.
 */
package com.welveza.medchart.patientnote.dropdownlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.views.DividerItemDecoration;

import java.util.List;

public class EditNoteTypeListView extends RelativeLayout {

    private final Context context;
    private EditNoteTypeListAdapter adapter;
    /**
     * Display height in pixels, captured in initView and read by onMeasure to compute the cap.
     */
    private int screenHeight;

    public EditNoteTypeListView(Context context) {
        this(context, null);
    }

    public EditNoteTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();

        // Created on the constructor path, so setDataSource and setItemClickListener can call the
        // adapter without a null check.
        adapter = new EditNoteTypeListAdapter(context);
        RecyclerView recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                1,
                Color.parseColor("#EFEFEF")));
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(recyclerView, params);
    }

    public void setDataSource(List<String> list) {
        adapter.refreshData(list);
    }

    public void setItemClickListener(EditNoteTypeListAdapter.OnItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a 1920-pixel-high display the view may be at most 960 pixels tall; the parent's own
        // height spec is discarded, so the cap holds whatever mode the parent asked for.
        int maxViewHeight = screenHeight / 2;
        heightMeasureSpec =
                MeasureSpec.makeMeasureSpec(maxViewHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
