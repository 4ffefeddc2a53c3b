// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterfaceImpl.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** CordovaInterface of an activity; the host passes its activity results to onActivityResult. */
public class CordovaInterfaceImpl implements CordovaInterface {
    protected final Activity activity;
    protected CordovaPlugin activityResultCallback;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        activityResultCallback = plugin;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    /** Hands a result to the plugin that asked for it; false when none is waiting. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}
