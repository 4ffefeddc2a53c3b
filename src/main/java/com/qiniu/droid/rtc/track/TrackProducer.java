/*
 * Wraps a local MediaStreamTrack and its MediaSource as a publishable track. The constructor takes
 * the kind from the track, routes video frames into the inherited video sink, and copies the
 * track's enabled flag into the paused state. pauseProducer and resumeProducer switch both that
 * flag and the track. closeProducer runs once: it drops the audio packet callback and releases the
 * renderers, disposes the track and releases the source. ssrcEntries maps sending SSRCs to
 * EncodingProfile for the statistics code, and several JSON views describe the track. As an
 * encryptor observer, Encrypt and GetMaxByteSize let the audio packet callback rewrite each
 * outgoing frame or append data to it, with callbackLock guarding the callback.
 */
package com.qiniu.droid.rtc.track;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.source.CaptureSource;
import com.qiniu.droid.rtc.source.MediaSource;
import com.qiniu.droid.rtc.trace.Traceable;
import com.qiniu.droid.rtc.util.HashUtils;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtc.util.SimulcastUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.FrameEncryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class TrackProducer extends RtcTrackInfo implements Traceable, FrameEncryptorImpl.EncryptorObserver {
    /**
     * Guards audioPacketCallback across setAudioPacketCallback, closeProducer, Encrypt and
     * GetMaxByteSize.
     */
    private final Object callbackLock = new Object();
    /**
     * The local id, separate from the inherited id returned by getTrackId; equals and hashCode use
     * only this one.
     */
    private String trackId;
    private MediaSource source;
    private MediaStreamTrack mediaTrack;
    private Map<Long, EncodingProfile> ssrcEntries;
    private int bitrate;
    private boolean multiStreamEnabled;
    private boolean closed;
    private boolean muted;
    private QNLocalAudioPacketCallback audioPacketCallback;
    /**
     * Size of the buffer offered to onPutExtraData, and the headroom added in GetMaxByteSize when
     * the callback gives no size.
     */
    private int extraSize = 1000;

    public TrackProducer(String id, @NonNull MediaStreamTrack mediaTrack, @NonNull MediaSource source) {
        this.trackId = id;
        this.mediaTrack = mediaTrack;
        this.source = source;
        // A track that arrives disabled starts out paused, and the inherited setMuted call below
        // applies the same state.
        this.muted = !mediaTrack.enabled();
        this.closed = false;
        this.ssrcEntries = new HashMap<>();
        if (mediaTrack.kind().equals("audio")) {
            setTrackKind(QNTrackKind.AUDIO);
        } else {
            setTrackKind(QNTrackKind.VIDEO);
            ((VideoTrack) mediaTrack).addSink(getVideoSink());
        }
        setMuted(isPaused());
    }

    public String getLocalId() {
        return trackId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isPaused() {
        return muted;
    }

    public MediaSource getSource() {
        return source;
    }

    public MediaStreamTrack getMediaTrack() {
        return mediaTrack;
    }

    public boolean isMultiStreamEnabled() {
        return multiStreamEnabled;
    }

    public void setMultiStreamEnabled(boolean multiStreamEnabled) {
        this.multiStreamEnabled = multiStreamEnabled;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public EncodingProfile getSsrcEntry(Long ssrc) {
        return ssrcEntries.get(ssrc);
    }

    /**
     * Entries are keyed by the profile's ssrc, so a second profile with the same ssrc replaces the
     * first.
     */
    public void putSsrcEntry(EncodingProfile profile) {
        ssrcEntries.put(profile.ssrc, profile);
    }

    /**
     * A second call returns at once; closed is set before release so the track and source are
     * released only once.
     */
    public void closeProducer() {
        Logging.d("Producer", "close()");
        if (closed) {
            return;
        }

        if (QNTrackKind.AUDIO.equals(getTrackKind())) {
            synchronized (callbackLock) {
                this.audioPacketCallback = null;
            }
        }
        this.closed = true;
        release();
    }

    /**
     * Returns false once closed and true when already paused; otherwise it sets the flag, the
     * inherited mute state and the track's enabled state, in that order.
     */
    public boolean pauseProducer() {
        Logging.d("Producer", "pause()");
        if (closed) {
            Logging.e("Producer", "pause() | Producer closed");
            return false;
        }
        if (muted) {
            Logging.d("Producer", "pause() | skip, already paused");
            return true;
        }
        this.muted = true;
        setMuted(true);
        mediaTrack.setEnabled(false);
        return isPaused();
    }

    /**
     * Mirrors pauseProducer: false once closed, true when already running, else it clears the flag
     * and enables the track again.
     */
    public boolean resumeProducer() {
        Logging.d("Producer", "resume()");
        if (closed) {
            Logging.d("Producer", "resume() | Producer closed");
            return false;
        }
        if (!muted) {
            Logging.d("Producer", "pause() | skip, already resumed");
            return true;
        }
        this.muted = false;
        setMuted(false);
        mediaTrack.setEnabled(true);
        return !isPaused();
    }

    @Override
    protected void release() {
        // The base release runs first to detach the renderers and callbacks before the track is
        // disposed and the source is released with the PRODUCER reason.
        super.release();
        if (mediaTrack != null) {
            mediaTrack.dispose();
        }
        if (source != null) {
            source.release(MediaSource.ReleaseReason.PRODUCER);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only another TrackProducer can be equal, so a plain RtcTrackInfo with the same id never
        // matches.
        return trackId != null && obj instanceof TrackProducer && trackId.equals(((TrackProducer) obj).trackId);
    }

    @Override
    public int hashCode() {
        int result = 23;
        result = HashUtils.appendObject(result, trackId);
        return result;
    }

    /**
     * kbps is left out when no bitrate is set; with multi-stream on it carries the estimated total
     * instead, for example 800,000 bps gives 800.
     */
    public JSONObject toInfoJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.put(jsonObject, "localid", getLocalId());
        JsonUtils2.put(jsonObject, "kind", getTrackKind().name().toLowerCase());
        JsonUtils2.put(jsonObject, "master", isMaster());
        if (!TextUtils.isEmpty(getTag())) {
            JsonUtils2.put(jsonObject, "tag", getTag());
        }
        if (getBitrate() > 0) {
            if (multiStreamEnabled) {
                JsonUtils2.put(jsonObject, "kbps", getEstimatedBitrate() / 1000);
            } else {
                JsonUtils2.put(jsonObject, "kbps", getBitrate() / 1000);
            }
        }
        JsonUtils2.put(jsonObject, "muted", isPaused());
        return jsonObject;
    }

    public void setAudioPacketCallback(QNLocalAudioPacketCallback callback) {
        synchronized (callbackLock) {
            Logging.i("Producer", "setAudioPacketCallback callback " + callback + " track " + mediaTrack);
            this.audioPacketCallback = callback;
        }
    }

    /**
     * Adds the simulcast bitrate for the capture format only for video from a CaptureSource with a
     * known format; any other case returns the set bitrate.
     */
    private int getEstimatedBitrate() {
        int totalBitrate = getBitrate();
        if (isVideo()) {
            if (source instanceof CaptureSource) {
                QNVideoFormat format = ((CaptureSource) source).getVideoFormat();
                if (format != null) {
                    totalBitrate = totalBitrate + SimulcastUtil.getSimulcastBitrate(format.width, format.height);
                }
            }
        }
        return totalBitrate;
    }

    public JSONObject toTrackStatusJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.put(jsonObject, "trackid", getTrackId());
        JsonUtils2.put(jsonObject, "muted", isPaused());
        return jsonObject;
    }

    public JSONObject toTrackIdJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.put(jsonObject, "trackid", getTrackId());
        return jsonObject;
    }

    /**
     * Carries more than toInfoJson, including the source type and, for captured video, the encode
     * size and multi-stream flag.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.put(jsonObject, "local_id", getLocalId());
        JsonUtils2.put(jsonObject, "track_id", getTrackId());
        JsonUtils2.put(jsonObject, "muted", isPaused());
        JsonUtils2.put(jsonObject, "kind", getTrackKind().name().toLowerCase());
        if (source != null) {
            JsonUtils2.put(jsonObject, "source_type", source.getType().name());
        }
        if (!TextUtils.isEmpty(getTag())) JsonUtils2.put(jsonObject, "tag", getTag());
        if (getBitrate() > 0) JsonUtils2.put(jsonObject, "kbps", getBitrate() / 1000);
        JsonUtils2.put(jsonObject, "master", isMaster());
        if (isVideo() && (source instanceof CaptureSource)) {
            QNVideoFormat videoFormat = ((CaptureSource) source).getVideoFormat();
            if (videoFormat != null) {
                JsonUtils2.put(jsonObject, "encode_video_width", videoFormat.width);
                JsonUtils2.put(jsonObject, "encode_video_height", videoFormat.height);
            }
            JsonUtils2.put(jsonObject, "multi_stream_enable", multiStreamEnabled);
        }
        return jsonObject;
    }

    @Override
    public int Encrypt(FrameEncryptorImpl.EncryptorInfo info) {
        ByteBuffer frame = info.frame;
        int frameSize = info.frameSize;

        ByteBuffer encryptPacket = info.encryptedFrame;

        ((Buffer) frame).limit(frameSize);
        ((Buffer) encryptPacket).limit(encryptPacket.capacity());
        ((Buffer) frame).rewind();
        ((Buffer) encryptPacket).rewind();

        boolean encrypted = true;
        // With no callback set, the frame is copied through unchanged.
        if (audioPacketCallback != null) {

            // A fresh buffer of extraSize bytes is allocated for each frame for the callback to
            // fill.
            ByteBuffer bufferExtra = ByteBuffer.allocate(extraSize);
            ((Buffer) bufferExtra).rewind();

            int extraDataSize;
            int encryptSize;
            // Both callback calls run under one lock, so closeProducer cannot clear the callback
            // between them.
            synchronized (callbackLock) {
                extraDataSize = audioPacketCallback != null ? audioPacketCallback.onPutExtraData(bufferExtra, extraSize) : 0;
                encryptSize = audioPacketCallback != null ? audioPacketCallback.onEncrypt(frame, frameSize, encryptPacket) : 0;
            }
            ((Buffer) frame).rewind();
            ((Buffer) encryptPacket).clear();

            // When extra data is returned, whatever onEncrypt wrote is replaced by the plain
            // frame. For 20 extra bytes the output is the frame, those 20 bytes, 'Q', 'N' and the
            // 4-byte value 20, which is frameSize + 26 bytes.
            if (extraDataSize > 0) {
                // Frame, then the extra data, a 'QN' marker and the extra data size
                encryptPacket.put(frame);
                ((Buffer) bufferExtra).limit(extraDataSize);
                ((Buffer) bufferExtra).rewind();
                encryptPacket.put(bufferExtra);
                encryptPacket.put((byte) 'Q');
                encryptPacket.put((byte) 'N');
                encryptPacket.order(ByteOrder.BIG_ENDIAN);
                encryptPacket.putInt(extraDataSize);
                ((Buffer) encryptPacket).flip();
            } else if (encryptSize <= 0) {
                encrypted = false;
            } else {
                ((Buffer) encryptPacket).position(encryptSize);
                ((Buffer) encryptPacket).flip();
            }
        } else {
            encrypted = false;
        }

        if (!encrypted) {
            // Pass the frame through unchanged
            encryptPacket.put(frame);
            ((Buffer) encryptPacket).flip();
        }
        // The reported size is what lies between position and limit after the flip; the return
        // value is always 0.
        info.encryptedSize = encryptPacket.remaining();
        return 0;
    }

    /**
     * A nonzero size from the callback is used as given; otherwise the input size plus extraSize
     * is returned, for example 1,200 becomes 2,200.
     */
    @Override
    public int GetMaxByteSize(int i) {
        int maxSize = 0;
        synchronized (callbackLock) {
            if (audioPacketCallback != null) {
                maxSize = audioPacketCallback.onSetMaxEncryptSize(i);
            }
        }
        if (maxSize == 0) {
            return i + extraSize;
        }
        return maxSize;
    }
}
