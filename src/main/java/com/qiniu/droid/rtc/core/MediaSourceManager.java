/*
 * Creates and keeps the media sources for one engine, built from the context, EGL context, peer
 * connection factory and settings given at construction. Callers get sources through getSource,
 * which reuses one cached source per audio, camera or screen type but builds a new one for every
 * external-video request. The settings supply the camera ID and the hardware-codec flag when a
 * source is built. destroy2 releases every source it has handed out with the ENGINE reason and
 * empties both collections, so a later getSource builds fresh sources.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.source.AudioSource2;
import com.qiniu.droid.rtc.source.CameraVideoTrack;
import com.qiniu.droid.rtc.source.CaptureSource;
import com.qiniu.droid.rtc.source.ExternalVideoTrack;
import com.qiniu.droid.rtc.source.MediaSource;
import com.qiniu.droid.rtc.source.ScreenVideoTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * 管理音视频源
 */
public class MediaSourceManager {
    /**
     * Holds at most one source per type, so repeated requests for the same type share one
     * instance.
     */
    private HashMap<QNSourceType, MediaSource> sourceMap = new HashMap<>();
    /**
     * External video sources are kept here so destroy2 can still release them; they are never
     * looked up again.
     */
    private List<MediaSource> sourceList = new ArrayList<>();
    private final RtcErrorListener listener;
    private Context context;
    private EglBase.Context eglContext;
    private PeerConnectionFactory factory;
    private QNRTCSetting settings;

    /**
     * 构建Sources管理类
     * 音频、摄像头及屏幕源按类型存储于Map中，而ExternalSource使用List存储
     */
    MediaSourceManager(Context context, EglBase.Context eglContext, PeerConnectionFactory factory, QNRTCSetting settings, RtcErrorListener listener) {
        this.context = context;
        this.eglContext = eglContext;
        this.factory = factory;
        this.settings = settings;
        this.listener = listener;
    }

    private EglBase.Context getEglContext() {
        return eglContext;
    }

    /**
     * 获取type对应的source，如果缓存中不存在该source，则新创建一个返回；外部视频源每次都新建
     *
     * @param type 指定想要获得的sourceType
     * @return 对应type的source
     */
    public MediaSource getSource(final QNSourceType type) {
        MediaSource mediaSource;
        // External sources skip the cache: two calls with VIDEO_EXTERNAL give two distinct
        // sources, both added to the list.
        if (type == QNSourceType.VIDEO_EXTERNAL) {
            mediaSource = createSource(type);
            sourceList.add(mediaSource);
            return mediaSource;
        }
        if (sourceMap.containsKey(type)) {
            mediaSource = sourceMap.get(type);
        } else {
            // A null from createSource for an unknown type is also stored, so later calls for that
            // type return null from the map.
            mediaSource = createSource(type);
            sourceMap.put(type, mediaSource);
        }
        return mediaSource;
    }

    private MediaSource createSource(final QNSourceType type) {
        MediaSource mediaSource = null;
        switch (type) {
            case AUDIO:
                mediaSource = new AudioSource2(context, factory);
                break;
            case VIDEO_CAMERA:
                mediaSource = new CameraVideoTrack(context, factory, listener, getEglContext(), settings.getCameraID());
                break;
            case VIDEO_SCREEN:
                mediaSource = new ScreenVideoTrack(context, factory, getEglContext());
                break;
            case VIDEO_EXTERNAL:
                mediaSource = new ExternalVideoTrack(context, factory, getEglContext());
                break;
            // An unhandled type only logs, and the method returns null.
            default:
                Logging.e("RTCMediaSourceManager", "unknown source type!");
                break;
        }
        // Only capture sources (camera, screen, external video) take the hardware-codec flag; a
        // null or audio source fails the instanceof check.
        if (mediaSource instanceof CaptureSource) {
            ((CaptureSource) mediaSource).setHwCodecEnabled(settings.isHWCodecEnabled());
        }
        return mediaSource;
    }

    /**
     * Releases map sources first, then list sources, and clears each collection after its loop so
     * no released source is handed out again.
     */
    public void destroy2() {
        Logging.d("RTCMediaSourceManager", "destroy()");
        for (MediaSource mediaSource : sourceMap.values()) {
            mediaSource.release(MediaSource.ReleaseReason.ENGINE);
        }
        sourceMap.clear();
        for (MediaSource mediaSource : sourceList) {
            mediaSource.release(MediaSource.ReleaseReason.ENGINE);
        }
        sourceList.clear();
    }
}
