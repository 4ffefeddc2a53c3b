/*
 * Tests start the whole app through AppRunner and bring up a local backend with
 * AppRunner.startBackend, which tearDown stops after each test. runUntil polls a condition until
 * it holds or the limit given as its second argument runs out. Success is read from two preference
 * files: CONFIG_CACHE, keyed by the app version name, and appPlaster. The last test swaps a
 * backend route for one that always fails and counts the requests.
 */
package com.pelnelix.ventures.app;

import android.app.Service;
import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.service.GetUserCenterConfigService;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;
import backend.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the base config from assets points the app at the local server, and the
 * services the Application starts fetch and keep the app config and the grey-mode switch.
 */
@RunWith(RobolectricTestRunner.class)
public class TMApplicationTest {

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void startLoadsBaseConfigAndFetchesAppConfig() throws Exception {
        AppRunner runner = new AppRunner();
        Context app = runner.app();
        // Checked before startBackend, so this value comes from the base config loaded at start,
        // not from any server answer.
        assertEquals("http://127.0.0.1:8090", TMServerConfig.BASE_URL);
        assertEquals("app.json", TMSharedPUtil.getTMBaseConfig(app).getConfigFile());
        AppRunner.startBackend();

        // The cached app config is stored under the version name, so the same key is needed to
        // read it back.
        String version = TMAndroid.getVersionName(app);
        assertTrue(runner.runUntil(() -> app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE)
                .getString(version, "").contains("\"tabs\""), 10000));
        assertTrue(runner.runUntil(() -> !app.getSharedPreferences("appPlaster", Context.MODE_PRIVATE)
                .getString("appPlaster", "").isEmpty(), 10000));
    }

    @Test
    public void userCenterConfigServiceStopsOnceTheSwitchIsKept() throws Exception {
        AppRunner runner = new AppRunner();
        Context app = runner.app();
        AppRunner.startBackend();
        assertTrue(runner.runUntil(() -> !app.getSharedPreferences("appPlaster", Context.MODE_PRIVATE)
                .getString("appPlaster", "").isEmpty(), 10000));
        // AppRunner keeps the services it started in a private field named services, read here by
        // reflection to reach the service instance.
        List<Service> started = ReflectionHelpers.getField(runner, "services");
        Service userCenterConfig = started.stream().filter(s -> s instanceof GetUserCenterConfigService).findFirst().get();
        // The service must have called stopSelf once appPlaster was stored, not have been stopped
        // from outside.
        assertTrue(shadowOf(userCenterConfig).isStoppedBySelf());
    }

    @Test
    public void userCenterConfigIsAskedThreeTimesAtMostWhenTheServerFails() throws Exception {
        AppRunner runner = new AppRunner();
        AppRunner.startBackend();
        AtomicInteger asked = new AtomicInteger();
        // Replaces the route after startBackend, so every getConfigs request gets a 500 failure.
        Backend.route("/api/Configs/getConfigs", req -> {
            asked.incrementAndGet();
            return Json.fail(500, "busy");
        });
        runner.run(2000);
        // Exactly three requests within the 2000 run: the first try plus two more, and no further
        // ones.
        assertEquals(3, asked.get());
    }
}
