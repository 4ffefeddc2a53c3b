package com.pelnelix.ventures.devkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelnelix.ventures.devkit.common.UploadListener;
import com.pelnelix.ventures.devkit.utils.UploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UploadUtils sends a file to the store that the server's app config names (Huawei OBS here) and
 * hands back the file's address.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileIsStoredAndItsAddressReturned() throws Exception {
        String server = DevkitServer.start();
        TmDevkit devkit = DevkitServer.initDevkit(context, "{}");
        DevkitServer.await(devkit::isGetConfigSucceed);
        File file = new File(context.getCacheDir(), "report.txt");
        byte[] content = "现场照片".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final List<String> seen = new CopyOnWriteArrayList<>();

        new UploadUtils(context).uploadFiles("disclose/report.txt", file.getPath(), new UploadListener() {
            @Override
            public void updateProgress(int progress) {
            }

            @Override
            public void uploadComplete(String path) {
                seen.add("complete " + path);
            }

            @Override
            public void uploadFail(String info) {
                seen.add("fail " + info);
            }
        });
        DevkitServer.await(() -> !seen.isEmpty());

        assertEquals("[complete " + server + "/tmupload/disclose%2Freport.txt]", seen.toString());
        assertArrayEquals(content, DevkitServer.stored.get("disclose/report.txt"));
    }
}
