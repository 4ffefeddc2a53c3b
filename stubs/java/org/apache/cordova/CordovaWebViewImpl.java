// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl.
package org.apache.cordova;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.Map;

/** Joins an engine, the plugin manager and the page's callbacks (cordova.callbackFromNative). */
public class CordovaWebViewImpl implements CordovaWebView {
    private final CordovaWebViewEngine engine;
    private CordovaInterface cordova;
    private PluginManager pluginManager;
    private View customView;
    private Runnable customViewHidden;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, Map<String, String> pluginClasses, CordovaPreferences preferences) {
        this.cordova = cordova;
        pluginManager = new PluginManager(this, cordova, pluginClasses);
        engine.init(this, cordova, pluginManager);
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void loadUrlIntoView(String url) {
        engine.loadUrl(url, true);
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        // This stub builds the cordova.callbackFromNative call itself and runs it at once on the
        // UI thread, while Cordova queues results in its native-to-JavaScript message queue.
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK) + "," + result.getStatus().ordinal() + ","
                + result.getMessage() + "," + result.getKeepCallback() + ");";
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.evaluateJavascript(js);
            }
        });
    }

    @Override
    public void showCustomView(View view, Runnable onHidden) {
        if (customView != null) {
            onHidden.run();
            return;
        }
        customView = view;
        customViewHidden = onHidden;
        View pageView = engine.getView();
        ViewGroup parent = (ViewGroup) pageView.getParent();
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        pageView.setVisibility(View.GONE);
    }

    @Override
    public void hideCustomView() {
        if (customView == null) {
            return;
        }
        View pageView = engine.getView();
        ((ViewGroup) pageView.getParent()).removeView(customView);
        customView = null;
        customViewHidden.run();
        pageView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isCustomViewShowing() {
        return customView != null;
    }

    @Override
    public void handleDestroy() {
        // Only plugins are told here, while Cordova's handleDestroy also loads about:blank,
        // destroys the engine and hides any custom view.
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
    }
}
