/*
 * Represents a subscribed remote track: it attaches the WebRTC track to a video sink or an audio
 * renderer, keeps closed and paused state, and acts as the audio frame decryptor. Pause, resume
 * and volume only reach the track after bindTrack. close2 and remoteClose2 release the consumer
 * once, and later calls do nothing. Decrypt and GetMaxByteSize read the audio packet callback
 * under callbackLock, which setAudioPacketCallback and close2 also take, so the callback cannot
 * change in the middle of a frame. Static helpers turn consumer collections into JSON and parse
 * profile names into sub configurations.
 */
package com.qiniu.droid.rtc.track;

import android.support.annotation.NonNull;

import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNTrackProfile;
import com.qiniu.droid.rtc.QNTrackSubConfiguration;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.trace.Traceable;
import com.qiniu.droid.rtc.util.HashUtils;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.FrameDecryptorImpl;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class TrackConsumer extends RtcTrackInfo implements Traceable, VideoRenderer.OnFrameListener,
        FrameDecryptorImpl.DecryptorObserver {

    /**
     * Guards audioPacketCallback between the caller's thread and the decryptor callbacks.
     */
    private final Object callbackLock = new Object();
    private QNRemoteAudioPacketCallback audioPacketCallback;
    private MediaStreamTrack track = null;
    private boolean closed;
    private boolean paused = false;
    private String tag;
    private JSONObject rtpParams;

    /**
     * Clears closed, so a rebound consumer accepts pause, resume and volume calls again. A video
     * track also registers this object as the frame listener, which is how onFirstFrame gets
     * called.
     */
    public void bindTrack(@NonNull MediaStreamTrack track) {
        this.track = track;
        this.closed = false;
        if (QNTrackKind.VIDEO.equals(getTrackKind())) {
            ((VideoTrack) this.track).addSink(getVideoSink());
            getVideoSink().setOnFrameListener(this);
        } else if (QNTrackKind.AUDIO.equals(getTrackKind())) {
            ((AudioTrack) this.track).addSink(getAudioRenderer());
        }
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setRtpParams(JSONObject rtpParams) {
        this.rtpParams = rtpParams;
    }

    public JSONObject getRtpParams() {
        return this.rtpParams;
    }

    public void setAudioPacketCallback(QNRemoteAudioPacketCallback callback) {
        synchronized (this.callbackLock) {
            Logging.i("Consumer", "setAudioPacketCallback callback " + callback + " track " + this.track);
            this.audioPacketCallback = callback;
        }
    }


    /**
     * Only the local close clears the audio callback before release; remoteClose2 leaves it set.
     */
    public void close2() {
        Logging.d("Consumer", "close()");
        if (!this.closed) {
            if (QNTrackKind.AUDIO.equals(getTrackKind())) {
                synchronized (this.callbackLock) {
                    this.audioPacketCallback = null;
                }
            }
            this.closed = true;
            release();
        }
    }

    public void remoteClose2() {
        Logging.d("Consumer", "remoteClose()");
        if (!this.closed) {
            this.closed = true;
            release();
        }
    }

    public void remotePause2() {
        Logging.d("Consumer", "remotePause()");
        // The paused flag turns repeated pauses into no-ops. Muting and disabling the track happen
        // together, and remoteResume2 undoes both.
        if (!this.closed && !this.paused) {
            this.paused = true;
            setMuted(true);

            if (this.track != null) {
                this.track.setEnabled(false);
            }
        }
    }

    public void remoteResume2() {
        Logging.d("Consumer", "remoteResume()");
        if (!this.closed && this.paused) {
            this.paused = false;
            setMuted(false);

            if (this.track != null) {
                this.track.setEnabled(true);
            }
        }
    }

    public void setRemoteOutVolume2(double remoteOutVolume) {
        Logging.d("Consumer", "setRemoteOutVolume() " + remoteOutVolume);
        if (!this.closed && QNTrackKind.AUDIO.equals(getTrackKind()) && this.track != null) {
            ((AudioTrack) this.track).setVolume(remoteOutVolume);
        }
    }

    /**
     * Drops the track and the RTP parameters. Once closed, pause, resume and volume calls no
     * longer reach the track.
     */
    @Override
    protected void release() {
        super.release();
        this.rtpParams = null;
        if (this.track != null) {
            this.track = null;
        }
    }

    @Override
    public String toString() {
        return "[ userId : " + this.mUserId + ", trackId: " + this.mTrackId + ", mute: " + this.isMuted() + "]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Compares track ids, and also compares tags when this consumer has one. A consumer
        // without a tag therefore equals any consumer with the same track id, and a consumer with
        // a null track id equals nothing.
        if (this.mTrackId != null && obj instanceof TrackConsumer) {
            if (this.tag == null) {
                result = this.mTrackId.equals(((TrackConsumer) obj).mTrackId);
            } else {
                result = this.mTrackId.equals(((TrackConsumer) obj).mTrackId) && this.tag.equals(((TrackConsumer) obj).tag);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        byte seed = 23;
        int hash = HashUtils.appendObject(seed, this.mTrackId);
        hash = HashUtils.appendObject(hash, this.tag);
        return hash;
    }

    public static JSONArray toJsonArray(Collection<TrackConsumer> consumers) {
        JSONArray jsonArray = new JSONArray();

        for (TrackConsumer consumer : consumers) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils2.put(jsonObject, "trackid", consumer.getTrackId());
            JsonUtils2.put(jsonObject, "kind", consumer.getTrackKind().name().toLowerCase());
            JsonUtils2.put(jsonObject, "rtpparams", consumer.getRtpParams());
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public static JSONArray toJsonArrayWithProfile(Collection<TrackConsumer> consumers, boolean isMaintainLayer) {
        JSONArray jsonArray = new JSONArray();

        for (TrackConsumer consumer : consumers) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils2.put(jsonObject, "trackid", consumer.getTrackId());
            // Profile and mode are added only when isMaintainLayer is true and a chosen sub
            // configuration exists; otherwise the entry holds just trackid.
            if (isMaintainLayer) {
                TrackSubConfig trackSubConfig = findChosenSubConfig(consumer);
                if (trackSubConfig != null) {
                    JsonUtils2.put(jsonObject, "profile", trackSubConfig.getProfile().getValue());
                    JsonUtils2.put(jsonObject, "mode", trackSubConfig.isMaintainLayer() ? "maintain" : "auto");
                }
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    public static TrackSubConfig findChosenSubConfig(RtcTrackInfo rtcTrackInfo) {
        TrackSubConfig trackSubConfig = null;
        // Returns the first sub configuration marked as chosen, or null when the list is null or
        // none is chosen.
        for (int i = 0; rtcTrackInfo.getSubConfigures() != null && i < rtcTrackInfo.getSubConfigures().size(); i++) {
            if (((QNTrackSubConfiguration) rtcTrackInfo.getSubConfigures().get(i)).isChooseToSub()) {
                trackSubConfig = (TrackSubConfig) rtcTrackInfo.getSubConfigures().get(i);
                break;
            }
        }
        return trackSubConfig;
    }

    public static List<TrackSubConfig> parseProfiles(JSONArray array) {
        List<TrackSubConfig> configuration = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            // Upper-casing with Locale.ROOT keeps the lookup independent of the device locale.
            QNTrackProfile profile = QNTrackProfile.valueOf(value.toUpperCase(Locale.ROOT));
            TrackSubConfig trackSubConfig = new TrackSubConfig(profile);
            configuration.add(trackSubConfig);
        }
        return configuration;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtils2.put(jsonObject, "track_id", getTrackId());
        return jsonObject;
    }

    @Override
    public void onFirstFrame() {
        StatsReporter2.getInstance().recordFirstFrameDecoded(getTrackId());
        Logging.i("Consumer", "onFrame recordFirstFrameDecoded");
    }

    @Override
    public int Decrypt(FrameDecryptorImpl.DecryptorInfo decryptor) {
        // Limits the input to encryptedSize bytes and makes the whole output buffer writable from
        // position 0.
        decryptor.encryptedFrame.limit(decryptor.encryptedSize);
        decryptor.frame.limit(decryptor.frame.capacity());
        decryptor.frame.rewind();

        // A frame may end with a 6-byte trailer: two marker bytes followed by a 4-byte big-endian
        // length of the extra data that sits just before the trailer.
        final int AACExtensionLength = 6;
        int QNExtensionLength = 0;

        if (decryptor.encryptedSize > AACExtensionLength) {
            byte byte1 = decryptor.encryptedFrame.get(decryptor.encryptedSize - AACExtensionLength);
            byte byte2 = decryptor.encryptedFrame.get(decryptor.encryptedSize - AACExtensionLength + 1);
            if (byte1 == 81 && byte2 == 78) {
                // The byte order is switched only for this read and then restored, so the caller's
                // buffer keeps its order.
                ByteOrder byteOrder = decryptor.encryptedFrame.order();
                decryptor.encryptedFrame.order(ByteOrder.BIG_ENDIAN);
                QNExtensionLength = decryptor.encryptedFrame.getInt(decryptor.encryptedSize - AACExtensionLength + 2);
                decryptor.encryptedFrame.order(byteOrder);
                // An out-of-range length counts as no extra data; a valid length leaves at least
                // one byte besides the extra data and the trailer.
                if (QNExtensionLength < 0 || QNExtensionLength >= decryptor.encryptedSize - AACExtensionLength) {
                    QNExtensionLength = 0;
                }
            }
        }

        if (QNExtensionLength > 0) {
            decryptor.frame.put(decryptor.encryptedFrame);
            decryptor.frame.flip();
            // Example: copying a whole 100-byte frame with extra length 10 gives frameSize 84.
            // Bytes 84 to 93 are the extra data and bytes 94 to 99 are the trailer.
            decryptor.frameSize = decryptor.frame.remaining() - (QNExtensionLength + AACExtensionLength);
            synchronized (this.callbackLock) {
                if (this.audioPacketCallback != null) {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(QNExtensionLength);
                    // The extra data is copied into its own buffer for the callback, and the frame
                    // is rewound so the decoded data starts at 0.
                    decryptor.frame.position(decryptor.frameSize);
                    decryptor.frame.get(byteBuffer.array(), 0, QNExtensionLength);
                    decryptor.frame.rewind();
                    this.audioPacketCallback.onGetExtraData(byteBuffer, QNExtensionLength);
                }
            }
        } else {
            int resultSize = 0;
            synchronized (this.callbackLock) {
                if (this.audioPacketCallback != null) {
                    resultSize = this.audioPacketCallback.onDecrypt(decryptor.encryptedFrame, decryptor.encryptedSize
                            , decryptor.frame);
                }
            }
            // A result of 0 or less, including the case where no callback is set, passes the frame
            // through unchanged.
            if (resultSize > 0) {
                decryptor.frameSize = resultSize;
            } else {
                decryptor.frame.put(decryptor.encryptedFrame);
                decryptor.frame.flip();
                decryptor.frameSize = decryptor.encryptedSize;
            }
        }
        return 0;
    }

    @Override
    public int GetMaxByteSize(int encryptedSize) {
        int frameMaxSize = 0;
        synchronized (this.callbackLock) {
            if (this.audioPacketCallback != null) {
                frameMaxSize = this.audioPacketCallback.onSetMaxDecryptSize(encryptedSize);
            }
        }
        // With no callback, or a callback that returns 0, the output buffer gets the same size as
        // the input.
        return frameMaxSize != 0 ? frameMaxSize : encryptedSize;
    }
}
