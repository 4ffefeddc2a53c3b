// Stand-in for Apache Cordova's org.apache.cordova.PluginManager.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plugins of one page: made on their first exec from the class config.xml names for the
 * service, then kept until the page is destroyed.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> pluginClasses;
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Map<String, String> pluginClasses) {
        this.webView = webView;
        this.cordova = cordova;
        this.pluginClasses = pluginClasses;
    }

    /** The plugin registered under service, or null when there is none or it can't be made. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = pluginClasses.get(service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "can't make plugin " + className, e);
                return null;
            }
            plugins.put(service, plugin);
            plugin.initialize(cordova, webView);
        }
        return plugin;
    }

    /** Runs a call from the page; every failure is answered to the page's callback. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        // Unlike Cordova, this stub does not time the call or log a warning when execute blocks
        // the main thread too long.
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs == null ? "[]" : rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin " + service, e);
            callbackContext.error(e.getMessage());
        }
    }

    public boolean onReceivedClientCertRequest(CordovaWebView view, ICordovaClientCertRequest request) {
        for (CordovaPlugin plugin : snapshot()) {
            if (plugin.onReceivedClientCertRequest(view, request)) {
                return true;
            }
        }
        return false;
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : snapshot()) {
            plugin.onDestroy();
        }
    }

    private synchronized List<CordovaPlugin> snapshot() {
        return new ArrayList<CordovaPlugin>(plugins.values());
    }
}
