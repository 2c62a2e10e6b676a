/*
 * Shows a dialog pinned to the bottom of the screen, with three wheels for year, month and day,
 * opened through showDatePicker with a starting date and a listener. onCreate finds the wheels,
 * seeds them from the starting date and then attaches the listeners. Changing the year or the
 * month rebuilds the day wheel so that its length fits that month. Pressing OK passes the shown
 * year, the 1-based month and the day to the listener, then closes the dialog.
 */
package com.drarorel.dossier.followup.solution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.drarorel.dossier.R;
import com.drarorel.dossier.datepicker.NumericWheelAdapter;
import com.drarorel.dossier.datepicker.OnWheelChangedListener;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.util.DateUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/************************************************************
模块: 随访管理-自定义随访方案
描述: 方案开始时间设置
功能: 日期选择下拉框
 ************************************************************/
public class FollowupSetStartTimeDatePicker extends Dialog
{
    private NumericWheelAdapter yearAdapter;
    
    private WheelView yearWheel;
    
    private NumericWheelAdapter monthAdapter;
    
    private WheelView monthWheel;
    
    private NumericWheelAdapter dayAdapter;
    
    private WheelView dayWheel;
    
    private Button closeButton;
    
    private Button okButton;
    
    private Date defaultValue;
    
    private OnDatePickerChangeListener dateChangeListener;
    
    public static void showDatePicker(Activity activity, Date value,
            OnDatePickerChangeListener listener)
    {
        FollowupSetStartTimeDatePicker datePicker = new FollowupSetStartTimeDatePicker(
                activity, R.style.followup_date_dialog, value, listener);
        datePicker.setCancelable(true);
        datePicker.show();
        // Window placement runs after show(); the dialog spans the full display width and is
        // anchored to the bottom.
        configDatePicker(activity, datePicker);
    }
    
    private static void configDatePicker(Activity activity,
            FollowupSetStartTimeDatePicker datePicker)
    {
        Window dialogWindow = datePicker.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(
                R.style.followup_dialog_animation);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = datePicker.getWindow().getAttributes();
        lp.width = display.getWidth();
        datePicker.getWindow().setAttributes(lp);
    }
    
    public FollowupSetStartTimeDatePicker(Context context, int theme, Date value,
            OnDatePickerChangeListener listener)
    {
        super(context, theme);
        this.defaultValue = value;
        this.dateChangeListener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_set_start_time_date_picker);
        initView();
        initData();
        initListener();
    }
    
    private void initListener()
    {
        closeButton.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        
        okButton.setOnClickListener(v -> {
            if (dateChangeListener != null)
            {
                // Parses each adapter's getValues() string; zero-padded text such as "05" yields
                // 5, so the month arrives as a number from 1 to 12.
                dateChangeListener.onDateChanged(
                        Integer.valueOf(yearAdapter.getValues()),
                        Integer.valueOf(monthAdapter.getValues()),
                        Integer.valueOf(dayAdapter.getValues()));
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        
        // Both year and month changes matter here, because the year decides February's length.
        OnWheelChangedListener wheelListener = () -> updateDayWheel();
        monthWheel.addChangingListener(wheelListener);
        yearWheel.addChangingListener(wheelListener);
    }
    
    private void initData()
    {
        yearAdapter = new NumericWheelAdapter(1900, 2100);
        yearWheel.setAdapter(yearAdapter);
        // The wheel covers 1900 to 2100, so the index is the year minus 1900; for example, 2024
        // maps to 124.
        int currentYearIndex = DateUtil.getYear(defaultValue) - 1900;
        yearWheel.setCurrentItem(currentYearIndex);
        yearWheel.setVisibleItems(5);
        
        monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        monthWheel.setAdapter(monthAdapter);
        // getMonth's result is used directly as the index into 01 to 12, so a value of 0 selects
        // 01.
        int currentMonthIndex = DateUtil.getMonth(defaultValue);
        monthWheel.setCurrentItem(currentMonthIndex);
        monthWheel.setCyclic(false);
        monthWheel.setVisibleItems(5);
        
        dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
        dayWheel.setAdapter(dayAdapter);
        // Days are 1-based, so day 15 maps to index 14.
        int currentDayIndex = DateUtil.getDayOfMonth(defaultValue) - 1;
        dayWheel.setCurrentItem(currentDayIndex);
        dayWheel.setCyclic(false);
        dayWheel.setVisibleItems(5);
        
        // Trims the day wheel to the length of the starting month before the user sees it.
        updateDayWheel();
    }
    
    private void initView()
    {
        yearWheel = findViewById(
                R.id.set_start_time_date_picker_year);
        monthWheel = findViewById(
                R.id.set_start_time_date_picker_month);
        dayWheel = findViewById(R.id.set_start_time_date_picker_day);
        closeButton = findViewById(
                R.id.set_start_time_date_picker_close);
        okButton = findViewById(
                R.id.set_start_time_date_picker_complete);
    }
    
    private void updateDayWheel()
    {
        // Month numbers are compared as strings against the wheel index plus one.
        List<String> bigMonth = Arrays.asList("1", "3", "5", "7", "8", "10",
                "12");
        List<String> smallMonth = Arrays.asList("4", "6", "9", "11");
        
        int currentYear = 1900 + yearWheel.getCurrentItem();
        int currentMonth = monthWheel.getCurrentItem();
        int currentDay = dayWheel.getCurrentItem();
        dayWheel.setCurrentItem(currentDay);
        if (bigMonth.contains(String.valueOf(currentMonth + 1)))
        {
            dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
        }
        else if (smallMonth.contains(String.valueOf(currentMonth + 1)))
        {
            dayAdapter = new NumericWheelAdapter(1, 30, "%02d");
            // Indexes are zero-based, so index 29 is day 30; for example, day 31 picked before
            // switching to April is clamped to day 30.
            if (currentDay > 29)
            {
                dayWheel.setCurrentItem(29);
            }
        }
        else
        {
            // Gregorian leap rule: 2000 and 2024 get 29 days, while 1900 and 2023 get 28.
            if ((currentYear % 4 == 0 && currentYear % 100 != 0)
                    || (currentYear % 400 == 0))
            {
                dayAdapter = new NumericWheelAdapter(1, 29, "%02d");
                if (currentDay > 28)
                {
                    dayWheel.setCurrentItem(28);
                }
            }
            else
            {
                dayAdapter = new NumericWheelAdapter(1, 28, "%02d");
                if (currentDay > 27)
                {
                    dayWheel.setCurrentItem(27);
                }
            }
        }
        // The new adapter is attached only after the current item has been clamped to its range.
        dayWheel.setAdapter(dayAdapter);
    }
    
    public interface OnDatePickerChangeListener
    {
        /**
         * monthOfYear is 1-based, as read from the month wheel.
         */
        void onDateChanged(int year, int monthOfYear, int dayOfMonth);
    }
}
