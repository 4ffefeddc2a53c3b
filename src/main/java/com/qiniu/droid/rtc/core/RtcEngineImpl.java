/*
 * Runs one real-time audio/video room session on the device and routes every public engine call
 * into a small set of collaborators. The constructor builds, in order, the audio engine, a
 * peer-connection factory on a shared EGL context, a signaling client, a room manager and a media
 * source manager, and it takes the camera source from that manager. roomState is set only through
 * changeRoomState from signaling and room callbacks, and it gates publishing, subscribing, job
 * control, kicking and messaging. The publish and subscribe transports are created on first use
 * and dropped when the room closes. Callbacks reach the app's listener only after being posted to
 * the main looper, and destroy() releases the EGL base and shuts down the factory, which nothing
 * in the class recreates.
 */
package com.qiniu.droid.rtc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioFormat;
import com.qiniu.droid.rtc.QNAudioMixingManager;
import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNAudioVolumeCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNCaptureVideoCallback;
import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNLocalAudioPacketCallback;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRTCUser;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteAudioPacketCallback;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTextureView;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackInfoBuilder;
import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFrame;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNForwardJob;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeTrackOption;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceListener;
import com.qiniu.droid.rtc.renderer.audio.AudioEngine;
import com.qiniu.droid.rtc.renderer.audio.AudioMusicMixer;
import com.qiniu.droid.rtc.renderer.audio.AudioResampler;
import com.qiniu.droid.rtc.source.CameraVideoTrack;
import com.qiniu.droid.rtc.source.ExternalVideoTrack;
import com.qiniu.droid.rtc.source.MediaSource;
import com.qiniu.droid.rtc.signal.SignalClient2;
import com.qiniu.droid.rtc.signal.SignalEvent;
import com.qiniu.droid.rtc.signal.SignalingEventListener;
import com.qiniu.droid.rtc.signal.SignalingResponseListener;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.track.RTCRoom;
import com.qiniu.droid.rtc.track.RemotePlayer;
import com.qiniu.droid.rtc.track.RoomEventListener;
import com.qiniu.droid.rtc.track.RtcTrackInfo;
import com.qiniu.droid.rtc.track.TrackConsumer;
import com.qiniu.droid.rtc.track.TrackInfoBuilderImpl;
import com.qiniu.droid.rtc.track.TrackProducer;
import com.qiniu.droid.rtc.transport.PubTransport;
import com.qiniu.droid.rtc.transport.RTCSubTransport;
import com.qiniu.droid.rtc.util.JsonUtils2;
import com.qiniu.droid.rtc.util.PeerConnectionFactoryHelper;
import com.qiniu.droid.rtc.util.RtcConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;

public class RtcEngineImpl extends QNRTCEngine {
    private static final String LOG_TAG = "QNRTCEngine";

    /**
     * Installed in the constructor as the camera's capture listener. It receives the beauty
     * setting and the app's capture-video callback, and destroy() releases it.
     */
    private VideoProcessor beautyProcessor;
    private Context appContext;
    /**
     * The single local preview view. Setting a different view releases the previous one first, and
     * setPreviewMirror acts only on this view.
     */
    private QNSurfaceView capturePreviewView;

    /**
     * Volatile because the app may write it from any thread while notifyRemotePublished reads it
     * on the main thread. The constructor sets it to true, so remote tracks are subscribed
     * automatically until the app turns this off.
     */
    private volatile boolean autoSubscribe;

    /**
     * Starts IDLE and is changed only by changeRoomState. joinRoom accepts only IDLE, and
     * isRoomConnected treats CONNECTED and RECONNECTED as connected.
     */
    private QNRoomState roomState = QNRoomState.IDLE;
    /**
     * Set by leaveRoom and cleared by the signaling onClosed callback. Only a close that sees it
     * set produces onRoomLeft, so a remote or error close moves to IDLE without that callback.
     */
    private boolean leavingRoom;
    /**
     * Null until the first publishTracks call creates it, and reset to null in onRoomClosed.
     * unPublishTracks, muteTracks and the statistics methods use it only if it already exists and
     * never create it.
     */
    private PubTransport publishConnection;
    /**
     * Created lazily by subscribeTracks and cleared in onRoomClosed. updateSubscribeTracks and
     * unSubscribeTracks only log when it is still null.
     */
    private RTCSubTransport subscribeConnection;

    // event listener
    private QNRTCEngineEventListener eventListener;
    // for video render
    private final EglBase eglBase = EglBase.create();
    /**
     * Holds every remote-render SurfaceView that setRenderWindow initialised on the shared EGL
     * context, so that destroy() can release each one. Being a set, a view added for several
     * tracks is stored and released once.
     */
    private Set<QNSurfaceView> surfaceViews = new HashSet<>();
    /**
     * Same role as surfaceViews for TextureView sinks added through setRenderTextureWindow.
     */
    private Set<QNTextureView> textureViews = new HashSet<>();

    // factories & settings & managers
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Never null after construction, because a null config is replaced by a default. It is shared
     * with the room, source manager, audio engine and factory, and
     * setDefaultAudioRouteToSpeakerphone writes back into it.
     */
    private QNRTCSetting rtcSetting;

    // the managers
    private RTCRoom roomManager;
    private SignalClient2 signalingClient;
    /**
     * Creates and owns the media sources. It hands out the camera source and is given to each
     * track builder.
     */
    private MediaSourceManager trackSourceFactory;
    /**
     * The camera source taken from the source manager. Every camera-control method forwards to it
     * directly.
     */
    private CameraVideoTrack cameraCapturer;
    private AudioEngine audioEngine;
    /**
     * Converts pushed PCM into the audio engine's format. It is set to null in destroy(), and
     * after that pushAudioBuffer drops buffers whose format differs.
     */
    private AudioResampler audioResampler;

    // room info
    private String roomToken;
    private String userData;

    // helpers
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // music mixer
    private QNAudioMixingManager audioMusicMixer;

    /**
     * Creates a new QNRTCEngine.
     *
     * @param context  android context
     * @param config   the config
     * @param listener callback interface
     */
    public RtcEngineImpl(Context context, QNRTCSetting config, QNRTCEngineEventListener listener) {
        // Only the application context is kept, so the long-lived engine and its collaborators do
        // not hold on to an Activity.
        appContext = context.getApplicationContext();

        // sub services
        beautyProcessor = new VideoProcessor(appContext);
        beautyProcessor.setBeautySetting2(null);

        // A null config falls back to default settings, so every later read of rtcSetting can skip
        // null checks.
        rtcSetting = (config == null ? new QNRTCSetting() : config);
        setEventListener(listener);

        autoSubscribe = true;

        // The config manager must be initialised before isSoftAecDevice is asked. On a listed
        // device AEC3 is forced on, overriding the caller's setting, before the audio engine and
        // factory are built from rtcSetting.
        RtcConfigManager.getInstance().init2(appContext);
        if (RtcConfigManager.getInstance().isSoftAecDevice()) {
            rtcSetting.setAEC3Enabled(true);
        }
        // The stats reporter is initialised before the first report so that the settings snapshot
        // is not lost.
        StatsReporter2.getInstance().init(appContext);
        StatsReporter2.getInstance().reportSetting(rtcSetting.toJsonObjectForSetting());
        RtcConfigManager.getInstance().fetchConfigIfNeeded();

        // The audio engine has to exist before the factory, because the factory is built with its
        // audio device module.
        initAudioEngine(appContext);

        // The factory shares the engine's EGL context, so video decoded or captured through it can
        // be drawn by views initialised with the same context.
        peerConnectionFactory = PeerConnectionFactoryHelper.createFactory(
                appContext, audioEngine.getAudioDeviceModule(), getEglContext(), rtcSetting);

        // The signaling client comes before the room manager because the room manager is handed
        // the client. Signaling events then drive authentication and room-state changes through
        // the handler.
        SignalingEventHandler sigHandler = new SignalingEventHandler();
        signalingClient = new SignalClient2(sigHandler);

        RoomEventHandler roomHandler = new RoomEventHandler();
        // The room manager reports joins, publishes, subscriptions and errors back through
        // roomHandler. It also creates the two transports.
        roomManager = new RTCRoom(appContext, rtcSetting, roomHandler, peerConnectionFactory, signalingClient);

        RtcErrorHandler errorHandler = new RtcErrorHandler();
        // Errors raised by media sources are routed through RtcErrorHandler into notifyError2.
        trackSourceFactory = new MediaSourceManager(appContext, getEglContext(), peerConnectionFactory, rtcSetting,
                errorHandler);

        // Assumes the VIDEO_CAMERA source from the manager is a CameraVideoTrack. Frames it
        // captures go to beautyProcessor as its capture listener.
        cameraCapturer = (CameraVideoTrack) trackSourceFactory.getSource(QNSourceType.VIDEO_CAMERA);
        cameraCapturer.setCaptureListener(beautyProcessor);

        audioResampler = new AudioResampler();
    }

