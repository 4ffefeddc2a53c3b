// Stand-in for Apache Cordova's JavaScript bridge (org.apache.cordova.CordovaBridge with its
// exposed API object).
package org.apache.cordova;

import android.webkit.JavascriptInterface;

/**
 * Injected into the WebView as window._cordovaNative; assets/pages/cordova.js calls exec for
 * every cordova.exec of the page.
 */
public class CordovaBridge {
    public static final String JS_NAME = "_cordovaNative";

    private final PluginManager pluginManager;

    public CordovaBridge(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    @JavascriptInterface
    public void exec(String service, String action, String callbackId, String arguments) {
        pluginManager.exec(service, action, callbackId, arguments);
    }
}
