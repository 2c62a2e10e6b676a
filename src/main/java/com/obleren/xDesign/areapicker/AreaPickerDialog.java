/*
 * Drives a dialog pinned to the bottom of the screen that picks an area in up to three levels.
 * Three radio tabs switch which of three RecyclerViews is visible, and each list has its own
 * AreaPickerAdapter. Data is pulled on demand: choosing a row or tab calls AreaPickerListener with
 * the parent's id, and the caller answers with setData for that level, which also checks the
 * matching tab. The chosen bean of each level lives in the mCurrSelect fields, shared by the click
 * handlers, the tab listener, show and setDefaultValue, and confirm passes them to onSelected.
 * mLevel caps how deep the flow goes.
 */
package com.obleren.xDesign.areapicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaPickerDialog implements View.OnClickListener {

    private Dialog mPickerDialog;
    private TextView mTvTitle;
    private TextView mTvConfirm;
    private RadioGroup mRgLevel;
    private RadioButton mRbLevelOne, mRbLevelTwo, mRbLevelThree;
    private RecyclerView mRecycleLevelOne, mRecycleLevelTwo, mRecycleLevelThree;
    private List<AreaBean> mLevelOneLists = new ArrayList<>();
    private List<AreaBean> mLevelTwoLists = new ArrayList<>();
    private List<AreaBean> mLevelThreeLists = new ArrayList<>();
    private AreaPickerAdapter mAdapterOne, mAdapterTwo, mAdapterThree;
    private int x, y, z;
    private Context mContext;
    private AreaPickerListener mListener;


    // 1  2  3
    private int mLevel = 3;
    /**
     * Level whose list is visible: setLevelView reads it, and both setData and the tab listener
     * write it.
     */
    private int mCurrLevel = 1;

    //select bean
    private AreaBean mCurrSelectOneBean;
    private AreaBean mCurrSelectTwoBean;
    private AreaBean mCurrSelectThreeBean;
    private AreaBean mFinalBean;
    private View mTvMonthUnit;
    private View mTvDayUnit;
    private View diviDeLine;

    public static final int AREA_PICKER_LEVEL_ONE = 1;
    public static final int AREA_PICKER_LEVEL_TWO = 2;
    public static final int AREA_PICKER_LEVEL_THREE = 3;
    /**
     * Stays false when the constructor returns early, in which case no views exist; canShow()
     * reports it.
     */
    private boolean mCanDialogShow;


    /**
     * Defaults to three levels with an empty message.
     */
    public AreaPickerDialog(Context context, AreaPickerListener listener) {
        this(context, "", 3, listener);
    }

    public AreaPickerDialog(Context context, String message, int level, AreaPickerListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mLevel = level;

        // With a null context or listener the views are never built, so methods that touch views
        // need a fully constructed dialog.
        if (null == mContext || null == mListener) {
            mCanDialogShow = false;
            return;
        }


        initView();
        initData();
        mCanDialogShow = true;
    }

    private void initData() {
    }

    /**
     * set data
     *
     * @param mLists
     */
    public void setData(List<AreaBean> mLists, int level) {
        // setLevelView runs here so the requested list becomes visible even when its tab was
        // already checked and no change callback fires.
        mCurrLevel = level;
        setLevelView();

        // A level outside 1 to 3 hides all three lists and stores no data.
        switch (level) {
            case AREA_PICKER_LEVEL_ONE:
                // Checking a tab can also reach the RadioGroup listener in initView, which then
                // asks mListener for that level's data.
                mRbLevelThree.setChecked(false);
                mRbLevelTwo.setChecked(false);
                mRbLevelOne.setChecked(true);
                mLevelOneLists.clear();
                mLevelOneLists.addAll(mLists);
                // Passing the stored choice lets the adapter show its tick when the new list
                // contains that bean.
                mAdapterOne.setAreaData(mLists, mCurrSelectOneBean);
                break;
            case AREA_PICKER_LEVEL_TWO:
                mRbLevelOne.setChecked(false);
                mRbLevelThree.setChecked(false);
                mRbLevelTwo.setChecked(true);
                mLevelTwoLists.clear();
                mLevelTwoLists.addAll(mLists);
                mAdapterTwo.setAreaData(mLevelTwoLists,mCurrSelectTwoBean);
                break;
            case AREA_PICKER_LEVEL_THREE:
                mRbLevelOne.setChecked(false);
                mRbLevelTwo.setChecked(false);
                mRbLevelThree.setChecked(true);
                mLevelThreeLists.clear();
                mLevelThreeLists.addAll(mLists);
                mAdapterThree.setAreaData(mLevelThreeLists,mCurrSelectThreeBean);
                break;
        }
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext, R.style.date_picker_dialog);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_area_picker_layout);
        Window window = mPickerDialog.getWindow();

        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Anchored to the bottom at full screen width, with the height wrapping the content.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mTvTitle = mPickerDialog.findViewById(R.id.tv_title);
        mPickerDialog.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mTvConfirm = mPickerDialog.findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        diviDeLine = mPickerDialog.findViewById(R.id.divide_line);

        mRgLevel = mPickerDialog.findViewById(R.id.rg_level);
        mRbLevelOne = mPickerDialog.findViewById(R.id.rb_level_one);
        mRbLevelTwo = mPickerDialog.findViewById(R.id.rb_level_two);
        mRbLevelThree = mPickerDialog.findViewById(R.id.rb_level_three);
        // Each tab is capped at a third of the screen width, for example 360 px on a 1080 px wide
        // screen, so the three tabs together fit within the width.
        mRbLevelOne.setMaxWidth(ScreenUtil.getScreenWidth(mContext)/3);
        mRbLevelTwo.setMaxWidth(ScreenUtil.getScreenWidth(mContext)/3);
        mRbLevelThree.setMaxWidth(ScreenUtil.getScreenWidth(mContext)/3);
        mRecycleLevelOne = mPickerDialog.findViewById(R.id.rl_level_one);
        mRecycleLevelTwo = mPickerDialog.findViewById(R.id.rl_level_two);
        mRecycleLevelThree = mPickerDialog.findViewById(R.id.rl_level_three);

        mAdapterOne = new AreaPickerAdapter();
        mAdapterTwo = new AreaPickerAdapter();
        mAdapterThree = new AreaPickerAdapter();

        mRecycleLevelOne.setLayoutManager(new LinearLayoutManager(mContext));
        mRecycleLevelTwo.setLayoutManager(new LinearLayoutManager(mContext));
        mRecycleLevelThree.setLayoutManager(new LinearLayoutManager(mContext));

        mRecycleLevelOne.setAdapter(mAdapterOne);
        mRecycleLevelTwo.setAdapter(mAdapterTwo);
        mRecycleLevelThree.setAdapter(mAdapterThree);

        setAdapterItemClick();

        // Each branch also needs its button to be checked, so a callback for a button that is not
        // checked selects no level and sends no request.
        mRgLevel.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            if (checkedId == R.id.rb_level_one && mRbLevelOne.isChecked()) {
                mCurrLevel = AREA_PICKER_LEVEL_ONE;
                mListener.levelOneClick();
            } else if (checkedId == R.id.rb_level_two && mRbLevelTwo.isChecked()) {
                mCurrLevel = AREA_PICKER_LEVEL_TWO;
                // Needs mCurrSelectOneBean to be set before tab two is checked; its id is the
                // parent for the level-two request.
                mListener.levelTwoClick(mCurrSelectOneBean.getId());
            } else if (checkedId == R.id.rb_level_three && mRbLevelThree.isChecked()) {
                mCurrLevel = AREA_PICKER_LEVEL_THREE;
                // Likewise needs mCurrSelectTwoBean to be set before tab three is checked.
                mListener.levelThreeClick(mCurrSelectTwoBean.getId());
            }

            setLevelView();
            SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);

        });

    }


    private void setLevelView() {
        // For levels 1 to 3 exactly one list is visible.
        mRecycleLevelOne.setVisibility(mCurrLevel == AREA_PICKER_LEVEL_ONE ? View.VISIBLE : View.GONE);
        mRecycleLevelTwo.setVisibility(mCurrLevel == AREA_PICKER_LEVEL_TWO ? View.VISIBLE : View.GONE);
        mRecycleLevelThree.setVisibility(mCurrLevel == AREA_PICKER_LEVEL_THREE ? View.VISIBLE : View.GONE);
    }

    private void setAdapterItemClick() {
        // The lambda parameter shares the field's name: this.mCurrSelectOneBean is the earlier
        // choice, and the bare name is the clicked bean.
        mAdapterOne.setItemOnClick(mCurrSelectOneBean -> {
            // In a one-level picker the click only moves the tick in the adapter; no bean is
            // stored and nothing is requested.
            if (mLevel == AREA_PICKER_LEVEL_ONE) {
                return;
            }

            // Choosing a different level-one id clears the deeper choices, resets both deeper tabs
            // to the placeholder label and hides them, while the same id keeps them. Example: with
            // A and then its child B chosen, clicking A again keeps B, but clicking C drops B.
            if (null != this.mCurrSelectOneBean && !this.mCurrSelectOneBean.getId().equals(mCurrSelectOneBean.getId())) {
                mCurrSelectTwoBean = null;
                mCurrSelectThreeBean = null;
                mRbLevelTwo.setText("请选择");
                mRbLevelThree.setText("请选择");
                mRbLevelTwo.setVisibility(View.GONE);
                mRbLevelThree.setVisibility(View.GONE);

            }

            this.mCurrSelectOneBean = mCurrSelectOneBean;
            mListener.levelTwoClick(mCurrSelectOneBean.getId());
            mRbLevelOne.setText(mCurrSelectOneBean.getName());
            // Only tab two reappears here; tab three becomes visible through canShowLevelThreeView
            // or setDefaultValue.
            mRbLevelTwo.setVisibility(View.VISIBLE);

        });

        // Same reset rule one level down. Level-three data is requested unless mLevel is two.
        mAdapterTwo.setItemOnClick(mCurrSelectTwoBean -> {

            if (null != this.mCurrSelectTwoBean && !this.mCurrSelectTwoBean.getId().equals(mCurrSelectTwoBean.getId())) {
                mCurrSelectThreeBean = null;
                mRbLevelThree.setText("请选择");
                mRbLevelThree.setVisibility(View.GONE);
            }
            this.mCurrSelectTwoBean = mCurrSelectTwoBean;
            if (mLevel != AREA_PICKER_LEVEL_TWO) {
                mListener.levelThreeClick(mCurrSelectTwoBean.getId());
            }
            mRbLevelTwo.setText(mCurrSelectTwoBean.getName());
        });

        mAdapterThree.setItemOnClick(mCurrSelectThreeBean -> {
            // The last level only records the choice and labels its tab; nothing further is
            // requested.
            this.mCurrSelectThreeBean = mCurrSelectThreeBean;
            mRbLevelThree.setText(mCurrSelectThreeBean.getName());
        });
    }

    @Override
    public void onClick(View v) {

        // Cancel and confirm both close the dialog, but only confirm reports, and levels never
        // chosen arrive as null.
        if (R.id.tv_confirm == v.getId()) {
            if (mListener != null) {
                mListener.onSelected(mCurrSelectOneBean, mCurrSelectTwoBean, mCurrSelectThreeBean);
            }
        }

        if (null != mPickerDialog && mPickerDialog.isShowing())
            mPickerDialog.dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * can show level three
     *
     * @param canShow
     */
    public void canShowLevelThreeView(boolean canShow) {
        mRbLevelThree.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void show(List<AreaBean> beans) {
        // Only the first three beans are used, in order, as levels one to three. A two-item list
        // sets levels one and two and keeps any earlier level-three choice. A null or empty list
        // keeps every earlier choice and just shows the dialog.
        if (null != beans && beans.size() > 0) {
            for (int i = 0; i < beans.size(); i++) {
                if (i == 0) {
                    mCurrSelectOneBean = beans.get(i);
                }
                if (i == 1) {
                    mCurrSelectTwoBean = beans.get(i);
                }
                if (i == 2) {
                    mCurrSelectThreeBean = beans.get(i);
                }
            }
            setDefaultValue();
        }
        mPickerDialog.show();
    }

    public void show() {
        mPickerDialog.show();
    }

    /**
     * Only levels that have a choice get their tab labelled, and tabs two and three are also made
     * visible when they do.
     */
    private void setDefaultValue() {
        if (null != mCurrSelectOneBean) {
            mRbLevelOne.setText(mCurrSelectOneBean.getName());
        }

        if (null != mCurrSelectTwoBean) {
            mRbLevelTwo.setText(mCurrSelectTwoBean.getName());
            mRbLevelTwo.setVisibility(View.VISIBLE);
        }

        if (null != mCurrSelectThreeBean) {
            mRbLevelThree.setText(mCurrSelectThreeBean.getName());
            mRbLevelThree.setVisibility(View.VISIBLE);
        }
    }

    public void setCancelable(boolean canCancel) {

        // Does nothing when the constructor returned early.
        if (!canShow())
            return;

        mPickerDialog.setCancelable(canCancel);
    }

    private boolean canShow() {
        if (!mCanDialogShow || null == mPickerDialog)
            return false;

        return true;
    }

    public void setTextCenter(boolean canCenter) {

    }

    /**
     * Reports only whether the dialog was fully built.
     */
    public boolean setSelected(int current) {
        if (!canShow())
            return false;

        return true;
    }

    /**
     * levelTwoClick and levelThreeClick receive the id of the chosen parent, so the caller can
     * load its children and pass them to setData with the matching level.
     */
    public interface AreaPickerListener {
        void onSelected(AreaBean levelOne, AreaBean levelTwo, AreaBean levelThree);

        void levelOneClick();


        void levelTwoClick(String parentId);

        void levelThreeClick(String parentId);

    }

    //设置主题色
    public void setThemeColor(int[] colors){
        // Needs at least one colour. The last one colours the confirm text, so {c1, c2} gives c2,
        // while the whole array goes through ColorUtils.getTransparentColors to build the divider
        // gradient.
        if(colors!=null && colors.length>=1){
            diviDeLine.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(colors,30),8));
            mTvConfirm.setTextColor(colors[colors.length-1]);
        }

    }
}