    private EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Creates the publish transport once and reuses it. createPubTransport may return null, which
     * the caller checks before using the result.
     */
    private PubTransport ensurePublishConnection() {
        if (publishConnection == null) {
            publishConnection = roomManager.createPubTransport();
        }

        return publishConnection;
    }

    /**
     * Lazy counterpart for the subscribe transport, used only by subscribeTracks.
     */
    private RTCSubTransport ensureSubscribeConnection() {
        if (subscribeConnection == null) {
            subscribeConnection = roomManager.createSubTransport();
        }

        return subscribeConnection;
    }

    @Override
    public QNTrackInfoBuilder createTrackInfoBuilder() {
        // Each call returns a new builder bound to the same engine, settings, source manager and
        // room, so tracks built from it share those collaborators.
        return new TrackInfoBuilderImpl(this, rtcSetting, trackSourceFactory, roomManager);
    }

    @Override
    public void destroyTrack(QNTrackInfo trackInfo) {
        if (trackInfo instanceof TrackProducer) {
            roomManager.publishTrack((TrackProducer) trackInfo);
        } else {
            Logging.w(LOG_TAG, "destroyTrack(), dummy param");
        }
    }

    /**
     * Builds a master track for the given source. If the result is a producer, it is recorded in
     * publishedLocalTracks by local id so it can be handed back to the room manager when
     * publishing fails, when it is unpublished, or when the room closes.
     */
    private QNTrackInfo createMasterTrack(QNSourceType sourceType) {
        QNTrackInfo trackInfo = createTrackInfoBuilder()
                .setSourceType(sourceType)
                .setMaster(true)
                .create();

        if (trackInfo instanceof TrackProducer) {
            TrackProducer track = (TrackProducer) trackInfo;
            publishedLocalTracks.put(track.getLocalId(), track);
        }

        return trackInfo;
    }

    /**
     * whether to auto subscribe remote tracks while onRemotePublished
     *
     * @param auto true: auto, false: manual via subscribeTracks()
     */
    @Override
    public void setAutoSubscribe(boolean auto) {
        autoSubscribe = auto;
    }

    @Override
    public void startCapture() {
        Logging.d(LOG_TAG, "startCapture()");
        if (cameraCapturer != null) {
            cameraCapturer.startCapture2(rtcSetting.getVideoPreviewFormat());
        }
    }

    /**
     * set local window
     *
     * @param svWindow QNSurfaceView
     */
    @Override
    public void setCapturePreviewWindow(QNSurfaceView svWindow) {
        // A null view is ignored. Passing the current view again is skipped so it is not released
        // and re-initialised while it is in use.
        if (svWindow == null) {
            Logging.w(LOG_TAG, "skip setLocalWindow, dummy param");
        } else if (svWindow == capturePreviewView) {
            Logging.w(LOG_TAG, "skip setLocalWindow, duplicated");
        } else {
            // The previous preview is released before the new one is initialised on the shared EGL
            // context and handed to the camera.
            if (capturePreviewView != null) {
                capturePreviewView.release();
            }
            capturePreviewView = svWindow;
            capturePreviewView.init(getEglContext(), null);
            capturePreviewView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            cameraCapturer.setPreviewView(capturePreviewView);
        }
    }

    @Override
    public void setCaptureVideoCallBack(QNCaptureVideoCallback captureVideoCallBack) {
        beautyProcessor.setCameraVideoCallback2(captureVideoCallBack);
    }

    @Override
    public void stopCapture() {
        Logging.d(LOG_TAG, "stopCapture()");
        cameraCapturer.stopCapture2();
    }

    @Override
    public void setRenderWindow(QNTrackInfo trackInfo, QNSurfaceView surfaceView) {
        Logging.d(LOG_TAG, "setRenderWindow()");
        if (trackInfo == null) {
            Logging.w(LOG_TAG, "skip setRenderWindow, dummy param");
        } else if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w(LOG_TAG, "skip setRenderWindow for audio track");
        } else if (trackInfo instanceof RtcTrackInfo) {
            if (surfaceView != null) {
                surfaceView.init(getEglContext(), null);
                surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                surfaceViews.add(surfaceView);
            }
            ((RtcTrackInfo) trackInfo).addVideoSink(surfaceView);
        } else {
            Logging.w(LOG_TAG, "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }

    @Override
    public void setRenderTextureWindow(QNTrackInfo trackInfo, QNTextureView textureView) {
        Logging.d(LOG_TAG, "setRenderTextureWindow()");
        if (trackInfo == null) {
            Logging.w(LOG_TAG, "skip setRenderWindow, dummy param");
        } else if (!QNTrackKind.VIDEO.equals(trackInfo.getTrackKind())) {
            Logging.w(LOG_TAG, "skip setRenderWindow for audio track");
        } else if (trackInfo instanceof RtcTrackInfo) {
            if (textureView != null) {
                textureView.init(getEglContext(), null);
                textureView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                textureViews.add(textureView);
            }
            ((RtcTrackInfo) trackInfo).addVideoSink(textureView);
        } else {
            Logging.w(LOG_TAG, "skip setRenderWindow, invalidate trackInfo, it seems impossible, just add log in case.");
        }
    }

    @Override
    public void setLocalAudioPacketCallback(QNTrackInfo trackInfo, QNLocalAudioPacketCallback callback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(LOG_TAG, "trackInfo null or is not audio track when invoke setLocalAudioPacketCallback");
            return;
        }
        if (trackInfo instanceof TrackProducer) {
            TrackProducer producer = (TrackProducer) trackInfo;
            TrackProducer inner = roomManager.getTrackByLocalId(producer.getLocalId());
            inner.setAudioPacketCallback(callback);
        }
    }

    @Override
    public void setRemoteAudioPacketCallback(QNTrackInfo trackInfo, QNRemoteAudioPacketCallback callback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(LOG_TAG, "trackInfo null or is not audio track when invoke QNRemoteAudioPacketCallback");
            return;
        }
        if (trackInfo instanceof TrackConsumer) {
            TrackConsumer consumer = roomManager.getPlayerTrack(trackInfo.getTrackId());
            if (consumer != null) {
                consumer.setAudioPacketCallback(callback);
            }
        }
    }

    @Override
    public void setRemoteAudioCallback(QNTrackInfo trackInfo, QNRemoteAudioCallback remoteAudioCallback) {
        if (trackInfo == null
                || TextUtils.isEmpty(trackInfo.getTrackId())
                || remoteAudioCallback == null) {
            return;
        }

        TrackConsumer track = roomManager.getPlayerTrack(trackInfo.getTrackId());
        if (track == null || !QNTrackKind.AUDIO.equals(track.getTrackKind())) {
            return;
        }

        track.setRemoteAudioCallback(remoteAudioCallback);
    }

