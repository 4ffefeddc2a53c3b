// Stands in for the Qiniu RTC SDK (com.qiniu.droid.rtc, not served; it needs WebRTC): the calls the
// live room's co-host screen makes. There is no media engine here: joinRoom reports that it cannot connect.
package com.qiniu.droid.rtc;

/** 一路音频或视频轨道 */
public class QNTrackInfo {
    private final String trackId;
    private final String userId;
    private final QNSourceType sourceType;
    private final boolean master;
    private boolean muted;

    public QNTrackInfo(String trackId, String userId, QNSourceType sourceType, boolean master) {
        this.trackId = trackId;
        this.userId = userId;
        this.sourceType = sourceType;
        this.master = master;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getUserId() {
        return userId;
    }

    public QNSourceType getSourceType() {
        return sourceType;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    public boolean isAudio() {
        return getTrackKind() == QNTrackKind.AUDIO;
    }

    public boolean isVideo() {
        return getTrackKind() == QNTrackKind.VIDEO;
    }

    public boolean isMaster() {
        return master;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
