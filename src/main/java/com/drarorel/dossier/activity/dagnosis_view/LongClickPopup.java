/*
 * A full-screen, transparent popup that offers a single delete entry whose click handler the
 * caller supplies. Nothing is inflated until initClickListener runs, so that method must be called
 * before the popup is shown. Every way of closing the popup, whether by a tap outside or by
 * dismissal, sets the row view passed to the constructor back to a white background.
 */
package com.drarorel.dossier.activity.dagnosis_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * 诊断详情长按删除的PopupWindow
 */

@SuppressWarnings("deprecation")
public class LongClickPopup extends PopupWindow {
    private Context _context;
    private View.OnClickListener mClickListener;
    private View popupView;
    private TextView tvDel;
    private RelativeLayout _view;

    /**
     * The row view may be null, and every use of it below checks for that.
     */
    public LongClickPopup(Context context, RelativeLayout view) {
        _context = context;
        _view = view;
    }

    /**
     * The listener is stored before initView runs because initView attaches it to the delete text
     * as its last step; calling this method again inflates and installs a fresh content view.
     */
    public void initClickListener(View.OnClickListener ClickListener) {
        mClickListener = ClickListener;
        initView();
    }

    private void initView() {
        popupView = LayoutInflater.from(_context).inflate(R.layout.diagnosis_popupview, null);
        tvDel = (TextView) popupView.findViewById(R.id.tv_del);

        this.setContentView(popupView);
        // The popup covers the whole window, so its touch listener also sees taps outside
        // pop_layout.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的高
        this.setFocusable(true);// 设置弹出窗口可获得焦点
        ColorDrawable dw = new ColorDrawable(0x00);// 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The bounds are read on every touch, in the popup view's own coordinates, which
                // match event.getY() because the listener sits on that same view.
                int heightTop = popupView.findViewById(R.id.pop_layout).getTop();// 获取pop_layout的顶部坐标

                int heightBottom = popupView.findViewById(R.id.pop_layout).getBottom();// 获取pop_layout的底部坐标


                int y = (int) event.getY();// 获得点击的实时位置的Y轴坐标
                if (event.getAction() == MotionEvent.ACTION_UP) {// 如果是抬起动作
                    // Only the vertical position is tested, so a lift beside pop_layout but within
                    // its height keeps the popup open. For example, with top 800 and bottom 1000,
                    // a lift at y=500 dismisses it and a lift at y=900 does not.
                    if (y < heightTop || y > heightBottom) {//抬起位置在pop_layout外
                        if (_view != null) {
                            _view.setBackgroundColor(Color.WHITE);
                        }

                        dismiss();
                    }
                }

                // Every touch is consumed, so views beneath the full-screen popup never receive
                // it.
                return true;

            }
        });
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

                if (_view != null) {
                    _view.setBackgroundColor(Color.WHITE);
                }

            }
        });
        tvDel.setOnClickListener(mClickListener);

    }
}
