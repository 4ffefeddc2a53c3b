/*
 * Handles the exitApp action with a double-press rule: the first call shows a toast and records
 * the time in exitTime, and a call within the next 2000 ms finishes the Cordova activity.
 */
package com.pelnelix.ventures.plugins.exitapp;

import android.app.Activity;
import android.widget.Toast;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ExitApp extends CordovaPlugin {
    private long exitTime;

    @Override
    protected void pluginInitialize() {

    }

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        if (action.equals("exitApp")) {
            try {
                // A second press within two seconds closes the activity
                if (System.currentTimeMillis() - exitTime > 2000) {
                    // This branch sends no plugin result; e.g. presses at 10000 and 11500 ms
                    // finish the activity, while 10000 and 12500 ms show the toast again.
                    Toast.makeText(cordova.getActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    Activity activity = cordova.getActivity();
                    activity.finish();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
                }
            } catch (Exception e) {
                // Any exception is reported as ERROR with the value 1.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, 1));
            }
            return true;
        }

        return false;
    }
}
