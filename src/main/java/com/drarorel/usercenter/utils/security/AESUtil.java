/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, taking the key from the UTF-8
 * bytes of a key string. encrypt and decrypt do the cipher work and return null on the caught
 * crypto failures. The string helpers encode plaintext as UTF-8 and ciphertext as Base64, and the
 * one-argument forms use the fixed AES_KEY.
 */
package com.drarorel.usercenter.utils.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * Number of key bytes that encrypt takes from the key string; 32 bytes makes an AES-256 key.
     */
    static int AES_PASSWORD_LENGTH = 32; //加密时使用的密码长度
    public static final String AES_KEY = "AES_KEY_PLACEHOLDER_000000000000";


    /**
     * 使用AES加密算法，对原文进行加密．
     *
     * @param content AES算法的原文存放于content中
     * @param rawKey  由密钥字符串生成一对一的密钥．
     * @return 加密后产生的密文
     */
    public static byte[] encrypt(byte[] content, String rawKey) {
        // The key must encode to at least 32 UTF-8 bytes. A shorter key makes System.arraycopy
        // throw ArrayIndexOutOfBoundsException, which the catch does not cover, so it reaches the
        // caller. Bytes past the 32nd are ignored.
        byte[] pwd = new byte[AES_PASSWORD_LENGTH];
        byte[] encrypted = null;
        try {
            byte[] all = rawKey.getBytes("utf-8");
            System.arraycopy(all, 0, pwd, 0, AES_PASSWORD_LENGTH);
            SecretKeySpec skeySpec = new SecretKeySpec(pwd, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            // Padding rounds the output up to the next multiple of 16 bytes: a 5-byte input gives
            // 16 bytes, and a 16-byte input gives 32.
            encrypted = cipher.doFinal(content);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | BadPaddingException | UnsupportedEncodingException e1) {
            e1.printStackTrace();
            encrypted = null;
        }
        return encrypted;
    }

    /**
     * 使用指定密码，对密文进行解密
     *
     * @param content 需要解密的内容
     * @param rawKey  密钥
     * @return 解密后的内容，失败时为 null
     */
    public static byte[] decrypt(byte[] content, String rawKey) {
        // Here the key size is the string's char count, so it must be 16, 24 or 32 for AES. Any
        // other length raises InvalidKeyException, and the method returns null.
        byte[] pwd = new byte[rawKey.length()];
        byte[] decrypted = null;
        try {
            byte[] all = rawKey.getBytes("utf-8");
            System.arraycopy(all, 0, pwd, 0, rawKey.length());
            SecretKeySpec skeySpec = new SecretKeySpec(pwd, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException
                | UnsupportedEncodingException | BadPaddingException e) {
            e.printStackTrace();

            decrypted = null;
        }
        return decrypted;
    }



    /**
     * 将原字符串加密后，使用 base64 输出
     *
     * @param sourceStr 原字符串
     * @return 加密且base64过的对象
     */
    public static String encryptToBase64String(String sourceStr) {
        String result = "";
        try {
            byte[] bytes = encrypt(sourceStr.getBytes("utf-8"), AES_KEY);
            result = new String(Base64.encode(bytes), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 解码已加密的 Base64 字符串
     *
     * @param base64Str 原Base64
     * @return 字符串结果
     */
    public static String decryptBase64String(String base64Str) {
        String result = "";
        try {
            // When decrypt returns null, the String constructor throws NullPointerException, which
            // is caught, so every failure yields null rather than an empty string.
            byte[] bytes = decrypt(Base64.decode(base64Str), AES_KEY);
            result = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Works like the one-argument form but with a caller-supplied key, which must meet decrypt's
     * length rule; returns null on any failure.
     */
    public static String decryptBase64String(String base64Str, String key) {
        String result = null;
        try {
            byte[] bytes = decrypt(Base64.decode(base64Str), key);
            result = new String(bytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
