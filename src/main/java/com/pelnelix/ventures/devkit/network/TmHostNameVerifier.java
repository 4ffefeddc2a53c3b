/*
 * Hostname check that delegates to the platform's default HttpsURLConnection verifier, so it
 * accepts exactly the hosts that verifier accepts.
 */
package com.pelnelix.ventures.devkit.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TmHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
