/*
 * Shows a full-width dialog at the bottom of the screen with year, month and day wheels that start
 * at a given date, and reports the chosen date to an OnDatePickerChangeListener. showDatePicker
 * builds and shows the dialog and then adjusts its window; onCreate finds the views, fills the
 * wheels from defaultValue and adds listeners. Changing the year or month rebuilds the day wheel
 * so its range fits that month. OK passes the three wheel values as integers to the listener and
 * closes; the close button dismisses without calling it.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.drarorel.dossier.R;
import com.drarorel.dossier.datepicker.NumericWheelAdapter;
import com.drarorel.dossier.datepicker.OnWheelChangedListener;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * 设置开始随访时间时间选择器
 * 
 * 
 */
public class FollowupSetStartTimeDatePicker extends Dialog
{
    public interface OnDatePickerChangeListener
    {
        public void onDateChanged(int year, int month, int day);
    }

    private Button closeButton;
    private Button okButton;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private DateTime defaultValue;
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private OnDatePickerChangeListener dateChangeListener;

    public FollowupSetStartTimeDatePicker(Context context, int theme, DateTime defaultValue,
            OnDatePickerChangeListener listener)
    {
        super(context, theme);
        this.defaultValue = defaultValue;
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
        closeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FollowupSetStartTimeDatePicker.this.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	CountlyAgent.onEvent(getContext(), "UMssp-picktime", "设置时间");
                // The listener may be null; the dialog still closes either way.
                if (dateChangeListener != null)
                {
                    dateChangeListener.onDateChanged(Integer.valueOf(yearAdapter.getValues()),
                            Integer.valueOf(monthAdapter.getValues()), Integer.valueOf(dayAdapter.getValues()));
                }
                FollowupSetStartTimeDatePicker.this.dismiss();
            }
        });
        OnWheelChangedListener listener = new OnWheelChangedListener()
        {

            @Override
            public void onChanged()
            {
                updateDayWheel();
            }
        };
        // Only year and month changes rebuild the day wheel, because only they change how many
        // days exist.
        monthWheel.addChangingListener(listener);
        yearWheel.addChangingListener(listener);
    }

    private void initData()
    {
        // Years run from 1900 to 2100, so a wheel index is the year minus 1900; for example, 2000
        // is index 100.
        yearAdapter = new NumericWheelAdapter(1900, 2100);
        yearWheel.setAdapter(yearAdapter);
        int currentYearIndex = defaultValue.getYear() - 1900;
        yearWheel.setCurrentItem(currentYearIndex);
        yearWheel.setVisibleItems(5);
        monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
        monthWheel.setAdapter(monthAdapter);
        // Wheel indexes are zero-based while Joda's month of year is 1-based, hence the minus one.
        monthWheel.setCurrentItem(defaultValue.getMonthOfYear() - 1);
        monthWheel.setCyclic(false);
        monthWheel.setVisibleItems(5);
        // updateDayWheel reads the year and month wheels, so it must run after both are set.
        updateDayWheel();
        dayWheel.setCyclic(false);
        dayWheel.setVisibleItems(5);
    }

    private void initView()
    {
        yearWheel = (WheelView) this.findViewById(R.id.set_start_time_date_picker_year);
        monthWheel = (WheelView) this.findViewById(R.id.set_start_time_date_picker_month);
        dayWheel = (WheelView) this.findViewById(R.id.set_start_time_date_picker_day);
        closeButton = (Button) this.findViewById(R.id.set_start_time_date_picker_close);
        okButton = (Button) this.findViewById(R.id.set_start_time_date_picker_complete);
    }

    /**
     * Uses 31 days for big months, 30 for little ones, and for February 29 in a Gregorian leap
     * year, otherwise 28. For example, 2000 gives 29 and 1900 gives 28. Each rebuild resets the
     * day to defaultValue's day, or to the month's last day when that month is shorter.
     */
    private void updateDayWheel()
    {
        List<String> big = Arrays.asList(new String[] { "1", "3", "5", "7", "8", "10", "12" });
        List<String> little = Arrays.asList(new String[] { "4", "6", "9", "11" });
        // The year is rebuilt from the wheel index by adding 1900, matching the offset used in
        // initData.
        int year = yearWheel.getCurrentItem() + 1900;
        // The 1-based month is compared as text against the lists; February falls through to the
        // leap-year test.
        if (big.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
        {
            dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
        }
        else if (little.contains(String.valueOf(monthWheel.getCurrentItem() + 1)))
        {
            dayAdapter = new NumericWheelAdapter(1, 30, "%02d");
        }
        else if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
        {
            dayAdapter = new NumericWheelAdapter(1, 29, "%02d");
        }
        else
        {
            dayAdapter = new NumericWheelAdapter(1, 28, "%02d");
        }
        dayWheel.setAdapter(dayAdapter);
        // LocalDate's last day of the month equals the adapter's size chosen above, so the index
        // stays in range; for example, a default day of 31 in April gives index 29, which is day
        // 30.
        dayWheel.setCurrentItem(Math.min(defaultValue.getDayOfMonth(),
                new LocalDate(year, monthWheel.getCurrentItem() + 1, 1).dayOfMonth().getMaximumValue()) - 1);
    }

    public static void showDatePicker(Activity activity, DateTime defaultValue,
            OnDatePickerChangeListener dateChangeListener)
    {
        FollowupSetStartTimeDatePicker datePicker = new FollowupSetStartTimeDatePicker(activity,
                R.style.followup_date_dialog, defaultValue, dateChangeListener);
        datePicker.setCancelable(true);
        datePicker.show();
        configDatePicker(activity, datePicker);
    }

    /**
     * Anchors the dialog at the bottom with its own animation and sets its width to the full width
     * of the display.
     */
    private static void configDatePicker(Activity activity, FollowupSetStartTimeDatePicker datePicker)
    {
        Window window = datePicker.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.followup_dialog_animation);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        datePicker.getWindow().setAttributes(lp);
    }
}
