package com.obleren.xDesign.XSLView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

/**
 * ScrollView 最大高度处理
 */
public class MaxHeightScrollView extends ScrollView {
    // 默认高度200px
    private final int DEFAULT_HEIGHT = 200;
    /**
     * Stays DEFAULT_HEIGHT until init reads attrs or a setter runs. This holds for the one-argument
     * constructor and in edit mode.
     */
    private int maxHeight = DEFAULT_HEIGHT;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) init(context, attrs);
    }

    public MaxHeightScrollView(final Context context, AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        if (!isInEditMode()) init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Without attrs the view keeps maxHeight at DEFAULT_HEIGHT.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MaxHeightScrollView);
            // 未设置时为200px
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, DEFAULT_HEIGHT);
            typedArray.recycle();
        }
    }

    /**
     * 设置最大高度，单位：px
     * @param maxHeight
     */
    public void setMaxHeight(int maxHeight) {
        // Nothing calls requestLayout here, so the new limit applies on the next measure pass.
        this.maxHeight = maxHeight;
    }

    /**
     * 设置最大高度，单位：dp
     * @param maxHeight
     */
    public void setMaxHeightDip(int maxHeight) {
        this.maxHeight = ScreenUtil.dip2px(getContext(), maxHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is combined: the view may be any height up to the smaller of
        // maxHeight and the parent's limit, and up to maxHeight inside an unbounded parent.
        int heightLimit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightLimit, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
