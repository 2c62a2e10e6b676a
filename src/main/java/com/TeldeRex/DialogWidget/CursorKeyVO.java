/*
 * Pairs a cursor column name with its column index; both fields are package-visible and also
 * exposed through getters and setters.
 */
package com.TeldeRex.DialogWidget;

public class CursorKeyVO {

	String columName;
	int columnIndex;

	public String getColumName() {
		return columName;
	}

	public void setColumName(String columName) {
		this.columName = columName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

}
