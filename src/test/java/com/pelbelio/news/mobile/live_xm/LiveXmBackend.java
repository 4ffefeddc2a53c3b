package com.pelbelio.news.mobile.live_xm;

import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The local backend for the video tests, started as the app's other tests start it (one port all
 * run long: the module's ServerConfig.VERSION_URL keeps the address it had when that class first
 * loaded). TmDevkit is set up as the video tab does (VideoUtils.initModule) before its first
 * request: its client adds the stored token. The devkit keeps the context it was first set up
 * with for the whole process (one Application in the app; Robolectric makes one a test), so it is
 * pointed at this test's, or its client would send an earlier test's token.
 */
public final class LiveXmBackend {

    public static void start() throws Exception {
        AppRunner.startBackend();
        TmDevkit.init(RuntimeEnvironment.getApplication());
        Field context = TmDevkit.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        if (!ServerConfig.VERSION_URL.equals(TMServerConfig.BASE_URL)) {
            throw new IllegalStateException("video module built for " + ServerConfig.VERSION_URL);
        }
    }
}
