/*
 * Loads the app's web page in TMWebActivity, calls the TMLocation plugin's getCurrentLocation
 * through the Cordova JavaScript bridge under callback id TMLocation1, then hands an AMapLocation
 * straight to the plugin's listener and reads the JavaScript the page was last asked to evaluate.
 * Coarse location is granted before the request is made. The checks require a success callback
 * with status 0, a JSON message carrying result, latitude and city, and keepCallback true, so the
 * page's callback stays open for later fixes.
 */
package com.pelnelix.ventures.plugins.location;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationQualityReport;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.config.TMConstant;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.x5engine.X5WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page asks TMLocation for the location. AMap's client starts here but gets no fix (no key,
 * no location service), so the fix is handed to the plugin's listener as AMap would.
 */
@RunWith(RobolectricTestRunner.class)
public class TMLocationTest {
    /**
     * Set by getCurrentLocation, so page() only works after that call.
     */
    private TMWebActivity activity;

    private ShadowWebView page() {
        // The first child of the content view is taken as the X5WebView, and its platform WebView
        // is shadowed to expose the bridge and the last evaluated script.
        X5WebView x5WebView = (X5WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) x5WebView.getView());
    }

    private void getCurrentLocation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMWebActivity.class)
                .putExtra("load_url", TMConstant.TM_HTML_FOLDER + "index.html");
        // setup() takes the activity to resumed, so the page and its plugins exist before exec
        // runs.
        activity = Robolectric.buildActivity(TMWebActivity.class, intent).setup().get();
        ((CordovaBridge) page().getJavascriptInterface(CordovaBridge.JS_NAME))
                .exec("TMLocation", "getCurrentLocation", "TMLocation1", "[{\"onceLocation\":true}]");
    }

    @Test
    public void answersTheFixWithKeepCallback() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        getCurrentLocation();

        // appView is not public on CordovaActivity, so it is read by reflection to get the plugin
        // manager and the same TMLocation instance the bridge call reached.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        TMLocation plugin = (TMLocation) ((CordovaWebView) appView.get(activity)).getPluginManager().getPlugin("TMLocation");
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(36.62);
        fix.setLongitude(101.78);
        fix.setCity("西宁市");
        fix.setLocationQualityReport(new AMapLocationQualityReport());
        // Calling the listener directly plays AMap's part and answers the pending TMLocation1
        // callback.
        plugin.locationListener.onLocationChanged(fix);

        String answer = page().getLastEvaluatedJavascript();
        // Arguments are callback id, success flag and status 0, followed by the message as a JSON
        // string whose inner quotes arrive escaped, hence the backslashes.
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"TMLocation1\",true,0,\"{"));
        assertTrue(answer, answer.contains("\\\"result\\\":true") && answer.contains("\\\"latitude\\\":36.62")
                && answer.contains("\\\"city\\\":\\\"西宁市\\\""));
        // The final true is keepCallback.
        assertTrue(answer, answer.endsWith(",true);"));
    }
}
