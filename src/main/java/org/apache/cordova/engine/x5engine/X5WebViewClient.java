/*
 * Lets the Cordova plugins answer a client-certificate request before the X5 web view's default
 * handling. The request is wrapped in X5CordovaClientCertRequest for the plugin manager, and the
 * default runs only when no plugin reports it handled the request.
 */
package org.apache.cordova.engine.x5engine;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.cordova.PluginManager;

/** The page's WebViewClient: client certificate requests go to the page's plugins first. */
public class X5WebViewClient extends WebViewClient {
    protected final X5WebViewEngine parentEngine;

    public X5WebViewClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        // pluginManager stays null until the engine's init runs, and then the request goes
        // straight to the default handling.
        PluginManager pluginManager = parentEngine.pluginManager;
        if (pluginManager != null && pluginManager.onReceivedClientCertRequest(
                parentEngine.getCordovaWebView(), new X5CordovaClientCertRequest(request))) {
            return;
        }
        super.onReceivedClientCertRequest(view, request);
    }
}
