package com.pelbelio.news.mobile.live_xm;

import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URI;

import backend.Backend;

/**
 * The local backend for the video tests. The module freezes its server address
 * (ServerConfig.VERSION_URL) when that class first loads, so the backend is kept on the port it
 * had then. TmDevkit is set up as the video tab does (VideoUtils.initModule) before its first
 * request: its client adds the stored token.
 */
public final class LiveXmBackend {

    public static void start() throws Exception {
        if (!TmDevkit.isInit()) {
            // TmDevkit fetches its app config through DevApi, which keeps the first address it is
            // built with for the whole run; the devkit tests' own server is that address.
            Method devkitServer = Class.forName("com.pelnelix.ventures.devkit.DevkitServer").getDeclaredMethod("start");
            devkitServer.setAccessible(true);
            devkitServer.invoke(null);
            TmDevkit.init(RuntimeEnvironment.getApplication());
        }
        String base = TMServerConfig.BASE_URL;
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + Backend.start(0);
        int port = URI.create(ServerConfig.VERSION_URL).getPort();
        TMServerConfig.BASE_URL = base;
        if (Backend.start(port) != port) {
            Backend.stop();
            Backend.start(port);
        }
    }
}
