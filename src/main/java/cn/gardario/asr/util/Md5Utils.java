/*
 * Computes a file's MD5 as lowercase hexadecimal text and compares it with an expected digest.
 * verifyMd5 checks its inputs, delegates to computeMd5 and logs both digests before a
 * case-insensitive comparison.
 */
package cn.gardario.asr.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	private static final String algorithm = "MD5";

	/**
	 * Returns null if MD5 is unavailable or the file cannot be opened, but wraps a failure while
	 * reading in a RuntimeException.
	 */
	public static String computeMd5(File file) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		byte[] buffer = new byte[8192];
		int read;
		try {
			while ((read = is.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, read);
			}
			byte[] md5sum = messageDigest.digest();
			// Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
			// whose first byte is 0x0a gives 31 characters, and the format-and-replace step pads
			// it back to 32 with '0'.
			BigInteger bigInt = new BigInteger(1, md5sum);
			String md5Hex = bigInt.toString(16);
			md5Hex = String.format("%32s", md5Hex).replace(' ', '0');
			return md5Hex;

		} catch (IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean verifyMd5(String digestString, File file) {
		String calculatedDigest = null;

		// A null or empty expected digest, or a null file, counts as a mismatch.
		if (TextUtils.isEmpty(digestString) || file == null) {
			Logger2.error("MD5 String NULL or File NULL");
			return false;
		} else {
			calculatedDigest = computeMd5(file);
		}

		if (calculatedDigest != null) {
			Logger2.debug("MD5Calculated digest: " + calculatedDigest);
			Logger2.debug("MD5Provided digest: " + digestString);
			return calculatedDigest.equalsIgnoreCase(digestString);
		} else {
			Logger2.error("MD5 calculatedDigest NULL");
			return false;
		}
	}

}
