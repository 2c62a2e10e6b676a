/*
 * Turns text into Base64-encoded AES ciphertext and back, using the upper-cased result of
 * Md5Encrypt.md5 on the caller's key as the AES key. Both methods catch every exception, print its
 * stack trace and return null, so a null result means failure, including null input.
 */
package com.drarorel.dossier.util;

import com.AlvaTor.BASE64.Md5Encrypt;
import com.AlvaTor.netdata.AES_ForAndroid;

import java.nio.charset.Charset;

public class Encryption
{
	private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

	public static String encrypt(String content, String encryptKey)
	{
		String result = null;
		try
		{
			byte[] bytes = content.getBytes(DEFAULT_CHARSET);
			byte[] encrypction = AES_ForAndroid.encrypt(bytes, Md5Encrypt.md5(encryptKey).toUpperCase());
			result = new String(Base64.encode(encrypction), DEFAULT_CHARSET);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static String decrypt(String encryptedContent, String encryptKey)
	{
		String result = null;
		try
		{
			byte[] bytes = Base64.decode(encryptedContent);
			byte[] encrypction = AES_ForAndroid.decrypt(bytes, Md5Encrypt.md5(encryptKey).toUpperCase());
			// The decrypted bytes are read as UTF-8, the same charset encrypt uses to turn the
			// text into bytes.
			result = new String(encrypction, DEFAULT_CHARSET);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
