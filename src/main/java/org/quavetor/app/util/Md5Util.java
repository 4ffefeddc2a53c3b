/*
 * Turns a string into the lowercase 32-character hex form of its MD5 digest, padding each byte to
 * two digits; if MD5 is unavailable it returns an empty string.
 */
package org.quavetor.app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String getPwd(String pwd) {
        String password = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("md5");
            byte[] mdbytes = md5.digest(pwd.getBytes());
            for (byte bytes : mdbytes) {
                // Masking gives 0..255; a byte of 10 becomes "a" from toHexString, which the
                // branch below pads to "0a".
                int temp = bytes & 0xff;
                if (temp < 16 && temp >= 0) {
                    password += "0" + Integer.toHexString(temp);
                } else {
                    password += Integer.toHexString(temp);
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            password = "";
        }
        return password;

    }
}
