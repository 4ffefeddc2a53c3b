// Stand-in for Apache Cordova's org.apache.cordova.CordovaActivity, on android.support's
// AppCompatActivity (the served framework 10 extends the AndroidX one).
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen that shows one Cordova page. The subclass gives the engine (makeWebViewEngine) and
 * may name the config xml (getConfigXml); loadUrl builds the page view on first use.
 */
public abstract class CordovaActivity extends AppCompatActivity {
    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaInterfaceImpl cordovaInterface;
    private ConfigXmlParser parser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadConfig();
        cordovaInterface = new CordovaInterfaceImpl(this);
        super.onCreate(savedInstanceState);
    }

    protected void loadConfig() {
        parser = new ConfigXmlParser();
        parser.parse(this, getConfigXml());
        preferences = parser.getPreferences();
    }

    /** Name of the res/xml file with this page's plugins; null means config.xml. */
    protected String getConfigXml() {
        return null;
    }

    protected abstract CordovaWebViewEngine makeWebViewEngine();

    protected void init() {
        appView = new CordovaWebViewImpl(makeWebViewEngine());
        setContentView(appView.getView());
        appView.init(cordovaInterface, parser.getPluginClasses(), preferences);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        if (appView != null) {
            appView.handleDestroy();
        }
        super.onDestroy();
    }
}
