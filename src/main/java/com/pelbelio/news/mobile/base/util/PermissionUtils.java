package com.pelbelio.news.mobile.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks permissions (asking for the missing ones) and tells the user why one is needed.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x1002;
    private static final String[] TIPS = {"需要获取相机权限才能拍照", "需要获取存储权限才能选择图片"};
    private final Activity activity;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    /** True when all are granted; else asks for them and answers false. */
    public boolean checkPermissions(String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        return granted;
    }

    /** Tells why a permission is needed (tip 0: the camera, 1: storage). */
    public void showTips(int tip, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(activity)
                .setMessage(TIPS[Math.max(0, Math.min(tip, TIPS.length - 1))])
                .setPositiveButton("确定", onOk)
                .show();
    }
}
