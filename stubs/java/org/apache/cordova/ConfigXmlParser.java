// Stand-in for Apache Cordova's org.apache.cordova.ConfigXmlParser.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads res/xml/NAME.xml (NAME from the page's "config_xml", "config" when none is given):
 * every <feature name="Service"> with its <param name="android-package" value="class"/>, and
 * every <preference name value/>.
 */
public class ConfigXmlParser {
    private static final String TAG = "ConfigXmlParser";
    private final Map<String, String> pluginClasses = new LinkedHashMap<String, String>();
    private final CordovaPreferences preferences = new CordovaPreferences();

    /**
     * Cordova's parse takes only the Context and reads config.xml, so the file name argument
     * belongs to this stub.
     */
    public void parse(Context context, String configXml) {
        int id = 0;
        if (!TextUtils.isEmpty(configXml)) {
            id = context.getResources().getIdentifier(configXml, "xml", context.getPackageName());
        }
        if (id == 0) {
            id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        }
        if (id == 0) {
            LOG.w(TAG, "res/xml/config.xml is missing; no plugins");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = xml.getName();
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(tag) && service != null
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        // Only android-package params are read here, whereas Cordova also accepts
                        // a package param, reads onload params and the content src launch URL, and
                        // offers getPluginEntries.
                        pluginClasses.put(service, xml.getAttributeValue(null, "value"));
                    } else if ("preference".equals(tag)) {
                        preferences.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "bad config xml", e);
        } finally {
            xml.close();
        }
    }

    /** Service name to plugin class name, in file order. */
    public Map<String, String> getPluginClasses() {
        return pluginClasses;
    }

    public CordovaPreferences getPreferences() {
        return preferences;
    }
}
