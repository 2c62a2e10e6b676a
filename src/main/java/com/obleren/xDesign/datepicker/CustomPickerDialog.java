/*
 * Shows a bottom-anchored dialog with up to three cascading wheel columns and reports the chosen
 * indices. Column one gets its data from setData or setMAdapter; picking in column one reloads
 * column two from the adapter, and picking in column two reloads column three. The fields x, y and
 * z hold the current index of each column and are passed to Confirm when the confirm button is
 * clicked. The views exist only if the constructor's argument check passes, and show,
 * setCancelable and setSelected do nothing when it failed.
 */
package com.obleren.xDesign.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

/**
 * 复用日期选择控件
 */

public class CustomPickerDialog implements View.OnClickListener {
    private PickerView2 mDpvYear;
    private PickerView2 mDpvMonth;
    private PickerView2 mDpvDay;
    private TextView mTvConfirm;
    private TextView mTvTitle;
    private View mTvMonthUnit;
    private View mTvDayUnit;
    private Dialog mPickerDialog;
    private boolean mCanDialogShow;
    private Context mContext;
    private Confirm mConfirm;
    /**
     * Current index of columns one, two and three; the data setters clamp them to the list size,
     * and the confirm click reports them.
     */
    int x;
    int y;
    private int z;
    private Selected mSelected;
    private View diviDeLine;
    /**
     * Source of the cascading lists; while null, selecting a wheel does not reload the columns
     * after it.
     */
    Adapter mAdapter;

    public CustomPickerDialog(Context context, Confirm onConfirm) {
        this(context, "", onConfirm, 1);
    }

    public CustomPickerDialog(Context context, Confirm onConfirm, int column) {
        this(context, "", onConfirm, column);
    }

    public CustomPickerDialog(Context context, String title, Confirm onConfirm, int column) {
        mContext = context;
        mConfirm = onConfirm;
        // Rejected input returns before initView, so every view field stays null and canShow later
        // reports false.
        if (null == mContext || null == mConfirm || column < 1) {
            mCanDialogShow = false;
            return;
        }
        initView();
        mTvTitle.setText(title);
        initData(column);
        mCanDialogShow = true;
    }

