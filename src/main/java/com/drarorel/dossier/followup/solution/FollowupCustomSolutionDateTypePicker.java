/*
 * Shows a dialog anchored to the bottom of the screen with one wheel listing four date types:
 * surgery, discharge, visit and follow date. It reports the chosen type as an integer code.
 * showDateTypePicker creates the dialog with the current code, sets the listener, shows it and
 * widens its window to the display. onCreate then binds the views, fills the wheel, preselects the
 * item for the current code and wires the buttons. On OK, the wheel index is translated through a
 * table that skips code 2 and passed to the listener before the dialog closes; the close button
 * only dismisses it.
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
import com.drarorel.dossier.datepicker.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 定制化随访方案 项目跟踪的地方 日期类型选择
 */
public class FollowupCustomSolutionDateTypePicker extends Dialog
{
    private Button closeButton;
    private Button okButton;

    private WheelView dateTypeWheel;
    
    private OnDateTypeChangeListener dateChangeListener;
    
    /**
     * Type code the dialog opens with. initAdapter converts it to a wheel index.
     */
    private int previousValue;

    /**
     * Labels in wheel order. The spaces around each label are part of the displayed text.
     */
    private String[] baseDateArray = new String[]{"   手术日期   ", "   出院日期   ", "   就诊日期   ", "   关注日期   "};

    public FollowupCustomSolutionDateTypePicker(Context context, int theme, int nodeDate)
    {
        super(context, theme);
        previousValue = nodeDate;
    }
    
    public static void showDateTypePicker(Activity activity, int nodeDate, OnDateTypeChangeListener dateChangeListener)
    {
        FollowupCustomSolutionDateTypePicker dialog = new FollowupCustomSolutionDateTypePicker(activity, R.style.followup_date_dialog, nodeDate);
        dialog.setOnDateChangeListener(dateChangeListener);
        dialog.setCancelable(true);
        dialog.show();
        // Called after show(), so the gravity, animation and width apply to the window of the
        // shown dialog.
        configDatePicker(activity, dialog);
    }
    
    private static void configDatePicker(Activity activity, FollowupCustomSolutionDateTypePicker dialog)
    {
        Window window = dialog.getWindow(); 
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.followup_dialog_animation);
        /* 设置窗口的宽度 */
        @SuppressWarnings("deprecation")
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView runs first, because initAdapter and initListener use the fields it sets.
        setContentView(R.layout.solution_date_type_whell);
        initView();
        initAdapter();
        initListener();
    }
    
    public void setOnDateChangeListener(OnDateTypeChangeListener dateChangeListener)
    {
        this.dateChangeListener = dateChangeListener;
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
                int unitIndex = dateTypeWheel.getCurrentItem();
                // Item-to-code table: 0 → 0, 1 → 1, 2 → 3, 3 → 4. Code 2 comes only from the
                // default branch, for an index outside 0 to 3.
                int unit = 3;
                switch(unitIndex)
                {
                    case 0:
                        unit = 0;
                        break;
                    case 1:
                        unit = 1;
                        break;
                    case 2:
                        unit = 3;
                        break;
                    case 3:
                        unit = 4;
                        break;
                    default:
                        unit = 2;
                        break;
                }
                // A listener must be set by this point. showDateTypePicker sets one before showing
                // the dialog.
                dateChangeListener.onDateTypeChanged(unit);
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
        ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter(baseDateArray);
        dateTypeWheel.setAdapter(unitAdapter);
        dateTypeWheel.setCyclic(false);
        dateTypeWheel.setVisibleItems(5);
        
        // Codes 3 and 4 map to indexes 2 and 3, as in the OK handler. % 4 keeps any other
        // non-negative code within the four items, for example 5 → 1. A
        // negative code stays negative in Java.
        int index = (previousValue == 3 || previousValue == 4) ? previousValue - 1 : previousValue % 4;
        dateTypeWheel.setCurrentItem(index);
    }

    /**
     * View初始化
     */
    private void initView()
    {
        closeButton = (Button) findViewById(R.id.date_span_picker_close);
        okButton = (Button) findViewById(R.id.date_span_picker_complete);
        dateTypeWheel = (WheelView) findViewById(R.id.solution_date_type);
    }
    
    /**
     * Receives the code produced by the OK handler's table.
     */
    public interface OnDateTypeChangeListener 
    {
        public void onDateTypeChanged(int unit);
    }
}
