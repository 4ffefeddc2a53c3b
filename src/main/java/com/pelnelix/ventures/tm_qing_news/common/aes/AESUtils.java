package com.pelnelix.ventures.tm_qing_news.common.aes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB/PKCS5Padding, the key is the password's UTF-8 bytes) to hexadecimal text, as the usage
 * report sends its fields.
 */
public class AESUtils {

    /** The hex of the encrypted text; null when the key is unusable. */
    public static String encrypt2HexStr(String password, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
