package com.AlvaTor.netdata;

/**
 * A server reply: success flag (resultObj), reason and error code on failure, row count and the
 * payload (obj) as text.
 */
public class BaseObjectVO {
	private int numRows;
	private String obj;
	private boolean resultObj;
	private String reason;
	private String errorCode;

	public int getNumRows() {
		return numRows;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public boolean isResultObj() {
		return resultObj;
	}

	public void setResultObj(boolean resultObj) {
		this.resultObj = resultObj;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
