/*
 * Holds the runtime state of one RTC track: its identity fields, a video renderer that fans frames
 * out to added sinks, an audio renderer that carries the user's audio callbacks, and per-SSRC
 * counters that turn a pair of WebRTC stats samples into a QNStatisticsReport. getStatisticsReport
 * finds or creates the TrackStats for the sample's ssrc. It has computeReport derive bitrate,
 * frame rate and filtered loss rates from the change since the previous call, then adds
 * kind-specific sizes and extra counters to a fresh report. The static getXxxStat helpers read
 * typed members from a stats map and fall back to false, 0 or null. release detaches the sinks and
 * callbacks and clears the per-SSRC counters.
 */
package com.qiniu.droid.rtc.track;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNTrackSubConfiguration;
import com.qiniu.droid.rtc.core.TrackStats;
import com.qiniu.droid.rtc.renderer.audio.AudioRenderer;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.util.HashUtils;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.Logging;
import org.webrtc.RTCStats;
import org.webrtc.VideoSink;

public class RtcTrackInfo extends QNTrackInfo {
    private VideoRenderer videoSink;
    private AudioRenderer audioRenderer;
    /**
     * Keyed by the "ssrc" member of the later sample; a sample with no Long ssrc is read as 0L, so
     * all such samples share one TrackStats entry.
     */
    private Map<Long, TrackStats> statsBySsrc;

    RtcTrackInfo() {
        videoSink = new VideoRenderer();
        audioRenderer = new AudioRenderer();
        statsBySsrc = new HashMap<>();
    }

    public void setTrackId(String trackId) {
        this.mTrackId = trackId;
    }

    /**
     * Also hands the user id and this track to the audio renderer, so its callbacks can be tied
     * back to the track; release later clears the track link.
     */
    public void setUserId(String userId) {
        this.mUserId = userId;
        if (audioRenderer != null) {
            audioRenderer.setUserId(mUserId);
            audioRenderer.setTrackInfo(this);
        }
    }

    VideoRenderer getVideoSink() {
        return videoSink;
    }

    AudioRenderer getAudioRenderer() {
        return audioRenderer;
    }

    public void setConfigures(List<QNTrackSubConfiguration> configurations) {
        this.mConfigures = configurations;
    }

    /**
     * Marks each configuration whose profile equals the argument as subscribed and every other one
     * as unsubscribed; a null list changes nothing, and each entry must be a TrackSubConfig or the
     * cast throws.
     */
    public void applyProfile(QNTrackProfile profile) {
        for (int i = 0; mConfigures != null && i < mConfigures.size(); i++) {
            boolean result = mConfigures.get(i).getProfile().equals(profile);
            ((TrackSubConfig) mConfigures.get(i)).setSubscribed(result);
        }
    }

    public void addVideoSink(VideoSink sink) {
        if (this.videoSink != null) {
            videoSink.addSink(sink);
        }
    }

    public void setRemoteAudioCallback(QNRemoteAudioCallback callback) {
        if (audioRenderer != null) {
            audioRenderer.setRemoteAudioCallback(callback);
        }
    }

    public void setAudioVolumeCallback(QNAudioVolumeCallback callback) {
        if (audioRenderer != null) {
            audioRenderer.setAudioVolumeCallback(callback);
        }
    }

    protected void release() {
        if (videoSink != null) {
            videoSink.addSink((VideoSink) null);
        }
        if (audioRenderer != null) {
            audioRenderer.setRemoteAudioCallback(null);
            audioRenderer.setAudioVolumeCallback(null);
            audioRenderer.setTrackInfo(null);
        }
        // Dropping the counters means the next sample for any ssrc starts again from a fresh
        // TrackStats baseline.
        statsBySsrc.clear();
    }

    void setTrackKind(QNTrackKind trackKind) {
        this.mTrackKind = trackKind;
    }

    /**
     * Identity rests on mTrackId alone, and a track with a null id is not equal even to itself.
     */
    @Override
    public boolean equals(Object obj) {
        return mTrackId != null && obj instanceof RtcTrackInfo && mTrackId.equals(((RtcTrackInfo) obj).mTrackId);
    }

    @Override
    public int hashCode() {
        int result = 23;
        result = HashUtils.appendObject(result, mTrackId);
        return result;
    }

