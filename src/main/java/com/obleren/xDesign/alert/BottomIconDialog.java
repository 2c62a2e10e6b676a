/*
 * Shows a bottom-anchored, full-width sheet listing icon rows, each with a title and an optional
 * toggle box, plus an optional cancel row. Callers chain the setters before the dialog is first
 * shown, because onCreate reads dataSource, themeColors, click and the cancel flag only then.
 * onCreate sets the window attributes, builds a vertical root, inflates one row per bean and then
 * appends the cancel row. Toggle taps and touches released outside the window are both reported
 * through the same ItemClick listener.
 */
package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomIconDialog extends Dialog {

    public BottomIconDialog(Context context) {
        super(context, R.style.XAlert);
    }

    public BottomIconDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomIconDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Colors handed to the checkbox drawable helper; when null, the toggle box keeps the
     * background from its layout.
     */
    private int[] themeColors;//主题色
    private boolean isAddHeadItem;
    private List<BottomIconBean> dataSource;
    private ItemClick click;
    /**
     * When true, onCreate appends a spacer and a cancel row after all data rows.
     */
    private boolean isaddCancelItem;//取消按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowAttributes();
        View view = createDialogView();
        onViewCreated(view);
        // The cancel row is added after onViewCreated so it always sits below every data row.
        if (isaddCancelItem) {//取消按钮
            addCancelItem(view);
        }
        setContentView(view);
    }

    /**
     * 设置Dialog的Window属性
     */
    private void setWindowAttributes() {
        Window window = getWindow();
        // Clearing the decor padding lets the content reach the screen edges, so the MATCH_PARENT
        // width spans the whole screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 支持圆角，切勿删除
            window.getDecorView().setClipToOutline(true);
            // 适配全面屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Short-edges mode on Android P and above lets the window extend into a display
                // cutout on the short edges.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
        }

        // 在底部，宽度撑满
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);
    }

    //添加HeadView
    private void addHeadView(View view, View headview) {
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.addView(headview);
    }

    //加载列表数据
    private void onViewCreated(View view) {
        // 加载内容
        int itemHeight = dp2px(52);
        LinearLayoutCompat.LayoutParams itemLp = new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        // A null source adds no rows, leaving only the root and, if enabled, the cancel row.
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                BottomIconBean bean = dataSource.get(i);
                View item = View.inflate(getContext(), R.layout.xsl_bottom_icon_item_layout, null);
                item.setLayoutParams(itemLp);
                ImageView icon = item.findViewById(R.id.icon);
                TextView title = item.findViewById(R.id.title);
                ImageView check = item.findViewById(R.id.check);
                // Icon priority: a nonzero resource id wins; otherwise a non-empty path is loaded
                // through Glide and cropped to a circle; with neither, the layout's own image
                // stays.
                if (bean.getIconId() != 0) {
                    icon.setImageResource(bean.getIconId());
                } else if (!TextUtils.isEmpty(bean.getIconPath())) {
                    Glide.with(getContext())
                            .load(bean.getIconPath())
                            .apply(new RequestOptions()
                                    .transform(new CircleCrop()))
                            .into(icon);
                }

                title.setText(bean.getTitle());
                // Only enabled beans show the toggle box, and only they get the themed drawable.
                check.setVisibility(bean.isEnable()?View.VISIBLE:View.GONE);
                if (themeColors!=null&&bean.isEnable()){
                    check.setBackground(XSLDrawableUtils.getCheckboxDrawable(getContext(),themeColors));
                }
                // i is copied into an effectively final local so the lambda can report this row's
                // index.
                int position = i;
                check.setOnClickListener(v -> {
                    // The box flips its own selected state first, so the listener receives the new
                    // state, not the old one.
                    check.setSelected(!check.isSelected());
                    if (click != null) {
                        click.onclickChange(check, position, check.isSelected());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                // The initial state comes from the bean's check flag; setting it here does not
                // call ItemClick, because that call happens only on taps.
                check.setSelected(dataSource.get(i).isCheck());

                // Tapping the row body is only reported to analytics; it neither toggles the box
                // nor calls ItemClick.
                item.setOnClickListener(v -> {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                // view must be a ViewGroup; createDialogView returns a vertical LinearLayout, so
                // rows stack top to bottom in list order.
                ViewGroup viewGroup = (ViewGroup) view;
                viewGroup.addView(item);
            }

        }
    }
/**
 * Appends an 8dp translucent spacer and a centered white cancel text that dismisses the dialog;
 * each call adds another pair, and onCreate calls it once when the flag is set.
 */
public void addCancelItem(View view){
    View tvSpacer = new View(getContext());
    tvSpacer.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
    tvSpacer.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
    ViewGroup viewGroup = (ViewGroup) view;
    viewGroup.addView(tvSpacer);
    TextView Cancel = new TextView(getContext());
    Cancel.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    Cancel.setText("取消");
    Cancel.setTextSize(16);
    Cancel.setTextColor(getContext().getResources().getColor(R.color.xsl_black_alpha_80));
    Cancel.setBackgroundColor(Color.WHITE);
    Cancel.setGravity(Gravity.CENTER);
    Cancel.setPadding(0, dp2px(15), 0, (dp2px(15)));

    // This dismissal does not call ItemClick; only the outside-touch path in onTouchEvent reports
    // a dismissal.
    Cancel.setOnClickListener(v -> {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    viewGroup.addView(Cancel);
}
    /**
     * 创建对话框的布局
     */
    private View createDialogView() {
        LinearLayout rootView = new LinearLayout(getContext());
        FrameLayout.LayoutParams rootViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootViewParams);
        // The root uses the same translucent color as the cancel spacer, so both read as one
        // background.
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.xsl_white_alpha_70));
        rootView.setOrientation(LinearLayout.VERTICAL);

        return rootView;
    }


    /**
     * 设置数据
     */
    public BottomIconDialog setDataSource(List<BottomIconBean> dataSource) {
        // Copies into a fresh ArrayList, so later changes to the caller's list do not alter the
        // rows; a null argument throws from addAll.
        this.dataSource = new ArrayList<>();
        this.dataSource.addAll(dataSource);
        return this;
    }

    /**
     * 设置数据
     */
    public BottomIconDialog setSpanDataSource(List<BottomIconBean> dataSource) {
        // Keeps the caller's list itself, so edits made to it before the dialog is first created
        // are picked up by onViewCreated.
        this.dataSource = dataSource;
        return this;
    }

    //添加头部用于扩展
    public BottomIconDialog IsaddHeadItem(Boolean isAddHeadItem) {
        this.isAddHeadItem = isAddHeadItem;
        return this;
    }

    //添加取消用于扩展
    public BottomIconDialog IsaddCancelItem(Boolean isaddCancelItem) {
        this.isaddCancelItem = isaddCancelItem;
        return this;
    }

    /**
     * 设置点击dialog外是否取消
     */
    public BottomIconDialog setOnTouchOutside(boolean canceledOnTouchOutside) {
        // Delegates to Dialog; onTouchEvent below runs its own outside check whatever this setting
        // is.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * 设置主题色
     */
    public BottomIconDialog setThemeColors(int[] themeColors) {
        this.themeColors = themeColors;
        return this;
    }

    /**
     * 设置点击回调
     */
    public BottomIconDialog setClick(ItemClick click) {
        this.click = click;
        return this;
    }


    /**
     * dp转px
     */
    protected int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 15dp at density 1.5 is
        // 22.5+0.5=23.0, giving 23.
        return (int) (dp * scale + 0.5f);
    }

    /** 触摸监听 **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger outside the window reports dismissal, so each gesture triggers
        // onDismissListener at most once; super still runs, keeping the Dialog's own
        // cancel-on-outside handling.
        if (click != null && event.getAction() == MotionEvent.ACTION_UP && isOutOfBounds(getContext(), event)) {
            click.onDismissListener();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so a touch counts as outside only past the
     * decor view's edges plus the scaled slop; with width 1080 and slop 24, x must exceed 1104 or
     * fall below -24.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    /**
     * onclickChange receives the row index and the new toggle state; onDismissListener fires when
     * a touch is released outside the window.
     */
    public interface ItemClick {
        void onclickChange(ImageView check, int position, boolean isCheck);

        void onDismissListener();
    }

}
