/*
 * Keeps one account string in a private shared-preferences file under a fixed key. getAccount
 * returns null until setAccount has stored a value.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountSharedPreference {
	private static final String KEY_ACCOUNT = "account";
	private static final String ACCOUNT_FILE = "Drarorel_account";
	
	public static String getAccount(android.content.Context context) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_FILE,
				android.content.Context.MODE_PRIVATE);
		String account = sp.getString(KEY_ACCOUNT, null);
		return account;
	}

	public static void setAccount(android.content.Context context,
			String account) {
		SharedPreferences sp = context.getSharedPreferences(ACCOUNT_FILE,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(KEY_ACCOUNT, account);
		// apply writes to disk asynchronously, but the in-memory value is visible to a following
		// getAccount at once.
		edit.apply();
	}
}
