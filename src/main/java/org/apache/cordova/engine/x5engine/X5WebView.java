package org.apache.cordova.engine.x5engine;

import android.content.Context;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 web view of a Cordova page. The clients the screen sets stay; init gives the engine's
 * own only where none was set.
 */
public class X5WebView extends WebView {
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;

    public X5WebView(Context context) {
        super(context);
    }

    void init(X5WebViewEngine parentEngine) {
        if (viewClient == null) {
            setWebViewClient(new X5WebViewClient(parentEngine));
        }
        if (chromeClient == null) {
            setWebChromeClient(new X5WebChromeClient(parentEngine));
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        viewClient = client;
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        super.setWebChromeClient(client);
    }
}
