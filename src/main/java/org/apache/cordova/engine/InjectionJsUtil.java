/*
 * Builds a JavaScript snippet that loads a fixed list of script files into the current page. It
 * creates one script element per URL and appends each to the document body in array order.
 */
package org.apache.cordova.engine;

public class InjectionJsUtil {
    private static final String[] jsUrlArray = new String[]{
            "https://static.example/android/cordova/tm_src/exec/cordova.js",
            "https://static.example/android/cordova/tm_src/exec/cordova_plugins.js",
            "https://static.example/android/cordova/tm_src/exec/module_cordova_plugins.js",
            "https://static.example/android/cordova/tm_src/plugins/tm-plugin-controller/www/TMController.js",
    };

    public static String getInjectionJs() {
        StringBuilder injectionJs = new StringBuilder();

        for (int i = 0; i < jsUrlArray.length; i++) {
            String jsUrl = jsUrlArray[i];
            // Names are numbered from 1, so the second URL gets newScript2 and each element has
            // its own variable.
            String jsTag = "newScript" + (i + 1);
            injectionJs.append("var ").append(jsTag).append(" = document.createElement(\"script\");");
            injectionJs.append(jsTag).append(".src=\"").append(jsUrl).append("\";");
            injectionJs.append("document.body.appendChild(").append(jsTag).append(");");
        }

        return injectionJs.toString();
    }
}
