/*
 * Callback that passes a chosen department name for display.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.listener;

public interface DepartmentTextViewListener
{
	/**
	 * 更新科室textview
	 */
	void updateDepartmentTextView(String departmentName);
}
