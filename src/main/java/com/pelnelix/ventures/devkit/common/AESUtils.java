/*
 * Decrypts hex-encoded AES ciphertext back to UTF-8 text. It returns null instead of throwing on
 * any bad input.
 */
package com.pelnelix.ventures.devkit.common;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES（ECB/PKCS5Padding，密钥为口令的 UTF-8 字节）与十六进制文本之间的加解密
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 解密十六进制密文；密文或口令不对时返回 null
     */
    public static String decryptFromHexStr(String password, String hexStr) {
        // Odd-length hex cannot form whole bytes, so it is rejected before any decoding.
        if (password == null || hexStr == null || hexStr.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] data = new byte[hexStr.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The password bytes must number 16, 24 or 32. Any other length, like non-hex digits,
            // throws inside the try and yields null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
