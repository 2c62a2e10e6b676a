package com.drarorel.dossier.datepicker;

/**
 * Wheel adapter for the whole numbers from min to max, each shown with an optional format
 * (e.g. "%02d"). getValues() gives the item last handed to the wheel, which WheelView leaves at
 * its current item.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;
	private String values;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		values = format != null ? String.format(format, value) : Integer.toString(value);
		return values;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (minValue < 0) {
			len++;
		}
		return len;
	}

	public String getValues() {
		return values;
	}
}
