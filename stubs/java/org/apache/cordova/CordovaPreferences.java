// Stand-in for Apache Cordova's org.apache.cordova.CordovaPreferences.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The <preference name value> entries of the page's config xml; names are case-insensitive. */
public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<String, String>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }
}
