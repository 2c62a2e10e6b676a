/*
 * Builds a consultation top bar by inflating a fixed layout into this RelativeLayout and caching
 * its title, left and right child views. Every constructor inflates the layout first and attaches
 * click listeners second. Clicks on the left area go to leftClick of one optional
 * TopBarClickListener, and clicks on the right text or right image go to its rightClick. Each
 * click is also passed to the auto-track helper, and the setters change visibility, padding and
 * text of the cached children.
 */
package com.welveza.diagnosis_network.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.diagnosis_network.R;
import com.obleren.base.utils.ScreenUtil;

/**
 * 问诊顶部栏的一个自定义view
 */
public class TopBarView extends RelativeLayout {

    private RelativeLayout view;
    private LinearLayout leftLayout;
    private TextView leftTextView;
    private ImageView leftImageView;
    private TextView rightTextView;
    private TextView titleTextView;
    private ImageView rightImageView;


    /**
     * All three constructors run initView before initListener, because the listeners go on
     * children that exist only once the layout is inflated and looked up; in the other order the
     * fields would still be null.
     */
    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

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

    /**
     * 初始化VIEW
     */
    public void initView() {
        view = (RelativeLayout) View.inflate(getContext(), R.layout.back_title_layout_network, null);
        addView(view);
        titleTextView = (TextView) view.findViewById(R.id.back_title_title);
        leftLayout = (LinearLayout) view.findViewById(R.id.back_title_back);
        leftTextView = (TextView) view.findViewById(R.id.back_title_left_text);
        leftImageView = (ImageView) view.findViewById(R.id.back_title_left_img);
        rightTextView = (TextView) view.findViewById(R.id.back_title_right_text);
        rightImageView = (ImageView) view.findViewById(R.id.back_title_right_img);
    }

    public void initListener() {
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leftClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        // The right text and the right image both report rightClick, so a listener cannot tell
        // which of the two was tapped.
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });

        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
    }

    /**
     * Read when a click happens, not when the click listeners are built, so a listener set after
     * construction still gets clicks; while it is null, clicks are only tracked.
     */
    private TopBarClickListener listener;

    public void setOnTopBarClickListener(TopBarClickListener listener) {
        this.listener = listener;
    }

    public interface TopBarClickListener {
        void leftClick();

        void rightClick();
    }

    //默认有左边的图标
    public void setLeftIConInvisible(boolean isVisible, Context context) {
        if (isVisible) {
            leftTextView.setVisibility(VISIBLE);

        } else {
            leftImageView.setVisibility(GONE);
            leftTextView.setPadding(ScreenUtil.dip2px(context, 10.0F), 0, 0, 0);
        }
    }

    //默认有右边的图标
    public void setRightVisible(boolean isVisible) {
        // Only the right text changes; the right image keeps whatever visibility the layout gave
        // it.
        if (isVisible) {
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
    }

    //对标题进行相关操作
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    //对右边进行相关设置
    public void setRightText(String title) {
        rightTextView.setText(title);
    }

    public TextView getTitle() {
        return titleTextView;
    }
}
