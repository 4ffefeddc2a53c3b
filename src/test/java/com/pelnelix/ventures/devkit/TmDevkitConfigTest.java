/*
 * Checks that TmDevkit.init takes its service keys from the stored base config, and that the
 * backend's app config later replaces the file store settings. The helper fresh clears two static
 * fields by reflection so that each call runs init anew; DevkitRequestHeadersTest and
 * UploadJobTest use it too. The second test uses a trampoline IO scheduler so that the request
 * runs on the calling thread during init.
 */
package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * TmDevkit takes its service keys from the base config, then the backend's encrypted app config
 * (fcinformation/AppConfig/getConfFront) replaces the file store settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TmDevkitConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new TmDevkit built from this base config, asking the app config anew (init keeps the first one for the whole run). */
    static TmDevkit fresh(Context context, String baseConfig) throws Exception {
        // Saved before init, so that the call below reads this base config.
        TMSharedPUtil.saveTMBaseConfig(context, baseConfig);
        // Clears the kept app config, so the next init fetches it from the backend again instead
        // of reusing one from an earlier test.
        Field kept = ServerConfig.class.getDeclaredField("sAppConfig");
        kept.setAccessible(true);
        kept.set(null, null);
        // Clears the TmDevkit singleton field, so that init builds a new instance from the new
        // base config.
        Field field = TmDevkit.class.getDeclaredField("sTmDevkit");
        field.setAccessible(true);
        field.set(null, null);
        return TmDevkit.init(context);
    }

    @Before
    public void setUp() throws Exception {
        AppRunner.startBackend();
    }

    @Test
    public void keysComeFromTheBaseConfig() throws Exception {
        // fc_live_type 1 is expected to map to LIVE_HUAWEI, which is checked below.
        TmDevkit devkit = fresh(context, "{\"fc_sass_v2\":\"http://127.0.0.1:9/saas\","
                + "\"fc_live_type\":1,\"fc_ws_host\":\"ws://127.0.0.1:9\",\"fc_track_id\":\"track-7\","
                + "\"huawei_obs_Bucket\":\"obs-b\",\"cloudCompany\":\"huaweiyun_OBS\"}");

        assertEquals("http://127.0.0.1:9/saas", devkit.getSassV2());
        // Init also copies the SaaS address into TmOkClient's static SAAS_V2.
        assertEquals("http://127.0.0.1:9/saas", TmOkClient.SAAS_V2);
        assertEquals(TmDevkit.LIVE_HUAWEI, devkit.getLiveType());
        assertEquals("ws://127.0.0.1:9", devkit.getWsHost());
        assertEquals("track-7", devkit.getTrackId());
        assertEquals("obs-b", devkit.getObsBucket());
        // This URL comes from TMServerConfig.BASE_URL plus a fixed path, not from the base config.
        assertEquals(TMServerConfig.BASE_URL + "/fcpublic/aliyun/getAppToken", devkit.getOssStsServerUrl());
    }

    @Test
    public void serverAppConfigReplacesTheStoreSettings() throws Exception {
        // The trampoline runs IO work on the calling thread. reset straight after init returns the
        // normal schedulers to later code and tests.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline()); // the backend answers before init returns
        TmDevkit devkit = fresh(context, "{\"huawei_obs_Bucket\":\"obs-b\",\"cloudCompany\":\"ecloud_S3\"}");
        RxJavaPlugins.reset();

        assertTrue(new AppRunner().runUntil(devkit::isGetConfigSucceed, 15000));
        // The base config named ecloud_S3 and bucket obs-b. The backend's app config replaced
        // both, with huaweiyun_OBS and bucket tmupload.
        assertEquals("huaweiyun_OBS", devkit.getCloudCompany());
        assertEquals(TMServerConfig.BASE_URL, devkit.getObsEndPoint());
        assertEquals("tmupload", devkit.getObsBucket());
        assertEquals("tm-app/1", devkit.getUserAgent());
    }
}
