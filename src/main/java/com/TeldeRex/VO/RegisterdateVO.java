package com.TeldeRex.VO;

import java.io.Serializable;

/** The registration date as the server writes it: a date object with its time in ms. */
public class RegisterdateVO implements Serializable {

	private static final long serialVersionUID = 1L;

	long time;

	public long getTime() {
		return time;
	}
}
