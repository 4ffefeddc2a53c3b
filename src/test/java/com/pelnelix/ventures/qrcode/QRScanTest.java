/*
 * Starts a local backend and points both the server config and the aggregator at it, grants camera
 * and storage, and opens QRActivity, which must at once start QRScannerActivity. The test answers
 * that request as if the scanner had read a code, waits for QRActivity to finish, then checks the
 * toast and the promotion device record the backend stored. tearDown stops the backend and puts
 * back BASE_URL, which is static and shared with other tests.
 */
package com.pelnelix.ventures.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.express.ExpressQueryTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The scanner opens with the camera allowed; a scanned promotion code is sent (encrypted) to the
 * server, which registers the device and answers the message shown.
 */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {

    /**
     * Captured when the test instance is built, before setUp changes the static, so tearDown can
     * restore it.
     */
    private final String baseUrl = TMServerConfig.BASE_URL;
    private QRActivity qr;
    private Intent scan;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the port that start returns goes into the
        // URL.
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + Backend.start(0);
        ExpressQueryTest.pointAggregatorAt(TMServerConfig.BASE_URL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        qr = Robolectric.setupActivity(QRActivity.class);
        // Kept so receiveResult can answer this exact request.
        scan = shadowOf(qr).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), scan.getComponent().getClassName());
    }

    @After
    public void tearDown() {
        Backend.stop();
        TMServerConfig.BASE_URL = baseUrl;
    }

    @Test
    public void promotionCodeIsRegisteredOnTheServer() throws Exception {
        // The scanned text is split on "~", and its last field, QH2026, ends up as the stored
        // promotion_code.
        shadowOf(qr).receiveResult(scan, QRScannerActivity.RESULT_IMAGE, new Intent().putExtra("qr_image_result", "Promotion~app~新闻客户端~QH2026"));
        // The server round trip happens off the test thread, so this polls until QRActivity is
        // finishing.
        ExpressQueryTest.await(() -> qr.isFinishing());

        assertEquals("扫码成功，欢迎使用新闻客户端推广活动", ShadowToast.getTextOfLatestToast());
        JsonObject device = Backend.store.list("promotion_devices").get(0).getAsJsonObject();
        assertEquals("QH2026", device.get("promotion_code").getAsString());
        assertEquals("Android", device.get("device_type").getAsString());
    }
}
