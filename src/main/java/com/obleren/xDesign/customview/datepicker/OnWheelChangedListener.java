package com.obleren.xDesign.customview.datepicker;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 */
	void onChanged();

}
