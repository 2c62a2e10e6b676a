package com.TeldeRex.SpecialClass;

import java.io.Serializable;

/** One specialty of a group, with its checked state in the list. */
public class NewSpecialClassItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	int id;
	String specialtyName;
	boolean isChecked;

	public int getId() {
		return id;
	}

	public String getSpecialtyName() {
		return specialtyName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
