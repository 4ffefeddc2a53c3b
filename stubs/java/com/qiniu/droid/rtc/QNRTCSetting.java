// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 引擎设置：camera, codec, bitrate and formats (the stand-in engine uses none of them). */
public class QNRTCSetting {
    public enum CAMERA_FACING_ID {
        FRONT
    }

    public QNRTCSetting setCameraID(CAMERA_FACING_ID id) {
        return this;
    }

    public QNRTCSetting setHWCodecEnabled(boolean enabled) {
        return this;
    }

    public QNRTCSetting setMaintainResolution(boolean maintain) {
        return this;
    }

    public QNRTCSetting setVideoBitrate(int bitrate) {
        return this;
    }

    public QNRTCSetting setLowAudioSampleRateEnabled(boolean enabled) {
        return this;
    }

    public QNRTCSetting setAEC3Enabled(boolean enabled) {
        return this;
    }

    public QNRTCSetting setVideoEncodeFormat(QNVideoFormat format) {
        return this;
    }

    public QNRTCSetting setVideoPreviewFormat(QNVideoFormat format) {
        return this;
    }
}
