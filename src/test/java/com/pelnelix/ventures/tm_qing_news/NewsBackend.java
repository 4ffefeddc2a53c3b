package com.pelnelix.ventures.tm_qing_news;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import backend.Backend;

/**
 * The local backend for the news tests. The news module freezes its server address
 * (ServerConfig.VERSION_URL) when that class first loads, so the backend is kept on the port it
 * had then, and started again there when another test has stopped it. TmDevkit is set up as the
 * news tab does before its first request (its client adds the stored token).
 */
final class NewsBackend {

    static void start() throws Exception {
        TmDevkit.init(RuntimeEnvironment.getApplication());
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
