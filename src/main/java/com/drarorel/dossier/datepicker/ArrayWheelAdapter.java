package com.drarorel.dossier.datepicker;

/**
 * Wheel adapter for an array of items. getValues() gives the item last handed to the wheel,
 * which WheelView leaves at its current item.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;
	private String values;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		values = String.valueOf(items[index]);
		return values;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}

	public String getValues() {
		return values;
	}
}
