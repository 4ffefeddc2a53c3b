// Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions): asks Android for permissions and
// emits true once if every one is granted. Its Observable is RxJava 2's, the only RxJava here.
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks through the activity; a context that is no FragmentActivity can't ask and gets what is granted now. */
    public Observable<Boolean> request(String... permissions) {
        if (mContext instanceof FragmentActivity) {
            return new com.tbruyelle.rxpermissions2.RxPermissions((FragmentActivity) mContext).request(permissions);
        }
        boolean all = true;
        for (String permission : permissions) {
            all &= isGranted(permission);
        }
        return Observable.just(all);
    }
}
