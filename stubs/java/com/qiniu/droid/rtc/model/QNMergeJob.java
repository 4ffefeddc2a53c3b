// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc.model;

/** 合流任务的设置 */
public class QNMergeJob {
    public void setMergeJobId(String mergeJobId) {
    }

    public void setPublishUrl(String publishUrl) {
    }

    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setBitrate(int bitrate) {
    }

    public void setMinBitrate(int minBitrate) {
    }

    public void setMaxBitrate(int maxBitrate) {
    }

    public void setFps(int fps) {
    }

    public void setStretchMode(QNStretchMode stretchMode) {
    }
}
