/*
 * Wraps a collapsing app bar. The two-argument constructor inflates a fixed layout into this
 * AppBarLayout, caches its toolbar, side texts, three bottom images, description and remind badge,
 * and then applies the XSLAppBar XML attributes to them. After construction, callers change
 * content through the setters or reach the cached views through the getters. Scroll state reaches
 * callers through setOnOffsetChangedListener, which maps the collapse state to three callbacks.
 * setRemindCount switches the badge between hidden, dot and number.
 */
package com.obleren.xDesign.appBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obleren.xDesign.R;

/**
 * Views are looked up only in the two-argument constructor, the one used when the bar is inflated
 * from XML.
 */
public class XSLAppBar extends AppBarLayout {
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView bottomImage, bottomImage1, bottomImage2;
    private Toolbar toolbar;
    private TextView description, leftTextView, rightTextView;
    /**
     * Stored in a field so the registered state listener reads whichever listener was set most
     * recently.
     */
    private OnOffsetChangedListener onOffsetChangedListener;
    private ImageView remindPoint;
    private TextView remindDot;

    public XSLAppBar(Context context) {
        super(context);
    }

    /**
     * Inflation and attribute reading share one try block. An exception from any step is printed
     * and swallowed, so the steps before it stay applied and those after it are skipped. The
     * finally block still recycles the TypedArray.
     */
    public XSLAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = null;
        try {
            // Inflating with this as root attaches the layout to this view and returns this, so
            // the lookup searches the whole inflated tree.
            collapsingToolbarLayout = (CollapsingToolbarLayout) ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.xsl_appbar_layout, this).findViewById(R.id.toolbar_layout);
            toolbar = collapsingToolbarLayout.findViewById(R.id.toolbar);
            leftTextView = collapsingToolbarLayout.findViewById(R.id.left_text);
            rightTextView = collapsingToolbarLayout.findViewById(R.id.right_text);
            bottomImage = collapsingToolbarLayout.findViewById(R.id.bottom_image);
            bottomImage1 = collapsingToolbarLayout.findViewById(R.id.bottom_image1);
            bottomImage2 = collapsingToolbarLayout.findViewById(R.id.bottom_image2);
            description = collapsingToolbarLayout.findViewById(R.id.description);
            // The badge views are looked up from this view rather than from the collapsing layout,
            // so they may sit anywhere in the inflated layout.
            remindPoint = findViewById(R.id.remind_point);
            remindDot = findViewById(R.id.remind_dot);

            typedArray = context.obtainStyledAttributes(attrs, R.styleable.XSLAppBar);
            String title = typedArray.getString(R.styleable.XSLAppBar_title);
            if (!TextUtils.isEmpty(title)) {
                collapsingToolbarLayout.setTitle(title);//设置主标题，初始状态大标题，收起后小标题
            }

            Drawable drawable = typedArray.getDrawable(R.styleable.XSLAppBar_bottomIcon);
            Drawable drawable1 = typedArray.getDrawable(R.styleable.XSLAppBar_bottomIcon1);
            Drawable drawable2 = typedArray.getDrawable(R.styleable.XSLAppBar_bottomIcon2);
            // Each bottom image is made visible only when its attribute supplies a drawable;
            // otherwise it keeps the visibility set in the layout.
            if (drawable != null) {
                bottomImage.setImageDrawable(drawable);
                bottomImage.setVisibility(VISIBLE);
            }
            if (drawable1 != null) {
                bottomImage1.setImageDrawable(drawable1);
                bottomImage1.setVisibility(VISIBLE);
            }
            if (drawable2 != null) {
                bottomImage2.setImageDrawable(drawable2);
                bottomImage2.setVisibility(VISIBLE);
            }
            // A default of -1 marks the attribute as absent, and the check also skips 0. Only
            // positive margins reach the toolbar, truncated to whole pixels, for example 12.7
            // becomes 12.
            float marginRight = typedArray.getDimension(R.styleable.XSLAppBar_toolbar_marginRight, -1);
            if (marginRight > 0) {
                toolbar.setTitleMarginEnd((int) marginRight);
            }
            float marginLeft = typedArray.getDimension(R.styleable.XSLAppBar_toolbar_marginLeft, -1);
            if (marginLeft > 0) {
                toolbar.setTitleMarginStart((int) marginLeft);
            }

