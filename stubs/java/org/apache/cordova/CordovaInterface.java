// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface (android.support era: the
// activity is a plain android.app.Activity, not an AndroidX one).
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** What a plugin may ask of the screen that hosts the page. */
public interface CordovaInterface {
    /** Starts an activity whose result goes to plugin.onActivityResult. */
    void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode);

    Activity getActivity();

    Context getContext();
}
