/*
 * A label with an underline: each constructor inflates user_center_find_pwd_indicator into this
 * LinearLayout and keeps its text view and line view. Callers then set the text and show or hide
 * the line to mark the selected entry.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.utils.StringUtil;

public class FindPasswordIndicatorView extends LinearLayout
{
    private TextView content;

    private View lineView;

    public FindPasswordIndicatorView(Context context)
    {
        super(context);
        initView(context);
    }

    public FindPasswordIndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public FindPasswordIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        View customView = LayoutInflater.from(context).inflate(R.layout.user_center_find_pwd_indicator, this);
        content = customView.findViewById(R.id.tv_tab_txt);
        lineView = customView.findViewById(R.id.user_center_find_pwd_line_view);
    }

    /**
     * Blank strings are ignored, so the previous text stays in place.
     */
    public void setContent(String contentString)
    {
        if (StringUtil.isNotBlank(contentString))
        {
            content.setText(contentString);
        }
    }

    /**
     * The unselected state uses GONE rather than INVISIBLE, so the line also gives up its layout
     * space.
     */
    public void setLineViewVisibility(boolean isSelected)
    {
        lineView.setVisibility(isSelected ? VISIBLE : GONE);
    }
}
