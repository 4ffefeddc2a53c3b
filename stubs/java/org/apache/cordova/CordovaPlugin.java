// Stand-in for Apache Cordova's org.apache.cordova.CordovaPlugin.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** Base of the native side of a plugin; config.xml maps a service name to a subclass. */
public class CordovaPlugin {
    public CordovaInterface cordova;

    /** Called once, before the first execute. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        pluginInitialize();
    }

    protected void pluginInitialize() {
    }

    /** Runs an action the page asked for; false when the action is unknown. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Return true when the plugin has answered the request. */
    public boolean onReceivedClientCertRequest(CordovaWebView view, ICordovaClientCertRequest request) {
        return false;
    }

    public void onDestroy() {
    }
}
