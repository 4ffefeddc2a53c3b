/*
 * Runs one real-time audio/video room session on top of WebRTC. App calls are checked by
 * isInitialized and then passed to the signalling session (roomSession) or the peer-connection
 * core (peerCore). Events from those objects, from the camera and from audio routing come back
 * through the implemented listener methods, update the room state and are forwarded to the app's
 * QNRoomEventListener. start must run before nearly every other call, and destroy reverses it.
 * Camera frames flow through localRenderer, while each remote view is paired with its own renderer
 * by list index. ICE timing per stream id is recorded and sent to StatsReporter.
 */
package com.qiniu.droid.rtc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNAudioSourceCallback;
import com.qiniu.droid.rtc.QNBeautySetting;
import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNLocalSurfaceView;
import com.qiniu.droid.rtc.QNLocalVideoCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteAudioCallback;
import com.qiniu.droid.rtc.QNRemoteSurfaceView;
import com.qiniu.droid.rtc.QNRemoteVideoCallback;
import com.qiniu.droid.rtc.QNRoomEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.media.camera.CameraStateListener;
import com.qiniu.droid.rtc.media.core.PeerConnectionWrapper;
import com.qiniu.droid.rtc.media.core.PeerListener;
import com.qiniu.droid.rtc.media.core.StreamInfo;
import com.qiniu.droid.rtc.media.core.StunConfig;
import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.model.QNMergeJob;
import com.qiniu.droid.rtc.model.QNMergeOption;
import com.qiniu.droid.rtc.renderer.audio.AudioDeviceListener;
import com.qiniu.droid.rtc.renderer.audio.AudioEngine;
import com.qiniu.droid.rtc.renderer.audio.RemoteAudioSink;
import com.qiniu.droid.rtc.renderer.video.FirstFrameCallback;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.trace.StatsReporter;
import com.qiniu.droid.rtc.track.RoomEvents;
import com.qiniu.droid.rtc.util.CommonUtils2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RTCManagerCore implements RoomEvents, CameraStateListener,
        PeerListener, AudioDeviceListener {
    private static final String TAG = "RTCManagerCore";

    /**
     * Stored by start; publish, onPublishStream and the ICE stats reports read its audio/video
     * enable flags.
     */
    private QNRTCSetting setting;
    /**
     * Created in start and never gated by isInitialized in setSpeakerMute, setAudioSourceCallback
     * and inputExternalAudio, so those calls dereference it and must come after start.
     */
    private JavaAudioDeviceModule audioDeviceModule;
    private AudioEngine audioRenderer;
    /**
     * Volatile because callbacks and app calls both write it; unpublish and leaveRoom assign it
     * directly, so those IDLE transitions skip the listener notification and stats report that
     * setRoomState performs.
     */
    private volatile QNRoomState roomState;
    /**
     * Carries the local camera frames; its sink is normally localView, but switchWindow can point
     * it at a remote view, and getSink() is how other methods tell which view currently shows the
     * preview.
     */
    private VideoRenderer localRenderer = new VideoRenderer();
    private QNLocalSurfaceView localView;
    /**
     * Guards reads and the null-out of roomSession between destroy and the ICE callbacks
     * (isLocalPeer, onIceFailed).
     */
    private Object lock = new Object();
    private RoomControl roomSession;
    private StunConfig peerCore;
    /**
     * Parallel to remoteRenderers: the view at index i is fed by the renderer at index i, so both
     * lists must only grow together, as addRemoteWindow does.
     */
    private List<QNRemoteSurfaceView> remoteViews = new ArrayList<QNRemoteSurfaceView>();
    private List<VideoRenderer> remoteRenderers = new ArrayList<VideoRenderer>();
    /**
     * Keyed by remote user id and consumed in onRemoteStreamAdded; joinRoom clears it after
     * sending the join, so callbacks must be registered after joinRoom to take effect.
     */
    private Map<String, QNRemoteAudioCallback> remoteAudioCallbacks = new HashMap<String, QNRemoteAudioCallback>();
    private EglBase eglBase;
    private QNRoomEventListener roomEventListener;
    private Handler callbackHandler;

    /**
     * Wall-clock milliseconds keyed by stream id, recorded when a peer is created in
     * onPublishStream or onSubscribeStream and paired with iceEndTimes to report ICE setup time.
     */
    private Map<String, Long> iceStartTimes = new HashMap<String, Long>();
    /**
     * Written by onRemoteIceState on every report, and by the first-frame callback only when no
     * entry exists yet.
     */
    private Map<String, Long> iceEndTimes = new HashMap<>();

    /**
     * Set only at the end of start and cleared first in destroy, so isInitialized fails while
     * either is still in progress.
     */
    private volatile boolean initialized;
    /**
     * True from leaveRoom until the next room join; it lets onLocalStopped and onRemoteStopped
     * act, and stops onIceFailed from closing peers that closeAll already handles.
     */
    private volatile boolean stopping = false;
    /**
     * localStopped and remoteStopped together act as a two-part barrier: whichever stop callback
     * arrives second calls resetStates.
     */
    private volatile boolean localStopped = false;
    private volatile boolean remoteStopped = false;

    /**
     * audioMuted and videoMuted are cached so that each muteStream call sends both flags, and so
     * onRemoteIceState can reapply them to a freshly connected local peer.
     */
    private boolean audioMuted;
    private boolean videoMuted;

    /**
     * Derived from roomState in setRoomState; while true, onRemoteIceState ignores server ICE
     * reports.
     */
    private boolean reconnecting;

    /**
     * The EGL context is made here, before start, because setLocalWindow and addRemoteWindow
     * initialise views against it; releaseRenderers releases it after those views.
     */
    public RTCManagerCore() {
        eglBase = EglBase.create();
    }

    /**
     * Order matters: the audio module must exist before peerCore.init receives it, the local
     * window needs the EGL context, and initialized is set last so no gated call runs half-built.
     * setRoomState fires onStateChanged here only if a listener was set before start.
     */
    public synchronized void start(Context context, QNRTCSetting setting, QNLocalSurfaceView localSurfaceView) {
        setRoomState(QNRoomState.IDLE);
        this.setting = setting;
        audioDeviceModule =
                (JavaAudioDeviceModule) JavaAudioDeviceModule.builder(context).createAudioDeviceModule();
        // External recording is switched on here so that inputExternalAudio later has a sink for
        // pushed frames.
        if (setting.isExternalAudioInputEnabled()) {
            audioDeviceModule.enableExternalAudioRecord(true);
        }

        roomSession = new RoomManager(context, this);
        peerCore = new StunConfig(context, setting, localRenderer, this, this);
        peerCore.init(getEglContext(), audioDeviceModule);
        setLocalWindow(localSurfaceView);

        initAudioRouter(context);

        // Callback thread used by onCameraReady and onIceConnectionChanged; destroy quits its
        // looper.
        HandlerThread callbackThread = new HandlerThread(TAG);
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper());
        initialized = true;
    }

    /**
     * Not gated by isInitialized, since start itself calls it. A null view or the view already set
     * is ignored; otherwise the old view is released, the new one initialised with aspect-fill
     * scaling and no beauty, and only then attached as the local renderer's sink.
     */
    public void setLocalWindow(QNLocalSurfaceView localSurfaceView) {
        if (localSurfaceView == null) {
            Logging.w(TAG, "skip setLocalWindow, dummy param");
            return;
        }
        if (localSurfaceView == localView) {
            Logging.w(TAG, "skip setLocalWindow, duplicated");
            return;
        }
        if (this.localView != null) {
            localView.release();
        }
        this.localView = localSurfaceView;
        this.localView.init(getEglContext(), null);
        this.localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        this.localView.setBeauty(null);
        localRenderer.setSink(this.localView);
    }

    /**
     * Appends the view and a new renderer at the same index. Adding the same view twice adds a
     * second pair, but indexOf lookups always find the first.
     */
    public void addRemoteWindow(QNRemoteSurfaceView remoteSurfaceView) {
        remoteSurfaceView.init(getEglContext(), null);
        remoteSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        remoteViews.add(remoteSurfaceView);
        remoteRenderers.add(new VideoRenderer());
    }

    /**
     * Null callbacks and empty user ids are rejected with a log; a second registration for the
     * same user replaces the first.
     */
    public void setRemoteAudioCallback(String userId, QNRemoteAudioCallback remoteAudioCallback) {
        if (remoteAudioCallback == null) {
            Logging.w(TAG, "Error: callback is null!");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Logging.e(TAG, "Error: userId is null!");
            return;
        }
        remoteAudioCallbacks.put(userId, remoteAudioCallback);
    }

    public void setRoomEventListener(QNRoomEventListener roomListener) {
        this.roomEventListener = roomListener;
    }

    public QNRoomState getRoomState() {
        return roomState;
    }

    /**
     * Only CONNECTED is treated as already joined, so a call while CONNECTING or RECONNECTING
     * sends another join and resets the state to CONNECTING.
     */
    public synchronized void joinRoom(String roomToken) {
        if (!isInitialized()) {
            return;
        }
        if (getRoomState() == QNRoomState.CONNECTED) {
            Logging.i(TAG, "Already in room!");
            return;
        }
        setRoomState(QNRoomState.CONNECTING);
        roomSession.joinRoom(roomToken);
        remoteAudioCallbacks.clear();
    }

    /**
     * Returns null rather than an empty list before start or after destroy.
     */
    public ArrayList<String> getUserIds() {
        return roomSession != null ? roomSession.getUserIds() : null;
    }

    /**
     * Publishing means peerCore holds a peer for this client's own user id, which exists from
     * onPublishStream until the peer is closed.
     */
    public boolean isPublishing() {
        return roomSession != null && peerCore != null && peerCore.containsUser(roomSession.getUserId());
    }

    /**
     * Collects the userId of every StreamInfo, not its streamId; null when not initialised, empty
     * when there are no streams.
     */
    public ArrayList<String> getRemoteStreamIds() {
        ArrayList<String> result = null;
        if (isInitialized()) {
            result = new ArrayList<>();
            for (StreamInfo info : roomSession.getStreams()) {
                result.add(info.userId);
            }
        }
        return result;
    }

    public void createMergeJob(QNMergeJob mergeJob) {
        if (isInitialized()) {
            roomSession.createMergeJob(mergeJob);
        }
    }

    public void setMergeOption(QNMergeOption mergeOption) {
        if (isInitialized()) {
            roomSession.setMergeOption(mergeOption);
        }
    }

    public void setUserLayout(String userId, int x, int y, int z, int width, int height) {
        if (!isInitialized()) {
            return;
        }
        // a non-positive width or height hides and mutes the user in the merged stream
        boolean isNonPublisher = width <= 0 || height <= 0;
        // For example width 320 and height 0 gives isNonPublisher true, so the option is sent with
        // both hidden and muted set.
        setUserLayoutFlags(userId, x, y, z, width, height, isNonPublisher, isNonPublisher);
    }


    /**
     * Builds one QNMergeOption for the given user from the position, layer and size values and
     * sends it through the session's setMergeOption.
     */
    public void setUserLayoutFlags(String userId, int x, int y, int z, int width, int height,
                                   boolean isVideoExcluded, boolean isAudioExcluded) {
        if (!isInitialized()) {
            return;
        }
        QNMergeOption option = new QNMergeOption();
        option.setUserId(userId);
        option.setX(x);
        option.setY(y);
        option.setZ(z);
        option.setWidth(width);
        option.setHeight(height);
        option.setHidden(isVideoExcluded);
        option.setMuted(isAudioExcluded);
        roomSession.setMergeOption(option);
    }


    public void removeMergeUser(String userId) {
        if (isInitialized()) {
            roomSession.stopMerge(userId);
        }
    }

    /**
     * Only signals the request; the publishing peer is created later, when the session calls
     * onPublishStream with the stream id.
     */
    public synchronized void publish() {
        if (!isInitialized()) {
            return;
        }
        roomSession.publish(setting.isAudioEnabled(), setting.isVideoEnabled());
    }

    public synchronized void unpublish() {
        if (!isInitialized()) {
            return;
        }
        // Setting IDLE here stops onIceFailed from republishing when the local peer's ICE later
        // fails or disconnects.
        roomState = QNRoomState.IDLE;
        roomSession.unpublish();
    }

    /**
     * A user that already has a peer is rejected; otherwise the peer is created later in
     * onSubscribeStream.
     */
    public synchronized void subscribe(String userId) {
        if (!isInitialized()) {
            return;
        }
        if (peerCore.containsUser(userId)) {
            Logging.e(TAG, "subscribe twice to the same userId : " + userId + ", just ignore it!");
            return;
        }
        roomSession.subscribe(userId);
    }

    public synchronized void unsubscribe(String userId) {
        if (isInitialized()) {
            roomSession.unsubscribe(userId);
        }
    }

    public synchronized void leaveRoom() {
        if (isInitialized()) {
            // stopping is raised before leaving so the local and remote stop callbacks are counted
            // and so ICE failures during teardown do not close peers again or republish.
            stopping = true;
            roomState = QNRoomState.IDLE;
            roomSession.leave();
            peerCore.closeAll();
        }
    }

    /**
     * Marks the manager uninitialised first so every gated method and callback returns early
     * during teardown.
     */
    public synchronized void destroy() {
        if (!initialized) {
            return;
        }
        Logging.i(TAG, "destroy +");
        initialized = false;
        // roomSession is nulled under lock so isLocalPeer and onIceFailed see either a live
        // session or null.
        synchronized (lock) {
            if (roomSession != null) {
                roomSession.leaveRoom(true);
                roomSession = null;
            }
        }

        if (roomEventListener != null) {
            roomEventListener = null;
        }

        // Renderers and peerCore go first, then audio routing and stats; quitting the callback
        // looper last drops any callback work still queued.
        releaseRenderers();
        releaseAudioRouter();
        StatsReporter.getInstance().release();
        callbackHandler.getLooper().quit();
        Logging.i(TAG, "destroy -");
    }

    public void switchCamera(final QNCameraSwitchResultCallback cameraSwitchResultCallback) {
        if (!isInitialized()) {
            return;
        }
        peerCore.switchCamera(cameraSwitchResultCallback);
    }

    public boolean isFlashSupported() {
        return isInitialized() && peerCore.isFlashSupported();
    }

    public boolean isZoomSupported() {
        return isInitialized() && peerCore.isZoomSupported();
    }

    public void setFlash(boolean open) {
        if (isInitialized()) {
            peerCore.setFlash(open);
        }
    }

    public void setMirror(boolean mirror) {
        if (isInitialized() && localView != null) {
            localView.setMirror(mirror);
        }
    }

    public void setFocusPoint(final float x, final float y, final int previewSurfaceWidth, final int previewSurfaceHeight) {
        if (!isInitialized()) {
            return;
        }
        peerCore.setFocusPoint(x, y, previewSurfaceWidth, previewSurfaceHeight);
        StatsReporter.getInstance().reportEvent("manual_focus");
    }

    public void setExposureCompensation(int index) {
        if (!isInitialized()) {
            return;
        }
        Logging.d(TAG, "setExposureCompensation: " + index);
        peerCore.setExposureCompensation(index);
    }

    /**
     * Both exposure bounds are 0 when not initialised, which callers cannot tell apart from a real
     * range of 0 to 0.
     */
    public int getMinExposureCompensation() {
        return isInitialized() ? peerCore.getMinExposureCompensation() : 0;
    }

    public int getMaxExposureCompensation() {
        return isInitialized() ? peerCore.getMaxExposureCompensation() : 0;
    }

    public void setZoom(float zoom) {
        if (!isInitialized()) {
            return;
        }
        Logging.d(TAG, "setZoom: " + zoom);
        peerCore.setZoom(zoom);
    }

    /**
     * Returns null when not initialised.
     */
    public List<Float> getZoomRatios() {
        return isInitialized() ? peerCore.getZoomRatios() : null;
    }

    /**
     * Not gated by isInitialized, so it needs start to have created the audio module.
     */
    public void setSpeakerMute(boolean isSpeakerMuted) {
        audioDeviceModule.setSpeakerMute(isSpeakerMuted);
    }

    /**
     * The local track is muted first, then the cached flag is updated and both flags are
     * signalled, so muting audio does not lose the current video mute state.
     */
    public void setAudioMuted(boolean mute) {
        if (isInitialized()) {
            peerCore.setAudioMuted(mute);
            audioMuted = mute;
            roomSession.muteStream(roomSession.getUserId(), audioMuted, videoMuted);
            StatsReporter.getInstance().reportAudioMuted(mute);
        }
    }

    public void setVideoMuted(boolean mute) {
        if (isInitialized()) {
            videoMuted = mute;
            peerCore.setVideoMuted(mute);
            roomSession.muteStream(roomSession.getUserId(), audioMuted, videoMuted);
            StatsReporter.getInstance().reportVideoMuted(mute);
        }
    }

    /**
     * Mirrors frames in the renderer, so it affects whichever view holds the preview; setMirror
     * instead mirrors only localView.
     */
    public void setPreviewMirror(boolean mirror) {
        if (isInitialized()) {
            localRenderer.setMirror(mirror);
        }
    }

    // 在预览过程中可以更改美颜参数
    public void setBeauty2(QNBeautySetting beautySetting) {
        if (!isInitialized()) {
            return;
        }
        VideoSink preview = localRenderer.getSink();
        if (preview == null) {
            Logging.w(TAG, "skip setBeauty, because no preview window");
            return;
        }
        // After switchWindow the camera preview sits in a remote view, so the beauty setting is
        // applied to that view through the cast.
        if (preview == localView) {
            localView.setBeauty(beautySetting);
        } else {
            ((QNRemoteSurfaceView) preview).setBeauty(beautySetting);
        }
    }

    /**
     * Adapts the app's QNAudioSourceCallback to the audio module's callback interface, passing
     * each captured buffer, its size and timestamp straight through.
     */
    private class AudioSourceAdapter implements JavaAudioDeviceModule.AudioSourceCallback {
        QNAudioSourceCallback callback;

        AudioSourceAdapter(QNAudioSourceCallback cb) {
            this.callback = cb;
        }

        @Override
        public void onAudioSourceAvailable(ByteBuffer byteBuffer, int bufferSize, long timeStampNs) {
            if (callback != null) {
                callback.onAudioSourceAvailable(byteBuffer, bufferSize, timeStampNs);
            }
        }
    }

    public void setAudioSourceCallback(QNAudioSourceCallback sourceCallback) {
        // Passing null clears the module's callback instead of wrapping null.
        audioDeviceModule.setAudioSourceCallback(sourceCallback == null ? null : new AudioSourceAdapter(sourceCallback));
    }

    /**
     * The peer may not exist yet, in which case only the stats report is sent.
     */
    public void setRemoteVideoState(String userId, boolean isVideoMuted, int videoProfile) {
        if (!isInitialized()) {
            return;
        }
        // find peer connection
        PeerConnectionWrapper peerConn = peerCore.getPeer(userId);
        // Looked up by user id in peerCore; a user with no peer is skipped without error.
        if (peerConn != null) {
            peerConn.setVideoState(isVideoMuted, videoProfile);
        }
        StatsReporter.getInstance().reportRemoteVideoState(videoProfile);
    }

    /**
     * Asks the session to remove another user and records a kickout event in the stats.
     */
    public void kickOutUser(String userId) {
        if (isInitialized()) {
            roomSession.kickOut(userId);
            StatsReporter.getInstance().reportEvent("kickout_user");
        }
    }

    /**
     * Toggles the camera preview with one remote view. First call: camera frames go to the remote
     * view and that user's stream to localView, with callbacks and beauty moved across. Calling
     * again with the same view restores both. For example with views A and B, switchWindow(B)
     * swaps; switchWindow(A) then only logs an error; switchWindow(B) restores.
     */
    public void switchWindow(QNRemoteSurfaceView remoteSurfaceView) {
        if (!isInitialized()) {
            return;
        }
        int idx = remoteViews.indexOf(remoteSurfaceView);
        if (idx == -1) {
            Logging.w(TAG, "cannot find this remote view: " +
                    remoteSurfaceView + " in added remote window list.");
            return;
        }
        VideoRenderer remoteRenderer = remoteRenderers.get(idx);
        if (remoteRenderer == null) {
            Logging.e(TAG, "cannot find corresponding renderer of this remote view: " + remoteSurfaceView);
            return;
        }
        VideoSink preview = localRenderer.getSink();
        if (preview == null) {
            Logging.w(TAG, "skip switchWindow, because no preview window");
            return;
        }

        // Both sinks are detached before callbacks and beauty move, so no frame is drawn into a
        // view halfway through its reconfiguration.
        if (preview == localView) {
            localRenderer.setSink((VideoSink) null);
            remoteRenderer.setSink((VideoSink) null);

            QNLocalVideoCallback localVideoCallback = localView.getLocalVideoCallback();
            QNBeautySetting beautySetting = localView.getBeautySetting();
            QNRemoteVideoCallback remoteVideoCallback = remoteSurfaceView.getRemoteVideoCallback();
            localView.setLocalVideoCallback(null, false);
            localView.setRemoteVideoCallback(remoteVideoCallback);
            localView.setBeautyEnabled(false);
            remoteSurfaceView.setLocalVideoCallback(localVideoCallback);
            remoteSurfaceView.setRemoteVideoCallback(null, false);
            remoteSurfaceView.setBeautyEnabled(true);
            remoteSurfaceView.setBeauty(beautySetting);

            localRenderer.setSink(remoteSurfaceView);
            remoteRenderer.setSink(localView);
        } else if (preview == remoteSurfaceView) {
            localRenderer.setSink((VideoSink) null);
            remoteRenderer.setSink((VideoSink) null);

            // The beauty setting is carried back so changes made while swapped survive the
            // restore.
            QNBeautySetting beautySetting = ((QNRemoteSurfaceView) preview).getBeautySetting();
            localView.setBeauty(beautySetting);

            localView.restore();
            remoteSurfaceView.restore();

            localRenderer.setSink(localView);
            remoteRenderer.setSink(remoteSurfaceView);
        } else {
            Logging.e(TAG, "the remote view trying to restore is not the one switched before.");
        }
    }

    /**
     * Logs an error on every failed check, including from simple getters such as isFlashSupported.
     */
    private boolean isInitialized() {
        boolean result = initialized && roomSession != null && peerCore != null;
        if (!result) {
            Logging.e(TAG, "Error: Something is null! please initialize first!");
        }
        return result;
    }

    private EglBase.Context getEglContext() {
        return eglBase.getEglBaseContext();
    }

    /**
     * Triggered by onCameraOpened; capture is started on the main thread by posting to its looper.
     */
    private void startPeerCore(final QNLocalSurfaceView previewSurface) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                peerCore.startCapture();
            }
        });
    }

    // release our renders and rtc peer manager
    private void releaseRenderers() {
        // Sinks are detached before anything is released so no frame reaches a view being torn
        // down; nulling peerCore makes onRemoteCandidate's null check return early.
        localRenderer.setSink((VideoSink) null);
        for (VideoRenderer remoteRenderer : remoteRenderers) {
            remoteRenderer.setSink((VideoSink) null);
        }
        remoteRenderers.clear();

        if (peerCore != null) {
            Logging.i(TAG, "stop RTCPeerCore +");
            peerCore.release();
            peerCore = null;
            Logging.i(TAG, "stop RTCPeerCore -");
        }

        // Views and the EGL context are released on a one-off thread that quits its own looper
        // when done; eglBase is released after the views that were initialised with its context.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (localView != null) {
                    localView.release();
                }
                Logging.i(TAG, "stop remote render +");
                for (QNRemoteSurfaceView remoteRender : remoteViews) {
                    remoteRender.release();
                }
                remoteViews.clear();
                Logging.i(TAG, "stop remote render -");

                eglBase.release();

                handler.getLooper().quit();
            }
        });
    }

    /**
     * Registers this object as listener, so route changes arrive in onAudioDeviceChanged.
     */
    private void initAudioRouter(Context context) {
        audioRenderer = AudioEngine.create(context, setting);
        audioRenderer.setListener(this);
        audioRenderer.start();
    }

    /**
     * Before start, and after the posted release has run, audioRenderer is null and this does
     * nothing; setAudioRouteMute follows the same rule.
     */
    public void setAudioOutputOn(boolean on) {
        if (audioRenderer != null) {
            audioRenderer.setOutputOn(on);
        }
    }

    public void setAudioRouteMute(boolean isMuted) {
        if (audioRenderer != null) {
            audioRenderer.setRouteMute(isMuted);
        }
    }

    /**
     * Release and null-out run later on the main thread, so calls made between destroy and that
     * task still reach the engine.
     */
    private void releaseAudioRouter() {
        if (audioRenderer != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    audioRenderer.release();
                    audioRenderer = null;
                }
            });
        }
    }

    /**
     * onJoinedRoom fires only when no local peer exists for this user, so a rejoin while still
     * publishing only reports the CONNECTED state change.
     */
    private void handleRoomJoined() {
        setRoomState(QNRoomState.CONNECTED);
        stopping = false;
        if (roomEventListener != null &&
                !peerCore.containsUser(roomSession.getUserId())) {
            roomEventListener.onJoinedRoom();
        }
    }

    /**
     * Every transition through here notifies the listener and reports the state's ordinal;
     * reconnecting is derived here so it always matches the last state set this way.
     */
    private void setRoomState(QNRoomState stateNew) {
        roomState = stateNew;

        reconnecting = (roomState == QNRoomState.RECONNECTING);

        if (roomEventListener != null) {
            roomEventListener.onStateChanged(roomState);
        }

        StatsReporter.getInstance().reportRoomState(stateNew.ordinal());
    }

    /**
     * Attaches the view as the renderer's sink and installs a first-frame callback that reports
     * remote ICE timing. For example start 1000 and end 1500 already set by onRemoteIceState keeps
     * 1500; with no end entry the first-frame time is used; with no start entry nothing is
     * reported.
     */
    private void bindRemoteRenderer(VideoRenderer subscribeRenderer, final QNRemoteSurfaceView renderTarget, final StreamInfo streamInfo) {
        if (!isInitialized()) {
            return;
        }
        final String streamId = streamInfo.streamId;
        Logging.i(TAG, "setRenderTarget: streamid = " + streamId);
        subscribeRenderer.setSink(renderTarget);
        subscribeRenderer.setFirstFrameCallback(new FirstFrameCallback() {

            @Override
            public void onFirstFrame() {
                Logging.i(TAG, "first frame rendering, remote userid = " + streamInfo.userId);
                if (iceStartTimes.containsKey(streamId)) {
                    if (!iceEndTimes.containsKey(streamId)) {
                        iceEndTimes.put(streamId, System.currentTimeMillis());
                    }
                    long iceStartMs = 0;
                    long iceEndMs = 0;
                    // The unboxing lookups sit in a try so a missing entry leaves the value at 0
                    // instead of breaking the frame callback.
                    try {
                        iceStartMs = iceStartTimes.get(streamId);
                        iceEndMs = iceEndTimes.get(streamId);
                    } catch (Exception e) {
                        Logging.e(TAG, "Can't find iceStartMs or iceEndMs for streamId : " + streamId);
                    }
                    StatsReporter.getInstance().reportRemoteIceState(streamInfo.userId, streamId,
                            streamInfo.connectionId,
                            PeerConnection.IceConnectionState.CONNECTED.ordinal(),
                            iceStartMs, iceEndMs);
                }
            }
        });
    }

    /**
     * Compares the peer's user id with the session's own under lock; returns false once destroy
     * has nulled the session.
     */
    private boolean isLocalPeer(PeerConnectionWrapper peer) {
        boolean result = false;
        synchronized (lock) {
            result = roomSession != null && peer.getUserId() == roomSession.getUserId();
        }
        return result;
    }

    private void onIceConnected(PeerConnectionWrapper peerConn) {
        if (!isInitialized()) {
            return;
        }
        String userId = peerConn.getUserId();

        Logging.d(TAG, "ICE connected, user = " + userId);
    }

    /**
     * Reached for FAILED (isFailed true) and DISCONNECTED (false); only FAILED is logged and
     * reported as an error. The peer is closed unless leaving; then a local peer in a non-IDLE
     * state republishes, and any other peer, including a local one in IDLE, has its view unbound
     * and is marked unsubscribed.
     */
    private void onIceFailed(PeerConnectionWrapper peerConn, boolean isFailed) {
        if (!isInitialized()) {
            return;
        }

        String userId = peerConn.getUserId();
        if (isFailed) {
            String message = "ICE connection failed, userid = " + userId;
            Logging.e(TAG, message);
            StatsReporter.getInstance().reportError(20200, message);
        }

        if (!stopping) {
            closePeerConnection(userId);
        }

        if (isLocalPeer(peerConn) && roomState != QNRoomState.IDLE) {
            // Republishing works because the old peer was just closed, letting onPublishStream
            // pass its containsUser check.
            publish();
        } else {
            removeRemoteView(userId);
            synchronized (lock) {
                if (roomSession != null) {
                    roomSession.setUserSubscribed(userId, false);
                }
            }
            Logging.i(TAG, "this is a subscribed stream, doesn't have to deal with it here.");
        }
    }

    /**
     * Only remote peers produce onRemoteStreamRemoved for the app.
     */
    private void onIceClosed(PeerConnectionWrapper peerConn) {
        if (!isInitialized()) {
            return;
        }
        if (roomEventListener != null && !isLocalPeer(peerConn)) {
            roomEventListener.onRemoteStreamRemoved(peerConn.getUserId());
        }
    }

    /**
     * Finds the view tagged with this user id by onRemoteStreamAdded; if it holds the swapped
     * camera preview it is restored first, then the tag is cleared. Only the first match is
     * handled.
     */
    private void removeRemoteView(String userId) {
        VideoSink preview = localRenderer.getSink();
        for (QNRemoteSurfaceView surfaceView : remoteViews) {
            if (surfaceView.getTag() == null) {
                continue;
            }
            if (surfaceView.getTag().toString().equals(userId)) {
                if (preview == surfaceView) {
                    // restore the swapped preview before unbinding the view
                    switchWindow(surfaceView);
                }
                surfaceView.setTag(null);
                break;
            }
        }
    }

    /**
     * Closes by the wrapper's own id, found through its user id; unknown users are ignored.
     */
    private void closePeerConnection(String userId) {
        if (!isInitialized()) {
            return;
        }
        PeerConnectionWrapper peerConn = peerCore.getPeer(userId);
        if (peerConn != null) {
            Logging.d(TAG, "close peerconnection: userid = " + userId);
            peerCore.closePeer(peerConn.getId());
        }
    }

    /**
     * Clears both stop flags and goes to IDLE with a notification, ready for the next leave.
     */
    private void resetStates() {
        remoteStopped = false;
        localStopped = false;

        setRoomState(QNRoomState.IDLE);
    }

    @Override
    public void onCameraOpened() {
        startPeerCore(localView);
    }

    @Override
    public void onCameraReady() {
        // Posted so the app callback runs on the callback thread rather than the camera's thread.
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (roomEventListener != null) {
                    roomEventListener.onCameraCaptureReady();
                }
            }
        });
    }

    @Override
    public void onCameraClosed() {
    }

    /**
     * Every local description is sent through sendOffer, addressed by the peer's user id.
     */
    @Override
    public void onLocalDescription(SessionDescription description, PeerConnectionWrapper peerConn) {
        if (!isInitialized()) {
            return;
        }
        roomSession.sendOffer(peerConn.getUserId(), description);
    }

    @Override
    public void onLocalIceCandidate(IceCandidate candidate, PeerConnectionWrapper peerConn) {
        if (!isInitialized()) {
            return;
        }
        roomSession.sendCandidate(peerConn.getUserId(), candidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates, PeerConnectionWrapper peerConn) {

    }

    @Override
    public void onIceConnectionChanged(final PeerConnection.IceConnectionState state, final PeerConnectionWrapper peerConn) {
        if (!isInitialized()) {
            return;
        }
        // Posting keeps the WebRTC thread free and makes ICE handling run one event at a time, in
        // arrival order, on the single callback thread.
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                Logging.d(TAG, "IceConnectionState: " + state + ", id = " +
                        peerConn.getId() + ", user = " + peerConn.getUserId());
                switch (state) {
                    case CONNECTED:
                        onIceConnected(peerConn);
                        break;
                    case FAILED:
                        onIceFailed(peerConn, true);
                        break;
                    case DISCONNECTED:
                        // Description of {@code DISCONNECTED}:
                        // This state could be a transient state indicating
                        // that the ICE agent is still checking connections,
                        // but no longer has a working connection, or it could
                        // be a brief disconnection.
                        // So here we just remove a user, but don't exit the room.
                        onIceFailed(peerConn, false);
                        break;
                    case CLOSED:
                        onIceClosed(peerConn);
                        break;
                    case COMPLETED:
                    case NEW:
                    case CHECKING:
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Ignores local peers and streams with no matching StreamInfo. The first audio track gets a
     * sink when a callback was registered for the user. Without video the listener is told and its
     * return value ignored; with video the returned view must have been added through
     * addRemoteWindow, because indexOf would give -1 and get(-1) throws.
     */
    @Override
    public void onRemoteStreamAdded(MediaStream stream, PeerConnectionWrapper peerConn) {
        Logging.i(TAG, "onRemoteStreamAdded from RTCPeerConnection: " + peerConn.getId());
        if (!isInitialized() || isLocalPeer(peerConn)) {
            return;
        }

        StreamInfo streamInfo = null;
        for (StreamInfo item : roomSession.getStreams()) {
            if (item.userId != null && item.userId.equals(peerConn.getUserId())) {
                streamInfo = item;
                break;
            }
        }
        if (streamInfo == null) {
            Logging.d(TAG, "no RTCStreamInfo !!!");
            return;
        }

        final String userid = peerConn.getUserId();
        if (stream.audioTracks.size() > 0 && remoteAudioCallbacks.containsKey(userid)) {
            QNRemoteAudioCallback remoteAudioCallback = remoteAudioCallbacks.get(userid);
            if (remoteAudioCallback != null) {
                RemoteAudioSink remoteAudioSink = new RemoteAudioSink(userid, remoteAudioCallback);
                stream.audioTracks.get(0).addSink(remoteAudioSink);
            }
        }

        if (stream.videoTracks.size() == 0) {
            Logging.d(TAG, "no video track: user = " + userid);
            if (roomEventListener != null) {
                roomEventListener.onRemoteStreamAdded(peerConn.getUserId(),
                        streamInfo.audioEnabled, streamInfo.videoEnabled,
                        streamInfo.audioMuted, streamInfo.videoMuted);
            }
            return;
        }

        // 当收到音视频流的时候会收到view回调
        if (roomEventListener != null) {
            QNRemoteSurfaceView target = roomEventListener.onRemoteStreamAdded(peerConn.getUserId(),
                    streamInfo.audioEnabled, streamInfo.videoEnabled,
                    streamInfo.audioMuted, streamInfo.videoMuted);
            if (target == null) {
                Logging.d(TAG, "surface view is null !!!");
                return;
            }
            int idx = remoteViews.indexOf(target);
            VideoRenderer subscribedRenderer = remoteRenderers.get(idx);
            stream.videoTracks.get(0).addSink(subscribedRenderer);
            bindRemoteRenderer(subscribedRenderer, target, streamInfo);
            // Tagging the view with the user id lets removeRemoteView find it when the user leaves
            // or unpublishes.
            target.setTag(peerConn.getUserId());
        }
    }

    @Override
    public void onRemoteStreamRemoved(MediaStream stream, PeerConnectionWrapper peerConn) {
        Logging.i(TAG, "onRemoteStreamRemoved from RTCPeerConnection: " + peerConn.getId());
        //only a log
    }

    @Override
    public void onPeerConnectionError(String description, PeerConnectionWrapper peerConn) {
        // Peer user id and wrapper id are appended when the peer is known, then the text is logged
        // and reported.
        String errorInfo = description;
        if (peerConn != null) {
            errorInfo = errorInfo + ", " + "userId = " + peerConn.getUserId()
                    + ", " + "id = " + peerConn.getId();
        }
        Logging.e(TAG, "onPeerConnectionError(). " + errorInfo);
        StatsReporter.getInstance().reportError(20300, errorInfo);
    }

    @Override
    public void onStatisticsReport(QNStatisticsReport statisticsReport, PeerConnectionWrapper peerConn) {
        if (!isInitialized() || statisticsReport == null) {
            return;
        }
        // The app sees statistics only for the publishing peer, while every report goes to
        // StatsReporter with the own user id.
        if (roomEventListener != null && peerConn.isPublisher()) {
            roomEventListener.onStatisticsUpdated(statisticsReport);
        }
        StatsReporter.getInstance().reportStatistics(statisticsReport, peerConn, roomSession.getUserId());
    }

    /**
     * Ignored unless leaveRoom started a stop. For example if onLocalStopped came first,
     * localStopped is already true, so this call resets the state; in the other order
     * onLocalStopped does the reset.
     */
    @Override
    public void onRemoteStopped() {
        if (!stopping) {
            return;
        }
        remoteStopped = true;
        if (localStopped) {
            resetStates();
        }
    }

    @Override
    public void onRoomJoined() {
        handleRoomJoined();
    }

    /**
     * Publisher peers use the stream id with an empty second part as their key and record their
     * ICE start time before creation.
     */
    @Override
    public void onPublishStream(String streamId) {
        if (peerCore.containsUser(roomSession.getUserId())) {
            Logging.i(TAG, "stream has already existed.");
            return;
        }
        iceStartTimes.put(streamId, System.currentTimeMillis());
        peerCore.createPeer(roomSession.getUserId(),
                CommonUtils2.joinNonEmpty(streamId, ""), true, setting.isAudioEnabled(),
                setting.isVideoEnabled());
    }

    @Override
    public void onSubscribeStream(String streamId, String connId) {
        if (roomSession == null) {
            return;
        }
        // getStream's result is dereferenced, so the session must already know the stream id.
        StreamInfo item = roomSession.getStream(streamId);
        String userId = item.userId;
        boolean isAudioEnabled = item.audioEnabled;
        boolean isVideoEnabled = item.videoEnabled;
        if (peerCore.containsUser(userId)) {
            Logging.i(TAG, "stream has already existed.");
            return;
        }
        iceStartTimes.put(streamId, System.currentTimeMillis());
        // Subscriber peers are keyed by joinNonEmpty(streamId, connId), so one remote stream can
        // be told apart per connection.
        peerCore.createPeer(userId,
                CommonUtils2.joinNonEmpty(streamId, connId), false, isAudioEnabled, isVideoEnabled);
    }

    @Override
    public void onRemotePublished(String userId, String streamId, boolean isAudioEnabled,
                                  boolean isVideoEnabled) {
        if (roomEventListener != null) {
            roomEventListener.onRemotePublished(userId, isAudioEnabled, isVideoEnabled);
        }
    }

    @Override
    public void onRemoteSdp(String fromUserId, String connId, SessionDescription sdp) {
        // Unlike onRemoteCandidate this does not check peerCore, so it relies on the session
        // stopping delivery before releaseRenderers clears it.
        peerCore.setRemoteDescription(sdp, CommonUtils2.joinNonEmpty(fromUserId, connId));
    }

    @Override
    public void onRemoteCandidate(String userId, String connId, IceCandidate candidate) {
        if (peerCore == null) {
            Logging.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        peerCore.addIceCandidate(candidate,
                CommonUtils2.joinNonEmpty(userId, connId));
    }

    /**
     * Server-side ICE results for a stream. Reports are dropped while reconnecting. Each report
     * overwrites the end time. On connect the own stream reapplies cached mutes, since the peer
     * may be newly created, and reports timing. On disconnect the peer is closed and recreated by
     * publish or subscribe, whose duplicate check now passes.
     */
    @Override
    public void onRemoteIceState(final String userId, final String streamId, final String connId,
                                 boolean isConnected) {
        Logging.i(TAG, "remote ice state: userId = " + userId
                + ", streamId = " + streamId
                + ", connId = " + connId
                + ", isConnected = " + isConnected);

        if (!isInitialized() || reconnecting) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            Logging.e(TAG, "userId is null!");
            return;
        }

        if (TextUtils.isEmpty(streamId)) {
            Logging.e(TAG, "streamId is null!");
            return;
        }
        boolean isLocal = userId.equals(roomSession.getUserId());

        iceEndTimes.put(streamId, System.currentTimeMillis());
        long iceStartMs = 0;
        long iceEndMs = 0;
        try {
            iceStartMs = iceStartTimes.get(streamId);
            iceEndMs = iceEndTimes.get(streamId);
        } catch (Exception e) {
            Logging.e(TAG, "Can't find iceStartMs for streamId : " + streamId);
        }
        if (isConnected) {
            if (isLocal) {
                // force update audio/video mute states
                peerCore.setAudioMuted(audioMuted);
                peerCore.setVideoMuted(videoMuted);
                roomSession.muteStream(userId, audioMuted, videoMuted);

                StatsReporter.getInstance().reportIceState(streamId,
                        PeerConnection.IceConnectionState.CONNECTED.ordinal(), iceStartMs,
                        iceEndTimes.get(streamId), setting);
            }
        } else {
            closePeerConnection(userId);
            int state = PeerConnection.IceConnectionState.DISCONNECTED.ordinal();
            if (isLocal) {
                publish();
                StatsReporter.getInstance().reportIceState(streamId, state,
                        iceStartMs, iceEndMs, setting);
            } else {
                subscribe(userId);
                StatsReporter.getInstance().reportRemoteIceState(userId, streamId, connId, state,
                        iceStartMs, iceEndMs);
            }
            return;
        }

        // 走到这里，必然是 connected = true
        if (roomEventListener != null) {
            if (isLocal) {
                roomEventListener.onLocalPublished();
            } else {
                roomEventListener.onSubscribed(userId);
            }
        }
    }

    @Override
    public void onRemoteUserJoined(String userId) {
        if (roomEventListener != null) {
            roomEventListener.onRemoteUserJoined(userId);
        }
    }

    /**
     * The view is unbound before the peer closes, so a swapped preview returns to localView first.
     */
    @Override
    public void onRemoteUserLeft(String userId) {
        //A remote user left the room.
        removeRemoteView(userId);
        closePeerConnection(userId);
        if (roomEventListener != null) {
            roomEventListener.onRemoteUserLeaved(userId);
        }
    }

    @Override
    public void onRemoteUnpublished(String fromUserId) {
        removeRemoteView(fromUserId);
        closePeerConnection(fromUserId);
        if (roomEventListener != null) {
            roomEventListener.onRemoteUnpublished(fromUserId);
        }
    }

    @Override
    public void onRemoteMuteChanged(String userId, boolean isAudioMuted, boolean isVideoMuted) {
        if (roomEventListener != null) {
            roomEventListener.onRemoteMute(userId, isAudioMuted, isVideoMuted);
        }
    }

    @Override
    public void onUserKickedOut(String userId) {
        if (roomEventListener != null) {
            roomEventListener.onUserKickedOut(userId);
        }
    }

    /**
     * Not gated by isInitialized; peerCore must exist, so this only works between start and
     * destroy.
     */
    public void pushAudioFrame(byte[] data, int size, int bitsPerSample, int sampleRate, long timestamp) {
        peerCore.pushAudioFrame(data, size, bitsPerSample, sampleRate, timestamp);
    }

    /**
     * Frames are accepted only when start enabled external recording from the setting.
     */
    public void inputExternalAudio(byte[] data) {
        audioDeviceModule.inputExternalAudioFrame(data);
    }

    /**
     * Going through setRoomState also sets reconnecting, which pauses onRemoteIceState handling
     * until another state is set.
     */
    @Override
    public void onReconnecting() {
        setRoomState(QNRoomState.RECONNECTING);
    }

    @Override
    public void onMergeJobCreated(String mergeJobId) {
        if (roomEventListener != null) {
            roomEventListener.onCreateMergeJobSuccess(mergeJobId);
        }
    }

    /**
     * Errors go both to the app listener, when set, and to StatsReporter with the same code.
     */
    @Override
    public void onError(int code, String errorInfo) {
        if (roomEventListener != null) {
            roomEventListener.onError(code, errorInfo);
        }
        StatsReporter.getInstance().reportError(code, errorInfo);
    }

    /**
     * Counterpart of onRemoteStopped: either order of the two callbacks ends in one resetStates
     * call.
     */
    @Override
    public void onLocalStopped() {
        if (!stopping) {
            return;
        }
        localStopped = true;
        if (remoteStopped) {
            resetStates();
        }
    }

    @Override
    public void onAudioDeviceChanged(QNAudioDevice audioDevice) {
        if (roomEventListener != null) {
            roomEventListener.onAudioRouteChanged(audioDevice);
        }
    }
}
