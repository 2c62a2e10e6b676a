/*
 * Shows a dialog anchored to the bottom of the screen with three wheels for choosing a relative
 * time span: a number wheel built with bounds 0 and 50, a unit of day, week or year, and before or
 * after. showDateSpanPicker builds the dialog, registers the listener and shows it, then stretches
 * its window to the display width. onCreate runs on the first show; it finds the views, sets the
 * adapters, preselects the wheels from the given SolutionRemindFormDate and before/after code, and
 * wires the buttons. OK reports the selection and the caller's position index to the listener and
 * closes the dialog, while the close button only dismisses it.
 */
package com.drarorel.dossier.followup.solution;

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
import com.drarorel.dossier.datepicker.ArrayWheelAdapter;
import com.drarorel.dossier.datepicker.NumericWheelAdapter;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.followup.solution.solutionJsonResult.SolutionRemindFormDate;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 定制化随访方案 项目跟踪的地方 日期选择
 */
public class FollowupCustomSolutionContentDatePicker extends Dialog
{
    private Button closeButton;

    private Button okButton;

    private WheelView valueWheel;
    
    private WheelView unitWheel;
    
    private WheelView beforeOrAfterWheel;
    
    private OnDateChangeListener dateChangeListener;
    
    private SolutionRemindFormDate previousValue;
    
    /**
     * Before/after code as callers and the listener use it: 1 means before and 2 means after. The
     * constructor always overwrites this default.
     */
    private int beforeAfter = 2;
    
    /**
     * Index from the caller, handed back unchanged in onDateChanged so the caller can tell which
     * entry was edited.
     */
    private int position;
    
    /**
     * Unit labels for the unit wheel. The OK handler passes the selected label itself, not its
     * index, to the listener.
     */
    private String[] baseDateArray = new String[]{"日", "周","年"};
    //wheel值在数据中的位置0-前 1-后
    private String[] beforeAfterArray = new String[]{"前","后"};

    /**
     * nodeDate must not be null, because setDefaultData reads its year, week and day when the
     * dialog is created.
     */
    public FollowupCustomSolutionContentDatePicker(Context context, int theme, SolutionRemindFormDate nodeDate, int i, int beforeAfter)
    {
        super(context, theme);
        previousValue = nodeDate;
        position = i;
        this.beforeAfter = beforeAfter;
        
    }
    
    public static void showDateSpanPicker(Activity activity, SolutionRemindFormDate nodeDate, int i, OnDateChangeListener dateChangeListener, int beforeAfter)
    {
        FollowupCustomSolutionContentDatePicker dialog = new FollowupCustomSolutionContentDatePicker(activity, R.style.followup_date_dialog,nodeDate,i, beforeAfter);
        dialog.setOnDateChangeListener(dateChangeListener);
        dialog.setCancelable(true);
        dialog.show();
        // Runs after show(), so the gravity, animation and width are applied to the window of the
        // shown dialog.
        configDatePicker(activity, dialog);
    }
    
    private static void configDatePicker(Activity activity, FollowupCustomSolutionContentDatePicker dialog)
    {
        Window window = dialog.getWindow(); 
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.followup_dialog_animation);
        /* 设置窗口的宽度 */
        @SuppressWarnings("deprecation")
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full display width, so the bottom sheet spans the screen from edge to edge.
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView must run first because every later step uses the fields it assigns. Adapters
        // are set before setDefaultData selects items on the wheels.
        setContentView(R.layout.date_span_select_wheel);
        initView();
        initAdapter();
        setDefaultData();
        initListener();
    }
    
    public void setOnDateChangeListener(OnDateChangeListener dateChangeListener)
    {
        this.dateChangeListener = dateChangeListener;
    }
    
    private void setDefaultData()
    {
        int value = 0;
        int unit = 1;
        
        // Later checks override earlier ones: a nonzero day wins over week, and week wins over
        // year. For year 2 and day 3, the wheels show 3 and the day unit. When all three are zero,
        // the wheels show 0 and the week unit.
        if(previousValue.getYear() != 0)
        {
            value = previousValue.getYear();
            unit = 2;
        }
        if(previousValue.getWeek() != 0)
        {
            unit = 1;
            value = previousValue.getWeek();
        }
        if(previousValue.getDay() != 0)
        {
            unit = 0;
            value = previousValue.getDay();
        }
        // Maps code 1 to the "前" item and code 2 to the "后" item. Any other code falls back to
        // item 0.
        int beforeAfterValue = 0;
        if(beforeAfter == 1)
        {
            beforeAfterValue = 0;
        }
        else if(beforeAfter == 2)
        {
            beforeAfterValue = 1;
        }
        
        // The numeric adapter's lower bound is 0, so the count itself is used as the item index.
        valueWheel.setCurrentItem(value);
        unitWheel.setCurrentItem(unit);
        beforeOrAfterWheel.setCurrentItem(beforeAfterValue);
    }
    
    private void initListener()
    {
        closeButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                int value = valueWheel.getCurrentItem();
                
                //wheel值在数据中的位置0-天 1-周 2-年
                String unit = baseDateArray[unitWheel.getCurrentItem()];
                // Turns the item index back into the 1/2 code, so a round trip keeps the value:
                // code 2 → item 1 → 2.
                int beforeAfter = beforeOrAfterWheel.getCurrentItem() + 1;
                // A listener must be set by this point. showDateSpanPicker sets one before showing
                // the dialog.
                dateChangeListener.onDateChanged(beforeAfter, value, unit, position);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    
    /**
     * 初始化Adapter
     */
    private void initAdapter()
    {
        NumericWheelAdapter valueAdapter = new NumericWheelAdapter(0, 50);
        valueWheel.setAdapter(valueAdapter);
        valueWheel.setCyclic(false);
        valueWheel.setVisibleItems(5);
        
        //array adapter
        ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter(baseDateArray);
        unitWheel.setAdapter(unitAdapter);
        unitWheel.setCyclic(false);
        unitWheel.setVisibleItems(3);
        
        //array adapter
        ArrayWheelAdapter beforeOrAfterAdapter = new ArrayWheelAdapter(beforeAfterArray);
        beforeOrAfterWheel.setAdapter(beforeOrAfterAdapter);
        beforeOrAfterWheel.setCyclic(false);
        beforeOrAfterWheel.setVisibleItems(3);
    }

    /**
     * View初始化
     */
    private void initView()
    {
        closeButton = (Button) findViewById(R.id.date_span_picker_close);
        okButton = (Button) findViewById(R.id.date_span_picker_complete);
        valueWheel = (WheelView) findViewById(R.id.date_span_value);
        unitWheel = (WheelView) findViewById(R.id.date_span_unit);
        beforeOrAfterWheel = (WheelView) findViewById(R.id.date_span_before_after);
    }
    
    /**
     * Receives the before/after code (1 or 2), the count, the unit label from baseDateArray, and
     * the position given to the constructor.
     */
    public interface OnDateChangeListener 
    {
        public void onDateChanged(int beforeOrAfter, int value, String unit, int i);
    }
}
