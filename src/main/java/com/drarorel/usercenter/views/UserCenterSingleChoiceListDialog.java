/*
 * A dialog that shows either a loading indicator or a single-choice list of BaseListModel items,
 * and reports each tap. At construction it inflates the layout, sizes the window to the progress
 * bar's measured height and sets up the list click handler. showData(null) keeps the loading
 * state. A non-null list installs a SingleChoiceListAdapter, swaps the progress bar for the list,
 * and resizes the window to the list height plus BACKGROUND_SHADOW_PX, capped at 60% of the screen
 * height. Each tap marks the item in the adapter and passes the adapter's selected item to the
 * listener set with setSelectChangedListener.
 */
package com.drarorel.usercenter.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.adpters.SingleChoiceListAdapter;
import com.drarorel.usercenter.models.BaseListModel;
import com.obleren.base.utils.ScreenUtil;

import java.util.List;

public class UserCenterSingleChoiceListDialog extends Dialog
{
    private Context context;

    /**
     * Extra pixels added to the list's measured height when the window height is computed in
     * showData.
     */
    private static final int BACKGROUND_SHADOW_PX = 100;

    private ListView listView;
    private SingleChoiceListAdapter adapter;

    private RelativeLayout progressBar;

    /**
     * Uses the user_center_dialog_listview style as the theme.
     */
    public UserCenterSingleChoiceListDialog(Context context)
    {
        this(context, R.style.user_center_dialog_listview);
    }

    public UserCenterSingleChoiceListDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
        init();
    }

    public UserCenterSingleChoiceListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.context = context;
        init();
    }

    private void init()
    {
        initView();
    }

    private void initView()
    {
        setContentView(R.layout.user_center_single_choice_list_view);

        progressBar = findViewById(R.id.user_center_single_choice_progressbar);
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold. With AT_MOST it lets the view
        // report its natural height, while the width is measured exactly at the display width to
        // match the MATCH_PARENT window.
        int measureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        progressBar.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), measureSpec);
        // Before any data arrives, the window is only as tall as the loading indicator.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, progressBar.getMeasuredHeight());

        listView = findViewById(R.id.user_center_single_choice_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps before showData has supplied a list do nothing, because the adapter is
                // still null.
                if (null != adapter)
                {
                    adapter.setChecked(position);
                    if (listener != null)
                    {
                        // The listener gets the adapter's selected item after setChecked rather
                        // than the raw position, and is skipped when none has been set.
                        listener.onSelectedChanged(getSelectedItemName());
                    }
                }
            }
        });
    }

    public void showData(List<BaseListModel> data)
    {
        if (data == null)
        {
            showLoading();
        }
        else
        {
            adapter = new SingleChoiceListAdapter(data);
            listView.setAdapter(adapter);

            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            int measureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            listView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), measureSpec);
            ScreenUtil.px2Dip(context, BACKGROUND_SHADOW_PX);
            // For example, with a 2000 px screen and a list measuring 500 px, the height is
            // min(1200, 600) = 600; a list measuring 1500 px is capped at 1200.
            int actualHeight = Math.min((int)(ScreenUtil.getScreenHeight(context) * 0.6), listView.getMeasuredHeight() + BACKGROUND_SHADOW_PX);
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, actualHeight);
        }
    }

    public void showLoading()
    {
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null until showData has been given a non-null list.
     */
    public BaseListModel getSelectedItemName()
    {
        if (adapter != null)
        {
           return adapter.getSelectedItem();
        }
        return null;
    }

    public void setSelectChangedListener(OnSelectedChangedListener listener)
    {
        this.listener = listener;
    }

    public interface OnSelectedChangedListener
    {
        void onSelectedChanged(BaseListModel selectedItem);
    }

    /**
     * Set through setSelectChangedListener; it is null until then, which the item click handler
     * checks.
     */
    private OnSelectedChangedListener listener;
}
