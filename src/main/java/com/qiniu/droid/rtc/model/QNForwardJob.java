/*
 * Holds the settings for forwarding a stream to a publish URL and serializes them in toJsonObject.
 * The audio and video setters reject a track of the wrong kind and keep the previous value. The
 * internal flag is appended to the publish URL as a query parameter, and the JSON's audio-only
 * flag and track list follow from which tracks are set.
 */
package com.qiniu.droid.rtc.model;

import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.util.i;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.Logging;

/**
 * 转推任务，转推任务内部维护了转推所需要的参数
 */
public class QNForwardJob {
    private static final String TAG = "QNForwardJob";
    private String mForwardJobId;
    /**
     * Defaults to true, so a job whose flag is never changed sends internal=true in its URL.
     */
    private boolean mInternalForward = true;
    private String mPublishUrl;
    private QNTrackInfo mAudioTrack;
    private QNTrackInfo mVideoTrack;

    /**
     * 获取转推任务id
     *
     * @return 转推任务id
     */
    public String getForwardJobId() {
        return mForwardJobId;
    }

    /**
     * 设置转推任务id
     *
     * @param forwardJobId 转推任务 id
     */
    public void setForwardJobId(String forwardJobId) {
        this.mForwardJobId = forwardJobId;
    }

    /**
     * 获取转推地址
     *
     * @return 转推 url
     */
    public String getPublishUrl() {
        return mPublishUrl;
    }

    /**
     * 设置转推地址
     *
     * @param publishUrl 转推 url
     */
    public void setPublishUrl(String publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    /**
     * 获取转推的音频 track，没有设置默任不转推音频
     *
     * @return 音频 track
     */
    public QNTrackInfo getAudioTrack() {
        return mAudioTrack;
    }

    /**
     * 设置转推 任务参与转推的音频 track
     *
     * @param audioTrack 任务参与转推的音频 track
     */
    public void setAudioTrack(QNTrackInfo audioTrack) {
        // Null is accepted and clears the track; a video track is logged and ignored, leaving any
        // earlier audio track in place.
        if (audioTrack == null || audioTrack.isAudio()) {
            this.mAudioTrack = audioTrack;
        } else {
            Logging.e(TAG, "Can not set video track by setAudioTrack !");
        }
    }

    /**
     * 获取转推的视频 track，没有设置默任不转推视频
     *
     * @return 视频 track
     */
    public QNTrackInfo getVideoTrack() {
        return mVideoTrack;
    }

    /**
     * 设置转推 任务参与转推的视频 track
     *
     * @param videoTrack 任务参与转推的视频 track
     */
    public void setVideoTrack(QNTrackInfo videoTrack) {
        if (videoTrack == null || videoTrack.isVideo()) {
            this.mVideoTrack = videoTrack;
        } else {
            Logging.e(TAG, "Can not set audio track by setVideoTrack !");
        }
    }

    /**
     * 获取内部转推开关状态
     *
     * @return 内部转推开关状态
     */
    public boolean getInternalForward() {
        return mInternalForward;
    }

    /**
     * 设置内部转推开关，默认开启内部转推
     *
     * @param internal 内部转推开关状态
     */
    public void setInternalForward(boolean internal) {
        this.mInternalForward = internal;
    }

    /**
     * 获取内部转推的 url
     *
     * @return 组装后的内部转推 url
     */
    private String getPublishUrlInternal() {
        String appended;
        if (getPublishUrl().contains("?")) {
            appended = "&internal=";
        } else {
            appended = "?internal=";
        }
        return getPublishUrl() + appended + getInternalForward();
    }

    /**
     * 转推任务转成 json 对象
     *
     * @return 内部生成的 json 对象
     */
    public JSONObject toJsonObject() {
        JSONObject forwardInfo = new JSONObject();
        i.a(forwardInfo, "id", getForwardJobId());
        i.a(forwardInfo, "publishUrl", getPublishUrlInternal());
        // 根据音频是否只转推音频
        i.a(forwardInfo, "audioOnly", getAudioTrack() != null && getVideoTrack() == null);

        // Audio comes first in the array, and each entry carries only the track id.
        if (mAudioTrack != null || mVideoTrack != null) {
            JSONArray tracks = new JSONArray();
            if (mAudioTrack != null) {
                JSONObject track = new JSONObject();
                i.a(track, "trackid", mAudioTrack.getTrackId());
                tracks.put(track);
            }

            if (mVideoTrack != null) {
                JSONObject track = new JSONObject();
                i.a(track, "trackid", mVideoTrack.getTrackId());
                tracks.put(track);
            }
            i.a(forwardInfo, "tracks", tracks);
        }
        Logging.i(TAG, "QNForwardJob json : " + forwardInfo.toString());
        return forwardInfo;
    }
}
