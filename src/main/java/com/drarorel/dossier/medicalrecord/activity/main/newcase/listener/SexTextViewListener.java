/*
 * Single-method callback that hands an implementer new text for a sex text view.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.listener;

public interface SexTextViewListener {
	public void updateSexTextView(String text);
}
