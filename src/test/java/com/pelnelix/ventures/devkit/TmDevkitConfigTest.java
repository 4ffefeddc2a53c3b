package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnelix.ventures.devkit.network.TmOkClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TmDevkit takes its service keys from the base config, then the server's encrypted app config
 * replaces the file store settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TmDevkitConfigTest {

    private String server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = DevkitServer.start();
    }

    @Test
    public void keysComeFromTheBaseConfig() throws Exception {
        TmDevkit devkit = DevkitServer.initDevkit(context, "{\"fc_sass_v2\":\"http://127.0.0.1:9/saas\","
                + "\"fc_live_type\":1,\"fc_ws_host\":\"ws://127.0.0.1:9\",\"fc_track_id\":\"track-7\","
                + "\"huawei_obs_Bucket\":\"obs-b\",\"cloudCompany\":\"huaweiyun_OBS\"}");

        assertEquals("http://127.0.0.1:9/saas", devkit.getSassV2());
        assertEquals("http://127.0.0.1:9/saas", TmOkClient.SAAS_V2);
        assertEquals(TmDevkit.LIVE_HUAWEI, devkit.getLiveType());
        assertEquals("ws://127.0.0.1:9", devkit.getWsHost());
        assertEquals("track-7", devkit.getTrackId());
        assertEquals("obs-b", devkit.getObsBucket());
        assertEquals(server + "/fcpublic/aliyun/getAppToken", devkit.getOssStsServerUrl());
    }

    @Test
    public void serverAppConfigReplacesTheStoreSettings() throws Exception {
        TmDevkit devkit = DevkitServer.initDevkit(context, "{}");

        DevkitServer.await(devkit::isGetConfigSucceed);

        assertTrue(devkit.isGetConfigSucceed());
        assertEquals("huaweiyun_OBS", devkit.getCloudCompany());
        assertEquals(server, devkit.getObsEndPoint());
        assertEquals("tmupload", devkit.getObsBucket());
        assertEquals("tm-app/1", devkit.getUserAgent());
    }
}
