/*
 * Builds a title bar from an inflated layout with a title, a left back area and several right-side
 * controls, and forwards their clicks to one TopBarClickListener. Each constructor inflates and
 * looks up the child views first, then wires their click handlers, because the handlers need those
 * views. Callers then switch controls on or off and set texts and icons. They may also turn on an
 * embedded SearchView, which hides the title while it is expanded.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 标题栏
 */
public class TopBarView extends RelativeLayout {
    /**
     * Shown in the middle; hidden while the search view is expanded and shown again when it
     * closes.
     */
    private TextView titleTextView;//标题栏 按钮
    private LinearLayout leftLayout;//左面按钮
    private ImageView rightPointImageView;//右边按钮上有小点
    private TextView rightTextView;//右边按钮
    private TextView rightSubmitView;//右边按钮
    private ImageView leftImageView;
    private ImageView rightImageView;
    /**
     * Single receiver for left and right clicks; until setOnTopBarClickListener is called it is
     * null, and clicks are then only tracked.
     */
    private TopBarClickListener listener;
    private SearchView searchView;

    public TopBarView(Context context) {
        super(context);
        initView();
        initListener();
    }


    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        initListener();
    }

    public void initView() {
        // Inflated without a parent and then added as the only child of this bar, so the inflater
        // does not apply the layout params of the XML root.
        RelativeLayout layout = (RelativeLayout) View.inflate(getContext(), R.layout.back_title_layout, null);
        addView(layout);
        titleTextView = (TextView) layout.findViewById(R.id.back_title_title);
        leftLayout = (LinearLayout) layout.findViewById(R.id.back_title_back);
        leftTextView = (TextView) layout.findViewById(R.id.back_title_left_text);
        leftImageView = (ImageView) layout.findViewById(R.id.back_title_left_img);
        rightTextView = (TextView) layout.findViewById(R.id.back_title_right_text);
        rightImageView = (ImageView) layout.findViewById(R.id.back_title_right_img);
        rightSubmitView = (TextView) layout.findViewById(R.id.back_title_right_submit_text);
        rightPointImageView = (ImageView) layout.findViewById(R.id.back_title_right_point);
        searchView = (SearchView) layout.findViewById(R.id.searchView);
    }

    public void initListener() {
        // Each handler calls the listener only while its own view is visible, and it reports every
        // click to the auto-track helper whether or not a listener is set.
        leftLayout.setOnClickListener(v -> {
            if (listener != null && leftLayout.getVisibility() == View.VISIBLE)
                listener.leftClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rightTextView.setOnClickListener(v -> {
            if (listener != null && rightTextView.getVisibility() == View.VISIBLE)
                listener.rightClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The submit text and the right image also call rightClick, so the listener cannot tell
        // the three right-side controls apart.
        rightSubmitView.setOnClickListener(v -> {
            if (listener != null && rightSubmitView.getVisibility() == View.VISIBLE)
                listener.rightClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rightImageView.setOnClickListener(v -> {
            if (listener != null && rightImageView.getVisibility() == View.VISIBLE)
                listener.rightClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Expanding the search view hides the title to give it room.
        searchView.setOnSearchClickListener(v -> {
            titleTextView.setVisibility(GONE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        searchView.setOnCloseListener(() -> {
            titleTextView.setVisibility(View.VISIBLE);
            // Returning false keeps the SearchView's default close behaviour of collapsing back to
            // its icon.
            return false;
        });
    }

    /**
     * Query text events go straight to the SearchView and never pass through TopBarClickListener.
     */
    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Declared here but assigned in initView with the other child views, before any setter can use
     * it.
     */
    private TextView leftTextView;

    /**
     * True only makes the left text visible and leaves the icon as it is; false hides the icon and
     * gives the text a left padding computed by Util.dip2px from 10 and the given context.
     */
    public void setLeftIConInvisible(boolean enable, Context mContext) {
        if (enable)
            leftTextView.setVisibility(View.VISIBLE);
        else {
            leftImageView.setVisibility(View.GONE);
            leftTextView.setPadding(Util.dip2px(mContext, 10), 0, 0, 0);
        }
    }

    /**
     * The icon and the left text are kept exclusive here: the icon is shown and the text is
     * hidden.
     */
    public void setLeftIcon(int id) {
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(id);
        leftTextView.setVisibility(View.GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden control gives up its space in the layout; the
     * other visibility setters do the same.
     */
    public void setLeftVisible(boolean b) {
        if (b) {
            leftLayout.setVisibility(VISIBLE);
        } else {
            leftLayout.setVisibility(GONE);
        }
    }

    public void setRightImageViewVisible(boolean b) {
        if (b) {
            rightImageView.setVisibility(VISIBLE);
        } else {
            rightImageView.setVisibility(GONE);
        }
    }

    public void setRightVisible(boolean b) {
        if (b) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    /**
     * Only changes clickability; the view's visibility and its click handler stay as they are.
     */
    public void setRightImageViewClickable(boolean b) {
        this.rightImageView.setClickable(b);
    }

    public void setRightPointImageViewVisible(boolean b) {
        if (b) {
            rightPointImageView.setVisibility(VISIBLE);
        } else {
            rightPointImageView.setVisibility(GONE);
        }
    }

    /**
     * Both plain right-side controls are hidden so that the search view has the right side to
     * itself.
     */
    public void setSearchVisible() {
        setRightVisible(false);
        rightImageView.setVisibility(GONE);
        searchView.setVisibility(VISIBLE);
        setSearchStyle();
    }

    private void setSearchStyle() {
        // The framework's search button and text field are found by name through getIdentifier; if
        // a lookup finds no view, that part of the styling is skipped.
        int searchMagIconImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView magImage = (ImageView) searchView.findViewById(searchMagIconImgId);
        if (magImage != null) {
            magImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
            magImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchEditText = (EditText) searchView.findViewById(searchSrcTextId);
        if (searchEditText != null) {
            searchEditText.setTextColor(getResources().getColor(R.color.gray));
            searchEditText.setHint("搜索");
        }
    }

    /**
     * Setting a background also forces the right image visible, unlike setRightImageViewVisible.
     */
    public void setRightImageBackground(int id) {
        rightImageView.setBackgroundResource(id);
        rightImageView.setVisibility(View.VISIBLE);
    }

    public void setLeftText(String txt) {
        leftTextView.setText(txt);
        leftTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setLeftText, this leaves the right text's visibility unchanged, so
     * setRightVisible(true) is needed to show it.
     */
    public void setRightText(String txt) {
        rightTextView.setText(txt);
    }

    /**
     * 设置提交按钮可见并设置文本
     */
    public void setRightSubmitText(String text) {
        rightSubmitView.setVisibility(View.VISIBLE);
        rightSubmitView.setText(text);

    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * Returns the title view itself, while setTitle only changes its text.
     */
    public TextView getTitle() {
        return titleTextView;
    }

    public void setTitle(String title) {
        this.titleTextView.setText(title);
    }

    /**
     * 点击不同按钮的接口
     */
    public interface TopBarClickListener {
        /**
         * Called only from the left area's click handler.
         */
        void leftClick();

        void rightClick();
    }

}
