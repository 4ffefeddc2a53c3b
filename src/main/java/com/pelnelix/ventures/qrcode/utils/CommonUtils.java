/*
 * Static helpers for dp-to-pixel and status-bar measurement, device and app identity strings, and
 * AES encryption of text into lowercase hex.
 */
package com.pelnelix.ventures.qrcode.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {

    /**
     * 推广登记数据的 AES 口令（ECB/PKCS5Padding，结果为十六进制），与服务端一致
     */
    private static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 + 0.5, which truncates to 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 由设备硬件信息得出的标识（不需要权限），同一台设备不变
     */
    public static String getDeviceId() {
        // Only model-level Build fields feed the hash, so every unit with the same fields gets the
        // same id.
        return Encrypt.MD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the constant's UTF-8 bytes, and AES accepts a key only at 16, 24 or 32
            // bytes.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_PASSWORD.getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                // PKCS5 padding rounds the plaintext up to whole 16-byte blocks, and each output
                // byte becomes two hex digits. For example, 20 plaintext bytes give 32 cipher
                // bytes, or 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure returns null instead of throwing.
            return null;
        }
    }
}
