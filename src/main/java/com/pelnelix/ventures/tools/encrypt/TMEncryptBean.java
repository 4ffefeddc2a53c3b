/*
 * Builds the tm* request headers and AES-encrypts or decrypts strings with a key and IV derived
 * from a timestamp and a 16-character random string, both fixed when each instance is constructed.
 * The static encrypt flag applies to every instance and tempEncrypt to one instance. When both
 * flags are false, the plain header carries only tmencrypt=0 and both cipher methods return their
 * input unchanged. getEncryptHeaderNew ignores the flags. Each derivation chains the MD5 and
 * Base64 helpers of Encrypt.
 */
package com.pelnelix.ventures.tools.encrypt;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TMEncryptBean {
    public static boolean encrypt = false;
    public boolean tempEncrypt = false;
    private String tmTimestamp;
    private String randomString;

    private static final int randomStringLength = 16;

    /**
     * Both values are captured once, so the headers and cipher calls of one instance all share the
     * same timestamp and random string.
     */
    public TMEncryptBean() {
        this.tmTimestamp = String.valueOf(System.currentTimeMillis());
        this.randomString = Encrypt.getRandomString(randomStringLength);
    }

    public Map<String, String> getEncryptHeader() {
        Map<String, String> header = new HashMap<>();
        if (encrypt || tempEncrypt) {
            header.put("tmencrypt", String.valueOf(1));
            header.put("tmtimestamp", tmTimestamp);
            header.put("tmrandomnum", randomString);
            header.put("tmencryptkey", getEncryptKey());
        } else {
            header.put("tmencrypt", String.valueOf(0));
        }
        return header;
    }

    public Map<String, String> getEncryptHeaderNew() {
        Map<String, String> header = new HashMap<>();
        header.put("tmtimestampnew", tmTimestamp);
        header.put("tmrandomnumnew", randomString);
        header.put("tmencryptkeynew", getEncryptKey());
        return header;
    }


    /**
     * Computes MD5(Base64(MD5(timestamp) + random) + random), so the result is built only from the
     * two values sent beside it in the headers.
     */
    private String getEncryptKey() {
        return Encrypt.MD5(Encrypt.encryptBASE64(Encrypt.MD5(tmTimestamp) + randomString) + randomString);
    }

    public String encrypt(String plain) {
        return encrypt(plain, tmTimestamp, randomString);
    }

    public String decrypt(String secret) {
        return decrypt(secret, tmTimestamp, randomString);
    }

    public String encrypt(String plain, String tmTimestamp, String randomString) {
        String secret = plain;
        if (encrypt || tempEncrypt) {
            // The key is the first 16 characters of MD5(Base64(timestamp) + MD5(random)); the IV
            // below swaps the roles of the two inputs.
            secret = Encrypt.MD5(Encrypt.encryptBASE64(tmTimestamp) + Encrypt.MD5(randomString)).substring(0, 16);
            String iv = Encrypt.MD5(Encrypt.encryptBASE64(randomString) + Encrypt.MD5(tmTimestamp)).substring(0, 16);
            Log.i("xxx", "encrypt: " + Encrypt.AESEncrypt(plain, secret, iv));
            secret = Encrypt.AESEncrypt(plain, secret, iv);
        }
        return secret;
    }

    public String decrypt(String secret, String tmTimestamp, String randomString) {
        String plain = secret;
        if (encrypt || tempEncrypt) {
            // Here the key comes from the timestamp alone and the IV from MD5 of the random string
            // alone, each cut to 16 characters.
            String key = Encrypt.MD5(Encrypt.encryptBASE64(tmTimestamp) + Encrypt.MD5(tmTimestamp)).substring(0, 16);
            String iv = Encrypt.MD5(randomString).substring(0, 16);
            plain = Encrypt.AESDecrypt(secret, key, iv);
        }
        return plain;
    }


}
