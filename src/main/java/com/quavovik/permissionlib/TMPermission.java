/*
 * Checks runtime permissions through ContextCompat and opens the app's system settings page after
 * the user confirms in RequestPermissionDialog; one lazily created instance is reached through
 * getInstance.
 */
package com.quavovik.permissionlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class TMPermission {
    private static TMPermission INSTANCE;

    private TMPermission(){}

    public static TMPermission getInstance(){
        if (INSTANCE == null){
            INSTANCE = new TMPermission();
        }
        return INSTANCE;
    }

    /**
     * @param permission 申请的权限
     */
    public boolean hasPermission(Context context, @NonNull String permission){

        // Below API 16 (JELLY_BEAN) every permission counts as granted without asking
        // ContextCompat.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? true : ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param permission 申请的权限
     */
    public boolean isPermissionDenied(Context context, @NonNull String permission){

        // Mirror of hasPermission: below API 16 nothing counts as denied; otherwise true only when
        // the check returns PERMISSION_DENIED.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? false : ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }


    /**
     * Cancel does nothing; confirm opens APPLICATION_DETAILS_SETTINGS for this package, and
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
     */
    public void openPermissionSetting(final Context context){
        RequestPermissionDialog dialog = new RequestPermissionDialog(context, new RequestPermissionDialog.RequestCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSure() {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        dialog.show();
    }





}
