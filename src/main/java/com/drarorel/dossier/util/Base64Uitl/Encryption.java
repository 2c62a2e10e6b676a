/*
 * Wraps AES_ForAndroid so callers can work with strings. encrypt turns UTF-8 text into Base64
 * ciphertext and decrypt reverses it. Both use the upper-cased MD5 string of the password as the
 * key.
 */
package com.drarorel.dossier.util.Base64Uitl;

import com.drarorel.usercenter.utils.security.Md5Encrypt;

import java.nio.charset.Charset;

public class Encryption {

    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * 加密
     *
     * @return 返回Base64的加密字符串
     */
    public static String encrypt(String toEncrypt, String password) {
        try {
            byte[] bytes = toEncrypt.getBytes(DEFAULT_CHARSET);
            // decrypt hashes and upper-cases the password the same way; changing only one side
            // makes existing ciphertext unreadable.
            byte[] encrypted = AES_ForAndroid.encrypt(bytes, Md5Encrypt.md5(password).toUpperCase());
            return new String(Base64.encode(encrypted), DEFAULT_CHARSET);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets null rather than an
            // exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密
     *
     * @param toDecrypt Base64的加密字符串
     * @return 返回解密后的字符串
     */
    public static String decrypt(String toDecrypt, String password) {
        try {
            byte[] decoded = Base64.decode(toDecrypt);
            byte[] decrypted = AES_ForAndroid.decrypt(decoded, Md5Encrypt.md5(password).toUpperCase());
            return new String(decrypted, DEFAULT_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
