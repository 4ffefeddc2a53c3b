// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): a headless fragment that asks Android
// for permissions and hands back its answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import io.reactivex.subjects.PublishSubject;

/**
 * The library's fragment keeps a subject per permission; this one keeps one pending subject,
 * replaced by each request.
 */
public class RxPermissionsFragment extends Fragment {
    private static final int REQUEST_CODE = 42;
    private PublishSubject<Boolean> mPending;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, PublishSubject<Boolean> result) {
        mPending = result;
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPending == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PublishSubject<Boolean> pending = mPending;
        mPending = null;
        pending.onNext(granted);
        pending.onComplete();
    }
}
