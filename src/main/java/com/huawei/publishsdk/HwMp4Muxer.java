package com.huawei.publishsdk;

import java.io.File;

/**
 * The local MP4 recording beside the push. No encoder output comes here (the camera and encoder are
 * not there), so a recording can't start; pause and resume are still reported.
 */
public class HwMp4Muxer {
    private final HwRecordHandler mHandler;
    private boolean mPaused;

    public HwMp4Muxer(HwRecordHandler handler) {
        mHandler = handler;
    }

    public boolean start(File file) {
        return false;
    }

    public void pause() {
        if (!mPaused) {
            mPaused = true;
            mHandler.notifyRecordPause();
        }
    }

    public void resume() {
        if (mPaused) {
            mPaused = false;
            mHandler.notifyRecordResume();
        }
    }

    public void stop() {
        mPaused = false;
    }
}
