package com.AlvaTor.BASE64;

import android.util.Base64;

/** Base64 text of bytes (standard alphabet, lines of 76 characters). */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
