/*
 * Callback that passes date and time strings for display in reminder fields.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.listener;

public interface RemindDateTextViewListener
{
	/**
	 * 改变date的textview
	 */
	public void changeDateTextView(String dateString);

	/**
	 * 改变time的textview
	 */
	public void changeTimeTextView(String timeString);
}
