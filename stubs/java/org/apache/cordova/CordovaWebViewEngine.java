// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewEngine.
package org.apache.cordova;

import android.view.View;

/** The web view implementation under a CordovaWebView (here the X5 engine). */
public interface CordovaWebViewEngine {
    /** Joins the engine to its CordovaWebView and exposes the JavaScript bridge. */
    void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager);

    CordovaWebView getCordovaWebView();

    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    void clearCache();

    void clearHistory();

    /** Runs script in the page; called on the UI thread. */
    void evaluateJavascript(String js);
}
