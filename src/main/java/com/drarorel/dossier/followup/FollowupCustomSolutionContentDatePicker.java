/*
 * A bottom-anchored dialog with two wheels, a count from 1 to 50 and a unit, used to pick a
 * reminder span. It opens on the span in previousValue, and OK hands the chosen count, unit string
 * and caller-supplied position to the listener. showDateSpanPicker is the usual entry point: it
 * builds the dialog, sets the listener, shows it, then widens and anchors its window. In onCreate
 * the wheels get adapters before setDefaultData selects items on them.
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
import com.drarorel.dossier.datepicker.ArrayWheelAdapter;
import com.drarorel.dossier.datepicker.NumericWheelAdapter;
import com.drarorel.dossier.datepicker.WheelView;
import com.drarorel.dossier.followup.domain.solutionJsonResult.SolutionRemindFormDate;

public class FollowupCustomSolutionContentDatePicker extends Dialog
{
	
	private WheelView valueWheel;
	private WheelView unitWheel;
	private Button closeButton;
	private Button okButton;
	
	/**
	 * Index 0 to 3 stands for year, month, week and day, matching the indices chosen in
	 * setDefaultData. The entry itself is the unit string sent to the listener.
	 */
	private String [] baseDateArray = new String []{"年","月","周","日"};
	private SolutionRemindFormDate previousValue;
	/**
	 * Not used by the dialog itself; it is returned unchanged so the caller knows which item the
	 * span belongs to.
	 */
	private int position;
	private OnDateChangeListener dateChangeListener;

	public FollowupCustomSolutionContentDatePicker(Context context, int theme, SolutionRemindFormDate previousValue, int position)
	{
		super(context, theme);
		this.previousValue = previousValue;
		this.position=position;
	}
	
	protected FollowupCustomSolutionContentDatePicker(Context context, boolean cancelable, OnCancelListener cancelListener, SolutionRemindFormDate previousValue, int position)
	{
		super(context, cancelable, cancelListener);
		this.previousValue = previousValue;
		this.position=position;
	}
	
	public FollowupCustomSolutionContentDatePicker(Context context, SolutionRemindFormDate previousValue, int position)
	{
		// A theme of 0 makes Dialog use its default dialog theme.
		this(context, 0, previousValue,position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_span_select_wheel);
		initView();
		initAdapter();
		// Must follow initAdapter, since it selects items on wheels that need their adapters
		// first.
		setDefaultData();
		initListener();
	}
	
	public void setOnDateChangeListener(OnDateChangeListener dateChangeListener)
	{
		this.dateChangeListener = dateChangeListener;
	}
	
	public interface OnDateChangeListener
	{
		void onDateChanged(int i, String unit, int position);
	}
	
	/**
	 * Later non-zero fields override earlier ones, so day wins over week, week over month, month
	 * over year. The wheel index is the count minus 1 because the wheel starts at 1. For example,
	 * month 3 with the rest 0 gives index 2 with unit index 1, shown as 3 and month. With all four
	 * fields 0, the wheels show 1 and year.
	 */
	private void setDefaultData()
	{
		int value = 0;
		int index = 0;
		
		if(previousValue.getYear()!=0)
		{
			value = previousValue.getYear()-1;
			index = 0;
		}
		if(previousValue.getMonth()!=0)
		{
			value = previousValue.getMonth()-1;
			index = 1;
		}
		if(previousValue.getWeek()!=0)
		{
			value = previousValue.getWeek()-1;
			index = 2;
		}
		if(previousValue.getDay()!=0)
		{
			value = previousValue.getDay()-1;
			index = 3;
		}
		
		valueWheel.setCurrentItem(value);
		unitWheel.setCurrentItem(index);
	}

	private void initListener()
	{
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adds 1 to turn the wheel index back into the shown count, so index 6 reports 7.
				int value = valueWheel.getCurrentItem()+1;				
				String unit = baseDateArray[unitWheel.getCurrentItem()];
				// The listener is the one passed in through setOnDateChangeListener, which
				// showDateSpanPicker sets before show().
				dateChangeListener.onDateChanged(value, unit, position);
				dismiss();
			}
		});
	}
	
	private void initAdapter()
	{
		NumericWheelAdapter valueAdapter = new NumericWheelAdapter(1, 50);
		valueWheel.setAdapter(valueAdapter);
		// Non-cyclic, so scrolling stops at 1 and 50 instead of wrapping.
		valueWheel.setCyclic(false);
		valueWheel.setVisibleItems(5);

		ArrayWheelAdapter unitAdapter = new ArrayWheelAdapter(baseDateArray);
		unitWheel.setAdapter(unitAdapter);
		unitWheel.setCyclic(false);
		unitWheel.setVisibleItems(3);
	}

	private void initView()
	{
		closeButton = (Button) findViewById(R.id.date_span_picker_close);
		okButton = (Button) findViewById(R.id.date_span_picker_complete);
		valueWheel = (WheelView) findViewById(R.id.date_span_value);
		unitWheel = (WheelView) findViewById(R.id.date_span_unit);
	}
	
	public static void showDateSpanPicker(Activity activity, SolutionRemindFormDate previousValue, int position, OnDateChangeListener dateChangeListener)
	{
		FollowupCustomSolutionContentDatePicker picker 
			= new FollowupCustomSolutionContentDatePicker(activity, R.style.followup_date_dialog, previousValue, position);
		picker.setOnDateChangeListener(dateChangeListener);
		picker.setCancelable(true);
		picker.show();		
		// The window is adjusted after show(), once the dialog's window is in use.
		configDatePicker(activity, picker);
	}
	
	private static void configDatePicker(Activity activity, FollowupCustomSolutionContentDatePicker picker)
	{
		Window window = picker.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.followup_dialog_animation);
		WindowManager manager = activity.getWindowManager();
		
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Setting the width to the display width, together with bottom gravity, makes the dialog
		// span the full screen width at the bottom.
		lp.width = display.getWidth();

		picker.getWindow().setAttributes(lp);
	}
	
}
