/*
 * Single-method callback that hands an implementer new text for a group text view.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.listener;

public interface CaseGroupTextViewListener {
	public void updateGroupTextView(String text);
}
