package com.TeldeRex.widgets.CountDownTimerButton;

import android.content.Context;

/** The number an SMS code is sent to, and for which purpose. */
public class VerificationInfo {

	public enum VerificationType {
		CommonVerification, UnRepeatVerification, UnRepeatVerificationV2_REG, UnRepeatVerificationV2_FP,
		FindMobileVerification
	}

	private final Context mcontext;
	private final String telphone;
	private final VerificationType type;

	public VerificationInfo(Context mcontext, String telphone, VerificationType type) {
		this.mcontext = mcontext;
		this.telphone = telphone;
		this.type = type;
	}

	public Context getMcontext() {
		return mcontext;
	}

	public String getTelphone() {
		return telphone;
	}

	public VerificationType getType() {
		return type;
	}
}
