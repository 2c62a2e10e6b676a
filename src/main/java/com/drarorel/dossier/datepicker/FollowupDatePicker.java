/*
 * Shows a dialog with year, month and day wheels plus a wheel of base-date descriptions, and hands
 * the chosen values to an OnDateChangeListener when the complete button is pressed. The
 * constructor only stores the starting date, the sizes and the description list. onCreate inflates
 * the layout, binds the views and wires the listeners, then fills the wheels, falling back to
 * today's date when no year or month was given. Each month or year change rebuilds the day wheel
 * with a fresh adapter, and the callback reads whichever day adapter is current.
 */
package com.drarorel.dossier.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FollowupDatePicker extends Dialog implements View.OnClickListener {
	/**
	 * Style passed to the Dialog constructor for every picker instance.
	 */
	private static int theme = R.style.followup_date_dialog;

	private Button close;
	private Button complete;

	private WheelView dayWheel;
	private WheelView monthWheel;
	private WheelView yearWheel;
	private WheelView baseDateWheel;

	private LinearLayout date_layout;
	/**
	 * Never set to true in this class, so every month or year change rebuilds the day wheel.
	 */
	private boolean scrolling = false;

	private NumericWheelAdapter dayAdapter;
	private NumericWheelAdapter monthAdapter;
	private NumericWheelAdapter yearAdapter;
	private ArrayWheelAdapter dateDescriptionAdapter;

	private Context context = null;
	private OnDateChangeListener onDateChangeListener;

	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;

	/**
	 * Width and height size the date layout in onCreate.
	 */
	private int width;
	private int height;

	private String currentDateDescription;
	private String[] baseDateArray;// 基准数据

	public FollowupDatePicker(Context context, OnDateChangeListener onDateChangeListener, String currentDateDescription,
			int currentYear, int currentMonth, int currentDay, int width, int height, String[] dateArray) {
		super(context, theme);
		this.context = context;
		this.onDateChangeListener = onDateChangeListener;
		this.currentYear = currentYear;
		this.currentMonth = currentMonth;
		this.currentDay = currentDay;
		this.width = width;
		this.height = height;
		this.currentDateDescription = currentDateDescription;
		this.baseDateArray = dateArray;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select_wheel);
		// Views must be looked up before listeners attach to them and before the layout is
		// resized.
		initView();
		initListener();
		// Uses the full width and a third of the height plus 10 pixels, so a height of 900 gives
		// 310.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height / 3 + 10);
		date_layout.setLayoutParams(params);
		Calendar calendar = Calendar.getInstance();
		// A year or month of 0 means no date was supplied; Calendar.MONTH counts from 0, hence the
		// +1.
		if (currentYear == 0 || currentMonth == 0) {
			currentYear = calendar.get(Calendar.YEAR);
			currentMonth = calendar.get(Calendar.MONTH) + 1;
			currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		yearAdapter = new NumericWheelAdapter(1900, 2100);
		yearWheel.setAdapter(yearAdapter);
		// The index is the offset from 1900, so 2024 becomes item 124; the year must lie between
		// 1900 and 2100.
		int currentYearIndex = currentYear - 1900;
		yearWheel.setCurrentItem(currentYearIndex);
		yearWheel.setVisibleItems(5);

		// "%02d" zero-pads the labels, so March shows as 03.
		monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
		monthWheel.setAdapter(monthAdapter);
		monthWheel.setCurrentItem(currentMonth - 1);
		monthWheel.setCyclic(false);
		monthWheel.setVisibleItems(5);

		// Runs after the year and month wheels have their items set, because it reads both to size
		// the day wheel.
		updateDays();
		dayWheel.setCyclic(false);
		dayWheel.setVisibleItems(5);

		// 基准日期配置
		dateDescriptionAdapter = new ArrayWheelAdapter(baseDateArray);

		baseDateWheel.setCyclic(false);
		baseDateWheel.setAdapter(dateDescriptionAdapter);
		// When the description is not in the list, the wheel's selection is left unchanged.
		int position = getCurrentDateDescriptionPosition();
		if (position != -1) {
			baseDateWheel.setCurrentItem(position);
		}
	}

	private void initListener() {
		close.setOnClickListener(this);
		complete.setOnClickListener(this);
		// wheel scroll listener
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {

			@Override
			public void onChanged() {
				if (!scrolling) {
					updateDays();
				}
			}
		};
		monthWheel.addChangingListener(wheelListener);
		yearWheel.addChangingListener(wheelListener);
	}

	private void initView() {
		close = (Button) findViewById(R.id.close);
		complete = (Button) findViewById(R.id.complete);
		date_layout = (LinearLayout) findViewById(R.id.date_selelct_layout);
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		baseDateWheel = (WheelView) findViewById(R.id.dateDescription);

	}

	/**
	 * Updates day wheel. Sets max days according to month and year
	 */
	private void updateDays() {
		// Months are matched as text: wheel index 1 becomes "2", which is in neither list, so
		// February falls through to the leap-year test.
		List<String> bigNum = Arrays.asList("1", "3", "5", "7", "8", "10", "12");
		List<String> littleNum = Arrays.asList("4", "6", "9", "11");
		int year = yearWheel.getCurrentItem() + 1900;
		if (bigNum.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			dayAdapter = new NumericWheelAdapter(1, 31, "%02d");
		} else if (littleNum.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
			dayAdapter = new NumericWheelAdapter(1, 30, "%02d");
		} else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			dayAdapter = new NumericWheelAdapter(1, 29, "%02d");
		} else {
			dayAdapter = new NumericWheelAdapter(1, 28, "%02d");
		}
		dayWheel.setAdapter(dayAdapter);
		// Each rebuild re-selects the day given at start (or today's), not the day last shown on
		// the wheel, or the month's last day when the month is shorter.
		dayWheel.setCurrentItem(Math.min(currentDay, dayAdapter.getItemsCount()) - 1);
	}

	/**
	 * 获取当前的日期描述在基准数据里面的位置
	 * 
	 * @return 位置, 找不到时为 -1
	 */
	private int getCurrentDateDescriptionPosition() {
		int position = -1;
		for (int i = 0; i < baseDateArray.length; i++) {
			// A result of -2 means no match; the first index whose entry equals the current
			// description is kept.
			if (checkDateDescriptionIsEquals(i) != -2) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Returns the given position when that entry equals currentDateDescription, otherwise -2.
	 */
	private int checkDateDescriptionIsEquals(int position) {
		if (!currentDateDescription.equals(baseDateArray[position]))
			return -2;
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Close dismisses the dialog without calling the listener.
		case R.id.close:
			dismiss();
			break;
		case R.id.complete:
			CountlyAgent.onEvent(context, "UMssp-picktime", "设置时间");
			// Passes each adapter's getValues result in description, year, month, day order;
			// dayAdapter is the one built by the latest updateDays.
			onDateChangeListener.onDateChanged(dateDescriptionAdapter.getValues(), yearAdapter.getValues(),
					monthAdapter.getValues(), dayAdapter.getValues());
			dismiss();
		}
	}

	/**
	 * Receives the picked values as strings when the user confirms.
	 */
	public interface OnDateChangeListener {
		public void onDateChanged(String dateDescription, String year, String month, String day);
	}

}
