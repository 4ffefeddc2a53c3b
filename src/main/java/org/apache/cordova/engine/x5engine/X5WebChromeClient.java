/*
 * Sends the X5 web view's full-screen view requests to the engine's CordovaWebView, which shows
 * and hides the view. The Runnable handed to Cordova with the view passes the hide back to the X5
 * callback.
 */
package org.apache.cordova.engine.x5engine;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;

/** Full-screen video of the page: shown and hidden through the CordovaWebView. */
public class X5WebChromeClient extends WebChromeClient {
    /**
     * Set once at construction, but getCordovaWebView returns null until the engine's init has
     * run, so these callbacks need init to have run first.
     */
    protected final X5WebViewEngine parentEngine;

    public X5WebChromeClient(X5WebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onShowCustomView(View view, final IX5WebChromeClient.CustomViewCallback callback) {
        parentEngine.getCordovaWebView().showCustomView(view, new Runnable() {
            @Override
            public void run() {
                callback.onCustomViewHidden();
            }
        });
    }

    @Override
    public void onHideCustomView() {
        parentEngine.getCordovaWebView().hideCustomView();
    }
}
