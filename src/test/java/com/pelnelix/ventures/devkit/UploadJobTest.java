/*
 * Uploads a small file through UploadUtils and then fetches it back from the returned address.
 * upload starts the backend, builds a fresh TmDevkit from an empty base config and waits for its
 * app config, which supplies the store settings. It then writes the bytes to a cache file and
 * waits until the listener reports completion or failure. The listener's reports are kept as
 * "complete <path>" or "fail <info>", so comparing the whole list also shows a failure's info when
 * the test breaks.
 */
package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.common.UploadListener;
import com.pelnelix.ventures.devkit.utils.UploadUtils;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UploadUtils sends a file to the store that the backend's app config names (Huawei OBS on the
 * backend) and hands back the file's address, where the backend serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Uploads content under key through UploadUtils and answers what the listener was told. */
    private List<String> upload(String key, byte[] content) throws Exception {
        AppRunner.startBackend();
        AppRunner runner = new AppRunner();
        TmDevkit devkit = TmDevkitConfigTest.fresh(context, "{}");
        // The store settings arrive with the app config, so the upload must not start before it
        // has arrived.
        assertTrue(runner.runUntil(devkit::isGetConfigSucceed, 15000));
        // The same file name is used each time; Files.write overwrites it.
        File file = new File(context.getCacheDir(), "upload.txt");
        Files.write(file.toPath(), content);
        // A thread-safe list, because the listener adds to it while runUntil polls it.
        final List<String> seen = new CopyOnWriteArrayList<>();

        new UploadUtils(context).uploadFiles(key, file.getPath(), new UploadListener() {
            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public void uploadComplete(String path) {
                // Progress is ignored; only the final outcome is recorded.
                seen.add("complete " + path);
            }

            @Override
            public void uploadFail(String info) {
                seen.add("fail " + info);
            }
        });
        // The result is not asserted. On a timeout the list stays empty, and the caller's
        // comparison fails against "[]".
        runner.runUntil(() -> !seen.isEmpty(), 15000);
        return seen;
    }

    private static byte[] fetch(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            // readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    @Test
    public void fileIsStoredAndItsAddressReturned() throws Exception {
        byte[] content = "现场照片".getBytes(StandardCharsets.UTF_8);

        List<String> seen = upload("disclose/report.txt", content);

        // The bucket is tmupload, and the slash inside the key comes back encoded as %2F.
        String address = TMServerConfig.BASE_URL + "/tmupload/disclose%2Freport.txt";
        assertEquals("[complete " + address + "]", seen.toString());
        assertArrayEquals(content, fetch(address));
    }

    @Test
    public void fileWhoseNameHoldsASpaceIsFetchedBack() throws Exception {
        byte[] content = "第二份".getBytes(StandardCharsets.UTF_8);

        List<String> seen = upload("disclose/b 2.txt", content);

        // The space in "b 2.txt" comes back as '+', giving disclose%2Fb+2.txt, and the fetch must
        // still return the same bytes.
        String address = TMServerConfig.BASE_URL + "/tmupload/disclose%2Fb+2.txt";
        assertEquals("[complete " + address + "]", seen.toString());
        assertArrayEquals(content, fetch(address));
    }
}
