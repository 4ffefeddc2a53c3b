/*
 * Adapts an X5WebView to Cordova's engine interface so a CordovaWebView can drive it. init must
 * run first: it stores the parent view and plugin manager that both clients read from this engine
 * at call time. It then has the X5WebView install the engine's own clients where none were set,
 * and it exposes a CordovaBridge to page scripts. The remaining methods pass straight through to
 * the X5 view.
 */
package org.apache.cordova.engine.x5engine;

import android.view.View;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;

/** Cordova's engine over the X5 (Tencent TBS) web view. */
public class X5WebViewEngine implements CordovaWebViewEngine {
    protected final X5WebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;
    protected PluginManager pluginManager;

    public X5WebViewEngine(X5WebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager) {
        this.parentWebView = parentWebView;
        this.pluginManager = pluginManager;
        webView.init(this);
        // The bridge is registered under CordovaBridge.JS_NAME, the name page scripts use to reach
        // the plugins.
        webView.addJavascriptInterface(new CordovaBridge(pluginManager), CordovaBridge.JS_NAME);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        webView.loadUrl(url);
    }

    @Override
    public void clearCache() {
        // Passing true clears the disk files as well as the in-memory cache.
        webView.clearCache(true);
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void evaluateJavascript(String js) {
        // A null callback discards whatever value the script returns.
        webView.evaluateJavascript(js, null);
    }
}
