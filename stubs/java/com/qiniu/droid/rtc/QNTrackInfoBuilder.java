// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** Builds a local track. */
public class QNTrackInfoBuilder {
    private QNSourceType sourceType = QNSourceType.AUDIO;

    public QNTrackInfoBuilder setSourceType(QNSourceType type) {
        sourceType = type;
        return this;
    }

    public QNTrackInfoBuilder setMaster(boolean master) {
        return this;
    }

    public QNTrackInfo create() {
        return new QNTrackInfo(sourceType);
    }
}