    @Override
    public void setAudioVolumeCallback(QNTrackInfo trackInfo, QNAudioVolumeCallback callback) {
        if (trackInfo == null || !trackInfo.isAudio()) {
            Logging.e(LOG_TAG, "trackInfo null or is not audio track when invoke setAudioVolumeCallback");
            return;
        }
        if (trackInfo instanceof TrackProducer) {
            TrackProducer producer = (TrackProducer) trackInfo;
            TrackProducer inner = roomManager.getTrackByLocalId(producer.getLocalId());
            inner.setAudioVolumeCallback(callback);
        } else if (trackInfo instanceof TrackConsumer) {
            TrackConsumer consumer = roomManager.getPlayerTrack(trackInfo.getTrackId());
            if (consumer != null) {
                consumer.setAudioVolumeCallback(callback);
            }
        }
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about room separately
//////////////////////////////////////////////////////////////////////////////

    @Override
    public void setEventListener(QNRTCEngineEventListener listener) {
        eventListener = listener;
    }

    /**
     * get room connection status
     *
     * @return room status
     */
    @Override
    public QNRoomState getRoomState() {
        return roomState;
    }

    /**
     * Both the first connection and a successful reconnection count as connected.
     */
    private boolean isRoomConnected() {
        return (roomState == QNRoomState.CONNECTED || roomState == QNRoomState.RECONNECTED);
    }

    /**
     * Joins a room.
     *
     * @param roomToken Room token
     * @param userData  user related data
     */
    @Override
    public void joinRoom(String roomToken, String userData) {
        // A join is accepted only from IDLE; in any other state it is logged and dropped without
        // an error callback. State moves to CONNECTING and CONNECTED later through
        // RoomEventHandler.
        Logging.d(LOG_TAG, "joinRoom()");
        if (roomState != QNRoomState.IDLE) {
            Logging.e(LOG_TAG, "join room when room state is " + roomState.name());
            return;
        }

        this.roomToken = roomToken;
        this.userData = userData;

        roomManager.joinRoom2(this.roomToken, this.userData);
    }

    /**
     * create and publish the master audio and video tracks
     */
    @Override
    public void publish() {
        // Creates only the master tracks that are missing. For example, with a master audio track
        // already present, trackList holds just the new camera track, and with both present
        // nothing is published.
        Logging.d(LOG_TAG, "publish()");
        if (!isRoomConnected()) {
            // Unlike publishTracks, which only logs, this path reports error 20500 to the app
            // through notifyError2.
            notifyError2(new RTCError(20500,
                    "Please invoke joinRoom() first ! Can't publish when roomState is not connected"));
            return;
        }

        List<QNTrackInfo> trackList = new ArrayList<>();

        TrackProducer audioTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.AUDIO, true);
        if (audioTrack != null) {
            Logging.e(LOG_TAG, "already publish master audio track");
        } else {
            QNTrackInfo defaultAudioCapturer = createMasterTrack(QNSourceType.AUDIO);
            trackList.add(defaultAudioCapturer);
        }

        TrackProducer videoTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.VIDEO, true);
        if (videoTrack != null) {
            Logging.e(LOG_TAG, "already publish master video track");
        } else {
            QNTrackInfo defaultVideoCapturer = createMasterTrack(QNSourceType.VIDEO_CAMERA);
            trackList.add(defaultVideoCapturer);
        }