    /**
     * Both samples must be non-null because their members are read before computeReport's null
     * check. The sample in stats supplies remoteSource, kind, frame size and audio members, and
     * the one in lastStats supplies ssrc, counters, bytes and RTT.
     */
    public QNStatisticsReport getStatisticsReport(RTCStats stats, RTCStats lastStats) {
        Map<String, Object> statsMembers = stats.getMembers();
        Map<String, Object> lastStatsMembers = lastStats.getMembers();

        Long ssrc = getLongStat(lastStatsMembers, "ssrc");
        TrackStats trackStats;
        if (statsBySsrc.containsKey(ssrc)) {
            trackStats = statsBySsrc.get(ssrc);
        } else {
            trackStats = new TrackStats();
            statsBySsrc.put(ssrc, trackStats);
        }
        QNStatisticsReport report = new QNStatisticsReport();
        report.userId = getUserId();
        report.trackId = getTrackId();
        report.trackKind = getTrackKind();
        boolean isRemoteSource = getBooleanStat(statsMembers, "remoteSource");
        QNStatisticsReport statsReport = computeReport(stats, lastStats, trackStats, isRemoteSource);
        // A null here means no bytes have been counted yet, and lastTime is left untouched, so the
        // next sample still measures from the older time.
        if (statsReport == null)
            return null;
        String kind = getStringStat(statsMembers, "kind");
        if ("video".equals(kind)) {
            // For a local producer, a video ssrc with no registered EncodingProfile is dropped,
            // but its time is still advanced.
            if ((this instanceof TrackProducer)) {
                EncodingProfile entry = ((TrackProducer) this).getSsrcEntry(ssrc);
                if (entry == null) {
                    Logging.w("RTCTrackInfo", "unexpected video output ssrc " + ssrc);
                    trackStats.lastTime = System.currentTimeMillis();
                    return null;
                }
            }
            report.width = (int) getLongStat(statsMembers, "frameWidth");
            report.height = (int) getLongStat(statsMembers, "frameHeight");
            // A positive size in lastStats overrides the one from stats; for example 640x360 in
            // stats and 1280x0 in lastStats gives 1280x360.
            if (getLongStat(lastStatsMembers, "frameWidth") > 0) {
                report.width = (int) getLongStat(lastStatsMembers, "frameWidth");
            }
            if (getLongStat(lastStatsMembers, "frameHeight") > 0) {
                report.height = (int) getLongStat(lastStatsMembers, "frameHeight");
            }
            // Both sizes zero means no frame has been seen yet, so the sample is dropped while the
            // clock still advances.
            if (report.width == 0 && report.height == 0) {
                trackStats.lastTime = System.currentTimeMillis();
                return null;
            }
            report.frameRate = statsReport.frameRate;
            report.videoBitrate = statsReport.videoBitrate;
            report.videoPacketLostRate = statsReport.videoPacketLostRate;
            if (this instanceof TrackProducer) {
                // The entry is known to be non-null here because the missing case returned above.
                report.mProfile = ((TrackProducer) this).getSsrcEntry(ssrc).profile;
            }
            report.putExtraStat("nack_count", (int) getLongStat(lastStatsMembers, "nackCount"));
            report.putExtraStat("fir_count", (int) getLongStat(lastStatsMembers, "firCount"));
            report.putExtraStat("pli_count", (int) getLongStat(lastStatsMembers, "pliCount"));
            if (isRemoteSource) {
                report.putExtraStat("frame_decoded", (int) getLongStat(lastStatsMembers, "framesDecoded"));
            } else {
                report.putExtraStat("frame_encoded", (int) getLongStat(lastStatsMembers, "framesEncoded"));
            }
        } else if ("audio".equals(kind)) {
            report.audioBitrate = statsReport.audioBitrate;
            report.audioPacketLostRate = statsReport.audioPacketLostRate;
            Double audioLevel = getDoubleStat(statsMembers, "audioLevel");
            // A missing or non-Double level is reported as 0.0 rather than omitted.
            report.putExtraStat("track_audio_volume", audioLevel == null ? 0.0 : audioLevel.doubleValue());
            if (isRemoteSource) {
                audioLevel = getDoubleStat(statsMembers, "jitterBufferDelay");
                report.putExtraStat("jitter_buffer_delay", audioLevel == null ? 0 : audioLevel.intValue());
            }
        }

        if (isRemoteSource) {
            BigInteger bigInteger = getBigIntegerStat(lastStatsMembers, "bytesReceived");
            // BigInteger.intValue keeps only the low 32 bits, so byte counts above
            // Integer.MAX_VALUE wrap to other values.
            report.putExtraStat("bytes_received", bigInteger == null ? 0 : bigInteger.intValue());
        } else {
            BigInteger bigInteger = getBigIntegerStat(lastStatsMembers, "bytesSent");
            report.putExtraStat("bytes_sent", bigInteger == null ? 0 : bigInteger.intValue());
        }

        // googRtt is read only as an Integer; any other type or a missing key reports 0.
        report.rtt = getIntStat(lastStatsMembers, "googRtt");

        // The first sample only sets the baseline time
        long elapsed = trackStats.lastTime;
        trackStats.lastTime = System.currentTimeMillis();
        // elapsed is the previous timestamp, used only to test whether an earlier sample has set
        // one.
        return elapsed > 0 ? report : null;
    }


