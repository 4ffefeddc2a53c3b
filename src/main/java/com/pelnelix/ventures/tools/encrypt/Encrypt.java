/*
 * Static crypto helpers for request and response bodies. encrypt and decrypt each derive a
 * 16-character key and IV from the timestamp and random string by hashing, then run AES-CBC with
 * PKCS5 padding over UTF-8 text, carrying the ciphertext as Base64. The two directions use
 * different derivations, so a response cannot be read with the request key. Every checked failure
 * is rethrown as IllegalStateException.
 */
package com.pelnelix.ventures.tools.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口加密用的基础算法：MD5（32 位小写十六进制）、Base64、AES/CBC/PKCS5Padding（密文 Base64）。
 * encrypt/decrypt 按时间戳与随机串推出密钥和向量，与 TMEncryptBean 相同
 */
public class Encrypt {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * SecureRandom picks each character uniformly from the 62 letters and digits.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and %02x gives two lowercase hex digits per byte, so the 16
                // digest bytes become 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptBASE64(String text) {
        // NO_WRAP keeps the output on one line, so no newline enters the hashed string.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String AESEncrypt(String plain, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String AESDecrypt(String secret, String key, String iv) {
        try {
            // A wrong key, a wrong IV or corrupted text fails in doFinal and surfaces as
            // IllegalStateException.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(secret, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 请求加密：key = MD5(B64(ts)+MD5(rnd)) 前 16 位，iv = MD5(B64(rnd)+MD5(ts)) 前 16 位
     */
    public static String encrypt(String plain, String tmTimestamp, String randomString) {
        // The 32-character hex digest is cut to 16 ASCII characters, which are 16 bytes in UTF-8,
        // giving an AES-128 key.
        String key = MD5(encryptBASE64(tmTimestamp) + MD5(randomString)).substring(0, 16);
        String iv = MD5(encryptBASE64(randomString) + MD5(tmTimestamp)).substring(0, 16);
        return AESEncrypt(plain, key, iv);
    }

    /**
     * 返回解密：key = MD5(B64(ts)+MD5(ts)) 前 16 位，iv = MD5(rnd) 前 16 位
     */
    public static String decrypt(String secret, String tmTimestamp, String randomString) {
        String key = MD5(encryptBASE64(tmTimestamp) + MD5(tmTimestamp)).substring(0, 16);
        // Here the key depends only on the timestamp and the IV only on the random string.
        String iv = MD5(randomString).substring(0, 16);
        return AESDecrypt(secret, key, iv);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be exactly 16 bytes; the strings built by encrypt and decrypt always are.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
