/*
 * Stops an outer scrolling parent from taking drags away from an EditText while that EditText
 * still has text to scroll. Set as the EditText's touch listener, it asks the parent to stop
 * intercepting on each event and lets the parent intercept again when the finger lifts.
 */
package com.obleren.xDesign.editInputLayout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * @description: EditText &  ScrollView 滑动点击冲突处理
 */
public class EditTextScrollClash implements View.OnTouchListener {
    private EditText editText;

    public EditTextScrollClash(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 解决ScrollView嵌套EditText滑动冲突
        if (view.getId() == editText.getId()) {
            //可滚动时，拦截父容器的触摸事件
            if (canVerticalScroll(editText)) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                //抬起时，让父容器可滑动
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still moves its cursor and
        // scrolls its own text.
        return false;
    }

    /**
     * @description 判断是否可以垂直滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Example: 500px of content in a 300px viewport gives 200, and at scrollY 0 the check 0 <
        // 199 is true. Content shorter than the viewport gives a negative difference, which also
        // ends up false.
        if (scrollDifference == 0) {
            return false;
        }

        //一方向没到头就返回真。
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
