package com.AlvaTor;

/**
 * Input checks of the library's forms: the user centre's PatternUtil, reached through an instance.
 */
public class PatternUtil extends com.drarorel.usercenter.utils.PatternUtil {

	private static final PatternUtil INSTANCE = new PatternUtil();

	public static PatternUtil getInstance() {
		return INSTANCE;
	}

	/** 11 digits starting with 1, any second digit. */
	public static boolean checkTelPhone2(String str) {
		return str != null && str.matches("^1\\d{10}$");
	}
}