    /**
     * 处理输入的column
     *
     * @param column
     */
    private void initData(int column) {
        // One column hides month and day, two hides only day, and three or more keeps all wheels
        // visible.
        switch (column) {
            case 1:
                mDpvMonth.setVisibility(View.GONE);
                mTvMonthUnit.setVisibility(View.GONE);
                // fall through: one column also hides the day column
            case 2:
                mDpvDay.setVisibility(View.GONE);
                mTvDayUnit.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Only the adapter's top-level methods feed column one here; the nested levels are fetched
     * later by the select listeners.
     */
    public void setMAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        setData(new PickerView2.PickViewData() {
            @Override
            public String getString(int index) {
                return adapter.getString(index);
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }
        });
    }

    public void setData(PickerView2.PickViewData data) {
        // An empty list is ignored and the wheel keeps its previous data.
        if (1 > data.getCount()) {
            return;
        }
        mDpvYear.setData(data);
        // Keeps the stored index inside the new list, e.g. x = 5 with 3 items becomes 2.
        x = x < data.getCount() ? x : data.getCount() - 1;
        mDpvYear.setSelected(x);
    }

    public void setSecondData(PickerView2.PickViewData data) {
        // Unlike column one, an empty list is accepted: the wheel takes it, y drops to 0 and no
        // item is selected.
        if (data.getCount() < 0) {
            return;
        }
        mDpvMonth.setData(data);
        if (data.getCount() == 0) {
            y = 0;
            return;
        }
        // Same clamp as column one, e.g. y = 4 with 2 items becomes 1.
        y = y < data.getCount() ? y : data.getCount() - 1;
        mDpvMonth.setSelected(y);
    }

    public void setThirdData(PickerView2.PickViewData data) {
        if (data.getCount() < 0) {
            return;
        }
        mDpvDay.setData(data);
        if (data.getCount() == 0) {
            z = 0;
            return;
        }
        // Same clamp for the third column, e.g. z = 30 with 28 items becomes 27.
        z = z < data.getCount() ? z : data.getCount() - 1;
        mDpvDay.setSelected(z);
    }

    public CustomPickerDialog setMSelected(Selected mSelected) {
        this.mSelected = mSelected;
        return this;
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext, R.style.date_picker_dialog);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_picker_layout);
        final Window window = mPickerDialog.getWindow();
        if (null != window) {
            final WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mTvConfirm = mPickerDialog.findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        diviDeLine = mPickerDialog.findViewById(R.id.divide_line);

        mDpvYear = mPickerDialog.findViewById(R.id.dpv_year);
        // x is stored before the rebuild because the anonymous data reads the field x each time it
        // is queried, so column two follows the newest column-one choice.
        mDpvYear.setOnSelectListener((view, index, text) -> {
            x = index;
            if (mAdapter != null) {
                setSecondData(new PickerView2.PickViewData() {
                    @Override
                    public String getString(int index) {
                        return mAdapter.getString(x, index);
                    }

                    @Override
                    public int getCount() {
                        return mAdapter.getCount(x);
                    }
                });
            }
            // When the first-column item has no second-level entries, the day column is emptied
            // and z is reset to 0.
            if (mAdapter != null && mAdapter.getCount(x) == 0) {
                setThirdData(new PickerView2.PickViewData() {
                    @Override
                    public String getString(int index) {
                        return null;
                    }

                    @Override
                    public int getCount() {
                        return 0;
                    }
                });
                mDpvDay.invalidate();
            }
            if (null != mSelected) {
                // Reports column 0 with the raw wheel index and its text.
                mSelected.onSelected(0, index, text);
            }
        });
        mDpvMonth = mPickerDialog.findViewById(R.id.dpv_month);
        // Column three is looked up by both x and y, so it depends on the current choice in both
        // earlier columns.
        mDpvMonth.setOnSelectListener((view, index, text) -> {
            y = index;
            if (mAdapter != null) {
                setThirdData(new PickerView2.PickViewData() {
                    @Override
                    public String getString(int index) {
                        return mAdapter.getString(x, y, index);
                    }

                    @Override
                    public int getCount() {
                        return mAdapter.getCount(x, y);
                    }
                });
            }
            if (null != mSelected) {
                // Reports column 1 to the optional Selected listener.
                mSelected.onSelected(1, index, text);
            }
        });
        mDpvDay = mPickerDialog.findViewById(R.id.dpv_day);
        mDpvDay.setOnSelectListener((view, index, text) -> {
            // The last column only records its index; nothing depends on it until confirm.
            z = index;
            if (null != mSelected) {
                mSelected.onSelected(2, index, text);
            }
        });

        mTvMonthUnit = mPickerDialog.findViewById(R.id.tv_month_unit);
        mTvDayUnit = mPickerDialog.findViewById(R.id.tv_day_unit);
        mTvTitle = mPickerDialog.findViewById(R.id.tv_title);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void show(int year, int month, int day) {
        if (!canShow()) {
            return;
        }
        // The indices are stored as given, without clamping, and only the first wheel is
        // positioned here.
        x = year;
        y = month;
        z = day;
        mDpvYear.setSelected(year);
        mPickerDialog.show();
    }

    public void setCancelable(boolean cancelable) {
        if (!canShow()) {
            return;
        }
        mPickerDialog.setCancelable(cancelable);
    }

    /**
     * Returns false when the constructor rejected its arguments, true after moving the first
     * wheel.
     */
    public boolean setSelected(int year) {
        if (!canShow()) {
            return false;
        }
        mDpvYear.setSelected(year);
        return true;
    }

    private boolean canShow() {
        return mCanDialogShow && mPickerDialog != null;
    }

    public void setThemeColor(int[] colors) {
        // The whole array builds the divider's gradient, while the confirm text takes the last
        // color, e.g. a one-element array colors both.
        if (colors == null || colors.length < 1) return;

        diviDeLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils
                .getTransparentColors(colors, 30), 8));
        mTvConfirm.setTextColor(colors[colors.length - 1]);
    }

    public void setTextCenter(boolean textCenter) {
        mDpvYear.setTextCenter(textCenter);
        mDpvMonth.setTextCenter(textCenter);
        mDpvDay.setTextCenter(textCenter);
    }

    @Override
    public void onClick(View view) {

        // Only the confirm button reports x, y and z; any click, including cancel, then dismisses
        // an open dialog.
        if (R.id.tv_confirm == view.getId()) {
            if (null != mConfirm) {
                mConfirm.onSelected(x, y, z);
            }
        }

        if (null != mPickerDialog && mPickerDialog.isShowing()) {
            mPickerDialog.dismiss();
        }

        // Passes the click to the SensorsData auto-track helper after it has been handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface Confirm {
        /**
         * Receives the column one, two and three indices in that order.
         */
        void onSelected(int x, int y, int z);
    }

    public interface Selected {
        /**
         * column is 0, 1 or 2 for the first, second or third wheel.
         */
        void onSelected(int column, int index, String text);
    }

    /**
     * The nested methods default to null and 0, so a one-level adapter overrides only the two
     * abstract methods; a zero from getCount(i) empties the third column.
     */
    public static abstract class Adapter {
        public abstract String getString(int i);

        public String getString(int i, int j) {
            return null;
        }

        public String getString(int i, int j, int z) {
            return null;
        }

        public abstract int getCount();

        public int getCount(int i) {
            return 0;
        }

        public int getCount(int i, int j) {
            return 0;
        }
    }
}
