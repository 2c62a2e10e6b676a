/*
 * Single-method callback that hands an implementer a url string to change a text view.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.listener;

public interface MedicalTextViewListener {
	public void changeTextView(String url);
}