        if (!trackList.isEmpty()) {
            publishTracks(trackList);
        }
    }

    /**
     * unPublish the master audio and video tracks
     */
    @Override
    public void unPublish() {
        // Arrays.asList keeps null entries for missing masters, and unPublishTracks skips them.
        Logging.d(LOG_TAG, "unPublish()");
        List<QNTrackInfo> toUnpubTracks = Arrays.asList(
                roomManager.getTrackByKindAndMaster(QNTrackKind.AUDIO, true),
                roomManager.getTrackByKindAndMaster(QNTrackKind.VIDEO, true)
        );
        unPublishTracks(toUnpubTracks);
    }

    /**
     * publish the default audio track (auto created and published)
     */
    @Override
    public void publishAudio() {
        // Gated on the connected state like publish(). If a master audio track exists, nothing is
        // created or published.
        Logging.d(LOG_TAG, "publishAudio()");
        if (!isRoomConnected()) {
            notifyError2(new RTCError(20500,
                    "Please invoke joinRoom() first ! Can't publish audio when roomState is not connected"));
            return;
        }

        TrackProducer audioTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.AUDIO, true);
        if (audioTrack != null) {
            Logging.e(LOG_TAG, "already publish master audio track");
            return;
        }

        List<QNTrackInfo> trackList = Collections.singletonList(createMasterTrack(QNSourceType.AUDIO));
        publishTracks(trackList);
    }

    /**
     * recover/mute audio publish
     *
     * @param mute true mute, false recover publish
     */
    @Override
    public void muteLocalAudio(boolean mute) {
        // The mute flag is set on the master producer before muteTracks sends it through the
        // publish transport. Without a master audio track, nothing happens beyond a warning.
        Logging.d(LOG_TAG, "muteLocalAudio() " + mute);
        TrackProducer audioTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.AUDIO, true);
        if (audioTrack == null) {
            Logging.w(LOG_TAG, "mute local audio error, can't find master audio track!!");
            return;
        }

        audioTrack.setMuted(mute);

        List<QNTrackInfo> trackList = Collections.singletonList((QNTrackInfo) audioTrack);
        muteTracks(trackList);
    }

    /**
     * unPublish/destroy the master audio track
     */
    @Override
    public void unPublishAudio() {
        // If there is no master audio track, the list holds one null, which unPublishTracks skips,
        // leaving an empty producer list for the transport.
        Logging.d(LOG_TAG, "unPublishAudio()");
        List<QNTrackInfo> trackList = Collections.singletonList(roomManager.getTrackByKindAndMaster(QNTrackKind.AUDIO, true));
        unPublishTracks(trackList);
    }

    /**
     * publish the default video track (auto created and published)
     */
    @Override
    public void publishVideo() {
        Logging.d(LOG_TAG, "publishVideo()");
        // Same guard as publishAudio: the room must be connected and no master video track may
        // already exist.
        if (!isRoomConnected()) {
            notifyError2(new RTCError(20500,
                    "Please invoke joinRoom() first ! Can't publish video when roomState is not connected"));
            return;
        }

        TrackProducer videoTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.VIDEO, true);
        if (videoTrack != null) {
            Logging.e(LOG_TAG, "already publish master video track");
            return;
        }

        List<QNTrackInfo> trackList = Collections.singletonList(createMasterTrack(QNSourceType.VIDEO_CAMERA));

        publishTracks(trackList);
    }

    /**
     * recover/mute video publish
     *
     * @param mute true mute, false recover publish
     */
    @Override
    public void muteLocalVideo(boolean mute) {
        Logging.d(LOG_TAG, "muteLocalVideo() " + mute);
        // Video counterpart of muteLocalAudio; it sets the flag first, then forwards through
        // muteTracks.
        TrackProducer videoTrack = roomManager.getTrackByKindAndMaster(QNTrackKind.VIDEO, true);
        if (videoTrack == null) {
            Logging.w(LOG_TAG, "mute local video error, can't find master video track!!");
            return;
        }

        videoTrack.setMuted(mute);

        List<QNTrackInfo> trackList = Collections.singletonList((QNTrackInfo) videoTrack);

        muteTracks(trackList);
    }

    /**
     * unPublish/destroy the master video track
     */
    @Override
    public void unPublishVideo() {
        Logging.d(LOG_TAG, "unPublishVideo()");
        // A missing master video track gives a list holding one null, which unPublishTracks skips.
        List<QNTrackInfo> trackList = Collections.singletonList(roomManager.getTrackByKindAndMaster(QNTrackKind.VIDEO, true));
        unPublishTracks(trackList);
    }

    /**
     * Records only master tracks created by createMasterTrack, keyed by local id. Because it is a
     * field initialiser, it exists before the constructor body runs. Entries are removed when
     * publishing fails or the track is unpublished, and the whole map is cleared in destroy().
     */
    private Map<String, TrackProducer> publishedLocalTracks = new HashMap<>();

    /**
     * publish audio/video tracks which created before
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void publishTracks(List<QNTrackInfo> trackInfoList) {
        // Items that are not producers are dropped silently. For example, a list holding only a
        // remote consumer results in an empty producer list being passed to the transport. The
        // transport is created only after the connected check passes.
        Logging.d(LOG_TAG, "publishTracks()");
        if (!isRoomConnected()) {
            Logging.e(LOG_TAG, "Please invoke joinRoom() first ! Can't publish tracks when roomState is not connected");
            return;
        }

        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "publishTracks(), trackInfoList null or empty!");
            return;
        }

        List<TrackProducer> producerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            if (trackInfo instanceof TrackProducer) {
                producerList.add((TrackProducer) trackInfo);
            }
        }

        PubTransport connection = ensurePublishConnection();
        if (connection == null) {
            Logging.e(LOG_TAG, "publishTracks(), fail to create pub-pc!");
        } else {
            connection.addProducers3(producerList);
        }
    }

    /**
     * unPublish/destroy tracks belong to this user created before
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void unPublishTracks(List<QNTrackInfo> trackInfoList) {
        // Each item is resolved through the room by track id rather than used as passed, so a
        // track without an assigned id, or one the room does not know, is skipped. It neither
        // checks the room state nor creates the publish transport.
        Logging.d(LOG_TAG, "unPublishTracks()");
        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "unPublishTracks(), trackInfoList null or empty!");
            return;
        }

        List<TrackProducer> producerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            if (trackInfo == null) {
                continue;
            }

            if (TextUtils.isEmpty(trackInfo.getTrackId())) {
                Logging.w(LOG_TAG, "unPublishTracks(), skip item, it's trackId null or empty!");
                continue;
            }

            TrackProducer producer = roomManager.getTrackByTrackId(trackInfo.getTrackId());
            if (producer == null) {
                Logging.w(LOG_TAG, "unPublishTracks(), can't find related track, id : " + trackInfo.getTrackId());
                continue;
            }

            producerList.add(producer);
        }

        if (publishConnection == null) {
            Logging.e(LOG_TAG, "unPublishTracks(), fail to get pub-pc!");
        } else {
            publishConnection.removeProducers2(producerList);
        }
    }

    /**
     * mute audio/video tracks belong to this user created before
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void muteTracks(List<QNTrackInfo> trackInfoList) {
        // Producers are used as passed; other items are resolved by track id, and items that
        // cannot be resolved are skipped. The mute state itself must already be set on each
        // producer, as muteLocalAudio and muteLocalVideo do.
        Logging.d(LOG_TAG, "muteTracks()");
        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "unPublishTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackProducer> producerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            TrackProducer producer = null;
            if (trackInfo instanceof TrackProducer) {
                producer = (TrackProducer) trackInfo;
            } else {
                producer = roomManager.getTrackByTrackId(trackInfo.getTrackId());
            }

            if (producer == null) {
                Logging.w(LOG_TAG, "muteTracks, can't find track, id : " + trackInfo.getTrackId());
                continue;
            }

            producerList.add(producer);
        }

        if (publishConnection == null) {
            Logging.e(LOG_TAG, "muteTracks(), fail to get pub-pc!");
        } else {
            publishConnection.muteProducers2(producerList);
        }
    }

    /**
     * subscribe audio/video tracks with a list
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void subscribeTracks(List<QNTrackInfo> trackInfoList) {
        // Consumers are used as passed. Any other item is resolved by finding the remote player
        // for its user id and then that player's track, and items that cannot be resolved are
        // skipped before the subscribe transport is created on first use.
        Logging.d(LOG_TAG, "subscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(LOG_TAG, "Please invoke joinRoom() first ! Can't subscribe when roomState is not connected");
            return;
        }

        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "subscribeTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackConsumer> consumerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String peerId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();

                RemotePlayer player = roomManager.getRemotePlayer(peerId);
                if (player != null) {
                    consumer = player.getTrack(trackId);
                }
            }

            if (consumer == null) {
                Logging.w(LOG_TAG, "subscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                continue;
            }

            consumerList.add(consumer);
        }

        RTCSubTransport subConnection = ensureSubscribeConnection();
        if (subConnection == null) {
            Logging.e(LOG_TAG, "subscribeTracks(), fail to create sub-pc!");
        } else {
            subConnection.addConsumers2(consumerList);
        }
    }

    /**
     * update subscribe track profile id
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void updateSubscribeTracks(List<QNTrackInfo> trackInfoList) {
        // Null items are skipped, and items are resolved to consumers as in subscribeTracks. It
        // works only after a subscription has created the subscribe transport.
        Logging.d(LOG_TAG, "updateSubscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(LOG_TAG, "updateSubscribeTracks, Please invoke joinRoom() first !");
            return;
        }

        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "updateSubscribeTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackConsumer> consumerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            if (trackInfo == null) {
                continue;
            }

            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String peerId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();

                RemotePlayer player = roomManager.getRemotePlayer(peerId);
                if (player != null) {
                    consumer = player.getTrack(trackId);
                }
            }

            if (consumer == null) {
                Logging.w(LOG_TAG, "updateSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                continue;
            }

            consumerList.add(consumer);
        }

        if (subscribeConnection == null) {
            Logging.e(LOG_TAG, "updateSubscribeTracks(), fail to get sub-pc!");
        } else {
            subscribeConnection.updateSubscribeTracks2(consumerList);
        }
    }

    /**
     * unSubscribe audio/video tracks
     *
     * @param trackInfoList audio/video tracks
     */
    @Override
    public void unSubscribeTracks(List<QNTrackInfo> trackInfoList) {
        // Resolves consumers the same way as subscribeTracks but never creates the subscribe
        // transport; with none, it only logs.
        Logging.d(LOG_TAG, "unSubscribeTracks()");
        if (!isRoomConnected()) {
            Logging.e(LOG_TAG, "Please invoke joinRoom() first ! Can't unSubscribe when roomState is not connected");
            return;
        }

        if (trackInfoList == null || trackInfoList.isEmpty()) {
            Logging.w(LOG_TAG, "unSubscribeTracks, trackInfoList null or empty!");
            return;
        }

        List<TrackConsumer> consumerList = new ArrayList<>();
        for (QNTrackInfo trackInfo : trackInfoList) {
            TrackConsumer consumer = null;
            if (trackInfo instanceof TrackConsumer) {
                consumer = (TrackConsumer) trackInfo;
            } else {
                String peerId = trackInfo.getUserId();
                String trackId = trackInfo.getTrackId();

                RemotePlayer player = roomManager.getRemotePlayer(peerId);
                if (player != null) {
                    consumer = player.getTrack(trackId);
                }
            }

            if (consumer == null) {
                Logging.w(LOG_TAG, "unSubscribeTracks, can't find track, id : " + trackInfo.getTrackId());
                continue;
            }

            consumerList.add(consumer);
        }

        if (subscribeConnection == null) {
            Logging.e(LOG_TAG, "unSubscribeTracks(), fail to get sub-pc!");
        } else {
            subscribeConnection.removeConsumers2(consumerList);
        }
    }

    /**
     * leave room
     */
    @Override
    public void leaveRoom() {
        // The flag is set before the room is asked to leave, so the signaling close that follows
        // sees it and posts onRoomLeft. The room state is not checked here.
        leavingRoom = true;
        roomManager.leaveRoom2(LeaveType.LOCAL);
    }

    /**
     * get user list in room
     *
     * @return user list in room
     */
    @Override
    public List<QNRTCUser> getUserList() {
        // Delegates to the room manager's list of remote users.
        return roomManager.getRemoteUsers();
    }

    /**
     * check if user are first user in room
     *
     * @return true or false
     */
    @Override
    public boolean isFirstUser() {
        // Answers from whether the room manager's remote side is empty.
        return roomManager.isRemoteEmpty();
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about capture separately
//////////////////////////////////////////////////////////////////////////////

    /**
     * switch camera
     *
     * @param switchResultCallback result callback
     */
    @Override
    public void switchCamera(QNCameraSwitchResultCallback switchResultCallback) {
        // This and the camera methods below forward straight to the camera source, with no room or
        // null checks.
        cameraCapturer.switchCamera(switchResultCallback);
    }

    @Override
    public boolean turnLightOn() {
        // Returns the camera source's own result for the torch request.
        return cameraCapturer.turnLightOn();
    }

    @Override
    public boolean turnLightOff() {
        return cameraCapturer.turnLightOff();
    }

    @Override
    public void manualFocus(float originInPreviewXRatio, float originInPreviewYRatio, int focusWidth, int focusHeight) {
        // The preview ratios and focus size are passed through unchanged; no range checks are done
        // here.
        cameraCapturer.manualFocus(originInPreviewXRatio, originInPreviewYRatio, focusWidth, focusHeight);
    }

    @Override
    public void setExposureCompensation(int v) {
        cameraCapturer.setExposureCompensation(v);
    }

    @Override
    public int getMaxExposureCompensation() {
        return cameraCapturer.getMaxExposureCompensation();
    }

    @Override
    public int getMinExposureCompensation() {
        return cameraCapturer.getMinExposureCompensation();
    }


    @Override
    public void setZoom(float v) {
        cameraCapturer.setZoom(v);
    }

    @Override
    public List<Float> getZooms() {
        return cameraCapturer.getZooms();
    }

    @Override
    public void setMirror(boolean mirrorEnable) {
        // Mirrors on the capturer itself. setPreviewMirror below changes only the local preview
        // view.
        cameraCapturer.setMirror2(mirrorEnable);
    }

    @Override
    public void setPreviewMirror(boolean mirrorEnable) {
        // Does nothing until a preview view has been set.
        if (capturePreviewView != null) {
            capturePreviewView.setMirror(mirrorEnable);
        }
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about playback separately
//////////////////////////////////////////////////////////////////////////////

    /**
     * recover/mute all remote users audio playback
     *
     * @param mute true mute, false recover playback
     */
    @Override
    public void muteRemoteAudio(boolean mute) {
        // Applies to all remote playback at once through the audio engine, not per track.
        audioEngine.muteRemoteAudio(mute);
    }

    /**
     * Sets the playback volume of the specified remote audio track
     *
     * @param trackId track id
     * @param volume  playback volume
     */
    @Override
    public void setRemoteAudioVolume(String trackId, double volume) {
        // Empty or null ids are ignored. The volume is forwarded unchanged only when the id
        // resolves to a remote audio track.
        if (trackId == null || TextUtils.isEmpty(trackId)) {
            return;
        }

        TrackConsumer track = roomManager.getPlayerTrack(trackId);
        if (track == null || !QNTrackKind.AUDIO.equals(track.getTrackKind())) {
            return;
        }

        track.setRemoteOutVolume2(volume);
    }

    /**
     * Enable/disable local preview
     *
     * @param enabled true enable, false disable
     */
    @Override
    public void setPreviewEnabled(boolean enabled) {
        // Forwards to the camera source and does not touch capturePreviewView.
        cameraCapturer.setPreviewEnabled(enabled);
    }

    /**
     * set beauty setting
     *
     * @param beautySetting beauty setting
     */
    @Override
    public void setBeauty(QNBeautySetting beautySetting) {
        // A null setting is accepted here, as the constructor passes null at start-up.
        beautyProcessor.setBeautySetting2(beautySetting);
    }

    @Override
    public void setDefaultAudioRouteToSpeakerphone(boolean defaultToSpeaker) {
        // Stored in the settings and also applied to the live audio engine, so the current engine
        // and anything later reading rtcSetting agree.
        rtcSetting.setDefaultAudioRouteToSpeakerphone(defaultToSpeaker);
        audioEngine.setDefaultAudioRouteToSpeakerphone(defaultToSpeaker);
    }

    /**
     * set speaker phone open or hand free
     *
     * @param speakerPhoneOn true speaker phone open, false hand free
     */
    @Override
    public void setSpeakerphoneOn(boolean speakerPhoneOn) {
        // Affects only the live audio engine; rtcSetting is not updated.
        audioEngine.setSpeakerphoneOn(speakerPhoneOn);
    }

    @Override
    public void setAudioSourceCallback(QNAudioSourceCallback audioSourceCallback) {
        // Registered directly on the audio engine.
        audioEngine.setAudioSourceCallback(audioSourceCallback);
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about statistics separately
//////////////////////////////////////////////////////////////////////////////

    @Override
    public void enableStatistics() {
        // Only transports that already exist are switched on; a transport created later is not
        // enabled by this call.
        if (subscribeConnection != null) {
            subscribeConnection.enableStatistics();
        }

        if (publishConnection != null) {
            publishConnection.enableStatistics();
        }
    }

    @Override
    public void enableStatistics(int period) {
        // Besides the existing transports, the period is passed unchanged to the stats reporter.
        if (subscribeConnection != null) {
            subscribeConnection.enableStatistics(period);
        }

        if (publishConnection != null) {
            publishConnection.enableStatistics(period);
        }

        StatsReporter2.getInstance().reportStatisticsPeriod(period);
    }

    @Override
    public void disableStatistics() {
        // Turns off statistics only on transports that exist now.
        if (subscribeConnection != null) {
            subscribeConnection.disableStatistics();
        }

        if (publishConnection != null) {
            publishConnection.disableStatistics();
        }
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about customized external-input for video/audio
//////////////////////////////////////////////////////////////////////////////

    /**
     * push external video buffer
     *
     * @param trackId track id
     * @param frame   video frame
     */
    @Override
    public void pushVideoBuffer(String trackId, QNVideoFrame frame) {
        // Only tracks whose source is an ExternalVideoTrack take frames. Frame fields are passed
        // through unchanged, and camera-backed or unknown track ids drop the frame silently.
        if (roomManager == null || frame == null) {
            return;
        }

        TrackProducer track = roomManager.getTrackByTrackId(trackId);
        if (track != null) {
            MediaSource source_ = track.getSource();
            if (source_ instanceof ExternalVideoTrack) {
                ExternalVideoTrack source = (ExternalVideoTrack) source_;
                source.inputFrame(frame.buffer, frame.width, frame.height, frame.rotation, frame.timestampNs);
            }
        }
    }

    /**
     * push external audio buffer
     *
     * @param buffer audio buffer
     */
    @Override
    @Deprecated
    public void pushAudioBuffer(byte[] buffer) {
        // No format check is done, so the buffer must already be in the audio engine's format.
        audioEngine.inputAudioBuffer(buffer);
    }

    /**
     * push external audio buffer
     *
     * @param buffer      audio buffer
     * @param audioFormat audio format
     */
    @Override
    public void pushAudioBuffer(byte[] buffer, QNAudioFormat audioFormat) {
        // A buffer already in the engine's format goes straight in. Otherwise it is resampled into
        // that format, and a null result is dropped. After destroy() the resampler is null, so
        // mismatched buffers are discarded.
        if (audioEngine.getAudioFormat().equals(audioFormat)) {
            audioEngine.inputAudioBuffer(buffer);
            return;
        }

        if (audioResampler == null) {
            return;
        }

        byte[] audioBuffer = audioResampler.resample(buffer, audioFormat, audioEngine.getAudioFormat());
        if (audioBuffer != null) {
            audioEngine.inputAudioBuffer(audioBuffer);
        }
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about mixing/transcode
//////////////////////////////////////////////////////////////////////////////

    /**
     * create a new merge job
     *
     * @param job merge job
     */
    @Override
    public void createMergeJob(QNMergeJob job) {
        // The job is serialised and sent only while connected. MergeJobHandler is created at send
        // time, so its start time measures the request round trip.
        if (job == null) {
            Logging.w(LOG_TAG, "skip createMergeJob, dummy parameters");
            return;
        }

        if (isRoomConnected()) {
            JSONObject data = job.toJsonObject();
            signalingClient.sendMessage(SignalEvent.CREATE_MERGE_JOB, data, new MergeJobHandler());
        } else {
            Logging.w(LOG_TAG, "skip createMergeJob, connection hasn't established");
        }
    }

    /**
     * update merge tracks layout
     *
     * @param selectedTracks merge track options
     * @param mergeJobId     merge job id
     */
    @Override
    public void setMergeStreamLayouts(List<QNMergeTrackOption> selectedTracks, String mergeJobId) {
        // For each option, two arrays are built: one from toJsonObject for signaling, and one for
        // stats. toJsonObject is called a second time so that replacing the "trackid" key with
        // "track_id" for stats does not change the item already added to the signaling array.
        if (selectedTracks == null || selectedTracks.isEmpty()) {
            Logging.w(LOG_TAG, "skip setMergeStreamLayouts, dummy parameters");
            return;
        }

        if (isRoomConnected()) {
            JSONObject data = new JSONObject();
            // A null or empty job id is left out of the request instead of being sent empty.
            if (!TextUtils.isEmpty(mergeJobId)) {
                JsonUtils2.put(data, "id", mergeJobId);
            }

            JSONArray addList = new JSONArray();
            JSONArray addListForStats = new JSONArray();
            for (QNMergeTrackOption option : selectedTracks) {
                // for merge job
                JSONObject item = option.toJsonObject();
                addList.put(item);

                // for stats
                item = option.toJsonObject();
                JsonUtils2.put(item, "track_id", option.getTrackId());
                item.remove("trackid");

                addListForStats.put(item);
            }

            JsonUtils2.put(data, "add", addList);
            signalingClient.sendMessage(SignalEvent.UPDATE_MERGE_TRACKS, data, new MergeLayoutsHandler());

            // Reported to stats right after sending, before any response, with null standing for
            // the removal list.
            StatsReporter2.getInstance().reportMergeLayouts(mergeJobId, addListForStats, null);
        } else {
            Logging.w(LOG_TAG, "skip setMergeStreamLayouts, connection hasn't established");
        }
    }

    /**
     * remove some merge tracks
     *
     * @param removedTracks merge track options
     * @param mergeJobId    merge job id
     */
    @Override
    public void removeMergeStreamLayouts(List<QNMergeTrackOption> removedTracks, String mergeJobId) {
        // Mirror of setMergeStreamLayouts that sends the options under "remove" and reports them
        // as the stats removal list.
        if (removedTracks == null || removedTracks.isEmpty()) {
            Logging.w(LOG_TAG, "skip removeMergeStreamLayouts, dummy parameters");
            return;
        }

        if (isRoomConnected()) {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(mergeJobId)) {
                JsonUtils2.put(data, "id", mergeJobId);
            }

            JSONArray removeList = new JSONArray();
            JSONArray rmListForStats = new JSONArray();
            for (QNMergeTrackOption option : removedTracks) {
                // for merge job
                JSONObject item = option.toJsonObject();
                removeList.put(item);

                // for stats
                item = option.toJsonObject();
                JsonUtils2.put(item, "track_id", option.getTrackId());
                item.remove("trackid");

                rmListForStats.put(item);
            }

            JsonUtils2.put(data, "remove", removeList);
            signalingClient.sendMessage(SignalEvent.UPDATE_MERGE_TRACKS, data, new MergeLayoutsHandler());

            StatsReporter2.getInstance().reportMergeLayouts(mergeJobId, null, rmListForStats);
        } else {
            Logging.w(LOG_TAG, "skip removeMergeStreamLayouts, connection hasn't established");
        }
    }

    /**
     * stop merge job
     *
     * @param mergeJobId job id
     */
    @Override
    public void stopMergeStream(String mergeJobId) {
        // Sent as a notify with no response listener, so the stats report records the stop whether
        // or not the server accepts it.
        Logging.d(LOG_TAG, "stopMergeStream");
        if (isRoomConnected()) {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(mergeJobId)) {
                JsonUtils2.put(data, "id", mergeJobId);
            }

            signalingClient.sendNotify(SignalEvent.STOP_MERGE_STREAM, data);
            StatsReporter2.getInstance().reportMergeJobStopped(mergeJobId);
        } else {
            Logging.w(LOG_TAG, "skip stopMergeStream, connection hasn't established");
        }
    }

    /**
     * create a new forward job
     *
     * @param job forward job
     */
    @Override
    public void createForwardJob(QNForwardJob job) {
        // A forward job needs at least one of an audio track or a video track; otherwise nothing
        // is sent.
        if (job == null) {
            Logging.w(LOG_TAG, "skip createForwardJob, dummy parameters");
            return;
        } else if (job.getAudioTrack() == null && job.getVideoTrack() == null) {
            Logging.w(LOG_TAG, "skip createForwardJob, QNForwardJob must contain one track at least");
            return;
        }

        if (isRoomConnected()) {
            JSONObject data = job.toJsonObject();
            signalingClient.sendMessage(SignalEvent.CREATE_FORWARD_JOB, data, new ForwardJobHandler());
        } else {
            Logging.w(LOG_TAG, "skip createForwardJob, connection hasn't established");
        }
    }

    /**
     * stop forward job
     *
     * @param jobId job id
     */
    @Override
    public void stopForwardJob(String jobId) {
        // Like stopMergeStream, this is a notify without a response, and the stop is reported to
        // stats right away.
        Logging.d(LOG_TAG, "stopForwardJob");
        if (isRoomConnected()) {
            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(jobId)) {
                JsonUtils2.put(data, "id", jobId);
            }

            signalingClient.sendNotify(SignalEvent.STOP_FORWARD_JOB, data);
            StatsReporter2.getInstance().reportForwardJobStopped(jobId);
        } else {
            Logging.w(LOG_TAG, "skip stopForwardJob, connection hasn't established");
        }
    }

    @Override
    public void kickOutUser(String userId) {
        // Sent as a CONTROL message whose "command" field names the kick and whose "playerid" is
        // the target. The user id is not validated here.
        if (isRoomConnected()) {
            JSONObject data = new JSONObject();
            JsonUtils2.put(data, "command", SignalEvent.CONTROL_KICK_OUT_USER.getValue());
            JsonUtils2.put(data, "playerid", userId);

            signalingClient.sendMessage(SignalEvent.CONTROL, data, new KickOutUserHandler(userId));
        } else {
            Logging.w(LOG_TAG, "skip kickOutUser, connection hasn't established");
        }
    }

// ////////////////////////////////////////////////////////////////////////////
// Other implementation
///////////////////////////////////////////////////////////////////////////////

    /**
     * dispose all resources
     */
    @Override
    public void destroy() {
        // Tears down in dependency order: audio engine, then leaving the room if not IDLE, then
        // room, sources and signaling. Views built on the EGL context are released before the
        // factory is shut down and the EGL base released last.
        Logging.i(LOG_TAG, "destroy()");
        releaseAudioEngine();

        if (roomState != QNRoomState.IDLE) {
            // leaveRoom sets leavingRoom, but eventListener is cleared further down, so a posted
            // onRoomLeft that runs afterward finds no listener.
            leaveRoom();
        }

        if (roomManager != null) {
            roomManager.destroy3();
        }

        if (trackSourceFactory != null) {
            trackSourceFactory.destroy2();
        }

        if (signalingClient != null) {
            signalingClient.destroy4();
        }

        if (capturePreviewView != null) {
            capturePreviewView.release();
            capturePreviewView = null;
        }

        for (QNSurfaceView svView : surfaceViews) {
            svView.release();
        }
        surfaceViews.clear();

        for (QNTextureView tvView : textureViews) {
            tvView.release();
        }
        textureViews.clear();

        publishedLocalTracks.clear();

        if (beautyProcessor != null) {
            beautyProcessor.release();
        }

        // Cleared before the remaining teardown, so any notification still queued on mainHandler
        // is dropped when it runs.
        eventListener = null;

        if (audioMusicMixer != null) {
            audioMusicMixer.stopAudioMixing();
        }

        if (audioResampler != null) {
            audioResampler.release();
            audioResampler = null;
        }

        // Shut down only after the room, sources and audio engine built on the factory are gone.
        PeerConnectionFactoryHelper.shutdown();
        eglBase.release();

        StatsReporter2.getInstance().release();
    }

    /**
     * get audio mixing manager
     *
     * @return QNAudioMixingManager
     */
    @Override
    public QNAudioMixingManager getAudioMusicMixingManager() {
        // Created once, using the audio engine's format at that moment, and shares the engine for
        // mixing.
        if (audioMusicMixer == null) {
            audioMusicMixer = new AudioMusicMixer(audioEngine.getAudioFormat(), audioEngine);
        }
        return audioMusicMixer;
    }

// ////////////////////////////////////////////////////////////////////////////
// implementations about Audio Device
//////////////////////////////////////////////////////////////////////////////

    @Override
    public void startAudioProcessingDump(String filepath) {
        try {
            // The file is opened read-write, created if absent and truncated. detachFd hands the
            // raw descriptor to the factory, so the ParcelFileDescriptor no longer owns it. A
            // failure to open is only logged.
            int file_flags = ParcelFileDescriptor.MODE_READ_WRITE |
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
            ParcelFileDescriptor aecDumpFileDescriptor =
                    ParcelFileDescriptor.open(new File(filepath), file_flags);
            peerConnectionFactory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
        } catch (IOException e) {
            Logging.e(LOG_TAG, "Can not open aecdump file", e);
        }
    }

    @Override
    public void stopAudioProcessingDump() {
        // Stops the dump started by startAudioProcessingDump on the same factory.
        peerConnectionFactory.stopAecDump();
    }

    @Override
    public void sendMessage(List<String> userIds, String muid, String data) {
        // Allowed only while connected and with non-empty data. The user id list and muid go to
        // the room manager unchanged, with the type fixed to "normal".
        if (!isRoomConnected()) {
            Logging.e(LOG_TAG, "Can't sendMessage when roomState is not connected.");
            return;
        }

        if (TextUtils.isEmpty(data)) {
            Logging.e(LOG_TAG, "Can't send dummy message");
            return;
        }

        roomManager.sendMessage(userIds, "normal", muid, data);
    }

// ////////////////////////////////////////////////////////////////////////////
// helper functions
///////////////////////////////////////////////////////////////////////////////

    private void updateRoomState2(QNRoomState state) {
        // Used for transitions that carry no error, so stats receive code 0 and an empty detail.
        changeRoomState(state, 0, "");
    }

    /**
     * A call with the current state does nothing: no callback is posted and no stats are sent. For
     * example, two RECONNECTING callbacks in a row produce one onRoomStateChanged and one stats
     * report.
     */
    private void changeRoomState(QNRoomState state, int code, String detail) {
        boolean changed = false;
        if (roomState != state) {
            Logging.d(LOG_TAG, "updateRoomState() " + state.name());
            changed = true;
            roomState = state;

            // Posts the parameter rather than re-reading the field, so each queued callback
            // carries the state it was created for even if roomState changes again before it runs.
            mainHandler.post(() -> notifyRoomStateChanged(state));
        }

        if (changed) {
            // Stats receive the enum ordinal together with the code and detail supplied by the
            // caller.
            StatsReporter2.getInstance().reportRoomState(state.ordinal(), code, detail);
        }
    }

    private void notifyRoomStateChanged(QNRoomState newState) {
        if (eventListener != null) {
            eventListener.onRoomStateChanged(newState);
        }
    }

    private void initAudioEngine(Context context) {
        // The device listener is attached before start(), so device changes raised while the
        // engine starts still reach AudioDeviceHandler.
        AudioDeviceHandler audioListener = new AudioDeviceHandler();
        audioEngine = AudioEngine.create(context.getApplicationContext(), rtcSetting);
        audioEngine.setAudioDeviceListener(audioListener);
        audioEngine.start();
    }

    private void releaseAudioEngine() {
        if (audioEngine != null) {
            // The listener is detached before release so that no route-change callback is posted
            // while the engine is shutting down.
            audioEngine.setAudioDeviceListener(null);
            audioEngine.release();
        }
    }

    /**
     * Errors are always logged and reported to stats. A delivery is posted only when a listener is
     * set, and deliverError checks the listener again when it runs.
     */
    private void notifyError2(RTCError error) {
        if (error != null) {
            Logging.e(LOG_TAG, "notifyError() " + error.toString());
            StatsReporter2.getInstance().reportError(error.getCode(), error.getMessage());

            if (eventListener != null) {
                mainHandler.post(() -> deliverError(error));
            }
        }
    }

    private void deliverError(RTCError error) {
        if (eventListener != null) {
            eventListener.onError(error.getCode(), error.getMessage());
        }
    }

    // signaling server event handler
    private class SignalingEventHandler implements SignalingEventListener {
        /**
         * Signaling events from SignalClient2: a completed connection starts room authentication,
         * and reconnects, errors and closes become room-state changes.
         */
        @Override
        public void onConnected() {
            roomManager.auth2();
        }

        @Override
        public void onReconnecting(int c, String s) {
            // The server code and text are passed through so stats record why the reconnect
            // started.
            changeRoomState(QNRoomState.RECONNECTING, c, s);
        }

        @Override
        public void onError(@NonNull RTCError error) {
            // Codes 20110 and 20100 both drop the room to IDLE and reach the app as code 20111
            // with the original message. Any other code is forwarded unchanged and leaves the
            // state as it is.
            if (error.getCode() == 20110) {
                changeRoomState(QNRoomState.IDLE, error.getCode(), error.getMessage());

                Logging.e(LOG_TAG, "sdk inner error, " + error.toString());
                notifyError2(new RTCError(20111, error.getMessage()));
            } else if (error.getCode() == 20100) {
                changeRoomState(QNRoomState.IDLE, error.getCode(), error.getMessage());

                Logging.e(LOG_TAG, "sdk inner error, " + error.toString());
                notifyError2(new RTCError(20111, error.getMessage()));
            } else {
                notifyError2(error);
            }
        }

        @Override
        public void onClosed(int c, String s) {
            // Every close moves to IDLE. Only a close that follows leaveRoom also posts
            // onRoomLeft, and the flag is reset so the next session starts clean.
            changeRoomState(QNRoomState.IDLE, c, s);
            if (leavingRoom) {
                leavingRoom = false;

                mainHandler.post(this::notifyRoomLeft);
            }
        }

        private void notifyRoomLeft() {
            if (eventListener != null) {
                eventListener.onRoomLeft();
            }
        }
    }

    private class RtcErrorHandler implements RtcErrorListener {
        /**
         * Errors from the media source manager are passed on unchanged, without changing the room
         * state.
         */
        @Override
        public void onError(@NonNull RTCError error) {
            notifyError2(error);
        }
    }

    private class RoomEventHandler implements RoomEventListener {
        /**
         * Room manager events. Errors 20103 and 20111 move the room to IDLE first; every error is
         * then reported to the app.
         */
        @Override
        public void onError(@NonNull RTCError error) {
            if (error.getCode() == 20103) {
                changeRoomState(QNRoomState.IDLE, error.getCode(), error.getMessage());
            } else if (error.getCode() == 20111) {
                changeRoomState(QNRoomState.IDLE, error.getCode(), error.getMessage());
            }
            notifyError2(error);
        }

        @Override
        public void onConnecting() {
            updateRoomState2(QNRoomState.CONNECTING);
        }

        @Override
        public void onConnected() {
            // A connection that follows RECONNECTING is reported as RECONNECTED and any other as
            // CONNECTED. Transports that already exist are then told the room is connected.
            if (roomState == QNRoomState.RECONNECTING) {
                updateRoomState2(QNRoomState.RECONNECTED);
            } else {
                updateRoomState2(QNRoomState.CONNECTED);
            }

            if (publishConnection != null) {
                publishConnection.onRoomConnected();
            }

            if (subscribeConnection != null) {
                subscribeConnection.onRoomConnected();
            }
        }

        @Override
        public void onRoomClosed(LeaveType type) {
            Logging.d(LOG_TAG, "onRoomClosed : " + type.name());
            publishConnection = null;
            subscribeConnection = null;

            // reclaim origin master audio/video sources
            for (TrackProducer track : publishedLocalTracks.values()) {
                roomManager.publishTrack(track);
            }

            //reset music mixer
            if (audioMusicMixer != null) {
                audioMusicMixer.stopAudioMixing();
            }
        }

        /**
         * This and the other remote-user events are posted to the main thread and reach the
         * listener with the user id, plus the user data for joins.
         */
        @Override
        public void onRemoteUserJoined(@NonNull RemotePlayer remotePlayer) {
            mainHandler.post(() -> notifyRemoteUserJoined(remotePlayer));
        }

        private void notifyRemoteUserJoined(RemotePlayer remotePlayer) {
            if (eventListener != null) {
                eventListener.onRemoteUserJoined(remotePlayer.getUserId(), remotePlayer.getUserData());
            }
        }

        @Override
        public void onRemoteUserLeft(@NonNull RemotePlayer remotePlayer) {
            mainHandler.post(() -> notifyRemoteUserLeft(remotePlayer));
        }

        private void notifyRemoteUserLeft(RemotePlayer remotePlayer) {
            if (eventListener != null) {
                eventListener.onRemoteUserLeft(remotePlayer.getUserId());
            }
        }

        @Override
        public void onRemoteUserReconnecting(@NonNull RemotePlayer remotePlayer) {
            mainHandler.post(() -> notifyRemoteUserReconnecting(remotePlayer));
        }

        private void notifyRemoteUserReconnecting(RemotePlayer remotePlayer) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnecting(remotePlayer.getUserId());
            }
        }

        @Override
        public void onRemoteUserReconnected(@NonNull RemotePlayer remotePlayer) {
            mainHandler.post(() -> notifyRemoteUserReconnected(remotePlayer));
        }

        private void notifyRemoteUserReconnected(RemotePlayer remotePlayer) {
            if (eventListener != null) {
                eventListener.onRemoteUserReconnected(remotePlayer.getUserId());
            }
        }

        @Override
        public void onLocalPublished(@NonNull List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifyLocalPublished(trackList));
        }

        private void notifyLocalPublished(List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onLocalPublished(trackList);
            }
        }

        @Override
        public void onLocalPublishedFailed(@NonNull List<QNTrackInfo> trackList) {
            Logging.d(LOG_TAG, "onLocalPublishedFailed()");
            notifyLocalTracksRemoved(trackList);
        }

        @Override
        public void onLocalUnPublished(@NonNull List<QNTrackInfo> trackList) {
            Logging.d(LOG_TAG, "onLocalUnPublished()");
            notifyLocalTracksRemoved(trackList);
        }

        /**
         * Only tracks recorded in publishedLocalTracks are handled, so tracks the app built and
         * published itself are left alone. Each matching track is handed to
         * roomManager.publishTrack and then removed, so it is processed once.
         */
        private void notifyLocalTracksRemoved(@NonNull List<QNTrackInfo> trackList) {
            for (QNTrackInfo trackInfo : trackList) {
                if (trackInfo instanceof TrackProducer) {
                    TrackProducer track = (TrackProducer) trackInfo;
                    String localId = track.getLocalId();
                    if (!publishedLocalTracks.containsKey(localId)) {
                        continue;
                    }

                    roomManager.publishTrack(track);
                    publishedLocalTracks.remove(localId);
                }
            }
        }

        @Override
        public void onMuteLocalTracks(@NonNull List<QNTrackInfo> trackList) {
            Logging.d(LOG_TAG, "onMuteLocalTracks()");
        }

        @Override
        public void onRemotePublished(@NonNull String peerId, @NonNull List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifyRemotePublished(peerId, trackList));
        }

        /**
         * The app is notified before auto-subscription. Because autoSubscribe is read when this
         * runs on the main thread, a listener that turns it off inside onRemotePublished prevents
         * the automatic subscribe for those tracks.
         */
        private void notifyRemotePublished(String peerId, List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onRemotePublished(peerId, trackList);
            }

            if (autoSubscribe) {
                subscribeTracks(trackList);
            }
        }

        @Override
        public void onRemoteUnpublished(@NonNull String peerId, @NonNull List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifyRemoteUnpublished(peerId, trackList));
        }

        private void notifyRemoteUnpublished(String peerId, List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onRemoteUnpublished(peerId, trackList);
            }
        }

        @Override
        public void onRemoteUserMuted(@NonNull String peerId, @NonNull List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifyRemoteUserMuted(peerId, trackList));
        }

        private void notifyRemoteUserMuted(String peerId, List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onRemoteUserMuted(peerId, trackList);
            }
        }

        @Override
        public void onSubscribed(@NonNull String peerId, @NonNull List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifySubscribed(peerId, trackList));
        }

        private void notifySubscribed(String peerId, List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onSubscribed(peerId, trackList);
            }
        }

        @Override
        public void onSubscribedProfileChanged(String peerId, List<QNTrackInfo> trackList) {
            mainHandler.post(() -> notifySubscribedProfileChanged(peerId, trackList));
        }

        private void notifySubscribedProfileChanged(String peerId, List<QNTrackInfo> trackList) {
            if (eventListener != null) {
                eventListener.onSubscribedProfileChanged(peerId, trackList);
            }
        }

        @Override
        public void onRemoteTrackAdded(String peerId, MediaStreamTrack track) {
            Logging.d(LOG_TAG, "remote media track added " + track.id());
        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport report) {
            mainHandler.post(() -> notifyStatisticsUpdated(report));
        }

        private void notifyStatisticsUpdated(QNStatisticsReport report) {
            if (eventListener != null) {
                eventListener.onStatisticsUpdated(report);
            }
        }

        @Override
        public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reportList) {
            mainHandler.post(() -> notifyRemoteStatisticsUpdated(reportList));
        }

        private void notifyRemoteStatisticsUpdated(List<QNStatisticsReport> reportList) {
            if (eventListener != null) {
                eventListener.onRemoteStatisticsUpdated(reportList);
            }
        }

        @Override
        public void onKickedOut(String selfUserId) {
            mainHandler.post(() -> notifyKickedOut(selfUserId));
        }

        private void notifyKickedOut(String selfUserId) {
            if (eventListener != null) {
                eventListener.onKickedOut(selfUserId);
            }
        }

        @Override
        public void onMessagesReceived(List<QNCustomMessage> msgList) {
            mainHandler.post(() -> notifyMessagesReceived(msgList));
        }

        /**
         * A batch from the room becomes one onMessageReceived call per message, in list order.
         */
        private void notifyMessagesReceived(List<QNCustomMessage> msgList) {
            if (eventListener != null) {
                for (QNCustomMessage message : msgList) {
                    eventListener.onMessageReceived(message);
                }
            }
        }

        @Override
        public void onTransportReady(String transportId) {
            Logging.d(LOG_TAG, "transport ready, id " + transportId);
        }
    }

    private class AudioDeviceHandler implements AudioDeviceListener {
        /**
         * The route change is posted to the app, while the stats report is sent immediately on the
         * calling thread with the device value.
         */
        @Override
        public void onAudioDeviceChanged(QNAudioDevice device) {
            mainHandler.post(() -> notifyAudioRouteChanged(device));

            StatsReporter2.getInstance().reportAudioRoute(true, device.value());
        }

        private void notifyAudioRouteChanged(QNAudioDevice device) {
            if (eventListener != null) {
                eventListener.onAudioRouteChanged(device);
            }
        }
    }

    // create merge job handler
    private class MergeJobHandler implements SignalingResponseListener {
        private long startTimeMillis;

        MergeJobHandler() {
            startTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onResponse(@NonNull SignalEvent method, @NonNull RTCError error, @NonNull JSONObject data) {
            StatsReporter2.getInstance().reportMergeJobCreated(startTimeMillis, System.currentTimeMillis(), "", error);
            if (error.getCode() != 0) {
                Logging.w(LOG_TAG, "CreateMergeJob fail: " + error.toString());
                notifyError2(error);
            } else {
                String jobId = data.optString("id");
                mainHandler.post(() -> notifyMergeJobCreated(jobId));
            }
        }

        private void notifyMergeJobCreated(String jobId) {
            if (eventListener != null) {
                eventListener.onCreateMergeJobSuccess(jobId);
            }
        }
    }

    // create forward job handler
    private class ForwardJobHandler implements SignalingResponseListener {
        private long startTimeMillis;

        ForwardJobHandler() {
            startTimeMillis = System.currentTimeMillis();
        }

        @Override
        public void onResponse(@NonNull SignalEvent method, @NonNull RTCError error, JSONObject data) {
            StatsReporter2.getInstance().reportForwardJobCreated(startTimeMillis, System.currentTimeMillis(), "", error);
            if (error.getCode() != 0) {
                Logging.w(LOG_TAG, "CreateForwardJob fail: " + error.toString());
                notifyError2(error);
            } else {
                String jobId = data.optString("id");
                mainHandler.post(() -> notifyForwardJobCreated(jobId));
            }
        }

        private void notifyForwardJobCreated(String jobId) {
            if (eventListener != null) {
                eventListener.onCreateForwardJobSuccess(jobId);
            }
        }
    }

    // update merge job layout
    private class MergeLayoutsHandler implements SignalingResponseListener {
        MergeLayoutsHandler() {
        }

        @Override
        public void onResponse(@NonNull SignalEvent method, @NonNull RTCError error, @NonNull JSONObject data) {
            if (error.getCode() != 0) {
                Logging.w(LOG_TAG, "SetMergeStreamLayouts fail: " + error.toString());
                notifyError2(error);
            }
        }
    }

    // kick out user handler
    private class KickOutUserHandler implements SignalingResponseListener {
        private long startTimeMillis;
        private String userId;

        KickOutUserHandler(String userId) {
            this.startTimeMillis = System.currentTimeMillis();
            this.userId = userId;
        }

        @Override
        public void onResponse(@NonNull SignalEvent method, @NonNull RTCError error, @NonNull JSONObject data) {
            StatsReporter2.getInstance().reportKickOutUser(userId, startTimeMillis, error);
            if (error.getCode() != 0) {
                Logging.w(LOG_TAG, "KickOutUser fail: " + error.toString());
                notifyError2(error);
            } else {
                String command = data.optString("command");
                if (command.isEmpty()) {
                    Logging.e(LOG_TAG, "Error message: " + data);
                } else if (command.equals(SignalEvent.CONTROL_KICK_OUT_USER.getValue())) {
                    Logging.i(LOG_TAG, "kick out user: " + data.optString("playerid") + ", done");
                }
            }
        }
    }
}
