/*
 * Checks that every permission of a group is granted. When any is missing, it asks for the whole
 * group in one system request with REQUEST_CODE. A false result means the request has only
 * started; the answer arrives in the activity's permission callback.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Whether the player pages may use storage or the camera; asks for what is missing.
 */
public class PermissionChecker {
    private static final int REQUEST_CODE = 0x1001;
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isStoragePermissionOK() {
        return check(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isCameraPermissionOK() {
        return check(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Looks at every permission rather than stopping at the first missing one, e.g. camera granted
     * but microphone not gives false and requests both.
     */
    private boolean check(String... permissions) {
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
}
