// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 一路音频或视频轨道 */
public class QNTrackInfo {
    private final QNSourceType sourceType;
    private boolean muted;

    QNTrackInfo(QNSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    public boolean isVideo() {
        return getTrackKind() == QNTrackKind.VIDEO;
    }

    public boolean isMuted() {
        return muted;
    }
}
