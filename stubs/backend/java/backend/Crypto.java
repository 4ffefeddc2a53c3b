// Stands in for the app's backend server: the server side of the TMEncryptBean traffic encryption
// (headers tmencrypt, tmtimestamp, tmrandomnum, tmencryptkey; data in tm_encrypt_data).
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key check and the two AES directions as TMEncryptBean derives them from the timestamp and
 * the random string: what the app encrypts is opened here with its encrypt key and IV, and the
 * answer is sealed with the key and IV that the app's decrypt uses. AES-128/CBC/PKCS5 with
 * Base64 text, MD5 as lower-case hex.
 */
class Crypto {

    private final String ts;
    private final String rnd;

    Crypto(String ts, String rnd) {
        this.ts = ts == null ? "" : ts;
        this.rnd = rnd == null ? "" : rnd;
    }

    boolean keyMatches(String key) {
        return md5(b64(md5(ts) + rnd) + rnd).equals(key);
    }

    String decryptRequest(String secret) throws Exception {
        String key = md5(b64(ts) + md5(rnd)).substring(0, 16);
        String iv = md5(b64(rnd) + md5(ts)).substring(0, 16);
        return new String(aes(Cipher.DECRYPT_MODE, key, iv, Base64.getMimeDecoder().decode(secret)), StandardCharsets.UTF_8);
    }

    String encryptAnswer(String plain) {
        String key = md5(b64(ts) + md5(ts)).substring(0, 16);
        String iv = md5(rnd).substring(0, 16);
        try {
            return Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
