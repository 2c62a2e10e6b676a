package com.obleren.xDesign.customview.datepicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text
	 */
	String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * @return the maximum length of text item
	 */
	int getMaximumLength();
}
