package com.drarorel.dossier.indexlist.model;

/**
 * A heading of the record list: the category's value (a letter, a date ...), how many records it
 * holds, and whether its heading is shown.
 */
public class MedicalRecordCategory {

	private String value;
	private int count;
	private boolean displayed;

	public MedicalRecordCategory() {
	}

	public MedicalRecordCategory(String value, int count) {
		this.value = value;
		this.count = count;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}
}
