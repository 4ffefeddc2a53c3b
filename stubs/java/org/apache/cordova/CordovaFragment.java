// Stand-in for the CordovaFragment of the X5 Cordova engine plugin (not in Apache Cordova): a
// Cordova page inside an android.support Fragment.
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment form of CordovaActivity: the config xml is read in onCreate, the page view is
 * made once in onCreateView, activity results of plugins come back through the fragment.
 */
public abstract class CordovaFragment extends Fragment {
    public static String TAG = "CordovaFragment";

    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected CordovaInterfaceImpl cordovaInterface;
    private ConfigXmlParser parser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = new ConfigXmlParser();
        parser.parse(getActivity(), getConfigXml());
        preferences = parser.getPreferences();
        cordovaInterface = new CordovaInterfaceImpl(getActivity()) {
            @Override
            public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
                activityResultCallback = plugin;
                CordovaFragment.this.startActivityForResult(intent, requestCode);
            }
        };
    }

    /** Name of the res/xml file with this page's plugins; null means config.xml. */
    protected String getConfigXml() {
        return null;
    }

    protected abstract CordovaWebViewEngine makeWebViewEngine();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appView == null) {
            appView = new CordovaWebViewImpl(makeWebViewEngine());
            appView.init(cordovaInterface, parser.getPluginClasses(), preferences);
        }
        return appView.getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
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