    /**
     * Returns null when either sample is null or no bytes have been counted; otherwise it updates
     * the counters in trackStats and fills only the bitrate, loss rate and frame rate fields.
     */
    private QNStatisticsReport computeReport(RTCStats stats, RTCStats lastStats, TrackStats trackStats, boolean isDownlink) {
        if (stats == null || lastStats == null) {
            return null;
        }
        QNStatisticsReport report = new QNStatisticsReport();
        Map<String, Object> statsMembers = lastStats.getMembers();
        int lostPackets;
        long receivedPackets;
        BigInteger bytes;
        if (isDownlink) {
            lostPackets = getIntStat(statsMembers, "packetsLost");
            receivedPackets = getLongStat(statsMembers, "packetsReceived");
            bytes = getBigIntegerStat(statsMembers, "bytesReceived");
        } else {
            lostPackets = getIntStat(statsMembers, "packetsLost");
            receivedPackets = getLongStat(statsMembers, "packetsSent");
            bytes = getBigIntegerStat(statsMembers, "bytesSent");
        }
        // A missing fractionLost counts as no loss.
        double lossFraction = getDoubleStat(statsMembers, "fractionLost") == null ? 0 : getDoubleStat(statsMembers, "fractionLost");
        long currentBytes = bytes != null ? bytes.longValue() : 0;
        long currentTime = System.currentTimeMillis();
        // Measured from the time stored by the previous getStatisticsReport call and held at least
        // 1 ms, so the rate divisions never divide by zero.
        long interval = Math.max(1, currentTime - trackStats.lastTime);
        // Returning before any counter is updated keeps the previous byte and frame baselines for
        // the next sample.
        if (currentBytes == 0) {
            return null;
        }
        // Media kind comes from "mediaType" in lastStats here, while the frame-rate step below
        // uses "kind" from stats.
        String kind = getStringStat(statsMembers, "mediaType");
        if ("video".equals(kind)) {
            // For example, 250,000 bytes now, 125,000 last time and 1,000 ms give 125,000 * 8 *
            // 1000 / 1000 = 1,000,000 bps.
            report.videoBitrate = computeBitrate(currentBytes, trackStats.lastVideoBytes, interval);
            trackStats.lastVideoBytes = currentBytes;
        } else if ("audio".equals(kind)) {
            report.audioBitrate = computeBitrate(currentBytes, trackStats.lastAudioBytes, interval);
            trackStats.lastAudioBytes = currentBytes;
        }

        if ("video".equals(kind)) {
            trackStats.videoPacketLost = lostPackets;
            trackStats.videoLostRate = lossFraction;
            // The video loss filter is fed at most once per 2,000 ms, with the time since its last
            // update and the current fraction; between updates the earlier filtered value is
            // reported.
            if (currentTime - trackStats.videoLossFilter.getLastUpdate() >= 2000) {
                trackStats.videoLossFilter.update(currentTime - trackStats.videoLossFilter.getLastUpdate(), (float) lossFraction);
            }
            double value = trackStats.videoLossFilter.getValue();
            value = value < 0 ? 0 : value;
            // Negative filtered values clamp to 0 before scaling, so 0.0375 becomes 3 and -0.01
            // becomes 0.
            report.videoPacketLostRate = (int) (value * 100);
            trackStats.lastVideoPackets = receivedPackets;
        } else {
            trackStats.audioPacketLost = lostPackets;
            trackStats.audioLostRate = lossFraction;
            if (currentTime - trackStats.audioLossFilter.getLastUpdate() >= 5000) {
                trackStats.audioLossFilter.update(currentTime - trackStats.audioLossFilter.getLastUpdate(), (float) lossFraction);
            }
            double value = trackStats.audioLossFilter.getValue();
            value = value < 0 ? 0 : value;
            report.audioPacketLostRate = (int) (value * 100);
            trackStats.lastAudioPackets = receivedPackets;
        }

        Map<String, Object> members = stats.getMembers();
        String mediaType = getStringStat(members, "kind");
        if ("video".equals(mediaType)) {
            if (isDownlink) {
                // receivedPackets is reused here to hold a frame count, which becomes the next
                // frame baseline.
                receivedPackets = getLongStat(members, "framesReceived");
            } else {
                receivedPackets = getLongStat(members, "framesSent");
                // On the sending side a positive framesSent in lastStats overrides the value from
                // stats.
                if (getLongStat(statsMembers, "framesSent") > 0) {
                    receivedPackets = getLongStat(statsMembers, "framesSent");
                }
            }
            report.frameRate = computeFrameRate(receivedPackets, trackStats.lastVideoFrames, interval);
            trackStats.lastVideoFrames = receivedPackets;
        }
        return report;
    }

