/*
 * A title bar that inflates user_center_title_layout as its child and exposes setters for the
 * title, the left back area and the right text. Every constructor runs initView and then
 * initListener. That order is required, since initListener attaches click handlers to views that
 * initView looks up. Clicks on the left layout and on the right text go to the TopBarClickListener
 * when one is set, and are always reported to the analytics helper.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

/**
 * 顶部的标题栏
 * <ul>
 * <li>支持左右点击操作</li>
 * <li>左侧支持图片与文字双设置</li>
 * </ul>
 */
public class TitleBar extends RelativeLayout {

    /**
     * Root of the inflated layout; every other view field is looked up inside it.
     */
    private RelativeLayout view;

    private TextView titleTextView;

    private LinearLayout leftLayout;
    private ImageView leftImageView;
    private TextView leftTextView;

    private TextView rightTextView;
    private ImageView rightImageView;
    private ImageView rightPointImageView;

    /**
     * May be null, in which case clicks are only tracked.
     */
    private TopBarClickListener listener;

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    public TitleBar(Context context) {
        super(context);
        initView();
        initListener();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
    }

    public void initView() {
        // Inflated without a parent, so the root's layout_* attributes are dropped and addView
        // gives it this RelativeLayout's default layout params.
        view = (RelativeLayout) View.inflate(getContext(), R.layout.user_center_title_layout, null);
        addView(view);

        titleTextView = (TextView) view.findViewById(R.id.back_title_title);

        leftLayout = (LinearLayout) view.findViewById(R.id.back_title_back);
        leftTextView = (TextView) view.findViewById(R.id.back_title_left_text);
        leftImageView = (ImageView) view.findViewById(R.id.back_title_left_img);

        rightTextView = (TextView) view.findViewById(R.id.back_title_right_text);
        rightImageView = (ImageView) view.findViewById(R.id.back_title_right_img);
        rightPointImageView = (ImageView) view.findViewById(R.id.back_title_right_point);
    }

    public void initListener() {
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.leftClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.rightClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * True shows both the left image and the left text. False hides only the image and gives the
     * text a 10 dp left padding, converted to pixels with the given context, e.g. 30 px at density
     * 3. A later call with true does not reset that padding.
     */
    public void setLeftIConInvisible(boolean visible,Context context){
        if(visible){
            leftImageView.setVisibility(VISIBLE);
            leftTextView.setVisibility(VISIBLE);
        }else {
            leftImageView.setVisibility(GONE);
            leftTextView.setPadding(ScreenUtil.dip2px(context,10.0F),0,0,0);
        }
    }

    /**
     * Shows or hides the whole left area, image and text together, and with it the left click
     * target.
     */
    public void setLeftVisible(boolean flag) {
        if (flag) {
            leftLayout.setVisibility(VISIBLE);
        } else {
            leftLayout.setVisibility(GONE);
        }
    }

    /**
     * Only the right text is toggled; GONE also removes it as a click target.
     */
    public void setRightVisible(boolean flag) {
        if (flag) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * Returns the title view itself, not its text.
     */
    public TextView getTitle() {
        return titleTextView;
    }

    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }

}
