package com.pelnelix.ventures.tm_qing_news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The local backend for the news tests, started as the app's other tests start it (one port all
 * run long: the app's singletons, the news module's ServerConfig.VERSION_URL among them, keep the
 * address they were first built with). TmDevkit is set up as the news tab does before its first
 * request (its client adds the stored token).
 */
final class NewsBackend {

    static void start() throws Exception {
        AppRunner.startBackend();
        TmDevkit.init(RuntimeEnvironment.getApplication());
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