    /**
     * If the counter went backwards, the whole current count is taken as the change; for example
     * 300 frames now, 270 before and 1,000 ms give 30 fps.
     */
    private static int computeFrameRate(long currentFrameNum, long lastFrameNum, long elapsed) {
        return elapsed < 0 ? (int) (currentFrameNum) :
                (int) ((((currentFrameNum - lastFrameNum) >= 0 ? (currentFrameNum - lastFrameNum) : currentFrameNum) * 1000) / elapsed);
    }

    // Bytes per elapsed milliseconds to bits per second
    private static int computeBitrate(long bytes, long lastBytes, long elapsed) {
        // The product is formed in long and then cast to int; a byte counter that went backwards
        // counts its full current value.
        return elapsed < 0 ? (int) (1000 * 8 * bytes) :
                (int) (1000 * 8 * ((bytes - lastBytes) >= 0 ? (bytes - lastBytes) : bytes) / elapsed);
    }

    /**
     * Matches on the producer's track id, skips null entries and returns the first match; a null
     * producer or an empty id gives null.
     */
    static RtcTrackInfo findTrack(@NonNull Collection<RtcTrackInfo> tracks, TrackProducer producer) {
        if (producer == null || TextUtils.isEmpty(producer.getTrackId())) {
            return null;
        }
        for (RtcTrackInfo track : tracks) {
            if (track != null && producer.getTrackId().equals(track.getTrackId())) {
                return track;
            }
        }
        return null;
    }

    /**
     * A null map or a missing key gives false without logging; a value of another type logs a
     * warning and also gives false.
     */
    public static boolean getBooleanStat(Map<String, Object> members, String key) {
        boolean value = false;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            } else {
                Logging.w("RTCTrackInfo", "getBoolValueFromStatsMap() type error for key " + key);
            }
        }

        return value;
    }

    /**
     * Only a boxed Long is accepted; an Integer or Double value is not widened and gives 0 with a
     * warning.
     */
    public static long getLongStat(Map<String, Object> members, String key) {
        long value = 0;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof Long) {
                value = (Long) obj;
            } else {
                Logging.w("RTCTrackInfo", "getLongValueFromStatsMap() type error for key " + key);
            }
        }

        return value;
    }

    /**
     * Only a boxed Integer is accepted, so a Long value for the same key gives 0.
     */
    public static int getIntStat(Map<String, Object> members, String key) {
        int value = 0;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof Integer) {
                value = (Integer) obj;
            } else {
                Logging.w("RTCTrackInfo", "getIntValueFromStatsMap() type error for key " + key);
            }
        }

        return value;
    }

    /**
     * Null signals a missing or mistyped value, which the callers compare through "video".equals
     * so that it matches no kind.
     */
    public static @Nullable
    String getStringStat(Map<String, Object> members, String key) {
        String value = null;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof String) {
                value = (String) obj;
            } else {
                Logging.w("RTCTrackInfo", "getStringValueFromStatsMap() type error for key " + key);
            }
        }

        return value;
    }

    /**
     * Only a BigInteger is accepted; callers turn a null result into 0.
     */
    public static BigInteger getBigIntegerStat(Map<String, Object> members, String key) {
        BigInteger value = null;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof BigInteger) {
                value = (BigInteger) obj;
            } else {
                Logging.w("RTCTrackInfo", "BigInteger() type error for key " + key);
            }
        }

        return value;
    }

    /**
     * Returns a boxed Double so callers can tell a missing value (null) from a real 0.0.
     */
    public static Double getDoubleStat(Map<String, Object> members, String key) {
        Double value = null;

        if (members != null && members.containsKey(key)) {
            Object obj = members.get(key);

            if (obj instanceof Double) {
                value = (Double) obj;
            } else {
                Logging.w("RTCTrackInfo", "getDoubleValueFromStatsMap() type error for key " + key);
            }
        }

        return value;
    }
}