            Drawable navigationIcon = typedArray.getDrawable(R.styleable.XSLAppBar_navigationIcon);
            if (navigationIcon != null) {
                toolbar.setNavigationIcon(navigationIcon);
            }

            Drawable drawableLeftIcon = typedArray.getDrawable(R.styleable.XSLAppBar_leftIcon);
            if (drawableLeftIcon != null) {
                leftTextView.setCompoundDrawablesWithIntrinsicBounds(drawableLeftIcon, null, null, null);//设置左侧文字的icon，默认位置居左
            }
            String leftText = typedArray.getString(R.styleable.XSLAppBar_leftText);
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);//设置左侧文字
            }

            Drawable drawableRightIcon = typedArray.getDrawable(R.styleable.XSLAppBar_rightIcon);
            if (drawableRightIcon != null) {
                rightTextView.setCompoundDrawablesWithIntrinsicBounds(drawableRightIcon, null, null, null);//设置右侧文字的icon，默认位置居左
            }
            String rightText = typedArray.getString(R.styleable.XSLAppBar_rightText);
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);//设置右侧文字
            }
            Drawable rightTextBackground = typedArray.getDrawable(R.styleable.XSLAppBar_rightTextBackground);
            if (rightTextBackground != null) {
                rightTextView.setBackground(rightTextBackground);
            }

            String desc = typedArray.getString(R.styleable.XSLAppBar_description);
            if (!TextUtils.isEmpty(desc)) {
                description.setText(desc);//设置描述文字
            }

            // The colour is always applied, falling back to the xsl_text_t1 resource when the
            // attribute is missing.
            int rightTextColor = typedArray.getColor(R.styleable.XSLAppBar_rightTextColor,
                    context.getResources().getColor(R.color.xsl_text_t1));//右侧文字颜色，可在此更改
            rightTextView.setTextColor(rightTextColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != typedArray) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 设置主标题，初始状态大标题，收起后小标题
     */
    public void setTitle(String str) {
        collapsingToolbarLayout.setTitle(str);
    }

    /**
     * 设置描述文字
     */
    public void setDescription(String str) {
        description.setText(str);
    }

    /**
     * The getters hand out the cached views themselves, so changes made through them show directly
     * in the bar.
     */
    public TextView getDescription() {
        return description;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageView getBottomImage() {
        return bottomImage;
    }

    public ImageView getBottomImage1() {
        return bottomImage1;
    }

    public ImageView getBottomImage2() {
        return bottomImage2;
    }

    public CollapsingToolbarLayout getCollapsingToolbarLayout() {
        return collapsingToolbarLayout;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /**
     * Each call registers one more AppBarStateChangeListener on the bar. All of them forward to
     * the listener held in the field at the time of the event.
     */
    public void setOnOffsetChangedListener(OnOffsetChangedListener onOffsetChangedListener) {
        this.onOffsetChangedListener = onOffsetChangedListener;
        addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    XSLAppBar.this.onOffsetChangedListener.onExpanded();
                } else if (state == State.COLLAPSED) {
                    XSLAppBar.this.onOffsetChangedListener.onCollapsed();
                } else {
                    XSLAppBar.this.onOffsetChangedListener.onScrolling();
                }
            }
        });
    }

    /**
     * 设置提醒点/数字 规则
     * <p>
     * 0--隐藏
     * count < 0---红点
     * count >0---数字
     */
    public void setRemindCount(int count) {
        // Worked cases: 0 hides both views, and -3 shows only remindPoint. 42 shows remindDot with
        // "42", 99 shows "99", and 150 shows "99+".
        if (count == 0) {
            remindPoint.setVisibility(View.GONE);
            remindDot.setVisibility(View.GONE);
        } else if (count < 0) {
            //红点
            remindPoint.setVisibility(View.VISIBLE);
            remindDot.setVisibility(View.GONE);
        } else {
            //数字
            remindPoint.setVisibility(View.GONE);
            if (count > 99) {
                remindDot.setText("99+");
            } else {
                remindDot.setText(count + "");
            }
            remindDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked from the state listener added in setOnOffsetChangedListener, one call per reported
     * state.
     */
    public interface OnOffsetChangedListener {
        //展开后的视图（展开状态）
        void onExpanded();

        //折叠后的视图（收起状态）
        void onCollapsed();

        //正在滚动的视图（中间状态）
        void onScrolling();
    }
}
