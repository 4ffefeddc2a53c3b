// Stand-in for PLDroidMediaStreaming's StreamingSessionListener (com.qiniu.pili.droid.streaming).
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

public interface StreamingSessionListener {
    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizeList);

    int onPreviewFpsSelected(List<int[]> fpsRangeList);

    boolean onRecordAudioFailedHandled(int err);

    boolean onRestartStreamingHandled(int err);
}
