package com.talralin.rm.tools;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 signature of the request data, Base64-encoded.
 */
public class HMACSHA1 {

	private static final String HMAC_SHA1 = "HmacSHA1";

	public static String getSignature(String key, String data) throws Exception {
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1));
		byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
		return new String(Base64.encode(rawHmac, Base64.NO_WRAP));
	}
}
