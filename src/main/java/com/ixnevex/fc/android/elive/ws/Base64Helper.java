/*
 * Null-tolerant wrappers over android.util.Base64 that convert between text, raw bytes and Base64.
 * String overloads return null for null or empty input, and byte overloads return null for null
 * input. Decoding reads the DEFAULT format, and encoding writes one line with no line breaks
 * (NO_WRAP). Conversions between String and bytes use the platform default charset.
 */
package com.ixnevex.fc.android.elive.ws;

import android.text.TextUtils;
import android.util.Base64;

public class Base64Helper {

    public static String decode2String(String base64) {
        return TextUtils.isEmpty(base64) ? null : decode2String(base64.getBytes());

    }

    public static String decode2String(byte[] base64) {
        byte[] bytes = decode(base64);
        // The decoded bytes are read with the platform default charset, so non-ASCII text only
        // round-trips if the encoder used the same charset.
        return bytes == null ? null : new String(bytes);
    }

    public static byte[] decode(String base64) {
        return TextUtils.isEmpty(base64) ? null : decode(base64.getBytes());
    }

    public static byte[] decode(byte[] base64) {
        // Malformed input, such as bad padding, makes Base64.decode throw IllegalArgumentException
        // instead of returning null.
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    public static String encode2String(String base64) {
        return TextUtils.isEmpty(base64) ? null : encode2String(base64.getBytes());

    }

    public static String encode2String(byte[] base64) {
        byte[] bytes = encode(base64);
        return bytes == null ? null : new String(bytes);
    }

    public static byte[] encode(String base64) {
        return TextUtils.isEmpty(base64) ? null : encode(base64.getBytes());
    }

    public static byte[] encode(byte[] base64) {
        // For example, the bytes of "hi" (0x68 0x69) encode to "aGk=" with no trailing newline.
        return base64 == null ? null : Base64.encode(base64, Base64.NO_WRAP);
    }
}
