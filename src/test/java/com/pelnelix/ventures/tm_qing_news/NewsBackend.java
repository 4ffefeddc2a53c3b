package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The local backend for the news tests, on the one port the whole run keeps (the app's
 * singletons, the news module's ServerConfig.VERSION_URL among them, keep the address they were
 * first built with), with the app pointed at it. TmDevkit is set up as the news tab does before
 * its first request (its client adds the stored token).
 */
final class NewsBackend {

    static void start() throws Exception {
        TmDevkit.init(RuntimeEnvironment.getApplication());
        int port = Backend.start(Integer.getInteger("backend.test.port", 0));
        System.setProperty("backend.test.port", String.valueOf(port));
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + port;
        if (!ServerConfig.VERSION_URL.equals(TMServerConfig.BASE_URL)) {
            throw new IllegalStateException("news module built for " + ServerConfig.VERSION_URL);
        }
    }

    /** Runs the main looper until done holds (the app's requests answer on io threads). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
