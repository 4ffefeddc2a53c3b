/*
 * Wraps one WebRTC peer connection that is driven by a signaling client, and gives each instance
 * its own HandlerThread. Reconnect tasks, error delivery and a once-per-second stats poll all run
 * on that thread. ICE callbacks are mapped to a ConnectionState: DISCONNECTED schedules an ICE
 * restart, FAILED clears the hash and schedules a republish, and both are tried again when the
 * signal connection comes back. Subclasses create the connection with createPeerConnection and
 * negotiate through blocking helpers that park the caller on a CountDownLatch until the WebRTC or
 * signaling callback fires. Stats are joined per track and delivered on a tick counter,
 * applyBitrateConstraints can rewrite SDP fmtp lines to cap bitrates, and close() stops the thread
 * and disposes the connection.
 */
package com.qiniu.droid.rtc.transport;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.core.RTCError;
import com.qiniu.droid.rtc.signal.SignalClient;
import com.qiniu.droid.rtc.signal.SignalEvent;
import com.qiniu.droid.rtc.signal.SignalListener;
import com.qiniu.droid.rtc.trace.QosTraceUploader;
import com.qiniu.droid.rtc.trace.StatsReporter2;
import com.qiniu.droid.rtc.track.RtcTrackInfo;
import com.qiniu.droid.rtc.track.TrackConsumer;
import com.qiniu.droid.rtc.track.TrackProducer;
import com.qiniu.droid.rtc.util.CommonUtils2;
import com.qiniu.droid.rtc.util.JsonUtils2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class BasePeerConnection implements SignalListener, PeerConnection.Observer {
    /**
     * Order matters: applyBitrateConstraints takes the first of these names found in codecList, so
     * H264 is preferred over VP8, and VP8 over VP9.
     */
    private static final String[] SUPPORTED_CODECS = {"H264", "VP8", "VP9"};
    /**
     * Bound to this instance's own HandlerThread, so stats polls, posted errors, restart and
     * reconnect tasks run one at a time in posting order; destroy() quits its looper.
     */
    final Handler handler;
    final TransportListener observer;
    final SignalClient signaling;
    final PeerConnectionFactory factory;
    /**
     * Null until createPeerConnection runs, and replaced on each later call; the SDP and stats
     * helpers dereference it directly, so a connection must exist before they are used.
     */
    PeerConnection peerConnection;
    /**
     * Read only inside createPeerConnection, where FORCE_UDP disables TCP candidates, so a change
     * affects the next connection created, not the current one.
     */
    QNRTCSetting.TransportPolicy transportPolicy = QNRTCSetting.TransportPolicy.FORCE_UDP;
    StatsListener statsListener;
    QosTraceUploader eventReporter;
    /**
     * Under TCC or GCC, applyBitrateConstraints returns the SDP unchanged; only other policies let
     * the fmtp rewrite happen.
     */
    private QNRTCSetting.BWEPolicy bwePolicy = QNRTCSetting.BWEPolicy.TCC;
    private String tag;
    /**
     * Null or empty means no established session. handleRestartIce proceeds only when it is set,
     * handleAutoReconnect only when it is empty, and the FAILED path clears it before scheduling a
     * reconnect.
     */
    private String hash;
    /**
     * Volatile because it is read on the handler thread, on WebRTC callback threads and by whoever
     * calls close(), with no lock around it.
     */
    private volatile boolean closed;
    private volatile boolean statsEnabled;
    private StatsCollector statsCollector;
    private StatsPoller statsPoller;
    private String codecList;
    /**
     * The three bitrates start at -1, meaning unset; applyBitrateConstraints does nothing unless
     * all three are positive, and it treats them as kbps.
     */
    private long maxBitrate = -1;
    private long audioBitrate = -1;
    private long videoBitrate = -1;
    /**
     * Written from ICE callbacks and createPeerConnection, read by onSignalConnectionRestored on
     * the signaling side, hence volatile.
     */
    private volatile ConnectionState connectionState;
    /**
     * While true, updateConnectionState still records a new state but schedules no recovery, so
     * states passed through during an ICE restart don't queue another restart or reconnect.
     */
    private volatile boolean restarting;
    /**
     * Random id fixed for the instance's life, even across createPeerConnection; it names the
     * handler thread and tags every trace event.
     */
    private final String uniqueId = String.valueOf(CommonUtils2.nextAbsRandomLong());

    /**
     * Starts the handler thread, reports a create trace event, registers with signaling for the
     * events returned by getLocalTracks(), and queues the first stats poll. getLocalTracks() is
     * abstract and called here, so it runs before any subclass field initializers.
     */
    BasePeerConnection(String tag, SignalClient signaling, TransportListener observer, String codecList,
                       PeerConnectionFactory factory, boolean withEventReporter) {
        this.tag = tag;
        this.signaling = signaling;
        this.observer = observer;
        this.codecList = codecList;
        this.factory = factory;
        hash = null;
        closed = false;
        statsEnabled = false;
        statsCollector = new StatsCollector();
        statsPoller = new StatsPoller();
        HandlerThread handlerThread = new HandlerThread(this.tag + "-" + uniqueId);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        connectionState = ConnectionState.NEW;
        restarting = false;
        eventReporter = new QosTraceUploader(withEventReporter);
        eventReporter.reportQuoted("create", getId(), System.currentTimeMillis(), "");
        // Registered only after the handler exists, because signal callbacks such as
        // onSignalConnectionRestored post work to it.
        this.signaling.addListener(getLocalTracks(), this);
        // The first poll runs as soon as the thread is free; StatsPoller then reposts itself every
        // 1000 ms.
        handler.post(statsPoller);
        Logging.d(this.tag, "construct() localId : " + getId());
    }

    /**
     * Recovery mirrors updateConnectionState: a DISCONNECTED transport gets an ICE restart, and a
     * FAILED one loses its hash and is republished. Pending signals are flushed in every state,
     * and since the handler runs tasks in order, the flush comes after any recovery task posted
     * just before it.
     */
    public void onSignalConnectionRestored() {
        Logging.d(tag, "tryAutoReconnectAfterSignalRecover()");
        if (connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(tag, "tryAutoReconnectAfterSignalRecover, schedule restart ice");
            handler.post(this::handleRestartIce);
        } else if (connectionState == ConnectionState.FAILED) {
            Logging.d(tag, "tryAutoReconnectAfterSignalRecover, schedule reconnect");
            setHash(null);
            handler.post(this::handleAutoReconnect);
        } else {
            Logging.d(tag, "skip transport recover in state: " + connectionState.name());
        }
        handler.post(this::flushPendingSignals);
    }

    /**
     * Runs on the handler thread and goes ahead only with a session hash and a connected signal;
     * otherwise it gives up until onSignalConnectionRestored posts it again. The restarting flag
     * is held across the getStateError hook so state changes it causes don't queue more recovery;
     * its returned error is not used here.
     */
    @WorkerThread
    void handleRestartIce() {
        Logging.d(tag, "handleRestartIce()");
        if (isClosed()) {
            return;
        }
        if (!hasHash()) {
            Logging.w(tag, "skip auto restart ice. pc has disconnected.");
        } else if (!signaling.isConnected()) {
            Logging.w(tag, "skip auto restart ice. waiting for signal reconnected.");
        } else {
            setRestarting(true);
            getStateError();
            setRestarting(false);
        }
    }

    /**
     * The reverse precondition of handleRestartIce: a non-empty hash means a session already
     * exists, so republish happens only with no hash and a connected signal. The FAILED paths
     * clear the hash before posting this.
     */
    @WorkerThread
    void handleAutoReconnect() {
        Logging.d(tag, "handleAutoReconnect()");
        if (isClosed()) {
            return;
        }
        if (hasHash()) {
            Logging.d(tag, "sub-pc, hash already connected. skip republish");
        } else if (!signaling.isConnected()) {
            Logging.w(tag, "skip auto reconnect. waiting for signal reconnected.");
        } else {
            republish();
        }
    }

    /**
     * Runs once, guarded by closed; later calls only log. The flag is set before destroy() so
     * postEvent and queued handler tasks stop delivering while teardown runs.
     */
    public void close() {
        Logging.d(tag, "close()");
        if (!closed) {
            closed = true;
            if (statsEnabled) {
                disableStats();
            }
            destroy();
        }
    }

    public void enableDefaultStats() {
        // 3000 ms matches both the StatsCollector default and the fixed period of isDefaultDue.
        enableStats(3000);
    }

    /**
     * An out-of-range interval keeps the previous one but still turns stats on. For example,
     * enableStats(500) logs a warning and keeps 3000, while enableStats(2500) is floored to 2000
     * inside setInterval.
     */
    public void enableStats(int interval) {
        Logging.d(tag, "enableStats(), interval: " + interval);
        if (interval >= 1000 && interval <= 10000) {
            statsCollector.setInterval(interval);
        } else {
            Logging.w(tag, "Statistics period must be more than 1 second and less than 10 seconds.!");
        }
        statsEnabled = true;
    }

    public void disableStats() {
        Logging.d(tag, "disableStats()");
        statsEnabled = false;
    }

    /**
     * Order of teardown: stop polling, detach from signaling, let already queued handler tasks run
     * for up to 1 s, quit the looper, let the subclass release its resources, and only then
     * dispose the peer connection.
     */
    protected void destroy() {
        Logging.d(tag, "destroy()");
        handler.removeCallbacks(statsPoller);
        signaling.removeListener(this);
        waitForPost(1000);
        handler.getLooper().quit();
        releaseResources();
        if (peerConnection != null) {
            peerConnection.dispose();
        }
    }

    /**
     * 等待执行完指定回调后才退出
     */
    protected boolean waitForPost(long timeoutMs) {
        final Object lock = new Object();
        final Runnable waitRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
        // The lock is held while posting, so the marker's synchronized block can't notify before
        // wait() starts; wait() releases the lock and lets the handler thread in.
        synchronized (lock) {
            handler.post(waitRunnable);
            try {
                lock.wait(timeoutMs);
                handler.removeCallbacks(waitRunnable); // 超时后，清除runnable
                return true;
            } catch (InterruptedException e) {
                Logging.i(tag, "waitDone interrupted");
                return false;
            }
        }
    }

    /**
     * Asks to receive both audio and video and requests DTLS-SRTP key agreement as an optional
     * constraint.
     */
    static MediaConstraints createDefaultConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return constraints;
    }

    public String getId() {
        return uniqueId;
    }

    protected boolean isClosed() {
        return closed;
    }

    boolean hasHash() {
        // TextUtils.isEmpty treats both null and "" as no hash.
        return !TextUtils.isEmpty(hash);
    }

    String getHash() {
        return hash;
    }

    void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Moves error delivery onto the handler thread. closed is checked when posting and again when
     * delivering, so an error posted just before close() is dropped.
     */
    void postEvent(RTCError error) {
        if (!isClosed()) {
            handler.post(() -> deliverEvent(error));
        }
    }

    private void deliverEvent(RTCError error) {
        if (!isClosed() && observer != null) {
            observer.onError(error);
        }
    }

    private void setRestarting(boolean val) {
        restarting = val;
    }

    /**
     * Null is ignored and the current policy kept; the same holds for setBwePolicy.
     */
    public void setTransportPolicy(QNRTCSetting.TransportPolicy policy) {
        if (policy != null) {
            transportPolicy = policy;
        }
    }

    public void setBwePolicy(QNRTCSetting.BWEPolicy policy) {
        if (policy != null) {
            bwePolicy = policy;
        }
    }

    /**
     * No validation is done here; any non-positive value makes applyBitrateConstraints leave the
     * SDP untouched.
     */
    public void setBitrates(long maxBitrate, long audioBitrate, long videoBitrate) {
        this.maxBitrate = maxBitrate;
        this.audioBitrate = audioBitrate;
        this.videoBitrate = videoBitrate;
    }

    /**
     * Replaces host names in candidate ip fields with resolved literal addresses, editing the
     * message in place. It runs only when the message has an iceCandidates key, and also resolves
     * a single iceCandidate object if present. InetAddress.getByName may do a blocking DNS lookup
     * for each entry.
     */
    void resolveIceCandidates(JSONObject message) {
        if (message == null || !message.has("iceCandidates")) {
            return;
        }
        resolveHost(message.optJSONObject("iceCandidate"));
        JSONArray candidates = message.optJSONArray("iceCandidates");
        if (candidates == null || candidates.length() == 0) {
            return;
        }
        for (int i = 0; i < candidates.length(); ++i) {
            JSONObject iceCandidate = candidates.optJSONObject(i);
            resolveHost(iceCandidate);
        }
    }

    /**
     * A literal IP resolves to itself. On UnknownHostException the ip field is left as it was and
     * only the stack trace is printed.
     */
    private void resolveHost(JSONObject iceCandidate) {
        if (iceCandidate == null || !iceCandidate.has("ip")) {
            return;
        }
        String host = iceCandidate.optString("ip");
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            String hostAddress = inetAddress.getHostAddress();
            Logging.d(tag, "lookup host: " + host + ", hostAddress: " + hostAddress);
            JsonUtils2.put(iceCandidate, "ip", hostAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * A repeated state returns early, so several ICE callbacks with the same state schedule
     * recovery only once per transition. The new state is stored even while restarting, so later
     * comparisons see it.
     */
    private void updateConnectionState(ConnectionState state) {
        if (state == connectionState) {
            return;
        }
        connectionState = state;

        if (restarting) {
            return;
        }

        if (connectionState == ConnectionState.DISCONNECTED) {
            Logging.d(tag, "updateConnectionState, schedule restart ice");
            handler.post(this::handleRestartIce);
        } else if (connectionState == ConnectionState.FAILED) {
            Logging.d(tag, "updateConnectionState, schedule reconnect");
            setHash(null);
            handler.post(this::handleAutoReconnect);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logging.d(tag, "SignalingState: " + signalingState);
        if (eventReporter != null) {
            eventReporter.reportQuoted("signalingstatechange", getId(), System.currentTimeMillis(), signalingState.name());
        }
    }

    /**
     * Maps ICE states onto ConnectionState: CHECKING becomes CONNECTING, and COMPLETED and
     * CONNECTED both become CONNECTED. Other states such as NEW fall to default and change
     * nothing.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logging.d(tag, "onIceConnectionChange: " + iceConnectionState.name());
        if (eventReporter != null) {
            eventReporter.reportQuoted("iceconnectionstatechange", getId(), System.currentTimeMillis(), iceConnectionState.name());
        }
        switch (iceConnectionState) {
            case CHECKING:
                updateConnectionState(ConnectionState.CONNECTING);
                break;
            case COMPLETED:
            case CONNECTED:
                updateConnectionState(ConnectionState.CONNECTED);
                break;
            case FAILED:
                updateConnectionState(ConnectionState.FAILED);
                break;
            case DISCONNECTED:
                updateConnectionState(ConnectionState.DISCONNECTED);
                break;
            case CLOSED:
                updateConnectionState(ConnectionState.CLOSED);
                break;
            default:
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        Logging.d(tag, "IceConnectionReceiving changed to " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logging.d(tag, "IceGatheringState: " + iceGatheringState);
        if (eventReporter != null) {
            eventReporter.reportQuoted("icegatheringstatechange", getId(), System.currentTimeMillis(), iceGatheringState.name());
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Logging.d(tag, "IceCandidate: " + iceCandidate.toString());
        if (eventReporter != null) {
            eventReporter.reportQuoted("icecandidate", getId(), System.currentTimeMillis(), iceCandidate.toString());
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        //ignore
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        //ignore
    }

    @Override
    public void onRenegotiationNeeded() {
        if (eventReporter != null) {
            eventReporter.reportQuoted("negotiationneeded", getId(), System.currentTimeMillis(), "");
        }
    }

    @WorkerThread
    boolean createPeerConnection() {
        Logging.d(tag, "createPeerConnection()");
        if (peerConnection != null) {
            Logging.d(tag, "dispose the pre one");
            peerConnection.dispose();
        }
        // Assigned directly rather than through updateConnectionState, so the reset schedules no
        // recovery and the next ICE callback is compared against NEW.
        connectionState = ConnectionState.NEW;

        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(new ArrayList<>());
        if (QNRTCSetting.TransportPolicy.FORCE_UDP.equals(transportPolicy)) {
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        }
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        peerConnection = factory.createPeerConnection(rtcConfig, this);

        return peerConnection != null;
    }

    /**
     * Blocks the caller for at most 6000 ms. If the response arrives, error holds whatever
     * signaling returned and value is set only for code 0; if neither is set, a 20102 timeout
     * error is made up. Example: a response with code 10001 leaves value null and makes hasError()
     * true.
     */
    AsyncResult<JSONObject> sendSignalAndWait(SignalEvent event, JSONObject message) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AsyncResult<JSONObject> result = new AsyncResult<>();

        signaling.sendRequest(event, message, (type, ok, response) -> onSignalResponse(result, done, type, ok, response));

        done.await(6000L, TimeUnit.MILLISECONDS);
        if (result.value == null && result.error == null) {
            result.error = new RTCError(20102, "signal: " + event.getName() + " timeout");
        }
        return result;
    }

    /**
     * error is stored even when its code is 0, so a success carries a code-0 error, which
     * AsyncResult.hasError ignores.
     */
    private static void onSignalResponse(AsyncResult<JSONObject> result, CountDownLatch done, SignalEvent type,
                                         RTCError error, JSONObject response) {
        if (error.getCode() == 0) {
            result.value = response;
        }
        result.error = error;
        done.countDown();
    }

    /**
     * Waits on the latch with no timeout, so it returns only once WebRTC calls onCreateSuccess or
     * onCreateFailure. A failure becomes error code 20300 with WebRTC's message.
     */
    AsyncResult<SessionDescription> createOffer(final MediaConstraints constraints) throws InterruptedException {
        if (eventReporter != null) {
            eventReporter.reportRaw("createOffer", getId(), System.currentTimeMillis(), constraints.toJsonString());
        }
        CountDownLatch done = new CountDownLatch(1);
        final AsyncResult<SessionDescription> result = new AsyncResult<>();

        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                if (eventReporter != null) {
                    eventReporter.reportRaw("createOfferOnSuccess", getId(), System.currentTimeMillis(),
                            QosTraceUploader.describeSdp(sessionDescription));
                }
                result.value = sessionDescription;
                done.countDown();
            }

            @Override
            public void onCreateFailure(String msg) {
                result.error = new RTCError(20300, msg);
                done.countDown();
            }

            @Override
            public void onSetSuccess() {
                //ignoring
            }

            @Override
            public void onSetFailure(String s) {
                //ignoring
            }
        }, constraints);

        done.await();
        return result;
    }

    @WorkerThread
    AsyncResult<SessionDescription> createAnswer(final MediaConstraints constraints) throws InterruptedException {
        if (eventReporter != null) {
            eventReporter.reportRaw("createAnswer", getId(), System.currentTimeMillis(), constraints.toJsonString());
        }
        CountDownLatch done = new CountDownLatch(1);
        final AsyncResult<SessionDescription> result = new AsyncResult<>();

        peerConnection.createAnswer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                if (eventReporter != null) {
                    eventReporter.reportRaw("createAnswerOnSuccess", getId(), System.currentTimeMillis(),
                            QosTraceUploader.describeSdp(sessionDescription));
                }
                result.value = sessionDescription;
                done.countDown();
            }

            @Override
            public void onCreateFailure(String msg) {
                result.error = new RTCError(20300, msg);
                done.countDown();
            }

            @Override
            public void onSetSuccess() {
                //ignoring
            }

            @Override
            public void onSetFailure(String msg) {
                //ignoring
            }
        }, constraints);

        done.await();
        return result;
    }

    @WorkerThread
    AsyncResult<Boolean> setLocalDescription(SessionDescription sdp) throws InterruptedException {
        if (eventReporter != null) {
            eventReporter.reportRaw("setLocalDescription", getId(), System.currentTimeMillis(), QosTraceUploader.describeSdp(sdp));
        }
        CountDownLatch done = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();

        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // ignoring
            }

            @Override
            public void onCreateFailure(String msg) {
                //ignore
            }

            @Override
            public void onSetSuccess() {
                if (eventReporter != null) {
                    eventReporter.reportQuoted("setLocalDescriptionOnSuccess",
                            getId(), System.currentTimeMillis(), "");
                }
                result.value = true;
                done.countDown();
            }

            @Override
            public void onSetFailure(String msg) {
                result.error = new RTCError(20300, msg);
                done.countDown();
            }
        }, sdp);

        done.await();
        return result;
    }

    @WorkerThread
    AsyncResult<Boolean> setRemoteDescription(SessionDescription sdp) throws InterruptedException {
        if (eventReporter != null) {
            eventReporter.reportRaw("setRemoteDescription", getId(), System.currentTimeMillis(), QosTraceUploader.describeSdp(sdp));
        }
        CountDownLatch done = new CountDownLatch(1);
        final AsyncResult<Boolean> result = new AsyncResult<>();

        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                // ignoring
            }

            @Override
            public void onCreateFailure(String msg) {
                // ignoring
            }

            @Override
            public void onSetSuccess() {
                if (eventReporter != null) {
                    eventReporter.reportQuoted("setRemoteDescriptionOnSuccess", getId(), System.currentTimeMillis(), "");
                }
                result.value = true;
                done.countDown();
            }

            @Override
            public void onSetFailure(String msg) {
                result.error = new RTCError(20300, msg);
                done.countDown();
            }
        }, sdp);

        done.await();
        return result;
    }

    /**
     * getStats is asynchronous and the results are handled in onStatsReport on WebRTC's callback
     * thread. A null or empty list skips the request, so statsCollector does not tick for that
     * round.
     */
    void requestStats(List<RtcTrackInfo> trackInfos) {
        if (trackInfos == null || trackInfos.isEmpty()) {
            return;
        }
        peerConnection.getStats(rtcStatsReport -> onStatsReport(trackInfos, rtcStatsReport));
    }

    /**
     * Ticks the collector, then indexes this report's stats three ways before joining them to the
     * given tracks. Track entries are keyed by trackIdentifier. Outbound entries are grouped in
     * lists by trackId, because several may share one. Inbound entries are keyed by trackId, one
     * per key, so a later entry replaces an earlier one.
     */
    private void onStatsReport(List<RtcTrackInfo> trackInfos, RTCStatsReport report) {
        statsCollector.tick();
        if (eventReporter != null) {
            // The WebRTC timestamp is in microseconds; dividing by 1000 gives the milliseconds the
            // trace uses.
            eventReporter.reportRaw("getStats", getId(), (long) (report.getTimestampUs() / 1000), report.toJsonString());
        }
        Map<String, RTCStats> idToTrack = new HashMap<>();
        Map<String, List<RTCStats>> idToOutbound = new HashMap<>();
        Map<String, RTCStats> idToInbound = new HashMap<>();
        for (RTCStats rtcStats : report.getStatsMap().values()) {
            Map<String, Object> members = rtcStats.getMembers();

            // index all track stats
            if ("track".equals(rtcStats.getType())) {
                String trackId = RtcTrackInfo.getStringStat(members, "trackIdentifier");
                if (trackId != null) {
                    idToTrack.put(trackId, rtcStats);
                }
            }

            // index all outbound stats
            if ("outbound-rtp".equals(rtcStats.getType())) {
                String trackId = RtcTrackInfo.getStringStat(members, "trackId");
                if (trackId != null) {
                    if (idToOutbound.containsKey(trackId)) {
                        idToOutbound.get(trackId).add(rtcStats);
                    } else {
                        List<RTCStats> outbounds = new ArrayList<>();
                        outbounds.add(rtcStats);
                        idToOutbound.put(trackId, outbounds);
                    }
                }
            }

            // index all inbound stats
            if ("inbound-rtp".equals(rtcStats.getType())) {
                String trackId = RtcTrackInfo.getStringStat(members, "trackId");
                if (trackId != null) {
                    idToInbound.put(trackId, rtcStats);
                }
            }
        }

        // Example join: a producer whose local id is "a" finds the track entry with
        // trackIdentifier "a", say stats id "T1", then every outbound-rtp entry whose trackId is
        // "T1".
        List<QNStatisticsReport> statisticsReports = new ArrayList<>();
        aggregate:
        for (RtcTrackInfo trackInfo : trackInfos) {
            if (trackInfo instanceof TrackProducer) {
                TrackProducer producer = (TrackProducer) trackInfo;
                RTCStats localTrack = idToTrack.get(producer.getLocalId());
                if (localTrack == null) {
                    continue aggregate;
                }
                List<RTCStats> outbound = idToOutbound.get(localTrack.getId());
                if (outbound == null) {
                    continue aggregate;
                }
                // report2 ends up holding the result for the last outbound entry, so if that one
                // yields null, no report is added to the batch for this producer even when earlier
                // entries produced one.
                QNStatisticsReport report2 = null;
                for (RTCStats rtcStats : outbound) {
                    QNStatisticsReport report1 = producer.createReport(localTrack, rtcStats);
                    report2 = report1;
                    if (report1 != null) {
                        // Each report goes to the per-report listener, subject to the user
                        // interval, and on 3-second boundaries also to StatsReporter2.
                        if (statsCollector.isDefaultDue()) {
                            StatsReporter2.getInstance().addReport(report1);
                        }
                        reportStatistics(report1);
                    }
                }
                // keep the report of the last outbound stats
                if (report2 != null) {
                    statisticsReports.add(report2);
                }
            } else if (trackInfo instanceof TrackConsumer) {
                TrackConsumer consumer = (TrackConsumer) trackInfo;
                RTCStats remoteTrack = idToTrack.get(consumer.getTrackId());
                if (remoteTrack == null) {
                    continue aggregate;
                }
                RTCStats inbound = idToInbound.get(remoteTrack.getId());
                if (inbound == null) {
                    continue aggregate;
                }
                QNStatisticsReport report1 = consumer.createReport(remoteTrack, inbound);
                if (report1 != null) {
                    statisticsReports.add(report1);
                    if (statsCollector.isDefaultDue()) {
                        StatsReporter2.getInstance().addReport(report1);
                    }
                    reportStatistics(report1);
                }
            }
        }
        // The batch callback fires whenever elapsed is a multiple of 3000 (every third tick),
        // whether statsEnabled is set or not.
        if (statsCollector.isDefaultDue() && statisticsReports.size() > 0) {
            observer.onStatisticsReports(statisticsReports);
        }
    }

    /**
     * Invoked every 1000 ms on the handler thread by StatsPoller until the connection is closed.
     */
    abstract void pollStats();

    /**
     * Called from the constructor, before subclass fields are initialized, to choose which signal
     * events to listen for.
     */
    protected abstract Set<SignalEvent> getLocalTracks();

    protected abstract RTCError getLastError();

    /**
     * Posted after any recovery task when signaling reconnects, so it runs after the restart or
     * reconnect attempt.
     */
    protected abstract void flushPendingSignals();

    /**
     * Called on the handler thread by handleAutoReconnect, only when there is no hash and
     * signaling is connected.
     */
    protected abstract void republish();

    /**
     * Called by handleRestartIce with restarting set to true; the returned error is not used
     * there.
     */
    protected abstract RTCError getStateError();

    private void reportStatistics(QNStatisticsReport report) {
        // Per-report delivery needs stats enabled and elapsed at a multiple of the chosen
        // interval. With 2000 ms, ticks at 2000 and 4000 deliver and 3000 does not.
        if (report != null && statsEnabled && statsCollector.isIntervalDue()) {
            observer.onStatisticsReport(report);
        }
    }

    /**
     * Called by destroy() after the looper quits and before peerConnection.dispose().
     */
    protected abstract void releaseResources();

    /**
     * Returns the input unchanged unless the BWE policy is neither TCC nor GCC, codecList is set,
     * all three bitrates are positive, and producers includes an audio or video track. Producer
     * bitrates are summed as bps; a producer without one falls back to the field times 1000.
     * Example: video producers at 800000 and 0 with videoBitrate 500 give 800+500=1300 kbps,
     * capped to 1000 when maxBitrate is 1000.
     */
    SessionDescription applyBitrateConstraints(@NonNull SessionDescription sdp, @Nullable Collection<TrackProducer> producers) {
        if (QNRTCSetting.BWEPolicy.TCC.equals(bwePolicy) || QNRTCSetting.BWEPolicy.GCC.equals(bwePolicy)) return sdp;

        if (codecList == null || maxBitrate <= 0 || audioBitrate <= 0 || videoBitrate <= 0) return sdp;

        if (producers != null) {
            long audioBitrates = 0;
            long videoBitrates = 0;
            boolean hasAudioTrack = false;
            boolean hasVideoTrack = false;
            for (TrackProducer trackProducer : producers) {
                if (trackProducer.isAudio()) {
                    hasAudioTrack = true;
                    long bitrate = trackProducer.getBitrate();
                    if (bitrate <= 0) {
                        bitrate = audioBitrate * 1000;
                    }
                    audioBitrates += bitrate;
                } else if (trackProducer.isVideo()) {
                    hasVideoTrack = true;
                    long bitrate = trackProducer.getBitrate();
                    if (bitrate <= 0) {
                        bitrate = videoBitrate * 1000;
                    }
                    videoBitrates += (bitrate / 1000);
                }
            }

            if (!hasAudioTrack && !hasVideoTrack) return sdp;

            String description = sdp.description;

            // Only the first supported codec named in codecList gets video limits; other video
            // codecs in the SDP are left alone.
            if (hasVideoTrack) {
                long videoMaxBitrate = maxBitrate;
                if (videoBitrates > 0) {
                    videoMaxBitrate = Math.min(videoBitrates, videoMaxBitrate);
                }
                for (String codec : SUPPORTED_CODECS) {
                    if (codecList.contains(codec)) {
                        description = setCodecBitrate(codec, true, description, videoMaxBitrate);
                        break;
                    }
                }
            }

            if (hasAudioTrack) {
                // Audio is capped only when codecList contains the quoted token "opus". Example:
                // one audio producer without a bitrate and audioBitrate 64 gives 64000 bps, passed
                // as 64 kbps.
                if (audioBitrates > 0 && codecList.contains("\"opus\"")) {
                    description = setCodecBitrate("opus", false, description, audioBitrates / 1000);
                }
            }

            // A new SessionDescription is built; the type of the input sdp is kept.
            return new SessionDescription(sdp.type, description);
        }

        return sdp;
    }

    /**
     * Finds the first rtpmap line for the codec and takes its payload type. It then appends limits
     * to the first fmtp line for that payload that has a key=value parameter, or inserts a new
     * fmtp line right after the rtpmap when none exists. With no rtpmap the SDP is returned as it
     * was.
     */
    private String setCodecBitrate(String codecId, boolean isVideoCodec, String sdpDescription, long maxBitrateKbps) {
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecPayloadType = null;
        // codecId is put into the pattern as-is; the names passed in here contain no regex
        // metacharacters.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codecId + "(/\\d+)+[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecPayloadType = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecPayloadType == null) {
            Logging.w(tag, "No rtpmap for " + codecId + " codec");
            return sdpDescription;
        }
        Logging.d(tag, "Found " + codecId + " rtpmap " + codecPayloadType + " at " + lines[rtpmapLineIndex]);

        String formatLinePattern = "^a=fmtp:" + codecPayloadType + " \\w+=\\d+.*[\r]?$";
        Pattern codecFmtpPattern = Pattern.compile(formatLinePattern);
        // Example: 1000 kbps gives a start bitrate of 800 plus a 200 kbps minimum; 150 kbps gives
        // a start of 120 and no minimum, since 150 is not above 200.
        long startBitrateKbps = (long) (maxBitrateKbps * 0.8);
        boolean addMinBitrate = maxBitrateKbps > 200;
        for (int i = 0; i < lines.length; ++i) {
            Matcher formatMatcher = codecFmtpPattern.matcher(lines[i]);
            if (formatMatcher.matches()) {
                Logging.d(tag, "Found " + codecId + " " + lines[i]);
                if (isVideoCodec) {
                    if (addMinBitrate) {
                        lines[i] += ";x-google-min-bitrate=200";
                    }
                    lines[i] += ";x-google-start-bitrate=" + startBitrateKbps;
                    lines[i] += ";x-google-max-bitrate=" + maxBitrateKbps;
                } else {
                    // Opus maxaveragebitrate is in bps, so 64 kbps becomes 64000.
                    lines[i] += ";maxaveragebitrate=" + maxBitrateKbps * 1000;
                }
                Logging.d(tag, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }

        StringBuilder newSdpDescription = new StringBuilder();
        // Rejoins every line with CRLF, trailing one included, and inserts the new fmtp line right
        // after the rtpmap line when no existing fmtp line was updated.
        for (int i = 0; i < lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // Append new a=fmtp line if no such line exists for a codec.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    if (addMinBitrate) {
                        bitrateSet = "a=fmtp:" + codecPayloadType + " x-google-min-bitrate=200"
                                + ";x-google-start-bitrate=" + startBitrateKbps + ";x-google-max-bitrate=" + maxBitrateKbps;
                    } else {
                        bitrateSet = "a=fmtp:" + codecPayloadType + " x-google-start-bitrate=" + startBitrateKbps + ";x-google-max-bitrate=" + maxBitrateKbps;
                    }
                } else {
                    bitrateSet = "a=fmtp:" + codecPayloadType + " maxaveragebitrate=" + maxBitrateKbps * 1000;
                }
                Logging.d(tag, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }

    /**
     * Derived from ICE states in onIceConnectionChange; only FAILED and DISCONNECTED start
     * recovery.
     */
    enum ConnectionState {
        NEW,            // Initial state
        CONNECTING,
        CONNECTED,
        FAILED,
        DISCONNECTED,
        CLOSED
    }

    /**
     * Filled on a callback thread and read after the latch await returns; CountDownLatch makes
     * those writes visible to the waiting thread. hasError counts a code-0 error as success.
     */
    static class AsyncResult<T> {
        T value;
        RTCError error;

        boolean hasError() {
            return error != null && error.getCode() != 0;
        }
    }

    /**
     * Reposts itself 1000 ms after each run until closed; destroy() also removes any pending post.
     */
    private class StatsPoller implements Runnable {
        @Override
        public void run() {
            if (isClosed()) {
                return;
            }
            pollStats();
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * elapsed advances 1000 per stats report received, not by wall-clock time, so skipped or
     * failed requests don't move it.
     */
    private class StatsCollector {
        int interval = 3000;
        long elapsed;

        void setInterval(int interval) {
            // Floors to a whole second, so 2500 becomes 2000; callers pass only 1000 to 10000, so
            // the interval is never zero.
            if (interval % 1000 != 0) {
                interval = (int) Math.floor(interval / 1000.0) * 1000;
                Logging.w(tag, "The interval should be multiplied of 1000, so reset to " + interval);
            }
            this.interval = interval;
        }

        void tick() {
            elapsed += 1000;
        }

        boolean isIntervalDue() {
            // Since elapsed and interval are both multiples of 1000, this is true once every
            // interval/1000 ticks.
            return elapsed % interval == 0;
        }

        boolean isDefaultDue() {
            return elapsed % 3000 == 0;
        }
    }

    public interface StatsListener {
        void onOutboundStats(List<TrackProducer> producers);

        void onInboundStats(List<TrackConsumer> consumers);
    }
}
