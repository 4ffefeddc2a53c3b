// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView.
package org.apache.cordova;

import android.view.View;

import java.util.Map;

/** The page of a Cordova screen: engine, plugins and the way back to the page's callbacks. */
public interface CordovaWebView {
    void init(CordovaInterface cordova, Map<String, String> pluginClasses, CordovaPreferences preferences);

    View getView();

    PluginManager getPluginManager();

    void loadUrlIntoView(String url);

    /** Calls the page's callback callbackId with the result. */
    void sendPluginResult(PluginResult result, String callbackId);

    /** Shows a full-screen view (a page's video) over the page; onHidden runs when it goes. */
    void showCustomView(View view, Runnable onHidden);

    void hideCustomView();

    boolean isCustomViewShowing();

    void handleDestroy();
}
